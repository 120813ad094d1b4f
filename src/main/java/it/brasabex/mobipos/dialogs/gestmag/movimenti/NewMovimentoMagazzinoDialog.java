/*
 * Full-screen dialog that either composes a new warehouse movement or shows an existing one
 * read-only. In new mode the user picks a causale loaded from the server and adds product rows
 * through a search dialog and an optional edit dialog. Rows are edited or deleted from a
 * quick-action menu. On apply, the checks build a HeaderMovMag and hand it to
 * StampaMovimentoMagazzinoWorker, whose callback sets created and closes. Rows can also be
 * pre-filled from sales lines, and when movEdit is not null every input is filled from it and
 * locked.
 */
package it.brasabex.mobipos.dialogs.gestmag.movimenti;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.gestmag.mag.MovimentiMagazzinoProdottiAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.gestmag.magazzino.CausaleMagazzino;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.models.gestmag.magazzino.MovMagProdotto;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.Uom;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.workers.magazzino.CausaliMagazzinoWorker;
import it.brasabex.mobipos.workers.magazzino.StampaMovimentoMagazzinoWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class NewMovimentoMagazzinoDialog extends BasicDialog {

    //Header
    private ImageButton apply;
    /**
     * Its tag holds the note text as a String; it is read back when the header is built and lights
     * the button when non-empty.
     */
    private ImageButton btNote;
    private ImageButton close;

    //INFO
    private TextView txtTotalEuro, txtPrezzo;

    //Body
    private SpinnerView causaleMagazzino;
    //FabButton
    private FloatingActionButton fabNewProduct;
    //ListView
    private RecyclerView listView;
    //Quick Menu
    private QuickAction quickAction;

    /**
     * Displays the rows; a row click only reacts in new mode, where it opens the quick-action
     * menu.
     */
    private MovimentiMagazzinoProdottiAdapter movimentiMagazzinoProdottiAdapter;

    //Intestazione
    private EditText dataRegistrazione, dataDocumento, serieDocumento, numeroDocumento;
    /**
     * Its selected position is saved directly as the document type number, and view mode selects
     * by that same number.
     */
    private SpinnerView tipoDocumento;
    //Elenco Causali
    private ArrayList<CausaleMagazzino> causali;
    //Elenco Prodotti
    private ArrayList<MovMagProdotto> prodotti;
    // Elenco righe provenienti da battiture di cassa
    private final ArrayList<? extends RigaVenditaAbstract> rowFromVendita;
    //Objects
    private final Cassiere cassiere;
    /**
     * Passed to the causali loader and to the product search.
     */
    private final ActivationObject ao;
    /**
     * Passed to the product edit dialogs and to the print worker.
     */
    private final PuntoCassa pc;
    /**
     * Used by the product search and the print worker.
     */
    private final PuntoVendita pv;
    //Movimento Magazzino
    private final HeaderMovMag movEdit;

    /**
     * The advanced/simplified toggle shows or hides the document fields and the price columns; in
     * new mode it also decides whether product dialogs get prices.
     */
    private SwitchCompat showAvanzate;
    private TextView textShowAvanzate;
    private LinearLayout llAvanzato;

    /**
     * Set true in the print worker's callback just before dismissing; the close button sets it
     * false.
     */
    private boolean created;

    /**
     * Read by the opener after dismissal to tell a submitted movement from a closed one.
     */
    public boolean isCreated() {
        return created;
    }

    /**
     * New mode with no pre-filled rows.
     */
    public NewMovimentoMagazzinoDialog(Context context, Cassiere cassiere, ActivationObject ao, PuntoVendita pv, PuntoCassa pc) {
        this(context, null, cassiere, ao, pv, pc);
    }

    /**
     * Shows movEdit read-only when it is not null, and new mode otherwise.
     */
    public NewMovimentoMagazzinoDialog(Context context, HeaderMovMag movEdit, Cassiere cassiere, ActivationObject ao, PuntoVendita pv, PuntoCassa pc) {
        this(context, movEdit, cassiere, ao, pv, pc, null);
    }

    /**
     * New mode pre-filled from sales lines.
     */
    public NewMovimentoMagazzinoDialog(Context context, Cassiere cassiere, ActivationObject ao, PuntoVendita pv, PuntoCassa pc, ArrayList<? extends RigaVenditaAbstract> rowsFromVendita) {
        this(context, null, cassiere, ao, pv, pc, rowsFromVendita);
    }

    /**
     * Only stores references; views, lists and listeners are all set up in onCreate.
     */
    public NewMovimentoMagazzinoDialog(Context context, HeaderMovMag movEdit, Cassiere cassiere, ActivationObject ao, PuntoVendita pv, PuntoCassa pc, ArrayList<? extends RigaVenditaAbstract> rowsFromVendita) {
        super(context);
        this.cassiere = cassiere;
        this.ao = ao;
        this.pc = pc;
        this.pv = pv;
        this.movEdit = movEdit;
        this.rowFromVendita = rowsFromVendita;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every field used below is assigned by bindView, so the views must be bound by this
        // point.
        super.onCreate(savedInstanceState, R.layout.dialog_new_movimento_magazzino);
        // Stretches the dialog over the whole screen.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // Prices start hidden; view mode or the advanced toggle may show them again.
        txtTotalEuro.setVisibility(View.GONE);
        txtPrezzo.setVisibility(View.GONE);

        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        causali = new ArrayList<>();
        prodotti = new ArrayList<>();
        // Starts with an empty note so the String casts on the tag read an empty string in new
        // mode.
        btNote.setTag("");

        showAvanzate.setChecked(false);

        // Document type choices come from a string array resource, and their index is what gets
        // saved.
        tipoDocumento.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, getResources().getStringArray(R.array.tipoDocumentoMagazzino)));
        // View mode: load the stored rows and causale, fill the header from movEdit and disable
        // every input.
        if (movEdit != null) {
            ((TextView) findViewById(R.id.t1)).setText(R.string.magazzino3);
            prodotti.addAll(movEdit.getProdotti());
            // Only the movement's own causale is listed, so causali is not empty and the server
            // load below is skipped.
            causali.add(movEdit.getCausaleMagazzino());
            causaleMagazzino.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, CausaleMagazzino.getArrayAdapter(causali)));
            causaleMagazzino.setClickable(false);
            causaleMagazzino.setEnabled(false);
            listView.setClickable(false);
            // Dates are kept in international form and shown in the device's date pattern.
            dataRegistrazione.setText(DateController.getInstance(getMContext()).toCurrentPatternData(movEdit.getDataIns()));
            // A blank document date stays empty instead of being converted.
            if (!movEdit.getDataDocumento().isEmpty())
                dataDocumento.setText(DateController.getInstance(getMContext()).toCurrentPatternData(movEdit.getDataDocumento()));
            serieDocumento.setText(movEdit.getSerieDocumento());
            // A number of 0 or less means no number, so the field stays blank.
            if (movEdit.getNumeroDocumento() > 0)
                numeroDocumento.setText(String.valueOf(movEdit.getNumeroDocumento()));
            dataRegistrazione.setEnabled(false);
            dataDocumento.setEnabled(false);
            serieDocumento.setEnabled(false);
            numeroDocumento.setEnabled(false);
            tipoDocumento.setSelection(movEdit.getTipoDocumento());
            tipoDocumento.setEnabled(false);
            btNote.setTag(movEdit.getNote());
            btNote.setActivated(!((String) btNote.getTag()).isEmpty());
            // With no note the button is hidden, since the note dialog would only show an empty
            // disabled field.
            if (movEdit.getNote().isEmpty())
                btNote.setVisibility(View.GONE);
            apply.setVisibility(View.GONE);
            fabNewProduct.setVisibility(View.GONE);
            // The price label and total appear only when the saved movement has at least one
            // priced row.
            txtTotalEuro.setVisibility(movEdit.isHaveProductMoney() ? View.VISIBLE : View.GONE);
            txtPrezzo.setVisibility(movEdit.isHaveProductMoney() ? View.VISIBLE : View.GONE);
            showAvanzate.setVisibility(View.GONE);
            textShowAvanzate.setVisibility(View.GONE);
            // The advanced section shows only if some document field holds a value; type 0, a
            // blank series and date, and number 0 hide it.
            llAvanzato.setVisibility((movEdit.getTipoDocumento() > 0 || !movEdit.getSerieDocumento().isEmpty() || !movEdit.getDataDocumento().isEmpty() || movEdit.getNumeroDocumento() > 0) ? View.VISIBLE : View.GONE);
        }

        // In view mode prices show only for a priced movement, and new mode starts without them.
        // The click callback does nothing in view mode; otherwise it keeps the clicked view's tag,
        // used as the row position, in listView for the quick-action handler.
        movimentiMagazzinoProdottiAdapter = new MovimentiMagazzinoProdottiAdapter(getMContext(), prodotti, movEdit != null && movEdit.isHaveProductMoney(), v -> {
            if (movEdit == null) {
                listView.setTag(v.getTag());
                quickAction.show(v);
            }
        });
        listView.setAdapter(movimentiMagazzinoProdottiAdapter);

        // Posted to the view's queue, so in new mode today's date is written after onCreate
        // returns.
        if (movEdit == null)
            dataRegistrazione.post(() -> dataRegistrazione.setText(DateController.getInstance(getMContext()).toCurrentPatternData(DateController.internTodayDate())));

        // In new mode causali is still empty, so the causali are fetched from the server with
        // causali handed to the worker, and the spinner is rebuilt from it on code 200. Any other
        // code is logged and shows an error whose button dismisses this dialog.
        if (causali.isEmpty())
            causaleMagazzino.post(() -> new CausaliMagazzinoWorker(getMContext(), ao, causali, (code, response) -> {
                switch (code) {
                    case 200:
                        if (causali != null)
                            causaleMagazzino.setAdapter(new ArrayAdapter<>(getMContext(), R.layout.simple_spinner_item, CausaleMagazzino.getArrayAdapter(causali)));
                        break;
                    // 403 is reported as missing authorization, 504 as a connection failure and
                    // anything else as a loading error.
                    case 403:
                        MainLogger.getInstance(getMContext()).writeLog(cassiere, "RICEZIONE CAUSALI MAGAZZINO | FORBIDDEN -> " + code);
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.noAuth, v -> dismiss());
                        break;
                    case 504:
                        MainLogger.getInstance(getMContext()).writeLog(cassiere, "RICEZIONE CAUSALI MAGAZZINO | ERRORE DI CONNESSIONE -> " + code);
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.connectivity_check, v -> dismiss());
                        break;
                    default:
                        MainLogger.getInstance(getMContext()).writeLog(cassiere, "RICEZIONE CAUSALI MAGAZZINO | ERRORE GENERICO -> " + code);
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.errorLoadingCausali, v -> dismiss());
                        break;
                }
            }).execute());

        // The row position is read from listView's tag, which the adapter's click callback stored
        // just before the menu opened.
        QuickAction.OnActionItemClickListener onActionItemClickListener = (quickAction, pos, actionId) -> {
            ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), R.string.warning);
            confirmDialog.setNegativeButton(R.string.cancel, null);
            int posz = (int) listView.getTag();
            switch (actionId) {
                // Edit replaces the row in place only if the edit dialog leaves a product behind;
                // a null product leaves the row unchanged.
                case 0: {
                    // The size check keeps a stale position from indexing past a list that has
                    // since shrunk.
                    if (prodotti != null && posz < prodotti.size()) {
                        MovMagProdotto product = prodotti.get(posz);
                        NewEditProductMagDialog dialog = new NewEditProductMagDialog(getMContext(), cassiere, product, pc, true, showPrezziDialog());
                        dialog.setOnDismissListener(dialog1 -> {
                            if (dialog.getProduct() != null) {
                                prodotti.set(posz, dialog.getProduct());
                                movimentiMagazzinoProdottiAdapter.notifyDataSetChanged();
                            }
                        });
                        dialog.show();
                    }
                    break;
                }
                // Delete asks for confirmation first, and the row is removed only from the
                // positive button.
                case 1: {
                    if (prodotti != null && posz < prodotti.size()) {
                        confirmDialog.activeCloseButton();
                        confirmDialog.setSubtitle(R.string.sureOfremoveProductFromMov);
                        confirmDialog.setPositiveButton(R.string.yesnext, view -> {
                            prodotti.remove(posz);
                            movimentiMagazzinoProdottiAdapter.notifyDataSetChanged();
                        });
                        confirmDialog.show();
                    }
                    break;
                }
            }
        };
        // Action ids 0 and 1 match the cases the listener above switches on.
        quickAction = new QuickAction(getMContext(), 0);
        quickAction.setOnActionItemClickListener(onActionItemClickListener);
        quickAction.addActionItem(new ActionItem(0, getString(it.brasabex.mobipos.R.string.edit), getMContext().getDrawable(it.brasabex.mobipos.R.drawable.ic_edit)));
        quickAction.addActionItem(new ActionItem(1, getString(it.brasabex.mobipos.R.string.delete), getMContext().getDrawable(it.brasabex.mobipos.R.drawable.ic_remove)));

        // Toggling changes only visibility and the adapter's price columns; rows keep their
        // prices, and apply checks the prices again to set haveProductMoney.
        showAvanzate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                llAvanzato.setVisibility(View.VISIBLE);
                textShowAvanzate.setText(R.string.avanzata);
                txtTotalEuro.setVisibility(View.VISIBLE);
                txtPrezzo.setVisibility(View.VISIBLE);
                movimentiMagazzinoProdottiAdapter.updateShowPrezzi(true);
            } else {
                llAvanzato.setVisibility(View.GONE);
                textShowAvanzate.setText(R.string.semplificata);
                txtTotalEuro.setVisibility(View.GONE);
                txtPrezzo.setVisibility(View.GONE);
                movimentiMagazzinoProdottiAdapter.updateShowPrezzi(false);
            }
        });

        // One listener serves all four buttons, dispatched by view id.
        final View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.apply: {
                    // Apply checks in order that a causale exists, at least one row is present and
                    // the registration date parses. Each failure shows a warning and leaves the
                    // dialog open.
                    if (causali.isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.createFirstCausaleMag);
                        return;
                    }
                    if (prodotti.isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.insertOneProductInMag);
                        return;
                    }
                    if (dataRegistrazione.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.insertDataCorrect);
                        return;
                    }

                    //Controller data di registrazione
                    String dataRegistrazioneString = DateController.getInstance(getMContext()).toInternationalData(dataRegistrazione.getText().toString());
                    // An empty result means the typed date could not be converted.
                    if (dataRegistrazioneString.isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.insertDataCorrect);
                        return;
                    }
                    //Controller data del documento
                    String dataDocumentoString;
                    // The document date is optional: a blank field stays blank, and anything else
                    // is converted to international form.
                    if (dataDocumento.getText().toString().trim().isEmpty())
                        dataDocumentoString = "";
                    else
                        dataDocumentoString = DateController.getInstance(getMContext()).toInternationalData(dataDocumento.getText().toString());

                    //Controllo se fra i prodotti c'è un prodotto con prezzo maggiore di 0
                    boolean haveProductMoney = false;
                    // Becomes true as soon as one row has a price above 0; for example, prices 0,
                    // 0 and 2.5 give true. This flag later decides whether view mode shows prices.
                    for (MovMagProdotto prod : prodotti)
                        if (prod.getPrice() > 0D) {
                            haveProductMoney = true;
                            break;
                        }

                    String serieDoc = serieDocumento.getText().toString().trim();
                    // A blank number becomes 0, which view mode treats as no number.
                    int numeroDoc = Utils.zeroIfNullOrEmptyToInt(numeroDocumento.getText().toString());
                    // The causale is looked up in causali by the spinner's selected position.
                    CausaleMagazzino causaleMagazzino1 = causali.get(causaleMagazzino.getSelectedItemPosition());
                    String note = (String) btNote.getTag();

                    // The operator text is built as CASSIERE followed by the cashier id and name.
                    HeaderMovMag headerMovMag = new HeaderMovMag(dataRegistrazioneString, causaleMagazzino1, tipoDocumento.getSelectedItemPosition(), dataDocumentoString, serieDoc,
                            note, numeroDoc, prodotti, "CASSIERE " + cassiere.getId() + " - " + cassiere.getNominativo());
                    headerMovMag.setHaveProductMoney(haveProductMoney);
                    // Only the worker's callback marks the movement created and closes the dialog.
                    new StampaMovimentoMagazzinoWorker(getMContext(), pc, pv, cassiere, headerMovMag, v -> {
                        created = true;
                        dismiss();
                    }).execute();
                    break;
                }
                case R.id.btNote:
                    createNoteWork();
                    break;
                // Close discards the movement and reports it as not created.
                case R.id.close: {
                    created = false;
                    dismiss();
                    break;
                }
                // Adding rows needs a causale and a registration date first; the messages match
                // apply's but are shown as info.
                case R.id.fabNewProduct:
                    if (causali.isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.createFirstCausaleMag);
                        return;
                    }
                    if (dataRegistrazione.getText().toString().trim().isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.insertDataCorrect);
                        return;
                    }
                    openSearch();
                    break;
            }
        };

        close.setOnClickListener(onClickListener);
        apply.setOnClickListener(onClickListener);
        btNote.setOnClickListener(onClickListener);
        fabNewProduct.setOnClickListener(onClickListener);

        if (rowFromVendita != null && !rowFromVendita.isEmpty())
            addRowFromVendita(rowFromVendita);
    }

    /**
     * Loops the search: after each added row the search reopens. It stops when a search or an edit
     * dialog is dismissed without a product.
     */
    private void openSearch() {
        SearchProductMagDialog dialog = new SearchProductMagDialog(getMContext(), pv, ao);
        dialog.setOnDismissListener(dialog1 -> {
            if (dialog.getProduct() != null) {
                // Auto-insert adds the search result as it is, with the zero price and total the
                // search dialog set.
                if (dialog.isAutoInsert()) {
                    prodotti.add(dialog.getProduct());
                    movimentiMagazzinoProdottiAdapter.notifyDataSetChanged();
                    openSearch();
                } else {
                    // Otherwise the row goes through the edit dialog first, with showPrezziDialog
                    // passed as its last flag.
                    NewEditProductMagDialog dialog1b = new NewEditProductMagDialog(getMContext(), cassiere, dialog.getProduct(), pc, false, showPrezziDialog());
                    dialog1b.setOnDismissListener(dialog2 -> {
                        if (dialog1b.getProduct() != null) {
                            prodotti.add(dialog1b.getProduct());
                            movimentiMagazzinoProdottiAdapter.notifyDataSetChanged();
                            openSearch();
                        }
                    });
                    dialog1b.show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Creazione operazione per l'inserimento della nota
     */
    private void createNoteWork() {
        // Builds the note editor; in view mode the same dialog shows the note disabled and without
        // a confirm button.
        CustomOperationDialog customOperationDialog = new CustomOperationDialog(getMContext(), getContext().getString(R.string.noteMag), getContext().getString(R.string.insertNoteMag));
        EditText edittext = new EditText(getMContext());
        // Multi-line input without an enter action, so newlines stay in the note.
        edittext.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        edittext.setText((String) btNote.getTag());
        edittext.setSingleLine(false);
        edittext.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        edittext.setEnabled(movEdit == null);
        edittext.setBackgroundColor(getResources().getColor(R.color.selectedRow, getTheme()));
        edittext.setMinHeight(Utils.dpToPx(120f));
        edittext.setPadding(Utils.dpToPx(10f), Utils.dpToPx(10f), Utils.dpToPx(10f), Utils.dpToPx(10f));
        edittext.setGravity(Gravity.START | Gravity.TOP);
        edittext.setHorizontallyScrolling(false);
        edittext.setWidth(Utils.dpToPx(450f));
        customOperationDialog.setView(edittext);
        // Only new mode can save: confirm stores the text in btNote's tag and lights the button
        // when the text is non-empty.
        if (movEdit == null)
            customOperationDialog.setPositiveButton(R.string.confirm, view -> {
                btNote.setTag(edittext.getText().toString());
                btNote.setActivated(!((String) btNote.getTag()).isEmpty());
            });
        else {
            customOperationDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            customOperationDialog.setVisibilityPositiveButton(false);
        }
        customOperationDialog.show();
    }

    /**
     * Turns sales lines into movement rows. Each product is read from the local database, and its
     * unit falls back to code PZ and id 0 when none is found. The discounted price becomes the row
     * price, and the rows reach the adapter through addAllProdotti.
     */
    public void addRowFromVendita(ArrayList<? extends RigaVenditaAbstract> righeVendita) {
        ArrayList<MovMagProdotto> list = new ArrayList<>();
        DBHandler dbHandler = DBHandler.getInstance(getMContext());
        boolean applyPrezzi = false;
        for (RigaVenditaAbstract linea : righeVendita) {
            // Lines for which isRowNoZero is false are skipped.
            if (!linea.isRowNoZero()) continue;
            Prodotto prodotto = dbHandler.getProductById(linea.getIdProdotto());
            Uom uom = dbHandler.getUomFromProductId(prodotto.getId());
            list.add(new MovMagProdotto(prodotto.getId(), prodotto.getCodice(), prodotto.getDescrizioneOriginale(),
                    uom != null ? uom.getCodice() : "PZ", uom != null ? uom.getId() : 0, linea.getQty(),
                    linea.getPrezzoScontato(), linea.getTotale(), prodotto.getTipoDiVenditaInt()));
            // Any discounted price above 0 turns on the advanced view; for example, prices 0 and 3
            // check the toggle and enable price columns.
            if (linea.getPrezzoScontato() > 0D) applyPrezzi = true;
        }
        // When this changes the toggle's state, its listener also shows or hides the price views.
        showAvanzate.setChecked(applyPrezzi);
        movimentiMagazzinoProdottiAdapter.addAllProdotti(list, applyPrezzi);
    }

    @Override
    protected void bindView() {
        apply = findViewById(R.id.apply);
        btNote = findViewById(R.id.btNote);
        close = findViewById(R.id.close);
        fabNewProduct = findViewById(R.id.fabNewProduct);

        dataRegistrazione = findViewById(R.id.dataRegistrazione);
        showAvanzate = findViewById(R.id.showAvanzate);
        llAvanzato = findViewById(R.id.llAvanzato);
        textShowAvanzate = findViewById(R.id.txtShow);
        dataDocumento = findViewById(R.id.dataDocumento);
        serieDocumento = findViewById(R.id.serieDocumento);
        numeroDocumento = findViewById(R.id.numeroDocumento);
        tipoDocumento = findViewById(R.id.tipoDocumento);
        txtTotalEuro = findViewById(R.id.txtTotalEuro);
        txtPrezzo = findViewById(R.id.txtPrezzo);

        causaleMagazzino = findViewById(R.id.causaleMagazzino);
        listView = findViewById(R.id.listview);
    }

    @Override
    public void onStart() {
        super.onStart();
        getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * In view mode, price entry follows the saved movement's priced flag; in new mode it follows
     * the advanced toggle.
     */
    private boolean showPrezziDialog() {
        return (movEdit != null && movEdit.isHaveProductMoney()) || (movEdit == null && showAvanzate.isChecked());
    }
}
