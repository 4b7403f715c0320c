/*
 * Base for payment screens that ask for the payer's name and email. bindViews finds the optional
 * name and email views, sets their hints and, from the merchant's payment settings, shows or hides
 * the email row. It then hands over to BaseFragment.bindViews. A layout may lack any of these
 * views, so each one is null-checked.
 */
package com.garrovo.my2c2psdk.payment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garrovo.my2c2psdk.R;

public class PayerDetailsFragment extends BaseFragment
{
    private LinearLayout emailLayout;
    public EditText nameField;
    public EditText emailField;

    /**
     * Gives the email field and its enclosing layout the same visibility; either may be absent.
     */
    public void setFieldsVisibility(int visibility) {
        if (this.emailField != null) {
            this.emailField.setVisibility(visibility);
        }

        if (this.emailLayout !=null) {
            this.emailLayout.setVisibility(visibility);
        }

    }

    public boolean bindViews(ViewGroup root) {
        this.emailLayout = root.findViewById(R.id.ll_Email);
        this.nameField = root.findViewById(R.id.et_name);
        this.emailField = root.findViewById(R.id.et_email);
        if (this.nameField != null) {
            // The hint reads as the payer-name text, a space, then the required marker.
            this.nameField.setHint(this.getResources().getString(R.string.my2c2pSDK_payer_name) + " " + this.getResources().getString(R.string.my2c2pSDK_hint_input_required));
        }

        // Visibility and the email hint change only when merchantInfo, its payment settings and
        // the email field are all present; otherwise the layout defaults stay. Example:
        // requireEmail false and hideEmail true gives GONE, while requireEmail true with hideEmail
        // true gives VISIBLE and the required hint.
        if (this.merchantInfo != null && this.merchantInfo.getPayment() != null && this.emailField != null) {
            // Email is hidden only when the merchant hides it and does not require it. requireEmail
            // overrides hideEmail.
            this.setFieldsVisibility(!this.merchantInfo.getPayment().requireEmail() && this.merchantInfo.getPayment().hideEmail() ? View.GONE : View.VISIBLE);
            this.emailField.setHint(this.getResources().getString(R.string.my2c2pSDK_hint_email) + " " + (this.merchantInfo.getPayment().requireEmail() ? this.getResources().getString(R.string.my2c2pSDK_hint_input_required) : this.getResources().getString(R.string.my2c2pSDK_hint_email_optional)));
        }
        return super.bindViews(root);
    }
}
