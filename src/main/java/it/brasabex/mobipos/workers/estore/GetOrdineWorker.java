/*
 * Fetches the full content of one remote order by id, fills its product rows into the order object
 * the caller passed in, then reports through IOperation.completeOperation. The background step
 * picks a platform code from the order's runtime type, posts it with the order id and returns the
 * raw HttpResponse. When offline it returns a built timeout response instead, and on an exception
 * it returns null. onPostExecute parses the "order" object with the same type test, resolves
 * products against the local catalogue and replaces the order's product list through setProdotti,
 * so the caller sees the result in its own instance. The progress dialog opened before the request
 * is dismissed only after the callback has run.
 */
package it.brasabex.mobipos.workers.estore;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.estore.AbstractOrdine;
import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;
import it.brasabex.mobipos.models.estore.deliverect.OrdineBodyDeliverect;
import it.brasabex.mobipos.models.estore.deliverect.OrdineBodyVarianteDeliverect;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineBodyMenuDigitale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineRowVariantiMenuDigitale;
import it.brasabex.mobipos.models.estore.mobipos.OrdineBodyEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineRowVarianteEstore;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T fixes which AbstractOrdine subclass is filled, but the instanceof checks below pick the
 * parsing branch, because generic types are erased at runtime.
 */
public class GetOrdineWorker<T extends AbstractOrdine> extends AsyncTask<Void, Void, HttpResponse> {

    /**
     * Changed in onPostExecute: its product list is overwritten on a successful response, so its
     * products are only complete once completeOperation reports 200.
     */
    private final T ordine;
    private final IOperation iOperation;
    private final Context mContext;
    private final DBHandler dbHandler;
    private CustomProgressDialog customDialogProgress;

    public GetOrdineWorker(Context context, T ordine, IOperation iOperation) {
        this.mContext = context;
        this.ordine = ordine;
        this.iOperation = iOperation;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        customDialogProgress = new CustomProgressDialog(mContext);
        customDialogProgress.setTitle(R.string.listOrdine);
        customDialogProgress.setMessage(R.string.loading);
        customDialogProgress.show();
    }

    @Override
    protected HttpResponse doInBackground(Void... params) {
        try {
            if (Utils.internetAvailability()) {
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                JSONObject jbody = new JSONObject();
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                jbody.put("authCode", ao.getDbName());

                int idPiattaforma;
                // The platform code depends on the type: OrdineMenuDigitale sends 30,
                // OrdineDeliverect sends 20 and any other order sends 10, so a new AbstractOrdine
                // subclass is sent as 10 unless it is added here.
                if (this.ordine instanceof OrdineMenuDigitale) {
                    idPiattaforma = 30;
                } else {
                    if (this.ordine instanceof OrdineDeliverect) {
                        idPiattaforma = 20;
                    } else {
                        idPiattaforma = 10;
                    }
                }

                jbody.put("platform", idPiattaforma);
                jbody.put("idOrdine", ordine.getId());
                // Only OrdineEstore carries a fidelity id; other order types always send 0.
                jbody.put("idFidelity", this.ordine instanceof OrdineEstore ? ((OrdineEstore) this.ordine).getIdFdelity() : 0);

                return HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/estore/orders/byid", jbody, headers);
            }
            else {
                // Offline is reported as a 408 response carrying the connectivity text; no case
                // handles 408, so it reaches the default branch and the user sees that text inside
                // the generic error message.
                return new HttpResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT, mContext.getString(R.string.connectivity_check));
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("Errore durante il caricamento degli ordini remoti | " + e.getMessage());
            // Returning null signals an exception to onPostExecute, which reports it as code -1.
            return null;
        }
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        if (response == null) {
            iOperation.completeOperation(-1, mContext.getString(R.string.errorLoadResponse));
        } else {
            switch (response.getHttpCode()) {
                case HttpURLConnection.HTTP_OK: {
                    try {
                        // Every branch reads its products from order.prodotti; a missing key or
                        // wrong type throws JSONException, which the catch below handles.
                        JSONObject o = response.getJsonObject().getJSONObject("order");

                        // Read for every order type, but only the estore branch uses its country
                        // id; the menu digitale branch takes the country from
                        // MobiPOSApplication.getPv instead.
                        PuntoVendita pv = this.dbHandler.getPuntoVendita();

                        // Deliverect rows are built straight from JSON with no local product
                        // lookup, so every returned product and variant is kept.
                        if (this.ordine instanceof OrdineDeliverect) {
                            ArrayList<OrdineBodyDeliverect> prodotti = new ArrayList<>();
                            for (int i = 0; i < o.getJSONArray("prodotti").length(); i++) {
                                OrdineBodyDeliverect br = new OrdineBodyDeliverect(o.getJSONArray("prodotti").getJSONObject(i), this.ordine.getId());

                                ArrayList<OrdineBodyVarianteDeliverect> varianti = new ArrayList<>();
                                for (int y = 0; y < o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("varianti").length(); y++) {
                                    varianti.add(new OrdineBodyVarianteDeliverect(o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("varianti").getJSONObject(y), this.ordine.getId()));
                                }

                                br.setVarianti(varianti);
                                prodotti.add(br);
                            }

                            ((OrdineDeliverect) this.ordine).setProdotti(prodotti);
                        }
                        else {

                            if (this.ordine instanceof OrdineMenuDigitale) {
                                PuntoVendita mpv = MobiPOSApplication.getPv(mContext);

                                ArrayList<OrdineBodyMenuDigitale> prodotti = new ArrayList<>();
                                for (int i = 0; i < o.getJSONArray("prodotti").length(); i++) {
                                    // The local product is looked up by id_prodotto_associato when
                                    // it differs from id_prodotto, otherwise by id_prodotto: with
                                    // id_prodotto 12 and id_prodotto_associato 40 the lookup uses
                                    // 40, and with 12 and 12 it uses 12.
                                    Prodotto p = this.dbHandler.getProductById((o.getJSONArray("prodotti").getJSONObject(i).getLong("id_prodotto") != o.getJSONArray("prodotti").getJSONObject(i).getLong("id_prodotto_associato") ? o.getJSONArray("prodotti").getJSONObject(i).getLong("id_prodotto_associato") : o.getJSONArray("prodotti").getJSONObject(i).getLong("id_prodotto")),  mpv.getCountryId());
                                    // A product not found in the local catalogue is skipped
                                    // without any message, so the filled list can be shorter than
                                    // the server's.
                                    if (p != null) {
                                        OrdineBodyMenuDigitale br = new OrdineBodyMenuDigitale(o.getJSONArray("prodotti").getJSONObject(i), p);

                                        ArrayList<OrdineRowVariantiMenuDigitale> varianti = new ArrayList<>();
                                        for (int y = 0; y < o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("varianti").length(); y++) {
                                            varianti.add(new OrdineRowVariantiMenuDigitale(o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("varianti").getJSONObject(y)));
                                        }

                                        br.setVarianti(varianti);

                                        // Each nutritional entry needs id, testo, um, valore,
                                        // totale and decimali; if any field is missing, the whole
                                        // parse stops through the JSONException catch.
                                        ArrayList<OrdineValoreNutrizionale> valoriNutrizionali = new ArrayList<>();
                                        for (int j = 0; j < o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").length(); j++) {
                                            valoriNutrizionali.add(new OrdineValoreNutrizionale(
                                                    o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getInt("id"),
                                                    o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getString("testo"),
                                                    o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getString("um"),
                                                    o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getDouble("valore"), o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getDouble("totale"), o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getInt("decimali")
                                            ));
                                        }

                                        br.setValoriNutrizionali(valoriNutrizionali);
                                        prodotti.add(br);
                                    }
                                }

                                ((OrdineMenuDigitale) this.ordine).setProdotti(prodotti);
                            }
                            else {
                                ArrayList<OrdineBodyEstore> prodotti = new ArrayList<>();
                                for (int i = 0; i < o.getJSONArray("prodotti").length(); i++) {
                                    // Same id choice as the menu digitale branch, but the country
                                    // id comes from the database PuntoVendita read above.
                                    Prodotto p = this.dbHandler.getProductById((o.getJSONArray("prodotti").getJSONObject(i).getLong("id_prodotto") != o.getJSONArray("prodotti").getJSONObject(i).getLong("id_prodotto_associato") ? o.getJSONArray("prodotti").getJSONObject(i).getLong("id_prodotto_associato") : o.getJSONArray("prodotti").getJSONObject(i).getLong("id_prodotto")),  pv.getCountryId());
                                    if (p != null) {
                                        OrdineBodyEstore br = new OrdineBodyEstore(o.getJSONArray("prodotti").getJSONObject(i), this.ordine.getId());

                                        ArrayList<OrdineRowVarianteEstore> varianti = new ArrayList<>();
                                        for (int y = 0; y < o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("varianti").length(); y++) {
                                            // Estore variants also receive the parent row's
                                            // product id from br, so the row must be built before
                                            // its variants.
                                            varianti.add(new OrdineRowVarianteEstore(o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("varianti").getJSONObject(y), this.ordine.getId(), br.getIdProdotto()));
                                        }

                                        br.setVarianti(varianti);

                                        ArrayList<OrdineValoreNutrizionale> valoriNutrizionali = new ArrayList<>();
                                        for (int j = 0; j < o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").length(); j++) {
                                            valoriNutrizionali.add(new OrdineValoreNutrizionale(
                                                    o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getInt("id"),
                                                    o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getString("testo"),
                                                    o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getString("um"),
                                                    o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getDouble("valore"), o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getDouble("totale"), o.getJSONArray("prodotti").getJSONObject(i).getJSONArray("valoriNutrizionali").getJSONObject(j).getInt("decimali")
                                            ));
                                        }

                                        br.setValoriNutrizionali(valoriNutrizionali);
                                        prodotti.add(br);
                                    }
                                }
                                ((OrdineEstore) this.ordine).setProdotti(prodotti);
                                // When the order's fidelity profile is missing from the local
                                // database, the embedded fidelity object is synced; this runs
                                // after setProdotti, so a missing fidelity key throws after the
                                // product list has already been replaced.
                                if (this.dbHandler.getFidelityProfileById(((OrdineEstore) this.ordine).getIdFdelity(), null) == null) this.dbHandler.resyncOneFidelity(o.getJSONObject("fidelity"));
                            }
                        }


                        // Success is reported with an empty message.
                        this.iOperation.completeOperation(HttpURLConnection.HTTP_OK, "");
                    } catch (JSONException e) {
                        MainLogger.getInstance(mContext).writeLog("Errore nel recupero risposta : " + e.getMessage());
                        // A parse failure still reports the response's own code, which is 200
                        // here, so the callback can tell it from success only by the message.
                        this.iOperation.completeOperation(response.getHttpCode(), mContext.getString(R.string.errorExceptionMsg, e.getMessage()));
                    }

                    break;
                }
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    this.iOperation.completeOperation(response.getHttpCode(), mContext.getString(R.string.errorRequest));
                    break;
                // 401 and 403 both show the same noAuth text.
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    this.iOperation.completeOperation(response.getHttpCode(), mContext.getString(R.string.noAuth));
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    this.iOperation.completeOperation(response.getHttpCode(), mContext.getString(R.string.noAuth));
                    break;
                default:
                    // Any other code, including the built 408 used when offline, shows the
                    // response message inside errorGenericMsg.
                    this.iOperation.completeOperation(response.getHttpCode(), mContext.getString(R.string.errorGenericMsg, response.getMessage()));
                    break;
            }
        }

        // Dismissal comes after the callback in every branch, so completeOperation runs while the
        // dialog is still shown.
        if (customDialogProgress != null) customDialogProgress.dismiss();
    }
}
