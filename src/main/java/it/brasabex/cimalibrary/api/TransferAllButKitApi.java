/*
 * Manages a transfer-all-but-kit operation through the CimaClient. It reads and sets the minimum
 * kit configuration, lists denominations under threshold, starts the transfer with kit data and an
 * optional transaction reference, and polls its status. Each call method stores its endpoint path
 * in callString before executing. handleResponse switches on that path and parses the reply as a
 * single JSON object or, for the threshold check, a JSON array. Reading and setting the
 * configuration share one path, so their replies go through the same branch.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.MinimumKitConfiguration;
import it.brasabex.cimalibrary.model.request.StartTransferAllButKitClientReqData;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.KitDenominationResponse;
import it.brasabex.cimalibrary.model.response.MiniumKitConfigurationResponse;
import it.brasabex.cimalibrary.model.response.StartOperationResponse;
import it.brasabex.cimalibrary.model.status.TransferAllButKitOperationStatus;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Pair;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferAllButKitApi extends CallApi {

    /**
     * Holds the path of the latest request so handleResponse can tell the requests apart; the GET
     * and the POST on the configuration path leave the same value.
     */
    private String callString;
    private final CimaClient cimaClient;

    public TransferAllButKitApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    /**
     * Get the current kit configuration.
     *
     * @return the response
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> callConfiguration() throws Exception {
        callString = "/api/v1/operation/TransferAllButKit/configuration";
        // The path literal is repeated rather than taken from callString, so the two must be
        // changed together to keep the handler's case matching.
        Call call = cimaClient.buildCall("/api/v1/operation/TransferAllButKit/configuration", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    /**
     * Set the kit configuration.
     *
     * @param requiredKitConfiguration the required kit configuration
     * @return the response
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> setConfiguration(MinimumKitConfiguration requiredKitConfiguration) throws Exception {
        callString = "/api/v1/operation/TransferAllButKit/configuration";
        // The configuration object is the request payload, and the reply goes through the same
        // configuration branch as the GET.
        Call call = cimaClient.buildCall("/api/v1/operation/TransferAllButKit/configuration", "POST", null, requiredKitConfiguration);
        return cimaClient.execute(call, this);
    }

    /**
     * Get the list of denominations under threshold.
     *
     * @return the response
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> callUnderThresholdKitDem() throws Exception {
        callString = "/api/v1/operation/TransferAllButKit/checkUnderThresholdKitDenominations";
        Call call = cimaClient.buildCall("/api/v1/operation/TransferAllButKit/checkUnderThresholdKitDenominations", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    /**
     * Starts the operation.
     *
     * @param requiredKitConfiguration the required kit configuration
     * @param transactionRef the reference id of the operation
     * @return the response
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> callStartTransferButKit(StartTransferAllButKitClientReqData requiredKitConfiguration,
                                                                String transactionRef) throws Exception {

        // Left null when no reference is given, so no parameter list is sent.
        List<Pair> params = null;

        if (transactionRef != null) {
            params = new ArrayList<>();
            params.add(new Pair("transactionRef", transactionRef));
        }

        callString = "/api/v1/operation/TransferAllButKit/start";
        // The kit data is the payload and the reference is a parameter pair.
        Call call = cimaClient.buildCall("/api/v1/operation/TransferAllButKit/start", "POST", params, requiredKitConfiguration);
        return cimaClient.execute(call, this);
    }

    /**
     * Get the current operation status.
     *
     * @return the response
     * @throws Exception
     */
    public ApiResponse<DefaultResponse> callStatusTransferButKit() throws Exception {
        callString = "/api/v1/operation/TransferAllButKit/status";
        Call call = cimaClient.buildCall("/api/v1/operation/TransferAllButKit/status", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse defaultResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                // This switch has no default, so an unmatched path falls out of the try and
                // returns the parent's default result.
                switch (callString) {
                    case "/api/v1/operation/TransferAllButKit/start":
                        JSONObject jsonStartObj = new JSONObject(response.body());
                        return new StartOperationResponse(jsonStartObj);
                    case "/api/v1/operation/TransferAllButKit/status":
                        JSONObject jsonStatusObj = new JSONObject(response.body());
                        return new TransferAllButKitOperationStatus(jsonStatusObj);
                    case "/api/v1/operation/TransferAllButKit/configuration":
                        // HTTP_OK is 200; a successful reply with any other code is read through
                        // StartOperationResponse instead of the configuration type.
                        if (response.code() == HttpsURLConnection.HTTP_OK) {
                            JSONObject jsonConfigObj = new JSONObject(response.body());
                            return new MiniumKitConfigurationResponse(jsonConfigObj);
                        } else {
                            JSONObject jsonErrorObj = new JSONObject(response.body());
                            return new StartOperationResponse(jsonErrorObj);
                        }
                    case "/api/v1/operation/TransferAllButKit/checkUnderThresholdKitDenominations":
                        // This endpoint answers with a JSON array, so parsing the body as a
                        // JSONObject would throw.
                        JSONArray jsonListObj = new JSONArray(response.body());
                        return new KitDenominationResponse(jsonListObj);
                }
            } catch (Exception e) {
                // Parse failures are only printed, and the caller still gets the default result.
                e.printStackTrace();
            }
        }
        return defaultResponse;
    }
}
