/*
 * Runs a refill operation through the CimaClient: start with an optional transaction reference,
 * poll status, then end. Unlike payment, none of the three calls sends a request payload. Each
 * call method stores its endpoint path in callString before executing. handleResponse uses that
 * path to choose between a start response, a refill status, or a bare DefaultResponse.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.RefillOperationStatus;
import it.brasabex.cimalibrary.model.response.StartOperationResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RefillOperationApi extends CallApi {

    /**
     * Set by every call method; the switch in handleResponse reads it to pick the parser, so it
     * must hold the path of the request whose reply is being handled.
     */
    private String callString;
    private final CimaClient cimaClient;

    public RefillOperationApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callStart(String transactionRef) throws Exception {
        callString = "/api/v1/operation/Refill/start";
        List<Pair> params = null;

        // The list is only created when a reference is given; callStart() passes null and so sends
        // no parameters.
        if (transactionRef != null) {
            params = new ArrayList<>();
            params.add(new Pair("transactionRef", transactionRef));
        }

        Call call = cimaClient.buildCall(callString, "POST", params, null);
        return cimaClient.execute(call, this);

    }

    public ApiResponse<DefaultResponse> callStart() throws Exception {

        return callStart(null);

    }

    public ApiResponse<DefaultResponse> callStatus() throws Exception {
        callString = "/api/v1/operation/Refill/status";
        Call call = cimaClient.buildCall(callString, "GET", null, null);
        return cimaClient.execute(call, this);
    }

    public ApiResponse<DefaultResponse> callEnd() throws Exception {
        callString = "/api/v1/operation/Refill/end";
        Call call = cimaClient.buildCall(callString, "POST", null, null);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse defaultResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                // If handleResponse runs before any call method, callString is null and the switch
                // throws NullPointerException. The catch below then leaves the default result.
                switch (callString) {
                    case "/api/v1/operation/Refill/start":
                        JSONObject jsonStartObj = new JSONObject(response.body());
                        return new StartOperationResponse(jsonStartObj);
                    case "/api/v1/operation/Refill/status":
                        JSONObject jsonStatusObj = new JSONObject(response.body());
                        return new RefillOperationStatus(jsonStatusObj);
                    case "/api/v1/operation/Refill/end":
                        return new DefaultResponse();
                    default:
                        return defaultResponse;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultResponse;
    }
}
