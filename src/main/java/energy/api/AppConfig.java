/*
 * Holds process-wide request settings in one lazily created shared instance and sends the project
 * registration call. EnergyApiClient reads the ca, client code and package name from here on every
 * request to build headers. It reads the environment only once, when it first builds its Retrofit
 * client. So setCaAndClientCode, loadPackageName and setEnvironment should run before the first
 * request.
 */
package energy.api;

import android.content.Context;

import energy.api.callback.ArrayObjectCallback;
import app.api.ApiResponses;
import app.api.Environment;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppConfig {
    public static AppConfig instance = null;
    public String ca = "";
    public String clientCode = "";
    public String packageName = "";
    /**
     * Default environment until setEnvironment runs. EnergyApiClient turns it into a base URL only
     * once, when its Retrofit client is first built.
     */
    public Environment environment = Environment.STAGING;
    public String userCode = "";
    public static AppConfig getInstance() {
        if (AppConfig.instance == null) {
            AppConfig.instance = new AppConfig();
        }
        return AppConfig.instance;
    }
    public String getCa() {
        return this.ca;
    }

    public String getClientCode() {
        return this.clientCode;
    }

    public Environment getEnvironment() {
        return this.environment;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getUserCode(){ return this.userCode; }


    /**
     * Puts each argument into a body map under its own key and issues the register call. The
     * response goes to ApiResponses.handleObjectResponse, and a network failure becomes an error
     * array passed to onArrayReceived.
     */
    public void registerProject(String ca,String projectCode,String projectName,String projectNameEn, String projectAddress,String projectAddressEn, final ArrayObjectCallback callback) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("ca",ca);
        data.put("projectCode",projectCode);
        data.put("projectName",projectName);
        data.put("projectNameEn",projectNameEn);
        data.put("projectAddress",projectAddress);
        data.put("projectAddressEn",projectAddressEn);


        Call<JsonObject> call = EnergyApiClient.getInstance().registerCa(data);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                ApiResponses.handleObjectResponse(callback, response);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onArrayReceived(ApiResponses.buildErrorArray(t.getMessage()));
            }
        });

    }



    public void setCaAndClientCode(String ca, String clientCode) {
        this.ca = ca;
        this.clientCode = clientCode;
    }
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }
    /**
     * The package name is sent in the X-Android-Package header, which stays empty until this runs.
     */
    public void loadPackageName(Context context) {
        this.packageName = context.getPackageName();
    }
    public void setUserCode(String userCode){
        this.userCode = userCode;
    }
}
