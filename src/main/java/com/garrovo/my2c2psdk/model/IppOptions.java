/*
 * Read-only installment plan taken from a bank's ippOptions list, filled by deserialization, since
 * it has no setters.
 */
package com.garrovo.my2c2psdk.model;

/**
 * One installment plan: the number of months and who pays the interest.
 */
public class IppOptions {
    private String optionLabel;
    private int option;
    private String interestType;

    public String getOptionLabel() {
        return optionLabel;
    }

    public int getOption() {
        return option;
    }

    public String getInterestType() {
        return interestType;
    }
}
