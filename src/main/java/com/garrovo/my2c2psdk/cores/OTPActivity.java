/*
 * Hosts a WebView that walks the user through a payment page flow and returns the outcome as a
 * My2c2pResponse through setResult. onCreate reads the SDK object and start URL from the intent
 * and loads that URL with JavaScript enabled. PaymentWebViewClient classifies each page URL to
 * label, show or hide the cancel button. When a finished page matches the configured term URL, it
 * injects a script that hands the page's paymentResponse value to PaymentCallback. PaymentCallback
 * decrypts, parses and hash-checks that value, then finishes. resultPageLoaded, set by the client
 * and cleared at every page start, gates that callback.
 */
package com.garrovo.my2c2psdk.cores;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.connections.NetworkUtils;
import com.garrovo.my2c2psdk.utils.ChannelUtils;
import com.garrovo.my2c2psdk.utils.FontUtils;
import com.garrovo.my2c2psdk.utils.PaymentException;
import com.garrovo.my2c2psdk.utils.PaymentUtils;
import com.google.gson.GsonBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class OTPActivity extends BaseSdkActivity {

    private LinearLayout rootLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private Button cancelButton;
    /**
     * True while the progress bar is shown for a page load; onPageStarted and onPageFinished check
     * it so the bar is shown or hidden only once per transition.
     */
    private boolean loading = false;
    private String openUrl, termUrl, termUrlRegex;
    private My2c2pSDK paymentSdk;
    /**
     * Set only when a finished page matched the term URL and cleared at every page start;
     * PaymentCallback ignores calls while it is false, so only the matched page can deliver a
     * result.
     */
    private boolean resultPageLoaded = false;

    /**
     * Flags describing the most recently finished URL, recomputed by matchPageUrls on every
     * onPageFinished and read by shouldShowCloseButton.
     */
    public boolean isPaywith123Process = false;
    public boolean isMerchantSlipPage = false;
    public boolean isPaymentSlipPage = false;
    public boolean isPaymentResultPage = false;
    public boolean isWebPaymentResultPage = false;
    public boolean isAlreadyPaidPage = false;
    public boolean isRedirectToMerchantPage = false;
    public boolean is123PaymentPage = false;
    public boolean is123MerchantPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my2c2p_otp);
        FontUtils.init(this);
        FontUtils.overrideFonts(this, findViewById(android.R.id.content));
        termUrl = "";
        rootLayout = findViewById(R.id.ll_root);
        progressBar = findViewById(R.id.pb_loading);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));
        // Both the SDK object under "My2c2pSDK" and a non-empty "MY2C2P_OPEN_URL" are required;
        // missing either ends the activity through finishWithError before any WebView is created.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // My2c2pSDK
            paymentSdk = bundle.getParcelable("My2c2pSDK");
            if (paymentSdk == null) {
                finishWithError(getResources().getString(R.string.my2c2pSDK_invalid_sdk));
                return;
            }
            String apiACSUrl = "";
            if (paymentSdk.productionMode) {
                apiACSUrl = My2c2pConfig.getInstance(OTPActivity.this).apiACSUrlProd;
            } else {
                apiACSUrl = My2c2pConfig.getInstance(OTPActivity.this).apiACSUrl;
            }
            // The term URL and its regex follow the same production flag, so onPageFinished
            // compares pages against the environment the SDK was started in.
            termUrl = paymentSdk.productionMode? My2c2pConfig.getInstance(OTPActivity.this).apiTermUrlProd: My2c2pConfig.getInstance(OTPActivity.this).apiTermUrl;
            termUrlRegex = paymentSdk.productionMode? My2c2pConfig.getInstance(OTPActivity.this).apiTermUrlProdRegex: My2c2pConfig.getInstance(OTPActivity.this).apiTermUrlRegex;
            // openUrl
            openUrl = bundle.getString("MY2C2P_OPEN_URL");
        }
        if (openUrl == null || openUrl.isEmpty()) {
            finishWithError(getResources().getString(R.string.my2c2pSDK_invalid_open_url));
            return;
        }
        // loading is set before the first load so onPageStarted does not show the progress bar a
        // second time.
        progressBar.setVisibility(View.VISIBLE);
        loading = true;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, 101);
        webView = new WebView(this);
        webView.setLayoutParams(layoutParams);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new PaymentWebViewClient());
        // support to zoom and show everything of webpage
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // support to store local storage/cookies/login session
        webView.getSettings().setDomStorageEnabled(true);
        // avoid to cache
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        PaymentCallback paymentCallback = new PaymentCallback();
        // The name "HTMLOUT" must match window.HTMLOUT in the script injected by onPageFinished,
        // or the result never reaches PaymentCallback.
        webView.addJavascriptInterface(paymentCallback, "HTMLOUT");
        webView.loadUrl(openUrl);
        rootLayout.addView(webView);
    }

    /**
     * Back is ignored, so the screen closes only through the cancel button, a delivered result or
     * a load error.
     */
    @Override
    public void onBackPressed() {}

    public static void onCancelClicked(OTPActivity activity) {
        activity.finishAsCanceled();
    }

    /**
     * cancelPayment runs first for every cancel. Channels for which ChannelUtils.returnsOkOnCancel
     * is true get RESULT_OK with an empty response. All others get RESULT_CANCELED with status C
     * and code 301.
     */
    private void finishAsCanceled() {
        PaymentUtils.cancelPayment(this);
        Intent intent = new Intent();
        My2c2pResponse response = new My2c2pResponse();
        int resultCode;
        if (ChannelUtils.returnsOkOnCancel(paymentSdk.paymentChannel)) {
            intent.putExtra("Response", response);
            resultCode = Activity.RESULT_OK;
        } else {
            response.setStatus("C");
            response.setRespCode("301");
            response.setFailReason("The transaction is canceled");
            intent.putExtra("Response", response);
            resultCode = Activity.RESULT_CANCELED;
        }
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Setup failures are reported as status F, code 501 with RESULT_OK, so callers tell errors
     * apart by the response rather than by the result code.
     */
    private void finishWithError(String error) {
        Intent intent = new Intent();
        My2c2pResponse response = new My2c2pResponse();
        response.setStatus("F");
        response.setRespCode("501");
        response.setFailReason(error);
        intent.putExtra("Response", response);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Returns false only for ERROR_HOST_LOOKUP on a URL containing the host string checked here,
     * which leaves that case to the WebView. The same error on any other URL, or any other error
     * on that host, counts as fatal and closes the screen.
     */
    private boolean isFatalError(String url, int errorCode) {
        if (!url.contains("unionpay.com") || errorCode != WebViewClient.ERROR_HOST_LOOKUP) {
            return true;
        }
        return false;
    }

    /**
     * Each pattern uses matches(), so it must cover the whole URL; for example the slip pattern
     * ends at /pay/slip and fails once a query string follows. An exception stops the updates and
     * leaves later flags at their values from the previous page.
     */
    private void matchPageUrls(String url) {
        try {
            isPaywith123Process = Pattern.compile("(?i)^https://([a-zA-Z0-9.]+)/payment/paywith123process.aspx([?a-zA-Z0-9=&]*)", Pattern.CASE_INSENSITIVE).matcher(url).matches();
            isMerchantSlipPage = Pattern.compile("(?i)^https://([a-zA-Z0-9.]+)/PaymentMerchant/PaymentSlip/Generic/([?a-zA-Z0-9=&/]+)", Pattern.CASE_INSENSITIVE).matcher(url).matches();
            isPaymentSlipPage = Pattern.compile("(?i)^https://([a-zA-Z0-9./]+)/payment/pay/slip", Pattern.CASE_INSENSITIVE).matcher(url).matches();
            isPaymentResultPage = Pattern.compile("(?i)^https://([a-zA-Z0-9.]+)/payment/result([?a-zA-Z0-9=&.]*)\\?response=([?a-zA-Z0-9=&]+)", Pattern.CASE_INSENSITIVE).matcher(url).matches();
            isWebPaymentResultPage = Pattern.compile("(?i)^https://([a-zA-Z0-9.]+)/PaymentMerchant/webpayment/result/\\?paymentCode=([?a-zA-Z0-9=&]+)", Pattern.CASE_INSENSITIVE).matcher(url).matches();
            isAlreadyPaidPage = Pattern.compile("(?i)^https://([a-zA-Z0-9.]+)/PaymentMerchant/PaymentSlip/AlreadyPaid/([?a-zA-Z0-9=&/]+)", Pattern.CASE_INSENSITIVE).matcher(url).matches();
            isRedirectToMerchantPage = Pattern.compile("(?i)^https://([a-zA-Z0-9.]+)/PaymentMerchant/PaymentSlip/RedirectToMerchant/([?a-zA-Z0-9=&/]+)", Pattern.CASE_INSENSITIVE).matcher(url).matches();
            is123PaymentPage = Pattern.compile("(?i)^https://(.*123.*).2c2p.com/payment/(.+?)", Pattern.CASE_INSENSITIVE).matcher(url).matches();
            is123MerchantPage = Pattern.compile("(?i)^https://(.*123.*).2c2p.com/PaymentMerchant/(.+?)", Pattern.CASE_INSENSITIVE).matcher(url).matches();
        } catch (Exception e) {}
    }

    /**
     * Any page flag, or a channel code of WEBPAY, switches the button label from cancel to close.
     */
    private static boolean shouldShowCloseButton(OTPActivity otpActivity) {
        if (otpActivity.isPaymentResultPage
                || otpActivity.isWebPaymentResultPage
                || otpActivity.isPaymentSlipPage
                || otpActivity.isPaywith123Process
                || otpActivity.isMerchantSlipPage
                || otpActivity.isAlreadyPaidPage
                || otpActivity.isRedirectToMerchantPage
                || otpActivity.is123PaymentPage
                || otpActivity.is123MerchantPage
                || otpActivity.paymentSdk.channelCode.equals("WEBPAY")) {
            return true;
        }
        return false;
    }

    /**
     * Exposed to page JavaScript as HTMLOUT. The bridge calls my2c2pCallback off the main thread,
     * so the work is posted to the UI thread.
     */
    public class PaymentCallback {
        @JavascriptInterface
        public void my2c2pCallback(final String html) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Calls from pages that were not matched as the result page are dropped.
                    if (!resultPageLoaded) {
                        return;
                    }
                    try {
                        progressBar.setVisibility(View.INVISIBLE);
                        loading = false;
                        // The SDK's private key is registered with the config before the
                        // Base64-decoded text is decrypted.
                        My2c2pConfig.initPK(OTPActivity.this, paymentSdk.privateKey);
                        String decryptedMsg = NetworkUtils.decrypt(OTPActivity.this, Base64.decode(html));
                        // When decryption yields null no result is set here, and the activity
                        // still finishes below.
                        if (decryptedMsg != null) {
                            Intent intent = new Intent();
                            // The decrypted text is XML with root PaymentResponse; it is converted
                            // to JSON and mapped onto My2c2pResponse by Gson, and the encrypted
                            // text is kept as the raw value.
                            JSONObject jsonObject = PaymentUtils.xmlToJson(decryptedMsg, "PaymentResponse");
                            My2c2pResponse response = null;
                            if (jsonObject != null) {
                                response = new GsonBuilder().create().fromJson(jsonObject.toString(), My2c2pResponse.class);
                                response.setRaw(html);
                                String hashValue = null;
                                // The hash is computed only when a secret key is set, over
                                // merchantID, tranRef and amount concatenated in that order.
                                if (PaymentUtils.isNotEmpty(paymentSdk.secretKey)) {
                                    hashValue = PaymentUtils.generateHash(response.getMerchantID()+response.getTranRef()+response.getAmount(), paymentSdk.secretKey);
                                }
                                // Only the codes 00, 000, 001 and 32 are checked; a mismatch,
                                // compared ignoring case, replaces the whole response with status
                                // F and code 301. With no secret key the response is returned
                                // unchecked. A null respCode or hashValue throws and ends in the
                                // generic catch.
                                if (hashValue != null &&
                                        (response.getRespCode().equals("00") ||
                                                response.getRespCode().equals("000") ||
                                                response.getRespCode().equals("001") ||
                                                response.getRespCode().equals("32")) &&
                                        !response.getHashValue().equalsIgnoreCase(hashValue)) {
                                    response = new My2c2pResponse();
                                    response.setStatus("F");
                                    response.setFailReason("HashValue does not match");
                                    response.setRespCode("301");
                                }
                            } else {
                                response = new My2c2pResponse();
                                response.setStatus("F");
                                response.setFailReason("Exception thrown while convert XML to JSON");
                                response.setRespCode("501");
                            }
                            intent.putExtra("Response", response);
                            OTPActivity.this.setResult(Activity.RESULT_OK, intent);
                        }
                        // The success path finishes and returns here; both catch paths set a 501
                        // result and fall through to the finish below.
                        finish();
                        return;
                    } catch (PaymentException e) {
                        e.printStackTrace();
                        Intent intent = new Intent();
                        My2c2pResponse response = new My2c2pResponse();
                        response.setStatus("F");
                        response.setFailReason(e.getMessage());
                        response.setRespCode("501");
                        intent.putExtra("Response", response);
                        OTPActivity.this.setResult(Activity.RESULT_OK, intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Intent intent = new Intent();
                        My2c2pResponse response = new My2c2pResponse();
                        response.setStatus("F");
                        response.setRespCode("501");
                        response.setFailReason("parsing error");
                        intent.putExtra("Response", response);
                        OTPActivity.this.setResult(Activity.RESULT_OK, intent);
                    }
                    finish();
                }
            });
        }
    }

    /**
     * onPageStarted arms a timeout and hides the cancel button, and onPageFinished classifies the
     * URL and detects the result page. onReceivedError ends the flow on fatal errors, and
     * shouldOverrideUrlLoading routes URLs for the ALIPAY channel.
     */
    public class PaymentWebViewClient extends WebViewClient {
        private boolean pageLoading = false;
        /**
         * Fires 62 000 ms after it is posted and shows the cancel button only if a page is still
         * loading, so a stalled page can still be left.
         */
        private Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if(pageLoading && cancelButton != null){
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        };

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            // Cleared on every start so a result callback cannot come from a page that
            // onPageFinished has not matched again.
            resultPageLoaded = false;
            try {
                // hide cancel button for 2c2p process
                if(cancelButton != null) {
                    // A timeout is posted for every page start; only the non-result branch of
                    // onPageFinished removes it.
                    cancelButton.postDelayed(timeoutRunnable, 62 * 1000);
                    // The button keeps its state only for the ONE_TWO_THREE channel with a channel
                    // code other than WEBPAY. Every other combination hides it until the page
                    // finishes or the timeout fires.
                    if (paymentSdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)) {
                        if (paymentSdk.channelCode.equals("WEBPAY")) {
                            cancelButton.setVisibility(View.GONE);
                        }
                    } else {
                        cancelButton.setVisibility(View.GONE);
                    }
                }
                if (!loading) {
                    if (progressBar == null) {
                        progressBar = findViewById(R.id.pb_loading);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    loading = true;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageLoading = false;
            String urlWithoutQueryParams = url;
            if(url.indexOf("?") != -1){
                urlWithoutQueryParams = url.substring(0, url.indexOf("?"));
            }
            try {
                matchPageUrls(url);
                if (cancelButton != null && timeoutRunnable != null) {
                    // On result pages pageLoading is set back to true and the pending timeout is
                    // kept, so the timeout can still show the button after 62 s. On other pages
                    // the button is shown and the timeout removed.
                    if (isPaymentResultPage || isWebPaymentResultPage) {
                        pageLoading = true;
                        cancelButton.setVisibility(View.GONE);
                    } else {
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.removeCallbacks(timeoutRunnable);
                    }
                }
                // set text show cancel button
                if(shouldShowCloseButton(OTPActivity.this)){
                        cancelButton.setText(getResources().getString(R.string.my2c2pSDK_close));
                    } else {
                    cancelButton.setText(getResources().getString(R.string.my2c2pSDK_btn_cancel));
                }
                if (loading) {
                    if (progressBar == null) {
                        progressBar = findViewById(R.id.pb_loading);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    loading = false;
                }
                if (termUrl != null && termUrlRegex != null) {
                    try {
                        Pattern pattern = Pattern.compile(termUrlRegex);
                        String urlWithoutPath = "";
                        Matcher matcher;
                        matcher = pattern.matcher(termUrl);
                        if (matcher.find() && matcher.groupCount() > 1) {
                            StringBuilder builder = new StringBuilder(matcher.group(0));
                            builder.replace(matcher.start(1), matcher.end(1), "");
                            urlWithoutPath = builder.toString();
                        }
                        String urlWithoutPathFromRedirectUrl = "";
                        matcher = pattern.matcher(urlWithoutQueryParams);
                        if (matcher.find() && matcher.groupCount() > 1) {
                            StringBuilder builder = new StringBuilder(matcher.group(0));
                            builder.replace(matcher.start(1), matcher.end(1), "");
                            urlWithoutPathFromRedirectUrl = builder.toString();
                        }
                        if (!urlWithoutPath.isEmpty() && !urlWithoutPathFromRedirectUrl.isEmpty() && urlWithoutPath.equalsIgnoreCase(urlWithoutPathFromRedirectUrl)) {
                            if(cancelButton != null){
                                cancelButton.setVisibility(View.GONE);
                            }
                            resultPageLoaded = true;
                            // The injected script reads the value of the element with id
                            // paymentResponse and passes it to PaymentCallback.my2c2pCallback;
                            // resultPageLoaded is set first so the callback accepts it.
                            view.loadUrl("javascript:( function () { var resultSrc = document.getElementById(\"paymentResponse\").value; window.HTMLOUT.my2c2pCallback(resultSrc); } ) ()");
                        }
                        if(urlWithoutPath.isEmpty() && urlWithoutPathFromRedirectUrl.isEmpty()) {
                            if(termUrl.replaceAll("(https:|http:)", "").equalsIgnoreCase(urlWithoutQueryParams.replaceAll("(https:|http:)", ""))) {
                                if(cancelButton != null){
                                    cancelButton.setVisibility(View.GONE);
                                }
                                resultPageLoaded = true;
                                view.loadUrl("javascript:( function () { var resultSrc = document.getElementById(\"paymentResponse\").value; window.HTMLOUT.my2c2pCallback(resultSrc); } ) ()");
                            }
                        }
                    } catch (Exception e) {
                        // An exception in the regex step, such as an invalid pattern, falls back
                        // to the same scheme-free comparison.
                        if(termUrl.replaceAll("(https:|http:)", "").equalsIgnoreCase(urlWithoutQueryParams.replaceAll("(https:|http:)", ""))) {
                            if(cancelButton != null){
                                cancelButton.setVisibility(View.GONE);
                            }
                            resultPageLoaded = true;
                            view.loadUrl("javascript:( function () { var resultSrc = document.getElementById(\"paymentResponse\").value; window.HTMLOUT.my2c2pCallback(resultSrc); } ) ()");
                        }
                    }
                }
            } catch (Exception e) {
                // Any other failure while handling the finished page leaves the cancel button
                // visible so the user can still leave.
                if(cancelButton != null) {
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Fatal errors end the activity with status F, code 500 and RESULT_OK. The fail reason
            // is the WebView's description plus a retry hint, or a fixed connection message when
            // the description is empty.
            if (isFatalError(failingUrl, errorCode)) {
                loading = false;
                progressBar.setVisibility(View.INVISIBLE);
                Intent intent = new Intent();
                My2c2pResponse response = new My2c2pResponse();
                response.setStatus("F");
                response.setFailReason((description != null && !description.isEmpty())? description + " , Please try again.": "Couldn't connect to server, Please try again.");
                response.setRespCode("500");
                intent.putExtra("Response", response);
                OTPActivity.this.setResult(Activity.RESULT_OK, intent);
                OTPActivity.this.finish();
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // URLs starting with alipays are never loaded in the WebView; returning true drops
            // them.
            if (url != null && url.startsWith("alipays")) {
                return true;
            }
            if (url != null) {
                // For the ALIPAY channel the payment library is first looked up by class name, so
                // this path still runs when that library is absent from the app.
                if (paymentSdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.ALIPAY)) {
                    boolean isHasAlipayClientClass = false;
                    try {
                        Class.forName("com.alipay.sdk.app.PayTask");
                        isHasAlipayClientClass = true;
                    } catch (NoClassDefFoundError | ClassNotFoundException ex) { }
                    if (isHasAlipayClientClass) {
                        final PayTask alipayTask = new PayTask(OTPActivity.this);
                        // When the library does not intercept the URL, it is loaded directly. When
                        // it does, its callback later loads a non-empty return URL on the UI
                        // thread. Either way true is returned, so the WebView never loads the URL
                        // on its own.
                        if (!alipayTask.payInterceptorWithUrl(url, true, new H5PayCallback() {
                            @Override
                            public void onPayResult(final H5PayResultModel alipayResult) {
                                final String returnUrl = alipayResult.getReturnUrl();
                                if (!TextUtils.isEmpty(returnUrl)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.loadUrl(returnUrl);
                                        }
                                    });
                                }
                            }
                        })) {
                            view.loadUrl(url);
                        }
                        return true;
                    }
                }
            }
            // Other channels and a null URL fall back to the default WebViewClient handling.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
