package com.garrovo.my2c2psdk.payment;

import com.garrovo.my2c2psdk.listener.PaymentListener;

/**
 * A PaymentListener that disables the target fragment's input field. The target is fixed at
 * construction.
 */
public class FieldDisabler implements PaymentListener {
    public final CardInputFragment target;
    public FieldDisabler(CardInputFragment fragment) {
        super();
        this.target = fragment;
    }
    @Override
    public void disable() {
        CardInputFragment.getInputField(target).setEnabled(false);

    }
}
