/*
 * Checks the field validators on SecureEditText directly, then the submit path of each payment
 * form, and asserts which error message wins for each kind of bad input. A validator returns null
 * when its input passes and a localized error text when it fails. Each expected message is looked
 * up in the same resources, so the comparison is text to text. The form tests use the FormTestBase
 * helpers to drive a fragment inside My3DSActivity. A submit toasts only the first check that
 * fails, so each test fixes one field and submits again, which spells out the order of the checks.
 */
package com.garrovo.my2c2psdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.IppBankOptions;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.secure.ui.SecureEditText;
import com.garrovo.my2c2psdk.stub.PaymentGateway;
import com.garrovo.my2c2psdk.utils.types.PaymentType;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

/**
 * The checks each form runs before it sends anything, branch by branch.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFormRulesTest extends FormTestBase {

    /**
     * Robolectric's application context builds the inputs and resolves the expected messages, so
     * both sides come from the same resources and locale.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a detached SecureEditText holding the given text, so a validator can run without any
     * fragment or activity around it.
     */
    private SecureEditText input(String text) {
        SecureEditText input = new SecureEditText(context);
        input.setText(text);
        return input;
    }

    private String text(int id) {
        return context.getString(id);
    }

    /**
     * Gson accepts the single-quoted JSON used here, so a test sets only the fields a rule reads
     * and leaves the rest at their unset defaults.
     */
    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    @Test
    public void cardNumberNeedsLuhnAndLengthExceptClosedLoop() {
        My2c2pSDK.CardType open = My2c2pSDK.CardType.OPEN_LOOP;
        // The spaced number passes, so grouping spaces are dropped before the checks run.
        assertNull(input("4111 1111 1111 1111").validateCardNumber(open));
        // Changing only the last digit breaks the Luhn checksum, and the second assertion shows a
        // nine-digit number failing as well.
        assertEquals(text(R.string.my2c2pSDK_err_invalid_card_no), input("4111111111111112").validateCardNumber(open));
        assertEquals(text(R.string.my2c2pSDK_err_invalid_card_no), input("411111111").validateCardNumber(open));
        // This number fails Luhn: the doubled digits add to 32 and the others to 32, giving 64,
        // which is not a multiple of 10. It still passes as CLOSED_LOOP, so that card type skips
        // the checksum and length checks.
        assertNull(input("1234567890123456").validateCardNumber(My2c2pSDK.CardType.CLOSED_LOOP));
    }

    @Test
    public void cardTypeFromPrefixMustBeAllowed() {
        // Lists two schemes; the scheme is read from each number's leading digits.
        MerchantInfo.Options visaOnly = json("{'allowedCardTypes':['VISA','JCB']}", MerchantInfo.Options.class);
        String notAllowed = text(R.string.my2c2pSDK_err_card_type_not_allowed);
        My2c2pSDK.PaymentChannel cc = My2c2pSDK.PaymentChannel.CREDIT_CARD;
        assertNull(input("4111111111111111").validateAllowedCardType(visaOnly, cc));
        assertNull(input("3530111333300000").validateAllowedCardType(visaOnly, cc));
        // A letter inside the prefix gives the not-allowed message rather than an exception,
        // because no scheme matches.
        assertEquals(notAllowed, input("4a11111111111111").validateAllowedCardType(visaOnly, cc));
        assertEquals(notAllowed, input("2221000000000009").validateAllowedCardType(visaOnly, cc));
        // With no allowedCardTypes set, every scheme is accepted.
        assertNull(input("5555555555554444").validateAllowedCardType(json("{}", MerchantInfo.Options.class), cc));
        // With null options, the KBZ channel still limits the schemes by itself: the 9503 number
        // passes and the VISA-prefixed one is refused.
        assertNull(input("9503000000000003").validateAllowedCardType(null, My2c2pSDK.PaymentChannel.KBZ));
        assertEquals(notAllowed, input("4111111111111111").validateAllowedCardType(null, My2c2pSDK.PaymentChannel.KBZ));
    }

    @Test
    public void cardMustBeFromTheChosenBank() {
        // The card's leading six digits must equal one entry of binList.
        IppBankOptions ktc = json("{'binList':['411111']}", IppBankOptions.class);
        assertNull(input("4111111111111111").validateAllowedBankBinList(ktc));
        assertEquals(text(R.string.my2c2pSDK_err_card_not_in_bank), input("5555555555554444").validateAllowedBankBinList(ktc));
        // A null bank, or a bank without a binList, places no limit on the card.
        assertNull(input("5555555555554444").validateAllowedBankBinList(null));
        assertNull(input("5555555555554444").validateAllowedBankBinList(json("{}", IppBankOptions.class)));
    }

    @Test
    public void cvvFollowsSchemeAndMerchantSettings() {
        MerchantInfo optional = json("{'payment':{'requireCVV':false}}", MerchantInfo.class);
        MerchantInfo hidden = json("{'payment':{'requireCVV':false,'hideCVV':true}}", MerchantInfo.class);
        MerchantInfo upiLock = json("{'options':{'upiCardLock':true}}", MerchantInfo.class);
        // With no merchant and no scheme, the CVV must have at least three digits: "12" fails and
        // "123" passes.
        assertEquals(text(R.string.my2c2pSDK_err_invalid_cvv), input("12").validateCVV(null, null));
        assertNull(input("123").validateCVV(null, null));
        // MPU takes an empty CVV, so that scheme has no CVV.
        assertNull(input("").validateCVV(null, PaymentType.MPU));
        // upiCardLock waives the CVV only for UPOP; the same lock with NONE still asks for it.
        assertNull(input("").validateCVV(upiLock, PaymentType.UPOP));
        assertEquals(text(R.string.my2c2pSDK_err_empty_cvv), input("").validateCVV(upiLock, PaymentType.NONE));
        // requireCVV false accepts an empty field, but a value that is typed is still checked for
        // length. hideCVV drops the check altogether.
        assertNull(input("").validateCVV(optional, null));
        assertEquals(text(R.string.my2c2pSDK_err_invalid_cvv), input("1").validateCVV(optional, null));
        assertNull(input("1").validateCVV(hidden, null));
    }

    @Test
    public void expiryIsMonthSlashYearAndNotPast() {
        Calendar now = Calendar.getInstance();
        // Builds the current month as MM/YY from the clock, so the test holds whenever it runs.
        // December of last year is always in the past.
        String thisMonth = String.format(Locale.US, "%02d/%02d", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100);
        String lastYear = String.format(Locale.US, "12/%02d", (now.get(Calendar.YEAR) - 1) % 100);
        // A one-digit month fails the format check, so the month must have two digits. "13/39"
        // shows that the month range is checked too.
        assertEquals(text(R.string.my2c2pSDK_err_invalid_expiry), input("1/30").validateExpiryDate(null, null));
        assertEquals(text(R.string.my2c2pSDK_err_invalid_expiry), input("13/39").validateExpiryDate(null, null));
        assertEquals(text(R.string.my2c2pSDK_err_expired_card), input(lastYear).validateExpiryDate(null, null));
        // The current month still counts as valid, so a card expires only after its month ends.
        assertNull(input(thisMonth).validateExpiryDate(null, null));
        // UPOP with upiCardLock skips the expiry check, as it skips the CVV.
        assertNull(input("").validateExpiryDate(json("{'options':{'upiCardLock':true}}", MerchantInfo.class), PaymentType.UPOP));
    }

    @Test
    public void pinHasFourToSixDigits() {
        // An empty PIN and a PIN that is too short give different messages; four digits is the
        // smallest that passes.
        assertEquals(text(R.string.my2c2pSDK_err_empty_pin), input("").validatePin());
        assertEquals(text(R.string.my2c2pSDK_err_invalid_pin), input("123").validatePin());
        assertNull(input("1234").validatePin());
    }

    /**
     * Clicks the given button and compares the latest toast text, since each failed submit reports
     * one message as a toast.
     */
    private void submitExpecting(Fragment form, int button, String message) {
        click(form, button);
        assertEquals(message, toast());
    }

    @Test
    public void creditCardChecksInOrder() throws Exception {
        // This merchant's setup refuses the 5555 card, so choose(0) opens a card form with
        // restricted schemes.
        sdk = gateway.newSdk(PaymentGateway.OTHER_MERCHANT_ID);
        CreditCardPaymentFragment form = choose(0);
        // The order shown is: card number, scheme, holder name present, holder name format,
        // expiry, CVV, country, then email present and email format.
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_empty_card_no));
        type(form, R.id.et_cardNo, "5555555555554444");
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_card_type_not_allowed));
        type(form, R.id.et_cardNo, PaymentFormsTest.VISA);
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_empty_card_holder));
        type(form, R.id.et_cardHolderName, "R2-D2");
        // A holder name with a digit and a hyphen fails the name format check.
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_invalid_card_holder));
        type(form, R.id.et_cardHolderName, "Somchai Jaidee");
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_empty_expiry));
        type(form, R.id.et_expiryDate, "12/39");
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_empty_cvv));
        type(form, R.id.et_cvv2, "123");
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_empty_country));
        // The country is chosen from a picker rather than typed, so the test clicks the field and
        // picks the first entry.
        click(form, R.id.et_bankCountry);
        pick(0);
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_empty_cardHolderEmail));
        type(form, R.id.et_email, "payer@");
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_invalid_email));
    }

    @Test
    public void cardFormChecksWithoutMerchantDetails() throws Exception {
        ViewGroup options = startUi();
        // Clears the merchant details after the option list is shown, so the card form must
        // validate with null merchant info and still report the empty card number first.
        My3DSActivity.setMerchantInfo(activity, null);
        options.getChildAt(0).performClick();
        idle();
        submitExpecting(current(), R.id.btn_submit, text(R.string.my2c2pSDK_err_empty_card_no));
    }

    @Test
    public void cardFormFollowsTheTypedScheme() throws Exception {
        // With upiCardLock on, the visible fields follow the typed prefix: 9503 hides the CVV
        // only, 6200 hides both CVV and expiry, and 4111 shows both again.
        CreditCardPaymentFragment form = open("CC", "CREDIT_CARD", "options.upiCardLock=true");
        type(form, R.id.et_cardNo, "9503");
        assertFalse(shown(form, R.id.et_cvv2));
        assertTrue(shown(form, R.id.et_expiryDate));
        type(form, R.id.et_cardNo, "6200");
        assertFalse(shown(form, R.id.et_cvv2));
        assertFalse(shown(form, R.id.et_expiryDate));
        type(form, R.id.et_cardNo, "4111");
        assertTrue(shown(form, R.id.et_cvv2));
        assertTrue(shown(form, R.id.et_expiryDate));
    }

    @Test
    public void merchantSettingsHideCvvAndEmail() throws Exception {
        // Merchant flags hide the CVV and email fields; the PIN field stays hidden on the credit
        // card channel anyway.
        CreditCardPaymentFragment form = open("CC", "CREDIT_CARD", "payment.requireCVV=false;payment.hideCVV=true;payment.hideEmail=true");
        assertFalse(shown(form, R.id.et_cvv2));
        assertFalse(shown(form, R.id.et_email));
        assertFalse(shown(form, R.id.et_pin));
    }

    @Test
    public void storedCardChecks() throws Exception {
        // A stored card id plus a masked pan opens the form in stored-card mode. The stored expiry
        // "0120" is already past, so the first submit reports an expired card.
        sdk.storedCardUniqueID = "SC1";
        sdk.pan = "411111XXXXXX1111";
        CreditCardPaymentFragment form = open("CC", "CREDIT_CARD", "payment.requireEmail=true;payment.panExpiry=\"0120\"");
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_expired_card));
        // A new expiry typed into the stored-card field replaces the stored one, and the next
        // checks are CVV and then email.
        type(form, R.id.et_storedCardExpiryDate, "12/39");
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_empty_cvv));
        type(form, R.id.et_cvv, "123");
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_empty_cardHolderEmail));
        type(form, R.id.et_storedCardEmail, "payer@");
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_invalid_email));
    }

    @Test
    public void installmentChecks() throws Exception {
        // Turning 3DS off keeps the later submit inside the form, so the gateway's answer comes
        // back as a failure dialog.
        sdk = gateway.newSdk(PaymentGateway.OTHER_MERCHANT_ID);
        sdk.request3DS = "N";
        InstallmentFragment form = choose(2);
        // This merchant offers more than one installment bank, so the bank field stays editable.
        assertTrue(form.getView().findViewById(R.id.et_bank).isEnabled());
        // The plan picker needs a bank first; opening it without one only shows a toast.
        click(form, R.id.et_installmentOption);
        assertEquals(text(R.string.my2c2pSDK_installment_empty_bank_name), toast());
        fillNewCard(form, VISA);
        type(form, R.id.et_cvv2, "123");
        type(form, R.id.et_email, "payer@example.com");
        // The bank is checked at submit only after the card, CVV and email checks pass.
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_installment_empty_bank_name));
        click(form, R.id.et_bank);
        // Bank index 1's BIN list excludes the VISA card, so the card-in-bank rule fails.
        pick(1);
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_err_card_not_in_bank));
        click(form, R.id.et_bank);
        // Picking bank 0 fills in its first plan, "3 months", automatically.
        pick(0);
        assertEquals("3 months", ((android.widget.EditText) form.getView().findViewById(R.id.et_installmentOption)).getText().toString());
        // Switching back to bank 1 with a matching card leaves no plan chosen, so the plan check
        // fires next.
        click(form, R.id.et_bank);
        pick(1);
        type(form, R.id.et_cardNo, "5555555555554444");
        submitExpecting(form, R.id.btn_submit, text(R.string.my2c2pSDK_installment_empty_option));
        click(form, R.id.et_installmentOption);
        pick(0);
        // Without approvePayments(true) the gateway declines, so the failure dialog shows that the
        // request went out, with BAY as the bank.
        click(form, R.id.btn_submit);
        awaitFailureDialog("Payment not approved");
        assertTrue(gateway.lastRequest().contains("<panBank>BAY</panBank>"));
    }

    @Test
    public void counterChecks() throws Exception {
        sdk = gateway.newSdk(PaymentGateway.OTHER_MERCHANT_ID);
        CounterFragment form = choose(5);
        submitExpecting(form, R.id.btn_generate_slip, text(R.string.my2c2pSDK_counter_empty_agent));
        click(form, R.id.et_agent);
        // This merchant has several agents, so the agent field stays enabled after a pick. The
        // checks run: agent, name present, name format, email present, email format.
        pick(1);
        assertTrue(form.getView().findViewById(R.id.et_agent).isEnabled());
        submitExpecting(form, R.id.btn_generate_slip, text(R.string.my2c2pSDK_counter_username_empty));
        type(form, R.id.et_username, "R2-D2");
        submitExpecting(form, R.id.btn_generate_slip, text(R.string.my2c2pSDK_err_invalid_name));
        type(form, R.id.et_username, "Somchai Jaidee");
        submitExpecting(form, R.id.btn_generate_slip, text(R.string.my2c2pSDK_counter_email_empty));
        type(form, R.id.et_email, "payer@");
        submitExpecting(form, R.id.btn_generate_slip, text(R.string.my2c2pSDK_counter_email_invalid));
    }

    @Test
    public void bankChecks() throws Exception {
        sdk = gateway.newSdk(PaymentGateway.OTHER_MERCHANT_ID);
        BankFragment form = choose(4);
        submitExpecting(form, R.id.btn_generate_slip, text(R.string.my2c2pSDK_bank_empty_bank_agent));
        // The payment method picker needs a bank first and shows the same empty-bank toast.
        click(form, R.id.et_payment_method);
        assertEquals(text(R.string.my2c2pSDK_bank_empty_bank_agent), toast());
        click(form, R.id.et_bank);
        // Bank index 1 fills in no method, so submit asks for one, while bank index 0 fills in
        // "ATM" by itself.
        pick(1);
        submitExpecting(form, R.id.btn_generate_slip, text(R.string.my2c2pSDK_bank_empty_payment_method));
        click(form, R.id.et_bank);
        pick(0);
        assertEquals("ATM", ((android.widget.EditText) form.getView().findViewById(R.id.et_payment_method)).getText().toString());
        // After bank and method, the checks run: name present, name format, email present, email
        // format.
        submitExpecting(form, R.id.btn_generate_slip, text(R.string.my2c2pSDK_bank_username_empty));
        type(form, R.id.et_username, "R2-D2");
        submitExpecting(form, R.id.btn_generate_slip, text(R.string.my2c2pSDK_err_invalid_name));
        type(form, R.id.et_username, "Somchai Jaidee");
        submitExpecting(form, R.id.btn_generate_slip, text(R.string.my2c2pSDK_bank_email_empty));
        type(form, R.id.et_email, "payer@");
        submitExpecting(form, R.id.btn_generate_slip, text(R.string.my2c2pSDK_bank_email_invalid));
    }

    @Test
    public void walletChecksByChannel() throws Exception {
        // TRUE_MONEY asks for an account or mobile number, and "09-123" fails its format.
        ThirdPartyRedirectFragment trueMoney = open("WALLET", "TRUE_MONEY", null);
        type(trueMoney, R.id.et_name, "Somchai Jaidee");
        submitExpecting(trueMoney, R.id.btn_submit, text(R.string.my2c2pSDK_empty_account_no_or_mobile_no));
        type(trueMoney, R.id.et_account_no, "09-123");
        submitExpecting(trueMoney, R.id.btn_submit, text(R.string.my2c2pSDK_invalid_account_no_or_mobile_no));

        ThirdPartyRedirectFragment gcash = open("WALLET", "GCASH", null);
        type(gcash, R.id.et_name, "Somchai Jaidee");
        // GCASH rejects a mobile number containing a plus sign and a space.
        type(gcash, R.id.et_mobile_no, "+63 917");
        submitExpecting(gcash, R.id.btn_submit, text(R.string.my2c2pSDK_invalid_mobile_no));

        sdk = gateway.newSdk(PaymentGateway.OTHER_MERCHANT_ID);
        // For this merchant, index 12 is a wallet that checks name, email present, email format,
        // account present, then account format. Its messages come from a set separate from the
        // card form's.
        ThirdPartyRedirectFragment okDollar = choose(12);
        submitExpecting(okDollar, R.id.btn_submit, text(R.string.my2c2pSDK_empty_payer_name));
        type(okDollar, R.id.et_name, "Somchai Jaidee");
        submitExpecting(okDollar, R.id.btn_submit, text(R.string.my2c2pSDK_empty_email));
        type(okDollar, R.id.et_email, "payer@");
        submitExpecting(okDollar, R.id.btn_submit, text(R.string.my2c2pSDK_invalid_email));
        type(okDollar, R.id.et_email, "payer@example.com");
        submitExpecting(okDollar, R.id.btn_submit, text(R.string.my2c2pSDK_empty_wave_pay_account_no));
        type(okDollar, R.id.et_account_no, "09-123");
        submitExpecting(okDollar, R.id.btn_submit, text(R.string.my2c2pSDK_invalid_wave_pay_account_no));
    }
}
