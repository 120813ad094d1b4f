/*
 * Wraps a remote e-invoicing REST API: it gets access tokens, looks up customers, sends and
 * cancels invoices, and reads invoice status, recover codes and printable web codes. Each public
 * call takes a GYBAuth from getGybAuthToken, puts it in a Bearer Authorization header, builds a
 * URL from the staging or production base, and sends the request through the shared
 * HttpRequestMaker instance. The call then turns the HTTP code and JSON body into a model object.
 * A 401 is thrown as GYBUnauthorizedException after being logged, so callers can fetch a new token
 * and retry. Other failures are logged and come back as a failure object or null, depending on the
 * method.
 */
package it.brasabex.eletronicpayment.ftpa.ultroneo.controllers;

import it.brasabex.eletronicpayment.ftpa.ultroneo.exceptions.GYBUnauthorizedException;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBAuth;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomer;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBCustomerRequest;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoice;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoiceResponse;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBInvoiceStatus;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodes;
import it.brasabex.eletronicpayment.ftpa.ultroneo.models.GYBWebCodesResponse;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetYourBillController {
    
    /**
     * Base for every endpoint when the controller is built with staging set to true; all paths
     * below are appended to it.
     */
    private final static String STAGING_BASE_URL = "https://coretest.getyourbill.com/api/v3";
    /**
     * Base used when staging is false.
     */
    private final static String PRODUCTION_BASE_URL = "https://core.getyourbill.com/api/v3";

    /**
     * Fixed at construction, so one instance always talks to a single environment; switching
     * environments needs a new controller.
     */
    private final boolean staging;
    
    /**
     * Every call writes its payload, HTTP code and exceptions here, prefixed with the controller
     * and operation name.
     */
    private final LoggerDefault mainLogger;
    
    public GetYourBillController(final boolean staging, final LoggerDefault mainLogger) {
        this.staging = staging;
        this.mainLogger = mainLogger;
    }
    
    //<editor-fold defaultstate="collapsed" desc="Urls">
    
    private String getBaseUrl() {
        // Every URL builder below calls this, so the environment choice lives in one place.
        return staging ? STAGING_BASE_URL : PRODUCTION_BASE_URL;
    }
    
    private String getAccessTokenUrl() {
        // The token endpoint is the only one called without an Authorization header (see
        // getGybAuthToken).
        return getBaseUrl() + "/Token"; 
    }
    
    private String getCustomerInfoUrl() {
        // Customer lookup is a POST to this path with the identifiers as a JSON body, not a GET
        // with query parameters.
        return getBaseUrl() + "/Location/Check"; 
    }
    
    private String getSendInvoiceUrl() {
        // The same path is used for sending (POST) and, with an id appended, for cancelling
        // (DELETE).
        return getBaseUrl() + "/Doc"; 
    }
    
    private String getPrintableWebCodesUrl() {
        return getBaseUrl() + "/Device/Code"; 
    }
    
    /**
     * The transaction id is appended to the path as given, with no encoding, so callers must pass
     * a value that is valid as a path segment.
     */
    private String getInvoiceRecoverCodeUrl(final String transactionId) {
        return getBaseUrl() + "/Doc/RecoverCode/" + transactionId; 
    }
    
    private String getCancelInvoiceUrl(final String transactionId) {
        // For example, id "42" becomes the base plus "/Doc/42", which cancelInvoice calls with
        // DELETE.
        return getBaseUrl() + "/Doc/" + transactionId; 
    }
    
    private String getInvoiceStatusUrl(final String transactionId) {
        // Status is read per transaction id, with the same path-building rule as the recover-code
        // URL.
        return getBaseUrl() + "/Doc/State/" + transactionId; 
    }
    
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="JSON">
    
    private JSONObject createSendGybInvoicePayload(final GYBInvoice invoice) throws JSONException {
        // Builds the invoice body for sendInvoice; the mandatory fields are always written, and
        // the reversal fields only when they hold a value.
        final JSONObject out = new JSONObject();
        
        // The transaction id is sent as a JSON string, not a number, through String.valueOf.
        out.put("transactionId", String.valueOf(invoice.getTrnasactionId()));
        out.put("recoverCode", invoice.getRecoverCode());
        out.put("docNumber", invoice.getDocNumber());
        out.put("completeDocNumber", invoice.getCompleteDocNumber());
        out.put("docDate", invoice.getDocDate() );
        out.put("docPdf", invoice.getDocPdf());
        out.put("docType", invoice.getDocType());
        out.put("isPA", invoice.isPA());
        // The customer is nested as an object that holds only its id, so the service resolves the
        // other customer data from that id.
        final JSONObject customer = new JSONObject();
        customer.put("id", invoice.getCustomerId());
        out.put("customer", customer);
        out.put("serializedXmlDoc", invoice.getSerializedXmlDoc());
        out.put("total", invoice.getTotal());
        
        // A reversed transaction id of 0 counts as "not set" and the key is left out. A non-zero
        // value, such as 17, is written as a number.
        if (invoice.getReversedDocTransactionId() != 0) {
            out.put("reversedDocTransactionId", invoice.getReversedDocTransactionId());
        }
        
        // Null or empty reversal number is omitted; unlike the customer payload, a whitespace-only
        // value is still sent because no trim is applied.
        if (invoice.getReversedDocNumber() != null && !invoice.getReversedDocNumber().isEmpty()) {
            out.put("reversedDocNumber", invoice.getReversedDocNumber());
        }
        
        // The getter is named getReverseDocDate, but the JSON key is written as reversedDocDate to
        // match the other reversal keys.
        if (invoice.getReverseDocDate() != null && !invoice.getReverseDocDate().isEmpty()) {
            out.put("reversedDocDate", invoice.getReverseDocDate());
        }
        
        return out;
    }
    
    private JSONObject createGetGybCustomerPayload(final GYBCustomerRequest customer) throws JSONException {
        // Every identifier is optional. The body holds only those that are non-null and non-blank,
        // and an empty object is sent if none qualify.
        final JSONObject out = new JSONObject();
        
        if (customer.getUserCode() != null && !customer.getUserCode().trim().isEmpty()) {
            // Blankness is tested on the trimmed value, but the untrimmed original is what gets
            // sent, so " ABC " goes out with its spaces.
            out.put("Code", customer.getUserCode());
        }
        
        if (customer.getUserIpaCode() != null && !customer.getUserIpaCode().trim().isEmpty()) {
            out.put("IPACode", customer.getUserIpaCode());
        }
        
        if (customer.getUserVatNumber() != null && !customer.getUserVatNumber().trim().isEmpty()) {
            out.put("VatNumber", customer.getUserVatNumber());
        }
        
        if (customer.getUserTaxCode() != null && !customer.getUserTaxCode().trim().isEmpty()) {
            out.put("TaxCode", customer.getUserTaxCode());
        }
        
        if (customer.getCountry() != null && !customer.getCountry().trim().isEmpty()) {
            out.put("Country", customer.getCountry());
        }
        
        return out;
    }
    
    private JSONObject createGetGybAuthTokenPayload(final String apiToken) throws JSONException {
        // Body for the token request: a single "token" field carrying the caller's API token.
        final JSONObject out = new JSONObject();
        
        out.put("token", apiToken);
        
        return out;
    }
    
    //</editor-fold>

    private String createAuthorizationHeader(final GYBAuth auth) {
        // Builds the header value from the token held in the GYBAuth returned by getGybAuthToken.
        return "Bearer " + auth.getAuthToken();
    }
    
    /**
     * Cancels a sent invoice by transaction id. It returns a GYBInvoiceResponse in every case
     * except 401, which is thrown.
     */
    public GYBInvoiceResponse cancelInvoice(final GYBAuth auth,
            final String invoiceId) throws GYBUnauthorizedException {
        try {
            final HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", createAuthorizationHeader(auth));
            
            mainLogger.writeLog("GetYourBillController >> Cancel Invoice >> Payload "
                    + invoiceId);
            
            // DELETE with no body; only the Authorization header is sent.
            final HttpResponse response = HttpRequestMaker.getInstance().makeRequest(getCancelInvoiceUrl(invoiceId), "DELETE", null, header);
            
            if (response != null) { /* 204 Success */
                mainLogger.writeLog("GetYourBillController >> Cancel Invoice >> Response "
                        + response.getHttpCode());
                
                // A 204 is reported as success with code 200. A 404 keeps its code. A 400 is
                // reported as 500 with "errorCode - errorMessage" read from the body. Any other
                // code becomes a generic 500 failure.
                switch (response.getHttpCode()) {
                    case 204:
                        return new GYBInvoiceResponse(true, 200, "Completed");
                    case 404:
                        return new GYBInvoiceResponse(false, 404, "Cannot cancel invoice");
                    case 400: 
                        return new GYBInvoiceResponse(false, 500, response.getJsonObject().getString("errorCode") + " - " + response.getJsonObject().getString("errorMessage"));
                    case 401:
                        // Thrown inside the try and caught by the first catch below; that catch
                        // comes before the general Exception catch so the 401 reaches the caller
                        // instead of becoming a failure result.
                        throw new GYBUnauthorizedException();
                    default:
                        return new GYBInvoiceResponse(false, 500, "Si è verificato un errore. Riprovare.");
                }
            }
            
            // Reached when no HTTP response was obtained at all.
            return new GYBInvoiceResponse(false, 500, "Si è verificato un errore. Riprovare.");
        } catch (GYBUnauthorizedException ex) {
            mainLogger.writeLog("GetYourBillController >> Cancel Invoice >> GYBUnauthorizedException >> Http Code 401");
            throw ex;
        } catch (Exception ex) {
            mainLogger.writeLog("GetYourBillController >> Cancel Invoice >> Exception "
                    + ex.getMessage());
        }
        
        // Reached only when a non-401 exception was caught and logged, for example a missing key
        // in a 400 error body.
        return new GYBInvoiceResponse(false, 500, "Si è verificato un errore. Riprovare.");
    }
    
    /**
     * Reads the codes this device should print. Success gives a GYBWebCodes holding code, license
     * and locationId. Any other HTTP code gives a failure response, and a null result comes back
     * when there is no response or an exception occurs.
     */
    public GYBWebCodesResponse getPrintableWebCodes(final GYBAuth auth) throws GYBUnauthorizedException {
        try {
            final HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", createAuthorizationHeader(auth));
            
            final HttpResponse response = HttpRequestMaker.getInstance().makeRequest(getPrintableWebCodesUrl(), "GET", null, header);
            
            if (response != null) { /* 200 Success */
                mainLogger.writeLog("GetYourBillController >> Get Printable Web Codes >> Response "
                        + response.getHttpCode());
                
                if (response.getHttpCode() == 401) {
                    throw new GYBUnauthorizedException();
                }
                
                // Default text for a missing error or web code; it is replaced only on the 200
                // path, so on error paths it is always "Unknown Code".
                String errorCode = "Unknown Code";
                
                if (response.getHttpCode() == 200) {
                    final GYBWebCodesResponse httpResponse = new GYBWebCodesResponse(true, response.getHttpCode(), response.getMessage());
                    
                    // With a 200 and no JSON body, all three fields get placeholder text instead
                    // of failing; with a body, each key must be present or getString throws and
                    // the method returns null.
                    httpResponse.setGybWebCodes(new GYBWebCodes(errorCode = (response.getJsonObject() != null ? response.getJsonObject().getString("code") : errorCode),
                            response.getJsonObject() != null ? response.getJsonObject().getString("license") : "Unknown Licence",
                            response.getJsonObject() != null ? response.getJsonObject().getString("locationId") : "Unknown Location Id"));
                    
                    return httpResponse;
                } else {
                    // The message is built as "code - message", using placeholders for missing
                    // keys. For example, a body {"errorMessage":"Expired"} gives "Unknown Code -
                    // Expired". A missing body gives an empty message. The HTTP code is passed
                    // through unchanged.
                    return new GYBWebCodesResponse(false, response.getHttpCode(), 
                        response.getJsonObject() != null ?
                        (response.getJsonObject().has("errorCode") ? 
                            response.getJsonObject().getString("errorCode") :
                            errorCode) + " - " +
                            (response.getJsonObject().has("errorMessage")  ? 
                            response.getJsonObject().getString("errorMessage") :
                            "Unknown Error Message") : "");
                }
            }
        } catch (GYBUnauthorizedException ex) {
            mainLogger.writeLog("GetYourBillController >> Get Printable Web Codes >> GYBUnauthorizedException >> 401");
            throw ex;
        } catch (Exception ex) {
            mainLogger.writeLog("GetYourBillController >> Get Printable Web Codes >> Exception "
                    + ex.getMessage());
        }
        
        // Null here means either no response or a caught non-401 exception; callers cannot tell
        // which from the return value.
        return null;
    }
    
    /**
     * Returns the processing state of a sent invoice, or null when the state cannot be read.
     */
    public GYBInvoiceStatus getInvoiceStatus(final GYBAuth auth, final String transactionId) throws GYBUnauthorizedException {
        try {
            final HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", createAuthorizationHeader(auth));
            
            mainLogger.writeLog("GetYourBillController >> Get Invoice Status >> Payload "
                    + transactionId);
            
            // GET with the transaction id in the path and no body.
            final HttpResponse response = HttpRequestMaker.getInstance().makeRequest(getInvoiceStatusUrl(transactionId), "GET", null, header);
            
            if (response != null) { /* 200 Success */
                mainLogger.writeLog("GetYourBillController >> Get Invoice Status >> Response "
                        + response.getHttpCode());
                
                if (response.getHttpCode() == 401) {
                    throw new GYBUnauthorizedException();
                }
                
                // Any code other than 200 or 401, or a 200 with no body, falls through to the null
                // return below.
                if (response.getHttpCode() == 200 && response.getJsonObject() != null) {
                    mainLogger.writeLog("GetYourBillController >> Get Invoice Status >> Response "
                            + response.getJsonObject().toString());
                    // elaborationState is required: if it is missing, getInt throws and the method
                    // returns null. All other fields are optional and default to "" (or false for
                    // the expired flag) when absent.
                    return new GYBInvoiceStatus(response.getJsonObject().getInt("elaborationState"),
                            response.getJsonObject().has("deliveryDateTime") ? response.getJsonObject().getString("deliveryDateTime") : "",
                            response.getJsonObject().has("impossibleDeliveryDateTime") ? response.getJsonObject().getString("impossibleDeliveryDateTime") : "",
                            response.getJsonObject().has("intermediaryErrorMessage") ? response.getJsonObject().getString("intermediaryErrorMessage") : "",
                            response.getJsonObject().has("sdiErrorMessage") ? response.getJsonObject().getString("sdiErrorMessage") : "",
                            response.getJsonObject().has("receiverResult") ? response.getJsonObject().getString("receiverResult") : "",
                            response.getJsonObject().has("receiverResultDescription") ? response.getJsonObject().getString("receiverResultDescription") : "",
                            response.getJsonObject().has("isReceiverResultExpired") ? response.getJsonObject().getBoolean("isReceiverResultExpired") : false,
                            response.getJsonObject().has("receiverResultExpiredDescription") ? response.getJsonObject().getString("receiverResultExpiredDescription") : "",
                            response.getJsonObject().has("sdiReceivedDatetime") ? response.getJsonObject().getString("sdiReceivedDatetime") : "");
                }
            }
            
            return null;
        } catch (GYBUnauthorizedException ex) {
            // This catch logs the 401 and rethrows it, like the other calls.
            mainLogger.writeLog("GetYourBillController >> Get Invoice Status >> GYBUnauthorizedException >> Http Code 401");
            throw ex;
        } catch (Exception ex) {
            mainLogger.writeLog("GetYourBillController >> Get Invoice Status >> Exception "
                    + ex.getMessage());
        }
        
        return null;
    }
    
    /**
     * Fetches the recover code for an invoice. The int id is turned into a string only to build
     * the URL path.
     */
    public GYBInvoiceResponse getInvoiceRecoverCode(final GYBAuth auth,
            final int transactionId) throws GYBUnauthorizedException {
        try {
            final HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", createAuthorizationHeader(auth));
            
            mainLogger.writeLog("GetYourBillController >> Get Invoice Recover Code >> Payload "
                    + transactionId);
            
            final HttpResponse response = HttpRequestMaker.getInstance().makeRequest(getInvoiceRecoverCodeUrl(String.valueOf(transactionId)), "GET", null, header);
            
            if (response != null) { /* 200 Success */
                mainLogger.writeLog("GetYourBillController >> Get Invoice Recover Code >> Response "
                        + response.getHttpCode());
                
                // Checked before the 200 branch so a 401 with a body is still treated as
                // unauthorized.
                if (response.getHttpCode() == 401) {
                    throw new GYBUnauthorizedException();
                }
                
                if (response.getHttpCode() == 200 && response.getJsonObject() != null) {
                    mainLogger.writeLog("GetYourBillController >> Get Invoice Recover Code >> Response "
                            + response.getJsonObject().toString());
                    
                    // On success the recover code is returned in the message slot of the response,
                    // not in a field of its own.
                    return new GYBInvoiceResponse(true, response.getHttpCode(), response.getJsonObject().getString("recoverCode"));
                } else {
                    // Error text follows the same "code - message" pattern and placeholders as the
                    // web-codes call; for example, {"errorCode":"E1"} gives "E1 - Unknown Error
                    // Message".
                    return new GYBInvoiceResponse(false, response.getHttpCode(), 
                        response.getJsonObject() != null ?
                        (response.getJsonObject().has("errorCode") ? 
                            response.getJsonObject().getString("errorCode") :
                            "Unknown Code") + " - " +
                            (response.getJsonObject().has("errorMessage") ? 
                            response.getJsonObject().getString("errorMessage") :
                            "Unknown Error Message") : "");
                }
            }
            
            // Null is returned only when there is no HTTP response; every HTTP code other than 401
            // gives a response object.
            return null;
        } catch (GYBUnauthorizedException ex) {
            mainLogger.writeLog("GetYourBillController >> Get Invoice Recover Code >> Http Code 401");
            throw ex;
        } catch (Exception ex) {
            mainLogger.writeLog("GetYourBillController >> Get Invoice Recover Code >> Exception "
                    + ex.getMessage());
        }
        
        return null;
    }
    
    /**
     * Posts an invoice. The body is built before any network call, so a JSONException from
     * building it is caught by the general catch and the method returns null.
     */
    public GYBInvoiceResponse sendInvoice(final GYBAuth auth, final GYBInvoice invoice) throws GYBUnauthorizedException {
        try {
            final HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", createAuthorizationHeader(auth));
            
            final JSONObject payload = createSendGybInvoicePayload(invoice);
            
            mainLogger.writeLog("GetYourBillController >> Send Invoice >> Payload "
                    + payload.toString());
            
            // POST with the JSON body and Bearer header.
            final HttpResponse response = HttpRequestMaker.getInstance().makeRequest(getSendInvoiceUrl(), "POST", payload, header);
            
            if (response != null) { /* 204 Success */
                mainLogger.writeLog("GetYourBillController >> Send Invoice >> Response "
                        + response.getHttpCode());
                switch (response.getHttpCode()) {
                    // The service's 204 No Content is mapped to a success result with code 200, as
                    // in cancelInvoice.
                    case 204: return new GYBInvoiceResponse(true, 200, "Completed");
                    case 400: 
                        // Only the success outcome of this switch reports true as the first flag.
                        // Here errorCode is read as an int, while the other methods read it as a
                        // string.
                        return new GYBInvoiceResponse(false,
                                500, 
                                (response.getJsonObject() != null ? 
                                    response.getJsonObject().getInt("errorCode") + " - " +
                                    response.getJsonObject().getString("errorMessage") : "Si è verificato un errore. Riprovare."));
                    case 401: throw new GYBUnauthorizedException();
                    default: return new GYBInvoiceResponse(false, 500, "Si è verificato un errore. Riprovare");
                }
            }
            
            // When no HTTP response is obtained, the result is flagged false with code 500.
            return new GYBInvoiceResponse(false, 500, "Si è verificato un errore. Riprovare");
        } catch (GYBUnauthorizedException ex) {
            mainLogger.writeLog("GetYourBillController >> Send Invoice >> GYBUnauthorizedException >> Http Code 401");
            throw ex;
        } catch (Exception ex) {
            mainLogger.writeLog("GetYourBillController >> Send Invoice >> Exception "
                    + ex.getMessage());
        }
        
        // Null comes only from a caught non-401 exception, such as a payload build error or a
        // missing key in a 400 body; a missing response gives a failure object instead.
        return null;
    }
    
    /**
     * Looks up a customer by whatever identifiers the request holds, and returns the matched
     * GYBCustomer or null.
     */
    public GYBCustomer getGybCustomer(final GYBAuth auth, 
            final GYBCustomerRequest customer) throws GYBUnauthorizedException {
        try {
            
            final HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", createAuthorizationHeader(auth));
            
            final JSONObject payload = createGetGybCustomerPayload(customer);
            
            mainLogger.writeLog("GetYourBillController >> Get Customer >> Payload "
                    + payload.toString());
            
            // POST to the location-check endpoint with the filtered identifier body.
            final HttpResponse response = HttpRequestMaker.getInstance().makeRequest(getCustomerInfoUrl(), "POST", payload, header);
            
            if (response != null) { /* 200 Success - 401 Unauthorized */
                mainLogger.writeLog("GetYourBillController >> Get Customer >> "
                        + response.getHttpCode());
                
                if (response.getHttpCode() == 401) {
                    throw new GYBUnauthorizedException();
                }
                
                // A 200 with no body, or any code other than 200 and 401, returns null, so "not
                // found" and "error" look the same to the caller.
                if (response.getHttpCode() == 200 && response.getJsonObject() != null) {
                    
                    mainLogger.writeLog("GetYourBillController >> Get Customer >> "
                            + response.getJsonObject().toString());
                    
                    // id must be present as an int or the method returns null through the catch.
                    // All other fields default to "" when absent, and hasConvention defaults to
                    // false.
                    return new GYBCustomer(response.getJsonObject().getInt("id"),
                            response.getJsonObject().has("code") ? response.getJsonObject().getString("code") : "",
                            response.getJsonObject().has("vatNumber") ? response.getJsonObject().getString("vatNumber") : "",
                            response.getJsonObject().has("taxCode") ? response.getJsonObject().getString("taxCode") : "",
                            response.getJsonObject().has("description") ? response.getJsonObject().getString("description") : "",
                            response.getJsonObject().has("address") ? response.getJsonObject().getString("address") : "",
                            response.getJsonObject().has("city") ? response.getJsonObject().getString("city") : "",
                            response.getJsonObject().has("zipCode") ? response.getJsonObject().getString("zipCode") : "",
                            response.getJsonObject().has("country") ? response.getJsonObject().getString("country") : "",
                            response.getJsonObject().has("pec") ? response.getJsonObject().getString("pec") : "",
                            response.getJsonObject().has("intermediaryCode") ? response.getJsonObject().getString("intermediaryCode") : "",
                            response.getJsonObject().has("ipaCode") ? response.getJsonObject().getString("ipaCode") : "",
                            response.getJsonObject().has("hasConvention") ? response.getJsonObject().getBoolean("hasConvention") : false,
                            response.getJsonObject().has("province") ? response.getJsonObject().getString("province") : "");
                }
            }
            
            return null;
        } catch (GYBUnauthorizedException ex) {
            mainLogger.writeLog("GetYourBillController >> Get Customer >> GYBUnauthorizedException >> 401");
            throw ex;
        } catch (Exception ex) {
            mainLogger.writeLog("GetYourBillController >> Get Customer >> Exception "
                    + ex.getMessage());
        }
        
        return null;
    }
    
    /**
     * Trades the caller's API token for a GYBAuth built from the refresh_token and access_token in
     * the response. Any outcome other than a 200 with a body, including a 401, returns null rather
     * than throwing.
     */
    public GYBAuth getGybAuthToken(final String apiToken) {
        try {
            
            // Headers are passed as null because this request obtains the Bearer token that every
            // other call needs.
            final HttpResponse response = HttpRequestMaker.getInstance()
                    .makeRequest(getAccessTokenUrl(), "POST", 
                            createGetGybAuthTokenPayload(apiToken), null);
            
            if (response != null && response.getHttpCode() == 200 
                    && response.getJsonObject() != null) { /* 200 Success */
                
                // Both tokens are read with getString, so a 200 body missing either key throws, is
                // logged, and leads to the null return.
                return new GYBAuth(response.getJsonObject().getString("refresh_token"),
                        response.getJsonObject().getString("access_token"));
            }
            
        } catch (Exception ex) {
            mainLogger.writeLog("GetYourBillController >> AuthToken >> Exception "
                    + ex.getMessage());
        }
        
        // Null means no usable token; callers must check for it before passing the result to the
        // other methods.
        return null;
    }
}
