/*
 * Drives the card payment screen for the credit-card and KBZ channels, writing its results into
 * the shared sdk object inherited from CardFormFragment. onCreate picks the channel from the
 * arguments, onCreateView binds and wires the views, and updateCardView switches between the
 * new-card form and the stored-card form. onClick handles every button: on pay it validates
 * whichever form is active, fills sdk with the card data and payer details, then calls canSubmit
 * and submitPayment. The country picker keeps countryList, countryCode and selectedCountryIndex on
 * the fragment, and static accessors at the end let other classes read or set that state.
 */
package com.garrovo.my2c2psdk.payment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.CountryListAdapter;
import com.garrovo.my2c2psdk.cores.LoadingDialog;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.model.Country;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CreditCardPaymentFragment extends CardFormFragment
        implements View.OnClickListener {
    private ProgressDialog progressDialog;

    /**
     * Holds the fragment only through a WeakReference, so a pending message does not keep a
     * destroyed fragment alive. handleMessage acts only on messages whose what is 101, and only
     * while the fragment still exists, its activity is not finishing and progressDialog is
     * showing.
     */
    public static class DismissHandler extends Handler {
        private final WeakReference<CreditCardPaymentFragment> fragment;

        public DismissHandler(CreditCardPaymentFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        public void handleMessage(Message msg) {
            CreditCardPaymentFragment currFragment = this.fragment.get();
            if (currFragment != null && msg.what == 101
                    && !currFragment.getActivity().isFinishing()
                    && currFragment.progressDialog.isShowing()) {
                currFragment.progressDialog.dismiss();
            }
        }

    }

    /**
     * Created on the first tap of either info button and reused for later taps.
     */
    private LoadingDialog loadingDialog;
    private ImageButton infoButton;
    private ImageButton secondInfoButton;

    private String countryCode;
    private int selectedCountryIndex; // index of the selected country
    /**
     * Null until the first tap on bankCountryField, which fills it from Country.initCountryList
     * and Country.getCountryList.
     */
    private ArrayList<Country> countryList;

    public CreditCardPaymentFragment() {
        new DismissHandler(this);
    }

    public void onClick(View v) {
        rootLayout.requestFocus();
        // Clearing sdk.storedCardUniqueID as well as showing the new-card form makes the later pay
        // press take the new-card branch, which sets storedCardUniqueID to empty.
        if (v == changeCardButton) {
            sdk.storedCardUniqueID = "";
            sdk.pan = "";
            updateCardView(false, "", "");

        } else if (v == cancelButton) {
            cancelPayment();
        } else if (v == infoButton || v == secondInfoButton) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            // Both info buttons open the same dialog instance.
            loadingDialog.show();
        } else if (v == bankCountryField) {
            if (countryList == null) {
                Country.initCountryList();
                countryList = Country.getCountryList();
            }

            AlertDialog countryDialog = new AlertDialog.Builder(
                    getActivity()).create();
            LayoutInflater layoutInflater = LayoutInflater
                    .from(getActivity());
            View view = layoutInflater.inflate(
                    R.layout.layout_my2c2p_payment_installment_option_droplist,
                    null, false);
            ListView myList = view.findViewById(R.id.list_installment_option);
            // ALWAYS_SCROLL plus single choice lets the list jump to the preselected row posted
            // below.
            myList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            myList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            myList.setBackgroundColor(
                    ContextCompat.getColor(getActivity(), R.color.my2c2psdk_white));

            // Find index of the current pre-selected country and scroll to that position
            for (int i = 0; i < countryList.size(); i++) {
                // With no matching code, for example while countryCode is still the empty string
                // from onCreateView, selectedCountryIndex keeps its old value and no scroll is
                // posted.
                if (countryCode.equals(countryList.get(i).getCode())) {
                    selectedCountryIndex = i;
                    // The runnable is posted to the UI thread, so it runs after this click handler
                    // has set the adapter and shown the dialog. Without that, there would be no
                    // rows to scroll to yet.
                    myList.postDelayed(new ScrollToSelectionRunnable(this, myList), 50);
                    break;
                }
            }

            // The adapter gets the current countryCode so it can mark the selected row.
            myList.setAdapter(new CountryListAdapter(getActivity(), countryList, countryCode));
            myList.setOnItemClickListener(new CountryClickListener(this, countryDialog));

            countryDialog.setView(view);
            countryDialog.show();
        } else if (v == payButton) {
            String errMsg = null;
            boolean showMessage = true;
            // Email counts as required unless the merchant payment settings exist and say it is
            // not. With no merchantInfo or no payment block, an empty email is rejected.
            boolean requireEmail = this.merchantInfo == null ||
                    this.merchantInfo.getPayment() == null || this.merchantInfo.getPayment().requireEmail();

            // storedCardId holds the stored card id set by updateCardView. Empty means the
            // new-card form is active.
            if (PaymentUtils.isEmpty(this.storedCardId)) {
                // All five validators run up front, but the else-if chain reports only the first
                // failure. The order is card number, allowed card type, empty holder, invalid
                // holder, expiry, CVV (credit card only), PIN (KBZ only), country (credit card
                // only), empty email, invalid email.
                errMsg = this.cardNoField.validateCardNumber(this.sdk.cardType);
                String cardTypeError = this.cardNoField.validateAllowedCardType(this.merchantInfo == null ? null : this.merchantInfo.getOptions(), this.sdk.paymentChannel);
                String cvvError = this.cvvField.validateCVV(this.merchantInfo, this.paymentType);
                String expiryError = this.expiryDateField.validateExpiryDate(this.merchantInfo, this.paymentType);
                String pinError = this.pinField.validatePin();
                if (errMsg != null) {
                    this.cardNoField.requestFocus();
                } else if (cardTypeError != null) {
                    errMsg = cardTypeError;
                    this.cardNoField.requestFocus();
                } else if (PaymentUtils.isEmpty(cardHolderField.getText())) {
                    errMsg = getResources().getString(R.string.my2c2pSDK_err_empty_card_holder);
                    cardHolderField.requestFocus();
                } else if (PaymentUtils.isInvalidName(cardHolderField.getText().toString())) {
                    errMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_card_holder);
                    cardHolderField.requestFocus();
                } else if (expiryError != null) {
                    errMsg = expiryError;
                    this.expiryDateField.requestFocus();
                } else if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD && cvvError != null) {
                    errMsg = cvvError;
                    this.cvvField.requestFocus();
                } else if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.KBZ && pinError != null) {
                    errMsg = pinError;
                    this.pinField.requestFocus();
                } else if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD && PaymentUtils.isEmpty(bankCountryField.getText())) {
                    // No field is focused here because the country is picked from the dialog
                    // opened by tapping bankCountryField.
                    errMsg = getResources().getString(R.string.my2c2pSDK_err_empty_country);
                } else if (requireEmail && this.emailField != null && this.emailField.getText().toString().trim().length() == 0) {
                    errMsg = getResources().getString(R.string.my2c2pSDK_empty_cardHolderEmail);
                    this.emailField.requestFocus();
                } else if (this.emailField != null && this.emailField.getText().toString().trim().length() > 0
                        && !PaymentUtils.isValidEmail(this.emailField.getText().toString())) {
                    errMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_email);
                    this.emailField.requestFocus();
                } else {
                    showMessage = false;
                }
            } else {
                // Stored-card path: CVV comes from storedCvvField and expiry from
                // storedExpiryDateField, both validated with a null payment type.
                boolean cardExpiryDateMandatory = false;

                // errMsg starts as the CVV error, so if no branch below replaces it, the CVV
                // message is what gets shown.
                errMsg = this.storedCvvField.validateCVV(this.merchantInfo, null);
                String expiryError = this.storedExpiryDateField.validateExpiryDate(this.merchantInfo, null);

                // the stored card expiry date is only checked when the merchant provides one
                if (this.merchantInfo != null && this.merchantInfo.getPayment() != null &&
                        !this.merchantInfo.getPayment().getPanExpiry().isEmpty()) {
                    cardExpiryDateMandatory = true;
                }

                // The expiry error wins over the CVV error, but only when the merchant supplies an
                // expiry. Otherwise expiryError is ignored.
                if (cardExpiryDateMandatory && expiryError != null) {
                    errMsg = expiryError;
                    this.storedExpiryDateField.requestFocus();
                } else if (errMsg != null) {
                    this.storedCvvField.requestFocus();
                } else if (requireEmail && this.storedEmailField != null && this.storedEmailField.getText().toString().trim().length() == 0) {
                    errMsg = getResources().getString(R.string.my2c2pSDK_empty_cardHolderEmail);
                    this.storedEmailField.requestFocus();
                } else if (this.storedEmailField != null && this.storedEmailField.getText().toString().trim().length() > 0 &&
                        !PaymentUtils.isValidEmail(this.storedEmailField.getText().toString())) {
                    errMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_email);
                    this.storedEmailField.requestFocus();
                } else {
                    showMessage = false;
                }
            }

            // valid is false exactly when some check above set showMessage. In that case the toast
            // shows errMsg and nothing is written to sdk.
            boolean valid = true;
            if (showMessage) {
                DialogUtils.showToast(getActivity(), errMsg);
                valid = false;
            }
            // validateInputs is a final check on the secure inputs. It runs only after the checks
            // above found nothing to report.
            if (valid && validateInputs(this.cardNoField, this.storedCvvField, this.cvvField, this.expiryDateField, this.storedExpiryDateField, this.pinField)) {
                // These fields are reset to their no-installment values before every submit:
                // ippTransaction false and installmentPeriod -1.
                this.errorMessage = "";
                this.sdk.ippTransaction = false;
                this.sdk.installmentPeriod = -1;
                this.sdk.interestType = "";
                this.sdk.chargeNextDate = "";
                this.sdk.payCategoryID = "";
                this.sdk.statementDescriptor = "";
                // Reads the checkbox even when its row is hidden. onCreateView leaves it unchecked
                // in that case, so storeCard becomes false.
                this.sdk.storeCard = this.rememberCardCheckBox.isChecked();
                this.sdk.version = String.valueOf(9.7);
                // A non-empty stored card id selects the stored-card payment. Here the id is taken
                // from storedCardId, and cardData is built from the stored-card CVV and expiry
                // fields.
                if (PaymentUtils.isNotEmpty(this.sdk.storedCardUniqueID)) {
                    this.sdk.storedCardUniqueID = this.storedCardId;
                    this.sdk.pan = maskedCardNoView.getText().toString();
                    this.sdk.cardData = buildCardData(null, this.storedCvvField,
                            this.storedExpiryDateField, null);
                    if(storedEmailField!=null){
                        this.sdk.cardHolderEmail = storedEmailField.getText().toString();
                    }
                } else {
                    this.sdk.storedCardUniqueID = "";
                    this.sdk.panBank = bankNameField.getText().toString();
                    // Credit card uses the code chosen in the country dialog. KBZ uses the code of
                    // the country found by id "104". Any other channel gets "TH".
                    this.sdk.panCountry = this.sdk.paymentChannel ==
                            My2c2pSDK.PaymentChannel.CREDIT_CARD ? this.countryCode :
                            (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.KBZ ?
                                    Country.findCountryById("104").getCode() : "TH");
                    this.sdk.cardHolderName = cardHolderField.getText().toString();
                    this.sdk.cardData = buildCardData(this.cardNoField, this.cvvField,
                            this.expiryDateField, this.pinField);
                    if(emailField!=null){
                        this.sdk.cardHolderEmail = emailField.getText().toString();
                    }
                }
                // These raw card values are blanked after cardData has been built, so card details
                // go on in cardData rather than in these fields. This also blanks the pan set from
                // maskedCardNoView in the stored-card branch.
                this.sdk.pan = "";
                this.sdk.cardExpireMonth = "";
                this.sdk.cardExpireYear = "";
                this.sdk.securityCode = "";
                this.sdk.cardPin = "";
                // canSubmit returning false shows this.errorMessage, which was reset to "" above.
                boolean isReadyToSubmit = canSubmit();
                if (isReadyToSubmit) {
                    submitPayment();
                } else {
                    DialogUtils.showToast(getActivity(), this.errorMessage);
                }
            }
        }
    }

    /**
     * The version is set again here as well as on pay, so it is in place before any view exists.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sdk.version = String.valueOf(9.7);
        // Without arguments, sdk.paymentChannel keeps whatever value it already had. With
        // arguments but no "PaymentChannel" entry, it falls back to CREDIT_CARD.
        if (getArguments() != null) {
            My2c2pSDK.PaymentChannel paymentChannel =
                    (My2c2pSDK.PaymentChannel) getArguments().getSerializable("PaymentChannel");
            if (paymentChannel != null) {
                this.sdk.paymentChannel = paymentChannel;
            } else {
                this.sdk.paymentChannel = My2c2pSDK.PaymentChannel.CREDIT_CARD;
            }
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_payment_cc, container, false);
        // When bindViews fails, the bare layout is returned and none of the fields below are
        // assigned.
        if (!bindViews(rootView)) {
            return rootView;
        } else {
            rootLayout = rootView.findViewById(R.id.ll_root);
            cardLayout = rootView.findViewById(R.id.ll_cardDetails);
            storedCardDetailsLayout = rootView.findViewById(R.id.ll_storedCardDetails);
            emailLayout = rootView.findViewById(R.id.ll_cardDetailsEmail);
            storedEmailLayout = rootView.findViewById(R.id.ll_storedCardEmail);
            cvvLayout = rootView.findViewById(R.id.ll_cardDetailsCVV);
            storedCvvLayout = rootView.findViewById(R.id.ll_storedCardCVV);
            expiryLayout = rootView.findViewById(R.id.ll_cardDetailsExpiryDate);
            storedExpiryLayout = rootView.findViewById(R.id.ll_storedCardExpiryDate);
            bankCountryLayout = rootView.findViewById(R.id.ll_cardDetailsBankCountry);
            bankNameLayout = rootView.findViewById(R.id.ll_cardDetailsBankName);
            pinLayout = rootView.findViewById(R.id.ll_cardDetailsPin);
            RelativeLayout rememberCardLayout = rootView.findViewById(R.id.ll_storedCard);
            titleView = rootView.findViewById(R.id.tv_fragment_title);
            maskedCardNoView = rootView.findViewById(R.id.tv_maskedCardNo);
            cardNoField = rootView.findViewById(R.id.et_cardNo);
            expiryDateField = rootView.findViewById(R.id.et_expiryDate);
            storedExpiryDateField = rootView.findViewById(R.id.et_storedCardExpiryDate);
            cvvField = rootView.findViewById(R.id.et_cvv2);
            storedCvvField = rootView.findViewById(R.id.et_cvv);
            pinField = rootView.findViewById(R.id.et_pin); // KBZ card PIN
            cardHolderField = rootView.findViewById(R.id.et_cardHolderName);
            bankCountryField = rootView.findViewById(R.id.et_bankCountry);
            bankNameField = rootView.findViewById(R.id.et_bankName);
            emailField = rootView.findViewById(R.id.et_email);
            storedEmailField = rootView.findViewById(R.id.et_storedCardEmail);
            rememberCardCheckBox = rootView.findViewById(R.id.cb_storeCard);
            cancelButton = rootView.findViewById(R.id.btn_cancel);
            changeCardButton = rootView.findViewById(R.id.btn_changeCard);
            payButton = rootView.findViewById(R.id.btn_submit);
            infoButton = rootView.findViewById(R.id.ib_info);
            secondInfoButton = rootView.findViewById(R.id.ib_info2);
            // Both start empty. An empty storedCardId means the new-card form, and an empty
            // countryCode fails the credit-card country check until a country is picked.
            this.storedCardId = "";
            this.countryCode = "";
            // Every secure input gets the same production flag from sdk.
            this.cardNoField.setIsProductionMode(this.sdk.productionMode);
            this.expiryDateField.setIsProductionMode(this.sdk.productionMode);
            this.storedExpiryDateField.setIsProductionMode(this.sdk.productionMode);
            this.pinField.setIsProductionMode(this.sdk.productionMode);
            this.storedCvvField.setIsProductionMode(this.sdk.productionMode);
            this.cvvField.setIsProductionMode(this.sdk.productionMode);
            this.cancelButton.setOnClickListener(this);
            this.payButton.setOnClickListener(this);
            this.bankCountryField.setOnClickListener(this);
            this.changeCardButton.setOnClickListener(this);
            this.infoButton.setOnClickListener(this);
            this.secondInfoButton.setOnClickListener(this);
            // The title is blank for any channel other than credit card and KBZ.
            this.titleView.setText((this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD ?
                    getResources().getString(R.string.my2c2pSDK_payment_type_cc) :
                    (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.KBZ ?
                            getResources().getString(R.string.my2c2pSDK_payment_type_kbz) : "")));
            // This has to run before storedCardUniqueID and enableStoreCard are read just below.
            // It forces KBZ onto the new-card form with no remember-card option.
            if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.KBZ){
                this.sdk.storedCardUniqueID = "";
                this.sdk.enableStoreCard = false;
            }
            String storedCardUniqueID = this.sdk.storedCardUniqueID;
            this.rememberCardCheckBox.setChecked(false);
            // The remember-card row is shown and pre-checked only when store card is enabled and
            // tokenizeWithoutAuthorization is off. Otherwise it stays hidden and unchecked.
            if (this.sdk.enableStoreCard & !this.sdk.tokenizeWithoutAuthorization) {
                rememberCardLayout.setVisibility(View.VISIBLE);
                this.rememberCardCheckBox.setChecked(true);
            } else {
                rememberCardLayout.setVisibility(View.GONE);
            }
            // A stored card id left on sdk opens the stored-card form, showing the merchant's
            // masked PAN, or "" when that is not available.
            if (PaymentUtils.isNotEmpty(storedCardUniqueID)) {
                updateCardView(true, storedCardUniqueID,
                        (this.merchantInfo != null && this.merchantInfo.getPayment() != null ?
                                this.merchantInfo.getPayment().getMaskedPan() : ""));
            } else {
                updateCardView(false, "", "");
            }
            return rootView;
        }
    }

    /**
     * Drops the dialogs, country state and texts held by this fragment before the base class tears
     * down.
     */
    public void onDestroy() {
        this.infoButton = null;
        this.secondInfoButton = null;
        this.progressDialog = null;
        this.loadingDialog = null;
        this.errorMessage = null;
        this.deadlineText = null;

        this.countryCode = null;
        this.selectedCountryIndex = 0;
        this.countryList = null;

        super.onDestroy();
    }

    /**
     * Shows either the stored-card layout or the new-card layout. In stored mode, storedCardId is
     * set to the card id, which later routes the pay button to stored-card validation.
     */
    private void updateCardView(boolean isStoredCard, String storedCardId, String maskNumber) {
        // The stored branch sets storedCardId to the given id and the new-card branch sets it to
        // "". The pay button reads this to pick which form to validate.
        if (isStoredCard) {
            this.cardLayout.setVisibility(View.GONE);
            this.storedCardDetailsLayout.setVisibility(View.VISIBLE);
            // hide the middle digits and group the number in blocks of four
            if (maskNumber != null && maskNumber.length() > 12) {
                // Masks positions 4 to 11 and spaces the result into fours. Example:
                // "1234567890123456" becomes "1234********3456", then gets spaces inserted at 4, 9
                // and 14 to give "1234 **** **** 3456". A null value or one of 12 characters or
                // fewer is shown unchanged.
                String pan = maskNumber.substring(0, 4) + "********" + maskNumber.substring(12);
                StringBuilder pan2 = new StringBuilder(pan);
                pan2.insert(4, " ");
                pan = pan2.toString();
                maskNumber = new StringBuilder(pan).insert(9, " ").toString();
                maskNumber = new StringBuilder(maskNumber).insert(14, " ").toString();
            }
            maskedCardNoView.setText(maskNumber);
            this.storedCardId = storedCardId;
            if (this.storedEmailField != null) {
                this.storedEmailField.setText(this.sdk.cardHolderEmail);
            }
            if (this.merchantInfo != null && this.merchantInfo.getPayment() != null) {
                // With useStoredCardOnly set, the change-card button is hidden, so the user cannot
                // switch to the new-card form.
                if (this.merchantInfo.getPayment().useStoredCardOnly() && this.changeCardButton != null) {
                    this.changeCardButton.setVisibility(View.GONE);
                }
                // A merchant-supplied expiry shows the stored expiry row pre-filled, with the
                // cursor placed after the text. This is the same condition that makes the stored
                // expiry mandatory on pay.
                if (!this.merchantInfo.getPayment().getPanExpiry().isEmpty()) {
                    this.setExpiryVisibility(View.VISIBLE);
                    if (this.storedExpiryDateField != null) {
                        this.storedExpiryDateField.setText(this.merchantInfo.getPayment().getPanExpiry());
                        this.storedExpiryDateField.setSelection(this.merchantInfo.getPayment().getPanExpiry().length());
                    }
                }
            }
        } else {
            // Only the credit-card channel listens to card number changes.
            if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD) {
                this.cardNoField.setSecureEditTextChangedListener(this);
            }
            this.cardLayout.setVisibility(View.VISIBLE);
            this.storedCardDetailsLayout.setVisibility(View.GONE);
            this.cardHolderField.setText(this.sdk.cardHolderName);
            if (this.emailField != null) {
                this.emailField.setText(this.sdk.cardHolderEmail);
            }
            this.storedCardId = "";
        }

        // Runs for both forms. CVV is shown when it is required or not hidden, email is hidden
        // only when hideEmail is set, and both email hints show whether email is required.
        if (this.merchantInfo != null && this.merchantInfo.getPayment() != null) {
            if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD) {
                if (this.merchantInfo.getPayment().requireCVV() || !this.merchantInfo.getPayment().hideCVV()) {
                    setCvvVisibility(View.VISIBLE);
                } else {
                    setCvvVisibility(View.GONE);
                }
            }
            setEmailVisibility(this.merchantInfo.getPayment().hideEmail()
                    ? View.GONE : View.VISIBLE);
            if (this.emailField != null) {
                emailField.setHint(getResources().getString(this.merchantInfo.getPayment().requireEmail() ?
                        R.string.my2c2pSDK_hint_email : R.string.my2c2pSDK_hint_email_optional));
            }
            if (this.storedEmailField != null) {
                storedEmailField.setHint(getResources().getString(this.merchantInfo.getPayment().requireEmail() ?
                        R.string.my2c2pSDK_hint_email : R.string.my2c2pSDK_hint_email_optional));
            }
        }
        if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD) {
            setPinVisibility(View.GONE);
        } else if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.KBZ) {
            this.infoButton.setVisibility(View.GONE);
            setPinVisibility(View.VISIBLE);
            setCvvVisibility(View.GONE);
            if (this.bankCountryLayout != null) {
                this.bankCountryLayout.setVisibility(View.GONE);
            }
            if (this.bankNameLayout != null) {
                this.bankNameLayout.setVisibility(View.GONE);
            }
        }
        // The pay button only gets the "continue" label here and is never set back, so the label
        // stays for the life of the view.
        if(this.sdk.tokenizeWithoutAuthorization) {
            this.payButton.setText(getResources().getString(R.string.my2c2pSDK_continue));
        }
    }

    /**
     * Static accessors that give other classes access to this fragment's private dialog and
     * country state.
     */
    public static ProgressDialog getProgressDialog(CreditCardPaymentFragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Assigns the new code and returns it. The next pay press then uses that code for
     * sdk.panCountry on credit card.
     */
    public static String setCountryCode(CreditCardPaymentFragment fragment, String countryCode) {
        return fragment.countryCode = countryCode;
    }
    public static int getSelectedCountryIndex(CreditCardPaymentFragment fragment) {
        return fragment.selectedCountryIndex;
    }
    /**
     * Returns null until the country dialog has been opened once.
     */
    public static ArrayList getCountryList(CreditCardPaymentFragment fragment) {
        return fragment.countryList;
    }
}
