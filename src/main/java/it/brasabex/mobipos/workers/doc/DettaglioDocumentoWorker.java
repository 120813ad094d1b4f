/*
 * Fetches the full detail of one document from the cloud web service and writes it into the
 * caller's HeaderDocumento in place, on a background thread. onPreExecute shows a progress dialog
 * on the UI thread. doInBackground posts the document's online id and fills the header's causale,
 * expense lines, dates, payment, transport data, e-invoicing references, list, bank, discounts,
 * customer and product rows. onPostExecute maps the resulting code to a message, closes the dialog
 * and calls the IOperation handler. The local database supplies VAT rates and the customer, and a
 * parsing exception midway leaves the fields set so far in place and yields -6.
 */
package it.brasabex.mobipos.workers.doc;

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
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.customer.Destinazione;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.mobipos.models.ftpa.FtPaData;
import it.brasabex.mobipos.models.ftpa.RiferimentoContratto;
import it.brasabex.mobipos.models.gestmag.doc.AccompagnatoriData;
import it.brasabex.mobipos.models.gestmag.doc.Banca;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.models.gestmag.doc.MezzoTrasportoDoc;
import it.brasabex.mobipos.models.gestmag.doc.PagamentoDoc;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import it.brasabex.mobipos.models.gestmag.doc.VettoreDoc;
import it.brasabex.mobipos.models.gestmag.magazzino.CausaleMagazzino;
import it.brasabex.mobipos.models.products.PriceListino;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DettaglioDocumentoWorker extends AsyncTask<Void, Void, Integer> {

    private final Context mContext;
    /**
     * Shared database singleton, used here only for VAT rate lookups and for loading the customer
     * by id.
     */
    private final DBHandler dbHandler;
    private final HeaderDocumento documento;
    /**
     * Receives 0 with an empty message when the detail loaded, or 1 with a localized error text
     * otherwise.
     */
    private final IOperation completeSucessHandler;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so the task must be started through
     * execute for both callbacks to run in that order.
     */
    private CustomProgressDialog pd;


    public DettaglioDocumentoWorker(Context mContext, HeaderDocumento documento, IOperation completeSucessHandler) {
        this.mContext = mContext;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.documento = documento;
        this.completeSucessHandler = completeSucessHandler;
    }

    @Override
    protected void onPreExecute() {
        if (pd == null) {
            pd = new CustomProgressDialog(mContext);
        }
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingsSendToCloud);
        if (!pd.isShowing()) pd.show();
    }

    // Returns the HTTP code, -3 when offline, -6 on exception
    @Override
    protected Integer doInBackground(Void... params) {
        try {
            if (Utils.checkConnectivity(mContext)) {
                JSONObject obj = new JSONObject();
                // The activation data supplies the service endpoint and the database name, which
                // is sent as authCode.
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                obj.put("authCode", ao.getDbName());
                obj.put("id", this.documento.getIdOnline());

                // Request body is {"authCode": database name, "id": online id}; the endpoint
                // headers come from MobiAPIController.
                HttpResponse httpResponse = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/documenti/getDetail", obj, headers);

                // Only a 200 answer is parsed; any other code is returned unchanged and the header
                // is left untouched.
                if (httpResponse.getHttpCode() == 200) {
                    JSONObject doc = httpResponse.getJsonObject().getJSONObject("arrForLocalStorage");
                    // Missing causale keys fall back to id 0 and an empty description; the int
                    // read is widened to the long id.
                    long idCausale = doc.has("idCausaleMagazzino") ? doc.getInt("idCausaleMagazzino") : 0;
                    String descrizioneCausale = doc.has("descrizioneCausaleMagazzino") ? doc.getString("descrizioneCausaleMagazzino") : "";
                    CausaleMagazzino causaleMagazzino = new CausaleMagazzino(idCausale, descrizioneCausale, 0);
                    this.documento.getCausale().setCausaleMagazzino(causaleMagazzino);

                    // checkAliquotaIva never returns null, so getDescrizione cannot fail here even
                    // for an unknown rate id. Each expense becomes a ProdottoDoc with 1, the
                    // amount and the amount again in the positions product rows use for pqta,
                    // price and pscontato; for spese_trasporto 12.5 that gives 1 × 12.5 = 12.5
                    // with no discount.
                    AliquotaIva aliquota = checkAliquotaIva(doc.getInt("id_iva_spese_trasporto"));
                    this.documento.setSpeseTrasporto(new ProdottoDoc(0, 0, "F", "", "", "", 0, doc.getInt("id_iva_spese_trasporto"), aliquota.getDescrizione(), 1, doc.getDouble("spese_trasporto"), doc.getDouble("spese_trasporto"), 0, 0, 0, 0, 0, true));

                    aliquota = checkAliquotaIva(doc.getInt("id_iva_spese_incasso"));
                    this.documento.setSpeseIncasso(new ProdottoDoc(0, 0, "F", "", "", "", 0, doc.getInt("id_iva_spese_incasso"), aliquota.getDescrizione(), 1, doc.getDouble("spese_incasso"), doc.getDouble("spese_incasso"), 0, 0, 0, 0, 0, true));

                    aliquota = checkAliquotaIva(doc.getInt("id_iva_spese_varie"));
                    this.documento.setSpeseVarie(new ProdottoDoc(0, 0, "F", "", "", "", 0, doc.getInt("id_iva_spese_varie"), aliquota.getDescrizione(), 1, doc.getDouble("spese_varie"), doc.getDouble("spese_varie"), 0, 0, 0, 0, 0, true));

                    // A null or empty dataRegistrazione is stored as "", so later code never sees
                    // the JSON null marker.
                    this.documento.setDataIns(doc.isNull("dataRegistrazione") || doc.getString("dataRegistrazione").isEmpty() ? "" : doc.getString("dataRegistrazione"));
                    this.documento.setDataDocumento(doc.getString("dataDocumento"));
                    // With payment id 0 the localized "none" label is used and
                    // descrizionePagamento is not read at all, so it may be absent in that case.
                    this.documento.setPagamento(new PagamentoDoc(doc.getInt("pagamento"), 0, 0, 0, doc.getInt("pagamento") == 0 ? mContext.getString(R.string.nessuno) : doc.getString("descrizionePagamento")));
                    // Headings are optional; without the key the header keeps whatever heading it
                    // already had.
                    if (doc.has("intestazioni"))
                        this.documento.setIntestazione(Intestazione.parseFromDoc(doc.getJSONObject("intestazioni")));

                    // Destination id 0 gets the localized "same" label instead of
                    // descrizioneDestinazione, but the address, CAP, province, city and note keys
                    // are still required and throw if missing.
                    Destinazione destinazione = new Destinazione(doc.getInt("destinazione"), false, doc.getInt("destinazione") == 0 ? mContext.getString(R.string.lostesso) : doc.getString("descrizioneDestinazione"), doc.getString("indirizzoDestinazione"), doc.getString("capDestinazione"),
                            doc.getString("provinciaDestinazione"), doc.getString("cityDestinazione"), doc.getString("noteDestinazione"));

                    VettoreDoc vettore = new VettoreDoc(doc.getInt("vettore"), doc.getString("ragioneSocialeVettore"), doc.getString("indirizzoVettore"), doc.getString("cityVettore"), doc.getString("provinciaVettore"), doc.getString("capVettore"), doc.getString("phoneVettore"), doc.getString("faxVettore"), doc.getString("emailVettore"), doc.getString("websiteVettore"));
                    MezzoTrasportoDoc mezzoTrasportoDoc = new MezzoTrasportoDoc(doc.getInt("mezzo_trasporto"), doc.getString("descrizioneMezziTrasporto"));
                    AccompagnatoriData accompagnatoriData = new AccompagnatoriData(destinazione, vettore, mezzoTrasportoDoc, doc.getString("aspetto"), doc.getString("tipo_porto"), doc.getInt("colli"), doc.getString("data_trasporto"), doc.getString("ora_trasporto"));
                    this.documento.setAccompagnatoriData(accompagnatoriData);

                    // optJSONObject gives null when "contratto" is missing or not an object, so
                    // FtPaData is set only for documents that carry a contract.
                    JSONObject jContratto = doc.optJSONObject("contratto");
                    if (jContratto != null) {
                        // The administrative reference is read from the document's top level, not
                        // from the contract object.
                        RiferimentoAmministrativo riferimentoAmministrativo = new RiferimentoAmministrativo(doc.getString("riferimentoAmministrativo"), "", false);
                        RiferimentoContratto riferimentoContratto = new RiferimentoContratto(jContratto.getString("tipo"), jContratto.getString("identificativo"),
                                jContratto.getString("data"), jContratto.getString("codiceCommessaConvenzione"), jContratto.getString("cig"), jContratto.getString("cup"));

                        FtPaData ftPaData = new FtPaData(riferimentoAmministrativo, riferimentoContratto);
                        this.documento.setFtPaData(ftPaData);
                    }

                    this.documento.setNote(doc.getString("note"));
                    // The list must be set before the product loop, which reads getListino to
                    // decide on price tiers.
                    this.documento.setListino(new Listino(doc.getInt("listino"), doc.getString("descrizioneListino"), doc.getInt("listino_scalare")));
                    this.documento.setBanca(new Banca(doc.getInt("banca"), doc.getString("descrizioneBanca"), doc.getString("ibanBanca")));

                    this.documento.setSconto1(doc.getDouble("sconto1"));
                    this.documento.setSconto2(doc.getDouble("sconto2"));
                    this.documento.setSconto3(doc.getDouble("sconto3"));
                    this.documento.setSconto4(doc.getDouble("sconto4"));

                    ArrayList<ProdottoDoc> prodotti = new ArrayList<>();
                    // The customer is resolved from the local database by the clifor id, not built
                    // from the response.
                    this.documento.setCliente(dbHandler.getClienteById(doc.getInt("clifor")));
                    // Row numbers start at 1, so the first product gets 1 and the expense lines
                    // above keep 0.
                    for (int i = 0; i < doc.getJSONArray("product").length(); i++) {

                        JSONObject prod = doc.getJSONArray("product").getJSONObject(i);
                        ProdottoDoc prodottoDoc = new ProdottoDoc(i + 1, prod.getInt("product_id"), prod.getString("type"), prod.getString("codice"), prod.getString("pdescrizione"), prod.getString("puom"), prod.getInt("id_uom"), prod.getInt("paliquota"), prod.getString("aliquotaDesc"),
                                prod.getDouble("pqta"), prod.getDouble("price"), prod.getDouble("pscontato"), prod.getDouble("psconto1"), prod.getDouble("psconto2"), prod.getDouble("psconto3"), prod.getDouble("psconto4"), 0, false);

                        prodotti.add(prodottoDoc);
                        // Tier prices are attached only when the list is scalare and the row has a
                        // non-empty fasce_prezzo array; other rows keep their flat price.
                        if (this.documento.getListino().isScalare() && prod.has("fasce_prezzo") && prod.getJSONArray("fasce_prezzo").length() > 0) {
                            prodottoDoc.setPriceDetails(new PriceListino(this.documento.getListino(), prod.getJSONArray("fasce_prezzo")));
                        }
                    }
                    // Replaces the header's product list as a whole rather than appending to it.
                    this.documento.setProdotti(prodotti);
                }
                // Returns 200 after filling the header, or the server's other code for
                // onPostExecute to map.
                return httpResponse.getHttpCode();
            } else return -3;
        } catch (Exception ex) {
            // Any exception, including a required JSON key missing, is logged and reported as -6.
            DebugLogger.getInstance().writeException(ex);
            return -6;
        }
    }

    /**
     * Looks up a VAT rate by id and substitutes a zero-valued rate with an empty description when
     * the database has none.
     */
    private AliquotaIva checkAliquotaIva(int idAliquota) {
        AliquotaIva aliquota = dbHandler.getAliquotaIvaById(idAliquota);
        if (aliquota == null) {
            return new AliquotaIva(0, "", 0, 0, "", 0, "");
        }
        return aliquota;
    }


    @Override
    protected void onPostExecute(Integer httpResponse) {
        String message;
        // Codes with no case, such as 401 or 502, fall to the default branch and are reported as a
        // generic error.
        switch (httpResponse) {
            case 200:
                message = "";
                break;
            case 403:
                message = mContext.getString(R.string.noAuth);
                break;
            case 404:
                message = mContext.getString(R.string.notFoundMovimentoDoc);
                break;
            case 500:
                message = mContext.getString(R.string.errorReadDetailDoc);
                break;
            case -3:
                message = mContext.getString(R.string.connectivity_check);
                break;
            case -6:
                message = mContext.getString(R.string.generic_error);
                break;
            default:
                message = mContext.getString(R.string.generic_error);
                break;

        }
        // The dialog is closed before the handler runs, so the handler may open its own UI.
        pd.dismiss();
        // Only the 200 branch leaves the message empty, so 0 means success and 1 means every other
        // outcome.
        completeSucessHandler.completeOperation(message.isEmpty() ? 0 : 1, message);
    }
}
