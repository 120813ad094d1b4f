/*
 * Loads from the web service the bookings of one customer that have alerts and are in a given
 * state, and hands them to an IListLoading listener. onPreExecute shows a progress dialog.
 * doInBackground posts the request and returns the raw HttpResponse, building a local 408 response
 * when there is no connectivity and a 400 response on exceptions. onPostExecute parses the
 * "bookings" array into BookingOnline objects or maps the code to an error message, calls the
 * listener, and dismisses the dialog afterwards.
 */
package it.brasabex.mobipos.workers.anagrafica.booking;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.StatoBooking;
import it.brasabex.mobipos.interfaces.IListLoading;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckAlertBookingByCustomerWorker extends AsyncTask<String, Void, HttpResponse> {

    private final Context mContext;
    private final DBHandler dbHandler;

    //gestione progress dialog
    private CustomProgressDialog pd;

    private final Cliente cliente;
    private final StatoBooking statoBooking;

    /**
     * Receives either the parsed list through completeOperation(list, false) or errorResponse with
     * code -1 and a localized message.
     */
    private final IListLoading<BookingOnline> iListLoading;

    public CheckAlertBookingByCustomerWorker(Context context, Cliente c, StatoBooking sb, IListLoading<BookingOnline> listLoading) {
        this.mContext = context;
        this.dbHandler = DBHandler.getInstance(mContext);

        this.cliente = c;
        this.statoBooking = sb;

        this.iListLoading = listLoading;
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
    protected HttpResponse doInBackground(String... strings) {

        try{
            //verifico la connettività
            if(Utils.internetAvailability()) {

                //preleco activationobject
                ActivationObject ao = MobiPOSApplication.getAo(mContext);

                //prelevo gli header
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                //inizializzo l'object da inviare
                JSONObject jObject = new JSONObject();
                jObject.put("authCode", ao.getDbName());
                jObject.put("idPuntoVendita", ao.getIdPuntoVendita());
                jObject.put("idCliente", cliente.getId());
                // The state is sent as its enum ordinal, so reordering the StatoBooking constants
                // changes the number the server receives.
                jObject.put("stato", statoBooking.ordinal());

                //eseguo chiamata post per la lista delle prenotazioni
                return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/bookings/list/withAlert", jObject, headers);
            }

            // Missing connectivity is signalled by a locally built 408 response with an empty
            // body, which onPostExecute turns into the connectivity message.
            return new HttpResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "");
        }
        catch(Exception e){
            DebugLogger.getInstance().writeException(e);
            // Any exception becomes a local 400 response, which onPostExecute shows as the generic
            // error.
            return new HttpResponse(HttpURLConnection.HTTP_BAD_REQUEST, "");
        }
    }

    @Override
    protected void onPostExecute(HttpResponse response) {

        try{

            switch(response.getHttpCode()){

                //se l'operazione va a bunfine
                case 0:
                // A code of 0 is handled exactly like 200.
                case HttpURLConnection.HTTP_OK:
                    JSONArray jList = null;
                    ArrayList<BookingOnline> bookings = new ArrayList<>();

                    // Without a "bookings" key jList stays null, so the listener gets
                    // noBookingsFound instead of an empty list.
                    if(response.getJsonObject().has("bookings"))
                        jList = response.getJsonObject().getJSONArray("bookings");


                    // An empty array is treated the same way as a missing key: the listener gets
                    // an error rather than completeOperation with no items.
                    if(jList != null && jList.length() > 0){
                        //ciclo la lista
                        for(int i = 0; i < jList.length(); i++){

                            //aggiungo la prenotazione alla lista
                            bookings.add(new BookingOnline(jList.getJSONObject(i)));
                        }

                        //restituisco la lista
                        iListLoading.completeOperation(bookings, false);
                    }
                    else {
                        //segnalo errore
                        iListLoading.errorResponse(-1, mContext.getString(R.string.noBookingsFound));
                    }

                    break;

                // A 404 gives the same noBookingsFound message as an empty result.
                case HttpURLConnection.HTTP_NOT_FOUND:

                    //segnalo errore
                    iListLoading.errorResponse(-1, mContext.getString(R.string.noBookingsFound));

                    break;

                case HttpURLConnection.HTTP_BAD_REQUEST:

                    //segnalo errore
                    iListLoading.errorResponse(-1, mContext.getString(R.string.generic_error));

                    break;

                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:

                    //segnalo errore
                    iListLoading.errorResponse(-1, mContext.getString(R.string.connectivity_check));

                    break;

                // Any other code, for example 500, is reported as a server error.
                default:
                    //segnalo errore
                    iListLoading.errorResponse(-1, mContext.getString(R.string.errorServer));
                    break;
            }
        }
        catch (Exception e){
            DebugLogger.getInstance().writeException(e);
            iListLoading.errorResponse(-1, mContext.getString(R.string.errorException));
        }

        // The dialog closes only after the listener has run, on both the normal and the exception
        // path.
        if (pd.isShowing())
            pd.dismiss();
    }
}
