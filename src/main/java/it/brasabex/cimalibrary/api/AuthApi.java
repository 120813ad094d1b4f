/*
 * Sends a login request and turns a successful reply into a LoginResponse carrying the token from
 * the JSON body. callLogin builds a POST call through the shared CimaClient and passes this object
 * to execute as the handler, so handleResponse shapes the result.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.model.request.LoginRequest;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.model.response.LoginResponse;
import it.brasabex.cimalibrary.protocol.ApiResponse;
import it.brasabex.cimalibrary.protocol.Call;
import it.brasabex.cimalibrary.protocol.CimaClient;
import it.brasabex.cimalibrary.protocol.Response;

import org.json.JSONObject;

public class AuthApi extends CallApi {

    private final CimaClient cimaClient;

    public AuthApi(CimaClient cimaClient) {
        this.cimaClient = cimaClient;
    }

    public ApiResponse<DefaultResponse> callLogin(LoginRequest loginRequest) throws Exception {
        Call call = cimaClient.buildCall("/api/v1/Auth/login", "POST", null, loginRequest);
        return cimaClient.execute(call, this);
    }

    @Override
    public DefaultResponse handleResponse(Response response) {
        DefaultResponse baseResponse = super.handleResponse(response);
        if (response.isSuccessful()) {
            try {
                JSONObject object = new JSONObject(response.body());

                // getString throws when "token" is absent; the catch then falls through to
                // baseResponse, which the base handler leaves null for a successful reply.
                return new LoginResponse(object.getString("token"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baseResponse;
    }
}
