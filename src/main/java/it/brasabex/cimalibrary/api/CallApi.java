/*
 * Builds the shared error result for every API class. The body of an unsuccessful reply is parsed
 * as JSON into a CommandFailedResponse, copying the optional exception, genericError and message
 * fields. Successful replies yield null, so subclasses can build their own type.
 */
package it.brasabex.cimalibrary.api;

import it.brasabex.cimalibrary.evalue.ErrorCode;
import it.brasabex.cimalibrary.model.response.CommandFailedResponse;
import it.brasabex.cimalibrary.model.response.DefaultResponse;
import it.brasabex.cimalibrary.protocol.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CallApi implements ICallApi {

    @Override
    public DefaultResponse handleResponse(Response response) {

        if (!response.isSuccessful()) {
            DefaultResponse defaultResponse = null;
            try {
                JSONObject responseJsonObject = new JSONObject(response.body());
                // The object is created only after the body parses, so a non-JSON error body
                // returns null, while a later getString failure leaves a partly filled response.
                defaultResponse = new CommandFailedResponse();
                if (responseJsonObject.has("exception")) {
                    defaultResponse.exception(responseJsonObject.getString("exception"));
                }
                if (responseJsonObject.has("genericError")) {
                    defaultResponse.errorDescription(ErrorCode.fromValue(responseJsonObject.getString("genericError")));
                }
                if (responseJsonObject.has("message")) {
                    defaultResponse.message(responseJsonObject.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return defaultResponse;
        }
        return null;
    }
}
