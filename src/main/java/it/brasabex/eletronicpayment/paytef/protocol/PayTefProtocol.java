/*
 * Client for the payment terminal's HTTP API, with three calls: check status, start a sale and
 * poll its progress. Each call joins the configured base URL with the path from TypeCall, POSTs a
 * JSON body through the shared HttpRequestMaker and returns the raw HttpResponse. Any exception,
 * including one raised while building the body, is caught, logged and turned into a synthetic 500
 * response whose message is the exception text. Callers never see the exception and can pass every
 * result to TypeCall.traduceResponse, which treats 500 as an error. The sale body asks for polling
 * mode, so progress after startTransaction is read through pollingTransaction.
 */
package it.brasabex.eletronicpayment.paytef.protocol;

import it.brasabex.eletronicpayment.paytef.models.PayTefConfiguration;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import org.json.JSONObject;

public class PayTefProtocol {

    private final PayTefConfiguration conf;
    private final LoggerDefault logger;

    public PayTefProtocol(PayTefConfiguration conf, LoggerDefault logger){
        this.conf = conf;
        this.logger = logger;
    }

    public HttpResponse checkStatus() {
        // Passes a null language. With org.json, putting a null value leaves the key out, so the
        // body then carries only "pinpad".
        return this.checkStatus(null);
    }

    public HttpResponse checkStatus(String language) {
        try {
            return HttpRequestMaker.getInstance().makeRequest(
                    this.conf.getEndPoint() + TypeCall.CHECK_STATUS.getEndPoint(),
                    "POST",
                    JSCheckStatus(language),
                    null
            );
        }catch (Exception ex){
            this.logger.writeLog("PayTefProtocol >> Exception " + ex.getMessage());
            // Code 500 is the same one traduceResponse routes to its message-based error branch,
            // so this fallback is decoded the same way as a real server 500.
            return new HttpResponse(500, "Exception " + ex.getMessage(), ex.getMessage());
        }
    }

    /**
     * The amount is a long sent unchanged as "requestedAmount", and the reference is sent as
     * "transactionReference".
     */
    public HttpResponse startTransaction(long amount, String reference) {
        try {
            return HttpRequestMaker.getInstance().makeRequest(
                    this.conf.getEndPoint() + TypeCall.TRANSACTION_START.getEndPoint(),
                    "POST",
                    JStartTransaction(amount, reference),
                    null
            );
        }catch (Exception ex){
            this.logger.writeLog("PayTefProtocol >> Exception " + ex.getMessage());
            return new HttpResponse(500, "Exception " + ex.getMessage(), ex.getMessage());
        }
    }

    public HttpResponse pollingTransaction() {
        try {
            return HttpRequestMaker.getInstance().makeRequest(
                    this.conf.getEndPoint() + TypeCall.TRANSACTION_POLL.getEndPoint(),
                    "POST",
                    JSPolling(),
                    null
            );
        }catch (Exception ex){
            this.logger.writeLog("PayTefProtocol >> Exception " + ex.getMessage());
            return new HttpResponse(500, "Exception " + ex.getMessage(), ex.getMessage());
        }
    }

    private static JSONObject JSCheckStatus(String language) throws Exception{
        JSONObject jsonObject = new JSONObject();
        // A null language drops the "language" key, because org.json removes a key when its value
        // is null.
        jsonObject.put("language", language);
        // Every body sent by this class carries "pinpad": "*".
        jsonObject.put("pinpad", "*");
        return jsonObject;
    }

    private static JSONObject JSPolling() throws Exception{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pinpad", "*");
        return jsonObject;
    }

    private static JSONObject JStartTransaction(long importo, String riferimento) throws Exception{
        JSONObject jsonObject = new JSONObject();
        JSONObject executeOptions = new JSONObject();
        // Polling mode means the start call does not wait for the outcome; the result is then
        // fetched through pollingTransaction.
        executeOptions.put("method", "polling");
        jsonObject.put("executeOptions", executeOptions);

        jsonObject.put("requestedAmount", importo);
        jsonObject.put("transactionReference", riferimento);
        jsonObject.put("opType", "sale");
        jsonObject.put("pinpad", "*");
        return jsonObject;
    }
}
