/*
 * Loader callback that turns the payment server's reply into a My2c2pResponse and returns it to
 * the host activity. handleResult Base64-decodes and decrypts the "raw" field, converts the XML to
 * JSON and maps it with Gson. It then checks the hash when a secret key is set and fills gaps for
 * the 123 channel. Finally it either finishes the activity with the response or shows a dialog.
 * Parse, decrypt and connection failures go through My3DSActivity.finishWithResponse with code
 * "501", so the cast needs the host activity to be a My3DSActivity. onLoadFinished destroys the
 * loader and sends message 0 to the fragment's handler.
 */
package com.garrovo.my2c2psdk.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.connections.NetworkUtils;
import com.garrovo.my2c2psdk.connections.PaymentLoader;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import com.google.gson.GsonBuilder;

import java.util.Map;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class PaymentResponseCallback extends PaymentLoader.PaymentLoaderCallbacks
{
    public final BaseFragment fragment;

    public PaymentResponseCallback(BaseFragment fragment, Context context, Map params, String url, boolean skipDecryption) {
        super(context, params, url, skipDecryption);
        this.fragment = fragment;
    }

    @Override
    public void handleResult(PaymentLoader loader, JSONObject result) {
        try {
            // A missing "raw" defaults to an empty string. Any exception from decoding, decrypting
            // or parsing lands in the catch below and is reported as 501 with its message.
            String raw = result.optString("raw", "");
            String xml = NetworkUtils.decrypt(this.fragment.getActivity(), Base64.decode(raw));
            // Inquiry replies are read under PaymentInquiryRes; anything else is read as
            // PaymentResponse.
            String rootTag = xml.contains("PaymentInquiryRes") ? "PaymentInquiryRes" : "PaymentResponse";
            JSONObject json = PaymentUtils.xmlToJson(xml, rootTag);
            if (json != null) {
                My2c2pResponse response = new GsonBuilder().create().fromJson(json.toString(), My2c2pResponse.class);
                // Keeps the payload exactly as received next to the parsed fields.
                response.setRaw(raw);
                String hash = null;
                if (PaymentUtils.isNotEmpty(this.fragment.sdk.secretKey)) {
                    // The hash input is merchant ID, transaction ref and amount joined in that
                    // order and keyed with sdk.secretKey. With no key, hash stays null and the
                    // check below is skipped.
                    hash = PaymentUtils.generateHash(response.getMerchantID() + response.getTranRef() + response.getAmount(), this.fragment.sdk.secretKey);
                }

                // Reject successful or pending responses whose hash does not match
                if (hash != null && (response.getRespCode().equals("00") || response.getRespCode().equals("32") || response.getRespCode().equals("001") || response.getRespCode().equals("000")) && !response.getHashValue().equalsIgnoreCase(hash)) {
                    // The server's response is discarded entirely. The new one carries only status
                    // F, code 99 and the reason, and because 99 is not 000, the 123 block below
                    // may then fill its other fields from the request.
                    response = new My2c2pResponse();
                    response.setStatus("F");
                    response.setFailReason("HashValue does not match");
                    response.setRespCode("99");
                }

                // Fill missing fields of a 123 response from the request
                if (this.fragment.sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE) && !response.getRespCode().equals("000")) {
                    if (PaymentUtils.isEmpty(response.getVersion())) {
                        response.setVersion(this.fragment.sdk.version);
                    }

                    if (PaymentUtils.isEmpty(response.getMerchantID())) {
                        response.setMerchantId(this.fragment.sdk.merchantID);
                    }

                    if (PaymentUtils.isEmpty(response.getSubMerchantID())) {
                        response.setSubMerchantId(this.fragment.sdk.subMerchantID);
                    }

                    if (PaymentUtils.isEmpty(response.getAmount())) {
                        response.setAmount(PaymentUtils.formatAmount(this.fragment.sdk.currencyCode, this.fragment.sdk.amount));
                    }

                    if (PaymentUtils.isEmpty(response.getUniqueTransactionCode())) {
                        response.setUniqueTransactionCode(this.fragment.sdk.uniqueTransactionCode);
                    }

                    if (PaymentUtils.isEmpty(response.getPaymentChannel())) {
                        // Defaults to "003" when sdk.channelCode equals WEBPAY ignoring case,
                        // otherwise to "002".
                        response.setPaymentChannel(this.fragment.sdk.channelCode.equalsIgnoreCase("WEBPAY") ? "003" : "002");
                    }
                }

                // Every path that hands the response back uses Activity.RESULT_OK with the response
                // under the "Response" extra, even for failures.
                if (!this.fragment.sdk.paymentUI) {
                    // Without the SDK's own payment UI, the response always goes straight back to
                    // the caller.
                    Intent intent = new Intent();
                    intent.putExtra("Response", response);
                    this.fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    this.fragment.getActivity().finish();
                } else {
                    // With the UI, the result also returns at once when merchantInfo is missing or
                    // the merchant asks for an immediate redirect.
                    if (this.fragment.merchantInfo == null) {
                        Intent intent = new Intent();
                        intent.putExtra("Response", response);
                        this.fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        this.fragment.getActivity().finish();
                        return;
                    } else if ( this.fragment.merchantInfo.getMerchant().getAutoRedirectImmediate()) {
                        Intent intent = new Intent();
                        intent.putExtra("Response", response);
                        this.fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        this.fragment.getActivity().finish();
                        return;
                    } else {
                        // Any code other than 00, 001 or 000, including 32 and 99, keeps the
                        // activity open with a dialog showing failReason. The exception is a
                        // merchant with exactly one payment option, where the failure is returned
                        // instead.
                        if (!response.getRespCode().equals("00") && !response.getRespCode().equals("001") && !response.getRespCode().equals("000")) {
                            if (this.fragment.merchantInfo.getMerchantPaymentOption() != null && this.fragment.merchantInfo.getMerchantPaymentOption().getPaymentOptionList().size() == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("Response", response);
                                this.fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                                this.fragment.getActivity().finish();
                                return;
                            }

                            DialogUtils.showDialog(this.fragment.getActivity(), response.getFailReason());
                            return;
                        }

                        Intent intent = new Intent();
                        intent.putExtra("Response", response);
                        this.fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        this.fragment.getActivity().finish();
                    }
                }
            } else {
                ((My3DSActivity)this.fragment.getActivity()).finishWithResponse("501", "Exception thrown while convert XML to JSON", null);
            }
        } catch (Exception e) {
            ((My3DSActivity)this.fragment.getActivity()).finishWithResponse("501", e.getMessage(), null);
        }

    }

    @Override
    public void onError(PaymentLoader loader, JSONObject result) {
        ((My3DSActivity)this.fragment.getActivity()).finishWithResponse("501", this.fragment.getResources().getString(R.string.my2c2pSDK_err_connection), result);
    }

    /**
     * Runs the base handling first, then removes the loader by id and sends an empty message 0 to
     * the fragment's handler.
     */
    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        super.onLoadFinished(loader, data);
        LoaderManager.getInstance(this.fragment.getActivity()).destroyLoader(loader.getId());
        BaseFragment.getHandler(this.fragment).sendEmptyMessage(0);
    }
}
