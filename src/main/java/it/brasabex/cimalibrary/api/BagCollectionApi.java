/*
 * Starts a bag collection operation and polls its status over HTTP. Each call method records its
 * path in callString before handing itself to CimaClient.execute, and handleResponse switches on
 * that path to pick the parser. The field must therefore be set before execute runs, and it
 * describes only the latest call. Failed replies are shaped by the CallApi base.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.evalue.BagCollectionTypeEnum;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.StartOperationResponse;
import it.brasabex.cimalibrary.model.status.BagCollectionOperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BagCollectionApi extends CallApi {

    private final CimaClient cimaClient;

    /**
     * Path of the most recent request; handleResponse reads it to choose the response type.
     */
    private String callString;

    public BagCollectionApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callStart(BagCollectionTypeEnum bagCollectionType, String transactionId) throws Exception {
        this.callString = "/api/v1/operation/BagCollection/start";
        // The transactionRef query parameter is added only when a transaction id is given;
        // otherwise null is passed as the query list.
        List<Pair> queryParams = null;
        if (transactionId != null) {
            queryParams = new ArrayList<>();
            queryParams.add(new Pair("transactionRef", transactionId));
        }
        Call call = cimaClient.buildCall(callString, "POST", queryParams, bagCollectionType);
        return cimaClient.execute(call, this);
    }

    public ApiResponse<DefaultResponse> callStart(BagCollectionTypeEnum bagCollectionType) throws Exception {
        return callStart(bagCollectionType, null);
    }

    public ApiResponse<DefaultResponse> callStatus() throws Exception {
        this.callString = "/api/v1/operation/BagCollection/status";
        Call call = cimaClient.buildCall("/api/v1/operation/BagCollection/status", "GET", null, null);
        return cimaClient.execute(call, this);
    }


    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse baseResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                switch (callString) {
                    case "/api/v1/operation/BagCollection/start":
                        return new StartOperationResponse(new JSONObject(response.body()));
                    case "/api/v1/operation/BagCollection/status":
                        return new BagCollectionOperationStatus(new JSONObject(response.body()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached on a failed reply, on a parse error, or on a path the switch does not match; for
        // a successful reply the base result is null.
        return baseResponse;
    }
}
