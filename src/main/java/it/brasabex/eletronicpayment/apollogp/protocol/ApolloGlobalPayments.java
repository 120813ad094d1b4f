/*
 * Sends a payment request as JSON by HTTP POST to a terminal endpoint built from the configured IP
 * and port, and turns the HTTP reply into an ApolloGPPaymentResponse. The payment method picks one
 * of two parsers from the runtime type of the request. ApolloGPBodyPaymentRequest replies are read
 * from top-level fields plus an optional nested transactionResult, while replies to any other
 * AbstractPaymentRequest are read from a nested data object. Both parsers record the HTTP code
 * first and return early on anything but 200, so callers must check getHttpCode before trusting
 * the other fields. A JSON error from a missing mandatory key propagates as an exception.
 */
package it.brasabex.eletronicpayment.apollogp.protocol;

import it.brasabex.eletronicpayment.apollogp.models.AbstractPaymentRequest;
import it.brasabex.eletronicpayment.apollogp.models.ApolloConfiguration;
import it.brasabex.eletronicpayment.apollogp.models.ApolloGPBodyPaymentRequest;
import it.brasabex.eletronicpayment.apollogp.models.ApolloGPPaymentResponse;
import it.brasabex.eletronicpayment.apollogp.models.ApolloGPPaymentTransactionResult;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;

import org.json.JSONObject;

public class ApolloGlobalPayments {

    /**
     * IP and port are read from this object on each payment through getPaymentEndpoint, not cached
     * at construction.
     */
    private final ApolloConfiguration configuration;

    public ApolloGlobalPayments(ApolloConfiguration configuration) {
        this.configuration = configuration;
    }

    private String getPaymentEndpoint() {
        // The URL is plain http, then the IP, a colon, the port and the fixed path /sp/v1/payment,
        // with no validation of either part.
        return "http://" + configuration.getIp() + ":" + configuration.getPorta() + "/sp/v1/payment";
    }

    /**
     * Parser for requests that are not ApolloGPBodyPaymentRequest. On 200 it keeps the raw JSON
     * and takes responseCode and responseResult from the nested data object, storing
     * responseResult as the response message. If data or either key is missing, org.json throws
     * JSONException.
     */
    private ApolloGPPaymentResponse createApolloPayMeResponse(HttpResponse resp) throws Exception {
        ApolloGPPaymentResponse response = new ApolloGPPaymentResponse();
        response.setHttpCode(resp.getHttpCode());
        // A non-200 reply leaves every field except the HTTP code unset, and the body is never
        // read.
        if (resp.getHttpCode() != 200)
            return response;

        JSONObject resObject = resp.getJsonObject();
        response.setRawJsonResponse(resObject.toString());
        response.setResponseCode(resObject.getJSONObject("data").getString("responseCode"));
        response.setResponseMessage(resObject.getJSONObject("data").getString("responseResult"));
        return response;
    }

    /**
     * Parser for ApolloGPBodyPaymentRequest replies. messageId, posId, responseCode,
     * responseMessage and responseResult are mandatory: getString throws if any is absent, and the
     * partly filled response is lost. terminalTransactionId and transactionResult are optional and
     * guarded by has.
     */
    private ApolloGPPaymentResponse createApolloGPPaymentResponse(HttpResponse resp) throws Exception {
        ApolloGPPaymentResponse response = new ApolloGPPaymentResponse();
        response.setHttpCode(resp.getHttpCode());
        if (resp.getHttpCode() != 200)
            return response;

        JSONObject resObject = resp.getJsonObject();
        response.setRawJsonResponse(resObject.toString());
        response.setMessageId(resObject.getString("messageId"));
        response.setPosId(resObject.getString("posId"));
        response.setResponseCode(resObject.getString("responseCode"));
        response.setResponseMessage(resObject.getString("responseMessage"));
        response.setResponseResult(resObject.getString("responseResult"));

        if (resObject.has("terminalTransactionId")) {
            response.setTerminalTransactionId(resObject.getString("terminalTransactionId"));
        }
        // Each transactionResult key is copied only when present, so absent keys leave the result
        // object's defaults. printReceiptNum is read as int, both amounts as double and refundable
        // as boolean, and a value that cannot be converted throws.
        if (resObject.has("transactionResult")) {

            ApolloGPPaymentTransactionResult transactionResult = new ApolloGPPaymentTransactionResult();
            if (resObject.getJSONObject("transactionResult").has("acqReferenceId"))
                transactionResult.setAcqReferenceId(resObject.getJSONObject("transactionResult").getString("acqReferenceId"));
            if (resObject.getJSONObject("transactionResult").has("acquirerId"))
                transactionResult.setAcquirerId(resObject.getJSONObject("transactionResult").getString("acquirerId"));
            if (resObject.getJSONObject("transactionResult").has("acquirerMid"))
                transactionResult.setAcquirerMid(resObject.getJSONObject("transactionResult").getString("acquirerMid"));
            if (resObject.getJSONObject("transactionResult").has("acquirerTid"))
                transactionResult.setAcquirerTid(resObject.getJSONObject("transactionResult").getString("acquirerTid"));
            if (resObject.getJSONObject("transactionResult").has("currency"))
                transactionResult.setCurrency(resObject.getJSONObject("transactionResult").getString("currency"));
            if (resObject.getJSONObject("transactionResult").has("deviceId"))
                transactionResult.setDeviceId(resObject.getJSONObject("transactionResult").getString("deviceId"));
            if (resObject.getJSONObject("transactionResult").has("poiReferenceId"))
                transactionResult.setPoiReferenceId(resObject.getJSONObject("transactionResult").getString("poiReferenceId"));
            if (resObject.getJSONObject("transactionResult").has("posReferenceId"))
                transactionResult.setPosReferenceId(resObject.getJSONObject("transactionResult").getString("posReferenceId"));
            if (resObject.getJSONObject("transactionResult").has("printReceiptNum"))
                transactionResult.setPrintReceiptNum(resObject.getJSONObject("transactionResult").getInt("printReceiptNum"));
            if (resObject.getJSONObject("transactionResult").has("receivedAmount"))
                transactionResult.setReceivedAmount(resObject.getJSONObject("transactionResult").getDouble("receivedAmount"));
            if (resObject.getJSONObject("transactionResult").has("responseCode"))
                transactionResult.setResponseCode(resObject.getJSONObject("transactionResult").getString("responseCode"));
            if (resObject.getJSONObject("transactionResult").has("refundable"))
                transactionResult.setRefundable(resObject.getJSONObject("transactionResult").getBoolean("refundable"));
            if (resObject.getJSONObject("transactionResult").has("totalAmount"))
                transactionResult.setTotalAmount(resObject.getJSONObject("transactionResult").getDouble("totalAmount"));
            if (resObject.getJSONObject("transactionResult").has("trace"))
                transactionResult.setTrace(resObject.getJSONObject("transactionResult").getString("trace"));
            if (resObject.getJSONObject("transactionResult").has("tranStatus"))
                transactionResult.setTranStatus(resObject.getJSONObject("transactionResult").getString("tranStatus"));
            if (resObject.getJSONObject("transactionResult").has("tranType"))
                transactionResult.setTranType(resObject.getJSONObject("transactionResult").getString("tranType"));
            if (resObject.getJSONObject("transactionResult").has("messageFormat"))
                transactionResult.setMessageFormat(resObject.getJSONObject("transactionResult").getString("messageFormat"));
            response.setTransactionResult(transactionResult);

        }
        // The transactionResult built above is attached to the response when present.
        return response;
    }

    public ApolloGPPaymentResponse payment(final AbstractPaymentRequest requetData) throws Exception {
        // The request serializes itself through toJson. Both request kinds use the same POST; only
        // the parsing of the reply differs.
        HttpResponse resp = HttpRequestMaker.getInstance().makeJPostRequest(getPaymentEndpoint(), requetData.toJson(), null);
        // Dispatch is by runtime class, so subclasses of ApolloGPBodyPaymentRequest also get the
        // top-level parser, and every other request type gets the data-object parser.
        if (requetData instanceof ApolloGPBodyPaymentRequest) {
            return createApolloGPPaymentResponse(resp);
        } else {
            return createApolloPayMeResponse(resp);
        }
    }

}
