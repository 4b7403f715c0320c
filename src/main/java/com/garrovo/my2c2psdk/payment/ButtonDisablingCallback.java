package com.garrovo.my2c2psdk.payment;

import com.garrovo.my2c2psdk.interfaces.PaymentListener;

/**
 * Locks the agent field once the only agent has been selected automatically.
 */
public class ButtonDisablingCallback implements PaymentListener
{
    public final CounterFragment fragment;

    public ButtonDisablingCallback(CounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void disable() {
        CounterFragment.getAgentField(this.fragment).setEnabled(false);
    }
}
