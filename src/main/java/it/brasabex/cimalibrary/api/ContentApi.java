/*
 * Reads the device's cash content, counting data and alerts, and resets counting for chosen slots.
 * Each call method writes its path into callString before execute, and handleResponse switches on
 * that path. Content and counting replies are parsed as JSON objects, alerts as a JSON array, and
 * a successful reset gives an empty DefaultResponse. Error replies come from the CallApi base.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.DeviceAlertResponse;
import it.brasabex.cimalibrary.model.response.DeviceContentResponse;
import it.brasabex.cimalibrary.model.response.DeviceCountingResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentApi extends CallApi {

    private final CimaClient cimaClient;

    /**
     * Path of the latest request, read by handleResponse; it must be set before execute is called.
     */
    private String callString;

    public ContentApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callContent() throws Exception {
        this.callString = "/api/v1/Content";
        Call call = cimaClient.buildCall("/api/v1/Content", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    /**
     * Stores the counting path, so handleResponse builds a DeviceCountingResponse from the reply.
     */
    public ApiResponse<DefaultResponse> callDispensabile() throws Exception {
        this.callString = "/api/v1/Content/counting";
        Call call = cimaClient.buildCall("/api/v1/Content/counting", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    public ApiResponse<DefaultResponse> callAlert() throws Exception {
        this.callString = "/api/v1/Content/alerts";
        Call call = cimaClient.buildCall("/api/v1/Content/alerts", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    /**
     * Posts the slot list as the body to the reset counting path.
     */
    public ApiResponse<DefaultResponse> callReset(List<Integer> cashUnitsSlots) throws Exception {
        this.callString = "/api/v1/Content/resetCounting";
        Call call = cimaClient.buildCall("/api/v1/Content/resetCounting", "POST", null, cashUnitsSlots);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse baseResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                // A null callString makes this switch throw NullPointerException, which is caught
                // below.
                switch (callString) {
                    case "/api/v1/Content":
                        return new DeviceContentResponse(new JSONObject(response.body()));
                    case "/api/v1/Content/counting":
                        return new DeviceCountingResponse(new JSONObject(response.body()));
                    // Set by callReset.
                    case "/api/v1/Content/resetCounting":
                        return new DefaultResponse();
                    case "/api/v1/Content/alerts":
                        // The alerts body must be a top-level JSON array; an object body throws
                        // here, and the catch returns the base result, which is null for a
                        // successful reply.
                        return new DeviceAlertResponse(new JSONArray(response.body()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseResponse;
    }
}
