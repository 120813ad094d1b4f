/*
 * Searches products on a remote web service one page at a time and hands the chosen JSON product
 * to a subclass through selectProduct. A search starts from the Enter key or the search button, or
 * automatically on open when a search text was given. search(true) resets to page 1; the previous
 * and next buttons call search(false), which keeps the changed currentPage. SearchArticleLoader
 * posts the filter and page in the background. On the UI thread it then updates the footer and
 * paging buttons, and either picks a single first-page result by itself or shows the list, whose
 * taps go through clickItem. The product field is cleared at the start of every search and on
 * cancel, and getProduct returns it after the dialog closes.
 */
package it.brasabex.mobipos.dialogs.products;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.products.SearchProductsOnCloudAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.products.ProdottoBase;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchProductOnCloudDialog<T extends ProdottoBase> extends BasicDialog {
    protected final PuntoVendita pv;
    protected final ActivationObject ao;
    protected final String search;
    protected final long idListino;
    /**
     * An empty anonymous subclass, passed to every results adapter this dialog creates; subclasses
     * can replace it before a search runs.
     */
    protected ProdottoBase.ProdottoBasicByJs basicAdapterJs;
    /**
     * Set to true when the single-result shortcut chose the product, and to false after the user
     * taps a row.
     */
    protected boolean autoInsert;

    public T getProduct() {
        return product;
    }

    /**
     * Null after cancel and from the start of each search until a product is selected.
     */
    protected T product;

    /**
     * Passes an empty search text, so nothing is searched automatically when the dialog opens.
     */
    public SearchProductOnCloudDialog(Context context, PuntoVendita pv, ActivationObject ao, long idListino) {
        this(context, pv, ao, "", idListino);
    }

    public SearchProductOnCloudDialog(Context context, PuntoVendita pv, ActivationObject ao, String search, long idListino) {
        super(context);
        this.pv = pv;
        this.ao = ao;
        this.search = search;
        this.idListino = idListino;
        basicAdapterJs = new ProdottoBase.ProdottoBasicByJs() {
        };
    }

    protected ImageButton btSearch, searchAnnulla, nextButton, previousButton;
    protected EditText editSearchString;
    protected LinearLayout llFooter;
    protected TextView txtPages, txtResults;
    protected RecyclerView listviewSearch;
    /**
     * 1-based page number sent as "page"; it is reset to 1 only by a new search.
     */
    protected int currentPage;
    /**
     * Holds only the current page's rows; each 200 response replaces it with the server's
     * "prodotti" array.
     */
    protected JSONArray jProdotti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_product_cloud_search);

        // The paging buttons start invisible and the footer starts hidden; they appear only after
        // a successful response.
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setOnClickListener(clickListener);

        btSearch.setOnClickListener(clickListener);
        searchAnnulla.setOnClickListener(clickListener);

        llFooter.setVisibility(View.GONE);
        previousButton.setVisibility(View.INVISIBLE);
        previousButton.setOnClickListener(clickListener);

        // A blank entry shows a warning instead of searching; the listener always returns false,
        // so the key event is never consumed.
        editSearchString.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (editSearchString.getText().toString().trim().isEmpty()) {
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.digitSearchProduct, c -> editSearchString.requestFocus());
                    return false;
                }

                search(true);
            }
            return false;
        });

        // Posted so it runs after layout. performClick goes through the same blank check and
        // search(true) as a real tap.
        editSearchString.post(() -> {
            listviewSearch.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
            editSearchString.requestFocus();

            if (!search.isEmpty()) {
                editSearchString.setText(search);
                editSearchString.setSelection(search.length());

                //Attendo la fine del rendering
                btSearch.performClick();
            }

        });
    }

    /**
     * init true makes the loader reset jProdotti and currentPage to 1; false keeps the page set by
     * the paging buttons.
     */
    protected void search(boolean init) {
        new SearchArticleLoader(getMContext(), editSearchString.getText().toString().trim(), init).execute();
    }

    public boolean isAutoInsert() {
        return autoInsert;
    }

    private class SearchArticleLoader extends AsyncTask<Void, Integer, Integer> {
        private final Context mContext;
        private final String searchString;
        private CustomProgressDialog pd;
        private int numOfPages, numOfProducts;

        public SearchArticleLoader(Context context, String searchString, boolean newRequest) {
            mContext = context;
            this.searchString = searchString;
            // Cleared here on the UI thread, so a failed search or a search with several results
            // leaves getProduct returning null until a row is tapped.
            product = null;

            if (newRequest) {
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
        protected Integer doInBackground(Void... arg0) {
            try {
                // The result code drives onPostExecute: 504 means no connectivity, 500 means any
                // exception (including a missing JSON key), otherwise the HTTP status is passed
                // through.
                if (Utils.checkConnectivity(mContext)) {
                    JSONObject params = new JSONObject();

                    Map<String, String> map = MobiAPIController.getHeaders(ao.getWSEndpoint());
                    params.put("authCode", ao.getDbName());
                    params.put("page", currentPage);
                    params.put("filter", searchString);
                    params.put("idListino", idListino);
                    params.put("idPuntoVendita", pv.getId());

                    HttpResponse resp = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/magazzino/products/search", params, map);
                    // Any status other than 200 leaves jProdotti and the page counters unchanged.
                    if (resp.getHttpCode() == 200) {
                        numOfPages = resp.getJsonObject().getInt("numOfPages");
                        numOfProducts = resp.getJsonObject().getInt("numOfProducts");
                        jProdotti = resp.getJsonObject().getJSONArray("prodotti");
                    }

                    return resp.getHttpCode();
                }

                return 504;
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
                    // The page counter reads current/total, with the current page shown as 0 when
                    // there are no pages. The results line uses the fixed figure 10 whenever
                    // numOfProducts is above zero.
                    txtPages.setText(mContext.getString(R.string.numOfPagineShowed, (numOfPages > 0 ? currentPage : 0), numOfPages));
                    txtResults.setText(mContext.getString(R.string.numOfresultShowed, (numOfProducts > 0 ? 10 : 0), numOfProducts));

                    previousButton.setVisibility(currentPage == 1 ? View.INVISIBLE : View.VISIBLE);
                    nextButton.setVisibility(View.INVISIBLE);
                    // The next button shows only while currentPage is below numOfPages: page 2 of
                    // 3 shows it, and page 3 of 3 hides it.
                    if (currentPage == numOfPages || currentPage >= numOfPages) {
                    } else {
                        //Show the nextButton
                        nextButton.setVisibility(View.VISIBLE);
                    }

                    // A single result on the first page is selected automatically and closes the
                    // dialog, with autoInsert set so the caller can tell it was not a user choice.
                    if (currentPage == 1 && jProdotti.length() == 1) {
                        autoInsert = true;
                        try {
                            // The search text is passed as the filter here, while a tapped row
                            // passes an empty filter. A JSONException is only logged, and the
                            // dialog still closes.
                            selectProduct(jProdotti.getJSONObject(0), searchString);
                        } catch (JSONException e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                        dismiss();
                    } else {
                        listviewSearch.setAdapter(new SearchProductsOnCloudAdapter(mContext, jProdotti, basicAdapterJs, clickItem));
                    }
                    break;
                // 504 is the loader's own code for no connectivity.
                case 504:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.connectivity_check, c -> {
                        editSearchString.requestFocus();
                    });
                    break;
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorException, c -> {
                        editSearchString.requestFocus();
                    });
            }
        }
    }

    /**
     * One listener serves the cancel, search, previous and next buttons, and tells them apart by
     * view id.
     */
    private final View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.searchAnnulla:
                product = null;
                dismiss();
                break;
            case R.id.btSearch:
                if (editSearchString.getText().toString().trim().isEmpty()) {
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.digitSearchProduct, c -> editSearchString.requestFocus());
                    return;
                }

                search(true);
                break;
            case R.id.previousButton:
                // The guard keeps the page at 1 or above. Next has no upper bound check because it
                // is only visible when more pages exist.
                if (currentPage > 1) {
                    currentPage--;
                    search(false);
                }
                break;
            case R.id.nextButton:
                currentPage++;
                search(false);
                break;
        }
    };

    /**
     * Expects each row view to carry its position as an Integer tag. The bounds check ignores a
     * tap whose position is outside the current page's array.
     */
    protected final View.OnClickListener clickItem = v -> {
        int pos = (int) v.getTag();
        if (jProdotti == null || jProdotti.length() <= 0 || pos >= jProdotti.length()) {
            return;
        }

        try {
            selectProduct(jProdotti.getJSONObject(pos), "");
            autoInsert = false;
            dismiss();
        } catch (JSONException e) {
            // On a JSON error the message is shown and the dialog stays open, so autoInsert is not
            // updated.
            MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, e.getMessage()));
        }
    };

    @Override
    protected void bindView() {
        editSearchString = findViewById(R.id.productToSearch);
        searchAnnulla = findViewById(R.id.searchAnnulla);
        llFooter = findViewById(R.id.llFooter);
        btSearch = findViewById(R.id.btSearch);
        txtPages = findViewById(R.id.txtPages);
        txtResults = findViewById(R.id.txtResults);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        listviewSearch = findViewById(R.id.listviewSearch);
    }

    /**
     * Receives one object from the "prodotti" array and the filter text: the search string for an
     * automatic pick, or an empty string for a tap.
     */
    public abstract void selectProduct(JSONObject jProduto, String filter) throws JSONException;

    @Override
    public void onStart() {
        super.onStart();
        // Applies the pop-up animation, full-screen mode and a hidden soft keyboard each time the
        // dialog starts.
        getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
