/*
 * One no-argument callback; the implementer decides what disabling locks.
 */
package com.garrovo.my2c2psdk.interfaces;

/**
 * Called once a choice was made for the user (the only bank, agent or option), to lock its input.
 */
public interface PaymentListener {
    void disable();
}
