/*
 * No constructor or setters here; both getters return the stored values, null by default.
 */
package com.garrovo.my2c2psdk.model;

/**
 * A way to pay a 123 slip at a bank (for example ATM or internet banking).
 */
public class Channels {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
