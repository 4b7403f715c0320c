/*
 * Handles the merchant-details response for My3DSActivity by pulling a Base64 field out of the
 * JSON result, decrypting it and parsing it into MerchantInfo. On a success code it builds the
 * payment options and signals the activity's UI handler. Every failure path ends the activity
 * through finishWithResponse with a code and a message. State lives on the activity and is read
 * and written through My3DSActivity's static accessors, so the merchant info must be stored before
 * the later steps read it. onLoadFinished destroys the loader and sends message 1 after the
 * superclass handling.
 */
package com.garrovo.my2c2psdk.cores;

import android.content.Context;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.connections.NetworkUtils;
import com.garrovo.my2c2psdk.connections.PaymentLoader;
import com.garrovo.my2c2psdk.listeners.PaymentTypeListener;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.model.MerchantPaymentOption;
import com.garrovo.my2c2psdk.model.PaymentTypeInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

public class MerchantDetailsLoader extends PaymentLoader.PaymentLoaderCallbacks {

    public final My3DSActivity activity;

    public MerchantDetailsLoader(My3DSActivity my3DSActivity, Context context, Map parameters, String url, boolean isLive) {
        super(context, parameters, url, isLive);
        activity = my3DSActivity;
    }

    @Override
    public void handleResult(PaymentLoader loader, JSONObject result) {
        try {
            if (result.has("merchantDetailRes")) {
                // The payload is Base64 text that is decoded before decryption; a bad encoding or
                // a failed decrypt throws into the outer catch and is reported as "Invalid json".
                String decryptedMsg = NetworkUtils.decrypt(activity, Base64.decode(result.getString("merchantDetailRes")));
                Gson gson = new GsonBuilder().create();
                My3DSActivity.setMerchantInfo(activity, gson.fromJson(decryptedMsg, MerchantInfo.class));
                if (My3DSActivity.merchantInfoOf(activity) != null) {
                    // Only "000" counts as success; a null code throws here and ends in the outer
                    // catch as "Invalid json" rather than in the else branch.
                    if (My3DSActivity.merchantInfoOf(activity).getResCode().equals("000")) {
                        try{
                            // Falls back to an empty string when either nested info object is
                            // missing; any exception from the getters is ignored and leaves the
                            // previous value in place.
                            My3DSActivity.getSdk(activity).samsungPayServiceId = (My3DSActivity.merchantInfoOf(activity).getMobilePaymentInfo() != null) && (My3DSActivity.merchantInfoOf(activity).getMobilePaymentInfo().getSamsungPayInfo() != null) ? My3DSActivity.merchantInfoOf(activity).getMobilePaymentInfo().getSamsungPayInfo().getServiceId() : "";
                        }catch (Exception e){

                        }
                        // The option is stored on the activity and then attached back to the
                        // merchant info, so both refer to the same object. Its listener forwards
                        // each loaded type list to the activity's option fragment.
                        My3DSActivity.setPaymentOption(activity, new MerchantPaymentOption(
                                activity,
                                My3DSActivity.merchantInfoOf(activity),
                                My3DSActivity.getSdk(activity),
                                new PaymentTypeListener() {
                                    @Override
                                    public void onPaymentTypesLoaded(ArrayList<PaymentTypeInfo> paymentTypeInfoList) {
                                        My3DSActivity.getOptionFragment(activity)
                                                .updatePaymentTypes(paymentTypeInfoList, false);
                                    }
                                }
                        ));
                        My3DSActivity.merchantInfoOf(activity)
                                .setMerchantPaymentOption(My3DSActivity.paymentOptionOf(activity));
                        // The promotion is replaced only when the response carries a payment
                        // section; otherwise the value already on the SDK is kept.
                        My3DSActivity.getSdk(activity).promotion = (My3DSActivity.merchantInfoOf(activity).getPayment() != null) ? My3DSActivity.merchantInfoOf(activity).getPayment().getPromotion() : My3DSActivity.getSdk(activity).promotion;
                        My3DSActivity.getUiHandler(activity).sendEmptyMessage(0);
                    } else {
                        // Non-success codes and descriptions are passed through from the server;
                        // 501 and a fixed message are used only when the code or description is
                        // null.
                        final String resCode = (My3DSActivity.merchantInfoOf(activity).getResCode() != null) ? My3DSActivity.merchantInfoOf(activity).getResCode() : "501";
                        final String resDesc = (My3DSActivity.merchantInfoOf(activity).getResDesc() != null) ? My3DSActivity.merchantInfoOf(activity).getResDesc() : "Merchent details is null";
                        activity.finishWithResponse(resCode, resDesc, null);
                    }
                } else {
                    activity.finishWithResponse("501","Merchent details is null", null);
                }
            } else {
                activity.finishWithResponse("501","Merchent details not found", null);
            }
        } catch (Exception e) {
            activity.finishWithResponse("501","Invalid json", null);
        }
    }

    @Override
    public void onError(PaymentLoader loader, JSONObject error) {
        // A connection failure reports 501 with the localized connection-error text and passes the
        // error JSON on to the activity.
        activity.finishWithResponse("501", activity.getResources().getString(R.string.my2c2pSDK_err_connection), error);
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        super.onLoadFinished(loader, data);
        // Destroying the loader by its id once its result is delivered keeps LoaderManager from
        // handing the same result back on a later init with that id.
        LoaderManager.getInstance(activity).destroyLoader(loader.getId());
        // Message 1 is sent on every finished load, after success and failure handling alike.
        My3DSActivity.getUiHandler(activity).sendEmptyMessage(1);
    }

}
