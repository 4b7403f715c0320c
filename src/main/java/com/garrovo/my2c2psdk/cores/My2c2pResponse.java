/*
 * Holds one payment result as flat string fields, which Gson fills from the JSON keys named in the
 * annotations, and carries it between Android components as a Parcelable. The no-arg constructor
 * sets every string to empty and creates an empty nested sub-merchant wrapper, so a response built
 * in code starts with no null fields. Gson uses that constructor too, so keys missing from the
 * JSON keep these defaults, but explicit JSON nulls overwrite them. Parceling writes 36 strings in
 * one fixed order and then the sub-merchant wrapper, and the Parcel constructor reads them back in
 * that same order, so the two methods must always change together. toString prefers pretty-printed
 * JSON and falls back to a hand-built listing.
 */
package com.garrovo.my2c2psdk.cores;

import android.os.Parcel;
import android.os.Parcelable;

import com.garrovo.my2c2psdk.model.SubMerchant;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class My2c2pResponse implements Parcelable {
    public static final String RESPONSE = "Response";
    @SerializedName("version")
    private String version;
    @SerializedName("timeStamp")
    private String timeStamp;
    @SerializedName("merchantID")
    private String merchantId;
    @SerializedName("subMerchantID")
    private String subMerchantId;
    @SerializedName("respCode")
    private String respCode;
    @SerializedName("pan")
    private String pan;
    @SerializedName("amt")
    private String amount;
    @SerializedName("uniqueTransactionCode")
    private String uniqueTransactionCode;
    @SerializedName("tranRef")
    private String tranRef;
    @SerializedName("approvalCode")
    private String approvalCode;
    @SerializedName("refNumber")
    private String refNumber;
    @SerializedName("dateTime")
    private String dateTime;
    @SerializedName("eci")
    private String eci;
    @SerializedName("paymentScheme")
    private String paymentScheme;
    @SerializedName("processBy")
    private String processBy;
    @SerializedName("status")
    private String status;
    @SerializedName("failReason")
    private String failReason;
    @SerializedName("userDefined1")
    private String userDefined1;
    @SerializedName("userDefined2")
    private String userDefined2;
    @SerializedName("userDefined3")
    private String userDefined3;
    @SerializedName("userDefined4")
    private String userDefined4;
    @SerializedName("userDefined5")
    private String userDefined5;
    @SerializedName("storeCardUniqueID")
    private String storeCardUniqueId;
    @SerializedName("raw")
    private String raw;
    @SerializedName("recurringUniqueID")
    private String recurringUniqueId;
    @SerializedName("hashValue")
    private String hashValue;
    @SerializedName("ippPeriod")
    private String ippPeriod;
    @SerializedName("ippInterestType")
    private String ippInterestType;
    @SerializedName("ippInterestRate")
    private String ippInterestRate;
    @SerializedName("ippMerchantAbsorbRate")
    private String ippMerchantAbsorbRate;
    @SerializedName("paidChannel")
    private String paidChannel;
    @SerializedName("paidAgent")
    private String paidAgent;
    @SerializedName("paymentChannel")
    private String paymentChannel;
    @SerializedName("backendInvoice")
    private String backendInvoice;
    @SerializedName("issuerCountry")
    private String issuerCountry;
    @SerializedName("bankName")
    private String bankName;
    /**
     * Nested object rather than a bare list, so the expected JSON shape is "subMerchantList":
     * {"subMerchant": [...]}, with the array one level deeper than the key on this field.
     */
    @SerializedName("subMerchantList")
    private SubMerchantList subMerchantList;

    /**
     * Empty strings instead of nulls let callers compare or print any getter's result without null
     * checks, as long as nothing later stores a null.
     */
    public My2c2pResponse() {
        this.version = "";
        this.timeStamp = "";
        this.merchantId = "";
        this.subMerchantId = "";
        this.respCode = "";
        this.pan = "";
        this.amount = "";
        this.uniqueTransactionCode = "";
        this.tranRef = "";
        this.approvalCode = "";
        this.refNumber = "";
        this.dateTime = "";
        this.eci = "";
        this.paymentScheme = "";
        this.processBy = "";
        this.status = "";
        this.failReason = "";
        this.userDefined1 = "";
        this.userDefined2 = "";
        this.userDefined3 = "";
        this.userDefined4 = "";
        this.userDefined5 = "";
        this.storeCardUniqueId = "";
        this.raw = "";
        this.recurringUniqueId = "";
        this.hashValue = "";
        this.ippPeriod = "";
        this.ippInterestType = "";
        this.ippInterestRate = "";
        this.ippMerchantAbsorbRate = "";
        this.paidChannel = "";
        this.paidAgent = "";
        this.paymentChannel = "";
        this.backendInvoice = "";
        this.issuerCountry = "";
        this.bankName = "";
        // A non-null wrapper means writeToParcel writes a real list and getSubMerchantList finds
        // one, unless Gson later replaces it with a JSON null.
        this.subMerchantList = new SubMerchantList();
    }

    /**
     * Index i of the array must hold the same field that writeToParcel puts at index i; for
     * example slot 0 is respCode and slot 35 is processBy. The array length must equal the written
     * count, because Android's readStringArray throws when the stored length differs from the
     * array passed in.
     */
    public My2c2pResponse(Parcel in) {
        final String[] array = new String[36];
        in.readStringArray(array);
        this.respCode = array[0];
        this.pan = array[1];
        this.amount = array[2];
        this.uniqueTransactionCode = array[3];
        this.tranRef = array[4];
        this.approvalCode = array[5];
        this.refNumber = array[6];
        this.dateTime = array[7];
        this.eci = array[8];
        this.status = array[9];
        this.failReason = array[10];
        this.userDefined1 = array[11];
        this.userDefined2 = array[12];
        this.userDefined3 = array[13];
        this.userDefined4 = array[14];
        this.userDefined5 = array[15];
        this.storeCardUniqueId = array[16];
        this.raw = array[17];
        this.version = array[18];
        this.timeStamp = array[19];
        this.recurringUniqueId = array[20];
        this.hashValue = array[21];
        this.merchantId = array[22];
        this.ippPeriod = array[23];
        this.ippInterestType = array[24];
        this.ippInterestRate = array[25];
        this.ippMerchantAbsorbRate = array[26];
        this.paidChannel = array[27];
        this.paidAgent = array[28];
        this.paymentChannel = array[29];
        this.backendInvoice = array[30];
        this.issuerCountry = array[31];
        this.bankName = array[32];
        this.subMerchantId = array[33];
        this.paymentScheme = array[34];
        this.processBy = array[35];
        // Read after the strings because it was written after them; this yields null if a null
        // wrapper was written.
        this.subMerchantList = (SubMerchantList) in.readParcelable(SubMerchantList.class.getClassLoader());
    }

    /**
     * Android finds this field by name to rebuild instances from a Parcel; it delegates to the
     * Parcel constructor, so the read order lives in one place.
     */
    public static final Creator<My2c2pResponse> CREATOR = new Creator<My2c2pResponse>() {
        @Override
        public My2c2pResponse createFromParcel(Parcel in) {
            return new My2c2pResponse(in);
        }

        @Override
        public My2c2pResponse[] newArray(int size) {
            // Returns an array of nulls that the framework fills; no objects are created here.
            return new My2c2pResponse[size];
        }
    };

    /**
     * Only ten fields have setters. The rest are set only by the constructors or by Gson through
     * reflection.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setPaymentChannel(String paymentChannel) {
        this.paymentChannel = paymentChannel;
    }

    /**
     * Zero means the parcel carries no file descriptors; it holds only strings and the nested
     * list.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return this.amount;
    }

    public String getApprovalCode() {
        return this.approvalCode;
    }

    public String getBackendInvoice() {
        return this.backendInvoice;
    }

    public String getBankName() {
        return this.bankName;
    }

    public String getDateTime() {
        return this.dateTime;
    }

    public String getEci() {
        return this.eci;
    }

    public String getFailReason() {
        return this.failReason;
    }

    public String getHashValue() {
        return this.hashValue;
    }

    public String getIppInterestRate() {
        return this.ippInterestRate;
    }

    public String getIppInterestType() {
        return this.ippInterestType;
    }

    public String getIppMerchantAbsorbRate() {
        return this.ippMerchantAbsorbRate;
    }

    public String getIppPeriod() {
        return this.ippPeriod;
    }

    public String getIssuerCountry() {
        return this.issuerCountry;
    }

    public String getMerchantID() {
        return this.merchantId;
    }

    public String getPaidAgent() {
        return this.paidAgent;
    }

    public String getPaidChannel() {
        return this.paidChannel;
    }

    public String getPan() {
        return this.pan;
    }

    public String getPaymentChannel() {
        return this.paymentChannel;
    }

    public String getPaymentScheme() {
        return this.paymentScheme;
    }

    public String getProcessBy() {
        return this.processBy;
    }

    public String getRaw() {
        return this.raw;
    }

    public String getRecurringUniqueID() {
        return this.recurringUniqueId;
    }

    public String getRefNumber() {
        return this.refNumber;
    }

    public String getRespCode() {
        return this.respCode;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStoreCardUniqueID() {
        return this.storeCardUniqueId;
    }

    public String getSubMerchantID() {
        return this.subMerchantId;
    }

    /**
     * Returns the wrapper's own list, so changes the caller makes show up in this response and in
     * its parcel. When the wrapper or its list is null, for example after JSON nulls, it returns a
     * new empty list that is not stored, so additions to that list are lost.
     */
    public ArrayList<SubMerchant> getSubMerchantList() {
        if (subMerchantList != null && SubMerchantList.getSubMerchants(subMerchantList) != null) {
            return SubMerchantList.getSubMerchants(subMerchantList);
        }
        return new ArrayList<>();
    }

    public String getTimeStamp() {
        return this.timeStamp;
    }

    public String getTranRef() {
        return this.tranRef;
    }

    public String getUniqueTransactionCode() {
        return this.uniqueTransactionCode;
    }

    public String getUserDefined1() {
        return this.userDefined1;
    }

    public String getUserDefined2() {
        return this.userDefined2;
    }

    public String getUserDefined3() {
        return this.userDefined3;
    }

    public String getUserDefined4() {
        return this.userDefined4;
    }

    public String getUserDefined5() {
        return this.userDefined5;
    }

    public String getVersion() {
        return this.version;
    }

    public void setSubMerchantId(String subMerchantId) {
        this.subMerchantId = subMerchantId;
    }

    public void setUniqueTransactionCode(String uniqueTransactionCode) {
        this.uniqueTransactionCode = uniqueTransactionCode;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Builds a readable key = "value" listing first, so something useful is returned even if JSON
     * conversion fails. Each append opens with the closing quote of the previous value. For a
     * version of 1.0 the first line reads version = "1.0". This fallback leaves out the
     * sub-merchant list.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n  version = \"").append(this.version);
        sb.append("\"\n  timeStamp = \"").append(this.timeStamp);
        sb.append("\"\n  merchantID = \"").append(this.merchantId);
        sb.append("\"\n  subMerchantID = \"").append(this.subMerchantId);
        sb.append("\"\n  respCode = \"").append(this.respCode);
        sb.append("\"\n  pan = \"").append(this.pan);
        sb.append("\"\n  amount = \"").append(this.amount);
        sb.append("\"\n  uniqueTransactionCode = \"").append(this.uniqueTransactionCode);
        sb.append("\"\n  tranRef = \"").append(this.tranRef);
        sb.append("\"\n  approvalCode = \"").append(this.approvalCode);
        sb.append("\"\n  refNumber = \"").append(this.refNumber);
        sb.append("\"\n  dateTime = \"").append(this.dateTime);
        sb.append("\"\n  eci = \"").append(this.eci);
        sb.append("\"\n  paymentScheme = \"").append(this.paymentScheme);
        sb.append("\"\n  processBy = \"").append(this.processBy);
        sb.append("\"\n  status = \"").append(this.status);
        sb.append("\"\n  failReason = \"").append(this.failReason);
        sb.append("\"\n  userDefined1 = \"").append(this.userDefined1);
        sb.append("\"\n  userDefined2 = \"").append(this.userDefined2);
        sb.append("\"\n  userDefined3 = \"").append(this.userDefined3);
        sb.append("\"\n  userDefined4 = \"").append(this.userDefined4);
        sb.append("\"\n  userDefined5 = \"").append(this.userDefined5);
        sb.append("\"\n  storeCardUniqueID = \"").append(this.storeCardUniqueId);
        sb.append("\"\n  recurringUniqueID = \"").append(this.recurringUniqueId);
        sb.append("\"\n  hashValue = \"").append(this.hashValue);
        sb.append("\"\n  ippPeriod = \"").append(this.ippPeriod);
        sb.append("\"\n  ippInterestType = \"").append(this.ippInterestType);
        sb.append("\"\n  ippInterestRate = \"").append(this.ippInterestRate);
        sb.append("\"\n  ippMerchantAbsorbRate = \"").append(this.ippMerchantAbsorbRate);
        sb.append("\"\n  paidChannel = \"").append(this.paidChannel);
        sb.append("\"\n  paidAgent = \"").append(this.paidAgent);
        sb.append("\"\n  paymentChannel = \"").append(this.paymentChannel);
        sb.append("\"\n  backendInvoice = \"").append(this.backendInvoice);
        sb.append("\"\n  issuerCountry = \"").append(this.issuerCountry);
        sb.append("\"\n  bankName = \"").append(this.bankName);
        // raw comes last, so the final closing quote is appended here, after its value.
        sb.append("\"\n  raw = \"").append(this.raw).append("\"");
        String responses = sb.toString();
        try {
            // Gson serializes through reflection using the @SerializedName keys and includes the
            // sub-merchant list. By default it leaves out fields that are null, so a missing key
            // in the output can mean a null field. Any exception leaves the hand-built text in
            // place.
            responses = new GsonBuilder().setPrettyPrinting().create().toJson(this);
        } catch (Exception ignored) {
        }
        return responses;
    }

    /**
     * The array literal's order is the wire format; moving, adding or removing an entry needs the
     * same change in the Parcel constructor, including its fixed length of 36.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final String[] array = new String[]{
                this.respCode,
                this.pan,
                this.amount,
                this.uniqueTransactionCode,
                this.tranRef,
                this.approvalCode,
                this.refNumber,
                this.dateTime,
                this.eci,
                this.status,
                this.failReason,
                this.userDefined1,
                this.userDefined2,
                this.userDefined3,
                this.userDefined4,
                this.userDefined5,
                this.storeCardUniqueId,
                this.raw,
                this.version,
                this.timeStamp,
                this.recurringUniqueId,
                this.hashValue,
                this.merchantId,
                this.ippPeriod,
                this.ippInterestType,
                this.ippInterestRate,
                this.ippMerchantAbsorbRate,
                this.paidChannel,
                this.paidAgent,
                this.paymentChannel,
                this.backendInvoice,
                this.issuerCountry,
                this.bankName,
                this.subMerchantId,
                this.paymentScheme,
                this.processBy
        };
        // writeStringArray stores the length followed by each string, and null entries are allowed
        // and come back as null.
        dest.writeStringArray(array);
        // writeParcelable records the wrapper's class name before its contents, which lets
        // readParcelable find the matching CREATOR on the way back.
        dest.writeParcelable(this.subMerchantList, flags);
    }

    /**
     * Wraps the sub-merchant array so Gson can map the nested "subMerchant" key, and parcels that
     * list as typed entries.
     */
    public static class SubMerchantList implements Parcelable {
        @SerializedName("subMerchant")
        private ArrayList<SubMerchant> subMerchants = new ArrayList<>();

        public SubMerchantList() {
        }

        public SubMerchantList(Parcel in) {
            // Each element is rebuilt through SubMerchant.CREATOR in the order writeTypedList
            // wrote them.
            in.readTypedList(this.subMerchants, SubMerchant.CREATOR);
        }

        /**
         * Static accessor that hands back the live list, not a copy. It dereferences its argument
         * directly, so passing null throws a NullPointerException; getSubMerchantList checks for
         * that first.
         */
        public static ArrayList<SubMerchant> getSubMerchants(SubMerchantList subMerchantList) {
            return subMerchantList.subMerchants;
        }

        @Override
        public int describeContents() {
            // No file descriptors are parceled, so this stays zero.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList writes the element count and then calls each SubMerchant's own
            // writeToParcel, which matches readTypedList with SubMerchant.CREATOR.
            dest.writeTypedList(this.subMerchants);
        }

        /**
         * Must stay a public static field named CREATOR, since readParcelable looks it up by
         * reflection using the class name stored by writeParcelable.
         */
        public static final Creator<SubMerchantList> CREATOR = new Creator<SubMerchantList>() {
            @Override
            public SubMerchantList createFromParcel(Parcel in) {
                return new SubMerchantList(in);
            }

            @Override
            public SubMerchantList[] newArray(int size) {
                // Only allocates the array; the framework fills the slots afterward.
                return new SubMerchantList[size];
            }
        };
    }
}
