/*
 * Collects the parameters of a merchant-details query through setters and serializes the whole
 * object to JSON with Gson in build(). Every field is written under its own field name, so the
 * Java names are the JSON keys. Unset strings and the sub-merchant list are left out, because Gson
 * skips nulls by default, while unset numbers and booleans still go out as 0 and false. Call the
 * setters first and build() last; nothing is reset afterwards, so a reused instance sends its
 * earlier values again.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The merchant-details request; build() gives the JSON that is sent encrypted.
 */
public class MerchantDetailRequest {

    private String version;
    private String timeStamp;
    private String merchantID;
    /**
     * Written as a plain JSON number, so 10.5 is sent as 10.5 and no currency formatting is
     * applied here.
     */
    private double amount;
    private String uniqueTransactionCode;
    private String currencyCode;
    private String interestType;
    private String paymentOption;
    private String request3DS;
    private String storedCardUniqueID;
    private boolean recurring;
    private String invoicePrefix;
    private String promotion;
    private boolean tokenizeWithoutAuthorization;
    private String productCode;
    private String installmentPeriodFilter;
    private boolean useStoredCardOnly;
    private String cardHolderEmail;
    /**
     * Null unless set, and then left out of the JSON; when set, each SubMerchant is written with
     * its four string fields.
     */
    private ArrayList<SubMerchant> subMerchantList;

    public void setVersion(String version) {
        this.version = version;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setUniqueTransactionCode(String uniqueTransactionCode) {
        this.uniqueTransactionCode = uniqueTransactionCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setInterestType(String interestType) {
        this.interestType = interestType;
    }

    public void setPaymentOption(String paymentOption) {
        this.paymentOption = paymentOption;
    }

    public void setRequest3DS(String request3DS) {
        this.request3DS = request3DS;
    }

    public void setStoredCardUniqueID(String storedCardUniqueID) {
        this.storedCardUniqueID = storedCardUniqueID;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    public void setInvoicePrefix(String invoicePrefix) {
        this.invoicePrefix = invoicePrefix;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public void setTokenizeWithoutAuthorization(boolean tokenizeWithoutAuthorization) {
        this.tokenizeWithoutAuthorization = tokenizeWithoutAuthorization;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setInstallmentPeriodFilter(String installmentPeriodFilter) {
        this.installmentPeriodFilter = installmentPeriodFilter;
    }

    public void setUseStoredCardOnly(boolean useStoredCardOnly) {
        this.useStoredCardOnly = useStoredCardOnly;
    }

    public void setCardHolderEmail(String cardHolderEmail) {
        this.cardHolderEmail = cardHolderEmail;
    }

    public void setSubMerchantList(ArrayList<SubMerchant> subMerchantList) {
        this.subMerchantList = subMerchantList;
    }

    /**
     * A new Gson is made on each call; renaming any field above changes the JSON key it is sent
     * under.
     */
    public String build() {
        return new Gson().toJson(this);
    }
}
