/*
 * Drives a cash device over HTTP: each public method builds a JSON body, sends it as a
 * DitronRequest through the shared SafeMoneyProtocol, and wraps the reply's status code and data
 * object in a SafeMoneyRes. Payment and cash loading block the caller while they poll the device
 * every 500 ms and report to an UpdateAmountInsert listener. Another thread steers them through
 * stopPayment, completeOperation or stopVersamento, which only set flags the loops read. A reply
 * without a data object is wrapped around an empty JSONObject.
 */
package it.brasabex.ditronsafemoney.protocol;

import it.brasabex.ditronsafemoney.interfaces.UpdateAmountInsert;
import it.brasabex.ditronsafemoney.request.DPrelievoRequest;
import it.brasabex.ditronsafemoney.response.DInventoryResponse;
import it.brasabex.ditronsafemoney.response.DPaymentResponse;
import it.brasabex.ditronsafemoney.response.DPrelievoResponse;
import it.brasabex.ditronsafemoney.response.DStatusResponse;
import it.brasabex.ditronsafemoney.response.DitronResponse;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeMoney {

    /**
     * Set by stopPayment to end the payment polling loop; payment resets it to false on each call.
     */
    private boolean stopPayment;
    /**
     * Set by completeOperation so the next poll sends a COMMIT for the current token; cleared
     * after that commit.
     */
    private boolean completeOp;
    /**
     * Polled by the versamento loop; both stopVersamento and stopPrelievo set it.
     */
    private boolean stopLoad;

    private final SafeMoneyProtocol safeMoneyProtocol;

    public SafeMoney(String ipAddress, String usr, String pin) {
        // getInstace returns any existing instance, so this address and these credentials take
        // effect only on first use or after disconnect.
        safeMoneyProtocol = SafeMoneyProtocol.getInstace(ipAddress, usr, pin);
    }

    /**
     * DELETE, POST and PUT send the JSON as a body, while GET falls through the switch and turns
     * the JSON fields into query parameters.
     */
    private JSONObject sendCommand(DitronRequest comando, JSONObject jsonObject) throws JSONException {
        switch (comando.getTypeRequest()) {
            case DELETE:
                return safeMoneyProtocol.makeDELETEHttpRequest(comando.getEndPoint(), jsonObject);
            case POST:
                return safeMoneyProtocol.makePOSTHttpRequest(comando.getEndPoint(), jsonObject);
            case PUT:
                return safeMoneyProtocol.makePUTHttpRequest(comando.getEndPoint(), jsonObject);
        }
        return safeMoneyProtocol.makeGETHttpRequest(comando.getEndPoint(), getParamFromJson(jsonObject));
    }

    /**
     * Copies each top-level field as a string, e.g. {"token":"abc"} becomes token=abc; HashMap
     * gives no fixed key order.
     */
    private HashMap<String, String> getParamFromJson(JSONObject jsonObject) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.getString(key));
        }
        return map;
    }

    /**
     * Runs a whole cash payment: PAY creates a transaction, START_PAYMENT opens cash intake for
     * its token, STATUS_PAY is polled until stopPayment is called, and DELETE_PAY closes it. The
     * result is the reply of the first step that fails, otherwise the DELETE_PAY reply.
     */
    public SafeMoneyRes<DPaymentResponse> payment(double pagamento, String misNumber, UpdateAmountInsert iPayment) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("toBePaid", pagamento);
        jsonObject.put("description", misNumber);

        JSONObject response = sendCommand(DitronRequest.PAY, jsonObject);

        SafeMoneyRes<DPaymentResponse> dPaymentResponse = new SafeMoneyRes<>(response.getInt("response"), new DPaymentResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject(), ""));

        // Reset before the loop so flags left from a previous payment do not end or commit this
        // one at once.
        this.stopPayment = false;
        this.completeOp = false;
        // Only a 200 reply with result 0 and status CREATED carries a token for starting intake;
        // anything else is returned as is.
        if (dPaymentResponse.getResChiamata() == 200 &&
                dPaymentResponse.getResponse().getResult() == 0 &&
                dPaymentResponse.getResponse().getTransactionStatus().equalsIgnoreCase("CREATED")) {

            String tokenTransaction = dPaymentResponse.getResponse().getToken();

            JSONObject jsonObjectStartPayment = new JSONObject();
            jsonObjectStartPayment.put("token", tokenTransaction);

            response = sendCommand(DitronRequest.START_PAYMENT, jsonObjectStartPayment);

            dPaymentResponse = new SafeMoneyRes<>(response.getInt("response"), new DPaymentResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject(), tokenTransaction));
            // Intake has begun only when the device reports CASH_IN, and only then is the listener
            // told.
            if (dPaymentResponse.getResChiamata() == 200 && dPaymentResponse.getResponse().getResult() == 0 && dPaymentResponse.getResponse().getTransactionStatus().equalsIgnoreCase("CASH_IN")) {
                iPayment.startOperation();
                try {
                    while (!stopPayment) {

                        Thread.sleep(500);

                        // Sent as GET, so the token travels in the query string, e.g.
                        // pay?token=abc.
                        response = sendCommand(DitronRequest.STATUS_PAY, jsonObjectStartPayment);

                        dPaymentResponse = new SafeMoneyRes<>(response.getInt("response"), new DPaymentResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject(), tokenTransaction));
                        // CASH_IN is the normal polling state; CASH_OUT notifies the listener and
                        // polling goes on, while any other state or a failed call returns at once
                        // without DELETE_PAY.
                        if (!(dPaymentResponse.getResChiamata() == 200 &&
                                dPaymentResponse.getResponse().getResult() == 0 &&
                                ((dPaymentResponse.getResChiamata() == 200 && dPaymentResponse.getResponse().getTransactionStatus().equalsIgnoreCase("CASH_IN"))))) {
                            if (dPaymentResponse.getResponse().getTransactionStatus().equalsIgnoreCase("CASH_OUT"))
                                iPayment.completeOperation();
                            else
                                return dPaymentResponse;
                        }
                        // Reports the paid amount from every poll that did not return.
                        iPayment.updateStatusAmount(dPaymentResponse.getResponse().getPaid());
                        // Set by completeOperation from another thread; the commit is a PUT on the
                        // pay path with status COMMIT, and its reply is judged like a poll.
                        if (this.completeOp) {
                            Thread.sleep(200);

                            JSONObject jsonObjectCommit = new JSONObject();
                            jsonObjectCommit.put("token", tokenTransaction);
                            jsonObjectCommit.put("status", "COMMIT");

                            response = sendCommand(DitronRequest.UPDATE_PAY, jsonObjectCommit);

                            dPaymentResponse = new SafeMoneyRes<>(response.getInt("response"), new DPaymentResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject(), tokenTransaction));
                            if (!(dPaymentResponse.getResChiamata() == 200 &&
                                    dPaymentResponse.getResponse().getResult() == 0 &&
                                    ((dPaymentResponse.getResChiamata() == 200 && dPaymentResponse.getResponse().getTransactionStatus().equalsIgnoreCase("CASH_IN"))))) {
                                if (dPaymentResponse.getResponse().getTransactionStatus().equalsIgnoreCase("CASH_OUT"))
                                    iPayment.completeOperation();
                                else
                                    return dPaymentResponse;
                            }
                            // Cleared so each completeOperation call sends exactly one commit.
                            this.completeOp = false;
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupted sleep, ends the loop and falls
                    // through to DELETE_PAY.
                    e.printStackTrace();
                }

                Thread.sleep(200);

                // Closes the transaction for the same token and returns that reply as the payment
                // result.
                response = sendCommand(DitronRequest.DELETE_PAY, jsonObjectStartPayment);
                return new SafeMoneyRes<>(response.getInt("response"), new DPaymentResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject(), tokenTransaction));
            } else
                return dPaymentResponse;
        } else
            return dPaymentResponse;
    }

    /**
     * Asks a running payment loop to commit on its next poll.
     */
    public void completeOperation() {
        this.completeOp = true;
    }

    public void stopPayment() {
        this.stopPayment = true;
    }

    public SafeMoneyRes<DInventoryResponse> inventario() throws Exception {
        JSONObject response = sendCommand(DitronRequest.INVENTORY, new JSONObject());
        return new SafeMoneyRes<>(response.getInt("response"), new DInventoryResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject()));
    }

    public SafeMoneyRes<DitronResponse> reset() throws Exception {
        JSONObject response = sendCommand(DitronRequest.RESET, new JSONObject());
        return new SafeMoneyRes<>(response.getInt("response"), new DitronResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject()));
    }

    public SafeMoneyRes<DitronResponse> reboot() throws Exception {
        JSONObject response = sendCommand(DitronRequest.REBOOT, new JSONObject());
        return new SafeMoneyRes<>(response.getInt("response"), new DitronResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject()));
    }

    public SafeMoneyRes<DitronResponse> powerOff() throws Exception {
        JSONObject response = sendCommand(DitronRequest.POWEROFF, new JSONObject());
        return new SafeMoneyRes<>(response.getInt("response"), new DitronResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject()));
    }

    public SafeMoneyRes<DStatusResponse> appStatus() throws Exception {
        JSONObject response = sendCommand(DitronRequest.APPSTATUS, new JSONObject());
        return new SafeMoneyRes<>(response.getInt("response"), new DStatusResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject()));
    }

    /**
     * Runs a cash load: LOADCASH starts it, loadLevel is polled every 500 ms until stopLoad is
     * set, and DELETE_LOADCASH ends it. A failed start or poll returns that reply without sending
     * DELETE_LOADCASH.
     */
    public SafeMoneyRes<DInventoryResponse> versamento(UpdateAmountInsert iLoadCash) throws Exception {
        JSONObject response = sendCommand(DitronRequest.LOADCASH, new JSONObject());

        SafeMoneyRes<DInventoryResponse> dInventoryResponse = new SafeMoneyRes<>(response.getInt("response"), new DInventoryResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject()));

        if (dInventoryResponse.getResChiamata() == 200 && dInventoryResponse.getResponse().getResult() == 0) {
            // Reset only after a successful start, so a stop requested earlier is discarded.
            stopLoad = false;
            iLoadCash.startOperation();
            try {
                while (!stopLoad) {

                    Thread.sleep(500);

                    response = sendCommand(DitronRequest.STATUS_LOADCASH, new JSONObject());

                    dInventoryResponse = new SafeMoneyRes<>(response.getInt("response"), new DInventoryResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject()));
                    if (!(dInventoryResponse.getResChiamata() == 200 && dInventoryResponse.getResponse().getResult() == 0))
                        return dInventoryResponse;
                }
            } catch (Exception e) {
                // A thrown exception ends polling and still reaches DELETE_LOADCASH.
                e.printStackTrace();
            }
        } else
            return dInventoryResponse;

        response = sendCommand(DitronRequest.DELETE_LOADCASH, new JSONObject());

        return new SafeMoneyRes<>(response.getInt("response"), new DInventoryResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject()));
    }

    public void stopVersamento() {
        this.stopLoad = true;
    }

    /**
     * Sets the same flag as stopVersamento, so it ends a running versamento loop.
     */
    public void stopPrelievo() {
        this.stopLoad = true;
    }

    /**
     * Raises the read timeout to 60 s for this POST to cashWithdrawLevel, then restores the 10 s
     * default; the timeout lives in the shared SafeMoneyProtocol, so requests made meanwhile from
     * other threads get it too.
     */
    public SafeMoneyRes<DPrelievoResponse> prelievo(DPrelievoRequest prelievo) throws Exception {
        safeMoneyProtocol.setTimeOut(60000);
        JSONObject response = sendCommand(DitronRequest.PRELIEVO_LIVELLI, prelievo.toJSON());
        safeMoneyProtocol.resetTimeOut();
        return new SafeMoneyRes<>(response.getInt("response"), new DPrelievoResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject()));
    }

    /**
     * Fast withdrawal of a single amount by POST to fastwithdraw, under the same 60 s read timeout
     * as the level-based prelievo.
     */
    public SafeMoneyRes<DPaymentResponse> prelievo(double prelevoInt, String misNumber) throws Exception {
        safeMoneyProtocol.setTimeOut(60000);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("toBePaid", prelevoInt);
        jsonObject.put("description", misNumber);

        JSONObject response = sendCommand(DitronRequest.FAST_PRELIEVO, jsonObject);
        safeMoneyProtocol.resetTimeOut();

        return new SafeMoneyRes<>(response.getInt("response"), new DPaymentResponse(response.has("data") ? response.getJSONObject("data") : new JSONObject()));
    }

    /**
     * Drops the shared SafeMoneyProtocol so the next SafeMoney creates one with its own address
     * and credentials; this instance keeps its old reference.
     */
    public void disconnect() {
        SafeMoneyProtocol.destroy();
    }
}
