/* Stand-in for the payment gateway, a billing service that can't be had here: see the class comment. */
package com.garrovo.my2c2psdk.stub;

import android.content.Context;

import com.garrovo.my2c2psdk.connections.NetworkUtils;
import com.garrovo.my2c2psdk.cores.My2c2pConfig;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.utils.PaymentUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the payment gateway (a billing service that can't be had here): an HTTPS
 * MockWebServer with its own certificate and RSA key pair. It decrypts what the SDK sends and
 * answers encrypted for the merchant's key: merchant details from merchants.json, payment replies
 * computed from the request, an ACS page and a term-URL page carrying the 3DS result, and the
 * outcome of a payment asked for by merchant and invoice (PaymentInquiryReq). Payments stay unpaid
 * unless a test calls approvePayments(true). An approved payment with storeCard Y keeps its card,
 * whose masked number and expiry the merchant details then give for its storedCardUniqueID.
 *
 * Payment request (PaymentLoader "payment_xml", sent plain as form field paymentRequest):
 * {@code <PaymentRequest><merchantID/><uniqueTransactionCode/><amt/><currencyCode/><paymentChannel/>
 * <request3DS/></PaymentRequest>}, amt as PaymentUtils.formatAmount, paymentChannel the enum name.
 */
public class PaymentGateway extends Dispatcher implements Closeable {

    public static final String MERCHANT_ID = "JT01";
    /** The second merchant: e-mail required, VISA and JCB only, more wallets, banks and agents. */
    public static final String OTHER_MERCHANT_ID = "JT02";
    private static final Pattern TAG = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    private final MockWebServer server = new MockWebServer();
    private final KeyPair gatewayKeys;
    private final KeyPair merchantKeys;
    private final JsonObject merchants;
    private final Map<String, Map<String, String>> payments = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    /** The latest payment of each merchant and invoice ("merchantID/uniqueTransactionCode"). */
    private final Map<String, Map<String, String>> invoices = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
    /** Kept cards by "merchantID/storeCardUniqueID": masked number and expiry (MMYY). */
    private final Map<String, String[]> cards = Collections.synchronizedMap(new HashMap<String, String[]>());
    private final AtomicInteger tranRefs = new AtomicInteger(1000);
    private volatile boolean approve;
    private volatile String lastRequest;

    public PaymentGateway() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        gatewayKeys = generator.generateKeyPair();
        merchantKeys = generator.generateKeyPair();
        merchants = JsonParser.parseReader(new InputStreamReader(
                PaymentGateway.class.getResourceAsStream("merchants.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        InetAddress host = InetAddress.getLoopbackAddress();
        HeldCertificate certificate = new HeldCertificate.Builder()
                .addSubjectAlternativeName("localhost")
                .addSubjectAlternativeName(host.getCanonicalHostName())
                .build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setDispatcher(this);
        server.start(host, 0);
        trust(certificate);
    }

    /** Makes this JVM's default trust store (used by OkHttp) hold only this gateway's certificate. */
    private static void trust(HeldCertificate certificate) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("gateway", certificate.certificate());
        File file = File.createTempFile("gateway-trust", ".p12");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /** Points the SDK's configuration (test and production URLs, gateway key) at this server. */
    public void configure(Context context) {
        My2c2pConfig config = My2c2pConfig.getInstance(context);
        config.apiMerchantPaymentOptionUrl = config.apiMerchantPaymentOptionUrlProd = url("/gateway/merchantDetails");
        config.apiPaymentUrl = config.apiPaymentUrlProd = url("/gateway/payment");
        config.apiPaymentInquiryUrl = config.apiPaymentInquiryUrlProd = url("/gateway/inquiry");
        config.apiACSUrl = config.apiACSUrlProd = url("/gateway/acs");
        config.apiTermUrl = config.apiTermUrlProd = url("/gateway/term");
        config.gatewayPublicKey = base64(gatewayKeys.getPublic().getEncoded());
    }

    /** A request of merchant JT01. */
    public My2c2pSDK newSdk() {
        return newSdk(MERCHANT_ID);
    }

    /** A request of a merchant in merchants.json with the key pair this gateway issued to it. */
    public My2c2pSDK newSdk(String merchantID) {
        My2c2pSDK sdk = new My2c2pSDK();
        sdk.privateKey = base64(merchantKeys.getPrivate().getEncoded());
        sdk.merchantID = merchantID;
        sdk.secretKey = secretKey(merchantID);
        sdk.desc = "Coffee beans 1 kg";
        sdk.uniqueTransactionCode = "INV0001";
        sdk.currencyCode = "764";
        sdk.amount = 12.5;
        return sdk;
    }

    private String secretKey(String merchantID) {
        return merchants.getAsJsonObject(merchantID).get("secretKey").getAsString();
    }

    public void approvePayments(boolean approve) {
        this.approve = approve;
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    /** The decrypted body of the last merchant-details or payment request. */
    public String lastRequest() {
        return lastRequest;
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        try {
            switch (path) {
                case "/gateway/merchantDetails":
                    return ok(merchantDetails(decryptRequest(request.getBody().readUtf8())));
                case "/gateway/payment":
                case "/gateway/inquiry":
                    String form = request.getBody().readUtf8();
                    lastRequest = URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8");
                    return ok(path.endsWith("payment") ? payment(fields(lastRequest)) : inquiry(fields(lastRequest)));
                case "/gateway/acs":
                    return html("<form method='get' action='" + url("/gateway/term") + "'><input name='ref' type='hidden' value='"
                            + request.getRequestUrl().queryParameter("ref") + "'/>OTP <input name='otp'/><button>Submit</button></form>");
                case "/gateway/term":
                    Map<String, String> payment = payments.get(request.getRequestUrl().queryParameter("ref"));
                    if (payment == null) {
                        return new MockResponse().setResponseCode(404);
                    }
                    return html("<input type='hidden' id='paymentResponse' value='" + encryptReply(result(payment, "PaymentResponse")) + "'/>");
                case "/logo.png":
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
                    return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png.toByteArray()));
                default:
                    return new MockResponse().setResponseCode(404);
            }
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    private String merchantDetails(String requestJson) throws Exception {
        JsonObject request = JsonParser.parseString(requestJson).getAsJsonObject();
        String merchantID = request.has("merchantID") ? request.get("merchantID").getAsString() : "";
        JsonObject reply;
        if (merchants.has(merchantID)) {
            reply = JsonParser.parseString(merchants.getAsJsonObject(merchantID).getAsJsonObject("details").toString()
                    .replace("{base}", url("/").replaceAll("/$", ""))).getAsJsonObject();
            String cardID = request.has("storedCardUniqueID") ? request.get("storedCardUniqueID").getAsString() : "";
            String[] card = cards.get(merchantID + "/" + cardID);
            if (card != null) {
                reply.getAsJsonObject("payment").addProperty("maskedPan", card[0]);
                reply.getAsJsonObject("payment").addProperty("panExpiry", card[1]);
            }
            reply.addProperty("resCode", "000");
            reply.addProperty("resDesc", "Success");
        } else {
            reply = new JsonObject();
            reply.addProperty("resCode", "9015");
            reply.addProperty("resDesc", "Merchant not found");
        }
        return encryptReply(reply.toString());
    }

    /** 3DS cards go to the ACS page (1000); wallets to their page (1001) or app (1002); else the result. */
    private String payment(Map<String, String> request) throws Exception {
        String tranRef = String.valueOf(tranRefs.incrementAndGet());
        request.put("tranRef", tranRef);
        payments.put(tranRef, request);
        invoices.put(request.get("merchantID") + "/" + request.get("uniqueTransactionCode"), request);
        String channel = String.valueOf(request.get("paymentChannel"));
        Map<String, String> reply = new HashMap<>();
        reply.put("merchantID", request.get("merchantID"));
        reply.put("uniqueTransactionCode", request.get("uniqueTransactionCode"));
        reply.put("amt", request.get("amt"));
        reply.put("tranRef", tranRef);
        reply.put("paymentChannel", channel);
        if (channel.matches("CREDIT_CARD|KBZ|ALIPAY") && !"N".equalsIgnoreCase(request.get("request3DS"))) {
            reply.put("respCode", "1000");
            reply.put("openURL", url("/gateway/acs?ref=" + tranRef));
        } else if (channel.matches("GRAB_PAY|BOOST|TOUCH_N_GO|GCASH|MOMO")) {
            reply.put("respCode", "1001");
            reply.put("openURL", url("/gateway/wallet?ref=" + tranRef));
        } else if (channel.matches("WAVEPAY|TRUE_MONEY|OK_DOLLAR")) {
            reply.put("respCode", "1002");
            reply.put("appURL", channel.toLowerCase(Locale.US).replace("_", "") + "://pay?ref=" + tranRef);
            reply.put("openURL", url("/gateway/wallet?ref=" + tranRef));
        } else {
            return encryptReply(result(request, "PaymentResponse"));
        }
        return encryptReply(toXml("PaymentResponse", reply));
    }

    /** The outcome of the merchant's latest payment of that invoice, or a failure when there is none. */
    private String inquiry(Map<String, String> request) throws Exception {
        Map<String, String> payment = invoices.get(request.get("merchantID") + "/" + request.get("uniqueTransactionCode"));
        if (payment != null) {
            return encryptReply(result(payment, "PaymentInquiryRes"));
        }
        Map<String, String> reply = new HashMap<>();
        reply.put("merchantID", request.get("merchantID"));
        reply.put("uniqueTransactionCode", request.get("uniqueTransactionCode"));
        reply.put("respCode", "16");
        reply.put("status", "F");
        reply.put("failReason", "Transaction not found");
        return encryptReply(toXml("PaymentInquiryRes", reply));
    }

    /** Keeps the new card of the payment (its cardData decrypted with this gateway's key), once. */
    private void keepCard(Map<String, String> payment) throws Exception {
        if (payment.containsKey("storeCardUniqueID") || PaymentUtils.isEmpty(payment.get("cardData"))) {
            return;
        }
        Map<String, String> card = fields(new String(NetworkUtils.open(gatewayKeys.getPrivate(),
                java.util.Base64.getDecoder().decode(payment.get("cardData"))), StandardCharsets.UTF_8));
        String pan = String.valueOf(card.get("pan"));
        String year = String.valueOf(card.get("expYear"));
        if (pan.length() < 10 || year.length() < 2) {
            return;
        }
        String masked = pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "X") + pan.substring(pan.length() - 4);
        String id = "SC" + payment.get("tranRef");
        cards.put(payment.get("merchantID") + "/" + id, new String[] {masked, card.get("expMonth") + year.substring(year.length() - 2)});
        payment.put("storeCardUniqueID", id);
        payment.put("maskedPan", masked);
    }

    private static Map<String, String> fields(String xml) {
        Map<String, String> fields = new HashMap<>();
        Matcher matcher = TAG.matcher(xml);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        return fields;
    }

    /** The payment's outcome: approved only after approvePayments(true), hashed with the merchant's secret key. */
    private String result(Map<String, String> payment, String root) throws Exception {
        Map<String, String> reply = new HashMap<>();
        String merchantID = String.valueOf(payment.get("merchantID"));
        String amt = String.valueOf(payment.get("amt"));
        reply.put("version", "9.7");
        reply.put("merchantID", merchantID);
        reply.put("uniqueTransactionCode", payment.get("uniqueTransactionCode"));
        reply.put("amt", amt);
        reply.put("tranRef", payment.get("tranRef"));
        reply.put("paymentChannel", payment.get("paymentChannel"));
        reply.put("respCode", approve ? "00" : "99");
        reply.put("status", approve ? "A" : "F");
        reply.put("failReason", approve ? "Approved" : "Payment not approved");
        if (approve && "Y".equals(payment.get("storeCard"))) {
            keepCard(payment);
            reply.put("storeCardUniqueID", payment.get("storeCardUniqueID"));
            reply.put("pan", payment.get("maskedPan"));
        }
        if (merchants.has(merchantID)) {
            reply.put("hashValue", PaymentUtils.generateHash(merchantID + payment.get("tranRef") + amt, secretKey(merchantID)));
        }
        return toXml(root, reply);
    }

    private String decryptRequest(String base64) throws Exception {
        lastRequest = new String(NetworkUtils.open(gatewayKeys.getPrivate(),
                java.util.Base64.getDecoder().decode(base64.trim())), StandardCharsets.UTF_8);
        return lastRequest;
    }

    private String encryptReply(String text) throws Exception {
        return base64(NetworkUtils.seal(merchantKeys.getPublic(), text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String toXml(String root, Map<String, String> fields) {
        StringBuilder xml = new StringBuilder("<" + root + ">");
        for (Map.Entry<String, String> field : fields.entrySet()) {
            xml.append('<').append(field.getKey()).append('>').append(field.getValue() == null ? "" : field.getValue())
                    .append("</").append(field.getKey()).append('>');
        }
        return xml.append("</").append(root).append('>').toString();
    }

    private static MockResponse ok(String body) {
        return new MockResponse().setBody(body);
    }

    private static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>" + body + "</body></html>");
    }

    private static String base64(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
