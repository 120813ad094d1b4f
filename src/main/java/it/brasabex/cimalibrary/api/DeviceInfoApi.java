/*
 * Queries device information, stock configuration, exchange rates and the main currency, and sets
 * exchange rates. Call methods record their path in callString and pass this object to
 * CimaClient.execute, where handleResponse picks a parser from that path. Reading and setting
 * exchange rates share one path, so both replies are parsed the same way. Errors are built by the
 * CallApi base.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.ApiVersionInfo;
import it.brasabex.cimalibrary.model.DeviceInfo;
import it.brasabex.cimalibrary.model.ExchangeRate;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.DeviceInfoResponse;
import it.brasabex.cimalibrary.model.response.ExchangeRatioResponse;
import it.brasabex.cimalibrary.model.response.StockConfigurationResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceInfoApi extends CallApi {

    private final CimaClient cimaClient;

    /**
     * Latest request path, written by each call method before execute and read by handleResponse.
     */
    private String callString;

    public DeviceInfoApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callInfomation() throws Exception {
        this.callString = "/api/v1/DeviceInfo";
        Call call = cimaClient.buildCall("/api/v1/DeviceInfo", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    public ApiResponse<DefaultResponse> callConfiguration() throws Exception {
        this.callString = "/api/v1/DeviceInfo/configuration";
        Call call = cimaClient.buildCall("/api/v1/DeviceInfo/configuration", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    public ApiResponse<DefaultResponse> callExchangeRatio() throws Exception {
        this.callString = "/api/v1/DeviceInfo/currencyExchangeRates";
        Call call = cimaClient.buildCall("/api/v1/DeviceInfo/currencyExchangeRates", "GET", null, null);
        return cimaClient.execute(call, this);
    }

    /**
     * The list is sent as the POST body, and the reply goes through the same exchange-rate branch
     * as callExchangeRatio, so it is expected as a JSON array.
     */
    public ApiResponse<DefaultResponse> setExchangeRatio(ArrayList<ExchangeRate> reqSetExchange) throws Exception {
        this.callString = "/api/v1/DeviceInfo/currencyExchangeRates";
        Call call = cimaClient.buildCall("/api/v1/DeviceInfo/currencyExchangeRates", "POST", null, reqSetExchange);
        return cimaClient.execute(call, this);
    }

    /**
     * POST with no body; the "currency" value of a successful reply is returned in the message of
     * a plain DefaultResponse.
     */
    public ApiResponse<DefaultResponse> callMainCurrency() throws Exception {
        this.callString = "/api/v1/DeviceInfo/mainCurrency";
        Call call = cimaClient.buildCall("/api/v1/DeviceInfo/mainCurrency", "POST", null, null);
        return cimaClient.execute(call, this);
    }


    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse baseResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                switch (callString) {
                    case "/api/v1/DeviceInfo":
                        // The reply must hold "api" and "device" objects; getJSONObject throws if
                        // either is missing, and the catch then returns null for a successful
                        // reply.
                        JSONObject object = new JSONObject(response.body());
                        ApiVersionInfo apiVersionInfo = new ApiVersionInfo(object.getJSONObject("api"));
                        DeviceInfo deviceInfo = new DeviceInfo(object.getJSONObject("device"));
                        return new DeviceInfoResponse(apiVersionInfo, deviceInfo);
                    case "/api/v1/DeviceInfo/configuration":
                        // Configuration arrives as a top-level JSON array, not an object.
                        return new StockConfigurationResponse(new JSONArray(response.body()));
                    case "/api/v1/DeviceInfo/currencyExchangeRates":
                        return new ExchangeRatioResponse(new JSONArray(response.body()));
                    case "/api/v1/DeviceInfo/mainCurrency":
                        JSONObject currencyObject = new JSONObject(response.body());
                        // Here message carries the currency, so callers read it from message
                        // rather than from a dedicated field.
                        return new DefaultResponse().message(currencyObject.getString("currency"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseResponse;
    }
}
