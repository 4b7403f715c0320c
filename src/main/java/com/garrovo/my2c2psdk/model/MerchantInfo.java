/*
 * Data model of the merchant-details reply, filled by Gson field by field. Only getters are
 * public, apart from the payment-option list, which is attached after parsing. The nested classes
 * mirror the reply's objects: Merchant for the payee, Payment for the card form's rules, Options
 * for agents, installment banks and accepted schemes, and MobilePaymentInfo for wallet settings.
 * Field initializers act as defaults when the reply omits a key, because Gson runs the no-argument
 * constructor of these classes.
 */
package com.garrovo.my2c2psdk.model;

import com.garrovo.my2c2psdk.cores.My2c2pSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchant-details reply: who is paid, what the payment form asks for and which payment types
 * the merchant offers. Read by Gson from the decrypted reply.
 */
public class MerchantInfo {

    private String resCode;
    private String resDesc;
    private Merchant merchant;
    private Payment payment;
    private Options options;
    private MobilePaymentInfo mobilePaymentInfo;
    /**
     * Empty by default, so MerchantPaymentOption can loop over it even when the reply lists no
     * payment types.
     */
    private ArrayList<PaymentTypeInfo> paymentTypes = new ArrayList<>();
    /**
     * transient keeps Gson from reading or writing it; it stays null until
     * setMerchantPaymentOption is called after parsing.
     */
    private transient MerchantPaymentOption merchantPaymentOption;

    public String getResCode() {
        return resCode;
    }

    public String getResDesc() {
        return resDesc;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public Payment getPayment() {
        return payment;
    }

    public Options getOptions() {
        return options;
    }

    public MobilePaymentInfo getMobilePaymentInfo() {
        return mobilePaymentInfo;
    }

    public ArrayList<PaymentTypeInfo> getPaymentTypes() {
        return paymentTypes;
    }

    public MerchantPaymentOption getMerchantPaymentOption() {
        return merchantPaymentOption;
    }

    public void setMerchantPaymentOption(MerchantPaymentOption merchantPaymentOption) {
        this.merchantPaymentOption = merchantPaymentOption;
    }

    public static class Merchant {
        private String tradingName;
        private String address;
        private String email;
        private String logoUrl;
        private boolean autoRedirectImmediate;

        public String getTradingName() {
            return tradingName;
        }

        public String getAddress() {
            return address;
        }

        public String getEmail() {
            return email;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public boolean getAutoRedirectImmediate() {
            return autoRedirectImmediate;
        }
    }

    public static class Payment {
        private String promotion;
        private boolean requireEmail;
        private boolean hideEmail;
        /**
         * Defaults to true, so the CVV is required unless the reply says otherwise; the other
         * flags default to false.
         */
        private boolean requireCVV = true;
        private boolean hideCVV;
        private boolean useStoredCardOnly;
        /**
         * With the null checks in the getters below, expiry and masked PAN are never returned as
         * null, so callers can test for empty text instead.
         */
        private String panExpiry = "";
        private String maskedPan;

        public String getPromotion() {
            return promotion;
        }

        public boolean requireEmail() {
            return requireEmail;
        }

        public boolean hideEmail() {
            return hideEmail;
        }

        public boolean requireCVV() {
            return requireCVV;
        }

        public boolean hideCVV() {
            return hideCVV;
        }

        public boolean useStoredCardOnly() {
            return useStoredCardOnly;
        }

        public String getPanExpiry() {
            return panExpiry == null ? "" : panExpiry;
        }

        public String getMaskedPan() {
            return maskedPan == null ? "" : maskedPan;
        }
    }

    public static class Options {
        private ArrayList<Bank> agentBankList = new ArrayList<>();
        private ArrayList<Agent> agentList = new ArrayList<>();
        /**
         * Both installment lists start empty, so getIppBankOptions gives an empty list rather than
         * null for a reply without them.
         */
        private ArrayList<IppBankOptions> ippBankOptions = new ArrayList<>();
        private ArrayList<IppBankOptions> loanCardBankOptions = new ArrayList<>();
        private boolean upiCardLock;
        /** Card schemes the merchant accepts (VISA, MASTER, JCB, AMEX, UPI, MPU); empty accepts all. */
        private ArrayList<String> allowedCardTypes = new ArrayList<>();

        public ArrayList<String> getAllowedCardTypes() {
            return allowedCardTypes;
        }

        public ArrayList<Bank> getAgentBankList() {
            return agentBankList;
        }

        public ArrayList<Agent> getAgentList() {
            return agentList;
        }

        /** The banks offering installments for that type: loan cards have their own list. */
        public List<IppBankOptions> getIppBankOptions(My2c2pSDK.InstallmentType installmentType) {
            // Only LOAN_CARD selects loanCardBankOptions; any other type, null included, returns
            // ippBankOptions.
            return installmentType == My2c2pSDK.InstallmentType.LOAN_CARD ? loanCardBankOptions : ippBankOptions;
        }

        public boolean isUPICardLock() {
            return upiCardLock;
        }
    }

    public static class MobilePaymentInfo {
        private SamsungPayInfo samsungPayInfo;

        public SamsungPayInfo getSamsungPayInfo() {
            return samsungPayInfo;
        }
    }

    public static class SamsungPayInfo {
        private String serviceId;

        public String getServiceId() {
            return serviceId;
        }
    }
}
