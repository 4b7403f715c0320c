/*
 * Sends one payload as an HTTP POST and returns the response body, optionally with a decrypted
 * copy. send picks the body by mode. Form mode posts the payload URL-encoded under a
 * "paymentRequest" field; otherwise the payload is encrypted through NetworkUtils. A new
 * OkHttpClient is built for each call with MODERN_TLS, 90-second timeouts and connection retry. On
 * API 19 and older it plugs in My2c2pTLSSocketFactory to force TLSv1.2. Each exception caught in
 * send is rethrown as a PaymentException with code "500" or "501".
 */
package com.garrovo.my2c2psdk.connections;

import android.content.Context;
import android.os.Build;

import com.garrovo.my2c2psdk.utils.PaymentException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.spongycastle.util.encoders.Base64;

public class PaymentHttpClient {

    private Context context;
    private String url;
    private String payload;
    private boolean useFormEncoding;
    /**
     * Only consulted in form mode; true keeps the raw response but skips the Base64 decode and
     * decryption.
     */
    private boolean skipDecryption;

    /**
     * Leaves url and payload null, so only getClient is usable on an instance built this way.
     */
    public PaymentHttpClient(){

    }

    public PaymentHttpClient(Context context, String url, String payload, boolean useFormEncoding, boolean skipDecryption){
        this.context = context;
        this.url = url;
        this.payload = payload;
        this.useFormEncoding = useFormEncoding;
        this.skipDecryption = skipDecryption;
    }

    /**
     * The Content-Type header is always form-urlencoded, even when the body is the encrypted
     * non-form payload.
     */
    private Request buildRequest(String payload) {
        return new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("charset=utf-8"), payload))
                .addHeader("User-Agent",  "Android")
                .addHeader("Content-Type",  "application/x-www-form-urlencoded")
                .build();
    }

    private OkHttpClient buildClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {

        // This is the only spec given to the builder; without ConnectionSpec.CLEARTEXT in the
        // list, OkHttp refuses plain http URLs.
        ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //Enable TLS 1.2 for API 19 and below
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // The shared factory instance is reused across clients, and its own trust manager is
            // passed with it so both agree.
            My2c2pTLSSocketFactory factory = My2c2pTLSSocketFactory.getInstance();
            builder.sslSocketFactory(factory, factory.getTrustManager());
        }

        builder.connectionSpecs(Collections.singletonList(spec));
        builder.connectTimeout(90, TimeUnit.SECONDS);
        builder.readTimeout(90, TimeUnit.SECONDS);
        // Lets OkHttp retry on its own after certain connection failures before reporting an
        // error.
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }

    /**
     * Returns a newly built client on every call; nothing is cached between calls.
     */
    public OkHttpClient getClient() throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException {
        return buildClient();
    }

    public ArrayList<String> send() throws PaymentException {

        try {

            // Perform TLS request
            // Form mode sends "paymentRequest=" plus the URL-encoded payload. Otherwise the
            // payload bytes are encrypted with the platform default charset.
            String reqData = useFormEncoding ? "paymentRequest=" + URLEncoder.encode(payload,"UTF-8") : NetworkUtils.encrypt(context, payload.getBytes());

            // execute blocks the calling thread until a response or a 90-second timeout, so send
            // must run off the main thread; PaymentLoader calls it from loadInBackground.
            Response res = buildClient().newCall(buildRequest(reqData)).execute();
            ArrayList<String> resPayload = null;

            if(res != null){
                resPayload = new ArrayList<>();
                // Reads the whole body into memory.
                String responseBody = res.body().string();

                if(responseBody != null){
                    resPayload.add(responseBody);

                   // The form-mode reply is Base64 text, so the list ends up as one element (raw)
                   // or two (raw, then decrypted); callers check the size to tell which.
                   if(useFormEncoding && !skipDecryption){
                       resPayload.add(NetworkUtils.decrypt(context, Base64.decode(responseBody)));
                   }
                }
            }

            return resPayload;

        }catch (UnknownHostException e) {
            e.printStackTrace();
            throw new PaymentException("Unable to connect to server. Please check your internet connection", "500");
        }catch (SocketTimeoutException e) {
            e.printStackTrace();
            throw new PaymentException("Connection Timeout", "500");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new PaymentException(e.getMessage(), "501");
        }catch (IOException e) {
            e.printStackTrace();
            throw new PaymentException(e.getMessage(), "501");
        }catch (KeyManagementException e) {
            e.printStackTrace();
            throw new PaymentException("Exception thrown while setting SSL socket factory", "501");
        }catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new PaymentException("Exception thrown while setting SSL socket factory", "501");
        }catch (PaymentException e) {
            e.printStackTrace();
            throw new PaymentException(e.getMessage(), "501");
        }catch (Exception e) {
            e.printStackTrace();
            throw new PaymentException(e.getMessage(), "501");
        }
    }

}
