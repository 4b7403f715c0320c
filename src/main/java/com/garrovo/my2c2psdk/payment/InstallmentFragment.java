package com.garrovo.my2c2psdk.payment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.BankOptionAdapter;
import com.garrovo.my2c2psdk.adapter.InstallmentOptionAdapter;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.interfaces.PaymentListener;
import com.garrovo.my2c2psdk.model.IppBankOptions;
import com.garrovo.my2c2psdk.model.IppOptions;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import java.util.ArrayList;

/**
 * Installment payment form. The user picks a bank and an installment option for either a stored
 * card (the masked views) or a newly entered card. The choices are copied into sdk before the
 * inherited submitPayment runs.
 */
public class InstallmentFragment extends CardFormFragment implements View.OnClickListener{

    private TextView maskedBankNameView;
    private EditText maskedInstallmentOptionInput;
    private EditText installmentOptionInput;
    private ArrayList<IppBankOptions> bankOptions = new ArrayList<>();
    private IppOptions selectedOption;
    private IppBankOptions selectedBank;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        sdk.version = String.valueOf(9.7);
        sdk.ippTransaction = true;

        // Both arguments are optional. A missing InstallmentType or CardType leaves the value
        // already held by sdk in place.
        if(getArguments() != null){
            My2c2pSDK.InstallmentType paymentType = (My2c2pSDK.InstallmentType) getArguments().getSerializable("InstallmentType");

            if (paymentType != null) {
                sdk.installmentType = paymentType;
            }

            My2c2pSDK.CardType cardType = (My2c2pSDK.CardType) getArguments().getSerializable("CardType");

            if (cardType != null) {
                sdk.cardType = cardType;
            }

        }

        // The list is cleared before refilling so a second onCreate does not duplicate banks.
        // Without merchantInfo the list stays empty and the bank picker has no rows.
        bankOptions.clear();
        if (merchantInfo != null) {
            bankOptions.addAll(merchantInfo.getOptions().getIppBankOptions(sdk.installmentType));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_payment_installment, container, false);

        // If binding fails, the inflated view is returned with no fields looked up and no
        // listeners attached.
        if (!bindViews(view)) return view;

        rootLayout = view.findViewById(R.id.ll_root);

        cardLayout = view.findViewById(R.id.ll_installement_cardDetails);
        holderLayout = view.findViewById(R.id.ll_installement_storedCardDetails);

        expiryLayout = view.findViewById(R.id.ll_cardDetailsEmail);
        cvvLayout = view.findViewById(R.id.ll_storedCardEmail);
        emailLayout = view.findViewById(R.id.ll_cardDetailsCVV);
        mobileLayout = view.findViewById(R.id.ll_storedCardCVV);
        cardInfoLayout = view.findViewById(R.id.ll_cardDetailsExpiryDate);
        cvvInfoLayout = view.findViewById(R.id.ll_storedCardExpiryDate);
        rememberLayout = view.findViewById(R.id.ll_cardDetailsPin);

        RelativeLayout storedCardLayout = view.findViewById(R.id.ll_storedCard);

        maskedBankNameView = view.findViewById(R.id.tv_maskedBankName);
        amountView = view.findViewById(R.id.tv_maskedCardNo);
        rememberCardCheckBox = view.findViewById(R.id.cb_storeCard);

        secureCardField = view.findViewById(R.id.et_cardNo);
        secureExpiryField  = view.findViewById(R.id.et_expiryDate);
        secureHolderField = view.findViewById(R.id.et_storedCardExpiryDate);
        secureCardNumber = view.findViewById(R.id.et_cvv2);
        secureEmailField = view.findViewById(R.id.et_cvv);
        secureCvv = view.findViewById(R.id.et_pin);

        cardHolderField = view.findViewById(R.id.et_cardHolderName);
        cardMobileField = view.findViewById(R.id.et_bank);
        expiryField = view.findViewById(R.id.et_email);
        expiryYearField = view.findViewById(R.id.et_storedCardEmail);

        maskedInstallmentOptionInput = view.findViewById(R.id.et_maskedInstallmentOption);
        installmentOptionInput = view.findViewById(R.id.et_installmentOption);
        merchantName ="";
        submitButton = view.findViewById(R.id.btn_cancel);
        cancelButton = view.findViewById(R.id.btn_changeCard);
        payButton = view.findViewById(R.id.btn_submit);

        titleView = view.findViewById(R.id.tv_fragment_title);
        // sdk.installmentType must be non-null here, either from the arguments or set earlier on
        // sdk.
        titleView.setText(sdk.installmentType.equals(My2c2pSDK.InstallmentType.LOAN_CARD) ?
                getResources().getString(R.string.my2c2pSDK_payment_type_installment_loan_card) :
                getResources().getString(R.string.my2c2pSDK_payment_type_installment));

        secureCardField.setIsProductionMode(sdk.productionMode);
        secureExpiryField.setIsProductionMode(sdk.productionMode);
        secureHolderField.setIsProductionMode(sdk.productionMode);
        secureCardNumber.setIsProductionMode(sdk.productionMode);
        secureEmailField.setIsProductionMode(sdk.productionMode);
        secureCvv.setIsProductionMode(sdk.productionMode);

        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        maskedInstallmentOptionInput.setOnClickListener(this);
        installmentOptionInput.setOnClickListener(this);
        cardMobileField.setOnClickListener(this);
        payButton.setOnClickListener(this);

        String uniqueID = sdk.storedCardUniqueID;
        // Unchecked by default; it is checked and shown only when storing cards is enabled.
        rememberCardCheckBox.setChecked(false);
        if(sdk.enableStoreCard){
            storedCardLayout.setVisibility(View.VISIBLE);
            rememberCardCheckBox.setChecked(true);
        } else {
            storedCardLayout.setVisibility(View.GONE);
        }

        // Stored-card mode needs a unique ID and a type other than LOAN_CARD. Loan cards always
        // use new-card entry.
        if (PaymentUtils.isNotEmpty((Object) uniqueID) && !sdk.installmentType.equals(My2c2pSDK.InstallmentType.LOAN_CARD)) {
            setupCardMode(true, uniqueID, merchantInfo != null && merchantInfo.getPayment() != null ? merchantInfo.getPayment().getMaskedPan() : "");
        } else {
            setupCardMode(false, "", "");
        }

        // No bank was matched, for example a stored card whose BIN is not in any bank's list.
        // Clicking cancelButton clears the stored card and switches to new-card entry.
        if(selectedBank == null){
            cancelButton.performClick();
        }

        return view;
    }

    /**
     * merchantName holds the stored-card unique ID in stored mode and is empty otherwise. onClick
     * uses its emptiness to choose which set of checks to run.
     */
    private void setupCardMode(boolean isStoredCard, String uniqueID, String maskedCardNo) {
        if(isStoredCard){ //For support 6-Digit BIN
            holderLayout.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.GONE);
            // The first six characters are the BIN, e.g. "411111" from "411111XXXXXX1111". This
            // lookup also sets selectedBank when a BIN matches.
            maskedBankNameView.setText(getBankNameFromBankList(maskedCardNo.length() > 6 ? maskedCardNo.substring(0,6) : ""));
            amountView.setText(maskedCardNo);
            merchantName =uniqueID;
            if (expiryYearField != null) {
                expiryYearField.setText(sdk.cardHolderEmail);
            }
            if(merchantInfo != null && merchantInfo.getPayment() != null) {
                if(merchantInfo.getPayment().useStoredCardOnly() && cancelButton != null){
                    cancelButton.setVisibility(View.GONE);
                }
                if(!merchantInfo.getPayment().getPanExpiry().isEmpty()) {
                    setCardInfoVisibility(View.VISIBLE);
                    if (secureHolderField != null) {
                        secureHolderField.setText(merchantInfo.getPayment().getPanExpiry());
                        secureHolderField.setSelection(merchantInfo.getPayment().getPanExpiry().length());
                    }
                }
            }
        }
        else {
            secureCardField.setSecureEditTextChangedListener(this);
            cardLayout.setVisibility(View.VISIBLE);
            holderLayout.setVisibility(View.GONE);
            cardHolderField.setText(sdk.cardHolderName);

            if (expiryField != null) {
                expiryField.setText(sdk.cardHolderEmail);
            }
            merchantName ="";
            // With exactly one bank, it is chosen without showing the dialog and the bank field is
            // disabled. Otherwise the user picks from the list.
            if (bankOptions != null && bankOptions.size() == 1) {
                showBankOptionDialog(isStoredCard, true, new BankNameInputListener(this));
            } else {
                cardMobileField.setEnabled(true);
            }
        }

        if(merchantInfo != null && merchantInfo.getPayment() != null) {
            if(!merchantInfo.getPayment().requireCVV() && merchantInfo.getPayment().hideCVV()){
                setCardFieldsVisibility(View.GONE);
            } else {
                setCardFieldsVisibility(View.VISIBLE);
            }

            setExpiryFieldsVisibility(merchantInfo.getPayment().hideEmail() ? View.GONE : View.VISIBLE);

            if (expiryField != null) {
                expiryField.setHint(getResources().getString(merchantInfo.getPayment().requireEmail() ? R.string.my2c2pSDK_hint_email : R.string.my2c2pSDK_hint_email_optional));
            }

            if (expiryYearField != null) {
                expiryYearField.setHint(getResources().getString(merchantInfo.getPayment().requireEmail() ? R.string.my2c2pSDK_hint_email : R.string.my2c2pSDK_hint_email_optional));
            }
        }

        // Storing the card is not offered on the credit card channel.
        if(sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD) {
            setRememberVisibility(View.GONE);
        }

        // Runs after any automatic bank choice so a bank with a single option fills it in. In the
        // single-bank path it also runs from the bank click handler.
        updateOptionField(isStoredCard);
    }

    // Selects the first bank whose BIN list contains the given BIN and returns its name
    private String getBankNameFromBankList(String bin) {
        for (IppBankOptions options : bankOptions) {
            for (String binItem : options.getBinList()) {
                if (binItem.equalsIgnoreCase(bin)) {
                    selectedBank = options;
                    return options.getBankName();
                }
            }
        }
        return null;
    }

    /**
     * The masked input is used for stored cards and the plain one for new cards. A single option
     * is picked automatically and its input disabled; otherwise the input is enabled.
     */
    private void updateOptionField(boolean isStoredCard){
        EditText inputBoxToUse = isStoredCard ? maskedInstallmentOptionInput : installmentOptionInput;

        if(selectedBank != null && selectedBank.getIppOptions() != null && selectedBank.getIppOptions().size() == 1){
            final EditText input = inputBoxToUse;
            showInstallmentOptionDialog(inputBoxToUse, true, new PaymentListener() {
                @Override
                public void disable() {
                    input.setEnabled(false);
                }
            });
        } else {
            inputBoxToUse.setEnabled(true);
        }
    }

    private void showInstallmentOptionDialog(EditText inputBox, boolean selectFirst, PaymentListener listener){

        // Without a bank no dialog is built. In new-card mode the toast asks for a bank. In stored
        // mode it says options are not supported, since the card's BIN matched no bank.
        if(selectedBank == null){
            Toast.makeText(getActivity(),
                    PaymentUtils.isEmpty((Object) merchantName) ? getResources().getString(R.string.my2c2pSDK_installment_empty_bank_name) : getResources().getString(R.string.my2c2pSDK_installment_installment_option_not_support),
                    Toast.LENGTH_LONG).show();
            return;
        }

            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);

            ListView listView = layout.findViewById(R.id.list_installment_option);
            listView.setAdapter(new InstallmentOptionAdapter(getActivity(), selectedBank.getIppOptions()));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same list the adapter was built from.
                    selectedOption = selectedBank.getIppOptions().get(position);
                    inputBox.setText(selectedOption.getOptionLabel());
                    sdk.installmentPeriod = selectedOption.getOption();
                    sdk.interestType = selectedOption.getInterestType();
                    dialog.dismiss();
                    if(listener != null) {
                        listener.disable();
                    }
                }
            });

            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            dialog.setView(layout);

            // selectFirst simulates tapping row 0 without showing the dialog. Any exception from
            // this is ignored, and the selection stays as it was.
            if(selectFirst) {
                try {
                    listView.performItemClick(listView.getAdapter().getView(0, null, null), 0, 0L);
                } catch(Exception ignored){

                }
            } else {
                dialog.show();
            }

    }

    private void showBankOptionDialog(boolean isStoredCard, boolean selectFirst, PaymentListener listener){
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);

        ListView listView = layout.findViewById(R.id.list_installment_option);
        listView.setAdapter(new BankOptionAdapter(getActivity(), bankOptions));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Options belong to a bank, so a new bank clears the previous installment choice
                // before the option field is refreshed.
                selectedBank = bankOptions.get(position);
                cardMobileField.setText(selectedBank.getBankName());
                sdk.panBank = selectedBank.getBankCode();
                sdk.panCountry = selectedBank.getCountryCodeA2();
                resetInstallmentInput();
                updateOptionField(isStoredCard);
                dialog.dismiss();

                if (listener != null) {
                    listener.disable();
                }
            }
        });

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        dialog.setView(layout);

        if(selectFirst) {
            try {
                listView.performItemClick(listView.getAdapter().getView(0, null, null), 0, 0L);
            } catch(Exception ignored){

            }
        } else {
            dialog.show();
        }
    }

    private void resetInstallmentInput(){
        installmentOptionInput.setText("");
        selectedOption = null;
        // -1 and "" mark that no period or interest type is chosen.
        sdk.installmentPeriod = -1;
        sdk.interestType = "";
    }

    @Override
    public void onClick(View view) {
        // Focus moves to the root first so no input keeps focus while dialogs open or fields
        // change.
        rootLayout.requestFocus();
        // cancelButton is bound to btn_changeCard. It drops the stored card and the current
        // choices and returns to new-card entry.
        if(view == cancelButton){
            sdk.storedCardUniqueID = "";
            sdk.pan = "";
            selectedBank = null;
            selectedOption = null;
            setupCardMode(false, "", "");
        } else if(view == submitButton){
            cancelPayment();
        } else if(view == maskedInstallmentOptionInput || view == installmentOptionInput){
            showInstallmentOptionDialog(view == maskedInstallmentOptionInput ? maskedInstallmentOptionInput : installmentOptionInput, false, null);
        } else if(view == cardMobileField){
            showBankOptionDialog(false, false, null);
        } else if(view == payButton) {
            String error = null;
            // True when there is no merchant payment info or email is required. When true, an
            // empty email is an error.
            boolean hideEmail = merchantInfo == null || merchantInfo.getPayment() == null || merchantInfo.getPayment().requireEmail();
            View goToView = null;

            // Empty merchantName means new-card mode. All validators run first, and only the first
            // failure in this order is reported and focused.
            if (PaymentUtils.isEmpty((Object) merchantName)) {
                error = secureCardField.validateCardNumber(sdk.cardType);
                String allowedBankBin = secureCardField.validateAllowedBankBinList(selectedBank);
                String cvvError = secureCardNumber.validateCVV(merchantInfo, paymentType);
                String expiryError = secureExpiryField.validateExpiryDate(merchantInfo, paymentType);
                if (error != null){
                    goToView = secureCardField;
                } else if(allowedBankBin != null) {
                    error = allowedBankBin;
                    goToView = secureCardField;
                }else if (PaymentUtils.isEmpty(cardHolderField.getText())) {
                    error = getResources().getString(R.string.my2c2pSDK_err_empty_card_holder);
                    goToView = cardHolderField;
                } else if (PaymentUtils.isInvalidName(cardHolderField.getText().toString())) {
                    error = getResources().getString(R.string.my2c2pSDK_err_invalid_card_holder);
                    goToView = cardHolderField;
                } else if(expiryError != null){
                    error = expiryError;
                    goToView = secureExpiryField;
                } else if(cvvError != null){
                    error = cvvError;
                    goToView = secureCardNumber;
                } else if (hideEmail && expiryField != null && expiryField.getText().toString().trim().isEmpty()) {
                    error = getResources().getString(R.string.my2c2pSDK_empty_cardHolderEmail);
                    goToView = expiryField;
                } else if (expiryField != null && expiryField.getText().toString().trim().length() > 0 && !PaymentUtils.isValidEmail(expiryField.getText().toString())) {
                    error = getResources().getString(R.string.my2c2pSDK_err_invalid_email);
                    goToView = expiryField;
                } else if(selectedBank == null) {
                    error = getResources().getString(R.string.my2c2pSDK_installment_empty_bank_name);
                    goToView = cardMobileField;
                } else if(selectedOption == null) {
                    error = getResources().getString(R.string.my2c2pSDK_installment_empty_option);
                    goToView = installmentOptionInput;
                }
            } else {
                error = secureEmailField.validateCVV(merchantInfo, null);
                String cardInfoError = secureHolderField.validateExpiryDate(merchantInfo, null);
                // Expiry is checked for a stored card only when the merchant supplies a PAN
                // expiry.
                boolean shouldValidateCardInfo = merchantInfo != null && merchantInfo.getPayment() != null && !merchantInfo.getPayment().getPanExpiry().isEmpty();

                if (shouldValidateCardInfo && cardInfoError != null){
                    error = cardInfoError;
                    goToView = secureHolderField;
                } else if (error != null){
                    goToView = secureEmailField;
                } else if (hideEmail && expiryYearField != null && expiryYearField.getText().toString().trim().isEmpty()) {
                    error = getResources().getString(R.string.my2c2pSDK_empty_cardHolderEmail);
                    goToView = expiryYearField;
                } else if (expiryYearField != null && expiryYearField.getText().toString().trim().length() > 0 && !PaymentUtils.isValidEmail(expiryYearField.getText().toString())) {
                    error = getResources().getString(R.string.my2c2pSDK_err_invalid_email);
                    goToView = expiryYearField;
                } else if(selectedBank == null) {
                    error = getResources().getString(R.string.my2c2pSDK_installment_empty_bank_name);
                    goToView = cardMobileField;
                } else if(selectedOption == null) {
                    error = getResources().getString(R.string.my2c2pSDK_installment_empty_option);
                    goToView = maskedInstallmentOptionInput;
                }
            }

            if (goToView != null) {
                goToView.requestFocus();
            }

            // Field errors stop submission before the base class validateInputs runs.
            if (error != null){
                DialogUtils.showToast(getActivity(), error);
                return;
            } else {
                if(!validateInputs(secureCardField, secureEmailField, secureCardNumber, secureExpiryField, secureHolderField, secureCvv)){
                    return;
                }
            }

            // Cleared so no earlier message is shown if canSubmit fails.
            errorMessage = "";

                sdk.chargeNextDate = "";
                sdk.payCategoryID = "";
                sdk.statementDescriptor = "";
                sdk.storeCard = rememberCardCheckBox.isChecked();
                // merchantName is empty in new-card mode, so this branch follows stored-card mode.
                if(PaymentUtils.isNotEmpty((Object) merchantName)){
                    sdk.storedCardUniqueID = merchantName;
                    sdk.pan = secureCardField.getText().toString();
                    sdk.cardData = buildCardData(null, secureEmailField, secureHolderField, null);
                    if (expiryYearField != null) {
                        sdk.cardHolderEmail = expiryYearField.getText().toString();
                    }
                } else {
                    sdk.storedCardUniqueID = "";
                    sdk.pan = secureCardField.getText().toString();
                    sdk.panBank = selectedBank.getBankCode();
                    sdk.cardHolderName = cardHolderField.getText().toString();
                    sdk.cardData = buildCardData(secureCardField, secureCardNumber, secureExpiryField, null);
                    if (expiryField != null) {
                        sdk.cardHolderEmail = expiryField.getText().toString();
                    }
                }

                // After cardData is built, the raw card fields on sdk are blanked before
                // submitting.
                sdk.pan = "";
                sdk.cardExpireMonth = "";
                sdk.cardExpireYear = "";
                sdk.securityCode = "";
                sdk.cardPin = "";

                if(canSubmit()) {
                    submitPayment();
                } else {
                    DialogUtils.showToast(getActivity(), errorMessage);
                }

        }
    }

    public static View getInputField(InstallmentFragment fragment) {
        return fragment.installmentOptionInput;
    }

    @Override
    public void onDestroy() {
        // View and selection references are dropped before the base class is destroyed.
        maskedBankNameView = null;
        maskedInstallmentOptionInput = null;
        installmentOptionInput = null;
        errorMessage = null;
        deadlineText = null;
        selectedOption = null;
        selectedBank = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Text left in a field without a matching selection is cleared, so the fields never show a
        // choice that isn't held.
        if (installmentOptionInput != null && selectedOption == null) {
            installmentOptionInput.setText("");
        }

        if (maskedInstallmentOptionInput != null && selectedOption == null) {
            maskedInstallmentOptionInput.setText("");
        }

        if (cardMobileField != null && selectedBank == null) {
            cardMobileField.setText("");
        }
    }

}
