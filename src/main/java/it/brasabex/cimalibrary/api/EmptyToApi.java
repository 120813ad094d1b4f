/*
 * Starts an empty-to operation from a StartEmptyToReqData body and polls its status. Each call
 * method writes its path into callString and then hands itself to CimaClient.execute as the
 * response handler. handleResponse switches on that path to parse a StartOperationResponse or
 * EmptyToOperationStatus. Unsuccessful replies are built by CallApi.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.request.StartEmptyToReqData;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.StartOperationResponse;
import it.brasabex.cimalibrary.model.status.EmptyToOperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmptyToApi extends CallApi {

    private final CimaClient cimaClient;

    /**
     * Read by handleResponse after execute; it reflects only the latest call on this instance.
     */
    private String callString;

    public EmptyToApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callStart(StartEmptyToReqData startEmptyToReq, String transactionId) throws Exception {
        // The query list stays null unless a transaction id is given, and then holds a single
        // transactionRef pair.
        List<Pair> queryParams = null;
        if (transactionId != null) {
            queryParams = new ArrayList<>();
            queryParams.add(new Pair("transactionRef", transactionId));
        }
        this.callString = "/api/v1/operation/EmptyTo/start";
        Call call = cimaClient.buildCall("/api/v1/operation/EmptyTo/start", "POST", queryParams, startEmptyToReq);
        return cimaClient.execute(call, this);
    }

    /**
     * Sends no body or query parameters; the reply is parsed as an EmptyToOperationStatus object.
     */
    public ApiResponse<DefaultResponse> callStatus() throws Exception {
        this.callString = "/api/v1/operation/EmptyTo/status";
        Call call = cimaClient.buildCall("/api/v1/operation/EmptyTo/status", "GET", null, null);
        return cimaClient.execute(call, this);
    }


    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse baseResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                switch (callString) {
                    case "/api/v1/operation/EmptyTo/start":
                        return new StartOperationResponse(new JSONObject(response.body()));
                    case "/api/v1/operation/EmptyTo/status":
                        return new EmptyToOperationStatus(new JSONObject(response.body()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on failed replies, parse errors and unmatched paths; for a successful reply the
        // base result is null.
        return baseResponse;
    }
}
