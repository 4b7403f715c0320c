/*
 * Process-wide singleton holding the gateway endpoints, the gateway public key and the merchant
 * private key. NetworkUtils reads gatewayPublicKey to encrypt and getPrivateKey to decrypt, so
 * both must be set before any traffic. Fields are public and unsynchronised; only getInstance is
 * synchronized.
 */
package com.garrovo.my2c2psdk.cores;

import android.content.Context;

import com.garrovo.my2c2psdk.utils.PaymentException;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import org.spongycastle.util.encoders.Base64;

/**
 * Where the SDK talks to and with which keys. The host sets the gateway's addresses and public key
 * (Base64 X.509) on getInstance(context) before starting My3DSActivity; the merchant's private key
 * comes with each request (My2c2pSDK.privateKey).
 */
public class My2c2pConfig {

    private static My2c2pConfig instance;

    public boolean isProductionMode;
    public String apiMerchantPaymentOptionUrl = "";
    public String apiMerchantPaymentOptionUrlProd = "";
    public String apiPaymentUrl = "";
    public String apiPaymentUrlProd = "";
    public String apiPaymentInquiryUrl = "";
    public String apiPaymentInquiryUrlProd = "";
    public String apiACSUrl = "";
    public String apiACSUrlProd = "";
    public String apiTermUrl = "";
    public String apiTermUrlProd = "";
    /** Group 1 is the part of the term URL's path that may differ; the rest must match. */
    public String apiTermUrlRegex = "^https?://[^/]+(/.*)(/[^/]+)$";
    public String apiTermUrlProdRegex = "^https?://[^/]+(/.*)(/[^/]+)$";
    public String gatewayPublicKey = "";
    private PrivateKey privateKey;

    public static synchronized My2c2pConfig getInstance(Context context) {
        // context is not used; every caller shares the same instance.
        if (instance == null) {
            instance = new My2c2pConfig();
        }
        return instance;
    }

    /**
     * Reads the merchant's RSA private key, PKCS#8 in PEM or plain Base64.
     */
    public static void initPK(Context context, String privateKey) throws PaymentException {
        try {
            String body = privateKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            // The field is assigned only after parsing succeeds, so a bad key, including null,
            // throws 501 and leaves any earlier key in place.
            getInstance(context).privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(body)));
        } catch (Exception e) {
            throw new PaymentException("Invalid private key", "501");
        }
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
