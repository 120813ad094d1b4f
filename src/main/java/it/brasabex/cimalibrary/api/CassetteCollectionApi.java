/*
 * Drives the cassette collection operation: start it, poll its status and release the cassette.
 * Every call method stores its path in callString and then passes this object to
 * CimaClient.execute. Its handleResponse uses that path to decide how a successful body is parsed,
 * and errors are built by the CallApi base. Because the field is overwritten on each call, it
 * matches only the request in flight.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.StartOperationResponse;
import it.brasabex.cimalibrary.model.status.CassetteCollectionOperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CassetteCollectionApi extends CallApi {

    private final CimaClient cimaClient;

    /**
     * Set by each call method before execute; a null value makes the switch throw, which on a
     * successful reply the catch turns into a null result.
     */
    private String callString;

    public CassetteCollectionApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callStart(String transactionId) throws Exception {
        this.callString = "/api/v1/operation/CassetteCollection/start";
        // The query list stays null unless a transaction id is given, in which case it carries
        // transactionRef.
        List<Pair> queryParams = null;
        if (transactionId != null) {
            queryParams = new ArrayList<>();
            queryParams.add(new Pair("transactionRef", transactionId));
        }
        Call call = cimaClient.buildCall(callString, "POST", queryParams, null);
        return cimaClient.execute(call, this);
    }

    /**
     * Starts without a transactionRef by delegating to the one-argument form with null.
     */
    public ApiResponse<DefaultResponse> callStart() throws Exception {
        return callStart(null);
    }

    public ApiResponse<DefaultResponse> callStatus() throws Exception {
        this.callString = "/api/v1/operation/CassetteCollection/status";
        Call call = cimaClient.buildCall("/api/v1/operation/CassetteCollection/status", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    public ApiResponse<DefaultResponse> callRelease() throws Exception {
        this.callString = "/api/v1/operation/CassetteCollection/releaseCassette";
        Call call = cimaClient.buildCall("/api/v1/operation/CassetteCollection/releaseCassette", "POST", null, null);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse baseResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                // Only the start and status paths are parsed; a successful release gives an
                // empty DefaultResponse.
                switch (callString) {
                    case "/api/v1/operation/CassetteCollection/start":
                        return new StartOperationResponse(new JSONObject(response.body()));
                    case "/api/v1/operation/CassetteCollection/status":
                        return new CassetteCollectionOperationStatus(new JSONObject(response.body()));
                    case "/api/v1/operation/CassetteCollection/releaseCassette":
                        return new DefaultResponse();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseResponse;
    }
}
