/*
 * Read-only entry of the reply's paymentTypes list. Its code selects both the filter in
 * MerchantPaymentOption and the form PaymentOptionFragment opens; channel is passed on to the card
 * and wallet forms.
 */
package com.garrovo.my2c2psdk.model;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;

/**
 * One payment type the merchant offers. code is CC (card), IPP (installment), LOAN (loan-card
 * installment), BANK and COUNTER (123 payment) or WALLET (the channel's own page).
 */
public class PaymentTypeInfo {

    private String code;
    private String name;
    private My2c2pSDK.PaymentChannel channel;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public My2c2pSDK.PaymentChannel getChannel() {
        return channel;
    }
}
