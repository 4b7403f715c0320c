/*
 * A PaymentListener that turns off the agent field of the CounterFragment it was built with when
 * disable() is called, reaching the field through CounterFragment.getAgentField.
 */
package com.garrovo.my2c2psdk.payment;

import com.garrovo.my2c2psdk.interfaces.PaymentListener;

/**
 * Locks the agent field once the only agent has been selected automatically.
 */
public class AgentFieldDisabler implements PaymentListener
{
    public final CounterFragment fragment;

    public AgentFieldDisabler(CounterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void disable() {
        CounterFragment.getAgentField(this.fragment).setEnabled(false);
    }
}
