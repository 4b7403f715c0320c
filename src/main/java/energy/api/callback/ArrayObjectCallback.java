/*
 * Result sink; failed requests deliver an error array through onArrayReceived.
 */
package energy.api.callback;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ArrayObjectCallback {
    void onObjectReceived(JSONObject object);
    void onArrayReceived(JSONArray array);
}
