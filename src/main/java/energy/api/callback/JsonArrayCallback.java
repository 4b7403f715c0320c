package energy.api.callback;

import org.json.JSONArray;

/**
 * Server results arrive through onResult; server error arrays and network failures through onError.
 */
public interface JsonArrayCallback {
    void onResult(JSONArray array);
    void onError(JSONArray array);
}
