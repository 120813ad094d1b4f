/*
 * Looks up a transaction on one endpoint, either by numeric id or by reference string, and parses
 * each successful reply as a TransactionResponse. Both lookups share one handler, so no per-call
 * path is stored.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.TransactionResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TransactionInfoApi extends CallApi {

    private final CimaClient cimaClient;

    public TransactionInfoApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callInfo(int transactionId) throws Exception {
        List<Pair> params = new ArrayList<>();
        // The id is sent as text, so 42 becomes the pair transactionId="42".
        params.add(new Pair("transactionId", String.valueOf(transactionId)));
        Call call = cimaClient.buildCall("/api/v1/Transactions", "GET", params, null);
        return cimaClient.execute(call, this);
    }

    public ApiResponse<DefaultResponse> callInfo(String transactionRef) throws Exception {
        List<Pair> params = new ArrayList<>();
        // Unlike the optional references in the operation classes, the pair is added here without
        // a null check.
        params.add(new Pair("transactionRef", transactionRef));
        Call call = cimaClient.buildCall("/api/v1/Transactions", "GET", params, null);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        // Returned when the reply is unsuccessful or its body cannot be parsed as a JSON object.
        DefaultResponse defaultResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                JSONObject jsonObject = new JSONObject(response.body());
                return new TransactionResponse(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultResponse;
    }
}
