/*
 * Collects payer details for wallet and redirect payment channels and writes them into the shared
 * sdk object before submitting. newInstance packs the SDK object, page title and channel into the
 * fragment arguments. onCreate copies the channel onto sdk, and onCreateView uses it to show an
 * account-number row (WAVEPAY, TRUE_MONEY, OK_DOLLAR) or an optional mobile-number row (GRAB_PAY,
 * BOOST, TOUCH_N_GO, GCASH, MOMO). onClick either cancels or runs the name, email, account and
 * mobile checks in turn, and shows the surviving error as a toast. On success it copies the inputs
 * into sdk and calls submitPayment when canSubmit allows it. onDestroy drops the view references.
 */
package com.garrovo.my2c2psdk.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My2c2pSDK.PaymentChannel;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

/**
 * Payer-details screen for wallet and redirect channels. Which extra input row is shown, and which
 * checks run on submit, depend on sdk.paymentChannel.
 */
public class ThirdPartyRedirectFragment extends PayerDetailsFragment implements View.OnClickListener{

    private LinearLayout rootLayout;
    private TextView titleView;
    /**
     * accountNoLayout is shown for WAVEPAY, TRUE_MONEY and OK_DOLLAR; mobileNoLayout is shown for
     * GRAB_PAY, BOOST, TOUCH_N_GO, GCASH and MOMO.
     */
    private LinearLayout accountNoLayout, mobileNoLayout;
    private EditText accountNoInput, mobileNoInput;
    private Button cancelButton, submitButton;
    private TextView accountNoLabel;

    /**
     * The channel is stored as a Serializable under "PaymentChannel" and read back in onCreate;
     * the SDK object goes in as a Parcelable.
     */
    public static ThirdPartyRedirectFragment newInstance(My2c2pSDK payment, String pageTitle, PaymentChannel paymentChannel){
       Bundle args = new Bundle();
       args.putParcelable("My2c2pSDK", payment);
       args.putString("PaymentTypeTitle", pageTitle);
       ThirdPartyRedirectFragment fragment = new ThirdPartyRedirectFragment();
       args.putSerializable("PaymentChannel", paymentChannel);
       fragment.setArguments(args);
       return fragment;
   }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // String.valueOf(9.7) yields "9.7". This dereferences sdk, so it must be non-null once
        // super.onCreate returns.
        sdk.version = String.valueOf(9.7);

        // Without arguments, sdk.paymentChannel keeps its previous value; onCreateView and onClick
        // call equals on it, so it must be non-null by then.
        if(getArguments() != null){
            PaymentChannel paymentChannel = (PaymentChannel) getArguments().getSerializable("PaymentChannel");
            sdk.paymentChannel = paymentChannel;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_third_party_redirect_payment, container, false);
        bindViews(layout);

        rootLayout = layout.findViewById(R.id.ll_root);
        
        //binding view
        titleView = layout.findViewById(R.id.tv_fragment_title);

        accountNoLayout = layout.findViewById(R.id.ll_account_no);
        accountNoLabel = layout.findViewById(R.id.tv_account_no);
        accountNoInput = layout.findViewById(R.id.et_account_no);

        mobileNoLayout = layout.findViewById(R.id.ll_mobile_no);
        // Only looked up; its text is never changed, so it keeps the layout's own label for every
        // channel.
        TextView mobileNoLabel = layout.findViewById(R.id.tv_mobile_no);
        mobileNoInput = layout.findViewById(R.id.et_mobile_no);

        cancelButton = layout.findViewById(R.id.btn_cancel);
        submitButton = layout.findViewById(R.id.btn_submit);
        
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        //Set Title 
        titleView.setText(this.titleText);
        
        // A channel in neither list gets both rows hidden and only the name and email fields.
        if(sdk.paymentChannel.equals(PaymentChannel.WAVEPAY) || sdk.paymentChannel.equals(PaymentChannel.TRUE_MONEY) || sdk.paymentChannel.equals(PaymentChannel.OK_DOLLAR)){
            accountNoLayout.setVisibility(View.VISIBLE);
        }else {
            accountNoLayout.setVisibility(View.GONE);
        }

        if(sdk.paymentChannel.equals(PaymentChannel.GRAB_PAY)||
                sdk.paymentChannel.equals(PaymentChannel.BOOST) ||
                sdk.paymentChannel.equals(PaymentChannel.TOUCH_N_GO) ||
                sdk.paymentChannel.equals(PaymentChannel.GCASH) ||
                sdk.paymentChannel.equals(PaymentChannel.MOMO)){
            mobileNoLayout.setVisibility(View.VISIBLE);
        }else {
            mobileNoLayout.setVisibility(View.GONE);
        }

        // OK_DOLLAR reuses the WAVEPAY account-number string, TRUE_MONEY has its own, and every
        // other channel keeps the layout's default label and hint.
        if(sdk.paymentChannel.equals(PaymentChannel.WAVEPAY)){
            accountNoLabel.setText(getString(R.string.my2c2pSDK_tpy_wave_pay_account_no));
            accountNoInput.setHint(getString(R.string.my2c2pSDK_tpy_wave_pay_account_no));
        }else if(sdk.paymentChannel.equals(PaymentChannel.OK_DOLLAR)){
            accountNoLabel.setText(getString(R.string.my2c2pSDK_tpy_wave_pay_account_no));
            accountNoInput.setHint(getString(R.string.my2c2pSDK_tpy_wave_pay_account_no));
        }else if(sdk.paymentChannel.equals(PaymentChannel.TRUE_MONEY)){
            accountNoLabel.setText(getString(R.string.my2c2pSDK_tpy_true_money_account_no));
            accountNoInput.setHint(getString(R.string.my2c2pSDK_tpy_true_money_account_no));
        }

        // The two strings are joined with a space to mark the field as optional; the hint is set
        // even when the row is hidden.
        mobileNoInput.setHint(getResources().getString(R.string.my2c2pSDK_tpy_hint_mobile_no) + " " + getResources().getString(R.string.my2c2pSDK_hint_input_optional));

        return layout;
    }

    @Override
    public void onClick(View view) {
        // Takes focus off the current input first; each failing check below then moves focus to
        // its own field.
        rootLayout.requestFocus(); //removed the current focus in View

        boolean valid = true;
        String errorMsg = null;

        if(view == cancelButton)
            cancelPayment();

        else if(view == submitButton){

            // The name is checked first, and the email checks run only when the name is present. A
            // required-email check applies only when the merchant's payment settings ask for it,
            // but a non-empty email is format-checked either way.
            if(nameField!=null && isEmpty(nameField)){
               valid = false;
               errorMsg = getResources().getString(R.string.my2c2pSDK_empty_payer_name);
               nameField.requestFocus();
            }
            else {
                if(merchantInfo != null && merchantInfo.getPayment() != null && merchantInfo.getPayment().requireEmail()){
                    if(emailField != null && isEmpty(emailField)){
                        valid = false;
                        errorMsg = getResources().getString(R.string.my2c2pSDK_empty_email);
                        emailField.requestFocus();
                    }
                }
                if(emailField != null && !isEmpty(emailField) && !PaymentUtils.isValidEmail(emailField.getText().toString())){
                    valid = false;
                    errorMsg = getResources().getString(R.string.my2c2pSDK_invalid_email);
                    emailField.requestFocus();
                }
            }

            //Payment Channel Checking
            if(PaymentUtils.isEmpty(errorMsg)){
                if(sdk.paymentChannel.equals(PaymentChannel.WAVEPAY) || sdk.paymentChannel.equals(PaymentChannel.OK_DOLLAR)){
                    if(isEmpty(accountNoInput)){
                        valid = false;
                        errorMsg = getResources().getString(R.string.my2c2pSDK_empty_wave_pay_account_no);
                        accountNoInput.requestFocus();
                    }else if(!PaymentUtils.isValidNumber(accountNoInput.getText().toString())){
                        valid = false;
                        errorMsg = getResources().getString(R.string.my2c2pSDK_invalid_wave_pay_account_no);
                        accountNoInput.requestFocus();
                    }
                }else if(sdk.paymentChannel.equals(PaymentChannel.TRUE_MONEY)){
                    if(isEmpty(accountNoInput)){
                        valid = false;
                        errorMsg = getResources().getString(R.string.my2c2pSDK_empty_account_no_or_mobile_no);
                        accountNoInput.requestFocus();
                    }else if(!PaymentUtils.isValidNumber(accountNoInput.getText().toString())){
                        valid = false;
                        errorMsg = getResources().getString(R.string.my2c2pSDK_invalid_account_no_or_mobile_no);
                        accountNoInput.requestFocus();
                    }
                }

                // The mobile number is optional: only a non-empty value is checked, for every
                // channel, including those whose row is hidden.
                if(!isEmpty(mobileNoInput)){
                    if(!PaymentUtils.isValidNumber(mobileNoInput.getText().toString())){
                        valid = false;
                        errorMsg = getResources().getString(R.string.my2c2pSDK_invalid_mobile_no);
                        mobileNoInput.requestFocus();
                    }
                }
            }

            // Every branch above sets valid and errorMsg together, so this only turns a collected
            // error into a toast.
            if(errorMsg != null){
                valid = false;
                DialogUtils.showToast(getActivity(), errorMsg);
            }

            if(valid){
                // The inputs reach the shared sdk object only after every check has passed.
                sdk.cardHolderName = this.nameField.getText().toString();
                sdk.cardHolderEmail = this.emailField.getText().toString();
                sdk.accountNo = getEditTextValue(accountNoInput);
                sdk.mobileNo = getEditTextValue(mobileNoInput);

                // canSubmit is a further check. If it fails, the inherited errorMessage field is
                // shown, not the local errorMsg, which is null at this point.
                if(canSubmit())
                    submitPayment();
                else
                    DialogUtils.showToast(getActivity(), errorMessage);

            }

        }
    }

    @Override
    public void onDestroy() {
        // Releases the view references before the superclass teardown; any later onClick would
        // find them null.
        rootLayout = null;

        cancelButton = null;
        submitButton = null;

        titleView = null;
        nameField = null;
        emailField = null;
        accountNoLayout = null;
        accountNoLabel = null;
        accountNoInput = null;
        mobileNoLayout = null;
        mobileNoInput = null;
        super.onDestroy();
    }
}
