/*
 * Starts a withdrawal either by a list of denominations or by a currency amount, each with an
 * optional transaction reference, and polls its status. The two start variants hit different
 * endpoints, and each call method records its path in callString before executing. handleResponse
 * switches on that path. It parses both start paths alike as a start response and the status path
 * as a withdrawal status.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.denomination.CimaDenomination;
import it.brasabex.cimalibrary.model.CurrencyAmount;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.StartOperationResponse;
import it.brasabex.cimalibrary.model.response.WithdrawalOperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WithDrawalOperationApi extends CallApi {

    /**
     * Distinguishes the two start endpoints from the status endpoint when a reply is handled; it
     * reflects the call method that ran last on this instance.
     */
    private String callString;
    private final CimaClient cimaClient;

    public WithDrawalOperationApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callStart(List<CimaDenomination> requiredDenomination, String transactionRef) throws Exception {
        callString = "/api/v1/operation/WithDrawal/startByDenomination";
        List<Pair> params = null;

        if (transactionRef != null) {
            params = new ArrayList<>();
            params.add(new Pair("transactionRef", transactionRef));
        }

        // The denomination list itself is the payload of this request.
        Call call = cimaClient.buildCall(callString, "POST", params, requiredDenomination);
        return cimaClient.execute(call, this);

    }

    public ApiResponse<DefaultResponse> callStart(List<CimaDenomination> requiredDenomination) throws Exception {

        return callStart(requiredDenomination, null);

    }

    public ApiResponse<DefaultResponse> callStart(CurrencyAmount requiredAmount, String transactionRef) throws Exception {
        callString = "/api/v1/operation/WithDrawal/startByCurrencyAmount";
        List<Pair> params = null;

        if (transactionRef != null) {
            params = new ArrayList<>();
            params.add(new Pair("transactionRef", transactionRef));
        }

        // Same flow as the denomination variant, but with the amount as payload and a different
        // path.
        Call call = cimaClient.buildCall(callString, "POST", params, requiredAmount);
        return cimaClient.execute(call, this);

    }

    public ApiResponse<DefaultResponse> callStart(CurrencyAmount requiredAmount) throws Exception {

        return callStart(requiredAmount, null);

    }

    public ApiResponse<DefaultResponse> callStatus() throws Exception {
        callString = "/api/v1/operation/WithDrawal/status";
        Call call = cimaClient.buildCall("/api/v1/operation/WithDrawal/status", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse defaultResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                switch (callString) {
                    case "/api/v1/operation/WithDrawal/startByCurrencyAmount":
                    // Both start cases share one body by falling through, since their replies are
                    // parsed the same way.
                    case "/api/v1/operation/WithDrawal/startByDenomination":
                        JSONObject jsonStartObj = new JSONObject(response.body());
                        return new StartOperationResponse(jsonStartObj);
                    case "/api/v1/operation/WithDrawal/status":
                        JSONObject jsonObject = new JSONObject(response.body());
                        return new WithdrawalOperationStatus(jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The switch has no default, so an unmatched path, an unsuccessful reply or a parse
        // failure all end with the parent's default result.
        return defaultResponse;
    }
}
