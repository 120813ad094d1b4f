/*
 * Shows the extra toppings and ingredient changes for one restaurant order row, lets the cashier
 * pick, sort, filter or invent them, and turns the picks into child order rows. The dialog's
 * onCreate wires the views and starts LoadVariantiWorker, which loads the product, price list and
 * candidate extras in the background and then builds or refreshes the shared adapter. Insert
 * buttons read the adapter's checked items and either write rows through DBHandler
 * (checkInsertVarianti, then insertVarianti) or, in noInsert mode, leave them for
 * getVariantiSelected. The field prodotto and the field listino are set only by the worker, so row
 * building needs a finished load first; the inserted flag reports the outcome to callers and to
 * the custom-extra dialog.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.extra.VariantiIngredientiAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.ExtraType;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.extra.Variante;
import it.brasabex.mobipos.models.extra.VariantiIngredienti;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.menu.ItemCfFrazVar;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the row being edited, the adapter shared by the worker, the click handlers and the nested
 * custom dialog, plus the price mode of the last insert click.
 */
public class VariantiIngredientiDialog extends BasicDialog {

    /**
     * Set true once at least one extra row is written or, in noInsert mode, confirmed; the
     * custom-extra dialog also borrows it as a success signal and clears it afterwards.
     */
    private boolean inserted;
    private TextView txtPietanza, txtDescrizione, txtPrezzo, txtTipo, lbNoResult, txtTotale;
    /**
     * Price mode: -1 for a normal insert, 0 for the zero-amount insert; any other value leaves
     * per-extra amounts as read from each item.
     */
    private double price = -1;
    private RecyclerView lista;
    private Button btnInserisci, btnInserisciZero, btnShowAll, btnPersonalizzato;
    private ImageButton btClose;
    private EditText edtSearch;
    private VariantiIngredientiAdapter variantiIngredientiAdapter;
    private final PuntoCassa pc;
    private final DBHandler dbHandler;
    private MovimentoRisto selectedVenbanRow;
    private final Cassiere cassiere;
    private Prodotto prodotto;
    private Listino listino;
    private final ItemCfFrazVar cfFrazVar;
    /**
     * Row total shown before any extra is selected; the live total is this plus the adapter's
     * selected amount.
     */
    private final double totaleRigo;
    /**
     * When true the insert buttons only close the dialog, and rows are built on demand by
     * getVariantiSelected instead of being saved.
     */
    private final boolean noInsert;

    /**
     * Uses the caller-supplied row total as is.
     */
    public VariantiIngredientiDialog(Context context, MovimentoRisto risto, double totaleRigo, Cassiere cassiere, ItemCfFrazVar cfFrazVar, boolean noInsert) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        this.cassiere = cassiere;
        selectedVenbanRow = risto;
        this.cfFrazVar = cfFrazVar;
        this.totaleRigo = totaleRigo;
        this.noInsert = noInsert;
        pc = MobiPOSApplication.getPc(getMContext());
    }

    /**
     * Same as the other full constructor, but reads the row total from the database by summing the
     * extras already referring to this row's id.
     */
    public VariantiIngredientiDialog(Context context, MovimentoRisto risto, Cassiere cassiere, ItemCfFrazVar cfFrazVar, boolean noInsert) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        this.cassiere = cassiere;
        selectedVenbanRow = risto;
        this.cfFrazVar = cfFrazVar;
        this.totaleRigo = dbHandler.getTotaleVariantiIngredientiByRiferimento(risto.getId());
        this.noInsert = noInsert;
        pc = MobiPOSApplication.getPc(getMContext());
    }

    public VariantiIngredientiDialog(Context context, MovimentoRisto risto, Cassiere cassiere) {
        this(context, risto, cassiere, null, false);
    }

    public VariantiIngredientiDialog(Context context, MovimentoRisto risto, Cassiere cassiere, boolean noInsert) {
        this(context, risto, cassiere, null, noInsert);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields used from here on are the ones assigned in bindView.
        super.onCreate(savedInstanceState, R.layout.dialog_varianti);
        txtPietanza.setText(selectedVenbanRow.getDescrizioneProdotto());
        txtTotale.setText(Utils.decimalFormat(totaleRigo));
        edtSearch.setMaxWidth(Integer.MAX_VALUE);
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Resets the list scroll before each edit of the search text so filtered results
                // start from the top.
                lista.setScrollY(0);
                lista.isLayoutSuppressed();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (variantiIngredientiAdapter != null) {
                    // Filters the already-loaded items in memory; no database query is made while
                    // typing.
                    variantiIngredientiAdapter.filterArray(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                lista.setScrollY(0);
                lista.isLayoutSuppressed();
                // The list stays visible when no adapter exists yet, and hides only when a loaded
                // adapter has zero matching items.
                if (variantiIngredientiAdapter == null || variantiIngredientiAdapter.getItemCount() != 0) {
                    lista.setVisibility(View.VISIBLE);
                } else {
                    lista.setVisibility(View.GONE);
                }
            }
        });

        View.OnClickListener onClickListener = v -> {
            // Every button except close resets the price mode, so a previous zero-amount insert
            // does not carry over into the next click.
            if (v.getId() != R.id.btClose) {
                price = -1;
            }
            switch (v.getId()) {
                case R.id.btClose: {
                    inserted = false;
                    VariantiIngredientiDialog.this.dismiss();
                    break;
                }
                case R.id.btnInserisci:
                case R.id.btnImportoZero: {
                    // The zero-amount button sets mode 0, which keeps valperVariante at 0 for
                    // every extra in insertVarianti and getVariantiSelected.
                    if (v.getId() == R.id.btnImportoZero) price = 0;
                    ArrayList<VariantiIngredienti> variantiIngredientiArrayList = variantiIngredientiAdapter != null ? variantiIngredientiAdapter.getCheckItems() : new ArrayList<>();
                    if (variantiIngredientiArrayList.isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectVariant);
                        return;
                    }

                    // Only the normal insert checks that the row cannot go below zero; for example
                    // a discounted row of 5.00 with selected extras totalling -6.00 gives -1.00
                    // and is refused, while the zero button skips this check.
                    if (price == -1 && selectedVenbanRow.getPrezzoScontato() + variantiIngredientiAdapter.getTotaleVariantiSelected() < 0) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.cantSelectVariant);
                        return;
                    }

                    if (!noInsert) {
                        checkInsertVarianti(variantiIngredientiArrayList, price);
                    } else {
                        // In noInsert mode nothing is written; the caller reads isInserted and
                        // then builds rows with getVariantiSelected.
                        dismiss();
                        inserted = true;
                    }
                    break;
                }

                case R.id.btnPersonalizzato: {
                    VariantePersonalizzataDialog dialog = new VariantePersonalizzataDialog(getMContext());
                    // The custom dialog sets inserted to true on success; this listener uses that
                    // to refresh the total and scroll to the end, then clears the flag so a custom
                    // item alone does not report a database insert.
                    dialog.setOnDismissListener(dialog1 -> {
                        if (isInserted()) {
                            txtTotale.setText(Utils.decimalFormat(totaleRigo + variantiIngredientiAdapter.getTotaleVariantiSelected()));
                            lista.scrollToPosition(variantiIngredientiAdapter.getItemCount() - 1);
                        }
                        inserted = false;
                    });
                    dialog.show();
                    break;
                }

                case R.id.btnShowAll: {
                    // Flips the button tag first, then loads with the opposite of the new tag: a
                    // tag of true becomes false, so allVarianti is true and the full list is
                    // fetched.
                    updateVisuallizaButton(!(Boolean) btnShowAll.getTag());
                    new LoadVariantiWorker(getMContext(), edtSearch.getText().toString(), !(Boolean) btnShowAll.getTag()).execute();
                }
            }
        };
        btClose.setOnClickListener(onClickListener);
        btnInserisci.setOnClickListener(onClickListener);
        btnInserisciZero.setOnClickListener(onClickListener);
        btnPersonalizzato.setOnClickListener(onClickListener);

        // A header's first click clears the other headers, selects it and clicks it again, so the
        // sort itself always runs in the selected branch; every later click toggles activated,
        // which reverses the direction.
        View.OnClickListener onSortListener = v -> {
            if (!v.isSelected()) {
                txtDescrizione.setSelected(false);
                txtPrezzo.setSelected(false);
                txtTipo.setSelected(false);
                v.setSelected(true);
                v.performClick();
            } else {
                v.setActivated(!v.isActivated());
                switch (v.getId()) {
                    case R.id.txtDescrizione: {
                        // Remembers the chosen sort column as a code (3 description, 2 price, 1
                        // type) that the worker replays after each load.
                        Utils.SavePreference(LoadVariantiWorker.PREF_LOAD_VARIANTI_TIPO, 3, getMContext());
                        variantiIngredientiAdapter.sortArray((item1, item2) -> v.isActivated() ? StringUtils.compare(item1.getDescrizione(), item2.getDescrizione()) : StringUtils.compare(item2.getDescrizione(), item1.getDescrizione()));
                        break;
                    }
                    case R.id.txtPrezzo: {
                        Utils.SavePreference(LoadVariantiWorker.PREF_LOAD_VARIANTI_TIPO, 2, getMContext());
                        variantiIngredientiAdapter.sortArray((item1, item2) -> v.isActivated() ? Double.compare(item1.getImporto(), item2.getImporto()) : Double.compare(item2.getImporto(), item1.getImporto()));
                        break;
                    }
                    case R.id.txtTipo: {
                        Utils.SavePreference(LoadVariantiWorker.PREF_LOAD_VARIANTI_TIPO, 1, getMContext());
                        // Type sorting runs the other way round from the description and price
                        // sorts: activated gives descending type values.
                        variantiIngredientiAdapter.sortArray((item1, item2) -> v.isActivated() ? Integer.compare(item2.getType().getVal(), item1.getType().getVal()) : Integer.compare(item1.getType().getVal(), item2.getType().getVal()));
                        break;
                    }
                }
            }
        };
        txtDescrizione.setOnClickListener(onSortListener);
        txtPrezzo.setOnClickListener(onSortListener);
        btnShowAll.setOnClickListener(onClickListener);
        txtTipo.setOnClickListener(onSortListener);

        // Must be set before the delayed first load reads it; true means the list is limited to
        // the product's own extras.
        btnShowAll.setTag(true);
        // The zero-amount insert is offered only to cashiers allowed to add zero-priced extras.
        if (!cassiere.isAddVarianteZero())
            btnInserisciZero.setVisibility(View.GONE);

        lista.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // With warehouse-based extras the full list is never loaded, so the toggle button is
        // hidden.
        btnShowAll.setVisibility(pc.getVariantiMagazzino() ? View.GONE : View.VISIBLE);

        // The first load runs 200 ms after onCreate and, with the tag still true, asks for the
        // product-specific extras.
        lista.postDelayed(() -> new LoadVariantiWorker(getMContext(), edtSearch.getText().toString(), !(Boolean) btnShowAll.getTag()).execute(), 200L);
    }

    /**
     * The tag equals the opposite of allVarianti after a load, and the text offers the view not
     * currently shown.
     */
    private void updateVisuallizaButton(boolean valore) {
        btnShowAll.setTag(valore);
        if ((Boolean) btnShowAll.getTag()) {
            btnShowAll.setText(R.string.showAll);
        } else {
            btnShowAll.setText(R.string.showOnlyVariantProduct);
        }
    }

    /**
     * Asks whether to apply the extras to every unit only for a non-weighed row whose quantity is
     * a whole number above 1 and whose type is not "MR"; weighed rows, single or fractional
     * quantities and "MR" rows are inserted straight away.
     */
    private void checkInsertVarianti(ArrayList<VariantiIngredienti> variantiIngredienti, double price) {
        if (!prodotto.getaPeso() && selectedVenbanRow.getQty() > 1 && selectedVenbanRow.getQty() % 1 == 0 && !selectedVenbanRow.getTipo().equals("MR")) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), R.string.insertVariante, R.string.addVaroamtoAllProduct);
            confirmDialog.setPositiveButton(R.string.yes, v -> {
                // Keeping the whole row means each extra row copies its full quantity in
                // createMovimentoVariante.
                insertVarianti(variantiIngredienti, price);
                dismiss();
            });
            confirmDialog.setNegativeButton(R.string.no, v -> {
                long id = dbHandler.copyMovRistoAndRemoveqta(selectedVenbanRow.getId(), 1, 0); // Clono il rigo e lo setto a qta 1
                if (id > 0) {
                    // From here the new rows reference the cloned row's id, because
                    // createMovimentoVariante reads the selected row for idRiferimento and
                    // quantity.
                    selectedVenbanRow = dbHandler.getMovimentoRistoById(id); // Aggiorno il rigo selezionato
                    insertVarianti(variantiIngredienti, price);
                    dismiss();
                } else {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.errorInsertVariante);
                }
            });
            confirmDialog.show();
        } else {
            insertVarianti(variantiIngredienti, price);
            dismiss();
        }
    }

    /**
     * Writes one database row per unit of each checked extra; on the first failed write it shows
     * an error and returns, leaving the rows already written in place and inserted still true.
     */
    private void insertVarianti(ArrayList<VariantiIngredienti> variantiIngredienti, double price) {
        // Declared outside the loop, so in mode 0 it stays 0 for every extra.
        double valperVariante = 0;
        MovimentoRisto movimentoTemp;
        for (VariantiIngredienti variante : variantiIngredienti) {
            if (price != 0) {
                // A removal that is not flagged negative costs 0, a removal flagged negative is
                // charged as minus its amount, and any added extra is charged its amount; for
                // example removing a flagged item worth 1.20 gives -1.20.
                valperVariante = !variante.isNegativa() && variante.getCheckType().equals(VariantiIngredienti.CheckType.NEGATIVE) ? 0 : variante.isNegativa() && variante.getCheckType().equals(VariantiIngredienti.CheckType.NEGATIVE) ? -variante.getImporto() : variante.getImporto();
            }
            // An extra with quantity 2 produces two identical rows rather than one row with double
            // quantity.
            for (int i = 0; i < variante.getQty(); i++) {
                movimentoTemp = createMovimentoVariante(variante, valperVariante);
                if (dbHandler.newMovimentoRisto(movimentoTemp) > 0) {
                    inserted = true;
                } else {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.errorInsertVariante);
                    return;
                }
            }
        }
    }

    /**
     * Filters in memory when data is loaded; otherwise it starts a load using the current text and
     * toggle state.
     */
    public void search() {
        if (variantiIngredientiAdapter != null) {
            variantiIngredientiAdapter.filterArray(edtSearch.getText());
        } else {
            new LoadVariantiWorker(getMContext(), edtSearch.getText().toString(), !(Boolean) btnShowAll.getTag()).execute();
        }
    }

    @Override
    protected void bindView() {
        btnShowAll = findViewById(R.id.btnShowAll);
        lbNoResult = findViewById(R.id.lbNoResult);
        txtPietanza = findViewById(R.id.txtPietanza);
        btnInserisciZero = findViewById(R.id.btnImportoZero);
        btnInserisci = findViewById(R.id.btnInserisci);
        btnPersonalizzato = findViewById(R.id.btnPersonalizzato);
        lista = findViewById(R.id.lista);
        txtDescrizione = findViewById(R.id.txtDescrizione);
        txtPrezzo = findViewById(R.id.txtPrezzo);
        txtTipo = findViewById(R.id.txtTipo);
        edtSearch = findViewById(R.id.edtSearch);
        btClose = findViewById(R.id.btClose);
        txtTotale = findViewById(R.id.txtTotale);
    }

    /**
     * Builds an unsaved order row that points back at the selected row through idRiferimento and
     * copies its table, room, account, shift and menu section; it needs the field prodotto and the
     * field listino from a finished load.
     */
    private MovimentoRisto createMovimentoVariante(VariantiIngredienti variante, double valperVariante) {
        // Weighed products get quantity 1; others follow the parent row, so on a row of 3 an extra
        // of 1.50 gets a discounted price of 4.50 after rounding to 2 decimals.
        double qta = prodotto.getaPeso() ? 1 : selectedVenbanRow.getQty();
        // Added extras become type "V" with a "+ " prefix; every other check type becomes "I" with
        // "- ".
        String tipo = variante.getCheckType().equals(VariantiIngredienti.CheckType.POSITIVE) ? "V" : "I";
        String intestazione = (variante.getCheckType().equals(VariantiIngredienti.CheckType.POSITIVE) ? "+ " : "- ") + variante.getDescrizione();
        String intestazioneComanda = (variante.getCheckType().equals(VariantiIngredienti.CheckType.POSITIVE) ? "+ " : "- ") + variante.getDescComanda();
        long idVoce;
        // A custom extra is stored against the parent row's product id; a listed one uses its own
        // id.
        if (variante.isPersonalizzata()) {
            idVoce = selectedVenbanRow.getIdProdotto();
        } else {
            idVoce = variante.getId();
        }
        return new MovimentoRisto(
                idVoce,
                selectedVenbanRow.getIdIva(), //idIva
                selectedVenbanRow.getIdColore(), //idColore
                selectedVenbanRow.getIdListino(), //idListino
                selectedVenbanRow.getIdCassiere(), //idCassiere
                0, //riservato
                selectedVenbanRow.getId(), //idRiferimento
                0, //portate
                selectedVenbanRow.getIdTavolo(), //idTavolo
                selectedVenbanRow.getIdSala(), //idSala
                tipo, //tipo
                intestazione, //descrizione
                intestazione, //descrizioneKds
                intestazioneComanda, //descrizioneComanda
                selectedVenbanRow.getFrazioneMix(), //frazioneMix
                "", //note
                0D, //costo
                qta, //qty
                Precision.round(valperVariante, listino.getDecimali(), BigDecimal.ROUND_HALF_UP),  //prezzo
                Precision.round(valperVariante, listino.getDecimali(), BigDecimal.ROUND_HALF_UP), //prezzoPieno
                Precision.round(valperVariante * qta, 2, BigDecimal.ROUND_HALF_UP), //prezzoScontato
                DateController.internToday(), //dataEmissione
                DateController.internToday(), //dataEvasione
                selectedVenbanRow.getFidelity(), //fidelity
                selectedVenbanRow.getnConto(), //nConto
                selectedVenbanRow.getnTurno(), //nTurno
                1, //stampato
                selectedVenbanRow.getTara(), //tara
                0L, //idCliente
                0L, //idScontistica
                "", //gestioneGiacenze
                0, //stornato
                "", //nomeCassiere
                0, //stampato_ver
                0L, //id_raggruppamento_conto
                selectedVenbanRow.getIdSezioneMenu(),
                false,
                0
        );
    }

    /**
     * Builds the same rows as insertVarianti from the checked items and the current price mode but
     * saves nothing; with no adapter it returns an empty list.
     */
    public ArrayList<MovimentoRisto> getVariantiSelected() {
        ArrayList<VariantiIngredienti> variantiIngredienti = variantiIngredientiAdapter != null ? variantiIngredientiAdapter.getCheckItems() : new ArrayList<>();
        ArrayList<MovimentoRisto> listMovimenti = new ArrayList<>();
        MovimentoRisto movimentoTemp;
        double valperVariante = 0;
        for (VariantiIngredienti variante : variantiIngredienti) {
            if (price != 0) {
                valperVariante = !variante.isNegativa() && variante.getCheckType().equals(VariantiIngredienti.CheckType.NEGATIVE) ? 0 : variante.isNegativa() && variante.getCheckType().equals(VariantiIngredienti.CheckType.NEGATIVE) ? -variante.getImporto() : variante.getImporto();
            }
            for (int i = 0; i < variante.getQty(); i++) {
                movimentoTemp = createMovimentoVariante(variante, valperVariante);
                listMovimenti.add(movimentoTemp);
            }
        }
        return listMovimenti;
    }

    public boolean isInserted() {
        return inserted;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the soft keyboard hidden when the dialog appears, even though the search field
        // exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Loads the product, its price list and the candidate extras off the main thread, then fills
     * the shared adapter and replays the saved sort on the main thread.
     */
    private class LoadVariantiWorker extends AsyncTask<Void, Boolean, Boolean> {
        public static final String PREF_LOAD_VARIANTI_TIPO = "loadVariantiTipo";
        private final Context mContext;
        private final String textToSearch;
        private ArrayList<VariantiIngredienti> varianti;
        private CustomProgressDialog pd;
        /**
         * Not final because doInBackground may switch it to true when it falls back to the full
         * list.
         */
        private boolean allVarianti;


        public LoadVariantiWorker(Context ctx, String textToSearch, boolean allVarianti) {
            this.mContext = ctx;
            this.textToSearch = textToSearch;
            this.allVarianti = allVarianti;
        }

        @Override
        protected void onPreExecute() {
            // Shows a blocking progress dialog that onPostExecute closes before any other
            // handling.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingVariante);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            try {
                // When both permissions are off, the ingredient filter is set last and so is the
                // one applied.
                ExtraType typeFilter = null;
                if (!cassiere.getAddVariante()) {
                    typeFilter = ExtraType.VARIANTE;
                }
                if (!cassiere.getAddIngrediente()) {
                    typeFilter = ExtraType.INGREDIENTE;
                }
                prodotto = dbHandler.getProductById(selectedVenbanRow.getIdProdotto());
                listino = dbHandler.getListinoById(selectedVenbanRow.getIdListino());
                varianti = new ArrayList<>();
                // The full list is queried with product id 0 and only when warehouse-based extras
                // are off; otherwise the product's own extras are requested.
                if (allVarianti && !pc.getVariantiMagazzino()) {
                    varianti = dbHandler.getAllVarianti(textToSearch, selectedVenbanRow.getIdListino(), 0, typeFilter);
                } else {
                    varianti = dbHandler.getAllVarianti(textToSearch, selectedVenbanRow.getIdListino(), selectedVenbanRow.getIdProdotto(), typeFilter);
                    // Nel caso di varianti del prodotto con viste dei componenti non ritorni nulla le ricerco fra
                    // tutte le varianti
                    if (varianti != null && varianti.isEmpty() && !pc.getVariantiMagazzino()) {
                        varianti = dbHandler.getAllVarianti(textToSearch, selectedVenbanRow.getIdListino(), 0, typeFilter);
                        // Marks the fallback so onPostExecute sets the toggle to offer the
                        // product-only view.
                        allVarianti = true;
                    }
                }
                // A null list counts as failure; an empty list is still success and shows the
                // no-result label.
                return varianti != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            return false;
        }


        @Override
        protected void onPostExecute(Boolean success) {
            if (pd.isShowing()) pd.dismiss();
            if (!success) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, null);
                return;
            }

            // Re-syncs the toggle with what was really loaded, which differs from the request
            // after a fallback.
            updateVisuallizaButton(!allVarianti);

            // Later loads reuse the same adapter, so checked state and callbacks set up on first
            // creation stay with it.
            if (variantiIngredientiAdapter != null) {
                variantiIngredientiAdapter.updateItems(varianti);
            } else {
                variantiIngredientiAdapter = new VariantiIngredientiAdapter(
                        mContext,
                        varianti,
                        cassiere,
                        listino,
                        v -> {
                            // On each change in the adapter, the total is refreshed and the info
                            // label is highlighted, then made transparent again when
                            // getCountLessVarianti reports zero.
                            txtTotale.setText(Utils.decimalFormat(totaleRigo + variantiIngredientiAdapter.getTotaleVariantiSelected()));
                            findViewById(R.id.txtInfoVariante).setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
                            if (variantiIngredientiAdapter != null && variantiIngredientiAdapter.getCountLessVarianti() == 0)
                                findViewById(R.id.txtInfoVariante).setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));
                        },
                        cfFrazVar,
                        totaleRigo);
                lista.setAdapter(variantiIngredientiAdapter);
            }


            // Replays the stored sort column, defaulting to type; a header that is already
            // selected gets its direction flipped by this click.
            int loadPref = (int) Utils.LoadPreferences(PREF_LOAD_VARIANTI_TIPO, mContext, "int", 1);
            switch (loadPref) {
                case 3: {
                    txtDescrizione.performClick();
                    break;
                }
                case 2: {
                    txtPrezzo.performClick();
                    break;
                }
                case 1: {
                    txtTipo.performClick();
                    break;
                }
            }
            // Shows the empty-result label when the loaded list has no items.
            lbNoResult.setVisibility(variantiIngredientiAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Lets the cashier type a one-off extra, optionally save it for reuse, and add it to the list
     * as a checked custom item.
     */
    private class VariantePersonalizzataDialog extends BasicDialog {

        private EditText descrizioneVariante;
        private EditDecimalText importoVariante;
        private ImageButton btnSeleziona, btnAnnulla;
        private CheckBox chkSaveV, chkNegative;

        public VariantePersonalizzataDialog(Context context) {
            super(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState, R.layout.dialog_variante_personalizzata);
            // The amount field takes the price list's decimal places and starts at zero formatted
            // with them, which requires the field listino from a finished load.
            importoVariante.setMaxDecimali(listino.getDecimali());
            importoVariante.setText(Utils.customDecimalFormat(0.0, listino.getDecimali()));
            // Negative custom extras are offered only to cashiers allowed to add ingredients.
            chkNegative.setVisibility(cassiere.getAddIngrediente() ? View.VISIBLE : View.GONE);
            View.OnClickListener btnDialogListener = view -> {
                switch (view.getId()) {
                    case R.id.vpAnnulla: {
                        VariantiIngredientiDialog.this.inserted = false;
                        VariantePersonalizzataDialog.this.dismiss();
                        break;
                    }
                    case R.id.vpSeleziona: {
                        try {
                            // A blank amount parses as 0, but the next check still rejects it as a
                            // missing field.
                            double price = Utils.zeroIfNullOrEmpty(importoVariante.getText().toString().trim());
                            // Descriptions are upper-cased with the device locale before use and
                            // storage.
                            String desc = descrizioneVariante.getText().toString().trim().toUpperCase(Locale.getDefault());
                            if (desc.isEmpty() || importoVariante.getText().toString().trim().isEmpty()) {
                                // Thrown and caught just below so missing fields show a warning
                                // and keep the dialog open.
                                throw new MessageException(getContext().getString(R.string.required_fields));
                            }
                            Variante variante = new Variante(
                                    desc,
                                    price,
                                    1);
                            if (chkSaveV.isChecked())
                                dbHandler.newVariantePersonalizzata(variante, chkNegative.isChecked()); // Inserisco la variante solo nel caso di salvataggio
                            // The item is added to the adapter whether or not it was saved, tagged
                            // with the custom extra type so createMovimentoVariante uses the
                            // parent product id.
                            VariantiIngredienti variantiIngredienti = new VariantiIngredienti(variante, chkNegative.isChecked(), ExtraType.PERSONALIZZATA.getVal());
                            variantiIngredientiAdapter.addItem(variantiIngredienti);
                            // Signals success to the outer dialog's dismiss listener, which
                            // refreshes the total and then clears the flag.
                            VariantiIngredientiDialog.this.inserted = true;
                            VariantePersonalizzataDialog.this.dismiss();
                        } catch (MessageException messageEx) {
                            MessageController.generateMessage(getMContext(), messageEx.getDialogType(), getString(R.string.warning), messageEx.getMessage());
                        } catch (Exception e) {
                            // Any other failure, for example while saving, shows a generic error
                            // and leaves this dialog open.
                            MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.warning), getString(R.string.generic_error));
                        }
                    }
                }
            };

            btnAnnulla.setOnClickListener(btnDialogListener);
            btnSeleziona.setOnClickListener(btnDialogListener);
        }

        @Override
        protected void bindView() {
            // Assigns the fields used by onCreate from the custom-extra layout.
            descrizioneVariante = findViewById(R.id.editDescrizioneVariante);
            importoVariante = findViewById(R.id.editImportoVariante);
            btnSeleziona = findViewById(R.id.vpSeleziona);
            btnAnnulla = findViewById(R.id.vpAnnulla);
            chkSaveV = findViewById(R.id.chkSaveV);
            chkNegative = findViewById(R.id.chkNegativa);
        }
    }
}
