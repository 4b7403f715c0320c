/*
 * Asks the billing enquiry endpoint about one ca and reports through an ArrayObjectCallback,
 * keeping the Call so cancel can stop it. A cancelled call triggers no callback.
 */
package energy.api;

import energy.api.callback.ArrayObjectCallback;
import app.api.ApiResponses;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QrCodeRequest {
    public Call<JsonObject> call;
    /**
     * The three flags travel as query parameters in their string form, true or false, under keys
     * spelled with an upper-case QR. The server response goes to
     * ApiResponses.handleObjectResponse, and network failures go to onArrayReceived as an error
     * array.
     */
    public void requestQrCodes(String ca, boolean requireQrCodeString, boolean requireQrCodeHint, boolean requireBarcodeHint, final ArrayObjectCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ca", ca);
        map.put("requireQRCodeString", requireQrCodeString);
        map.put("requireQRCodeHint", requireQrCodeHint);
        map.put("requireBarcodeHint", requireBarcodeHint);

        call = EnergyApiClient.getInstance().billingEnquiry(map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                ApiResponses.handleObjectResponse(callback, response);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                callback.onArrayReceived(ApiResponses.buildErrorArray(t.getMessage()));
            }
        });
    }
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
