/*
 * Submits a wallet payment as soon as the fragment is created, with no form shown.
 */
package com.garrovo.my2c2psdk.payment;

import android.os.Bundle;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;

/**
 * Wallet payment without the payment UI: the request as the host filled it, on the channel of
 * argument "PaymentChannel".
 */
public class MobilePaymentFragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation so the payment is not submitted twice.
        if (savedInstanceState != null || sdk == null) {
            return;
        }
        My2c2pSDK.PaymentChannel channel = (My2c2pSDK.PaymentChannel) getArguments().getSerializable("PaymentChannel");
        // Without the argument, the request keeps the channel it already had.
        if (channel != null) {
            sdk.paymentChannel = channel;
        }
        submitPayment();
    }
}
