/*
 * Filters the merchant's payment types in the constructor according to the request and keeps the
 * result. It reports a copy to the listener before the constructor returns, so the listener can
 * run before the caller has stored this object.
 */
package com.garrovo.my2c2psdk.model;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.listeners.PaymentTypeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment types of the merchant that this request may use: its paymentOption narrows them to
 * installments, or to card and installments, and a tokenization offers the card form alone. The
 * listener gets the list once it is known.
 */
public class MerchantPaymentOption {

    private final ArrayList<PaymentTypeInfo> paymentOptionList = new ArrayList<>();

    public MerchantPaymentOption(My3DSActivity activity, MerchantInfo merchantInfo, My2c2pSDK sdk, PaymentTypeListener listener) {
        for (PaymentTypeInfo type : merchantInfo.getPaymentTypes()) {
            String code = type.getCode();
            boolean installment = "IPP".equals(code) || "LOAN".equals(code);
            boolean allowed;
            // Checks run in this order: tokenization admits only CC whatever paymentOption is, so
            // with both set, IPP and LOAN are still dropped.
            if (sdk.tokenizeWithoutAuthorization) {
                allowed = "CC".equals(code);
            } else if (sdk.paymentOption == My2c2pSDK.PaymentOption.INSTALLMENT) {
                allowed = installment;
            } else if (sdk.paymentOption == My2c2pSDK.PaymentOption.CREDIT_CARD_INSTALLMENT) {
                allowed = installment || "CC".equals(code);
            } else {
                // Any other payment option, null included, keeps every type.
                allowed = true;
            }
            if (allowed) {
                paymentOptionList.add(type);
            }
        }
        if (listener != null) {
            // The listener gets a copy, so changes it makes to that list do not alter
            // getPaymentOptionList.
            listener.onPaymentTypesLoaded(new ArrayList<>(paymentOptionList));
        }
    }

    public List<PaymentTypeInfo> getPaymentOptionList() {
        return paymentOptionList;
    }
}
