/*
 * Fetches messages for one ca, optionally capped by a limit, and delivers them through a
 * JsonArrayCallback. Both fetch methods build a query map with the key fields and store the Call
 * in the shared call field. A cancelled call is silent, and other failures go to onError.
 */
package energy.api;

import energy.api.callback.JsonArrayCallback;
import app.api.ApiResponses;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageRequest {
    public Call<JsonObject> call;

    /**
     * Query parameter names used when building the maps; changing one changes the name sent to the
     * server.
     */
    public String caKey = "ca";
    public String messageIdKey = "messageId";
    public String limitKey = "limit";

    public void fetchMessages(String ca, final JsonArrayCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(caKey, ca);

        call = EnergyApiClient.getInstance().getMessages(map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                ApiResponses.handleArrayResponse(callback, response);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                callback.onError(ApiResponses.buildErrorArray(t.getMessage()));
            }
        });
    }

    /**
     * Same flow as fetchMessages plus the limit entry. The query map sends the int in its string
     * form, so 10 goes out as limit=10.
     */
    public void fetchMessagesWithLimit(String ca, int limitMessageCount, final JsonArrayCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(caKey, ca);
        map.put(limitKey, limitMessageCount);

        call = EnergyApiClient.getInstance().getMessages(map);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                ApiResponses.handleArrayResponse(callback, response);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                callback.onError(ApiResponses.buildErrorArray(t.getMessage()));
            }
        });
    }

    /**
     * Cancels whichever fetch started last, since both methods write the same field. Does nothing
     * if no fetch has run.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
