/*
 * A PaymentListener whose disable callback turns off the installment option box of the given
 * fragment, reached through InstallmentFragment.getInputField.
 */
package com.garrovo.my2c2psdk.payment;

import com.garrovo.my2c2psdk.interfaces.PaymentListener;

public class FieldDisabler implements PaymentListener {
    public final InstallmentFragment target;
    public FieldDisabler(InstallmentFragment fragment) {
        super();
        this.target = fragment;
    }
    @Override
    public void disable() {
        InstallmentFragment.getInputField(target).setEnabled(false);

    }
}
