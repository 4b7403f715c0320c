/*
 * Sends and withdraws an outage notification for a ca, reporting through an ArrayObjectCallback.
 * Both methods build a body map, store the Call in the shared call field and enqueue it. Responses
 * go to ApiResponses.handleObjectResponse and failures become an error array for onArrayReceived.
 * A cancelled call reports nothing.
 */
package energy.api;

import energy.api.callback.ArrayObjectCallback;
import app.api.ApiResponses;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OutageRequest {

    public Call<JsonObject> call;

    /**
     * Posts the ca and telephone number as a JSON body to the send-outage endpoint.
     */
    public void sendOutageNotification(String ca, String telNo, final ArrayObjectCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ca", ca);
        map.put("telNo", telNo);

        call = EnergyApiClient.getInstance().sendOutageNotification(map);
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

    /**
     * Only the ca is sent, through a PUT. This replaces any call stored by an earlier send, so the
     * field then refers to the withdrawal.
     */
    public void cancelOutageNotification(String ca, final ArrayObjectCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ca", ca);

        call = EnergyApiClient.getInstance().cancelOutageNotification(map);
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
}
