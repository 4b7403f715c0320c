/*
 * Card-field EditText whose validators each read the text through digits(), which strips
 * whitespace, and return null or a string resource looked up through message(). cardScheme()
 * classifies a number by its leading digits. The watcher set by setSecureEditTextChangedListener
 * uses it to push a PaymentType to a CardFormView as the user types, and validateAllowedCardType
 * uses it to check the channel's or merchant's accepted schemes. The CVV and expiry checks take a
 * PaymentType and MerchantInfo from the caller, and skip or relax their rules for MPU and for a
 * UnionPay card the merchant locks. Nothing is validated until a caller asks.
 */
package com.garrovo.my2c2psdk.secure.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.interfaces.CardFormView;
import com.garrovo.my2c2psdk.model.IppBankOptions;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.utils.types.PaymentType;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Input for card details (number, expiry, CVV, PIN). Each validator returns null when the input
 * passes, else the message to show.
 */
public class SecureEditText extends EditText {

    /**
     * Two month digits, an optional slash, then two year digits. digits() keeps slashes, so both
     * "MM/YY" and "MMYY" match, while "M/YY" or a four-digit year does not.
     */
    private static final Pattern EXPIRY = Pattern.compile("(\\d{2})/?(\\d{2})");

    /**
     * Kept so that a second call to setSecureEditTextChangedListener can remove the earlier
     * watcher first; otherwise both watchers would notify their forms.
     */
    private TextWatcher cardTypeWatcher;

    public SecureEditText(Context context) {
        super(context);
    }

    public SecureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In production, card details are not kept in the saved instance state.
     */
    public void setIsProductionMode(boolean productionMode) {
        // setSaveEnabled(false) stops this view from writing its text into the saved instance
        // state; outside production the text survives recreation.
        setSaveEnabled(!productionMode);
    }

    /**
     * Tells the form each time the typed number changes scheme (MPU, UnionPay or other).
     */
    public void setSecureEditTextChangedListener(final CardFormView form) {
        // Without this removal, a watcher left over from an earlier form would keep receiving
        // scheme changes.
        if (cardTypeWatcher != null) {
            removeTextChangedListener(cardTypeWatcher);
        }
        cardTypeWatcher = new TextWatcher() {
            // Starts as null, so the first text change always reports a type, NONE included; after
            // that only real changes of type reach the form.
            private PaymentType current;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit recomputes the type from the whole current text, so pasting and
                // deleting count the same as typing. Scheme "MPU" gives MPU, "UPI" gives UPOP, and
                // every other result, an unknown scheme included, gives NONE.
                String scheme = cardScheme(digits());
                PaymentType type = scheme.equals("MPU") ? PaymentType.MPU : scheme.equals("UPI") ? PaymentType.UPOP : PaymentType.NONE;
                if (type != current) {
                    current = type;
                    form.applyPaymentType(type);
                }
            }
        };
        addTextChangedListener(cardTypeWatcher);
    }

    private String digits() {
        // Only whitespace is removed: "4111 1111" becomes "41111111", but a slash or dash stays
        // and later fails the digit patterns.
        return getText().toString().replaceAll("\\s", "");
    }

    private String message(int id) {
        return getContext().getString(id);
    }

    /**
     * 13 to 19 digits; open-loop (scheme) cards must also pass the Luhn check, closed-loop cards
     * carry the issuer's own numbers.
     */
    public String validateCardNumber(My2c2pSDK.CardType cardType) {
        String number = digits();
        if (number.isEmpty()) {
            return message(R.string.my2c2pSDK_err_empty_card_no);
        }
        // Length is checked on the stripped text, so a 16-digit number typed in groups of four
        // passes, while 12 or 20 digits fail for any card type. Because || short-circuits,
        // passesLuhn only sees all-digit input. Only CLOSED_LOOP skips Luhn; a null cardType gets
        // the check.
        if (!number.matches("\\d{13,19}")
                || (cardType != My2c2pSDK.CardType.CLOSED_LOOP && !passesLuhn(number))) {
            return message(R.string.my2c2pSDK_err_invalid_card_no);
        }
        return null;
    }

    /**
     * Walking from the rightmost digit, every second digit is doubled, with 9 subtracted when the
     * result exceeds 9; the number passes when the sum is a multiple of 10. For example,
     * "79927398713" sums to 70 and passes. Expects digits only.
     */
    static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            // Counting from the end makes i=0 the check digit, so the doubled positions do not
            // depend on the length.
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * The card scheme from the number's prefix: VISA, MASTER, AMEX, JCB, UPI, MPU, or "" if unknown
     * (a number that isn't all digits included).
     */
    static String cardScheme(String number) {
        // This guard stops Integer.parseInt below from throwing on a non-digit prefix. An empty
        // string passes the guard and falls through to "".
        if (!number.matches("\\d*")) {
            return "";
        }
        // A number too short for a prefix gets -1, which matches no test, so "5" alone is unknown
        // while "55" is MASTER.
        int two = number.length() >= 2 ? Integer.parseInt(number.substring(0, 2)) : -1;
        int four = number.length() >= 4 ? Integer.parseInt(number.substring(0, 4)) : -1;
        // 9503 is matched as an exact four-digit prefix before the other tests. The ranges are
        // inclusive: "2720" is MASTER, "2721" is unknown, and "3530" is JCB.
        if (four == 9503) {
            return "MPU";
        } else if (two == 34 || two == 37) {
            return "AMEX";
        } else if (number.startsWith("4")) {
            return "VISA";
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MASTER";
        } else if (four >= 3528 && four <= 3589) {
            return "JCB";
        } else if (two == 62) {
            return "UPI";
        }
        return "";
    }

    /**
     * KBZ takes only its MPU cards; other channels take the schemes that the merchant accepts.
     */
    public String validateAllowedCardType(MerchantInfo.Options options, My2c2pSDK.PaymentChannel channel) {
        String scheme = cardScheme(digits());
        boolean allowed;
        // KBZ ignores the merchant's list entirely, so an MPU card passes there even when the
        // options exclude it, and a VISA card fails even when they allow it.
        if (channel == My2c2pSDK.PaymentChannel.KBZ) {
            allowed = scheme.equals("MPU");
        } else {
            List<String> accepted = options == null ? null : options.getAllowedCardTypes();
            // Null options, a null list or an empty list accept any number, even one with an
            // unknown scheme. A non-empty list compares the scheme name exactly, so an
            // unrecognised prefix fails.
            allowed = accepted == null || accepted.isEmpty() || accepted.contains(scheme);
        }
        return allowed ? null : message(R.string.my2c2pSDK_err_card_type_not_allowed);
    }

    /**
     * The card's BIN (first six digits) must be one of the chosen bank's; no bank chosen or a bank
     * without a BIN list passes.
     */
    public String validateAllowedBankBinList(IppBankOptions bank) {
        if (bank == null || bank.getBinList() == null || bank.getBinList().isEmpty()) {
            return null;
        }
        String number = digits();
        // A number shorter than six digits is compared whole, so it can only match an entry of
        // that same length. For example, "4123456789012" gives the BIN "412345".
        String bin = number.length() >= 6 ? number.substring(0, 6) : number;
        for (String item : bank.getBinList()) {
            // Entries are compared as whole strings, ignoring case, so an entry with extra
            // characters never matches.
            if (item.equalsIgnoreCase(bin)) {
                return null;
            }
        }
        return message(R.string.my2c2pSDK_err_card_not_in_bank);
    }

    /**
     * True only for UPOP when the merchant info, its options and the UPI card lock are all present
     * and set; any missing piece counts as not locked.
     */
    private static boolean isLockedUnionPay(MerchantInfo merchantInfo, PaymentType paymentType) {
        return paymentType == PaymentType.UPOP && merchantInfo != null && merchantInfo.getOptions() != null
                && merchantInfo.getOptions().isUPICardLock();
    }

    /**
     * 3 or 4 digits. MPU cards have none; a locked UnionPay card or a CVV the merchant hides and
     * doesn't require is not asked for; a CVV that is shown but not required may stay empty.
     */
    public String validateCVV(MerchantInfo merchantInfo, PaymentType paymentType) {
        // These exits come before the empty check, so an MPU or locked UnionPay field passes even
        // when empty.
        if (paymentType == PaymentType.MPU || isLockedUnionPay(merchantInfo, paymentType)) {
            return null;
        }
        MerchantInfo.Payment payment = merchantInfo == null ? null : merchantInfo.getPayment();
        // With no merchant or payment info, the CVV counts as required.
        boolean required = payment == null || payment.requireCVV();
        String cvv = digits();
        if (cvv.isEmpty()) {
            return required ? message(R.string.my2c2pSDK_err_empty_cvv) : null;
        }
        // Reached only when payment is non-null, because required is false only then. A hidden,
        // optional CVV accepts whatever was typed.
        if (!required && payment.hideCVV()) {
            return null;
        }
        // "123" and "1234" pass; "12" and "12345" fail.
        return cvv.matches("\\d{3,4}") ? null : message(R.string.my2c2pSDK_err_invalid_cvv);
    }

    /**
     * MM/YY (or MMYY) with a month from 01 to 12, not before the current month. A locked UnionPay
     * card has no expiry input.
     */
    public String validateExpiryDate(MerchantInfo merchantInfo, PaymentType paymentType) {
        // A locked UnionPay card passes even with an empty field.
        if (isLockedUnionPay(merchantInfo, paymentType)) {
            return null;
        }
        String expiry = digits();
        if (expiry.isEmpty()) {
            return message(R.string.my2c2pSDK_err_empty_expiry);
        }
        Matcher matcher = EXPIRY.matcher(expiry);
        if (!matcher.matches()) {
            return message(R.string.my2c2pSDK_err_invalid_expiry);
        }
        int month = Integer.parseInt(matcher.group(1));
        // The year is read as 20YY: "99" gives 2099 and "00" gives 2000.
        int year = 2000 + Integer.parseInt(matcher.group(2));
        if (month < 1 || month > 12) {
            return message(R.string.my2c2pSDK_err_invalid_expiry);
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1 before comparing with the typed month.
        int thisMonth = now.get(Calendar.MONTH) + 1;
        // A card expiring in the current month still passes; an earlier month of this year, or any
        // earlier year, fails. The device's clock and default time zone decide "now".
        if (year < thisYear || (year == thisYear && month < thisMonth)) {
            return message(R.string.my2c2pSDK_err_expired_card);
        }
        return null;
    }

    /**
     * The card PIN: 4 to 6 digits.
     */
    public String validatePin() {
        String pin = digits();
        if (pin.isEmpty()) {
            return message(R.string.my2c2pSDK_err_empty_pin);
        }
        // Spaces are already gone, so "12 34" counts as "1234" and passes; 3 or 7 digits fail.
        return pin.matches("\\d{4,6}") ? null : message(R.string.my2c2pSDK_err_invalid_pin);
    }
}
