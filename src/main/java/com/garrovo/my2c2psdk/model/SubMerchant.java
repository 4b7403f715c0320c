/*
 * Holds one sub-merchant entry, written to JSON by Gson inside MerchantDetailRequest and able to
 * be written to and read from an Android Parcel.
 */
package com.garrovo.my2c2psdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sub-merchant's share of a payment.
 */
public class SubMerchant implements Parcelable {

    private String merchantID;
    private String uniqueTransactionCode;
    /**
     * Kept as text, unlike the double amount of MerchantDetailRequest, so it is serialized as a
     * JSON string.
     */
    private String amount;
    private String desc;

    public SubMerchant() {
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them; changing one order
     * without the other swaps the fields' values.
     */
    protected SubMerchant(Parcel in) {
        merchantID = in.readString();
        uniqueTransactionCode = in.readString();
        amount = in.readString();
        desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(merchantID);
        dest.writeString(uniqueTransactionCode);
        dest.writeString(amount);
        dest.writeString(desc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubMerchant> CREATOR = new Creator<SubMerchant>() {
        @Override
        public SubMerchant createFromParcel(Parcel in) {
            return new SubMerchant(in);
        }

        @Override
        public SubMerchant[] newArray(int size) {
            return new SubMerchant[size];
        }
    };
}
