/*
 * Plain data holder filled from the merchant-details reply; each instance describes one
 * installment bank and is reached through MerchantInfo.Options, which keeps one list per
 * installment type.
 */
package com.garrovo.my2c2psdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A bank that offers installments, the card BINs it issues and its plans.
 */
public class IppBankOptions {
    private String bankCode;
    private String bankName;
    private String countryCodeA2;
    /**
     * Starts empty, so getBinList gives an empty list rather than null when the reply has no
     * binList; ippOptions has no such default.
     */
    private ArrayList<String> binList = new ArrayList<>();
    private ArrayList<IppOptions> ippOptions;

    public String getBankCode() {
        return bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCountryCodeA2() {
        return countryCodeA2;
    }

    public List<String> getBinList() {
        return binList;
    }

    public List<IppOptions> getIppOptions() {
        return ippOptions;
    }
}
