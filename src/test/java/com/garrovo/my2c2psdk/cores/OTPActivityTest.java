package com.garrovo.my2c2psdk.cores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import org.robolectric.RuntimeEnvironment;

import com.garrovo.my2c2psdk.GatewayTestBase;
import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.connections.PaymentHttpClient;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest extends GatewayTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    private OTPActivity activity;
    private WebView webView;

    /** A 3DS card payment at the gateway, whose reply (1000) carries the ACS page to open. */
    private String openUrl() throws Exception {
        My2c2pConfig.initPK(context, sdk.privateKey);
        String xml = "<PaymentRequest><merchantID>JT01</merchantID><uniqueTransactionCode>INV0001</uniqueTransactionCode>"
                + "<amt>000000001250</amt><currencyCode>764</currencyCode><paymentChannel>CREDIT_CARD</paymentChannel></PaymentRequest>";
        String reply = new PaymentHttpClient(context, gateway.url("/gateway/payment"), xml, true, false).send().get(1);
        assertEquals("1000", PaymentUtils.xmlToJson(reply, "PaymentResponse").getString("respCode"));
        return PaymentUtils.xmlToJson(reply, "PaymentResponse").getString("openURL");
    }

    private void start(Intent intent) {
        activity = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        LinearLayout root = activity.findViewById(R.id.ll_root);
        View last = root.getChildAt(root.getChildCount() - 1);
        webView = last instanceof WebView ? (WebView) last : null;
    }

    private void startWithPayment() throws Exception {
        start(new Intent(context, OTPActivity.class).putExtra("My2c2pSDK", sdk).putExtra("MY2C2P_OPEN_URL", openUrl()));
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private void load(String url) {
        client().onPageStarted(webView, url, null);
        client().onPageFinished(webView, url);
    }

    private Button cancelButton() {
        return activity.findViewById(R.id.btn_cancel);
    }

    private My2c2pResponse response() {
        return shadowOf(activity).getResultIntent().getParcelableExtra("Response");
    }

    /** Does what the page's script does: reads the term page's paymentResponse and calls HTMLOUT. */
    private void termPageLoaded() throws Exception {
        String acs = shadowOf(webView).getLastLoadedUrl();
        String termUrl = gateway.url("/gateway/term") + "?ref=" + acs.substring(acs.indexOf("ref=") + 4);
        load(termUrl);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals(View.GONE, cancelButton().getVisibility());
        String page = new OkHttpClient().newCall(new Request.Builder().url(termUrl).build()).execute().body().string();
        Matcher value = Pattern.compile("id='paymentResponse' value='([^']*)'").matcher(page);
        assertTrue(value.find());
        callback(value.group(1));
    }

    private void callback(String value) {
        ((OTPActivity.PaymentCallback) shadowOf(webView).getJavascriptInterface("HTMLOUT")).my2c2pCallback(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void approvedPaymentWithGoodHashIsReturned() throws Exception {
        gateway.approvePayments(true);
        startWithPayment();
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("/gateway/acs?ref="));
        load(shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, cancelButton().getVisibility());
        termPageLoaded();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("00", response().getRespCode());
        assertEquals("000000001250", response().getAmount());
    }

    @Test
    public void hashMismatchFails() throws Exception {
        gateway.approvePayments(true);
        sdk.secretKey = "not the merchant's key";
        startWithPayment();
        termPageLoaded();
        assertEquals("301", response().getRespCode());
        assertEquals("HashValue does not match", response().getFailReason());
    }

    @Test
    public void undecryptableResultFailsWith501() throws Exception {
        startWithPayment();
        load(gateway.url("/gateway/term"));
        callback("bm90IGVuY3J5cHRlZA==");
        assertTrue(activity.isFinishing());
        assertEquals("501", response().getRespCode());
    }

    @Test
    public void missingSdkOrOpenUrlFails() throws Exception {
        start(new Intent(context, OTPActivity.class).putExtra("MY2C2P_OPEN_URL", "https://example.invalid/acs"));
        assertEquals(activity.getString(R.string.my2c2pSDK_invalid_sdk), response().getFailReason());
        start(new Intent(context, OTPActivity.class).putExtra("My2c2pSDK", sdk));
        assertEquals(activity.getString(R.string.my2c2pSDK_invalid_open_url), response().getFailReason());
        assertEquals("501", response().getRespCode());
    }

    @Test
    public void fatalLoadErrorFailsWith500() throws Exception {
        startWithPayment();
        client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "down", "https://acs.unionpay.com/x");
        assertFalse(activity.isFinishing());
        client().onReceivedError(webView, 500, "Server error", gateway.url("/gateway/acs"));
        assertTrue(activity.isFinishing());
        assertEquals("500", response().getRespCode());
        assertEquals("Server error , Please try again.", response().getFailReason());
    }

    @Test
    public void cancelOrCloseByPageAndChannel() throws Exception {
        startWithPayment();
        load("https://pay.example.com/payment/pay/slip");
        assertEquals(activity.getString(R.string.my2c2pSDK_close), cancelButton().getText().toString());
        cancelButton().performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("301", response().getRespCode());

        sdk.paymentChannel = My2c2pSDK.PaymentChannel.ONE_TWO_THREE;
        startWithPayment();
        load(gateway.url("/gateway/acs"));
        assertEquals(activity.getString(R.string.my2c2pSDK_btn_cancel), cancelButton().getText().toString());
        cancelButton().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void alipayUrlsGoThroughPayTask() throws Exception {
        sdk.paymentChannel = My2c2pSDK.PaymentChannel.ALIPAY;
        startWithPayment();
        String page = gateway.url("/gateway/acs?ref=1");
        assertTrue(client().shouldOverrideUrlLoading(webView, page));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertTrue(client().shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
    }
}
