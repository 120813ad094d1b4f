/*
 * Runs a cash deposit operation through start, status polling and end calls. Each call method
 * stores its path in callString and passes this object as handler to CimaClient.execute. From a
 * successful reply, handleResponse then builds a StartOperationResponse, a DepositOperationStatus
 * or, for end, an empty DefaultResponse. Failed replies are built by CallApi.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.DepositOperationStatus;
import it.brasabex.cimalibrary.model.response.StartOperationResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DepositOperationApi extends CallApi {

    private final CimaClient cimaClient;

    /**
     * Matches only the most recent call; handleResponse reads it to pick the parser.
     */
    private String callString;

    public DepositOperationApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callStart(String transactionId) throws Exception {
        this.callString = "/api/v1/operation/Deposit/start";
        // transactionRef is sent as a query parameter only for a non-null id; null leaves the
        // query list itself null.
        List<Pair> queryParams = null;
        if (transactionId != null) {
            queryParams = new ArrayList<>();
            queryParams.add(new Pair("transactionRef", transactionId));
        }
        Call call = cimaClient.buildCall(callString, "POST", queryParams, null);
        return cimaClient.execute(call, this);
    }

    /**
     * Same as callStart(null), so no transactionRef is sent.
     */
    public ApiResponse<DefaultResponse> callStart() throws Exception {
        return callStart(null);
    }

    public ApiResponse<DefaultResponse> callStatus() throws Exception {
        this.callString = "/api/v1/operation/Deposit/status";
        Call call = cimaClient.buildCall("/api/v1/operation/Deposit/status", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    public ApiResponse<DefaultResponse> callEnd() throws Exception {
        this.callString = "/api/v1/operation/Deposit/end";
        Call call = cimaClient.buildCall("/api/v1/operation/Deposit/end", "POST", null, null);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse baseResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                switch (callString) {
                    case "/api/v1/operation/Deposit/start":
                        return new StartOperationResponse(new JSONObject(response.body()));
                    case "/api/v1/operation/Deposit/status":
                        return new DepositOperationStatus(new JSONObject(response.body()));
                    // The end reply body is not read; any successful reply yields an empty
                    // DefaultResponse.
                    case "/api/v1/operation/Deposit/end":
                        return new DefaultResponse();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseResponse;
    }
}
