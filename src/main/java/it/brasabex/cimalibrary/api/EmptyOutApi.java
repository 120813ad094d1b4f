/*
 * Starts an empty-out operation with a request body and polls its status. callStart and callStatus
 * set callString before passing this object to CimaClient.execute. From a successful reply,
 * handleResponse uses that path to build a StartOperationResponse or EmptyOutOperationStatus, and
 * errors come from CallApi.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.request.StartEmptyOutReqData;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.EmptyOutOperationStatus;
import it.brasabex.cimalibrary.model.response.StartOperationResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmptyOutApi extends CallApi {

    private final CimaClient cimaClient;

    /**
     * Must hold the path of the call in flight when handleResponse runs; each call overwrites it.
     */
    private String callString;

    public EmptyOutApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callStart(StartEmptyOutReqData body, String transactionId) throws Exception {
        // transactionRef is added only for a non-null id; with null the query list itself is null.
        List<Pair> queryParams = null;
        if (transactionId != null) {
            queryParams = new ArrayList<>();
            queryParams.add(new Pair("transactionRef", transactionId));
        }
        // Set after the query list is built but before buildCall and execute, and being set before
        // execute is what handleResponse relies on.
        this.callString = "/api/v1/operation/EmptyOut/start";
        Call call = cimaClient.buildCall("/api/v1/operation/EmptyOut/start", "POST", queryParams, body);
        return cimaClient.execute(call, this);
    }

    public ApiResponse<DefaultResponse> callStatus() throws Exception {
        this.callString = "/api/v1/operation/EmptyOut/status";
        Call call = cimaClient.buildCall("/api/v1/operation/EmptyOut/status", "GET", null, null);
        return cimaClient.execute(call, this);
    }


    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse baseResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                switch (callString) {
                    case "/api/v1/operation/EmptyOut/start":
                        return new StartOperationResponse(new JSONObject(response.body()));
                    case "/api/v1/operation/EmptyOut/status":
                        return new EmptyOutOperationStatus(new JSONObject(response.body()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseResponse;
    }
}
