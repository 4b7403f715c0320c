package energy.api.callback;

import org.json.JSONArray;

/**
 * The shown requests send both server results and network error arrays to onSuccess.
 */
public interface JsonArrayCallback {
    void onSuccess(JSONArray array);
    void onFailure(JSONArray array);
}
