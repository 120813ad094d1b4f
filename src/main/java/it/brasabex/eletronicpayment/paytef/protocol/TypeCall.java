/*
 * Names the three terminal API calls, maps each one to its URL path and turns a raw HttpResponse
 * into the matching result type. Decoding branches on the HTTP code. On 200 it builds the typed
 * response for this call, on 500 an error built from the response message, and on any other code
 * an error built from the JSON body. Each branch logs its input first, and the response must be
 * non-null.
 */
package it.brasabex.eletronicpayment.paytef.protocol;

import it.brasabex.eletronicpayment.paytef.results.PayTefResponse;
import it.brasabex.eletronicpayment.paytef.results.TefErrorResponse;
import it.brasabex.eletronicpayment.paytef.results.TefPoolResponse;
import it.brasabex.eletronicpayment.paytef.results.TefStartResponse;
import it.brasabex.eletronicpayment.paytef.results.TefStatusResponse;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

public enum TypeCall {

    CHECK_STATUS,
    TRANSACTION_START,
    TRANSACTION_POLL;

    public String getEndPoint() {
        switch (this) {
            case CHECK_STATUS:
                return "/pinpad/status";
            case TRANSACTION_START:
                return "/transaction/start";
            case TRANSACTION_POLL:
                return "/transaction/poll";
            default:
                // No current constant reaches this branch; a new constant without a case here
                // would get an empty path and so POST to the bare base URL.
                return "";
        }
    }

    public PayTefResponse traduceResponse(HttpResponse response, LoggerDefault loggerDefault) {
        PayTefResponse value;

        // Only 200 counts as success; other 2xx codes fall into the generic error branch.
        if (response.getHttpCode() == 200) {
            loggerDefault.writeLog("PayTef >> TraduceCall >> " + this + " >> " + response.getJsonObject());
            switch (this) {
                case TRANSACTION_POLL:
                    value = new TefPoolResponse(response.getHttpCode(), response.getJsonObject());
                    break;
                case TRANSACTION_START:
                    value = new TefStartResponse(response.getHttpCode(), response.getJsonObject());
                    break;
                case CHECK_STATUS:
                    value = new TefStatusResponse(response.getHttpCode(), response.getJsonObject());
                    break;
                default:
                    // Like the empty path in getEndPoint, this is reached only by a constant added
                    // without a case, and it returns null.
                    value = null;
            }
        } else if (response.getHttpCode() == 500) {
            loggerDefault.writeLog("PayTef >> TraduceCall On Error >> " + this + " >> " + response.getMessage());
            value = new TefErrorResponse(response.getHttpCode(), response.getMessage());
        } else {
            loggerDefault.writeLog("PayTef >> TraduceCall On Error >> " + this + " >> " + response.getMessage());
            // For any other code, the error is built from the server's JSON body.
            value = new TefErrorResponse(response.getHttpCode(), response.getJsonObject());
        }

        return value;
    }
}
