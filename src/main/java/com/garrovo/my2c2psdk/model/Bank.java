/*
 * No constructor or setters here; getChannels returns the stored list itself, not a copy, and null
 * when it was never filled.
 */
package com.garrovo.my2c2psdk.model;

import java.util.ArrayList;

/**
 * A bank agent of the 123 channel with its payment methods.
 */
public class Bank {
    private String code;
    private String name;
    private ArrayList<Channels> channels;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Channels> getChannels() {
        return channels;
    }
}
