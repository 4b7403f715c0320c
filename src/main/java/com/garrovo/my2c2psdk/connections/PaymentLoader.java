/*
 * Runs one payment request on a background thread through the AndroidX loader framework and
 * delivers the outcome as a JSONObject. loadInBackground picks the request from the "api_format"
 * parameter. "xml", the default, posts "payment_xml" in form mode and converts the decrypted XML
 * to JSON. Any other value posts "merchant_details" in encrypted mode and stores the raw reply.
 * Failures are not thrown but written into the result under an "HTTP_error" key.
 * PaymentLoaderCallbacks builds the loader and sends each result to handleResult or onError based
 * on that key. The volatile result and finished fields let onStartLoading redeliver a finished
 * result instead of loading again.
 */
package com.garrovo.my2c2psdk.connections;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.garrovo.my2c2psdk.utils.PaymentException;
import com.garrovo.my2c2psdk.utils.PaymentUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLoader extends AsyncTaskLoader {

    private final String url;
    private final Map<String, Object> params;
    private Context context;
    /**
     * Null until a load stores something; it stays null when a reply does not have the expected
     * shape.
     */
    private volatile JSONObject result; //response from loadInBackground
    private volatile boolean finished;
    /**
     * Replaced in the constructor by the string form of params "api_format" when that key is
     * present.
     */
    private String apiFormat = "xml";
    private boolean skipDecryption;

    public PaymentLoader(Context context, String url, Map<String, Object> params, boolean skipDecryption) { //create payment or merchant details loader
        super(context);

        // Fails fast with an IllegalArgumentException that has no message.
        if (url == null || params == null || context == null)
            throw new IllegalArgumentException();

        this.url = url;
        this.params = params;
        this.context = context;
        this.skipDecryption = skipDecryption;

        if (params.get("api_format") != null)
            this.apiFormat = params.get("api_format").toString();
    }

    @Override
    public Context getContext(){
        return this.context;
    }

    @Override
    public Object loadInBackground() { // load network task in background
        // Cleared first so that a restart during a load triggers a new load instead of delivering
        // an old result.
        finished = false;
        try {
            if(this.apiFormat.equals("xml")) {
                // A missing "payment_xml" makes toString throw a NullPointerException, which the
                // generic catch reports with resCode "999".
                ArrayList<String> paymentResponse = new PaymentHttpClient(context, url, params.get("payment_xml").toString(), true, skipDecryption).send();

                // With skipDecryption the client returns only the raw body, so index 0 is all
                // there is to keep.
                if(skipDecryption){
                    if(paymentResponse != null && paymentResponse.size() != 0){
                        this.result = new JSONObject();
                        this.result.put("raw",paymentResponse.get(0));
                    }
                }else {
                    // Exactly two entries (raw, decrypted) are required; any other size leaves
                    // result as it was, which is null on a first load.
                    if(paymentResponse != null && paymentResponse.size() == 2){
                        // The decrypted XML is parsed with "PaymentResponse" as its root, and the
                        // raw reply is added alongside the parsed fields.
                        this.result = PaymentUtils.xmlToJson(paymentResponse.get(1), "PaymentResponse");
                        this.result.put("raw", paymentResponse.get(0));
                    }
                }
            }else{
                ArrayList<String> paymentResponse = new PaymentHttpClient(context, url, params.get("merchant_details").toString(), false, false).send();
                // An empty list makes get(0) throw, which the generic catch below turns into
                // resCode "999".
                if(paymentResponse != null){
                    this.result = new JSONObject();
                    this.result.put("merchantDetailRes",paymentResponse.get(0));
                }
            }

        }
        catch (PaymentException e) {
            // A JSONException from put is only logged, and the partly filled object is still
            // returned.
            this.result = new JSONObject();
            try {
                this.result.put("HTTP_error", "1");
                this.result.put("resDesc", e.getMessage());
                this.result.put("resCode", e.getCode());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        catch (Exception e2) {
            this.result = new JSONObject();
            try {
                this.result.put("HTTP_error", "1");
                this.result.put("resDesc", e2.getMessage());
                // "999" marks failures that did not come as a PaymentException, which carries its
                // own code.
                this.result.put("resCode", "999");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        finished = true;
        return this.result;
    }

    @Override
    public void onStartLoading() {
        // Redelivers a finished result on restart, for example after a configuration change,
        // without another network call.
        if (finished)
            deliverResult(result);
        else
            this.forceLoad();
    }

    ///CALLBACK
    public static abstract class PaymentLoaderCallbacks implements LoaderManager.LoaderCallbacks<JSONObject>, PaymentLoader.ResultListener {
        private Context context;
        private String url;
        private Map<String, Object> params;
        private boolean skipDecryption;

        public PaymentLoaderCallbacks(Context context, Map params, String url, boolean skipDecryption) {
            this.context = context;
            this.url = url;
            this.params = params;
            this.skipDecryption = skipDecryption;
        }
        // Create payment loader
        @Override
        public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
            // The stored context, url, params and flag are passed to each new loader; id and args
            // are ignored.
            return new PaymentLoader(context, url, params, skipDecryption);
        }
        // On loader data available
        @Override
        public void onLoadFinished(Loader<JSONObject> loader, JSONObject response) {
            // A null response, for example from a malformed reply, also goes to onError, so
            // onError implementations must accept null.
            if(response != null && !response.has("HTTP_error"))
                handleResult((PaymentLoader) loader, response);
            else
                onError((PaymentLoader) loader, response);
        }

        public abstract void handleResult(PaymentLoader loader, JSONObject response);
        public abstract void onError(PaymentLoader loader, JSONObject response);

        @Override
        public void onLoaderReset(Loader<JSONObject> loader) {}
    }

    /**
     * Declares no methods; PaymentLoaderCallbacks implements it.
     */
    public interface ResultListener {

    }

}
