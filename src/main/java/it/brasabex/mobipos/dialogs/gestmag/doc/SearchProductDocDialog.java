/*
 * Searches document products on a remote web service one page at a time and turns the chosen JSON
 * entry into a ProdottoDoc. search starts a SearchArticleLoader, which posts the search text, the
 * page number and the filter's ids, then stores that page of results in jProdotti along with the
 * total counts. When the page holds exactly one product, it is selected through selectProduct and
 * the dialog closes; otherwise the results are listed. basicAdapterJs tells the list adapter which
 * JSON keys hold the code, description and unit.
 */
package it.brasabex.mobipos.dialogs.gestmag.doc;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.products.SearchProductsOnCloudAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.products.SearchProductOnCloudDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.filters.FilterProdDoc;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import it.brasabex.mobipos.models.products.PriceListino;
import it.brasabex.mobipos.models.products.ProdottoBase;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductDocDialog extends SearchProductOnCloudDialog<ProdottoDoc> {
    /**
     * Supplies the listino, causale, cliente and cassiere ids for every request; its listino also
     * decides in selectProduct whether tiered prices apply.
     */
    private final FilterProdDoc filter;

    public SearchProductDocDialog(Context context, PuntoVendita pv, ActivationObject ao, FilterProdDoc filter) {
        super(context, pv, ao, 0L);
        this.filter = filter;
        // Code and description fall back to an empty string when their key is absent, while
        // umDescription is required and a missing key raises JSONException.
        basicAdapterJs = new ProdottoBase.ProdottoBasicByJs() {
            @Override
            public String getCodice(JSONObject jsonObject) throws JSONException {
                return jsonObject.has("codice_prodotto") ? jsonObject.getString("codice_prodotto") : "";
            }

            @Override
            public String getDescrizione(JSONObject jsonObject) throws JSONException {
                return jsonObject.has("descrizione_referenza") ? jsonObject.getString("descrizione_referenza") : "";
            }

            @Override
            public String getUom(JSONObject jsonObject) throws JSONException {
                return jsonObject.getString("umDescription");
            }
        };
    }

    @Override
    public void selectProduct(JSONObject jsonObject, String searchValue) throws JSONException {
        // product_id, codice_prodotto, descrizione_referenza, um and id_um are required and throw
        // JSONException if absent; each other value has a default: 1 for quantity, and 0 for
        // price, VAT id, discounts and a_peso.
        long idProduct = jsonObject.getLong("product_id");
        String code = jsonObject.getString("codice_prodotto");
        String descrizione = jsonObject.getString("descrizione_referenza");
        String uom = jsonObject.getString("um");
        int idUom = jsonObject.getInt("id_um");
        int idIva = jsonObject.has("iva_id") ? jsonObject.getInt("iva_id") : 0;

        // qtyFromQuery is read with getInt, so the default quantity is always a whole number.
        double defQty = jsonObject.has("qtyFromQuery") ? jsonObject.getInt("qtyFromQuery") : 1;
        double defPrice = jsonObject.has("prezzo") ? jsonObject.getDouble("prezzo") : 0.0;

        double priceDetails = jsonObject.has("prezzo") ? jsonObject.getDouble("prezzo") : 0.0;

        double sconto1 = jsonObject.has("sconto1") ? jsonObject.getDouble("sconto1") : 0.0;
        double sconto2 = jsonObject.has("sconto2") ? jsonObject.getDouble("sconto2") : 0.0;
        double sconto3 = jsonObject.has("sconto3") ? jsonObject.getDouble("sconto3") : 0.0;
        double sconto4 = jsonObject.has("sconto4") ? jsonObject.getDouble("sconto4") : 0.0;

        int aPeso = jsonObject.has("a_peso") ? jsonObject.getInt("a_peso") : 0;

        this.product = new ProdottoDoc(0L, idProduct, "P", code, descrizione, uom, idUom, idIva, defQty, defPrice, priceDetails, sconto1, sconto2, sconto3, sconto4, aPeso);

        // For a tiered listino with at least one price band, the bands replace the price details
        // and the price comes from getPriceByQta for the same quantity, which is 1 when
        // qtyFromQuery is absent.
        if (this.filter.getListino().isScalare() && jsonObject.has("fascePrezzo") && jsonObject.getJSONArray("fascePrezzo").length() > 0) {
            product.setPriceDetails(new PriceListino(this.filter.getListino(), jsonObject.getJSONArray("fascePrezzo")));
            product.setPrice(product.getPriceByQta(jsonObject.has("qtyFromQuery") ? jsonObject.getInt("qtyFromQuery") : 1.0));
        }

        // autoInsert ends false when the search text equals the code or the description ignoring
        // case, e.g. searching 'abc12' for code 'ABC12'; any other text, such as a partial match,
        // leaves it true.
        this.autoInsert = !(this.product.getCodice().equalsIgnoreCase(searchValue) || this.product.getDescrizione().equalsIgnoreCase(searchValue));
    }

    @Override
    protected void search(boolean content) {
        // The text is trimmed before it is sent; content true starts again from page 1 with an
        // empty result list.
        new SearchArticleLoader(getMContext(), editSearchString.getText().toString().trim(), content).execute();
    }

    /**
     * Puts the read barcode into the search box and runs a fresh search with it.
     */
    public void startNewSearch(String barcodeReaded) {
        editSearchString.setText(barcodeReaded);
        search(true);
    }

    /**
     * Async Task that searches document products on the web service, one page at a time
     */
    private class SearchArticleLoader extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final String searchString;
        private CustomProgressDialog pd;
        private int numOfProducts;
        private int numOfPages;

        public SearchArticleLoader(Context context, String searchString, boolean isNewSearch) {
            this.mContext = context;
            this.searchString = searchString;
            // Clears any product picked by an earlier search, so a failed or multi-result search
            // leaves no selection behind.
            product = null;

            // A search that is not new keeps jProdotti and currentPage, so it requests whatever
            // page currentPage already holds.
            if (isNewSearch) {
                jProdotti = new JSONArray();
                currentPage = 1;
            }
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingProduct);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Without connectivity the request is skipped and 504 is returned, which
                // onPostExecute shows as a connectivity warning.
                if (Utils.checkConnectivity(mContext)) {
                    JSONObject parameters = new JSONObject();
                    Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                    parameters.put("authCode", ao.getDbName());
                    parameters.put("page", currentPage);
                    parameters.put("filter", searchString);
                    parameters.put("idListino", filter.getIdListino());
                    parameters.put("idPuntoVendita", pv.getId());
                    parameters.put("idCausale", filter.getIdCausale());
                    parameters.put("idCliente", filter.getIdCliente());
                    parameters.put("idCassiere", filter.getIdCassiere());

                    HttpRequestMaker requestMaker = HttpRequestMaker.getInstance(DebugLogger.getInstance());
                    HttpResponse response = requestMaker.makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/documenti/products/search", parameters, headers);

                    // A 200 without data still returns 200, leaving the counts at 0 and jProdotti
                    // unchanged.
                    if (response.getHttpCode() == 200 && response.getJsonObject().has("data")) {
                        JSONObject data = response.getJsonObject().getJSONObject("data");

                        numOfProducts = data.getInt("totProd");
                        // Pages hold ten products each, rounded up, e.g. 23 products give
                        // Math.ceil(2.3) = 3 pages.
                        numOfPages = (int) Math.ceil(numOfProducts / 10.0);

                        jProdotti = data.getJSONArray("products");
                    }

                    return response.getHttpCode();
                } else {
                    return 504;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            switch (result) {
                case 200:
                    llFooter.setVisibility(View.VISIBLE);
                    // With no pages the label reads 0 of 0 rather than the current page; the
                    // results label shows the fixed page size of 10, not the count on this page.
                    txtPages.setText(mContext.getString(R.string.numOfPagineShowed, numOfPages > 0 ? currentPage : 0, numOfPages));
                    txtResults.setText(mContext.getString(R.string.numOfresultShowed, numOfProducts > 0 ? 10 : 0, numOfProducts));
                    previousButton.setVisibility(currentPage == 1 ? View.INVISIBLE : View.VISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);

                    // Next is shown only while pages remain after the current one, e.g. on page 2
                    // of 3 but not on page 3 of 3.
                    if (currentPage != numOfPages && currentPage < numOfPages) {
                        nextButton.setVisibility(View.VISIBLE);
                    }

                    // The check counts only the current page, so a last page holding one item,
                    // e.g. page 3 of 21 results, is selected the same way.
                    if (jProdotti.length() == 1) {
                        // selectProduct sets autoInsert again at its end, so this value stays only
                        // if it throws before reaching that line.
                        autoInsert = true;

                        try {
                            selectProduct(jProdotti.getJSONObject(0), searchString);
                        } catch (JSONException ex) {
                            DebugLogger.getInstance().writeException(ex);
                        }

                        dismiss();
                    } else {
                        listviewSearch.setAdapter(new SearchProductsOnCloudAdapter(mContext, jProdotti, basicAdapterJs, clickItem));
                    }
                    break;
                case 504:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.connectivity_check, (v -> editSearchString.requestFocus()));
                    break;
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorException, (v -> editSearchString.requestFocus()));
                    break;
            }
        }
    }
}
