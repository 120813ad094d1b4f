/*
 * Fetches the device status with a single GET and turns each successful reply body into a
 * DeviceStatusResponse, falling back to the parent's default result otherwise.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.DeviceStatusResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Response;

import org.json.JSONObject;

public class StatusApi extends CallApi {

    private final CimaClient cimaClient;

    public StatusApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callStatus() throws Exception {
        Call call = cimaClient.buildCall("/api/v1/Status", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        // No record of the last path is kept because this class issues only one kind of request.
        // An unsuccessful reply, or a body that is not a JSON object, yields this default instead
        // of a DeviceStatusResponse.
        DefaultResponse defaultResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                JSONObject jsonObject = new JSONObject(response.body());
                return new DeviceStatusResponse(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultResponse;
    }
}
