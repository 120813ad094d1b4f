/*
 * Changes a booking's state on the server in the background and then updates the local copy. For
 * bookings whose source is PLATEFORM, doInBackground first checks the requested external state
 * against the current one and returns -11 without any request when the move is not allowed.
 * Otherwise it sends the change through MobiAPIController and, on HTTP_OK, either deletes the
 * local booking or saves it with its new external state. onPostExecute turns the resulting code
 * into a message, empty on success, and always passes code and message to the IOperation callback.
 */
package it.brasabex.mobipos.workers.anagrafica.booking;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.SorgeteBooking;
import it.brasabex.mobipos.evalue.StatoBooking;
import it.brasabex.mobipos.evalue.StatoExtBooking;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

import java.net.HttpURLConnection;

public class UpdateStateBookingWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final BookingOnline bookingOnline;
    private final Cassiere cassiere;
    private final IOperation iOperation;
    private final StatoBooking statoBooking;
    private CustomProgressDialog pd;
    /**
     * Not final, because doInBackground may overwrite it when closing a PLATEFORM booking, and
     * onPostExecute reads the final value for its log line and its -11 message.
     */
    private int statoExt;

    public UpdateStateBookingWorker(Context context, Cassiere cassiere, BookingOnline booking, IOperation iOperation) {
        // Closing request: statoBooking CHIUSE is passed with its ordinal as the external state.
        // For PLATEFORM bookings doInBackground replaces that ordinal with the CHIUSO value; for
        // other sources it is sent as is.
        this(context, cassiere, booking, StatoBooking.CHIUSE, StatoBooking.CHIUSE.ordinal(), iOperation);
    }

    public UpdateStateBookingWorker(Context context, Cassiere cassiere, BookingOnline booking, int statoExt, IOperation iOperation) {
        // With statoBooking null, PLATEFORM bookings always go through the transition check below.
        this(context, cassiere, booking, null, statoExt, iOperation);
    }

    public UpdateStateBookingWorker(Context context, Cassiere cassiere, BookingOnline bSelect, StatoBooking statoBooking, int statoExt, IOperation iOperation) {
        this.mContext = context;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.bookingOnline = bSelect;
        this.iOperation = iOperation;
        this.statoExt = statoExt;
        this.statoBooking = statoBooking;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loading);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // An exception leaves -2, which onPostExecute reports with the generic error text.
        int res = -2;
        try {
            ActivationObject ao = MobiPOSApplication.getAo(mContext);
            // Without a booking, nothing is sent and HTTP_OK is returned; onPostExecute then only
            // writes a log line.
            if (bookingOnline != null) {
                boolean deleteLocally;
                switch (bookingOnline.getSorgente()) {
                    case PLATEFORM:
                        // -11: transition from the current external state is not allowed
                        if (statoBooking != null && statoBooking.equals(StatoBooking.CHIUSE)) {
                            statoExt = StatoExtBooking.CHIUSO.getVal();
                        } else {
                            // Allowed moves are NO_CONFERMATO to CONFERMATO, RIGETTATO or
                            // ELIMINATO; CONFERMATO to ARRIVATO, NO_ARRIVATO or ELIMINATO;
                            // ARRIVATO to ELIMINATO or CHIUSO; RIGETTATO, CHIUSO and NO_ARRIVATO
                            // only to ELIMINATO; ELIMINATO to nothing. For example, a CONFERMATO
                            // booking asked to become RIGETTATO returns -11.
                            switch (bookingOnline.getStatoExt()) {
                                case NO_CONFERMATO:
                                    if (statoExt != StatoExtBooking.CONFERMATO.getVal() && statoExt != StatoExtBooking.RIGETTATO.getVal() && statoExt != StatoExtBooking.ELIMINATO.getVal()) {
                                        return -11;
                                    }
                                    break;
                                case CONFERMATO:
                                    if (statoExt != StatoExtBooking.ARRIVATO.getVal() && statoExt != StatoExtBooking.NO_ARRIVATO.getVal() && statoExt != StatoExtBooking.ELIMINATO.getVal()) {
                                        return -11;
                                    }
                                    break;
                                case ARRIVATO:
                                    if (statoExt != StatoExtBooking.ELIMINATO.getVal() && statoExt != StatoExtBooking.CHIUSO.getVal()) {
                                        return -11;
                                    }
                                    break;
                                case RIGETTATO:
                                case CHIUSO:
                                case NO_ARRIVATO:
                                    if (statoExt != StatoExtBooking.ELIMINATO.getVal()) {
                                        return -11;
                                    }
                                    break;
                                case ELIMINATO:
                                    return -11;
                            }
                        }
                        // For PLATEFORM bookings, a target of RIGETTATO, NO_ARRIVATO, CHIUSO or
                        // ELIMINATO keeps the local row with its new state, and any other target
                        // deletes it. Bookings from other sources are always deleted locally after
                        // success.
                        deleteLocally = switch (StatoExtBooking.getStato(statoExt, SorgeteBooking.PLATEFORM)) {
                            case RIGETTATO, NO_ARRIVATO, CHIUSO, ELIMINATO -> false;
                            default -> true;
                        };
                        break;
                    default:
                        deleteLocally = true;
                        break;
                }
                HttpResponse response = MobiAPIController.UpdateStatoBooking(mContext, cassiere, ao, statoExt, bookingOnline);
                // The local database changes only after the server accepts the update; on any
                // other code it is left as it was.
                if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                    if (deleteLocally) {
                        dbHandler.deleteBookingById(bookingOnline.getId());
                    } else if (bookingOnline.getSorgente().equals(SorgeteBooking.PLATEFORM)) {
                        // The state is set on the booking object before saving, so the caller's
                        // instance also holds the new state.
                        bookingOnline.setStatoExt(StatoExtBooking.getStato(statoExt, SorgeteBooking.PLATEFORM));
                        dbHandler.newOrEditBooking(bookingOnline);
                    }
                }
                // The server code is returned whether or not it was HTTP_OK, and onPostExecute
                // picks the message from it.
                res = response.getHttpCode();
            } else {
                res = HttpURLConnection.HTTP_OK;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        return res;
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        StringBuilder message = new StringBuilder(mContext.getString(R.string.updateStatoBooking));
        switch (status) {
            case -11:
                // The booking was not changed on -11, so getStatoExt still gives the original
                // state, shown next to the rejected target.
                message.append(mContext.getString(R.string.cantChangeStautsBooking, bookingOnline.getStatoExt().getDesc(mContext), StatoExtBooking.getStato(statoExt, bookingOnline.getSorgente()).getDesc(mContext)));
                break;
            case -3:
                message.append(mContext.getString(R.string.connectivity_check));
                break;
            case HttpURLConnection.HTTP_OK:
            case 0:
                if (bookingOnline == null) {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "UPDATE STATO BOOKING : null  --> " + statoExt + " | VERRA' AGGIORNATO AL MOMENTO DELL SYNC DEL VENBAN");
                } else {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "AGGIORNATO STATO BOOKING : " + bookingOnline.getId() + " --> " + statoExt);
                }
                // Success replaces the prefixed message with an empty one, so the callback gets an
                // empty string.
                message = new StringBuilder();
                break;
            case -1:
            case HttpURLConnection.HTTP_FORBIDDEN:
                message.append(mContext.getString(R.string.noAuth));
                break;
            case 404:
                message.append(mContext.getString(R.string.notFoundBooking));
                break;
            default:
                message.append(mContext.getString(R.string.generic_error));
                break;
        }
        // No dialog is shown here, unlike the create/edit worker; the callback decides how to
        // present the message.
        iOperation.completeOperation(status, message.toString());
    }
}
