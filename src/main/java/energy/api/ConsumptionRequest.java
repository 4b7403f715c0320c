/*
 * Fetches consumption history for one ca and hands the result to a JsonArrayCallback, keeping the
 * in-flight Call so cancel can stop it. A cancelled request produces no callback at all, while
 * other failures reach onError as an error array.
 */
package energy.api;

import energy.api.callback.JsonArrayCallback;
import app.api.ApiResponses;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConsumptionRequest {
    public enum ConsumptionType {
        AMOUNT, UNIT, ALL
    }
    /**
     * Only the latest request is held. A second fetch before the first finishes replaces it, so
     * cancel then stops just the newer one.
     */
    public Call<JsonObject> call;

    public void fetchConsumption(String ca, ConsumptionType type, final JsonArrayCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("ca", ca);
        map.put("type", typeName(type));

        call = EnergyApiClient.getInstance().consumptionHistory(map);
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
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
    /**
     * Maps AMOUNT to "amount" and UNIT to "unit"; ALL and a null type both fall through to "all".
     */
    public final String typeName(ConsumptionType type) {
        if (type == ConsumptionType.AMOUNT) {
            return "amount";
        } else if (type == ConsumptionType.UNIT) {
            return "unit";
        } else {
            return "all";
        }
    }
}
