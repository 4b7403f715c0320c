/*
 * Turns the JSON returned by PaymentLoader into the next step of a payment. handleResult maps the
 * JSON to My2c2pResponse and checks TLS support for codes 1000 and 1001. It then decrypts the
 * Base64 raw field into XML and reads that as JSON under PaymentResponse. Finally it branches on
 * the response code: open an OTP screen, open a browser, open a payment app, or return the result
 * to the calling app. The sdk.paymentUI flag picks the error style: a dialog that keeps the user
 * on screen, or finishing My3DSActivity with a code and reason.
 */
package com.garrovo.my2c2psdk.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.connections.NetworkUtils;
import com.garrovo.my2c2psdk.connections.PaymentLoader;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.cores.OTPActivity;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.MobilePaymentUtils;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import com.google.gson.GsonBuilder;

import java.util.Map;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class ResponseCallback extends PaymentLoader.PaymentLoaderCallbacks {

    /**
     * The fragment supplies the sdk settings, merchant info, resources and host activity that
     * every branch reports through.
     */
    public final BaseFragment fragment;


    /**
     * The context, parameters, URL and skipDecryption flag go to the PaymentLoader callback base
     * unchanged.
     */
    public ResponseCallback(BaseFragment fragment, Context context, Map<String, String> parameters, String url, boolean skipDecryption) {
        super(context, parameters, url, skipDecryption);
        this.fragment = fragment;
    }

    @Override
    public void handleResult(PaymentLoader loader, JSONObject result) {
        try {
            // Gson maps the result's JSON fields onto My2c2pResponse, so the code below reads the
            // codes through its getters.
            My2c2pResponse response = new GsonBuilder().create().fromJson(result.toString(), My2c2pResponse.class);

            if (response.getRespCode().equals("1000") || response.getRespCode().equals("1001")) {
                // Only codes 1000 and 1001 need this check. When it fails, the method returns
                // before decrypting anything: it shows a dialog when the UI is on, or finishes
                // with code 58 when it is off.
                if (!PaymentUtils.isTlsSupported(true)) {
                    if (fragment.sdk.paymentUI) {
                        DialogUtils.showDialog(fragment.getActivity(), fragment.getResources().getString(R.string.my2c2pSDK_err_sdk_tls_not_supported_ui));
                    } else {
                        String failReason = fragment.getResources().getString(R.string.my2c2pSDK_err_sdk_tls_not_supported);
                        ((My3DSActivity) fragment.getActivity()).finishWithResponse("58", failReason, null);
                    }
                    return;
                }
            }
            // Every remaining path needs the decrypted payload. The raw field is Base64-decoded,
            // decrypted with the activity as context, and the XML is converted with
            // PaymentResponse as the root element.
            String stringXML = NetworkUtils.decrypt(fragment.getActivity(), Base64.decode(response.getRaw()));
            JSONObject resultParam = PaymentUtils.xmlToJson(stringXML, "PaymentResponse");
            // A null conversion ends the payment with code 501. An exception thrown anywhere in
            // the method ends it the same way, with the exception's message as the reason.
            if (resultParam != null) {
                // openURL defaults to an empty string when absent, so the isNotEmpty checks below
                // treat a missing URL and an empty one alike.
                String openUrl = resultParam.optString("openURL", "");
                if (response.getRespCode().equals("1000")) {
                    // Open URL
                    if (!PaymentUtils.isNotEmpty(openUrl)) {
                        if (fragment.sdk.paymentUI) {
                            DialogUtils.showDialog(fragment.getActivity(), "Open Url not found.");
                        } else {
                            ((My3DSActivity) fragment.getActivity()).finishWithResponse("501", "Open Url not found.", null);
                        }
                    } else {
                        // The OTP screen gets the whole sdk object and the URL, and its outcome
                        // comes back to the fragment under OTP_REQUEST_CODE.
                        Intent intent = new Intent(fragment.getActivity(), OTPActivity.class);
                        intent.putExtra("My2c2pSDK", fragment.sdk);
                        intent.putExtra("MY2C2P_OPEN_URL", openUrl);
                        fragment.startActivityForResult(intent, BaseFragment.OTP_REQUEST_CODE);
                    }
                } else if (response.getRespCode().equals("1001")) {
                    // Open URL
                    if (PaymentUtils.isNotEmpty(openUrl)) {
                        // The redirecting flag is set before leaving for an external app and
                        // cleared again when no activity can handle the URL, so it stays true only
                        // when a redirect actually started.
                        BaseFragment.setRedirecting(fragment, true);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                        try {
                            fragment.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            BaseFragment.setRedirecting(fragment, false);
                            if (fragment.sdk.paymentUI) {
                                DialogUtils.showDialog(fragment.getActivity(), "Web browser app not found.");
                            } else {
                                ((My3DSActivity) fragment.getActivity()).finishWithResponse("501", "Web browser app not found.", null);
                            }
                        }
                    } else {
                        if (fragment.sdk.paymentUI) {
                            DialogUtils.showDialog(fragment.getActivity(), "Open Url not found.");
                        } else {
                            ((My3DSActivity) fragment.getActivity()).finishWithResponse("501", "Open Url not found.", null);
                        }
                    }
                } else if (response.getRespCode().equals("1002")) {
                    // appURL is tried first, and openUrl serves only as a fallback when no app
                    // handles appURL; this branch reports an error only when both are empty.
                    // Example: with no payment app installed and openUrl set, the user goes to the
                    // browser; with openUrl empty, the message names the payment channel instead.
                    String appURL = resultParam.optString("appURL", "");
                    if (!PaymentUtils.isNotEmpty(openUrl) && !PaymentUtils.isNotEmpty(appURL)) {
                        if (fragment.sdk.paymentUI) {
                            DialogUtils.showDialog(fragment.getActivity(), "Open Url and App Url not found.");
                        } else {
                            ((My3DSActivity) fragment.getActivity()).finishWithResponse("501", "Open Url and App Url not found.", null);
                        }
                    } else {
                        BaseFragment.setRedirecting(fragment, true);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appURL));
                        try {
                            fragment.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            BaseFragment.setRedirecting(fragment, false);
                            if (!PaymentUtils.isNotEmpty(openUrl)) {
                                if (fragment.sdk.paymentUI) {
                                    DialogUtils.showDialog(fragment.getActivity(), fragment.sdk.paymentChannel + " app not installed.");
                                } else {
                                    ((My3DSActivity) fragment.getActivity()).finishWithResponse("501", fragment.sdk.paymentChannel + " app not installed.", null);
                                }
                            } else {
                                BaseFragment.setRedirecting(fragment, true);
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                                try {
                                    fragment.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                    BaseFragment.setRedirecting(fragment, false);
                                    if (fragment.sdk.paymentUI) {
                                        DialogUtils.showDialog(fragment.getActivity(), "Web browser app not found.");
                                    } else {
                                        ((My3DSActivity) fragment.getActivity()).finishWithResponse("501", "Web browser app not found.", null);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Back to Caller App
                    String encryptHashValue = null;
                    // The hash covers the merchant ID, transaction reference and amount,
                    // concatenated in that order and keyed with the secret key. With no secret key
                    // no hash is built, and the response passes through unchecked.
                    if (PaymentUtils.isNotEmpty(fragment.sdk.secretKey)) {
                        encryptHashValue = PaymentUtils.generateHash((response.getMerchantID() + response.getTranRef() + response.getAmount()), fragment.sdk.secretKey);
                    }
                    // Only codes 00 and 32 are verified, and the comparison ignores case. A
                    // mismatch swaps in a new failed response with code 99, so the caller never
                    // receives the unverified one.
                    if (encryptHashValue != null && (response.getRespCode().equals("00") || response.getRespCode().equals("32"))) {
                        if (!response.getHashValue().equalsIgnoreCase(encryptHashValue)) {
                            response = new My2c2pResponse();
                            response.setStatus("F");
                            response.setFailReason("HashValue does not match");
                            response.setRespCode("99");
                        }
                    }

                    // Without the payment UI, the result always goes straight back as RESULT_OK,
                    // whatever the code.
                    if (fragment.sdk.paymentUI) {
                        // With the UI, the result returns at once when there is no merchant info
                        // or the merchant asks for an immediate redirect. Otherwise only code 00
                        // returns, and any other code stays on screen showing its fail reason.
                        if (fragment.merchantInfo == null) {
                            Intent intent = new Intent();
                            intent.putExtra("Response", response);
                            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                            fragment.getActivity().finish();
                        } else if (fragment.merchantInfo.getMerchant().getAutoRedirectImmediate()) {
                            Intent intent = new Intent();
                            intent.putExtra("Response", response);
                            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                            fragment.getActivity().finish();
                        } else {
                            if (response.getRespCode().equals("00")) {
                                Intent intent = new Intent();
                                intent.putExtra("Response", response);
                                fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                                fragment.getActivity().finish();
                            } else {
                                DialogUtils.showDialog(fragment.getActivity(), response.getFailReason());
                                if (fragment.sdk.paymentUI && MobilePaymentUtils.isMobilePayment(fragment.sdk)) {
                                    // Posting to a Handler runs showOptionsOrCancel after the
                                    // current callback returns, once the fail-reason dialog has
                                    // already been shown.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((My3DSActivity) fragment.getActivity()).showOptionsOrCancel();
                                        }
                                    });
                                }
                            }
                        }
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("Response", response);
                        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        fragment.getActivity().finish();
                    }
                }
            } else {
                ((My3DSActivity) fragment.getActivity()).finishWithResponse("501", "Exception thrown while convert XML to JSON", null);
            }
        } catch (Exception ex) {
            ((My3DSActivity) fragment.getActivity()).finishWithResponse("501", ex.getMessage(), null);
        }
    }

    @Override
    public void onError(PaymentLoader loader, JSONObject errorParam) {
        // Connection failures always finish with code 501 and pass the loader's error JSON
        // through.
        String message = fragment.getResources().getString(R.string.my2c2pSDK_err_connection);
        ((My3DSActivity) fragment.getActivity()).finishWithResponse("501", message, errorParam);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject result) {
        super.onLoadFinished(loader, result);
        // Destroy Loader
        LoaderManager.getInstance(fragment.getActivity()).destroyLoader(loader.getId());
        BaseFragment.getHandler(fragment).sendEmptyMessage(0);


    }
}
