/*
 * Wraps the SumUp REST calls that list, pair and unpair card readers, start a checkout on a
 * terminal and look up a transaction by client id. Each request builds a new header map carrying a
 * bearer token taken from the configuration, then hands off to the shared HttpRequestMaker
 * singleton. An exception is logged, its stack trace printed, and it is turned into a synthetic
 * HttpResponse with code 500, so callers get a response object instead of an exception. The calls
 * block, and the workers run them off the main thread.
 */
package it.brasabex.eletronicpayment.sumup.controllers;

import it.brasabex.eletronicpayment.sumup.models.SumupCheckout;
import it.brasabex.eletronicpayment.sumup.models.SumupConfiguration;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.net.InetAddress;
import java.util.HashMap;

public class SumupController {

    /**
     * The base endpoint can be overridden with the mobipos.sumup_endpoint system property, read
     * once per controller instance. The URLs below append paths directly to it, so an override
     * needs a trailing slash.
     */
    private final String BASE_URL = System.getProperty("mobipos.sumup_endpoint", "https://api.sumup.com/v0.1/");
    /**
     * Pairing and listing use the same readers path and differ only by HTTP method, POST versus
     * GET.
     */
    private String getPairingUrl(){
        return BASE_URL + "merchants/" + sumupConfiguration.getMerchantCode() + "/readers";
    }
    private String getUnpairingUrl(String readerId){
        return BASE_URL + "merchants/" + sumupConfiguration.getMerchantCode() + "/readers/" + readerId;
    }
    private String getDevicesListUrl(){
        return BASE_URL + "merchants/" + sumupConfiguration.getMerchantCode() + "/readers";
    }
    /**
     * The checkout is addressed by reader id; for example, id R1 gives BASE_URL +
     * terminals/R1/checkout.
     */
    public String getCheckoutUrl(String deviceID){
        return BASE_URL + "terminals/" + deviceID + "/checkout";
    }
    /**
     * The id is appended without URL encoding, so it must already be safe to place in a query
     * string.
     */
    public String getTransactionStatusUrl(String clientTransactionId){
        return BASE_URL + "me/transactions?client_transaction_id=" + clientTransactionId;
    }

    private final SumupConfiguration sumupConfiguration;
    private final LoggerDefault mainLogger;

    public SumupController(SumupConfiguration sumupConfiguration, LoggerDefault mainLogger) {
        this.sumupConfiguration = sumupConfiguration;
        this.mainLogger = mainLogger;
    }

    /**
     * The API key is read from the configuration on every call, so a key changed through setApiKey
     * takes effect on the next request.
     */
    private String createAuthorizationHeader() {
        return "Bearer " + sumupConfiguration.getApiKey();
    }

    public HttpResponse getTransactionStatus(String clientTransactionId){
        HttpResponse response;
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", createAuthorizationHeader());

            // Passes a null body for this GET lookup.
            response = HttpRequestMaker.getInstance().makeRequest(getTransactionStatusUrl(clientTransactionId), "GET", null, headers);
        }catch (Exception e) {
            mainLogger.writeLog("SumupController >> Pair new SumupDevice >> Exception " + e.getMessage());
            e.printStackTrace();
            // A code of 500 here marks a local failure, not a server reply, and the message
            // carries the exception text.
            return new HttpResponse(500, "Exception " + e.getMessage());
        }
        return response;
    }

    public HttpResponse checkout(SumupDevice sumupDevice, SumupCheckout sumupCheckout) {
        HttpResponse response;
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", createAuthorizationHeader());

            // The device's id selects the reader, and the checkout model is sent as JSON.
            response = HttpRequestMaker.getInstance().makeJPostRequest(getCheckoutUrl(sumupDevice.getId()), sumupCheckout.toJson(), headers);
        }catch (Exception e) {
            mainLogger.writeLog("SumupController >> Pair new SumupDevice >> Exception " + e.getMessage());
            e.printStackTrace();
            return new HttpResponse(500, "Exception " + e.getMessage());
        }
        return response;
    }

    public HttpResponse pairDevice(SumupDevice newDevice) {
        HttpResponse response;
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", createAuthorizationHeader());

            response = HttpRequestMaker.getInstance().makeJPostRequest(getPairingUrl(), newDevice.toJson(), headers);
        }catch (Exception e) {
            mainLogger.writeLog("SumupController >> Pair new SumupDevice >> Exception " + e.getMessage());
            e.printStackTrace();
            return new HttpResponse(500, "Exception " + e.getMessage());
        }
        return response;
    }

    public HttpResponse unpairDevice(SumupDevice newDevice) {
        HttpResponse response;
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", createAuthorizationHeader());

            // The DELETE targets the path of the reader's id and also sends the device JSON as its
            // body.
            response = HttpRequestMaker.getInstance().makeRequest(getUnpairingUrl(newDevice.getId()), "DELETE", newDevice.toJson(), headers);
        }catch (Exception e) {
            mainLogger.writeLog("SumupController >> Unpair SumupDevice >> Exception " + e.getMessage());
            e.printStackTrace();
            return new HttpResponse(500, "Exception " + e.getMessage());
        }
        return response;
    }

    public HttpResponse getDevicesList() {
        HttpResponse response;
        try {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", createAuthorizationHeader());

            response = HttpRequestMaker.getInstance().makeGetRequest(getDevicesListUrl(), headers);
        }catch (Exception e) {
            mainLogger.writeLog("SumupController >> Unpair SumupDevice >> Exception " + e.getMessage());
            e.printStackTrace();
            return new HttpResponse(500, "Exception " + e.getMessage());
        }
        return response;
    }

    // Connectivity check via a DNS lookup
    public static boolean hasInternet() {
        try {
            // Checks reachability by resolving a fixed public host name: a non-empty address
            // counts as online, and any resolution failure returns false. It blocks on DNS, so it
            // needs a background thread.
            InetAddress ipAddr = InetAddress.getByName("google.it");
            return !ipAddr.getHostAddress().isEmpty();
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }
    }
}
