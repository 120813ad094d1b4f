/*
 * Searches products in the local database and loads them in batches. Each SearchArticleLoader
 * reads from an offset equal to the current list size and appends to the prodotti list shown by
 * the adapter. A non-empty search text clears the list first, so results restart at offset 0.
 * Scrolling to the bottom loads another batch, unless a load is running, the last batch was empty,
 * or the adapter reports a search string. The select button takes the adapter's selected item and
 * refreshes its price from the price list, while cancel leaves no selection. An edit button in a
 * row opens NewOrEditProductDialog and reruns the search after a saved edit.
 */
package it.brasabex.mobipos.dialogs.products;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.products.ProductsSearchLocalAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class SearchProductOnLocalDbDialog extends BasicDialog {
    /**
     * Null unless the user confirmed with a row selected.
     */
    private Prodotto prodottoSelezionato;
    /**
     * Becomes true after any saved edit made from this dialog and never goes back to false.
     */
    private boolean editAProduct;
    private final PuntoVendita pv;
    private final DBHandler dbHandler;
    /**
     * True while a load is running and after a load that returned no rows; either state blocks the
     * scroll-triggered load.
     */
    private boolean mFirstLoader;
    private final Listino listino;
    private final Cassiere cassiere;
    private final String search;
    /**
     * The list object the caller passed in; the loaders clear it and append to it in place.
     */
    private final ArrayList<Prodotto> prodotti;
    private EditText editSearchString;
    private ImageButton searchAnnulla, btSearch, searchSeleziona;
    private ProductsSearchLocalAdapter sca;
    private RecyclerView listviewSearch;

    public SearchProductOnLocalDbDialog(Context context, Cassiere c, Listino listino) {
        this(context, c, new ArrayList<>(), listino, "");
    }

    public SearchProductOnLocalDbDialog(Context context, Cassiere c, ArrayList<Prodotto> p, Listino listino, String search) {
        super(context);
        this.listino = listino;
        this.cassiere = c;
        this.prodotti = p;
        this.pv = MobiPOSApplication.getPv(context);
        this.search = search;
        mFirstLoader = true;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_search);

        searchAnnulla.setOnClickListener(v -> {
            prodottoSelezionato = null;
            dismiss();
        });
        searchSeleziona.setOnClickListener((View v) -> {
            // When a price list is set, the price is read again from the database for that price
            // list and product; otherwise the product keeps its current price.
            if (sca.getItemSelectd() != null) {
                prodottoSelezionato = sca.getItemSelectd();
                if (listino != null)
                    prodottoSelezionato.setPrice(dbHandler.getPrice(listino.getId(), prodottoSelezionato.getId()));
                dismiss();
            } else {
                MessageController.generateMessage(getContext(), DialogType.INFO, R.string.warning, R.string.selectedProduct);
            }
        });
        editSearchString.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
                new SearchArticleLoader(getContext(), editSearchString.getText().toString().trim()).execute();
            }
            return false;
        });

        btSearch.setOnClickListener((View v) -> {
            new SearchArticleLoader(getContext(), editSearchString.getText().toString().trim()).execute();
        });

        // Tapping the field clears its text.
        editSearchString.setOnClickListener(v -> editSearchString.setText(""));
        // The row listener only reacts when the clicked view is an ImageButton, which opens the
        // edit dialog for the adapter's selected item.
        sca = new ProductsSearchLocalAdapter(getContext(), prodotti, cassiere, listino, v -> {
            if (v instanceof ImageButton) {
                NewOrEditProductDialog nep = new NewOrEditProductDialog(getContext(), cassiere, sca.getItemSelectd(), listino, null);
                // Only a saved edit triggers a reload: the list is cleared and the adapter's last
                // search string is run again from offset 0.
                nep.setOnDismissListener(dialog -> {
                    if (nep.isEdited()) {
                        editAProduct = true;
                        prodotti.clear();
                        new SearchArticleLoader(getContext(), sca.getSearchString()).execute();
                    }
                });
                nep.show();
            }
        });

        listviewSearch.setAdapter(sca);
        // A non-empty list from the caller is shown as it is, with no initial query.
        if (prodotti.isEmpty()) {
            listviewSearch.post(() -> new SearchArticleLoader(getContext(), editSearchString.getText().toString().trim()).execute());
        }

        editSearchString.requestFocus();
        // The initial load above is posted, so it runs after this line and searches with the
        // caller's text instead of an empty field.
        editSearchString.setText(search);
        editSearchString.setSelection(search.length());

        listviewSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads more only when the list cannot scroll further down, no load is pending,
                // the last batch was not empty, and the adapter reports no search string.
                if (!recyclerView.canScrollVertically(1) && !mFirstLoader && !sca.haveSearchingString()) {
                    new SearchArticleLoader(getContext(), editSearchString.getText().toString().trim()).execute();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public boolean isEditAProduct() {
        return editAProduct;
    }

    public Prodotto getProdottoSelezionato() {
        return prodottoSelezionato;
    }

    @Override
    public void bindView() {
        editSearchString = findViewById(R.id.productToSearch);
        searchAnnulla = findViewById(R.id.searchAnnulla);
        btSearch = findViewById(R.id.btSearch);
        searchSeleziona = findViewById(R.id.searchSeleziona);
        listviewSearch = findViewById(R.id.listviewSearch);
        // The divider is added here, in bindView, so the list has it before onCreate attaches the
        // adapter.
        listviewSearch.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
    }

    private class SearchArticleLoader extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        CustomProgressDialog pd;
        private final String searchString;
        private ArrayList<Prodotto> prodottos;

        public SearchArticleLoader(Context context, String search) {
            mContext = context;
            searchString = search;
            // Only a non-empty search clears the list. An empty search keeps the list, so the
            // query continues from the current size as the next batch.
            if (!StringUtils.isEmpty(search))
                prodotti.clear();
            // Set before the load starts so scroll events cannot start a second load while this
            // one runs.
            mFirstLoader = true;
            sca.setSearchString(search);
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(mContext.getResources().getString(R.string.waiting));
            pd.setMessage(R.string.loadingProduct);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {
                // Runs off the UI thread: the page is added to the list the adapter shows in
                // onPostExecute, where the adapter is notified.
                prodottos = dbHandler.getProductsBySearchString(searchString, pv.getCountryId(), listino, prodotti.size(), false);

                return true;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                // Failures are written to both the debug log and the main log, and the loader
                // returns false.
                MainLogger.getInstance(mContext).writeLog("ERROR  - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            }

            return false;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (result) {
                // An empty batch leaves mFirstLoader true, which stops further loads at the end of
                // the list.
                mFirstLoader = prodottos.isEmpty();
                prodotti.addAll(prodottos);
                sca.notifyDataSetChanged();
                // Puts the searched text back in the field with the cursor at its end.
                editSearchString.setText(searchString);
                editSearchString.setSelection(searchString.length());
                editSearchString.requestFocus();
            } else {
                // On a load failure the whole dialog closes, and prodottoSelezionato keeps
                // whatever it held before.
                dismiss();
            }
        }
    }
}
