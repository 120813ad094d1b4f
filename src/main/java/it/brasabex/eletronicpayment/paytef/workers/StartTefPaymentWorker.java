/*
 * Runs a full terminal payment off the UI thread. It checks the terminal status, starts the
 * transaction, then polls once a second until the transaction finishes, a reply reports an error,
 * or the retry limit is reached. Each HTTP reply becomes a typed response through a TypeCall, and
 * the response of the step that stopped the sequence is the task result.
 */
package it.brasabex.eletronicpayment.paytef.workers;

import android.os.AsyncTask;

import it.brasabex.eletronicpayment.paytef.models.PayTefConfiguration;
import it.brasabex.eletronicpayment.paytef.protocol.PayTefProtocol;
import it.brasabex.eletronicpayment.paytef.protocol.TypeCall;
import it.brasabex.eletronicpayment.paytef.results.PayTefResponse;
import it.brasabex.eletronicpayment.paytef.results.TefPoolResponse;
import it.brasabex.eletronicpayment.paytef.results.TefStatusResponse;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

public class StartTefPaymentWorker extends AsyncTask<Void, Void, PayTefResponse> {

    /**
     * At most 90 polls spaced 1000 ms apart, so polling gives up after about 90 seconds plus
     * request time.
     */
    private static final int MAX_RETRY = 90;
    private static final int TIME_DELAY = 1000;

    protected final PayTefProtocol protocol;
    protected final LoggerDefault loggerDefault;

    protected final String transactionId;
    protected final double amount;
    /**
     * Counts polls. It starts at zero and is never reset, so an instance polls through a single
     * payment.
     */
    protected int retry = 0;

    public StartTefPaymentWorker(PayTefConfiguration payTefConfiguration, LoggerDefault loggerDefault, double amount, String transactionId) {
        this.protocol = new PayTefProtocol(payTefConfiguration, loggerDefault);
        this.loggerDefault = loggerDefault;
        this.transactionId = transactionId;
        this.amount = amount;
    }

    @Override
    protected void onPostExecute(PayTefResponse payTefResponse) {
        super.onPostExecute(payTefResponse);
    }

    @Override
    protected PayTefResponse doInBackground(Void... voids) {

        try {

            // Check status
            HttpResponse result = protocol.checkStatus();
            PayTefResponse payTefResponse = TypeCall.CHECK_STATUS.traduceResponse(result, loggerDefault);

            if (payTefResponse.haveError()) {
                return payTefResponse;
            }

            // Start transaction (amount in cents)
            result = protocol.startTransaction(Math.round(amount * 100), transactionId);
            payTefResponse = TypeCall.TRANSACTION_START.traduceResponse(result, loggerDefault);

            if (payTefResponse.haveError()) {
                return payTefResponse;
            }

            // Wait to process transaction
            Thread.sleep(TIME_DELAY);

            // Poll result of the transaction
            while (MAX_RETRY > retry) {
                result = protocol.pollingTransaction();
                payTefResponse = TypeCall.TRANSACTION_POLL.traduceResponse(result, loggerDefault);

                if (payTefResponse.haveError()) {
                    break;
                }

                // The cast relies on TRANSACTION_POLL producing a TefPoolResponse whenever no
                // error is reported. Otherwise the ClassCastException ends in the catch below.
                if (((TefPoolResponse) payTefResponse).isFinished()) {
                    break;
                }

                Thread.sleep(TIME_DELAY);
                retry++;
            }

            // If every retry passes without finishing, the last in-progress poll response is
            // returned and its haveError() is false. Callers must also check isFinished().
            return payTefResponse;

        } catch (Exception e) {
            loggerDefault.writeLog("StartTefPaymentWorker >> Exception " + e.getMessage());
            // A TefStatusResponse built from a message is busy and not operational, so its
            // haveError() is true.
            return new TefStatusResponse(500, "Exception " + e.getMessage());
        }
    }
}
