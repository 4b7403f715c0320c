/*
 * Mutable, Parcelable payment request with public fields and defaults. writeToParcel packs 33
 * strings into one array and 8 booleans into another, then writes amount, installmentPeriod, the
 * four enums as Serializable and the sub-merchant list. The Parcel constructor reads them back by
 * position in the same order. Fields are matched by index, not by name, so adding or reordering a
 * field means editing both lists at the same spot; otherwise every later value shifts into the
 * wrong field.
 */
package com.garrovo.my2c2psdk.cores;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.my2c2psdk.model.SubMerchant;

import java.util.ArrayList;

/**
 * The payment request a host app hands to My3DSActivity (extra "My2c2pSDK"). The payment forms fill
 * in the payer's inputs; each form opened from the option list gets its own copy.
 */
public class My2c2pSDK implements Parcelable {

    /**
     * These enums cross the parcel as Serializable, which stores the constant name, so the sending
     * and receiving sides need the same constant names.
     */
    public enum PaymentChannel {
        ALIPAY, BOOST, CREDIT_CARD, GCASH, GRAB_PAY, KBZ, MOMO, OK_DOLLAR, ONE_TWO_THREE, TOUCH_N_GO, TRUE_MONEY, WAVEPAY
    }

    public enum CardType {
        OPEN_LOOP, CLOSED_LOOP
    }

    public enum InstallmentType {
        CREDIT_CARD, LOAN_CARD
    }

    /**
     * optionName is the text form of the option; CREDIT_CARD_INSTALLMENT joins two codes with a
     * comma, giving "CC,IPP".
     */
    public enum PaymentOption {
        ALL("ALL"), INSTALLMENT("IPP"), CREDIT_CARD_INSTALLMENT("CC,IPP");

        private final String optionName;

        PaymentOption(String optionName) {
            this.optionName = optionName;
        }

        public String getOptionName() {
            return optionName;
        }
    }

    public String version = "";
    /**
     * privateKey is the only string here without an empty default; a null travels as a null array
     * entry and comes back null.
     */
    public String privateKey;
    public String secretKey = "";
    public boolean productionMode;
    /**
     * Defaults to true; the example host sets it to false before starting My3DSActivity.
     */
    public boolean paymentUI = true;
    public String merchantID = "";
    public String subMerchantID = "";
    public ArrayList<SubMerchant> subMerchantList = new ArrayList<>();
    public String uniqueTransactionCode = "";
    public String desc = "";
    public String currencyCode = "";
    public double amount;
    public PaymentChannel paymentChannel = PaymentChannel.CREDIT_CARD;
    public String channelCode = "";
    public String agentCode = "";
    public CardType cardType = CardType.OPEN_LOOP;
    public InstallmentType installmentType = InstallmentType.CREDIT_CARD;
    public boolean ippTransaction;
    /**
     * Starts at -1 and travels as a plain int, so -1 survives the parcel round trip unchanged.
     */
    public int installmentPeriod = -1;
    public String interestType = "";
    public String installmentPeriodFilter = "";
    public PaymentOption paymentOption = PaymentOption.ALL;
    public String request3DS = "";
    public String storedCardUniqueID = "";
    public String pan = "";
    public boolean recurring;
    public String invoicePrefix = "";
    public String productCode = "";
    public boolean useStoredCardOnly;
    public String promotion = "";
    public boolean tokenizeWithoutAuthorization;
    public String cardHolderEmail = "";
    public String cardHolderName = "";
    public String mobileNo = "";
    public String accountNo = "";
    public String cardData = "";
    public String panBank = "";
    public String panCountry = "";
    public String cardExpireMonth = "";
    public String cardExpireYear = "";
    public String securityCode = "";
    public String cardPin = "";
    public String chargeNextDate = "";
    public String payCategoryID = "";
    public String statementDescriptor = "";
    public boolean storeCard;
    public boolean enableStoreCard;
    public String samsungPayServiceId = "";

    public My2c2pSDK() {
    }

    protected My2c2pSDK(Parcel in) {
        // s holds exactly the 33 entries from writeToParcel; i advances once per field, and the
        // last read uses s[i] at index 32.
        String[] s = in.createStringArray();
        int i = 0;
        version = s[i++]; privateKey = s[i++]; secretKey = s[i++]; merchantID = s[i++]; subMerchantID = s[i++];
        uniqueTransactionCode = s[i++]; desc = s[i++]; currencyCode = s[i++]; channelCode = s[i++]; agentCode = s[i++];
        interestType = s[i++]; installmentPeriodFilter = s[i++]; request3DS = s[i++]; storedCardUniqueID = s[i++];
        pan = s[i++]; invoicePrefix = s[i++]; productCode = s[i++]; promotion = s[i++]; cardHolderEmail = s[i++];
        cardHolderName = s[i++]; mobileNo = s[i++]; accountNo = s[i++]; cardData = s[i++]; panBank = s[i++];
        panCountry = s[i++]; cardExpireMonth = s[i++]; cardExpireYear = s[i++]; securityCode = s[i++]; cardPin = s[i++];
        chargeNextDate = s[i++]; payCategoryID = s[i++]; statementDescriptor = s[i++]; samsungPayServiceId = s[i];
        // Indices 0 to 7 follow the order of the boolean array in writeToParcel.
        boolean[] b = in.createBooleanArray();
        productionMode = b[0]; paymentUI = b[1]; ippTransaction = b[2]; recurring = b[3]; useStoredCardOnly = b[4];
        tokenizeWithoutAuthorization = b[5]; storeCard = b[6]; enableStoreCard = b[7];
        amount = in.readDouble();
        installmentPeriod = in.readInt();
        // Enum deserialisation resolves by constant name, so each cast yields the same constant
        // instance that was written.
        paymentChannel = (PaymentChannel) in.readSerializable();
        cardType = (CardType) in.readSerializable();
        installmentType = (InstallmentType) in.readSerializable();
        paymentOption = (PaymentOption) in.readSerializable();
        // A null list written by writeTypedList comes back as null, not as an empty list.
        subMerchantList = in.createTypedArrayList(SubMerchant.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract for the constructor's s[i++] sequence; change both together.
        dest.writeStringArray(new String[]{version, privateKey, secretKey, merchantID, subMerchantID,
                uniqueTransactionCode, desc, currencyCode, channelCode, agentCode,
                interestType, installmentPeriodFilter, request3DS, storedCardUniqueID,
                pan, invoicePrefix, productCode, promotion, cardHolderEmail,
                cardHolderName, mobileNo, accountNo, cardData, panBank,
                panCountry, cardExpireMonth, cardExpireYear, securityCode, cardPin,
                chargeNextDate, payCategoryID, statementDescriptor, samsungPayServiceId});
        dest.writeBooleanArray(new boolean[]{productionMode, paymentUI, ippTransaction, recurring, useStoredCardOnly,
                tokenizeWithoutAuthorization, storeCard, enableStoreCard});
        dest.writeDouble(amount);
        dest.writeInt(installmentPeriod);
        dest.writeSerializable(paymentChannel);
        dest.writeSerializable(cardType);
        dest.writeSerializable(installmentType);
        dest.writeSerializable(paymentOption);
        dest.writeTypedList(subMerchantList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<My2c2pSDK> CREATOR = new Creator<My2c2pSDK>() {
        @Override
        public My2c2pSDK createFromParcel(Parcel in) {
            return new My2c2pSDK(in);
        }

        @Override
        public My2c2pSDK[] newArray(int size) {
            return new My2c2pSDK[size];
        }
    };
}
