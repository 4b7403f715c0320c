package app.api;

import energy.api.callback.ArrayObjectCallback;
import energy.api.callback.JsonArrayCallback;

import f.k.d.k_2;
import f.k.d.n_2;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t.r_2;

public class ApiResponses {
    /**
     * Gives client-side failures the same shape as the server's error arrays: one object with
     * title and detail. org.json drops a key put with a null value, so a null message yields an
     * object holding only the title.
     */
    public static JSONArray buildErrorArray(String error){
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();
        try {
            object.put("title","CLIENT_ERROR");
            object.put("detail",error);
            array.put(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * When e() is true, the "data" member is re-parsed from its string form into an org.json
     * object. Otherwise the d() body must hold an "errors" array. JSON and IO failures in either
     * branch are not thrown; they are reported through onArrayReceived.
     */
    public static void handleObjectResponse(ArrayObjectCallback callback, r_2<n_2> response){
        try {
            if(response.e()){
                callback.onObjectReceived(new JSONObject(response.a().A("data").toString()));
            } else {
                callback.onArrayReceived(new JSONObject(response.d().string()).getJSONArray("errors"));
            }
        } catch (JSONException | IOException e) {
            callback.onArrayReceived(buildErrorArray(e.getMessage()));
        }
    }

    /**
     * Same branching as handleObjectResponse, but "data" must be an array. Parse and read failures
     * are reported through onFailure.
     */
    public static void handleArrayResponse(JsonArrayCallback callback, r_2<n_2> response){
        try {
            if(response.e()){
                k_2 element = response.a().x("data");
                callback.onSuccess(new JSONArray(element.toString()));
            } else {
                callback.onFailure(new JSONObject(response.d().string()).getJSONArray("errors"));
            }
        } catch (JSONException | IOException e) {
            callback.onFailure(buildErrorArray(e.getMessage()));
        }
    }
}
