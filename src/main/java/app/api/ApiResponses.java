package app.api;

import energy.api.callback.ArrayObjectCallback;
import energy.api.callback.JsonArrayCallback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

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
     * When isSuccessful() is true, the "data" member is re-parsed from its string form into an org.json
     * object. Otherwise the errorBody() must hold an "errors" array. JSON and IO failures in either
     * branch are not thrown; they are reported through onArrayReceived.
     */
    public static void handleObjectResponse(ArrayObjectCallback callback, Response<JsonObject> response){
        try {
            if(response.isSuccessful()){
                callback.onObjectReceived(new JSONObject(response.body().getAsJsonObject("data").toString()));
            } else {
                callback.onArrayReceived(new JSONObject(response.errorBody().string()).getJSONArray("errors"));
            }
        } catch (JSONException | IOException e) {
            callback.onArrayReceived(buildErrorArray(e.getMessage()));
        }
    }

    /**
     * Same branching as handleObjectResponse, but "data" must be an array. Parse and read failures
     * are reported through onError.
     */
    public static void handleArrayResponse(JsonArrayCallback callback, Response<JsonObject> response){
        try {
            if(response.isSuccessful()){
                JsonElement element = response.body().get("data");
                callback.onResult(new JSONArray(element.toString()));
            } else {
                callback.onError(new JSONObject(response.errorBody().string()).getJSONArray("errors"));
            }
        } catch (JSONException | IOException e) {
            callback.onError(buildErrorArray(e.getMessage()));
        }
    }
}
