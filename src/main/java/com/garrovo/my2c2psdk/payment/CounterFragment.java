/*
 * Runs the counter payment screen. The user picks an agent from the merchant's agent list and
 * enters a name, an email and a mobile number. Generating a slip validates these fields, copies
 * them into the shared sdk request and calls submitPayment. onCreate fixes the request version and
 * channel. onCreateView binds the views and, when there is exactly one agent, selects it without
 * showing the picker. selectedAgent holds the current choice and is checked before anything is
 * sent. The static accessors expose the agent field and the selection to code outside the
 * instance.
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

import androidx.annotation.Nullable;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapters.AgentListAdapter;
import com.garrovo.my2c2psdk.interfaces.PaymentListener;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.model.Agent;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import java.util.ArrayList;

public class CounterFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout rootLayout;
    private TextView titleView;
    private EditText agentField;
    private EditText usernameField;
    private EditText emailField;
    private EditText mobileField;
    private Button cancelButton;
    private Button generateSlipButton;
    /**
     * Stays null until an agent is tapped in the picker or auto-selected. onClick refuses to
     * submit while it is null, and onStart clears the field text while it is null.
     */
    private Agent selectedAgent;

    @Override
    public void onClick(View view) {
        // Moving focus to the root takes focus off whichever field had it before validation may
        // move focus to the field in error.
        this.rootLayout.requestFocus();
        if (view == this.cancelButton) {
            this.cancelPayment();
        } else if (view == this.agentField) {
            this.showAgentDialog(false, null);
        } else if (view == this.generateSlipButton) {
            // The checks run in order and stop at the first failure: agent, empty name, invalid
            // name, then email. error stays null only if all of them pass. An empty email reaches
            // the final else and gives the empty-email error, so email is required, while a
            // non-empty one must pass isValidEmail. The mobile number is not checked.
            String error = null;
            if (this.selectedAgent == null) {
                error = this.getResources().getString(R.string.my2c2pSDK_counter_empty_agent);
                this.agentField.requestFocus();
            } else if (this.usernameField.getText().toString().isEmpty()) {
                error = this.getResources().getString(R.string.my2c2pSDK_counter_username_empty);
                this.usernameField.requestFocus();
            } else if (PaymentUtils.isInvalidName(this.usernameField.getText().toString())) {
                error = this.getResources().getString(R.string.my2c2pSDK_err_invalid_name);
                this.usernameField.requestFocus();
            } else if (!this.emailField.getText().toString().isEmpty()) {
                if (!PaymentUtils.isValidEmail(this.emailField.getText().toString())) {
                    error = this.getResources().getString(R.string.my2c2pSDK_counter_email_invalid);
                    this.emailField.requestFocus();
                }
            } else {
                error = this.getResources().getString(R.string.my2c2pSDK_counter_email_empty);
                this.emailField.requestFocus();
            }

            boolean valid = error == null;
            if (!valid) {
                DialogUtils.showToast(this.getActivity(), error);
            }

            if (valid) {
                // The values are written into sdk before canSubmit runs, so canSubmit sees them.
                // If it fails, its errorMessage is shown and nothing is sent.
                this.sdk.agentCode = this.selectedAgent.getCode();
                this.sdk.cardHolderName = this.usernameField.getText().toString();
                this.sdk.cardHolderEmail = this.emailField.getText().toString();
                this.sdk.mobileNo = this.mobileField.getText().toString();
                if (this.canSubmit()) {
                    this.submitPayment();
                } else {
                    DialogUtils.showToast(this.getActivity(), this.errorMessage);
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf(9.7) gives "9.7". The ONE_TWO_THREE channel is also what
        // PaymentResponseCallback tests to fill missing response fields from this request.
        this.sdk.version = String.valueOf(9.7);
        this.sdk.paymentChannel = My2c2pSDK.PaymentChannel.ONE_TWO_THREE;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_my2c2p_payment_counter, container, false);
        this.rootLayout = root.findViewById(R.id.ll_root);
        this.titleView = root.findViewById(R.id.tv_fragment_title);
        this.titleView.setText(this.getResources().getString(R.string.my2c2pSDK_payment_type_counter));
        this.agentField = root.findViewById(R.id.et_agent);
        this.usernameField = root.findViewById(R.id.et_username);
        this.emailField = root.findViewById(R.id.et_email);
        this.mobileField = root.findViewById(R.id.et_mobile_no);
        this.cancelButton = root.findViewById(R.id.btn_cancel);
        this.generateSlipButton = root.findViewById(R.id.btn_generate_slip);
        this.cancelButton.setOnClickListener(this);
        this.generateSlipButton.setOnClickListener(this);
        // A click on the agent field goes through onClick, which opens the picker dialog.
        this.agentField.setOnClickListener(this);
        ArrayList<Agent> agentList = this.merchantInfo.getOptions().getAgentList();
        // A single agent is selected automatically and the field is locked
        if (agentList != null && agentList.size() == 1) {
            // With one agent, showAgentDialog(true, ...) simulates a tap on position 0 without
            // showing the dialog. That tap sets selectedAgent and the field text, then calls the
            // disabler's disable.
            this.showAgentDialog(true, new AgentFieldDisabler(this));
        } else {
            this.agentField.setEnabled(true);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // Drops every view reference and the selection when the fragment is destroyed. After this,
        // onClick and the accessors would meet null fields.
        this.rootLayout = null;
        this.cancelButton = null;
        this.generateSlipButton = null;
        this.titleView = null;
        this.agentField = null;
        this.usernameField = null;
        this.emailField = null;
        this.mobileField = null;
        this.selectedAgent = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears leftover field text whenever no agent is selected, so the field never shows a
        // name without a matching selectedAgent.
        if (this.agentField != null && this.selectedAgent == null) {
            this.agentField.setText("");
        }

    }

    /**
     * Builds a single-choice list dialog over the merchant's agent list, reusing the
     * installment-option droplist layout. A tap stores the agent at that position, shows its name,
     * dismisses the dialog and calls listener.disable() if a listener was given. With selectFirst
     * true the dialog is never shown.
     */
    private void showAgentDialog(boolean selectFirst, PaymentListener listener) {
        View content = LayoutInflater.from(this.getActivity()).inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);
        ListView listView = content.findViewById(R.id.list_installment_option);
        listView.setAdapter(new AgentListAdapter(this.getActivity(), this.merchantInfo.getOptions().getAgentList()));
        final AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The position indexes the same agent list the adapter was built from, read again
                // at tap time.
                CounterFragment.this.selectedAgent = CounterFragment.this.merchantInfo.getOptions().getAgentList().get(position);
                CounterFragment.this.agentField.setText(CounterFragment.this.selectedAgent.getName());
                dialog.dismiss();
                if (listener != null) {
                    listener.disable();
                }

            }
        });
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        dialog.setView(content);
        if (selectFirst) {
            try {
                // performItemClick needs an item view, so one is built from the adapter for
                // position 0. Any exception from this is swallowed, leaving selectedAgent and the
                // field as they were.
                listView.performItemClick(listView.getAdapter().getView(0, null, null), 0, 0L);
            } catch (Exception e) {
            }
        } else {
            dialog.show();
        }

    }

    public static EditText getAgentField(CounterFragment fragment) {
        return fragment.agentField;
    }

    /**
     * Returns the agent just assigned.
     */
    public static Agent setSelectedAgent(CounterFragment fragment, Agent agent) {
        return fragment.selectedAgent = agent;
    }

    public static Agent getSelectedAgent(CounterFragment fragment) {
        return fragment.selectedAgent;
    }
}
