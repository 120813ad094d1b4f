/*
 * Shows a document's product rows in a RecyclerView, where the user can filter them by text, sort
 * them by tapping column headers, and delete or edit a row from a popup. The document, cashier,
 * update callback and optional sale rows come in through the arguments Bundle built by instance()
 * and are read in onCreateView before the adapter is created. Every change to the rows ends in
 * updateTotalRow or a direct call to iUpdateDoc.updateTotaliAndIva, so the host recomputes totals
 * and VAT from the current list. The public mutators use the adapter directly, so they expect
 * onCreateView to have run; only getProdotti checks for a missing adapter.
 */
package it.brasabex.mobipos.fragments.doc;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.gestmag.doc.RowProdottiDocAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.dialogs.gestmag.doc.NewEditProductDocDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.mag.IUpdateDoc;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import it.brasabex.mobipos.models.products.PriceListino;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.Uom;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.doc.UpdateFascePriceProdDocWorker;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class DCTabBody extends Fragment {

    private RecyclerView recyclerView;
    private EditText edtSearch;
    private TextView totalRowShow;

    private TextView rowProdDoc;
    private TextView codProd;
    private TextView descProd;
    private TextView descAliquota;
    private TextView umProd;
    private TextView qtyProd;
    private TextView priceProd;
    private TextView scontiProd;
    private TextView priceDiscountProd;
    private TextView totaleProd;

    private QuickAction quickAction;

    private HeaderDocumento documento;
    private Cassiere cassiere;
    private IUpdateDoc iUpdateDoc;
    /**
     * Sale rows handed over at creation; when non-empty they are converted and appended on a
     * background thread in onCreateView.
     */
    private ArrayList<? extends RigaVenditaAbstract> rowFromVendita;

    private RowProdottiDocAdapter adapter;
    /**
     * Current sort column and direction; the header click handler reads its direction to decide
     * the next one.
     */
    private RowProdottiDocAdapter.OrderBy orderBy;

    /**
     * Handler on the main thread, used to hand the rows built by importRowFromVendita back to the
     * UI thread.
     */
    private Handler mainLooper;

    /**
     * Starts sorted by row with direction 1, so the first header tap switches to direction -1.
     */
    public DCTabBody() {
        orderBy = RowProdottiDocAdapter.OrderBy.ROW;
        orderBy.setDirection((short) 1);
    }

    /**
     * Each value is stored under the key that getMyArguments reads back; a fresh fragment has no
     * arguments, so a new Bundle is normally created.
     */
    public static DCTabBody instance(HeaderDocumento doc, Cassiere cas, IUpdateDoc ud, ArrayList<? extends RigaVenditaAbstract> rowFromVendita) {
        final DCTabBody fra = new DCTabBody();
        Bundle ext;
        if (fra.getArguments() == null)
            ext = new Bundle();
        else
            ext = fra.getArguments();
        ext.putSerializable("documento", doc);
        ext.putSerializable("cassiere", cas);
        ext.putSerializable("iUpdateDoc", ud);
        ext.putSerializable("rowFromVendita", rowFromVendita);
        fra.setArguments(ext);
        return fra;
    }

    /**
     * Any failure, such as missing arguments or a wrong type, is logged and not rethrown; fields
     * read before the failure keep their values and the rest stay null, which later code handles
     * only for documento and iUpdateDoc.
     */
    protected void getMyArguments() {
        try {
            documento = (HeaderDocumento) getArguments().getSerializable("documento");
            cassiere = (Cassiere) getArguments().getSerializable("cassiere");
            iUpdateDoc = (IUpdateDoc) getArguments().getSerializable("iUpdateDoc");
            rowFromVendita = (ArrayList<? extends RigaVenditaAbstract>) getArguments().getSerializable("rowFromVendita");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle extra) {
        View v = inflater.inflate(R.layout.doc_tab_body, container, false);
        // Must run before the adapter is built further down, because the adapter takes its rows
        // from documento.
        getMyArguments();
        mainLooper = new Handler(getContext().getMainLooper());
        bindView(v);

        // Action ids 0 and 1 are the delete and edit cases of the click listener below.
        quickAction = new QuickAction(getContext(), QuickAction.HORIZONTAL);
        quickAction.addActionItem(new ActionItem(0, getString(R.string.delete), ContextCompat.getDrawable(getContext(), R.drawable.ic_delete)));
        quickAction.addActionItem(new ActionItem(1, getString(R.string.edit), ContextCompat.getDrawable(getContext(), R.drawable.ic_edit)));

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is created later in this method; the watcher only fires on edits
                // made after the view is built. Each keystroke refilters the rows and refreshes
                // the count label.
                adapter.setSearch(s);
                updateTotalRow();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Enter only hides the keyboard; returning false lets the key go on to the default
        // handling.
        edtSearch.setOnKeyListener((view, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return false;
        });

        quickAction.setOnActionItemClickListener((quickAction, pos, actionId) -> {
            // The row was attached to the popup by the adapter's click callback just before the
            // popup was shown.
            final ProdottoDoc curr = (ProdottoDoc) quickAction.getCustomData();

            switch (actionId) {
                case 0:
                    adapter.remove((ProdottoDoc) quickAction.getCustomData());
                    // Deleting recomputes totals straight away through the host callback.
                    iUpdateDoc.updateTotaliAndIva(getProdotti());
                    break;
                case 1: {
                    // Rows of type "D" carry only a description and get a single-line text dialog;
                    // all other rows open the product edit dialog.
                    if (curr.getTipoRow().equals("D")) {
                        final CustomOperationDialog dialog = new CustomOperationDialog(getContext(), getString(R.string.addDesc), getString(R.string.descrizione));
                        final EditText edtDesc = new EditText(getContext());
                        edtDesc.setText(curr.getDescrizione());
                        InputFilter[] filters = new InputFilter[1];
                        // The description is capped at 32 characters.
                        filters[0] = new InputFilter.LengthFilter(32);
                        edtDesc.setFilters(filters);
                        dialog.setView(edtDesc);
                        edtDesc.setLines(1);
                        edtDesc.setSingleLine(true);
                        dialog.setNegativeButton(null);
                        dialog.setPositiveButton(R.string.confirm, posView -> {
                            // An empty entry shows an error and keeps the old text; otherwise the
                            // text is saved trimmed and uppercased.
                            if (!edtDesc.getText().toString().isEmpty()) {
                                curr.setDescrizioneOriginale(edtDesc.getText().toString().trim().toUpperCase());
                                adapter.notifyDataSetChanged();
                            } else
                                MessageController.generateMessage(getContext(), DialogType.ERROR, R.string.insertDescrizioneValid);
                        });
                        dialog.show();
                    } else {
                        // When the row has a code and the price list was changed, the row's price
                        // is refreshed from that list before editing. For a tiered list the worker
                        // runs asynchronously and the dialog opens only in its callback, when the
                        // returned message is empty; otherwise a PriceListino is built from the
                        // list and the row's current price.
                        if (!curr.getCodice().isEmpty() && iUpdateDoc.isEditedListino()) {
                            if (iUpdateDoc.getListino().isScalare()) {
                                new UpdateFascePriceProdDocWorker(getContext(), curr, iUpdateDoc.getListino(), (code, message) -> {
                                    if (message.isEmpty()) {
                                        openEditProduct(curr);
                                    } else {
                                        MessageController.generateMessage(getContext(), DialogType.ERROR, message);
                                    }
                                }).execute();
                                // Leaves the switch so the dialog is not also opened at once
                                // below, before the worker has answered.
                                break;
                            } else
                                curr.setPriceDetails(new PriceListino(iUpdateDoc.getListino(), curr.getPrice()));
                        }
                        openEditProduct(curr);
                    }
                }
                break;
            }
        });

        // A tap on a row does nothing when the document is not editable; otherwise the row found
        // through the view's tag position is attached to the popup, which is shown anchored to
        // that view.
        adapter = new RowProdottiDocAdapter(getContext(), Objects.isNull(documento) ? new ArrayList<>() : documento.getProdotti(), (v1) -> {
            if (Objects.nonNull(documento) && !documento.isCanEdit()) {
                return;
            }
            quickAction.setCustomData(adapter.getItem(((int) v1.getTag())));
            quickAction.show(v1);
        });
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // The new direction is always the opposite of the current one, even when the column
        // changes: from ROW with direction 1, tapping the code header sorts by CODICE with
        // direction -1.
        View.OnClickListener clickListener = v1 -> {
            if (adapter != null) {
                RowProdottiDocAdapter.OrderBy orderBy1 = (RowProdottiDocAdapter.OrderBy) v1.getTag();
                // A header without an OrderBy tag leaves the sort as it is, but the icons below
                // are still reset.
                if (orderBy1 != null) {
                    orderBy1.setDirection((short) (orderBy.getDirection() == 1 ? -1 : 1));
                    orderBy = orderBy1;
                    adapter.orderList(orderBy);
                }
            }

            // All ten sortable headers get the neutral icon first, so only the tapped header shows
            // an arrow.
            Drawable dr = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sort_null, getContext().getTheme());

            rowProdDoc.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
            codProd.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
            descProd.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
            descAliquota.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
            umProd.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
            qtyProd.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
            priceProd.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
            scontiProd.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
            priceDiscountProd.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
            totaleProd.setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);

            // Direction 1 gets the descending icon and -1 the ascending one.
            dr = ResourcesCompat.getDrawable(getResources(), orderBy.getDirection() == 1 ? R.drawable.ic_sort_desc_sel : R.drawable.ic_sort_asc_sel, getContext().getTheme());
            ((TextView) v1).setCompoundDrawablesWithIntrinsicBounds(null, null, dr, null);
        };

        rowProdDoc.setOnClickListener(clickListener);
        codProd.setOnClickListener(clickListener);
        descProd.setOnClickListener(clickListener);
        descAliquota.setOnClickListener(clickListener);
        umProd.setOnClickListener(clickListener);
        qtyProd.setOnClickListener(clickListener);
        priceProd.setOnClickListener(clickListener);
        scontiProd.setOnClickListener(clickListener);
        priceDiscountProd.setOnClickListener(clickListener);
        totaleProd.setOnClickListener(clickListener);
        totalRowShow.setOnClickListener(clickListener);

        //se sono presenti delle righe provenienti dalla vendita le importo
        if (rowFromVendita != null && !rowFromVendita.isEmpty())
            importRowFromVendita(rowFromVendita);
        else
            updateTotalRow();
        return v;
    }

    /**
     * The dialog edits the row object in place; on every dismiss the list is redrawn and the
     * totals recomputed, whether or not anything changed.
     */
    private void openEditProduct(final ProdottoDoc currProduct) {
        final NewEditProductDocDialog dia = new NewEditProductDocDialog(getContext(), cassiere, currProduct, MobiPOSApplication.getPc(getContext()), true);
        dia.setOnDismissListener(dialogInterface -> {
            adapter.notifyDataSetChanged();
            iUpdateDoc.updateTotaliAndIva(getProdotti());
        });
        dia.show();
    }

    /**
     * The OrderBy tag set on each header is what the header click handler reads to pick the sort
     * column.
     */
    private void bindView(final View v) {
        recyclerView = v.findViewById(R.id.listProdDoc);
        edtSearch = v.findViewById(R.id.search);
        totalRowShow = v.findViewById(R.id.totalsRows);
        rowProdDoc = v.findViewById(R.id.rowProdDoc);
        codProd = v.findViewById(R.id.codProd);
        descProd = v.findViewById(R.id.descProd);
        descAliquota = v.findViewById(R.id.descAliquota);
        umProd = v.findViewById(R.id.umProd);
        qtyProd = v.findViewById(R.id.qtyProd);
        priceProd = v.findViewById(R.id.priceProd);
        scontiProd = v.findViewById(R.id.scontiProd);
        priceDiscountProd = v.findViewById(R.id.priceDiscountProd);
        totaleProd = v.findViewById(R.id.totaleProd);

        rowProdDoc.setTag(RowProdottiDocAdapter.OrderBy.ROW);
        codProd.setTag(RowProdottiDocAdapter.OrderBy.CODICE);
        descProd.setTag(RowProdottiDocAdapter.OrderBy.DESCRIZIONE);
        descAliquota.setTag(RowProdottiDocAdapter.OrderBy.ALIQUOTA);
        umProd.setTag(RowProdottiDocAdapter.OrderBy.UM);
        qtyProd.setTag(RowProdottiDocAdapter.OrderBy.QTA);
        priceProd.setTag(RowProdottiDocAdapter.OrderBy.PREZZO);
        scontiProd.setTag(RowProdottiDocAdapter.OrderBy.SCONTI);
        priceDiscountProd.setTag(RowProdottiDocAdapter.OrderBy.PREZZO_SCONTATO);
        totaleProd.setTag(RowProdottiDocAdapter.OrderBy.TOTALE);
    }

    /**
     * Gives an empty list while the adapter does not exist yet, as in callbacks reached before
     * onCreateView.
     */
    public ArrayList<ProdottoDoc> getProdotti() {
        if (adapter != null)
            return adapter.getItem();
        return new ArrayList<>();
    }

    /**
     * Builds document rows from sale rows off the UI thread, looking up product, unit of measure
     * and VAT rate in the database. Ids start at adapter.getLastId() and grow by one per imported
     * row; rows failing isRowNoZero are skipped and take no id. With lastId 5 and three rows whose
     * middle one fails the check, the new rows get ids 5 and 6. A product with no unit falls back
     * to "PZ" with unit id 0.
     */
    private void importRowFromVendita(final ArrayList<? extends RigaVenditaAbstract> rows) {
        new Thread(() -> {
            final ArrayList<ProdottoDoc> prodotti = new ArrayList<>();
            long lastId = adapter.getLastId();

            final DBHandler db = DBHandler.getInstance(getContext());
            for (RigaVenditaAbstract curr : rows) {
                if (!curr.isRowNoZero())
                    continue;
                final Prodotto p = db.getProductById(curr.getIdProdotto());
                final Uom um = db.getUomFromProductId(p.getId());

                final ProdottoDoc currProd = new ProdottoDoc(lastId, curr.getIdProdotto(), "P", p.getCodice(), p.getDescrizioneOriginale(), um != null ? um.getCodice() : "PZ", um != null ? um.getId() : 0, curr.getIdIva(), curr.getQty(), curr.getPrezzo(), curr.getPrezzoScontato(), curr.getSconto(), 0.0, 0.0, 0.0, 0);
                currProd.setDescAliquota(db.getAliquotaIvaById(curr.getIdIva()).getDescrizione());
                prodotti.add(currProd);
                lastId++;
            }
            // Adding to the adapter and updating the label happen on the main thread, after all
            // rows are built.
            mainLooper.post(() -> {
                adapter.addAll(prodotti);
                updateTotalRow();
            });
        }).start();
    }

    /**
     * The row gets its id from adapter.getLastId() before it is added.
     */
    public void addProdotto(final ProdottoDoc prod) {
        prod.setIdInserted(adapter.getLastId());
        adapter.add(prod);
        updateTotalRow();
    }

    public void removeAll() {
        adapter.removeAll();
        updateTotalRow();
    }

    /**
     * Only rows with a price above 0 take the four new discounts and recompute their total; free
     * rows keep their discounts.
     */
    public void reloadSconti(final double s1, final double s2, final double s3, final double s4) {
        for (ProdottoDoc curr : adapter.getItem()) {
            if (curr.getPrice() > 0) {
                curr.setSconto1(s1);
                curr.setSconto2(s2);
                curr.setSconto3(s3);
                curr.setSconto4(s4);
                curr.ricalcolaTotale();
            }
        }
        adapter.notifyDataSetChanged();
        updateTotalRow();
    }

    public boolean isEmpty() {
        return adapter.getItem().isEmpty();
    }

    /**
     * One JSON object per row, in the adapter's list order.
     */
    public JSONArray getProdottiJson() throws Exception {
        final JSONArray result = new JSONArray();
        for (ProdottoDoc curr : adapter.getItem())
            result.put(curr.toJsonObj());
        return result;
    }

    /**
     * Prices are matched by position: the "price" of the i-th object goes to the i-th row. An
     * array longer than the row list makes get(i) throw, a shorter one leaves the last rows
     * unchanged, and a missing "price" key throws JSONException.
     */
    public void updatePriceByJson(final JSONArray arr) throws Exception {
        for (int i = 0; i < arr.length(); i++) {
            //Prendo il corrente oggetto
            final JSONObject obj = arr.getJSONObject(i);
            final double price = obj.getDouble("price");
            final ProdottoDoc p = getProdotti().get(i);
            p.setPrice(price);
            p.ricalcolaTotale();
        }
        adapter.notifyDataSetChanged();
        updateTotalRow();
    }

    /**
     * When a filter hides rows, both counts are shown, as in 3 of 10; otherwise only the row
     * count. The host is then told to recompute totals if a callback was passed in.
     */
    private void updateTotalRow() {
        if (adapter.getItemCount() != adapter.totalRows())
            totalRowShow.setText(getString(R.string.totalRowItemsFilt, adapter.getItemCount(), adapter.totalRows()));
        else
            totalRowShow.setText(getString(R.string.totalRowItems, adapter.getItemCount()));
        if (iUpdateDoc != null) {
            iUpdateDoc.updateTotaliAndIva(getProdotti());
        }
    }
}
