/*
 * Disables the held BankFragment's payment method field when called back, which happens after a
 * bank's only channel is auto-selected.
 */
package com.garrovo.my2c2psdk.payment;

import com.garrovo.my2c2psdk.interfaces.PaymentListener;

public class PaymentMethodFieldDisabler implements PaymentListener {

    public final BankFragment fragment;

    public PaymentMethodFieldDisabler(BankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void disable() {
        BankFragment.getPaymentMethodField(fragment).setEnabled(false);
    }
}
