package com.garrovo.my2c2psdk.payment;

import com.garrovo.my2c2psdk.interfaces.PaymentListener;

/**
 * Holds the InstallmentFragment whose bank input (bankNameField) this callback disables.
 */
public class BankNameInputListener implements PaymentListener {

    public final InstallmentFragment owner;

    public BankNameInputListener(InstallmentFragment owner) {
        this.owner = owner;
    }

    // Disables the bank name input of the owning fragment
    @Override
    public void disable() {
        owner.bankNameField.setEnabled(false);
    }
}
