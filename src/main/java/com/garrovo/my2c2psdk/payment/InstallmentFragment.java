/*
 * Collects installment payment details in a card form that runs in one of two modes. Stored-card
 * mode is used when the sdk holds a stored card ID and the type is not LOAN_CARD; otherwise
 * new-card entry is used. onCreate fills bankOptions for the installment type. onCreateView binds
 * the views and calls setupCardMode, which matches or auto-selects a bank and then calls
 * updateOptionField to offer that bank's plans. The bank and plan pickers write selectedBank,
 * selectedOption and related sdk fields. The pay button checks the active mode's fields in a fixed
 * order, builds card data into sdk and submits.
 */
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

public class InstallmentFragment extends CardFormFragment implements View.OnClickListener{

    /**
     * Shows the bank name matched from the stored card's first six digits. It is filled only in
     * stored-card mode, and is empty when no bank matches.
     */
    private TextView maskedBankNameView;
    /**
     * Plan box shown in stored-card mode. It is not the box returned by getInputField, and
     * resetInstallmentInput does not clear it.
     */
    private EditText maskedInstallmentOptionInput;
    /**
     * Plan box for new-card mode. getInputField returns this field, and resetInstallmentInput
     * clears it.
     */
    private EditText installmentOptionInput;
    /**
     * Banks offering installments for sdk.installmentType. List order decides which bank wins a
     * BIN match and which bank is auto-picked when there is only one.
     */
    private ArrayList<IppBankOptions> bankOptions = new ArrayList<>();
    /**
     * Chosen installment plan of selectedBank. It is null until picked, and the pay button reports
     * an error while it is null.
     */
    private IppOptions selectedOption;
    /**
     * Chosen bank, set by a BIN match or by the bank picker. Its plans feed the plan picker, and
     * nothing can be picked while it is null.
     */
    private IppBankOptions selectedBank;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // These sdk values are set on each create, before any values from the arguments are
        // applied.
        sdk.version = String.valueOf(9.7);
        sdk.ippTransaction = true;

        // Arguments are optional. A missing or null type keeps the value sdk already holds, so
        // installmentType below comes from either source.
        if(getArguments() != null){
            My2c2pSDK.InstallmentType installmentType = (My2c2pSDK.InstallmentType) getArguments().getSerializable("InstallmentType");

            if (installmentType != null) {
                sdk.installmentType = installmentType;
            }

            My2c2pSDK.CardType cardType = (My2c2pSDK.CardType) getArguments().getSerializable("CardType");

            if (cardType != null) {
                sdk.cardType = cardType;
            }

        }

        // The list is cleared first so that a second create does not add the banks twice. With no
        // merchantInfo the list stays empty, and no bank can be matched or picked.
        bankOptions.clear();
        if (merchantInfo != null) {
            bankOptions.addAll(merchantInfo.getOptions().getIppBankOptions(sdk.installmentType));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_payment_installment, container, false);

        // When bindViews fails, the bare inflated view is returned. None of the fields below are
        // looked up and no click handlers are set.
        if (!bindViews(view)) return view;

        rootLayout = view.findViewById(R.id.ll_root);

        cardLayout = view.findViewById(R.id.ll_installement_cardDetails);
        storedCardDetailsLayout = view.findViewById(R.id.ll_installement_storedCardDetails);

        emailLayout = view.findViewById(R.id.ll_cardDetailsEmail);
        storedEmailLayout = view.findViewById(R.id.ll_storedCardEmail);
        cvvLayout = view.findViewById(R.id.ll_cardDetailsCVV);
        storedCvvLayout = view.findViewById(R.id.ll_storedCardCVV);
        expiryLayout = view.findViewById(R.id.ll_cardDetailsExpiryDate);
        storedExpiryLayout = view.findViewById(R.id.ll_storedCardExpiryDate);
        pinLayout = view.findViewById(R.id.ll_cardDetailsPin);

        RelativeLayout rememberCardLayout = view.findViewById(R.id.ll_storedCard);

        maskedBankNameView = view.findViewById(R.id.tv_maskedBankName);
        maskedCardNoView = view.findViewById(R.id.tv_maskedCardNo);
        rememberCardCheckBox = view.findViewById(R.id.cb_storeCard);

        cardNoField = view.findViewById(R.id.et_cardNo);
        expiryDateField  = view.findViewById(R.id.et_expiryDate);
        storedExpiryDateField = view.findViewById(R.id.et_storedCardExpiryDate);
        cvvField = view.findViewById(R.id.et_cvv2);
        storedCvvField = view.findViewById(R.id.et_cvv);
        pinField = view.findViewById(R.id.et_pin);

        cardHolderField = view.findViewById(R.id.et_cardHolderName);
        bankNameField = view.findViewById(R.id.et_bank);
        emailField = view.findViewById(R.id.et_email);
        storedEmailField = view.findViewById(R.id.et_storedCardEmail);

        maskedInstallmentOptionInput = view.findViewById(R.id.et_maskedInstallmentOption);
        installmentOptionInput = view.findViewById(R.id.et_installmentOption);
        storedCardId ="";
        cancelButton = view.findViewById(R.id.btn_cancel);
        changeCardButton = view.findViewById(R.id.btn_changeCard);
        payButton = view.findViewById(R.id.btn_submit);

        titleView = view.findViewById(R.id.tv_fragment_title);
        // The title depends on installmentType, which onCreate may have taken from the arguments.
        titleView.setText(sdk.installmentType.equals(My2c2pSDK.InstallmentType.LOAN_CARD) ?
                getResources().getString(R.string.my2c2pSDK_payment_type_installment_loan_card) :
                getResources().getString(R.string.my2c2pSDK_payment_type_installment));

        // Each secure input field gets the sdk's production flag.
        cardNoField.setIsProductionMode(sdk.productionMode);
        expiryDateField.setIsProductionMode(sdk.productionMode);
        storedExpiryDateField.setIsProductionMode(sdk.productionMode);
        cvvField.setIsProductionMode(sdk.productionMode);
        storedCvvField.setIsProductionMode(sdk.productionMode);
        pinField.setIsProductionMode(sdk.productionMode);

        // All six clickable views send taps to onClick, which tells them apart by comparing
        // references.
        cancelButton.setOnClickListener(this);
        changeCardButton.setOnClickListener(this);
        maskedInstallmentOptionInput.setOnClickListener(this);
        installmentOptionInput.setOnClickListener(this);
        bankNameField.setOnClickListener(this);
        payButton.setOnClickListener(this);

        String uniqueID = sdk.storedCardUniqueID;
        // The remember-card box starts unchecked and is checked only when storing is enabled. When
        // the row is hidden the box stays unchecked, so sdk.storeCard is false at pay time.
        rememberCardCheckBox.setChecked(false);
        if(sdk.enableStoreCard){
            rememberCardLayout.setVisibility(View.VISIBLE);
            rememberCardCheckBox.setChecked(true);
        } else {
            rememberCardLayout.setVisibility(View.GONE);
        }

        // Stored-card mode needs a non-empty stored ID and any type other than LOAN_CARD. The
        // masked number falls back to an empty string when payment data is missing, which gives an
        // empty BIN.
        if (PaymentUtils.isNotEmpty(uniqueID) && !sdk.installmentType.equals(My2c2pSDK.InstallmentType.LOAN_CARD)) {
            setupCardMode(true, uniqueID, merchantInfo != null && merchantInfo.getPayment() != null ? merchantInfo.getPayment().getMaskedPan() : "");
        } else {
            setupCardMode(false, "", "");
        }

        // No bank was matched, for example a stored card whose BIN is not in any bank's list.
        // Clicking changeCardButton clears the stored card and switches to new-card entry.
        if(selectedBank == null){
            // In new-card mode with several banks nothing is auto-selected, so this click also
            // happens there. It resets sdk.storedCardUniqueID and sdk.pan and runs
            // setupCardMode(false, "", "") a second time.
            changeCardButton.performClick();
        }

        return view;
    }

    /**
     * storedCardId holds the stored-card unique ID in stored mode and is empty otherwise. onClick
     * uses its emptiness to choose which set of checks to run.
     */
    private void setupCardMode(boolean isStoredCard, String uniqueID, String maskedCardNo) {
        // Stored mode: the BIN is the first six characters of the masked number, and only when the
        // number is longer than six. For example, 123456XXXXXX7890 gives 123456. The lookup also
        // sets selectedBank.
        if(isStoredCard){ //For support 6-Digit BIN
            storedCardDetailsLayout.setVisibility(View.VISIBLE);
            cardLayout.setVisibility(View.GONE);
            maskedBankNameView.setText(getBankNameFromBankList(maskedCardNo.length() > 6 ? maskedCardNo.substring(0,6) : ""));
            maskedCardNoView.setText(maskedCardNo);
            storedCardId =uniqueID;
            if (storedEmailField != null) {
                storedEmailField.setText(sdk.cardHolderEmail);
            }
            if(merchantInfo != null && merchantInfo.getPayment() != null) {
                // When only stored cards may be used, the change-card button is hidden, so the
                // user cannot switch to new-card entry.
                if(merchantInfo.getPayment().useStoredCardOnly() && changeCardButton != null){
                    changeCardButton.setVisibility(View.GONE);
                }
                // A non-empty stored expiry shows the expiry row, prefilled, with the cursor
                // placed after the text.
                if(!merchantInfo.getPayment().getPanExpiry().isEmpty()) {
                    setExpiryVisibility(View.VISIBLE);
                    if (storedExpiryDateField != null) {
                        storedExpiryDateField.setText(merchantInfo.getPayment().getPanExpiry());
                        storedExpiryDateField.setSelection(merchantInfo.getPayment().getPanExpiry().length());
                    }
                }
            }
        }
        else {
            // New-card mode: the fragment registers as listener for edits to the card number
            // field.
            cardNoField.setSecureEditTextChangedListener(this);
            cardLayout.setVisibility(View.VISIBLE);
            storedCardDetailsLayout.setVisibility(View.GONE);
            cardHolderField.setText(sdk.cardHolderName);

            if (emailField != null) {
                emailField.setText(sdk.cardHolderEmail);
            }
            storedCardId ="";
            // With exactly one bank, that bank is picked at once through the auto-pick path, which
            // sets selectedBank before updateOptionField runs. With zero banks or several, the
            // bank field stays enabled for the picker.
            if (bankOptions != null && bankOptions.size() == 1) {
                showBankOptionDialog(isStoredCard, true, new BankNameInputListener(this));
            } else {
                bankNameField.setEnabled(true);
            }
        }

        if(merchantInfo != null && merchantInfo.getPayment() != null) {
            // CVV is hidden only when it is both not required and marked as hidden; if either
            // condition is false, CVV is shown.
            if(!merchantInfo.getPayment().requireCVV() && merchantInfo.getPayment().hideCVV()){
                setCvvVisibility(View.GONE);
            } else {
                setCvvVisibility(View.VISIBLE);
            }

            setEmailVisibility(merchantInfo.getPayment().hideEmail() ? View.GONE : View.VISIBLE);

            if (emailField != null) {
                // The hint shows whether email is mandatory, in line with the requireEmail check
                // in onClick.
                emailField.setHint(getResources().getString(merchantInfo.getPayment().requireEmail() ? R.string.my2c2pSDK_hint_email : R.string.my2c2pSDK_hint_email_optional));
            }

            if (storedEmailField != null) {
                storedEmailField.setHint(getResources().getString(merchantInfo.getPayment().requireEmail() ? R.string.my2c2pSDK_hint_email : R.string.my2c2pSDK_hint_email_optional));
            }
        }

        // PIN is hidden for the credit card channel. For other channels its visibility is left
        // unchanged here.
        if(sdk.paymentChannel == My2c2pSDK.PaymentChannel.CREDIT_CARD) {
            setPinVisibility(View.GONE);
        }

        // This runs last, after selectedBank may have been set by the BIN match or the single-bank
        // pick. A bank with one plan therefore gets that plan preselected.
        updateOptionField(isStoredCard);
    }

    // Selects the first bank whose BIN list contains the given BIN and returns its name
    private String getBankNameFromBankList(String bin) {
        // Banks are checked in list order and BINs are compared ignoring case. The first hit wins
        // and is also stored in selectedBank. With no hit the method returns null and selectedBank
        // keeps its old value.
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
     * Picks the plan box for the current mode. If the bank has exactly one plan, that plan is
     * applied and the box is disabled once the pick runs. Otherwise the box is enabled so the user
     * can open the picker.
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

    /**
     * Lists the selected bank's plans. With selectFirst, the first plan is applied by a simulated
     * tap and the dialog is never shown.
     */
    private void showInstallmentOptionDialog(EditText inputBox, boolean selectFirst, PaymentListener listener){

        // Without a bank, a toast explains the problem. In new-card mode it asks for a bank; in
        // stored mode it says the card's bank does not support installments.
        if(selectedBank == null){
            Toast.makeText(getActivity(),
                    PaymentUtils.isEmpty(storedCardId) ? getResources().getString(R.string.my2c2pSDK_installment_empty_bank_name) : getResources().getString(R.string.my2c2pSDK_installment_installment_option_not_support),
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
                    // A chosen plan copies its period and interest type into sdk. The dialog is
                    // then dismissed and the optional listener runs, which locks the box after an
                    // automatic pick.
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

            if(selectFirst) {
                try {
                    // A tap on row 0 is simulated so the same click handler runs. Any exception
                    // here is swallowed, and the selection stays as it was.
                    listView.performItemClick(listView.getAdapter().getView(0, null, null), 0, 0L);
                } catch(Exception ignored){

                }
            } else {
                dialog.show();
            }

    }

    /**
     * Works like the plan picker, but over bankOptions. isStoredCard is passed on so that the
     * follow-up plan update targets the right box.
     */
    private void showBankOptionDialog(boolean isStoredCard, boolean selectFirst, PaymentListener listener){
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);

        ListView listView = layout.findViewById(R.id.list_installment_option);
        listView.setAdapter(new BankOptionAdapter(getActivity(), bankOptions));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new bank sets the sdk bank code and country. The old plan is cleared before
                // updateOptionField, so an automatic single-plan pick made there is not wiped out.
                selectedBank = bankOptions.get(position);
                bankNameField.setText(selectedBank.getBankName());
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
                // Row 0 is picked automatically, which is used when there is exactly one bank.
                // Exceptions are ignored, leaving selectedBank unchanged.
                listView.performItemClick(listView.getAdapter().getView(0, null, null), 0, 0L);
            } catch(Exception ignored){

            }
        } else {
            dialog.show();
        }
    }

    private void resetInstallmentInput(){
        // Only the new-card plan box is cleared, along with the plan and its sdk values. The
        // period goes back to -1 and the interest type to empty.
        installmentOptionInput.setText("");
        selectedOption = null;
        sdk.installmentPeriod = -1;
        sdk.interestType = "";
    }

    @Override
    public void onClick(View view) {
        // Focus moves to the root first, so the field being edited loses focus before the tap is
        // handled.
        rootLayout.requestFocus();
        // changeCardButton drops the stored card and the current choices and returns to new-card
        // entry.
        if(view == changeCardButton){
            // The stored ID and pan are also cleared in sdk, so a later onCreateView reads an
            // empty ID and opens in new-card mode.
            sdk.storedCardUniqueID = "";
            sdk.pan = "";
            selectedBank = null;
            selectedOption = null;
            setupCardMode(false, "", "");
        } else if(view == cancelButton){
            cancelPayment();
        } else if(view == maskedInstallmentOptionInput || view == installmentOptionInput){
            // The tapped box receives the result. There is no preselection and no listener, so the
            // box stays enabled for another pick.
            showInstallmentOptionDialog(view == maskedInstallmentOptionInput ? maskedInstallmentOptionInput : installmentOptionInput, false, null);
        } else if(view == bankNameField){
            // The bank field exists only in new-card entry, so the follow-up plan update targets
            // installmentOptionInput.
            showBankOptionDialog(false, false, null);
        } else if(view == payButton) {
            String error = null;
            // Email counts as required unless merchant payment settings exist and say it is not.
            boolean requireEmail = merchantInfo == null || merchantInfo.getPayment() == null || merchantInfo.getPayment().requireEmail();
            View goToView = null;

            // Empty storedCardId means new-card mode. All validators run first, and only the first
            // failure in this order is reported and focused.
            if (PaymentUtils.isEmpty(storedCardId)) {
                // Card number errors come before the BIN check. The BIN check validates the number
                // against selectedBank, which may still be null here.
                error = cardNoField.validateCardNumber(sdk.cardType);
                String bankBinError = cardNoField.validateAllowedBankBinList(selectedBank);
                String cvvError = cvvField.validateCVV(merchantInfo, paymentType);
                String expiryError = expiryDateField.validateExpiryDate(merchantInfo, paymentType);
                if (error != null){
                    goToView = cardNoField;
                } else if(bankBinError != null) {
                    error = bankBinError;
                    goToView = cardNoField;
                }else if (PaymentUtils.isEmpty(cardHolderField.getText())) {
                    error = getResources().getString(R.string.my2c2pSDK_err_empty_card_holder);
                    goToView = cardHolderField;
                } else if (PaymentUtils.isInvalidName(cardHolderField.getText().toString())) {
                    error = getResources().getString(R.string.my2c2pSDK_err_invalid_card_holder);
                    goToView = cardHolderField;
                } else if(expiryError != null){
                    error = expiryError;
                    goToView = expiryDateField;
                } else if(cvvError != null){
                    error = cvvError;
                    goToView = cvvField;
                } else if (requireEmail && emailField != null && emailField.getText().toString().trim().isEmpty()) {
                    error = getResources().getString(R.string.my2c2pSDK_empty_cardHolderEmail);
                    goToView = emailField;
                } else if (emailField != null && emailField.getText().toString().trim().length() > 0 && !PaymentUtils.isValidEmail(emailField.getText().toString())) {
                    error = getResources().getString(R.string.my2c2pSDK_err_invalid_email);
                    goToView = emailField;
                } else if(selectedBank == null) {
                    error = getResources().getString(R.string.my2c2pSDK_installment_empty_bank_name);
                    goToView = bankNameField;
                } else if(selectedOption == null) {
                    error = getResources().getString(R.string.my2c2pSDK_installment_empty_option);
                    goToView = installmentOptionInput;
                }
            } else {
                // Stored mode checks the stored CVV and expiry with a null payment type. Expiry
                // errors count only when the merchant supplied a stored expiry, and then they are
                // reported before CVV errors.
                error = storedCvvField.validateCVV(merchantInfo, null);
                String expiryError = storedExpiryDateField.validateExpiryDate(merchantInfo, null);
                boolean shouldValidateExpiry = merchantInfo != null && merchantInfo.getPayment() != null && !merchantInfo.getPayment().getPanExpiry().isEmpty();

                if (shouldValidateExpiry && expiryError != null){
                    error = expiryError;
                    goToView = storedExpiryDateField;
                } else if (error != null){
                    goToView = storedCvvField;
                } else if (requireEmail && storedEmailField != null && storedEmailField.getText().toString().trim().isEmpty()) {
                    error = getResources().getString(R.string.my2c2pSDK_empty_cardHolderEmail);
                    goToView = storedEmailField;
                } else if (storedEmailField != null && storedEmailField.getText().toString().trim().length() > 0 && !PaymentUtils.isValidEmail(storedEmailField.getText().toString())) {
                    error = getResources().getString(R.string.my2c2pSDK_err_invalid_email);
                    goToView = storedEmailField;
                } else if(selectedBank == null) {
                    error = getResources().getString(R.string.my2c2pSDK_installment_empty_bank_name);
                    goToView = bankNameField;
                } else if(selectedOption == null) {
                    error = getResources().getString(R.string.my2c2pSDK_installment_empty_option);
                    goToView = maskedInstallmentOptionInput;
                }
            }

            if (goToView != null) {
                // Focus moves to the first failing field before the message is shown.
                goToView.requestFocus();
            }

            if (error != null){
                DialogUtils.showToast(getActivity(), error);
                return;
            } else {
                // All field checks passed. validateInputs then receives every secure field and can
                // still stop the payment.
                if(!validateInputs(cardNoField, storedCvvField, cvvField, expiryDateField, storedExpiryDateField, pinField)){
                    return;
                }
            }

            // Cleared so no earlier message is shown if canSubmit fails.
            errorMessage = "";

                // These sdk values are emptied before each submit.
                sdk.chargeNextDate = "";
                sdk.payCategoryID = "";
                sdk.statementDescriptor = "";
                // The store-card choice comes from the checkbox, which is unchecked whenever
                // storing is disabled.
                sdk.storeCard = rememberCardCheckBox.isChecked();
                // storedCardId is empty in new-card mode, so this branch follows stored-card mode.
                if(PaymentUtils.isNotEmpty(storedCardId)){
                    // Stored mode builds card data from the stored CVV and expiry fields only; no
                    // card number field is passed.
                    sdk.storedCardUniqueID = storedCardId;
                    sdk.pan = cardNoField.getText().toString();
                    sdk.cardData = buildCardData(null, storedCvvField, storedExpiryDateField, null);
                    if (storedEmailField != null) {
                        sdk.cardHolderEmail = storedEmailField.getText().toString();
                    }
                } else {
                    sdk.storedCardUniqueID = "";
                    sdk.pan = cardNoField.getText().toString();
                    // selectedBank is non-null here, because the checks above return early when it
                    // is null.
                    sdk.panBank = selectedBank.getBankCode();
                    sdk.cardHolderName = cardHolderField.getText().toString();
                    sdk.cardData = buildCardData(cardNoField, cvvField, expiryDateField, null);
                    if (emailField != null) {
                        sdk.cardHolderEmail = emailField.getText().toString();
                    }
                }

                // After cardData is built, the plain card fields in sdk are emptied, including the
                // pan set in either branch above.
                sdk.pan = "";
                sdk.cardExpireMonth = "";
                sdk.cardExpireYear = "";
                sdk.securityCode = "";
                sdk.cardPin = "";

                // If canSubmit refuses, the current errorMessage is shown as a toast and nothing
                // is submitted.
                if(canSubmit()) {
                    submitPayment();
                } else {
                    DialogUtils.showToast(getActivity(), errorMessage);
                }

        }
    }

    /**
     * Static accessor used by FieldDisabler. It returns the new-card plan box even when the form
     * is in stored-card mode.
     */
    public static View getInputField(InstallmentFragment fragment) {
        return fragment.installmentOptionInput;
    }

    @Override
    public void onDestroy() {
        // View and selection references are dropped before the superclass teardown runs.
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

        // On start, the boxes are emptied when their selection is null, so the shown text matches
        // the state, for example when the fragment becomes visible again.
        if (installmentOptionInput != null && selectedOption == null) {
            installmentOptionInput.setText("");
        }

        if (maskedInstallmentOptionInput != null && selectedOption == null) {
            maskedInstallmentOptionInput.setText("");
        }

        if (bankNameField != null && selectedBank == null) {
            bankNameField.setText("");
        }
    }

}
