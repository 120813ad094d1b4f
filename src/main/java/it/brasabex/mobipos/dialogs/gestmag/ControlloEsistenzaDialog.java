/*
 * Looks up a product and lists its stock levels, fetched in the background from cloud and local
 * sources through MobiposController.GetStockBYCloudAndLocal. Without a preset product, the cashier
 * types a search string and presses Enter. A single local match is used at once; otherwise
 * SearchProductMagDialog lets them pick one. With a preset product, the search field is hidden and
 * the lookup starts shortly after creation. Both paths go through selectProduct, which shows the
 * product's code and description, checks connectivity and starts RetryEsistenzaWorker, whose
 * results replace the adapter's rows.
 */
package it.brasabex.mobipos.dialogs.gestmag;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.ControlloEsistenzaAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.gestmag.movimenti.SearchProductMagDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.ProdottoBase;
import it.brasabex.mobipos.models.products.ProductStock;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

/**
 * Controllo esistenza dialog used to search a product and show its stocks
 */

public class ControlloEsistenzaDialog extends BasicDialog {


    private EditText mySearch;
    private ControlloEsistenzaAdapter controlloEsistenzaAdapter;
    private RecyclerView listView;
    private ImageButton annulla;
    private TextView infoProduct;
    /**
     * When null the dialog works in search mode; otherwise this product is looked up directly and
     * the search field is hidden.
     */
    private final Prodotto prodotto;
    private final PuntoVendita pv;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;


    /**
     * Constructor without a product
     *
     * @param context  context
     * @param cassiere the cassiere
     */
    public ControlloEsistenzaDialog(Context context, Cassiere cassiere) {
        // Passes a null product, which selects search mode.
        this(context, cassiere, null);
    }

    /**
     * Constructor with a product
     *
     * @param context  context
     * @param prodotto the prodotto used to search directly on the db w/o use the research dialog
     * @param cassiere the cassiere
     */
    public ControlloEsistenzaDialog(Context context, Cassiere cassiere, Prodotto prodotto) {
        super(context);
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(context);
        this.pv = MobiPOSApplication.getPv(context);
        this.prodotto = prodotto;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.controllo_esistenza);

        annulla.setOnClickListener(v -> dismiss());
        infoProduct.setText("");
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // The adapter starts empty; each finished lookup replaces its rows in onPostExecute.
        controlloEsistenzaAdapter = new ControlloEsistenzaAdapter(getMContext(), new ArrayList<>(), pv);
        listView.setAdapter(controlloEsistenzaAdapter);
        mySearch.setOnKeyListener((v, keyCode, event) -> {
            // Only the key-down of Enter starts a search, so the matching key-up does not run it a
            // second time.
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                infoProduct.setText("");
                String str = mySearch.getText().toString().trim();
                if (str.isEmpty()) {
                    // A blank search shows an info message and clears the field when that message
                    // is closed.
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.dce1, R.string.searchProductForData, result -> mySearch.setText(""));
                } else {
                    ArrayList<Prodotto> fastProducts = dbHandler.getProductsBySearchString(str, pv.getCountryId(), null, true);

                    // Exactly one match skips the picker; zero or several matches open
                    // SearchProductMagDialog preloaded with the same search string.
                    if (fastProducts.size() == 1)
                        selectProduct(fastProducts.get(0));
                    else {
                        SearchProductMagDialog d = new SearchProductMagDialog(getContext(), pv, MobiPOSApplication.getAo(getMContext()), str);
                        // The choice is read when the picker is dismissed; if it returns no
                        // product, nothing happens.
                        d.setOnDismissListener(dialog -> {
                            if (d.getProduct() != null)
                                selectProduct(d.getProduct());
                        });
                        d.show();
                    }
                }
            }
            // Returning false leaves the key event unconsumed, so the EditText still handles it
            // normally.
            return false;
        });


        // Both paths run 200 ms after creation through the search field's post queue rather than
        // inside onCreate.
        if (this.prodotto == null)
            mySearch.postDelayed(() -> mySearch.requestFocus(), 200);
        else {
            // Hiding the field keeps the cashier from starting a different search when the product
            // was given by the caller.
            mySearch.setVisibility(View.GONE);
            mySearch.postDelayed(() -> selectProduct(this.prodotto), 200);
        }
    }

    private void selectProduct(ProdottoBase p) {
        // A null product shows the not-found info message instead of starting a lookup.
        if (p != null) {
            infoProduct.setText(p.getCodice() + " - " + p.getDescrizione());
            // Without connectivity no worker starts and the list keeps the rows of any earlier
            // lookup, though the header already shows the new product.
            if (Utils.checkConnectivity(getMContext()))
                new RetryEsistenzaWorker(getMContext(), p.getId()).execute();
            else
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.connectivity_check);
        } else
            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.dce1, R.string.dce4, result -> mySearch.setText(""));
    }

    @Override
    protected void bindView() {
        mySearch = findViewById(R.id.mysearch);
        listView = findViewById(R.id.listEsistenza);
        infoProduct = findViewById(R.id.ce_info_product);
        annulla = findViewById(R.id.annulla);
    }

    /**
     * AsyncTask to get all the stocks of the product (both from cloud and local db)
     */
    private class RetryEsistenzaWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;
        private final long idProduct;
        /**
         * A new list for each worker, filled in doInBackground and handed to the adapter in
         * onPostExecute once the background work has finished.
         */
        private final ArrayList<ProductStock> rows;

        public RetryEsistenzaWorker(Context mContext, long idProduct) {
            this.mContext = mContext;
            this.idProduct = idProduct;
            rows = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.dce5);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // If the stock fetch throws, addAll never runs, so rows stays empty; the error
                // goes to both the debug log and the cashier's log.
                rows.addAll(MobiposController.GetStockBYCloudAndLocal(mContext, idProduct, pv, cassiere.getConsultaEsistenza()));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "Errore durante il controllo esistenza | " + e.getMessage());
            }
            // True only when at least one stock row came back, so a caught exception ends as
            // false.
            return !rows.isEmpty();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog shown in onPreExecute is closed before any result message
            // appears.
            if (pd.isShowing()) pd.dismiss();
            if (!result)
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.esistenzaNotFound);
            // Even an empty result replaces the rows, clearing the stocks of a previously selected
            // product.
            controlloEsistenzaAdapter.setRows(rows);
            // Clears and refocuses the search field so the next code can be typed or scanned at
            // once.
            mySearch.setText("");
            mySearch.requestFocus();
        }
    }
}
