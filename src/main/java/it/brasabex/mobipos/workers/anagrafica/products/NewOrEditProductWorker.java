/*
 * Creates or edits a product on the remote service, sending its price and barcode arrays with it,
 * then mirrors the change in the local database. The constructor fixes the mode: a product id of 0
 * means add. doInBackground returns 200 on full success, otherwise the server's HTTP code, -3 when
 * offline, or 500 on any exception. onPostExecute turns that code into a localized message and
 * always calls the IOperation callback exactly once, without showing a dialog of its own.
 */
package it.brasabex.mobipos.workers.anagrafica.products;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewOrEditProductWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final Prodotto prodotto;
    private final JSONArray barcodes;
    private final ActivationObject ao;
    private final JSONArray prices;
    private final IOperation iOperation;
    private CustomProgressDialog pd;
    private final boolean isAdd;
    private final DBHandler dbHandler;

    public NewOrEditProductWorker(Context ctx, Prodotto prodotto, ActivationObject ao, JSONArray prices, JSONArray barcodes, IOperation iOperation) {
        this.mContext = ctx;
        this.prodotto = prodotto;
        this.barcodes = barcodes;
        this.ao = ao;
        this.prices = prices;
        this.iOperation = iOperation;
        // The mode is decided once here. Setting the id from "pid" later does not change it, so
        // onPostExecute still chooses the "created" message after an add.
        isAdd = prodotto.getId() == 0;
        dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingSave);
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... params) {
        // Every path below overwrites this starting value before it is returned.
        int result = 0;
        try {
            if (Utils.internetAvailability()) {
                JSONObject object = new JSONObject();
                object.put("authCode", ao.getDbName());
                object.put("IdPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
                object.put("IdPuntoCassa", String.valueOf(ao.getIdPuntoCassa()));
                object.put("CodiceProdotto", prodotto.getCodice());
                object.put("DescrizioneProdotto", prodotto.getDescrizione());
                object.put("AliquotaIva", String.valueOf(prodotto.getIdIva()));
                object.put("CategoriaMerceologica", String.valueOf(prodotto.getIdCategoriaMerceologica()));
                object.put("SottoCategoriaMerceologica", String.valueOf(prodotto.getIdSottoCategoriaMerceologica()));
                object.put("RaggruppamentoPulsante", String.valueOf(prodotto.getIdRaggruppamentoPulsante()));
                object.put("Uom", String.valueOf(prodotto.getIdUm()));
                object.put("EscludiScontrino", String.valueOf((prodotto.getEscludiFiscale() ? 1 : 0)));
                object.put("EscludiPreconto", String.valueOf((prodotto.getEscludiPreconto() ? 1 : 0)));
                object.put("MovimentaMagazzino", String.valueOf((prodotto.getMagazzino() ? 1 : 0)));
                object.put("MovimentaDistinta", String.valueOf((prodotto.getDistinta() ? 1 : 0)));
                object.put("VenditaAPeso", String.valueOf(prodotto.getTipoDiVenditaInt()));
                object.put("Prices", prices);
                object.put("Barcodes", barcodes);

                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                // The product id is sent only for edits; adds rely on the server to assign one.
                if(!isAdd)
                    object.put("IdProdotto", String.valueOf(prodotto.getId()));
                HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + (isAdd ? "/ws/punto-cassa-api.php/prodotto/new" : "/ws/punto-cassa-api.php/prodotto/edit"), object, headers);
                JSONObject jsonObject = response.getJsonObject();

                // Both a parsed JSON body and a 200 code are needed before anything is written
                // locally.
                if (jsonObject != null && response.getHttpCode() == 200) {
                    // On add, the id is taken only if the server returned "pid". Without it, the
                    // product is saved locally with id 0.
                    if(isAdd && jsonObject.has("pid")) {
                        prodotto.setId(jsonObject.getInt("pid"));
                    }
                    // The same prices and barcodes that were sent to the server are written
                    // locally, with isAdd choosing insert or update.
                    if(dbHandler.newOrEditProduct(prodotto, prices, barcodes, isAdd)){
                        result = 200;
                    } else {
                        result = response.getHttpCode();
                    }
                } else {
                    // Any server reply that is not a usable success is passed through as its HTTP
                    // code for onPostExecute to map.
                    result = response.getHttpCode();
                }
            } else {
                result = -3;
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // Any exception, including JSON building or parsing errors, becomes 500 and shows the
            // generic error.
            result = 500;
        }

        return result;
    }

    @Override
    public void onPostExecute(Integer result) {
        if(pd.isShowing()) pd.dismiss();
        String message;
        switch (result) {
            // 0 is normalized to 200, so the callback sees 200 for both successful codes.
            case 0:
            case 200:
                result = 200;
                message = mContext.getString(isAdd ? R.string.productCreateSuccess : R.string.productEditSuccess);
                break;
            // 302 and 901 both mean the product code already exists; 409 and 902 both mean the
            // barcode already exists. The code itself is passed on unchanged.
            case 302:
                message = mContext.getString(R.string.codProdutAlreadyCreate);
                break;
            case 409:
                message = mContext.getString(R.string.barocdeProdutAlreadyCreate);
                break;
            case 901:
                message = mContext.getString(R.string.codProdutAlreadyCreate);
                break;
            case 902:
                message = mContext.getString(R.string.barocdeProdutAlreadyCreate);
                break;
            case -3:
                message = mContext.getString(R.string.connectivity_check);
                break;
            default:
                message = mContext.getString(R.string.generic_error);
                break;
        }

        // Runs for every outcome, including errors, so the caller must read the code to tell
        // success from failure.
        iOperation.completeOperation(result, message);
    }
}
