/*
 * Creates or edits a table booking on the remote web service in the background and mirrors each
 * accepted booking into the local database. When creaMore is false, doInBackground sends one
 * request for the booking as given. When creaMore is true, it splits the booking into one booking
 * per day and posts each day separately, recording per-date error texts in errorList instead of
 * stopping. createBooking builds each JSON body, and getErrore turns a failed HTTP code into a
 * message. onPostExecute dismisses the progress dialog opened in onPreExecute, then either reports
 * straight to the IOperation callback or shows the recorded errors first.
 */
package it.brasabex.mobipos.workers.anagrafica.booking;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class NewOrEditBookingWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    private final DBHandler dbHandler;
    private final IOperation iOperation;
    private final BookingOnline booking;
    private final Cassiere cassiere;
    /**
     * Maps a booking date string to its error text. It is filled during doInBackground and read in
     * onPostExecute, which AsyncTask runs only after the background step ends.
     */
    private final HashMap<String, String> errorList;
    private CustomProgressDialog pd;
    /**
     * When true, the booking is sent as one booking per day instead of once; it also selects the
     * summary-style error dialog in onPostExecute.
     */
    private final boolean creaMore;

    public NewOrEditBookingWorker(Context context, Cassiere cassiere, BookingOnline b, IOperation iOperation) {
        // Defaults to a single request for the whole booking.
        this(context, cassiere, b, iOperation, false);
    }

    public NewOrEditBookingWorker(Context context, Cassiere cassiere, BookingOnline b, IOperation iOperation, boolean creaMore) {
        this.mContext = context;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.booking = b;
        this.iOperation = iOperation;
        this.errorList = new HashMap<>();
        this.creaMore = creaMore;
    }

    @Override
    protected void onPreExecute() {
        // Created here on the UI thread before the background work; onPostExecute relies on this
        // instance to dismiss it.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loading);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // res starts at -2, so an exception anywhere below leaves -2 and onPostExecute shows the
        // generic error dialog; -2 also covers a missing activation or till object, and -3 marks
        // no connectivity.
        int res = -2, status;
        try {
            if (Utils.internetAvailability()) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                PuntoCassa puntoCassa = MobiPOSApplication.getPc(mContext);
                if (ao != null && puntoCassa != null) {
                    // The same headers are reused for every request in this run.
                    Map<String, String> head = MobiAPIController.getHeaders(ao.getWSEndpoint());

                    // An id above zero means the booking already exists on the server, so the edit
                    // endpoint is used; otherwise the new endpoint is used.
                    boolean editMode = (booking.getId() > 0);
                    if (creaMore) {
                        Date start = DateController.getInternationalPatternData().parse(booking.getDataInizio());
                        Date end = DateController.getInternationalPatternData().parse(booking.getDataFine());
                        // The loop runs differenceDays times from the start date, so the number of
                        // day bookings follows how timesBetween counts the span; for example a
                        // result of 3 sends bookings for start, start+1 and start+2.
                        int differenceDays = DateController.timesBetween(start, end, Calendar.DAY_OF_YEAR);

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(start);
                        long idtemp = 0L;
                        // only the first day reuses the existing booking id, the others are created new
                        for (int i = 0; i < differenceDays; i++) {
                            idtemp = i == 0 ? booking.getId() : idtemp;
                            String dataPrenotazione = DateController.formatToInternationalData(calendar.getTime());
                            // Each day copy takes the original booking's data with this day's
                            // date; when idtemp is zero it is treated as new and goes to the new
                            // endpoint.
                            BookingOnline newPrenotazione = new BookingOnline(idtemp, booking, dataPrenotazione);
                            boolean currentEditMode = (newPrenotazione.getId() > 0);
                            JSONObject jsonBody = createBooking(newPrenotazione, ao);
                            HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance())
                                    .makeJPostRequest(
                                            ao.getWSEndpoint() + (currentEditMode ? "/ws/punto-cassa-api.php/bookings/edit" : "/ws/punto-cassa-api.php/bookings/new"),
                                            jsonBody,
                                            head
                                    );
                            if (response.getHttpCode() == HttpURLConnection.HTTP_OK) {
                                // For a new booking, the bookingId returned by the server is
                                // attached before the local save, so the local row carries the
                                // server id; an edit saves the object as sent.
                                dbHandler.newOrEditBooking(currentEditMode ? newPrenotazione : new BookingOnline(response.getJsonObject().getLong("bookingId"), newPrenotazione));
                            } else {
                                // A failed day is recorded and the loop continues with the next
                                // day, so days already accepted stay saved.
                                errorList.put(dataPrenotazione, getErrore(newPrenotazione, response.getHttpCode()));
                            }
                            // Advances one calendar day; Calendar rolls over month and year ends.
                            calendar.add(Calendar.DATE, 1);
                            idtemp = 0L;
                        }
                    } else {
                        JSONObject jsonBodyDefault = createBooking(booking, ao);
                        HttpResponse responseDefault = HttpRequestMaker.getInstance(DebugLogger.getInstance())
                                .makeJPostRequest(
                                        ao.getWSEndpoint() + (editMode ? "/ws/punto-cassa-api.php/bookings/edit" : "/ws/punto-cassa-api.php/bookings/new"),
                                        jsonBodyDefault,
                                        head
                                );
                        status = responseDefault.getHttpCode();
                        if (status == HttpURLConnection.HTTP_OK) {
                            dbHandler.newOrEditBooking(editMode ? booking : new BookingOnline(responseDefault.getJsonObject().getLong("bookingId"), booking));
                        } else {
                            // Keyed by the start date, the same key onPostExecute reads for the
                            // single-booking message.
                            errorList.put(booking.getDataInizio(), getErrore(booking, status));
                        }
                    }
                    // Posted on every path that reaches here, including when some or all requests
                    // failed, so the UI refreshes either way.
                    EventBus.getDefault().post(new RefreshUIEvent(SaleController.createNotifyUpdateUIGestioneSale(0, 23, false).toString()));
                    // HTTP_OK here means the requests were attempted, not that they succeeded;
                    // per-request failures are reported through errorList.
                    res = HttpURLConnection.HTTP_OK;
                } else {
                    res = -2;
                }
            } else {
                res = -3;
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
        // Only the HTTP_OK set after attempting the requests, or zero, comes here; -2 and -3 fall
        // through to the generic error dialog below.
        if (status == 0 || status == HttpURLConnection.HTTP_OK) {
            if (!creaMore) {
                if (!errorList.isEmpty()) {
                    // On a single-booking failure, the callback receives -1 after the user closes
                    // the dialog, not the status.
                    MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getString(R.string.warning), errorList.get(booking.getDataInizio()), view -> iOperation.completeOperation(-1, ""));
                } else {
                    iOperation.completeOperation(status, "");
                }
            } else {
                if (!errorList.isEmpty()) {
                    // Each failed date is converted to the display pattern and appended with its
                    // message. Every message already ends with a comma and newline, so the entries
                    // stack line by line, and trim drops the last newline. The dates follow
                    // HashMap order, not date order.
                    StringBuilder bodyBuilder = new StringBuilder(mContext.getString(R.string.errorListBooking));
                    for (String dataErrore : errorList.keySet()) {
                        bodyBuilder.append(DateController.getInstance(mContext).toCurrentPatternData(dataErrore)).append(" : ").append(errorList.get(dataErrore));
                    }
                    // In split mode, the callback still receives the success status after the
                    // dialog, since other days may have been saved.
                    MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getString(R.string.warning), bodyBuilder.toString().trim(), view -> iOperation.completeOperation(status, ""));
                } else {
                    iOperation.completeOperation(status, "");
                }
            }
        } else {
            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, view -> iOperation.completeOperation(status, ""));
        }
    }

    /**
     * Maps a response code to a localized message followed by a comma and newline. Negative codes
     * share text with the HTTP codes they are grouped with, and any unlisted code gets the generic
     * error.
     */
    private String getErrore(BookingOnline newPrenotazione, int responseCode) {
        StringBuilder errore = new StringBuilder();
        switch (responseCode) {
            case -3:
                errore.append(mContext.getString(R.string.connectivity_check)).append(",").append("\n");
                break;
            case -1:
            case HttpURLConnection.HTTP_FORBIDDEN:
                errore.append(mContext.getString(R.string.noAuth)).append(",").append("\n");
                break;
            case HttpURLConnection.HTTP_OK:
            case 0:
                // A success code yields only the separator, with no message text.
                errore.append("").append(",").append("\n");
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
                errore.append(mContext.getString(R.string.notFoundBooking)).append(",").append("\n");
                break;
            case -8:
            case HttpURLConnection.HTTP_CONFLICT:
                // The conflict text depends on whether the booking has any tables assigned.
                errore.append(mContext.getString(!newPrenotazione.getIdTavoli().isEmpty() ? R.string.alreadyExistBooking : R.string.alreadyExistBookingNoTav)).append(",").append("\n");
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                errore.append(mContext.getString(R.string.prenotazioneClosed)).append(",").append("\n");
                break;
            default:
                errore.append(mContext.getString(R.string.generic_error)).append(",").append("\n");
                break;
        }
        return errore.toString();
    }

    /**
     * Builds the request body; bookingId is included only for existing bookings, so a new booking
     * is sent without one.
     */
    private JSONObject createBooking(BookingOnline model, ActivationObject ao) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("authCode", ao.getDbName());
        if (model.getId() > 0) {
            jsonBody.put("bookingId", model.getId());
        }
        jsonBody.put("fromDate", model.getDataInizio());
        jsonBody.put("fromHour", model.getOraInizio());
        jsonBody.put("toDate", model.getDataFine());
        jsonBody.put("toHour", model.getOraFine());
        jsonBody.put("idCliente", model.getIdCliente());
        jsonBody.put("coperti", model.getCoperti());
        jsonBody.put("note", model.getNote());
        jsonBody.put("hexColor", model.getColor());
        jsonBody.put("phone", model.getCellulare());
        // The user field joins the cashier's id and name; for example an id of 5 gives "5 - "
        // followed by getNominativo().
        jsonBody.put("user", cassiere.getId() + " - " + cassiere.getNominativo());
        jsonBody.put("tavoli", model.getIdTavoliJs());
        jsonBody.put("acconto", model.getAcconto());
        // The source is sent as its enum ordinal, so reordering that enum's constants changes the
        // value sent.
        jsonBody.put("sorgente", model.getSorgente().ordinal());
        jsonBody.put("ext_stato", model.getStatoExtVal());
        jsonBody.put("idPuntoVendita", ao.getIdPuntoVendita());
        return jsonBody;
    }
}
