/*
 * Two-way outcome callback: success passes nothing, failure passes an errors array.
 */
package app.api;

import org.json.JSONArray;

public interface RequestListener {
    void onSuccess();
    void onError(JSONArray errors);
}
