/*
 * Single shared gateway that turns request maps from the request classes into Retrofit calls
 * against the energy service. Each public method pairs a freshly built header map with the
 * caller's map and returns an unstarted Call for the caller to enqueue. The Retrofit client and
 * service proxy are built lazily once and reused. So the base URL chosen from AppConfig's
 * environment is fixed at first use, while header values are reread from AppConfig on every call.
 */
package energy.api;

import energy.api.callback.EnergyService;
import app.api.Environment;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EnergyApiClient {
    public static EnergyApiClient instance = null;
    public Retrofit retrofit = null;
    public EnergyService service = null;
    public String platform = "android";
    public final String stagingUrl = "https://qa-api.vendor.example/energy/";
    public final String devUrl = "https://apidev.utility.example/energy/";
    public final String productionUrl = "https://api.utility.example/energy/";


    public static EnergyApiClient getInstance() {
        if (instance == null) {
            instance = new EnergyApiClient();
        }
        return instance;
    }

    public Call<JsonObject> billingEnquiry(HashMap<String, Object> map) {
        return getService().getBillingEnquiry(buildHeaders(), map);
    }

    public Call<JsonObject> sendOutageNotification(HashMap<String, Object> map) {
        return getService().sendOutage(buildHeaders(), map);
    }

    public Call<JsonObject> cancelOutageNotification(HashMap<String, Object> map) {
        return getService().cancelSendOutage(buildHeaders(), map);
    }
    public Call<JsonObject> registerCa(HashMap<String, Object> map) {
        return getService().registerCa(buildHeaders(), map);
    }
    public Call<JsonObject> consumptionHistory(HashMap<String, Object> map) {
        return getService().getConsumptionHistory(buildHeaders(), map);
    }

    public Call<JsonObject> getMessages(HashMap<String, Object> map) {
        return getService().getMessages(buildHeaders(), map);
    }



    /**
     * Chooses among the three URL fields by AppConfig's environment: QA picks stagingUrl, STAGING
     * picks devUrl, and every other value picks productionUrl. This is consulted only when the
     * Retrofit client is built.
     */
    public final String getBaseUrl() {
        if (AppConfig.getInstance().getEnvironment() == Environment.QA) {
            return stagingUrl;
        } else if (AppConfig.getInstance().getEnvironment() == Environment.STAGING) {
            return devUrl;
        } else {
            return productionUrl;
        }
    }
    public final EnergyService getService() {
        if (service == null) {
            service = getRetrofit().create(EnergyService.class);
        }
        return service;
    }
    public final Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Rebuilt for each request, so later changes to ca, client code or package name in AppConfig
     * take effect. Values not yet set go out as empty strings.
     */
    public final HashMap<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Api-Key", AppConfig.getInstance().getCa());
        headers.put("X-Client-Code", AppConfig.getInstance().getClientCode());
        headers.put("X-Sdk-Platform", platform);
        headers.put("X-Sdk-Version", "1.1.3");
        headers.put("X-Android-Package", AppConfig.getInstance().getPackageName());
        return headers;
    }


}
