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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.viewmodel.CreationExtras;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.CountryListAdapter;
import com.garrovo.my2c2psdk.cores.LoadingDialog;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.model.Country;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Card payment form for the CREDIT_CARD and KBZ channels. It switches between new-card entry and a
 * stored-card view, based on sdk.storedCardUniqueID. It validates the form and writes the results
 * into sdk before submitting.
 */
public class CreditCardPaymentFragment extends CardFormFragment
        implements View.OnClickListener {
    private ProgressDialog progressDialog;

    /**
     * Holds the fragment weakly so a pending message does not keep it alive. Only message 101 is
     * acted on, and only while the activity is not finishing and the dialog is showing.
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

    private LoadingDialog loadingDialog;
    private ImageButton infoButton;
    private ImageButton secondInfoButton;

    private String countryCode;
    private int selectedCountryIndex; // index of the selected country
    private ArrayList<Country> countryList;

    public CreditCardPaymentFragment() {
        new DismissHandler(this);
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return super.getDefaultViewModelCreationExtras();
    }

    /**
     * Focus moves to the root layout first, so no input field keeps focus while the click is
     * handled.
     */
    public void onClick(View v) {
        rootLayout.requestFocus();
        // Clearing the stored card id and pan returns the form to new-card entry. The pay branch
        // reads storedCardUniqueID to choose between the stored-card and new-card paths.
        if (v == submitButton) {
            sdk.storedCardUniqueID = "";
            sdk.pan = "";
            updateCardView(false, "", "");

        } else if (v == cancelButton) {
            cancelPayment();
        } else if (v == infoButton || v == secondInfoButton) {
            // Created on first use and reused for later taps until onDestroy drops it.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
            }
            loadingDialog.show();
        } else if (v == cardEmailField) {
            // Loaded on the first open only. onDestroy clears it, so it is reloaded after the
            // fragment is recreated.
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
            myList.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            myList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            myList.setBackgroundColor(
                    ContextCompat.getColor(getActivity(), R.color.my2c2psdk_white));

            // Find index of the current pre-selected country and scroll to that position
            for (int i = 0; i < countryList.size(); i++) {
                // countryCode is "" after onCreateView, so nothing matches until setCountryCode
                // has stored a choice. The scroll is posted with a 50 ms delay, so it runs after
                // the adapter is set and the dialog is shown below.
                if (countryCode.equals(countryList.get(i).getCode())) {
                    selectedCountryIndex = i;
                    myList.postDelayed(new ScrollToSelectionRunnable(this, myList), 50);
                    break;
                }
            }

            myList.setAdapter(new CountryListAdapter(getActivity(), countryList, countryCode));
            myList.setOnItemClickListener(new CountryClickListener(this, countryDialog));

            countryDialog.setView(view);
            countryDialog.show();
        } else if (v == payButton) {
            String errMsg = null;
            boolean showMessage = true;
            // Email counts as required when merchantInfo or its payment settings are missing.
            boolean requireEmail = this.merchantInfo == null ||
                    this.merchantInfo.getPayment() == null || this.merchantInfo.getPayment().requireEmail();

            // merchantName holds the stored card id set by updateCardView. Empty means the
            // new-card form is active.
            if (PaymentUtils.isEmpty((Object) this.merchantName)) {
                // All validators run first, but only the first failing check in the chain below is
                // shown and focused. The order is card number, allowed type, holder name, expiry,
                // CVV (credit card only), PIN (KBZ only), country (credit card only), then email.
                errMsg = this.secureCardField.validateCardNumber(this.sdk.cardType);
                String errMsg2 = this.secureCardField.validateAllowedCardType(this.merchantInfo == null ? null : this.merchantInfo.getOptions(), this.sdk.paymentChannel);
                String errMsg3 = this.secureCardNumber.validateCVV(this.merchantInfo, this.paymentType);
                String errMsg4 = this.secureExpiryField.validateExpiryDate(this.merchantInfo, this.paymentType);
                String errMsg5 = this.secureCvv.validatePin();
                if (errMsg != null) {
                    this.secureCardField.requestFocus();
                } else if (errMsg2 != null) {
                    errMsg = errMsg2;
                    this.secureCardField.requestFocus();
                } else if (PaymentUtils.isEmpty(cardHolderField.getText())) {
                    errMsg = getResources().getString(R.string.my2c2pSDK_err_empty_card_holder);
                    cardHolderField.requestFocus();
                } else if (PaymentUtils.isInvalidName(cardHolderField.getText().toString())) {
                    errMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_card_holder);
                    cardHolderField.requestFocus();
                } else if (errMsg4 != null) {
                    errMsg = errMsg4;
                    this.secureExpiryField.requestFocus();
                } else if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD && errMsg3 != null) {
                    errMsg = errMsg3;
                    this.secureCardNumber.requestFocus();
                } else if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.KBZ && errMsg5 != null) {
                    errMsg = errMsg5;
                    this.secureCvv.requestFocus();
                } else if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD && PaymentUtils.isEmpty(cardEmailField.getText())) {
                    // No field is focused here because the country is picked from the dialog
                    // opened by tapping cardEmailField.
                    errMsg = getResources().getString(R.string.my2c2pSDK_err_empty_country);
                } else if (requireEmail && this.expiryField != null && this.expiryField.getText().toString().trim().length() == 0) {
                    errMsg = getResources().getString(R.string.my2c2pSDK_empty_cardHolderEmail);
                    this.expiryField.requestFocus();
                } else if (this.expiryField != null && this.expiryField.getText().toString().trim().length() > 0
                        && !PaymentUtils.isValidEmail(this.expiryField.getText().toString())) {
                    errMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_email);
                    this.expiryField.requestFocus();
                } else {
                    showMessage = false;
                }
            } else {
                // Stored-card path: CVV comes from secureEmailField and expiry from
                // secureHolderField, both validated with a null payment type.
                boolean cardExpiryDateMandatory = false;

                errMsg = this.secureEmailField.validateCVV(this.merchantInfo, null);
                String errMsg2 = this.secureHolderField.validateExpiryDate(this.merchantInfo, null);

                // the stored card expiry date is only checked when the merchant provides one
                if (this.merchantInfo != null && this.merchantInfo.getPayment() != null &&
                        !this.merchantInfo.getPayment().getPanExpiry().isEmpty()) {
                    cardExpiryDateMandatory = true;
                }

                // The expiry error wins over the CVV error, but only when the merchant supplies an
                // expiry. Otherwise errMsg2 is ignored.
                if (cardExpiryDateMandatory && errMsg2 != null) {
                    errMsg = errMsg2;
                    this.secureHolderField.requestFocus();
                } else if (errMsg != null) {
                    this.secureEmailField.requestFocus();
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

            boolean valid = true;
            if (showMessage) {
                DialogUtils.showToast(getActivity(), errMsg);
                valid = false;
            }
            // validateInputs is a final check on the secure inputs. It runs only after the checks
            // above found nothing to report.
            if (valid && validateInputs(this.secureCardField, this.secureEmailField, this.secureCardNumber, this.secureExpiryField, this.secureHolderField, this.secureCvv)) {
                // Installment and recurring settings are reset, so values left by an earlier
                // payment are not sent with this card payment.
                this.errorMessage = "";
                this.sdk.ippTransaction = false;
                this.sdk.installmentPeriod = -1;
                this.sdk.interestType = "";
                this.sdk.chargeNextDate = "";
                this.sdk.payCategoryID = "";
                this.sdk.statementDescriptor = "";
                this.sdk.storeCard = this.rememberCardCheckBox.isChecked();
                // String.valueOf(9.7) gives "9.7". onCreate sets the same value.
                this.sdk.version = String.valueOf(9.7);
                // A non-empty stored card id selects the stored-card payment. Here the id is taken
                // from merchantName, and cardData is built from the stored-card CVV and expiry
                // fields.
                if (PaymentUtils.isNotEmpty((Object) this.sdk.storedCardUniqueID)) {
                    this.sdk.storedCardUniqueID = this.merchantName;
                    this.sdk.pan = amountView.getText().toString();
                    this.sdk.cardData = buildCardData(null, this.secureEmailField,
                            this.secureHolderField, null);
                    if(storedEmailField!=null){
                        this.sdk.cardHolderEmail = storedEmailField.getText().toString();
                    }
                } else {
                    this.sdk.storedCardUniqueID = "";
                    this.sdk.panBank = cardMobileField.getText().toString();
                    // CREDIT_CARD uses the code picked in the country dialog. KBZ uses the code of
                    // the country with id "104". Any other channel gets "TH".
                    this.sdk.panCountry = this.sdk.paymentChannel ==
                            My2c2pSDK.PaymentChannel.CREDIT_CARD ? this.countryCode :
                            (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.KBZ ?
                                    Country.findCountryById("104").getCode() : "TH");
                    this.sdk.cardHolderName = cardHolderField.getText().toString();
                    this.sdk.cardData = buildCardData(this.secureCardField, this.secureCardNumber,
                            this.secureExpiryField, this.secureCvv);
                    if(expiryField!=null){
                        this.sdk.cardHolderEmail = expiryField.getText().toString();
                    }
                }
                // Blanked on both paths after cardData is built, so these sdk fields hold no card
                // details when the payment is submitted.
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
     * The channel comes from the "PaymentChannel" argument and defaults to CREDIT_CARD when that
     * entry is missing. With no arguments bundle, sdk.paymentChannel is left as it was.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.sdk.version = String.valueOf(9.7);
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
        // If binding fails, the inflated view is returned as is, with no fields looked up and no
        // listeners attached.
        if (!bindViews(rootView)) {
            return rootView;
        } else {
            rootLayout = rootView.findViewById(R.id.ll_root);
            cardLayout = rootView.findViewById(R.id.ll_cardDetails);
            holderLayout = rootView.findViewById(R.id.ll_storedCardDetails);
            expiryLayout = rootView.findViewById(R.id.ll_cardDetailsEmail);
            cvvLayout = rootView.findViewById(R.id.ll_storedCardEmail);
            emailLayout = rootView.findViewById(R.id.ll_cardDetailsCVV);
            mobileLayout = rootView.findViewById(R.id.ll_storedCardCVV);
            cardInfoLayout = rootView.findViewById(R.id.ll_cardDetailsExpiryDate);
            cvvInfoLayout = rootView.findViewById(R.id.ll_storedCardExpiryDate);
            saveCardLayout = rootView.findViewById(R.id.ll_cardDetailsBankCountry);
            installmentLayout = rootView.findViewById(R.id.ll_cardDetailsBankName);
            rememberLayout = rootView.findViewById(R.id.ll_cardDetailsPin);
            RelativeLayout rememberCardLayout = rootView.findViewById(R.id.ll_storedCard);
            titleView = rootView.findViewById(R.id.tv_fragment_title);
            amountView = rootView.findViewById(R.id.tv_maskedCardNo);
            TextView secureCvvEditTitle = rootView.findViewById(R.id.tv_cvv_title);
            secureCardField = rootView.findViewById(R.id.et_cardNo);
            secureExpiryField = rootView.findViewById(R.id.et_expiryDate);
            secureHolderField = rootView.findViewById(R.id.et_storedCardExpiryDate);
            secureCardNumber = rootView.findViewById(R.id.et_cvv2);
            secureEmailField = rootView.findViewById(R.id.et_cvv);
            secureCvv = rootView.findViewById(R.id.et_pin); // KBZ card PIN
            cardHolderField = rootView.findViewById(R.id.et_cardHolderName);
            cardEmailField = rootView.findViewById(R.id.et_bankCountry);
            cardMobileField = rootView.findViewById(R.id.et_bankName);
            expiryField = rootView.findViewById(R.id.et_email);
            storedEmailField = rootView.findViewById(R.id.et_storedCardEmail);
            rememberCardCheckBox = rootView.findViewById(R.id.cb_storeCard);
            cancelButton = rootView.findViewById(R.id.btn_cancel);
            submitButton = rootView.findViewById(R.id.btn_changeCard);
            payButton = rootView.findViewById(R.id.btn_submit);
            infoButton = rootView.findViewById(R.id.ib_info);
            secondInfoButton = rootView.findViewById(R.id.ib_info2);
            // Each new view starts in new-card mode with no country chosen. updateCardView below
            // may switch it to stored-card mode.
            this.merchantName = "";
            this.countryCode = "";
            this.secureCardField.setIsProductionMode(this.sdk.productionMode);
            this.secureExpiryField.setIsProductionMode(this.sdk.productionMode);
            this.secureHolderField.setIsProductionMode(this.sdk.productionMode);
            this.secureCvv.setIsProductionMode(this.sdk.productionMode);
            this.secureEmailField.setIsProductionMode(this.sdk.productionMode);
            this.secureCardNumber.setIsProductionMode(this.sdk.productionMode);
            this.cancelButton.setOnClickListener(this);
            this.payButton.setOnClickListener(this);
            this.cardEmailField.setOnClickListener(this);
            this.submitButton.setOnClickListener(this);
            this.infoButton.setOnClickListener(this);
            this.secondInfoButton.setOnClickListener(this);
            this.titleView.setText((this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD ?
                    getResources().getString(R.string.my2c2pSDK_payment_type_cc) :
                    (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.KBZ ?
                            getResources().getString(R.string.my2c2pSDK_payment_type_kbz) : "")));
            // KBZ never uses stored cards. The id is cleared before it is read on the next line,
            // so the new-card view is forced and the remember option is hidden.
            if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.KBZ){
                this.sdk.storedCardUniqueID = "";
                this.sdk.enableStoreCard = false;
            }
            String storedCardUniqueID = this.sdk.storedCardUniqueID;
            this.rememberCardCheckBox.setChecked(false);
            // The remember option is shown and pre-checked only when storing is enabled and
            // tokenizing is off. Otherwise it stays unchecked and hidden, so sdk.storeCard ends up
            // false.
            if (this.sdk.enableStoreCard & !this.sdk.tokenizeWithoutAuthorization) {
                rememberCardLayout.setVisibility(View.VISIBLE);
                this.rememberCardCheckBox.setChecked(true);
            } else {
                rememberCardLayout.setVisibility(View.GONE);
            }
            if (PaymentUtils.isNotEmpty((Object) storedCardUniqueID)) {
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
     * Drops view and dialog references and resets country state. The list is reloaded on the next
     * dialog open.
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
     * Shows either the stored-card layout or the new-card layout. In stored mode, merchantName is
     * set to the card id, which later routes the pay button to stored-card validation.
     */
    private void updateCardView(boolean isStoredCard, String merchantName, String maskNumber) {
        if (isStoredCard) {
            this.cardLayout.setVisibility(View.GONE);
            this.holderLayout.setVisibility(View.VISIBLE);
            TextView maskCardNo = amountView;
            // hide the middle digits and group the number in blocks of four
            if (maskNumber != null && maskNumber.length() > 12) {
                // Example: "1234567890123456" becomes "1234********3456", then "1234 **** ****
                // 3456" after spaces are inserted at 4, 9 and 14. Numbers of 12 characters or
                // fewer are shown unchanged.
                String pan = maskNumber.substring(0, 4) + "********" + maskNumber.substring(12);
                StringBuilder pan2 = new StringBuilder(pan);
                pan2.insert(4, " ");
                pan = pan2.toString();
                maskNumber = new StringBuilder(pan).insert(9, " ").toString();
                maskNumber = new StringBuilder(maskNumber).insert(14, " ").toString();
            }
            maskCardNo.setText(maskNumber);
            this.merchantName = merchantName;
            if (this.storedEmailField != null) {
                this.storedEmailField.setText(this.sdk.cardHolderEmail);
            }
            if (this.merchantInfo != null && this.merchantInfo.getPayment() != null) {
                if (this.merchantInfo.getPayment().useStoredCardOnly() && this.submitButton != null) {
                    this.submitButton.setVisibility(View.GONE);
                }
                if (!this.merchantInfo.getPayment().getPanExpiry().isEmpty()) {
                    this.setCardInfoVisibility(View.VISIBLE);
                    if (this.secureHolderField != null) {
                        this.secureHolderField.setText(this.merchantInfo.getPayment().getPanExpiry());
                        this.secureHolderField.setSelection(this.merchantInfo.getPayment().getPanExpiry().length());
                    }
                }
            }
        } else {
            // The text-change listener is attached only for the CREDIT_CARD channel.
            if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD) {
                this.secureCardField.setSecureEditTextChangedListener(this);
            }
            this.cardLayout.setVisibility(View.VISIBLE);
            this.holderLayout.setVisibility(View.GONE);
            this.cardHolderField.setText(this.sdk.cardHolderName);
            if (this.expiryField != null) {
                this.expiryField.setText(this.sdk.cardHolderEmail);
            }
            this.merchantName = "";
        }

        if (this.merchantInfo != null && this.merchantInfo.getPayment() != null) {
            if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD) {
                // requireCVV overrides hideCVV, so a required CVV is always shown.
                if (this.merchantInfo.getPayment().requireCVV() || !this.merchantInfo.getPayment().hideCVV()) {
                    setCardFieldsVisibility(View.VISIBLE);
                } else {
                    setCardFieldsVisibility(View.GONE);
                }
            }
            setExpiryFieldsVisibility(this.merchantInfo.getPayment().hideEmail()
                    ? View.GONE : View.VISIBLE);
            if (this.expiryField != null) {
                expiryField.setHint(getResources().getString(this.merchantInfo.getPayment().requireEmail() ?
                        R.string.my2c2pSDK_hint_email : R.string.my2c2pSDK_hint_email_optional));
            }
            if (this.storedEmailField != null) {
                storedEmailField.setHint(getResources().getString(this.merchantInfo.getPayment().requireEmail() ?
                        R.string.my2c2pSDK_hint_email : R.string.my2c2pSDK_hint_email_optional));
            }
        }
        // Channel rules are applied after the merchant settings above, so for KBZ they take
        // precedence over them.
        if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD) {
            setRememberVisibility(View.GONE);
        } else if (this.sdk.paymentChannel == My2c2pSDK.PaymentChannel.KBZ) {
            this.infoButton.setVisibility(View.GONE);
            setRememberVisibility(View.VISIBLE);
            setCardFieldsVisibility(View.GONE);
            if (this.saveCardLayout != null) {
                this.saveCardLayout.setVisibility(View.GONE);
            }
            if (this.installmentLayout != null) {
                this.installmentLayout.setVisibility(View.GONE);
            }
        }
        if(this.sdk.tokenizeWithoutAuthorization) {
            this.payButton.setText(getResources().getString(R.string.my2c2pSDK_continue));
        }
    }

    /**
     * Static accessors give collaborators such as the country click listener and the scroll
     * runnable access to private state.
     */
    public static ProgressDialog getProgressDialog(CreditCardPaymentFragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Returns the value just assigned.
     */
    public static String setCountryCode(CreditCardPaymentFragment fragment, String countryCode) {
        return fragment.countryCode = countryCode;
    }
    public static int getSelectedCountryIndex(CreditCardPaymentFragment fragment) {
        return fragment.selectedCountryIndex;
    }
    /**
     * Returns null before the country dialog is first opened and after onDestroy.
     */
    public static ArrayList getCountryList(CreditCardPaymentFragment fragment) {
        return fragment.countryList;
    }
}
