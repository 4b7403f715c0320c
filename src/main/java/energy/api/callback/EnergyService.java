/*
 * Retrofit interface describing the energy service endpoints used by EnergyApiClient. Every method
 * takes the header map and the caller's map. POST and PUT methods send the map as a JSON body
 * through the Gson converter, while GET methods spread it into query parameters. Paths carry no
 * leading slash, so they resolve under the base URL's path.
 */
package energy.api.callback;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

public interface EnergyService {
    @POST("notify/send-outage")
    Call<JsonObject> sendOutage(@HeaderMap Map<String, String> headers, @Body HashMap<String, Object> map);

    @PUT("notify/cancel-send-outage")
    Call<JsonObject> cancelSendOutage(@HeaderMap Map<String, String> headers, @Body HashMap<String, Object> map);


    @GET("billing/enquiry")
    Call<JsonObject> getBillingEnquiry(@HeaderMap Map<String, String> headers, @QueryMap HashMap<String, Object> map);

    @PUT("register/register-ca")
    Call<JsonObject> registerCa(@HeaderMap Map<String, String> headers, @Body HashMap<String, Object> map);

    @GET("consumption-history/history")
    Call<JsonObject> getConsumptionHistory(@HeaderMap Map<String, String> headers, @QueryMap HashMap<String, Object> map);

    @GET("messaging/message")
    Call<JsonObject> getMessages(@HeaderMap Map<String, String> headers, @QueryMap HashMap<String, Object> map);


}
