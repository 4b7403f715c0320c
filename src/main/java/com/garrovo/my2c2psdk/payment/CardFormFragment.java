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

    public LinearLayout rootLayout, cardLayout, holderLayout, expiryLayout, cvvLayout, emailLayout,
            mobileLayout, cardInfoLayout, cvvInfoLayout, saveCardLayout, installmentLayout, rememberLayout;
    public TextView titleView, amountView;
    public String merchantName;
    public SecureEditText secureCardField, secureExpiryField, secureCardNumber, secureEmailField, secureCvv, secureHolderField;
    public EditText cardHolderField, cardEmailField, cardMobileField, expiryField, expiryYearField, storedEmailField;
    public TextView deadlineText;
    public CheckBox rememberCardCheckBox;
    public Button submitButton, cancelButton, payButton;

    public PaymentType paymentType = PaymentType.NONE;

    public void setCardFieldsVisibility(int visibility) {
        if (secureEmailField != null) {
            secureEmailField.setVisibility(visibility);
        }
        if (secureCardNumber != null) {
            secureCardNumber.setVisibility(visibility);
        }
        if ((emailLayout != null)) {
            emailLayout.setVisibility(visibility);
        }
        if (mobileLayout != null) {
            mobileLayout.setVisibility(visibility);
        }
    }

    public void applyPaymentType(PaymentType paymentType) {
        if (paymentType != null) {
            this.paymentType = paymentType;
            if (paymentType.equals(PaymentType.MPU)) {
                setCardFieldsVisibility(View.GONE);

            } else if (paymentType.equals(PaymentType.UPOP)) {
                if (merchantInfo != null && merchantInfo.getOptions() != null && merchantInfo.getOptions().isUPICardLock()) {
                    setCardFieldsVisibility(View.GONE);
                    setCardInfoVisibility(View.GONE);
                }
            } else {
                // Card fields follow the merchant's CVV settings
                if (merchantInfo != null && merchantInfo.getPayment() != null) {
                    if (!merchantInfo.getPayment().requireCVV() && merchantInfo.getPayment().hideCVV()) {
                        setCardFieldsVisibility(View.GONE);
                    } else {
                        setCardFieldsVisibility(View.VISIBLE);
                    }
                }
                setCardInfoVisibility(View.VISIBLE);
            }
        }
    }

    public void setExpiryFieldsVisibility(int visibility) {
        if (expiryField != null) {
            expiryField.setVisibility(visibility);
        }
        if (expiryYearField != null) {
            expiryYearField.setVisibility(visibility);
        }
        if (expiryLayout != null) {
            expiryLayout.setVisibility(visibility);
        }
        if (cvvLayout != null) {
            cvvLayout.setVisibility(visibility);
        }
    }

    public void setCardInfoVisibility(int visibility) {
        if (cvvInfoLayout != null) {
            cvvInfoLayout.setVisibility(visibility);
        }
        if (cardInfoLayout != null) {
            cardInfoLayout.setVisibility(visibility);
        }
    }

    public void setRememberVisibility(int visibility) {
        if (secureCvv != null) {
            secureCvv.setVisibility(visibility);
        }
        if (rememberLayout != null) {
            rememberLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onDestroy() {
        rootLayout = null;
        cardLayout = null;
        holderLayout = null;
        expiryLayout = null;
        cvvLayout = null;
        emailLayout = null;
        mobileLayout = null;
        cardInfoLayout = null;
        cvvInfoLayout = null;
        titleView = null;
        amountView = null;
        merchantName = null;
        secureCardField = null;
        secureExpiryField = null;
        secureCardNumber = null;
        secureEmailField = null;
        cardHolderField = null;
        cardEmailField = null;
        cardMobileField = null;
        expiryField = null;
        expiryYearField = null;
        rememberCardCheckBox = null;
        submitButton = null;
        cancelButton = null;
        payButton = null;
        super.onDestroy();
    }
}
