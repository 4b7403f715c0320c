package energy.api.callback;

import f.k.d.n_2;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

/**
 * Paths are relative and the base URLs end in a slash, so each path resolves under /energy/.
 */
public interface EnergyService {
    @POST("notify/send-outage")
    Call<n_2> sendOutage(@HeaderMap Map<String, String> headers, @Body HashMap<String, Object> map);

    @PUT("notify/cancel-send-outage")
    Call<n_2> cancelSendOutage(@HeaderMap Map<String, String> headers, @Body HashMap<String, Object> map);


    /**
     * GET methods send the map as query parameters. POST and PUT methods send it as a Gson-encoded
     * JSON body.
     */
    @GET("billing/enquiry")
    Call<n_2> getBillingEnquiry(@HeaderMap Map<String, String> headers, @QueryMap HashMap<String, Object> map);

    @PUT("register/register-ca")
    Call<n_2> registerCa(@HeaderMap Map<String, String> headers, @Body HashMap<String, Object> map);

    @GET("consumption-history/history")
    Call<n_2> getConsumptionHistory(@HeaderMap Map<String, String> headers, @QueryMap HashMap<String, Object> map);

    @GET("messaging/message")
    Call<n_2> getMessages(@HeaderMap Map<String, String> headers, @QueryMap HashMap<String, Object> map);


}
