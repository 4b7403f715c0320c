/*
 * Holds the card payment form's views and changes which fields show for the chosen payment type.
 * applyPaymentType records the type and calls the visibility helpers. Each helper null-checks
 * every view, so it works whether or not a given field is bound. onDestroy then drops the
 * references.
 */
package com.garrovo.my2c2psdk.payment;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovo.my2c2psdk.interfaces.CardFormView;
import com.garrovo.my2c2psdk.secure.ui.SecureEditText;
import com.garrovo.my2c2psdk.utils.types.PaymentType;

public class CardFormFragment extends BaseFragment implements CardFormView {

    /**
     * The paired "stored" views cover the saved-card form, so each helper gives the new-card view
     * and its stored-card twin the same visibility.
     */
    public LinearLayout rootLayout, cardLayout, storedCardDetailsLayout, emailLayout, storedEmailLayout, cvvLayout,
            storedCvvLayout, expiryLayout, storedExpiryLayout, bankCountryLayout, bankNameLayout, pinLayout;
    public TextView titleView, maskedCardNoView;
    public String storedCardId;
    public SecureEditText cardNoField, expiryDateField, cvvField, storedCvvField, pinField, storedExpiryDateField;
    public EditText cardHolderField, bankCountryField, bankNameField, emailField, storedEmailField;
    public TextView deadlineText;
    public CheckBox rememberCardCheckBox;
    public Button changeCardButton, cancelButton, payButton;

    /**
     * The type starts as NONE and changes only when applyPaymentType gets a non-null argument.
     */
    public PaymentType paymentType = PaymentType.NONE;

    public void setCvvVisibility(int visibility) {
        if (storedCvvField != null) {
            storedCvvField.setVisibility(visibility);
        }
        if (cvvField != null) {
            cvvField.setVisibility(visibility);
        }
        if (cvvLayout != null) {
            cvvLayout.setVisibility(visibility);
        }
        if (storedCvvLayout != null) {
            storedCvvLayout.setVisibility(visibility);
        }
    }

    public void applyPaymentType(PaymentType paymentType) {
        // A null type is ignored: the previous paymentType is kept and every visibility is left
        // untouched.
        if (paymentType != null) {
            this.paymentType = paymentType;
            // MPU hides only the CVV; the expiry keeps whatever visibility it had.
            if (paymentType.equals(PaymentType.MPU)) {
                setCvvVisibility(View.GONE);

            } else if (paymentType.equals(PaymentType.UPOP)) {
                // UPOP changes views only when the merchant options have the UPI card lock set;
                // otherwise both CVV and expiry keep their current visibility.
                if (merchantInfo != null && merchantInfo.getOptions() != null && merchantInfo.getOptions().isUPICardLock()) {
                    setCvvVisibility(View.GONE);
                    setExpiryVisibility(View.GONE);
                }
            } else {
                // Card fields follow the merchant's CVV settings
                if (merchantInfo != null && merchantInfo.getPayment() != null) {
                    // The CVV is hidden only when it is both not required and marked hidden; for
                    // example, requireCVV false with hideCVV true hides it, and any other pair
                    // shows it. Without merchantInfo or payment settings the CVV visibility is
                    // left as it was.
                    if (!merchantInfo.getPayment().requireCVV() && merchantInfo.getPayment().hideCVV()) {
                        setCvvVisibility(View.GONE);
                    } else {
                        setCvvVisibility(View.VISIBLE);
                    }
                }
                // The expiry is shown for every type other than MPU and UPOP, whatever the
                // merchant settings say, which undoes a hide from an earlier UPOP call.
                setExpiryVisibility(View.VISIBLE);
            }
        }
    }

    public void setEmailVisibility(int visibility) {
        if (emailField != null) {
            emailField.setVisibility(visibility);
        }
        if (storedEmailField != null) {
            storedEmailField.setVisibility(visibility);
        }
        if (emailLayout != null) {
            emailLayout.setVisibility(visibility);
        }
        if (storedEmailLayout != null) {
            storedEmailLayout.setVisibility(visibility);
        }
    }

    public void setExpiryVisibility(int visibility) {
        if (storedExpiryLayout != null) {
            storedExpiryLayout.setVisibility(visibility);
        }
        if (expiryLayout != null) {
            expiryLayout.setVisibility(visibility);
        }
    }

    public void setPinVisibility(int visibility) {
        if (pinField != null) {
            pinField.setVisibility(visibility);
        }
        if (pinLayout != null) {
            pinLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroy() {
        // Nulling the views lets destroyed views be collected; the visibility helpers then skip
        // the nulled views.
        rootLayout = null;
        cardLayout = null;
        storedCardDetailsLayout = null;
        emailLayout = null;
        storedEmailLayout = null;
        cvvLayout = null;
        storedCvvLayout = null;
        expiryLayout = null;
        storedExpiryLayout = null;
        titleView = null;
        maskedCardNoView = null;
        storedCardId = null;
        cardNoField = null;
        expiryDateField = null;
        cvvField = null;
        storedCvvField = null;
        cardHolderField = null;
        bankCountryField = null;
        bankNameField = null;
        emailField = null;
        storedEmailField = null;
        rememberCardCheckBox = null;
        changeCardButton = null;
        cancelButton = null;
        payButton = null;
        super.onDestroy();
    }
}
