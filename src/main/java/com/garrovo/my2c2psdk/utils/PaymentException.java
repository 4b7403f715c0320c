/*
 * Checked exception that carries a response code alongside its message.
 */
package com.garrovo.my2c2psdk.utils;

/**
 * A failure of the SDK's own steps (key, crypto, connection) with the response code it is reported
 * under.
 */
public class PaymentException extends Exception {

    /**
     * Set once in the constructor and never changed.
     */
    private final String code;

    public PaymentException(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
