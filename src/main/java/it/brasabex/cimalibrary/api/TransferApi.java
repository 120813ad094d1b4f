/*
 * Starts a transfer with request data and an optional transaction reference, then polls its
 * status, through the CimaClient. Each call method sets callString to its endpoint path before
 * executing. handleResponse switches on that path to parse a successful reply as a start response
 * or a transfer status.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.request.StartTransferReqData;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.StartOperationResponse;
import it.brasabex.cimalibrary.model.response.TransferOperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TransferApi extends CallApi {

    /**
     * Path of the last request made on this instance; handleResponse depends on it, so each method
     * assigns it before buildCall.
     */
    private String callString;
    private final CimaClient cimaClient;

    public TransferApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callStart(StartTransferReqData startReq, String transactionRef) throws Exception {

        // Stays null when no reference is supplied, which is how the one-argument callStart sends
        // no parameters.
        List<Pair> params = null;

        if (transactionRef != null) {
            params = new ArrayList<>();
            params.add(new Pair("transactionRef", transactionRef));
        }

        callString = "/api/v1/operation/Transfer/start";
        // The path is written out again here, and it has to match callString for the start branch
        // of handleResponse to be chosen.
        Call call = cimaClient.buildCall("/api/v1/operation/Transfer/start", "POST", params, startReq);
        return cimaClient.execute(call, this);

    }

    public ApiResponse<DefaultResponse> callStart(StartTransferReqData startReq) throws Exception {

        return callStart(startReq, null);

    }

    public ApiResponse<DefaultResponse> callStatus() throws Exception {
        callString = "/api/v1/operation/Transfer/status";
        Call call = cimaClient.buildCall("/api/v1/operation/Transfer/status", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse defaultResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                switch (callString) {
                    case "/api/v1/operation/Transfer/start":
                        JSONObject jsonStartObj = new JSONObject(response.body());
                        return new StartOperationResponse(jsonStartObj);
                    case "/api/v1/operation/Transfer/status":
                        JSONObject jsonStatusObj = new JSONObject(response.body());
                        return new TransferOperationStatus(jsonStatusObj);
                    default:
                        // Reached only if callString holds some other path; it returns the same
                        // fallback as the failure paths.
                        return defaultResponse;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultResponse;
    }
}
