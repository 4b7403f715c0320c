/*
 * No constructor or setters in this class; the getters return whatever the fields hold, null by
 * default.
 */
package com.garrovo.my2c2psdk.model;

/**
 * A counter agent where a 123 payment slip can be paid.
 */
public class Agent {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
