/*
 * Disables the bank field of the held BankFragment when its disable callback fires, after a bank
 * is auto-selected.
 */
package com.garrovo.my2c2psdk.payment;

import com.garrovo.my2c2psdk.interfaces.PaymentListener;

public class BankFieldDisabler implements PaymentListener {

    public final BankFragment fragment;

    public BankFieldDisabler(BankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void disable() {
        BankFragment.getBankField(fragment).setEnabled(false);
    }
}
