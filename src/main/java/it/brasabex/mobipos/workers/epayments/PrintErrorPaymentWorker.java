/*
 * Prints a payment error slip holding the message, the cashier and the total on the printer of the
 * cash point's ECR model, with no dialog and no result. Non-USB printers print in doInBackground
 * and USB printers in onPostExecute on the UI thread, and only the background path catches and
 * logs exceptions.
 */
package it.brasabex.mobipos.workers.epayments;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

public class PrintErrorPaymentWorker extends AsyncTask<Void, Void, Void> {

    private final Cassiere cassiere;
    private final AbstractPrinter printer;
    private final String message;
    private final double totale;

    public PrintErrorPaymentWorker(Context context, Cassiere cassiere, PuntoCassa puntoCassa, String message, double totale) {
        // puntoCassa is dereferenced here, so it must not be null; a null printer just makes both
        // paths skip printing.
        printer = AbstractPrinter.factoryPrinter(context, puntoCassa.getModelloEcr());
        this.message = message;
        this.cassiere = cassiere;
        this.totale = totale;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (this.printer != null && this.printer.isUsb())
            printer.stampaErrorePos(message, cassiere, totale);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            if (this.printer != null && !this.printer.isUsb())
                printer.stampaErrorePos(message, cassiere, totale);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }
}
