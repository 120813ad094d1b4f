/*
 * Builds a full-screen dialog that fills one parent movement (mrFrazione) with product fractions
 * (whole, halves, thirds or quarters) picked from a product grid. On creation an AsyncTask loads
 * the parent product, its menu products and any child movements already stored, then builds the
 * grid, the movement list and the ItemListaFrazione that holds the fraction tree. Each product tap
 * adds a child movement sized and priced by the selected fraction, and updateShowRadio then
 * narrows the fraction choices. Comments and variants can be attached to a row through a
 * quick-action popup. Accepting writes the parent and its whole tree to the database only when the
 * list reports complete; callers then read isUpdate and difference.
 */
package it.brasabex.mobipos.dialogs.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.SpacesItemDecoration;
import it.brasabex.mobipos.adapters.menu.FrazioniMovimentiAdapter;
import it.brasabex.mobipos.adapters.menu.FrazioniProductAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.CommentiDialog;
import it.brasabex.mobipos.dialogs.VariantiIngredientiDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.FractionType;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.menu.ItemCfFrazVar;
import it.brasabex.mobipos.models.products.menu.ItemListaFrazione;
import it.brasabex.mobipos.models.products.menu.MenuMix;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MenuMixDialog extends BasicDialog {
    private final MovimentoRisto mrFrazione;
    private final Listino listino;
    private final PuntoVendita pv;
    /**
     * Fraction currently chosen by the radio group; it starts as NESSUNO, and product taps read
     * its numerator and denominator, rejecting the tap when the denominator is 0.
     */
    private FractionType select;
    private final Cassiere cassiere;
    private ImageButton btClose, btAccetta, btClear;
    private TextView title, txtTotaleMenu;
    private RadioGroup rdGroupFraz;
    private RadioButton rgIntero, rg1Mezzo, rg1Terzo, rg2Terzi, rg1Quarto, rg3Quarti;
    private RecyclerView gridProd, listInsert;
    private EditText edtSearch;
    private FrazioniProductAdapter frazioniProductAdapter;
    private FrazioniMovimentiAdapter movimentiAdapter;
    private QuickAction functionRow;
    /**
     * Becomes true only after writeMovimenti has saved everything; the close button sets it false
     * so the caller sees no change.
     */
    private boolean update;
    /**
     * oldPrezzo is the menu total right after loading; newPrezzo is set only when an existing
     * parent is saved again. difference() compares the two.
     */
    private double oldPrezzo, newPrezzo;
    /**
     * Created in AsyncLoadProdotti.onPostExecute, so it exists only once loading has finished.
     */
    private ItemListaFrazione itemListaFrazione;
    /**
     * Parent product, assigned in the background task; its MenuMix value type drives pricing
     * everywhere below.
     */
    private Prodotto prodotto;

    /**
     * Class Constructor
     *
     * @param context
     */
    public MenuMixDialog(Context context, MovimentoRisto mrFrazione, Listino listino, Cassiere cassiere) {
        super(context);
        this.mrFrazione = mrFrazione;
        this.listino = listino;
        // The point of sale supplies the variant pricing mode and rounding mode used by
        // checkMovimentiInser and calculatePrezzoByConf.
        this.pv = MobiPOSApplication.getPv(context);
        this.select = FractionType.NESSUNO;
        this.cassiere = cassiere;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The widgets used below are the ones assigned in bindView.
        super.onCreate(savedInstanceState, R.layout.dialog_menu_mix);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // One listener serves the accept, close and clear buttons, dispatching on the clicked
        // view's id.
        View.OnClickListener handler = v -> {
            switch (v.getId()) {
                case R.id.seleziona:
                    // Saving is allowed only when the fraction list is complete; otherwise the
                    // user gets a warning and nothing is written.
                    if (itemListaFrazione.isComplete())
                        writeMovimenti();
                    else {
                        MessageController.generateMessage(getContext(), DialogType.WARNING, "Completare l'inserimento dei prodotti!");
                    }
                    break;
                case R.id.close:
                    update = false;
                    dismiss();
                    break;
                case R.id.buttonSvuotaContenuto:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), "Attenzione", "Sei sicuro di voler rimuovere tutti i prodotti inseriti");
                    // After emptying the list, the total is refreshed before the radios so both
                    // reflect the empty state.
                    confirmDialog.setPositiveButton(R.string.removeAll, v1 -> {
                        itemListaFrazione.emptyAll();
                        updateTotal();
                        updateShowRadio();
                    });
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();
                    break;
            }
        };

        btClose.setOnClickListener(handler);
        btClear.setOnClickListener(handler);
        btAccetta.setOnClickListener(handler);

        // A positive id means the parent movement is already stored, so the edit title is shown;
        // otherwise the insert title.
        title.setText(getString((mrFrazione.getId() > 0) ? R.string.editDialogTitleDialog : R.string.insertTitleDialog, mrFrazione.getDescrizioneProdotto()));

        gridProd.addItemDecoration(new SpacesItemDecoration(4));
        listInsert.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // The delayed post lets the grid be laid out first, since onPostExecute divides
        // gridProd.getWidth() by four to size the product cells.
        gridProd.postDelayed(() -> new AsyncLoadProdotti().execute(), 100);

        edtSearch.addTextChangedListener(new TextWatcher() {
            String oldString;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                oldString = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filters whenever text is deleted, but on growth only from two characters: typing
                // "a" does nothing, "ab" filters, and deleting back to "a" filters again.
                if (charSequence.length() < oldString.length())
                    frazioniProductAdapter.filterArray(charSequence);
                else if (charSequence.length() >= 2)
                    frazioniProductAdapter.filterArray(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        creaQuickAction();

        // Maps the checked radio id to a FractionType; unchecking through clearCheck matches no
        // case and leaves select unchanged.
        rdGroupFraz.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rg1Mezzo:
                    select = FractionType.MEZZO;
                    break;
                case R.id.rg1Quarto:
                    select = FractionType.UNODI4;
                    break;
                case R.id.rg1Terzo:
                    select = FractionType.UNODI3;
                    break;
                case R.id.rg2Terzi:
                    select = FractionType.DUEDI3;
                    break;
                case R.id.rg3Quarti:
                    select = FractionType.TREDI4;
                    break;
                case R.id.rgIntero:
                    select = FractionType.INTERO;
                    break;
            }
        });
    }

    /**
     * Shows only the fractions that can still be added. Complete hides everything; denominator 0
     * (nothing added) offers all and defaults to whole; 2 offers only one half; 3 and 4 offer the
     * unit fraction, plus 2/3 or 3/4 when getFrazioniAggiunte returns 1.
     */
    private void updateShowRadio() {
        if (itemListaFrazione.isComplete()) {
            rg1Mezzo.setVisibility(View.INVISIBLE);
            rgIntero.setVisibility(View.INVISIBLE);

            rg1Terzo.setVisibility(View.INVISIBLE);
            rg2Terzi.setVisibility(View.INVISIBLE);

            rg1Quarto.setVisibility(View.INVISIBLE);
            rg3Quarti.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps layout space, and clearing the check stops a stale fraction staying
            // selected.
            rdGroupFraz.clearCheck();
        } else {
            switch (itemListaFrazione.getFrazione()) {
                case 0:
                    rg1Mezzo.setVisibility(View.VISIBLE);
                    rgIntero.setVisibility(View.VISIBLE);

                    rg1Terzo.setVisibility(View.VISIBLE);
                    rg2Terzi.setVisibility(View.VISIBLE);

                    rg1Quarto.setVisibility(View.VISIBLE);
                    rg3Quarti.setVisibility(View.VISIBLE);

                    rgIntero.setChecked(true);
                    select = FractionType.INTERO;
                    break;
                case 2:
                    rg1Mezzo.setVisibility(View.VISIBLE);
                    rgIntero.setVisibility(View.GONE);

                    rg1Terzo.setVisibility(View.GONE);
                    rg2Terzi.setVisibility(View.GONE);

                    rg1Quarto.setVisibility(View.GONE);
                    rg3Quarti.setVisibility(View.GONE);
                    break;
                case 3:
                    rg1Mezzo.setVisibility(View.GONE);
                    rgIntero.setVisibility(View.GONE);

                    rg1Quarto.setVisibility(View.GONE);
                    rg3Quarti.setVisibility(View.GONE);

                    rg1Terzo.setVisibility(View.VISIBLE);
                    // 2/3 appears only when getFrazioniAggiunte returns 1; otherwise only 1/3 can
                    // be chosen.
                    rg2Terzi.setVisibility(itemListaFrazione.getFrazioniAggiunte() == 1 ? View.VISIBLE : View.GONE);
                    rdGroupFraz.clearCheck();
                    rg1Terzo.setChecked(true);
                    select = FractionType.UNODI3;
                    break;
                case 4:
                    rg1Mezzo.setVisibility(View.GONE);
                    rgIntero.setVisibility(View.GONE);

                    rg1Quarto.setVisibility(View.VISIBLE);
                    rg3Quarti.setVisibility(itemListaFrazione.getFrazioniAggiunte() == 1 ? View.VISIBLE : View.GONE);

                    rg1Terzo.setVisibility(View.GONE);
                    rg2Terzi.setVisibility(View.GONE);
                    // With three quarters added, 1/4 is forced so the last tap uses it.
                    if (itemListaFrazione.getFrazioniAggiunte() == 3) {
                        rdGroupFraz.clearCheck();
                        rg1Quarto.setChecked(true);
                        select = FractionType.UNODI4;
                    }
                    break;
                default:
                    rgIntero.setChecked(true);
                    select = FractionType.INTERO;
                    break;
            }
        }

        // Collects the visible children, casting each to RadioButton. With denominator 2 only
        // rg1Mezzo remains, so it is checked here and the listener sets select to MEZZO, since
        // case 2 does not set select itself.
        ArrayList<RadioButton> radioButtons = new ArrayList<>();
        for (int i = 0; i < rdGroupFraz.getChildCount(); i++) {
            if (rdGroupFraz.getChildAt(i).getVisibility() == View.VISIBLE) {
                radioButtons.add((RadioButton) rdGroupFraz.getChildAt(i));
            }
        }
        if (radioButtons.size() == 1) {
            radioButtons.get(0).setChecked(true);
        }
    }

    /**
     * Metodo per legare la view sua logica
     */
    @Override
    protected void bindView() {
        btClose = findViewById(R.id.close);
        btAccetta = findViewById(R.id.seleziona);
        btClear = findViewById(R.id.buttonSvuotaContenuto);
        title = findViewById(R.id.title);
        gridProd = findViewById(R.id.gridProdMenu);
        listInsert = findViewById(R.id.listaMenu);
        rdGroupFraz = findViewById(R.id.rdGroupFraz);
        edtSearch = findViewById(R.id.edtSearch);
        rgIntero = findViewById(R.id.rgIntero);
        rg1Mezzo = findViewById(R.id.rg1Mezzo);
        rg1Terzo = findViewById(R.id.rg1Terzo);
        rg1Quarto = findViewById(R.id.rg1Quarto);
        txtTotaleMenu = findViewById(R.id.txtTotaleMenu);
        rg2Terzi = findViewById(R.id.rg2Terzi);
        rg3Quarti = findViewById(R.id.rg3Quarti);
    }

    @Override
    public void show() {
        // Window animation, fullscreen, hidden keyboard and transparent background are applied
        // before super.show().
        getWindow().setWindowAnimations(R.style.Animations_PopUpMenu_Reflect);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        super.show();
    }

    private void creaQuickAction() {
        functionRow = new QuickAction(getContext(), 0);
        // Comment and variant items are added only when the restaurant module is active; their ids
        // 1 and 2 match the switch in the click listener.
        if (MobiPOSApplication.getAo(getMContext()).isModuloRistorazione()) {
            functionRow.addActionItem(new ActionItem(1, getString(R.string.commento), getResources().getDrawable(R.drawable.ic_commento, getTheme())));
            functionRow.addActionItem(new ActionItem(2, getString(R.string.variante), getResources().getDrawable(R.drawable.ic_var_ingre, getTheme())));
        }

        functionRow.setOnActionItemClickListener((source, pos, actionId) -> {
            // The node comes from clickOpt, which stores the tapped row through setCustomData
            // before showing the popup.
            TreeNode<MovimentoRisto> node = (TreeNode<MovimentoRisto>) functionRow.getCustomData();
            if (node != null) {
                switch (actionId) {
                    case 2: //Varianti
                        // The variant dialog gets the point of sale pricing and rounding modes,
                        // the row's fraction numerator and the current denominator.
                        ItemCfFrazVar itemCfVars = new ItemCfFrazVar(pv.getMenuMixVarianti(), pv.getMenuMixArrotondamento(), node.getValue().getFrazionato(), itemListaFrazione.getFrazione());
                        VariantiIngredientiDialog dialog = new VariantiIngredientiDialog(getMContext(), node.getValue(), calcTotaleRow(node), cassiere, itemCfVars, true);
                        dialog.setOnDismissListener(dialog1 -> {
                            ArrayList<MovimentoRisto> varianti = dialog.getVariantiSelected();
                            // Variants are attached only if the dialog reports an insertion and
                            // returned some; they are scaled by checkMovimentiInser before
                            // becoming children of the row.
                            if (!varianti.isEmpty() && dialog.isInserted()) {
                                checkMovimentiInser(varianti, node.getValue(), true);
                                node.addChild(varianti);
                                updateTotal();
                            }
                        });
                        dialog.show();
                        break;
                    case 1: //Commenti
                        CommentiDialog commentiDialog = new CommentiDialog(getContext(), node.getValue(), true);
                        commentiDialog.setOnDismissListener(dialog1 -> {
                            ArrayList<MovimentoRisto> commentiSelected = commentiDialog.getCommentiRisto();
                            // Comments are scaled for quantity only (varianti false) and then
                            // attached under the same row.
                            if (!commentiSelected.isEmpty()) {
                                checkMovimentiInser(commentiSelected, node.getValue(), false);
                                node.addChild(commentiSelected);
                                updateTotal();
                            }
                        });
                        commentiDialog.show();
                        break;
                }
            }
        });
    }

    /**
     * Row total is the row's discounted price plus each child's total, e.g. 4.00 with children
     * 0.50 and 1.00 gives 5.50.
     */
    private double calcTotaleRow(TreeNode<MovimentoRisto> node) {
        double totale = node.getValue().getPrezzoScontato();
        for (TreeNode<MovimentoRisto> n : node.getChildren()) {
            totale += n.getValue().getTotale();
        }
        return totale;
    }

    /**
     * Multiplies each added movement's quantity by the parent quantity. For variants, pricing mode
     * 0 keeps the full variant price and mode 1 scales it by the row's fraction; any other mode
     * changes only the quantity.
     */
    private void checkMovimentiInser(ArrayList<MovimentoRisto> movimenti, MovimentoRisto value, boolean varianti) {
        for (MovimentoRisto m : movimenti) {
            // Computed before setQty so the unit prices below divide by the final quantity; with
            // parent qty 2 and variant qty 1, q is 2.
            double q = mrFrazione.getQty() * m.getQty();
            if (varianti) {
                switch (pv.getMenuMixVarianti()) {
                    case 0:
                        // Example: price 1.50 with parent qty 2 gives total 3.00 and unit price
                        // 3.00 / 2 = 1.50.
                        m.setTotale(mrFrazione.getQty() * m.getPrezzo());
                        m.setPrezzoScontato(Precision.round(m.getTotale() / q, 2, BigDecimal.ROUND_HALF_UP));
                        m.setPrezzo(Precision.round(m.getTotale() / q, 2, BigDecimal.ROUND_HALF_UP));
                        break;
                    case 1:
                        // Scales the variant price by the fraction of the row it belongs to.
                        double prezzo = calculatePrezzoByConf(m.getPrezzo(), value.getFrazionato());
                        m.setTotale(mrFrazione.getQty() * prezzo);
                        m.setPrezzoScontato(Precision.round(m.getTotale() / q, 2, BigDecimal.ROUND_HALF_UP));
                        m.setPrezzo(Precision.round(m.getTotale() / q, 2, BigDecimal.ROUND_HALF_UP));
                        break;
                }
            }
            m.setQty(q);
        }
    }

    /**
     * Scales a price by frazionato / denominator and rounds by the point of sale mode: 1 gives one
     * decimal, 2 gives integers, any other value two decimals. Example: 3.00 at 1 of 4 is 0.75;
     * mode 1 gives 0.8 and mode 2 gives 1.
     */
    private double calculatePrezzoByConf(double prezzo, long frazionato) {
        double ff = (double) frazionato / itemListaFrazione.getFrazione();
        switch (pv.getMenuMixArrotondamento()) {
            default:
                return Precision.round((prezzo * ff), 2, BigDecimal.ROUND_HALF_UP);
            case 1:
                return Precision.round((prezzo * ff), 1, BigDecimal.ROUND_HALF_UP);
            case 2:
                return Precision.round((prezzo * ff), 0, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * Refreshes the list adapter, then shows the menu total from itemListaFrazione.
     */
    private void updateTotal() {
        movimentiAdapter.updateItems();
        txtTotaleMenu.setText(Utils.decimalFormat(itemListaFrazione.getTotaleMenu()));
    }

    private void writeMovimenti() {
        long idRiferimento;
        // The denominator is stored negated as the menu section, e.g. quarters become -4.
        mrFrazione.setIdSezioneMenu(-itemListaFrazione.getFrazione());
        // An existing parent has its child rows deleted and its own row updated, and its id is
        // reused as the reference. A new parent is inserted, and an id of -1 aborts the save with
        // the dialog left open.
        if (mrFrazione.getId() > 0) {
            DBHandler.getInstance(getMContext()).deleteMovimentiRistoOnlyRiferimento(mrFrazione, MenuMixDialog.class.getSimpleName(), cassiere);
            idRiferimento = mrFrazione.getId();
            DBHandler.getInstance(getMContext()).updateMovimentoRistoById(mrFrazione);
            newPrezzo = itemListaFrazione.getTotaleMenu();
        } else {
            idRiferimento = DBHandler.getInstance(getMContext()).newMovimentoRisto(mrFrazione);
            if (idRiferimento == -1)
                return;
        }

        // only the first sale row reaching the max price keeps its price, the others are zeroed
        int setterPrezzo = 0;
        for (TreeNode<MovimentoRisto> node : itemListaFrazione.getMovimenti().getChildren()) {
            MovimentoRisto movimentoRisto = node.getValue();
            // This applies only to menu value type 2 and to sale rows. With a max price of 8 and
            // rows totalling 6 then 8, the 6 row is zeroed because it is below the max. The 8 row
            // keeps its price, and any later sale row is zeroed.
            if (((MenuMix) prodotto.getMenu()).getMenuValueType() == 2 && movimentoRisto.isRowVendita()) {
                if (setterPrezzo == 0 && !(Utils.substract(movimentoRisto.getTotale(), itemListaFrazione.getMaxPrezzo()) < 0d)) {
                    setterPrezzo = 1;
                } else {
                    movimentoRisto.setPrezzo(0);
                    movimentoRisto.setPrezzoScontato(0);
                    movimentoRisto.setTotale(0);
                }
            }
            // Every top-level row references the parent id; its comments and variants then
            // reference the row's getId, read after the row's insert.
            movimentoRisto.setRiferimento(idRiferimento);
            DBHandler.getInstance(getMContext()).newMovimentoRisto(movimentoRisto);
            for (TreeNode<MovimentoRisto> child : node.getChildren()) {
                child.getValue().setRiferimento(movimentoRisto.getId());
                DBHandler.getInstance(getMContext()).newMovimentoRisto(child.getValue());
            }
        }

        // The flag is set before dismiss so dismissal listeners can read it through isUpdate.
        update = true;
        dismiss();
    }

    public boolean isUpdate() {
        return update;
    }

    /**
     * Returns a price note only for an already stored parent whose loaded total was positive and
     * has changed, otherwise an empty string; newPrezzo is set only in the edit branch of
     * writeMovimenti.
     */
    public String difference() {
        if (mrFrazione != null && mrFrazione.getId() > 0 && oldPrezzo > 0 && oldPrezzo != newPrezzo)
            return "Prezzo -> " + newPrezzo;
        return "";
    }

    /**
     * Reads products and stored child movements off the main thread, then builds adapters and the
     * fraction list on it; the progress dialog covers the whole load.
     */
    class AsyncLoadProdotti extends AsyncTask<Void, Prodotto, Void> {

        private CustomProgressDialog pd;
        private ArrayList<Prodotto> itemMenu;
        private TreeNode<MovimentoRisto> movInsert;

        public AsyncLoadProdotti() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new CustomProgressDialog(getContext());
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingProduct);
            pd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // A grid tap creates one child movement for the tapped product, which is read from the
            // view tag, using the selected fraction.
            View.OnClickListener handler = v -> {
                Prodotto prodotto = (Prodotto) v.getTag();
                int den = select.getDenominatore();
                int num = select.getNumeratore();

                if (itemListaFrazione.isComplete()) {
                    MessageController.generateMessage(getContext(), DialogType.INFO, "Non è più possibile aggiungere prodotti!");
                    return;
                } else {
                    if (den == 0) {
                        MessageController.generateMessage(getContext(), DialogType.INFO, "Si prega di selezionare una frazione da applicare!");
                        return;
                    }
                }

                double prezzoProd = prodotto.getPrice();
                // The parent's percentage discount is applied first, e.g. price 10 with discount
                // 20 becomes 8.
                if (mrFrazione.getSconto() > 0)
                    prezzoProd = prodotto.getPrice() - ((prodotto.getPrice() * mrFrazione.getSconto()) / 100);

                itemListaFrazione.setFrazione(den);
                // Quantity is the parent quantity times num/den to three decimals, e.g. parent 1
                // at 1/3 gives 0.333.
                double qty = Precision.round(mrFrazione.getQty() * ((double) num / den), 3, BigDecimal.ROUND_HALF_UP);
                // Value type 0 charges the fraction of the price through calculatePrezzoByConf;
                // other types charge the full price. Example for type 0: price 9 at 1/3 gives p
                // 3.00 and a row total of 3.00. The unit price is then 3.00 / 0.333 rounded to the
                // list's decimals, e.g. 9.01 with two decimals.
                double p = (((MenuMix) MenuMixDialog.this.prodotto.getMenu()).getMenuValueType() == 0) ? calculatePrezzoByConf(prezzoProd, num) : prezzoProd;
                double totaleRigo = p * mrFrazione.getQty();
                double prezzoFinale = Precision.round(totaleRigo / qty, listino.getDecimali(), BigDecimal.ROUND_HALF_UP);
                // The new movement has id 0 and references the parent id, and its fraction label
                // is num, a backslash, then den.
                itemListaFrazione.addLista(new MovimentoRisto(0, prodotto.getId(), prodotto.getIdIva(), 0, mrFrazione.getIdListino(),
                        cassiere.getId(), 0, mrFrazione.getId(), 0,
                        mrFrazione.getIdTavolo(), mrFrazione.getIdSala(), "MR", prodotto.getDescrizione(), prodotto.getDescrizioneScontrino(),
                        prodotto.getDescrizioneComanda(), num + "\\" + den, "", mrFrazione.getSconto(), qty, prezzoFinale, prezzoFinale,
                        Precision.round(totaleRigo, 2, BigDecimal.ROUND_HALF_UP), DateController.internToday(), DateController.internToday(), mrFrazione.getFidelity(), mrFrazione.getnConto(), mrFrazione.getnTurno(), 1, 0d, 0, 0, "",
                        0, "", 0, 0, -num, false, 0));
                // Radios are narrowed first so the next tap sees the updated fraction choices.
                updateShowRadio();
                updateTotal();
            };

            // Each product cell is a quarter of the grid width minus 4.
            frazioniProductAdapter = new FrazioniProductAdapter(getContext(), itemMenu, listino, (gridProd.getWidth() / 4) - 4, handler);
            gridProd.setAdapter(frazioniProductAdapter);

            // The fraction list starts from the parent product, parent id, menu value type and
            // parent total, and takes its denominator from the parent's stored fraction.
            itemListaFrazione = new ItemListaFrazione(mrFrazione.getIdProdotto(),
                    mrFrazione.getId(), ((MenuMix) prodotto.getMenu()).getMenuValueType(),
                    mrFrazione.getTotale());
            itemListaFrazione.setFrazione(mrFrazione.getFrazionato());
            // Delete handler: the tag is the row position, and removal happens only after
            // confirmation, followed by a total and radio refresh.
            View.OnClickListener click = v -> {
                ConfirmDialog confirm = new ConfirmDialog(getContext(), R.string.warning, R.string.deleterowSelected);
                confirm.setPositiveButton(R.string.yesDelete, view -> {
                    itemListaFrazione.delete((Integer) v.getTag());
                    updateTotal();
                    updateShowRadio();
                });
                confirm.setNegativeButton(R.string.cancel, null);
                confirm.show();
            };

            // Row option handler: the tag is the row's tree node, handed to the quick action for
            // the comment or variant actions.
            View.OnClickListener clickOpt = v -> {
                TreeNode node = (TreeNode) v.getTag();
                if (node != null) {
                    functionRow.setCustomData(node);
                    functionRow.show(v);
                    functionRow.setAnimStyle(5);
                }
            };

            // Stored child movements replace the list only when some were found.
            if (!movInsert.isEmpty()) {
                itemListaFrazione.setLista(movInsert);
            }

            movimentiAdapter = new FrazioniMovimentiAdapter(getContext(), ((MenuMix) prodotto.getMenu()).getMenuValueType(), itemListaFrazione.getMovimenti());
            listInsert.setAdapter(movimentiAdapter);
            movimentiAdapter.setHandlerDelete(click);
            movimentiAdapter.setHandlerMovimento(clickOpt);
            // Taken after stored rows are loaded but before any edit, so difference() can report a
            // change in total.
            oldPrezzo = itemListaFrazione.getTotaleMenu();
            updateShowRadio();
            updateTotal();
            pd.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The list is looked up by the parent's list id and is used only for this background
            // query, separate from the field passed to the constructor.
            Listino listino = DBHandler.getInstance(getMContext()).getListinoById(mrFrazione.getIdListino());
            // Assigns the outer prodotto field, which onPostExecute and writeMovimenti read for
            // the menu value type.
            prodotto = DBHandler.getInstance(getMContext()).getProductById(mrFrazione.getIdProdotto(), listino);
            itemMenu = ((MenuMix) prodotto.getMenu()).getMenuProdotti(getMContext());
            // A parent with id 0 is new and has no stored children, so an empty tree is used.
            movInsert = (mrFrazione.getId() == 0) ? new TreeNode<>() : DBHandler.getInstance(getMContext()).getMovimentBy(mrFrazione.getId());
            if (!movInsert.isEmpty()) {
                for (TreeNode<MovimentoRisto> node : movInsert.getChildren()) {
                    MovimentoRisto m = node.getValue();
                    // For value type 2, stored rows are repriced from the current product price.
                    // Example: price 12 with qty 0.5 gives unit price 24 and total 12.00.
                    if (((MenuMix) prodotto.getMenu()).getMenuValueType() == 2) {
                        Prodotto prod = DBHandler.getInstance(getMContext()).getProductById(m.getIdProdotto(), pv.getCountryId(), listino);
                        m.setPrezzo(prod.getPrice() / m.getQty());
                        m.setPrezzoScontato(prod.getPrice() / m.getQty());
                        m.setTotale(Precision.round(prod.getPrice(), 2, BigDecimal.ROUND_HALF_UP));
                    }
                }
            }
            return null;
        }
    }

}
