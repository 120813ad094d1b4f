/*
 * After a table move, prints a move slip on the print records linked to the destination table's
 * orders, then moves the source table's online booking to the destination. Everything runs in
 * doInBackground behind a progress dialog; onPostExecute only closes it. Slips are printed only
 * when the point of sale has print records and its table-move option is above 0. The booking is
 * moved only when the server accepts the move.
 */
package it.brasabex.mobipos.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

/**
 * The type Print sposta tavolo worker.
 */
public class PrintSpostaTavoloWorker extends AsyncTask<Void, Void, Void> {
    private final Context mContext;
    private final Cassiere cassiere;
    private final PuntoCassa pc;
    private final Tavolo tavoloDestinazione;
    private final Tavolo tavoloSorgente;
    /**
     * Passed to every slip along with the cashier and both tables.
     */
    private final int contoPartenza;
    private final DBHandler dbHandler;
    private CustomProgressDialog pd;

    /**
     * Instantiates a new Print sposta tavolo worker.
     *
     * @param mContext          the m context
     * @param cassiere          the cassiere
     * @param pc                the pc
     * @param tavoloDestinazione the tavolo destinazione
     * @param tavoloSorgente    the tavolo sorgente
     * @param contoPartenza     the conto partenza
     */
    public PrintSpostaTavoloWorker(Context mContext, Cassiere cassiere, PuntoCassa pc, Tavolo tavoloDestinazione, Tavolo tavoloSorgente, int contoPartenza) {
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.pc = pc;
        this.tavoloDestinazione = tavoloDestinazione;
        this.tavoloSorgente = tavoloSorgente;
        this.contoPartenza = contoPartenza;
        dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingPrintReportScarto);
        pd.show();
    }

    @Override
    public Void doInBackground(Void... voids) {
        try {
            // If this point of sale has no print records, nothing is printed; the booking is
            // moved all the same.
            ArrayList<StpComanda> comande = dbHandler.getStpComande(pc.getId());
            if (!comande.isEmpty()) {
                // The destination's id, room and account number select the print record ids to
                // print on.
                ArrayList<Integer> idSTP = dbHandler.getIdSTPComande(tavoloDestinazione.getId(), tavoloDestinazione.getIdSala(), tavoloDestinazione.getnConto(), true);
                if (!idSTP.isEmpty() && pc.getOpSpostaTavolo() > 0) {
                    for (int i = 0; i < idSTP.size(); i++) {
                        // Ids of 0 or less are skipped. Each remaining id is matched against every
                        // record, so with ids [3, 0, 5] and records 3, 5 and 7, slips go to
                        // records 3 and 5; an id listed twice prints twice.
                        if (idSTP.get(i) > 0) {
                            for (int j = 0; j < comande.size(); j++) {
                                StpComanda c = comande.get(j);
                                if (c.getId() == idSTP.get(i)) {
                                    // A new TermicPrinter is built for each matched record.
                                    new TermicPrinter(mContext, c).spostaTavoloTallon(cassiere, tavoloSorgente, tavoloDestinazione, contoPartenza);
                                }
                            }
                        }
                    }
                }
            }
            // The booking is moved only when the source has a current booking id above 0 and the
            // server call answers HTTP 200; locally its table list is then replaced by the
            // destination table id alone.
            if (tavoloSorgente.currentBooking() > 0
                    && MobiAPIController.SpostaTavoloBooking(mContext, cassiere, tavoloDestinazione, tavoloSorgente.currentBooking()).getHttpCode() == 200) {
                BookingOnline bookingOnline = dbHandler.getBooking(tavoloSorgente.currentBooking());
                bookingOnline.getIdTavoli().clear();
                bookingOnline.getIdTavoli().add((long) tavoloDestinazione.getId());
                dbHandler.newOrEditBooking(bookingOnline);
            }
        } catch (Exception ex) {
            // An exception stops the remaining steps; nothing reaches the user beyond the log.
            DebugLogger.getInstance().writeException(ex);
            return null;
        }
        return null;
    }

    @Override
    public void onPostExecute(Void v) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
    }
}
