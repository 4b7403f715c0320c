/*
 * Loader callback for the secure-pay request. On success it passes the response's "raw" string to
 * the fragment's handleSecurePay. A missing "raw" is reported as "Invalid securePay json", and any
 * other exception by its message. Both go through My3DSActivity.finishWithResponse with code
 * "501", and onError reports a connection error the same way, forwarding the server's JSON.
 */
package com.garrovo.my2c2psdk.payment;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.connections.PaymentLoader;
import com.garrovo.my2c2psdk.cores.My3DSActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SecurePayLoaderCallback extends PaymentLoader.PaymentLoaderCallbacks
{
    public final BaseFragment fragment;

    public SecurePayLoaderCallback(BaseFragment fragment, Context context, Map params, String url, boolean skipDecryption) {
        super(context, params, url, skipDecryption);
        this.fragment = fragment;
    }

    @Override
    public void handleResult(PaymentLoader loader, JSONObject result) {
        // The loader is destroyed before the result is handled, so it is gone even when reading
        // "raw" or handleSecurePay throws.
        LoaderManager.getInstance(this.fragment.getActivity()).destroyLoader(loader.getId());
        try {
            String raw = result.getString("raw");
            this.fragment.handleSecurePay(raw);
        } catch (JSONException e) {
            ((My3DSActivity)this.fragment.getActivity()).finishWithResponse("501", "Invalid securePay json", null);
            e.printStackTrace();
        } catch (Exception e) {
            ((My3DSActivity)this.fragment.getActivity()).finishWithResponse("501", e.getMessage(), null);
        }
    }

    @Override
    public void onError(PaymentLoader loader, JSONObject result) {
        ((My3DSActivity)this.fragment.getActivity()).finishWithResponse("501", this.fragment.getResources().getString(R.string.my2c2pSDK_err_connection), result);
    }
}
