/*
 * Holds the shared authentication state for the payments service and builds its HTTP calls. One
 * lazily created instance keeps the auth token, the latest personification token and that token's
 * UTC expiry. The calls run in order: createAuthCode exchanges API key and auth code for a token
 * the caller stores with setAuthToken, createPersonification sends that token, and createJwt sends
 * the stored personification token. isPersonificationValid lets callers skip the first two steps
 * until the stored token expires.
 */
package it.brasabex.eletronicpayment.fabrick;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.network.SecurityHeaderUtils;
import it.brasabex.utilslibrary.interfaces.LogDebug;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FabrickController {

    private static FabrickController instance;
    private boolean isDebug;
    private LogDebug debugLogger;
    private String lastPersonification;

    private String personificationTime;

    private String authToken;


    /**
     * Every endpoint is this base plus a key/ or token/ segment and an action name, so isDebug
     * moves all of them between the staging and production hosts at once.
     */
    private String endPointBase() {
        String endPoint = "";
        if (this.isDebug) {
            endPoint = "https://staging-payments.sara-hub.cloud";
        } else {
            endPoint = "https://payments.sara-hub.cloud";
        }
        endPoint += "/api/routes.php/auth/";
        return endPoint;
    }

    private String getPaymentsBaseKey() {
        return endPointBase() + "key/";
    }

    private String getPaymentsBaseToken() {
        return endPointBase() + "token/";
    }

    private String getPaymentsRegisterKey() {
        return getPaymentsBaseKey() + "register";
    }

    public String getPaymentsKeyToToken() {
        return getPaymentsBaseKey() + "createAuthToken";
    }

    private String getPaymentsPersonification() {
        return getPaymentsBaseToken() + "personification";
    }

    private String getPaymentsJwt() {
        return getPaymentsBaseToken() + "createJwtToken";
    }

    /**
     * Later calls do not rebuild the instance; they overwrite isDebug and the logger, so the
     * latest caller's settings apply to every following request while tokens and expiry are kept.
     */
    public static FabrickController getInstance(boolean isDebug, LogDebug debugLogger) {
        if (instance == null) {
            instance = new FabrickController(isDebug, debugLogger);
        } else {
            instance.isDebug = isDebug;
            instance.debugLogger = debugLogger;
        }
        return instance;
    }

    /**
     * authToken is left null here, so getAuthToken returns null until setAuthToken or
     * resetPersonification runs.
     */
    private FabrickController(boolean isDebug, LogDebug debugLogger) {
        this.isDebug = isDebug;
        this.debugLogger = debugLogger;
        this.lastPersonification = "";
        this.personificationTime = "";
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getPersonificationTime() {
        return personificationTime;
    }

    public void setPersonificationTime(String personificationTime) {
        this.personificationTime = personificationTime;
    }

    public void setLastPersonification(String lastPersonification) {
        this.lastPersonification = lastPersonification;
    }

    public String getLastPersonification() {
        return lastPersonification;
    }

    private static final String HEADER_API_KEY = "X-API-KEY";
    private static final String HEADER_X_NONCE = "X-NONCE";
    private static final String HEADER_X_TIMESTAMP = "X-TIMESTAMP";

    private static final String HEADER_AUTH_TOKEN = "AuthToken";

    // Gestisci il fuso orario UTC
    private static final SimpleDateFormat ISO_UTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        // The pattern carries no zone, so without this the expiry would be read in the JVM default
        // zone and shifted by the local offset.
        ISO_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Converte una stringa data in UTC in millisecondi Unix (epoch).
     *
     * @param iso Data in formato UTC "yyyy-MM-dd HH:mm:ss"
     * @return epoch in millisecondi
     * @throws ParseException se il formato non è valido
     */
    public static long parseUtcToEpochMs(String iso) throws ParseException {
        // Parses with the shared UTC formatter set up in the static block above.
        Date date = ISO_UTC.parse(iso);
        return date.getTime(); // millisecondi unix
    }

    /**
     * Returns true only when both token and expiry are non-empty and the current time is strictly
     * before the expiry. An unparseable expiry counts as expired rather than throwing, which sends
     * callers back through the full authentication flow.
     */
    public boolean isPersonificationValid() {
        if (!lastPersonification.isEmpty() && !personificationTime.isEmpty()) {
            try {
                if (System.currentTimeMillis() < parseUtcToEpochMs(personificationTime)) {
                    return true;
                }
            } catch (ParseException ignored) {
            }
        }
        return false;
    }

    /**
     * Clears all three pieces of state; authToken becomes an empty string rather than null.
     */
    public void resetPersonification() {
        this.lastPersonification = "";
        this.personificationTime = "";
        this.authToken = "";
    }


    // Register API key
    public HttpResponse registerApiKey(String apiKey, String deviceId, Platform platform) throws JSONException {
        // Registers a device under the API key, with the platform sent as its numeric code
        // (Platform.WENDY is sent as 20). Like the other calls, each request gets a fresh nonce
        // and timestamp.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HEADER_API_KEY, apiKey);
        headers.put(HEADER_X_NONCE, SecurityHeaderUtils.generateXNonce(16));
        headers.put(HEADER_X_TIMESTAMP, SecurityHeaderUtils.generateXTimestamp());
        JSONObject data = new JSONObject();
        data.put("deviceId", deviceId);
        data.put("platform", platform.getVal());
        return HttpRequestMaker.getInstance(debugLogger).makeRequest(getPaymentsRegisterKey(), "POST", data, headers);
    }

    // AuthCode
    public HttpResponse createAuthCode(String apiKey, String authCode) throws JSONException {
        // Returns the raw response. This class does not read the authToken from it, so the caller
        // must pass that token to setAuthToken before createPersonification.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HEADER_API_KEY, apiKey);
        headers.put(HEADER_X_NONCE, SecurityHeaderUtils.generateXNonce(16));
        headers.put(HEADER_X_TIMESTAMP, SecurityHeaderUtils.generateXTimestamp());
        JSONObject data = new JSONObject();
        data.put("authCode", authCode);
        return HttpRequestMaker.getInstance(debugLogger).makeRequest(getPaymentsKeyToToken(), "POST", data, headers);
    }

    //Creation Personification
    public HttpResponse createPersonification() {
        // Sends no body and identifies itself only through the AuthToken header, so setAuthToken
        // must have run first.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HEADER_AUTH_TOKEN, getAuthToken());
        headers.put(HEADER_X_NONCE, SecurityHeaderUtils.generateXNonce(16));
        headers.put(HEADER_X_TIMESTAMP, SecurityHeaderUtils.generateXTimestamp());
        return HttpRequestMaker.getInstance(debugLogger).makeRequest(getPaymentsPersonification(), "POST", null, headers);
    }

    // Auth Token
    public String getAuthToken() {
        return authToken;
    }

    //Creation JWT
    public HttpResponse createJwt() throws JSONException {
        // The body carries lastPersonification, so this must follow a successful personification
        // stored with setLastPersonification.
        HashMap<String, String> headers = new HashMap<>();
        headers.put(HEADER_AUTH_TOKEN, getAuthToken());
        headers.put(HEADER_X_NONCE, SecurityHeaderUtils.generateXNonce(16));
        headers.put(HEADER_X_TIMESTAMP, SecurityHeaderUtils.generateXTimestamp());
        JSONObject data = new JSONObject();
        data.put("personificationToken", getLastPersonification());
        return HttpRequestMaker.getInstance(debugLogger).makeRequest(getPaymentsJwt(), "POST", data, headers);
    }

}
