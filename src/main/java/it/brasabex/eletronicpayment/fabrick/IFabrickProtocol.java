/*
 * Obtains a JWT through default methods, so implementers supply only credentials, the debug flag
 * and two loggers. createJwt reuses the shared FabrickController's personification while it is
 * valid. Otherwise it runs the auth code, personification and JWT requests in order, storing each
 * token in the controller. Any failure is logged, and the whole chain is retried with a forced
 * re-authentication.
 */
package it.brasabex.eletronicpayment.fabrick;

import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.utilslibrary.interfaces.LogDebug;

import org.json.JSONException;
import org.json.JSONObject;

public interface IFabrickProtocol {

    LoggerDefault writeLogger();

    boolean isDebug();

    String getApiKey();

    String getAuthCode();

    String getDeviceId();

    LogDebug getDebugLogger();

    default String createJwt() throws Exception {
        // Starts at retry 0, the only attempt that may reuse a still valid personification.
        return checkPersonificationAndGetJwt(0, "");
    }

    /**
     * A non-200 reply throws with the server message, and a 200 reply without a jwt key throws
     * JSONException; from the retry loop, both lead to another attempt.
     */
    private String getJwt() throws Exception {
        HttpResponse response = FabrickController.getInstance(this.isDebug(), getDebugLogger()).createJwt();
        if (response.getHttpCode() != 200) {
            throw new Exception("Error Http : " + response.getHttpCode() + " - " + getMessage(response));
        }
        return response.getJsonObject().getString("jwt");
    }

    private String checkPersonificationAndGetJwt(int retry, String lastError) throws Exception {
        // Attempts run for retry 0 through 5, six in all; the next call rethrows the message of
        // the last failure.
        if (retry > 5) {
            throw new Exception(lastError);
        }

        if (retry > 0) {
            writeLogger().writeLog("FabrickProtocol >> Error Creation JWT - retry " + retry);
        }

        try {
            writeLogger().writeLog("FabrickProtocol >> Creation JWT ");
            // Any retry forces a fresh auth code and personification, so a failed attempt is never
            // repeated with the same stored tokens.
            if (retry > 0 || !FabrickController.getInstance(this.isDebug(), getDebugLogger()).isPersonificationValid()) {
                writeLogger().writeLog("FabrickProtocol >> Personification is not valid -> Creation AuthCode");

                //Creation Auth Code
                HttpResponse response = FabrickController.getInstance(this.isDebug(), getDebugLogger()).createAuthCode(getApiKey(), getAuthCode());
                if (response.getHttpCode() == 200 && response.getJsonObject().has("authToken")) {
                    String authToken = response.getJsonObject().optString("authToken", "");
                    writeLogger().writeLog("FabrickProtocol >> AuthCode Ok -> Creation Personification");
                    //Creation Personification
                    FabrickController.getInstance(this.isDebug(), getDebugLogger()).setAuthToken(authToken);
                    response = FabrickController.getInstance(this.isDebug(), getDebugLogger()).createPersonification();
                    if (response.getHttpCode() == 200) {
                        JSONObject personification = response.getJsonObject().getJSONObject("personification");
                        String personificationString = personification.getString("token");
                        String personificationExpire = personification.getString("expireAt");
                        FabrickController.getInstance(this.isDebug(), getDebugLogger()).setLastPersonification(personificationString);
                        FabrickController.getInstance(this.isDebug(), getDebugLogger()).setPersonificationTime(personificationExpire);
                        // An empty token is still stored but not used; control falls to the throw
                        // below and so to a retry.
                        if (!personificationString.isEmpty()) {
                            writeLogger().writeLog("FabrickProtocol >> Personification Ok -> Creation JWT");
                            return getJwt();
                        }
                    }
                }
                // Reached when the auth code reply lacks authToken or either call is not 200.
                // response holds whichever call ran last, and the catch below turns this into a
                // retry.
                throw new Exception("Error Http : " + response.getHttpCode() + " - " + getMessage(response));
            } else {
                return getJwt();
            }
        } catch (Exception e) {
            getDebugLogger().writeException(e);
            writeLogger().writeLog("FabrickProtocol >> Exception " + e.getMessage());
            // Recursion depth is bounded by the retry limit checked at the top.
            return checkPersonificationAndGetJwt(retry + 1, e.getMessage());
        }
    }

    /**
     * Prefers the server's message field and falls back to the HTTP response message when reading
     * that field throws JSONException.
     */
    private static String getMessage(HttpResponse response) {
        try {
            return response.getJsonObject().getString("message");
        } catch (JSONException e) {
            return response.getMessage();
        }
    }


}
