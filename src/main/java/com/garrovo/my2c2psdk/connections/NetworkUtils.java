/*
 * Hybrid encryption for gateway messages. encrypt reads the gateway key from My2c2pConfig, seals
 * the data with seal and Base64-encodes the result. decrypt takes raw bytes, not Base64, opens
 * them with the configured merchant key through open and decodes them as UTF-8. seal and open
 * mirror each other and must agree on the byte layout and the OAEP parameters. Every failure
 * surfaces as PaymentException with code 501, and the original cause is not attached.
 */
package com.garrovo.my2c2psdk.connections;

import android.content.Context;

import com.garrovo.my2c2psdk.cores.My2c2pConfig;
import com.garrovo.my2c2psdk.utils.PaymentException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.util.encoders.Base64;

/**
 * Message encryption between the SDK and the gateway: a fresh AES-256-GCM key encrypts the message
 * and RSA-OAEP (SHA-256) encrypts that key for the receiver. Layout: RSA block, 12-byte IV, AES
 * ciphertext. Requests go to the gateway's public key; replies come for the merchant's private key.
 */
public class NetworkUtils {

    /**
     * Passed to both RSA init calls so the digest and MGF1 are SHA-256 on each side rather than
     * left to provider defaults; a mismatch makes unwrapping fail.
     */
    private static final OAEPParameterSpec OAEP = new OAEPParameterSpec("SHA-256", "MGF1",
            MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);

    /** Encrypts data for the gateway's public key and returns it as Base64. */
    public static String encrypt(Context context, byte[] data) throws PaymentException {
        try {
            String key = My2c2pConfig.getInstance(context).gatewayPublicKey;
            // PEM armour lines and all whitespace are stripped first, so both PEM and bare Base64
            // keys decode; an empty or unparsable key fails here and becomes the 501.
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", ""))));
            return Base64.toBase64String(seal(publicKey, data));
        } catch (Exception e) {
            throw new PaymentException("Exception thrown while encrypting the request", "501");
        }
    }

    /** Decrypts a reply for the merchant's private key (My2c2pConfig.initPK). */
    public static String decrypt(Context context, byte[] data) throws PaymentException {
        PrivateKey privateKey = My2c2pConfig.getInstance(context).getPrivateKey();
        // Checked before the try so that a missing key reports its own message instead of the
        // generic decrypt failure.
        if (privateKey == null) {
            throw new PaymentException("Invalid My2c2pKey", "501");
        }
        try {
            return new String(open(privateKey, data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new PaymentException("Exception thrown while decrypting the response", "501");
        }
    }

    public static byte[] seal(PublicKey publicKey, byte[] data) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey aesKey = generator.generateKey();
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey, OAEP);
        byte[] wrapped = rsa.doFinal(aesKey.getEncoded());
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(128, iv));
        byte[] body = aes.doFinal(data);
        // With a 2048-bit key, a 100-byte message gives 256 + 12 + 116 bytes (ciphertext plus the
        // 16-byte GCM tag), which is 384 bytes and 512 Base64 characters.
        return ByteBuffer.allocate(wrapped.length + iv.length + body.length).put(wrapped).put(iv).put(body).array();
    }

    public static byte[] open(PrivateKey privateKey, byte[] data) throws Exception {
        // The RSA block length is the modulus size in bytes, rounded up: (2048 + 7) / 8 = 256.
        // Input shorter than that plus 12 bytes, or one with a bad GCM tag, throws.
        int keyLength = (((RSAKey) privateKey).getModulus().bitLength() + 7) / 8;
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        rsa.init(Cipher.DECRYPT_MODE, privateKey, OAEP);
        byte[] aesKey = rsa.doFinal(data, 0, keyLength);
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read straight from data at offset keyLength, 12 bytes long, matching the
        // layout seal writes.
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, data, keyLength, 12));
        return aes.doFinal(data, keyLength + 12, data.length - keyLength - 12);
    }
}
