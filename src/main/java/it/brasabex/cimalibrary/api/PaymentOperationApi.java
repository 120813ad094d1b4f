/*
 * Drives a payment operation through the CimaClient in three requests: start with a required
 * amount and an optional transaction reference, poll status, and end with stop data. Each call
 * method records its endpoint path in callString before building and executing the call.
 * handleResponse then switches on that path to decide how a successful reply is parsed, so the
 * field is what links each request to its parsing.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.CurrencyAmount;
import it.brasabex.cimalibrary.model.request.StopPaymentReqData;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.PaymentOperationStatus;
import it.brasabex.cimalibrary.model.response.StartOperationResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PaymentOperationApi extends CallApi {

    /**
     * Path of the most recent request on this instance; replies are interpreted according to
     * whichever call method ran last.
     */
    private String callString;
    private final CimaClient cimaClient;

    public PaymentOperationApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callStart(CurrencyAmount requiredAmount, String transactionRef) throws Exception {
        callString = "/api/v1/operation/Payment/start";
        // Stays null when there is no reference, so the call carries no parameter list rather than
        // an empty one.
        List<Pair> params = null;

        if (transactionRef != null) {
            params = new ArrayList<>();
            params.add(new Pair("transactionRef", transactionRef));
        }

        // The amount is the request payload, while the reference travels as a name/value pair.
        Call call = cimaClient.buildCall(callString, "POST", params, requiredAmount);
        return cimaClient.execute(call, this);

    }

    public ApiResponse<DefaultResponse> callStart(CurrencyAmount requiredAmount) throws Exception {

        return callStart(requiredAmount, null);

    }

    public ApiResponse<DefaultResponse> callStatus() throws Exception {
        callString = "/api/v1/operation/Payment/status";
        Call call = cimaClient.buildCall(callString, "GET", null, null);
        return cimaClient.execute(call, this);
    }

    public ApiResponse<DefaultResponse> callEnd(StopPaymentReqData data) throws Exception {
        callString = "/api/v1/operation/Payment/end";
        Call call = cimaClient.buildCall(callString, "POST", null, data);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        // Fallback result from the parent class, returned when the reply is unsuccessful, parsing
        // throws, or callString matches no case.
        DefaultResponse defaultResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                switch (callString) {
                    case "/api/v1/operation/Payment/start":
                        JSONObject jsonStartObj = new JSONObject(response.body());
                        return new StartOperationResponse(jsonStartObj);
                    case "/api/v1/operation/Payment/status":
                        JSONObject jsonStatusObj = new JSONObject(response.body());
                        return new PaymentOperationStatus(jsonStatusObj);
                    case "/api/v1/operation/Payment/end":
                        // Ending a payment yields a plain DefaultResponse; the reply body is not
                        // read.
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
