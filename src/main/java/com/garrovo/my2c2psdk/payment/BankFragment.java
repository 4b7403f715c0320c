/*
 * Shows the bank-agent payment form. The user picks a bank and one of its channels from list
 * dialogs, enters name, email and mobile number, and taps the generate-slip button to submit. The
 * bank and channel choices live in selectedBank and selectedChannel; the dialog click handlers set
 * them, and onClick reads them during validation. Picking a bank always clears the channel and
 * then calls autoSelectChannel, so a bank with exactly one channel gets that channel chosen and
 * its field disabled. When the merchant offers exactly one bank, onCreateView makes both choices
 * without any dialog appearing.
 */
package com.garrovo.my2c2psdk.payment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapters.BankAdapter;
import com.garrovo.my2c2psdk.adapters.ChannelAdapter;
import com.garrovo.my2c2psdk.interfaces.PaymentListener;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.model.Bank;
import com.garrovo.my2c2psdk.model.Channels;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import java.util.ArrayList;

public class BankFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout rootLayout;
    private Button cancelButton, generateSlipButton;
    private TextView titleView;
    private EditText bankField, paymentMethodField, usernameField, emailField, mobileField;

    /**
     * These stay null until a list item is picked. While they are null, onStart clears the
     * matching field text and validation rejects a submit.
     */
    private Bank selectedBank;
    private Channels selectedChannel;

    /**
     * These static accessors let BankFieldDisabler and PaymentMethodFieldDisabler reach the
     * private fields from outside the class.
     */
    public static EditText getBankField(BankFragment fragment) {
        return fragment.bankField;
    }

    public static EditText getPaymentMethodField(BankFragment fragment) {
        return fragment.paymentMethodField;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_payment_bank, container, false);
        this.rootLayout = rootView.findViewById(R.id.ll_root);
        this.cancelButton = rootView.findViewById(R.id.btn_cancel);
        this.generateSlipButton = rootView.findViewById(R.id.btn_generate_slip);
        this.bankField = rootView.findViewById(R.id.et_bank);
        this.paymentMethodField = rootView.findViewById(R.id.et_payment_method);
        this.usernameField = rootView.findViewById(R.id.et_username);
        this.emailField = rootView.findViewById(R.id.et_email);
        this.mobileField = rootView.findViewById(R.id.et_mobile_no);
        this.titleView = rootView.findViewById(R.id.tv_fragment_title);
        this.titleView.setText(getResources().getString(R.string.my2c2pSDK_payment_type_bank));
        this.cancelButton.setOnClickListener(this);
        this.generateSlipButton.setOnClickListener(this);
        this.bankField.setOnClickListener(this);
        this.paymentMethodField.setOnClickListener(this);

        ArrayList<Bank> banks = this.merchantInfo.getOptions().getAgentBankList();
        // A single bank is selected at once: showBankDialog with isInitial true clicks item 0
        // without showing the dialog, and the disabler then locks the field. A null list or a
        // longer list leaves the field open for the user to choose.
        if (banks != null && banks.size() == 1) {
            showBankDialog(true, new BankFieldDisabler(this));
        } else {
            this.bankField.setEnabled(true);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        rootLayout.requestFocus();
        // Cancel
        if (v == cancelButton) {
            this.cancelPayment();
            // Select Bank
        } else if (v == bankField) {
            showBankDialog(false, null);
            // Select Payment Method
        } else if (v == paymentMethodField) {
            showPaymentMethodDialog(false, null);
            // Pay
        } else if (v == generateSlipButton) {
            // Validate
            String errorMessage = null;
            // Bank
            if (selectedBank == null) {
                // The checks run in a fixed order and only the first failure is reported; for
                // example, a missing bank hides an empty name or email. The mobile number is never
                // checked here.
                errorMessage = getResources().getString(R.string.my2c2pSDK_bank_empty_bank_agent);
                // Payment Method
            } else if (selectedChannel == null) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_bank_empty_payment_method);
                // Customer Name
            } else if (usernameField.getText().toString().isEmpty()) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_bank_username_empty);
                // requestFocus moves the cursor to the field at fault. Bank and channel errors
                // move no focus, because those fields open dialogs on click.
                usernameField.requestFocus();
            } else if (PaymentUtils.isInvalidName(usernameField.getText().toString())){
                errorMessage = getResources().getString(R.string.my2c2pSDK_err_invalid_name);
                usernameField.requestFocus();
            } else if (emailField.getText().toString().isEmpty()) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_bank_email_empty);
                emailField.requestFocus();
                // Customer Email
            } else if (!PaymentUtils.isValidEmail(emailField.getText().toString())) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_bank_email_invalid);
                emailField.requestFocus();
            }
            // Show Error
            boolean isValid = false;
            if (errorMessage != null) {
                DialogUtils.showToast(this.getActivity(), errorMessage);
            } else {
                isValid = true;
            }
            // Pay
            if (isValid) {
                // The selected codes and typed values are copied into the shared sdk object only
                // after local validation passes; canSubmit then decides whether submitPayment
                // runs.
                this.sdk.agentCode = selectedBank.getCode();
                this.sdk.channelCode = selectedChannel.getCode();
                this.sdk.cardHolderName = usernameField.getText().toString();
                this.sdk.cardHolderEmail = emailField.getText().toString();
                this.sdk.mobileNo = mobileField.getText().toString();
                if (canSubmit()) {
                    submitPayment();
                } else {
                    // This shows the fragment's errorMessage field, not the local errorMessage
                    // variable above, which is always null on this path.
                    DialogUtils.showToast(this.getActivity(), this.errorMessage);
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request version and channel are set as soon as the fragment is created, before any
        // view exists or any submit can read the sdk object.
        this.sdk.version = "9.7";
        this.sdk.paymentChannel = My2c2pSDK.PaymentChannel.ONE_TWO_THREE;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An EditText can get its old text back from restored view state while the selection
        // fields start out null. The text is blanked so that each field and its selection stay in
        // step.
        if (bankField != null && selectedBank == null) {
            bankField.setText("");
        }
        if (paymentMethodField != null && selectedChannel == null) {
            paymentMethodField.setText("");
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the view and selection references lets the destroyed views be collected even
        // while the fragment object is still held.
        rootLayout = null;
        cancelButton = null;
        generateSlipButton = null;
        titleView = null;
        paymentMethodField = null;
        bankField = null;
        usernameField = null;
        emailField = null;
        mobileField = null;

        selectedBank = null;
        selectedChannel = null;
        super.onDestroy();
    }

    /**
     * With isInitial false the dialog is shown and waits for a tap. With isInitial true it is
     * never shown, and item 0 is clicked in code, which runs the same click handler. When
     * paymentListener is not null it runs after a pick; manual picks pass null.
     */
    private void showBankDialog(boolean isInitial, PaymentListener paymentListener) {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);
        final ListView bankListView = dialogView.findViewById(R.id.list_installment_option);
        BankAdapter bankAdapter = new BankAdapter(getActivity(), merchantInfo.getOptions().getAgentBankList());
        bankListView.setAdapter(bankAdapter);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The adapter's index is looked up in the same agent bank list the adapter was
                // built from, so both must keep the same order.
                selectedBank = merchantInfo.getOptions().getAgentBankList().get(index);
                bankField.setText(selectedBank.getName());
                // Always blank payment method when bank changed
                paymentMethodField.setText("");
                // Set channel null because bank is changed
                selectedChannel = null;
                // After bank changed, check if can auto select payment method should auto select
                autoSelectChannel();
                dialog.dismiss();

                // The listener runs last, after autoSelectChannel, so the bank field is disabled
                // only once the whole pick, including any channel auto-selection, has completed.
                if (paymentListener != null) {
                    paymentListener.disable();
                }
            }
        });
        bankListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog.setView(dialogView);
        if (isInitial) {
            try {
                // Any exception from building or clicking item 0 is swallowed, which leaves no
                // bank selected and the dialog unshown.
                bankListView.performItemClick(bankListView.getAdapter().getView(0, null, null), 0, 0L);
            } catch (Exception ignored) {

            }
        } else {
            dialog.show();
        }
    }

    private void showPaymentMethodDialog(boolean isInitial, PaymentListener paymentListener) {
        // A channel list needs a bank, so without one only a toast appears, using the same message
        // that validation uses for a missing bank.
        if (selectedBank == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.my2c2pSDK_bank_empty_bank_agent), Toast.LENGTH_LONG).show();
        } else {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);
            final ListView paymentMethodListView = dialogView.findViewById(R.id.list_installment_option);
            ChannelAdapter channelAdapter = new ChannelAdapter(getActivity(), selectedBank.getChannels());
            paymentMethodListView.setAdapter(channelAdapter);
            paymentMethodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                    // Indexes refer to selectedBank.getChannels() in adapter order, because the
                    // adapter was built from that same list.
                    selectedChannel = selectedBank.getChannels().get(index);
                    paymentMethodField.setText(selectedChannel.getName());
                    dialog.dismiss();

                    if (paymentListener != null) {
                        paymentListener.disable();
                    }
                }
            });
            paymentMethodListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            dialog.setView(dialogView);

            // As with banks, isInitial true picks item 0 silently; autoSelectChannel is the only
            // caller that uses this path.
            if (isInitial) {
                try {
                    paymentMethodListView.performItemClick(paymentMethodListView.getAdapter().getView(0, null, null), 0, 0L);
                } catch (Exception ignored) {

                }
            } else {
                dialog.show();
            }

        }
    }

    private void autoSelectChannel() {
        // Example: a bank whose channel list has one entry gets that entry chosen and the payment
        // method field disabled. A null list, an empty list, or two or more entries re-enables the
        // field, which undoes a disable left by an earlier bank.
        if (selectedBank != null && selectedBank.getChannels() != null && selectedBank.getChannels().size() == 1) {
            showPaymentMethodDialog(true, new PaymentMethodFieldDisabler(this));
        } else {
            paymentMethodField.setEnabled(true);
        }
    }
}
