/*
 * Starts a reset operation and polls its status through the CimaClient, with no payload or
 * parameters on either request. Each call method records its path in callString, which
 * handleResponse switches on to pick how a successful reply is read.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.OperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Response;

import org.json.JSONObject;

public class ResetOperationApi extends CallApi {

    private String callString;
    private final CimaClient cimaClient;

    public ResetOperationApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callStart() throws Exception {
        callString = "/api/v1/operation/Reset/start";
        Call call = cimaClient.buildCall(callString, "POST", null, null);
        return cimaClient.execute(call, this);
    }

    public ApiResponse<DefaultResponse> callStatus() throws Exception {
        callString = "/api/v1/operation/Reset/status";
        Call call = cimaClient.buildCall(callString, "GET", null, null);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse defaultResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                switch (callString) {
                    case "/api/v1/operation/Reset/start":
                        // A successful start is reported as a plain DefaultResponse without
                        // reading the body.
                        return new DefaultResponse();
                    case "/api/v1/operation/Reset/status":
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Status replies use the generic OperationStatus type rather than an
                        // operation-specific one.
                        return new OperationStatus(jsonObject);
                    default:
                        return defaultResponse;
                }
            } catch (Exception e) {
                // A body that fails to parse as JSON lands here, and the method falls back to the
                // parent's default result.
                e.printStackTrace();
            }
        }
        return defaultResponse;
    }
}
