/*
 * Deletes one booking on the web service and, once the server confirms, from the local database,
 * then notifies an IOperation listener. doInBackground returns the HTTP code of the delete call,
 * -3 without connectivity, and -2 when the activation or point-of-sale object is missing or an
 * exception occurs. onPostExecute removes the local row only for 0 or 200 and then calls the
 * listener directly. For the other codes it shows an error dialog and calls the listener from that
 * dialog's callback.
 */
package it.brasabex.mobipos.workers.anagrafica.booking;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public class DeleteBookingrWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    /**
     * Used on the UI thread in onPostExecute to remove the booking locally after a successful
     * server response.
     */
    private final DBHandler dbHandler;

    //gestione progress dialog
    private CustomProgressDialog pd;

    private final BookingOnline booking;

    /**
     * In every branch it is called with the final status code and an empty string. The user-facing
     * text is shown by the dialogs instead.
     */
    private final IOperation iOperation;

    public DeleteBookingrWorker(Context context, BookingOnline b, IOperation iOperation) {
        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(mContext);

        this.booking = b;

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
            //verifico la connettività
            if(Utils.internetAvailability()) {

                //preleco activationobject
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                //prelevo puntocassa
                PuntoCassa pc = MobiPOSApplication.getPc(mContext);

                // pc is not part of the request. It only has to exist, and a missing one yields -2
                // just like a missing ao.
                if(ao != null && pc != null){
                    //prelevo gli header
                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                    //inizializzo l'object da inviare
                    JSONObject jObject = new JSONObject();
                    jObject.put("authCode", ao.getDbName());
                    // The body holds only the auth code and the booking id.
                    jObject.put("bookingId", booking.getId());

                    //eseguo chiamata post per la cancellazione
                    HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/bookings/delete", jObject, headers);

                    // Whatever HTTP code comes back is returned unchanged. For example, 403 maps
                    // to the noAuth message and 500 to the generic error.
                    return response.getHttpCode();
                }
                else
                    return -2;
            }

            return -3;
        }
        catch(Exception e){
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer response) {

        //chiudo la progress dialog
        if (pd.isShowing())
            pd.dismiss();

        switch(response){

            case HttpURLConnection.HTTP_NOT_FOUND:
                // The listener call is deferred to the dialog callback, so the caller continues
                // only when the dialog invokes it.
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.notFoundBooking, view -> iOperation.completeOperation(response, ""));
                break;

            case -3: //nessuna connessione a internet
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.connectivity_check, view -> iOperation.completeOperation(response, ""));
                break;

            case -1:
            // -1 is grouped with 403 and shown as missing authorization.
            case HttpURLConnection.HTTP_FORBIDDEN:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noAuth, view -> iOperation.completeOperation(response, ""));
                break;

            case 0: //se l'operazione va a buon fine cancello la prenotazione dal database
            case HttpURLConnection.HTTP_OK:
                // The local row is deleted before the listener runs, so the caller already sees
                // the updated database.
                dbHandler.deleteBookingById(booking.getId());
                iOperation.completeOperation(response, "");
                break;

            default:
                // -2 from doInBackground also ends here and shows the generic error.
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, view -> iOperation.completeOperation(response, ""));
                break;
        }

    }
}
