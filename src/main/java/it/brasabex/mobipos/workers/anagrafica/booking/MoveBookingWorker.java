/*
 * Moves a booking to another table through MobiAPIController.SpostaTavoloBooking and mirrors the
 * change in the local database, then reports the outcome to an IOperation listener. The background
 * step does both the network call and the local update, returning the HTTP code or -2 after an
 * exception. onPostExecute only dismisses the progress dialog and passes the code with a message
 * built from the moveBookingError prefix. No dialog is shown here, so displaying the text is left
 * to the listener.
 */
package it.brasabex.mobipos.workers.anagrafica.booking;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.SorgeteBooking;
import it.brasabex.mobipos.evalue.StatoExtBooking;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

import java.net.HttpURLConnection;

public class MoveBookingWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;

    //gestione progress dialog
    private CustomProgressDialog pd;

    /**
     * Passed straight to the move call together with the target table.
     */
    private final Cassiere cassiere;
    private final BookingOnline booking;
    private final Tavolo tavolo;

    private final IOperation iOperation;

    public MoveBookingWorker(Context context, Cassiere c, BookingOnline b, Tavolo t, IOperation iOperation) {

        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(context);

        this.cassiere = c;
        this.booking = b;
        this.tavolo = t;

        this.iOperation = iOperation;
    }

    @Override
    protected void onPreExecute() {

        //inzializzo la progress dialog
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loading);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {

        try{

            //eseguo la chiamata per lo spostamento
            HttpResponse response = MobiAPIController.SpostaTavoloBooking(mContext, cassiere, tavolo, booking.getId());

            //se lo spostamento va a buon fine
            if(response.getHttpCode() == HttpURLConnection.HTTP_OK) {

                // The booking is reloaded from the database rather than taken from the passed
                // object. If it is not stored locally, nothing is updated, but the HTTP code is
                // still returned.
                BookingOnline boTemp = dbHandler.getBooking(booking.getId());

                //se l'oggetto è diverso da null
                if(boTemp != null){

                    //cancello tutti i tavoli fino ad ora associati alla prenotazione
                    boTemp.getIdTavoli().clear();

                    //vado ad impostare il nuovo tavolo
                    boTemp.getIdTavoli().add((long) tavolo.getId());

                    // A platform booking still marked NO_CONFERMATO becomes CONFERMATO when moved.
                    // Bookings from any other source keep their state.
                    if(boTemp.getSorgente().equals(SorgeteBooking.PLATEFORM) && boTemp.getStatoExt().equals(StatoExtBooking.NO_CONFERMATO))
                        boTemp.setStatoExt(StatoExtBooking.CONFERMATO);

                    //aggiorno la prenotazione in data base
                    dbHandler.newOrEditBooking(boTemp);
                }
            }

            // Only a 200 triggers the local update, and the code is returned in every
            // non-exception case.
            return response.getHttpCode();
        }
        catch(Exception e){
            DebugLogger.getInstance().writeException(e);
        }

        return -2;
    }

    @Override
    protected void onPostExecute(Integer response) {

        //chiudo la progress dialog
        if (pd.isShowing())
            pd.dismiss();

        // Every error message starts with this prefix, and the specific reason is appended
        // directly after it with no separator added.
        String msgError = mContext.getString(R.string.moveBookingError);

        switch(response){

            case HttpURLConnection.HTTP_NOT_FOUND:
                iOperation.completeOperation(response, msgError + mContext.getString(R.string.notFoundBooking));
                break;

            case -3: //nessuna connessione a internet
                iOperation.completeOperation(response,  msgError  + mContext.getString(R.string.connectivity_check));
                break;

            case -1:
            case HttpURLConnection.HTTP_FORBIDDEN:
                iOperation.completeOperation(response, msgError + mContext.getString(R.string.noAuth));
                break;

            // Success passes an empty message, which the listener can use to tell it apart from
            // the prefixed error texts.
            case 0: //se l'operazione va a buon fine
            case HttpURLConnection.HTTP_OK:
                //invio messaggio
                iOperation.completeOperation(response, "");
                break;

            // -2 from an exception, and any code without its own case, end here with the generic
            // error appended.
            default:
                //invio il messaggio di errore
                iOperation.completeOperation(response,  msgError + mContext.getString(R.string.generic_error));
                break;
        }
    }
}
