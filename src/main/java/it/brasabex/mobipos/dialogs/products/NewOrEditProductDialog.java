/*
 * Runs a full-screen dialog that creates, duplicates or edits a Prodotto. onCreate wires one click
 * handler to every button and posts LoadProductLoader, which reads lookup lists and stored prices
 * from DBHandler off the main thread and then fills the spinners, both RecyclerView adapters and
 * the code field. The apply branch checks the inputs, maps spinner positions back to ids through
 * the lists the loader filled, and rebuilds prodotto. It then passes prodotto, with the price and
 * barcode JSON arrays, to NewOrEditProductWorker. The worker's outcome returns through
 * iCompleteProduct, which dismisses the dialog and sets isEdited on code 200 so callers can read
 * isEdited() afterwards.
 */
package it.brasabex.mobipos.dialogs.products;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.products.BarcodeProductAdapter;
import it.brasabex.mobipos.adapters.products.ListiniProductAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.BarcodeReaderDialog;
import it.brasabex.mobipos.dialogs.CalculatorDialog;
import it.brasabex.mobipos.dialogs.ListiniDialog;
import it.brasabex.mobipos.dialogs.PriceListiniScalareDialog;
import it.brasabex.mobipos.dialogs.StpComandeDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.models.SottoCategoriaMerceologica;
import it.brasabex.mobipos.models.products.PriceListino;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.Uom;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.mobipos.workers.anagrafica.products.NewOrEditProductWorker;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * prodotto has three states: null for a new entry, non-null with id 0 (titled gestProductDuplica),
 * or non-null with a non-zero id (titled gestProductEdit). These states choose the title, whether
 * btCodice and llComande show, and which ids the loader queries.
 */
public class NewOrEditProductDialog extends BasicDialog {
    private final Cassiere cassiere;
    /**
     * listino's id scopes getCategorie, getPrezziListini, getListini and the ListiniDialog, and it
     * is written into every Prodotto the apply branch builds.
     */
    private final Listino listino;

    private final DBHandler dbHandler;
    private final ActivationObject ao;

    private EditText descrizione;
    private EditText codice;
    private SpinnerView spinnerCategoriaMerceolgoica;
    private SpinnerView spinnerSottocategoriaMerceologica;
    private SpinnerView spinnerRaggruppamentoPulsanti;
    private SpinnerView spinnerAliquotaIva;
    private SpinnerView spinnerUOM;
    private SpinnerView spinnerEscludiPreconto;
    private SpinnerView spinnerEscludiFiscale;
    private SpinnerView spinnerMovimentaMagazzino;
    private SpinnerView spinnerMovimentaDistinta;
    private SpinnerView spinnerVenditaPeso;
    private RecyclerView listBarcode;
    private RecyclerView listListini;
    private TextView txtTitleProduct;
    private Button btComande;

    private ImageButton btCodice;
    private ImageButton addBarcodeItem;
    private ImageButton addListini;
    private ImageButton apply;
    private ImageButton close;

    private Prodotto prodotto;
    /**
     * These lists are filled by LoadProductLoader. The apply branch indexes them by spinner
     * position, so each list must keep the same order as the strings given to its spinner adapter.
     */
    private ArrayList<RaggruppamentoPulsante> raggruppamenti;
    private ArrayList<AliquotaIva> aliquote;
    private ArrayList<Uom> uoms;
    /**
     * Every assignment of this list inserts a placeholder with id 0 at index 0, so spinner
     * position 0 always maps to id 0. Real sub-categories start at position 1.
     */
    private ArrayList<SottoCategoriaMerceologica> sottoCategorieMerceologiche;
    private ArrayList<CategoriaMerceologica> categorieMerceologiche;
    private ArrayList<Listino> listini;
    private final RaggruppamentoPulsante raggruppamentoPulsanteCliccato;
    private LinearLayout llMag;
    private LinearLayout llComande;
    /**
     * isEdited is set only by iCompleteProduct when the worker reports code 200, so a caller can
     * tell a saved product from a plain close.
     */
    private boolean isEdited;
    /**
     * This is the worker's callback. Only code 200 counts as success. The dialog closes when the
     * user acts on the success message, and any other code leaves the dialog open with an error
     * message so the input can be corrected.
     */
    final IOperation iCompleteProduct = (code, message) -> {
        if(200 == code){
            MessageController.generateMessage(getMContext(), DialogType.SUCCESS, message, (v)->{
                dismiss();
                isEdited = true;
            });
        }else{
            MessageController.generateMessage(getMContext(), DialogType.ERROR, message);
        }
    };
    /**
     * idProductCopy is 0 unless the second constructor is given an id to copy from. The loader
     * uses it as the source of prices whenever prodotto is null or has id 0.
     */
    private final long idProductCopy;
    private ListiniProductAdapter adapterListini;
    /**
     * Both branches read the adapter position from the view tag. A row (LinearLayout) edits a
     * price, and an ImageButton either removes the price or, for a scalare listino, opens its
     * PriceListiniScalareDialog instead.
     */
    final View.OnClickListener handlerListini = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v instanceof LinearLayout){//Modifica Prezzo
                // The tag must hold an Integer position; the cast fails for any other tag.
                PriceListino priceListino = adapterListini.getItem((Integer) v.getTag());
                if(!priceListino.getListino().isScalare()) {
                    CalculatorDialog dialog = new CalculatorDialog(getMContext(), priceListino.getPrezzo(), CalculatorDialog.TypeCalculator.PRICE_PRODUCT, priceListino.getListino().getDecimali());
                    dialog.setOnDismissListener((x) -> {
                        // Editing accepts only values above zero, so entering 0 keeps the old
                        // price. Adding through addListini accepts 0.
                        if (dialog.getPreviousValue() > 0.00) {
                            priceListino.setPrezzo(dialog.getPreviousValue());
                            adapterListini.notifyItemChanged((Integer) v.getTag());
                        }
                    });
                    dialog.show();
                }
            }else if(v instanceof ImageButton){//Cancella Prezzo
                PriceListino priceListino = adapterListini.getItem((Integer) v.getTag());
                // Scalare prices are managed in their own dialog and are never removed here;
                // removal applies only to non-scalare rows.
                if(priceListino.getListino().isScalare()){
                    PriceListiniScalareDialog dialog = new PriceListiniScalareDialog(getMContext(), priceListino);
                    dialog.show();
                }else{
                    adapterListini.removeItem((Integer)v.getTag());
                }
            }
        }
    };
    private BarcodeProductAdapter adapterBarcode;
    /**
     * Removes the barcode whose adapter position is stored in the clicked view's tag.
     */
    final View.OnClickListener handlerBarcode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapterBarcode.removeItem((Integer)v.getTag());
        }
    };

    /**
     * Passes 0 as the copy id, meaning no source product for prices beyond prodotto itself.
     */
    public NewOrEditProductDialog(Context ctx, Cassiere cassiere, Prodotto prodotto, Listino listino, RaggruppamentoPulsante raggruppamentoPulsanteCliccato){
        this(ctx, cassiere, prodotto, listino,0, raggruppamentoPulsanteCliccato);
    }

    public NewOrEditProductDialog(Context ctx, Cassiere cassiere, Prodotto prodotto, Listino listino, long idDuplicaProdotto, RaggruppamentoPulsante raggruppamentoPulsanteCliccato){
        super(ctx);
        this.prodotto = prodotto;
        this.cassiere = cassiere;
        this.idProductCopy = idDuplicaProdotto;
        this.listino = listino;
        this.raggruppamentoPulsanteCliccato = raggruppamentoPulsanteCliccato;
        // dbHandler and ao are fetched once here and shared by the handlers and by both
        // AsyncTasks.
        this.dbHandler = DBHandler.getInstance(ctx);
        this.ao = MobiPOSApplication.getAo(ctx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields used below must already be set by bindView, or the listener wiring fails
        // on null views.
        super.onCreate(savedInstanceState, R.layout.dialog_new_product);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //Inizializza l'handler ai listener
        View.OnClickListener handlerButton = v -> {
            switch (v.getId()){
                case R.id.apply:
                    try{
                        // The checks run in this order and stop at the first failure, thrown as a
                        // MessageException and shown with its own DialogType. Empty or
                        // whitespace-only code is reported before description, and description
                        // before prices.
                        if(codice.getText().toString().trim().isEmpty())
                            throw new MessageException(getString(R.string.insertCodProdValid), DialogType.INFO);
                        else if(descrizione.getText().toString().trim().isEmpty())
                            throw new MessageException(getString(R.string.insertDescProdValid), DialogType.INFO);
                        else if(adapterListini.haveNoPrezzi())
                            throw new MessageException(getString(R.string.insertPrezzoValid), DialogType.INFO);

                        // This branch needs adapterBarcode, adapterListini and the lookup lists,
                        // which exist only after LoadProductLoader.onPostExecute has run.
                        JSONArray barcode = this.adapterBarcode.getBarcode();
                        JSONArray prezzi = this.adapterListini.getPrezzi(this.listini);
                        String code = codice.getText().toString().trim();
                        String desc = descrizione.getText().toString().trim();
                        // Each id comes from the list entry at the spinner's position. For
                        // example, position 2 in spinnerAliquotaIva yields
                        // aliquote.get(2).getId().
                        int idIva = this.aliquote.get(this.spinnerAliquotaIva.getSelectedItemPosition()).getId();
                        int idRaggPulsante = this.raggruppamenti.get(this.spinnerRaggruppamentoPulsanti.getSelectedItemPosition()).getId();
                        int idUm = this.uoms.get(this.spinnerUOM.getSelectedItemPosition()).getId();
                        // These five fields store the raw position. The loader maps false to
                        // position 0 and true to position 1, so 0/1 here carry the boolean, and
                        // spinnerVenditaPeso's position equals getTipoDiVenditaInt.
                        int escludiFiscale = this.spinnerEscludiFiscale.getSelectedItemPosition();
                        int tipoDiVendita = this.spinnerVenditaPeso.getSelectedItemPosition();
                        int escludiPreconto = this.spinnerEscludiPreconto.getSelectedItemPosition();
                        int idCategoriaMerceologica = this.categorieMerceologiche.get(this.spinnerCategoriaMerceolgoica.getSelectedItemPosition()).getId();
                        int idSottoCategoriaMerceologica = this.sottoCategorieMerceologiche.get(this.spinnerSottocategoriaMerceologica.getSelectedItemPosition()).getId();
                        int magazzino = this.spinnerMovimentaMagazzino.getSelectedItemPosition();
                        // Sub-category position 0 is the placeholder, so leaving it selected sends
                        // id 0.
                        int distinta = this.spinnerMovimentaDistinta.getSelectedItemPosition();


                        //Crea oggeto prodotto da inviare al worker
                        if(prodotto == null){
                            //Nuovo prodotto
                            prodotto = new Prodotto(0, code, desc, desc, desc, idIva, idIva, idRaggPulsante, idUm, escludiFiscale, 1, 0.00, 0.00, 0.00, 0.00, 0.00, "", this.adapterBarcode.getItemCount() > 0 ? 0 : 1, 1.00, 0,
                                    0, 0, 0, 0, "",  tipoDiVendita, 1, escludiPreconto, 0, idCategoriaMerceologica, idSottoCategoriaMerceologica, 0, listino.getId(),0.00,
                                    "", 0, 0, magazzino, distinta, "", 0, 0.00, 0, desc, 0.00);
                        }else {
                            //Modifica prodotto
                            prodotto = new Prodotto(prodotto, code, desc, idIva, idRaggPulsante, idUm, escludiFiscale, tipoDiVendita, escludiPreconto, idCategoriaMerceologica,
                                    idSottoCategoriaMerceologica, listino.getId(), magazzino, distinta, "", this.prodotto.getId() != 0 ? this.prodotto.getShowAsButton() ? 1 : 0 : this.adapterBarcode.getItemCount() > 0 ? 0 : 1);
                        }

                        // prodotto has now been replaced by a fresh object. For a new or
                        // duplicated entry the last argument is 1 when there are no barcodes and 0
                        // otherwise: two barcodes give 0, none give 1. An edit with a non-zero id
                        // keeps getShowAsButton as 1 or 0.
                        new NewOrEditProductWorker(getMContext(), prodotto, ao, prezzi, barcode, iCompleteProduct).execute();
                    } catch (MessageException ex) {
                        MessageController.generateMessage(getMContext(), ex.getDialogType(), getString(R.string.warning), ex.getMessage());
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                        MessageController.generateMessage(getMContext(), DialogType.ERROR, getResources().getString(R.string.errorExceptionMsg, e.getMessage()));
                    } 
                    break;
                case R.id.btCodice:
                    // Fetches a fresh code from the API and overwrites the code field. The button
                    // is visible only when prodotto was null at creation.
                    new ReloadCodeProductWorker(getMContext()).execute();
                    break;
                case R.id.close:
                    this.dismiss();
                    break;
                case R.id.addListini:
                    // When a listino is picked, its existing or new PriceListino is fetched from
                    // the adapter and priced through a CalculatorDialog. The adapter receives it
                    // only if the calculator returns a value of 0 or more.
                    ListiniDialog dialog = new ListiniDialog(getMContext(), cassiere, listino.getId(), ListiniDialog.ListiniOp.ADD_PRODUCT);
                    dialog.setOnDismissListener((x)->{
                        Listino selectedListino = dialog.getSelectedListino();
                        if(selectedListino != null){
                            PriceListino priceListino = adapterListini.getPriceByListino(selectedListino);
                            CalculatorDialog calc = new CalculatorDialog(getMContext(), priceListino.getPrezzo(), CalculatorDialog.TypeCalculator.PRICE_PRODUCT, selectedListino.getDecimali());
                            calc.setOnDismissListener((y)-> {
                                if(calc.getPreviousValue() >= 0){
                                    priceListino.setPrezzo(calc.getPreviousValue());
                                    adapterListini.addPrice(priceListino);
                                }
                            });
                            calc.show();
                        }
                    });
                    dialog.show();
                    break;
                case R.id.addBarcodeItem:
                    BarcodeReaderDialog b = new BarcodeReaderDialog(getMContext(), this.dbHandler);
                    b.setOnDismissListener((x)->{
                        // The keyboard is hidden whether or not a barcode was read. The new
                        // barcode is added only when the reader produced one.
                        InputMethodManager imm = (InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(codice.getWindowToken(), 0);
                        if(b.getBarcodeNew() != null){
                            this.adapterBarcode.addItem(b.getBarcodeNew());
                        }
                    });
                    b.show();
                    break;
                case R.id.consultaelenco:
                    // A null prodotto means a new, unsaved entry, so there is no product id to
                    // list.
                    if(this.prodotto != null) {
                        StpComandeDialog s = new StpComandeDialog(getMContext(), this.prodotto.getId());
                        s.show();
                    }
                    break;
            }
        };

        //Associa l'handler ad ogni listener
        apply.setOnClickListener(handlerButton);
        btCodice.setOnClickListener(handlerButton);
        close.setOnClickListener(handlerButton);
        addListini.setOnClickListener(handlerButton);
        addBarcodeItem.setOnClickListener(handlerButton);
        btComande.setOnClickListener(handlerButton);

        //Mostra il bottone per la rigenerazione codice solo per un nuovo prodotto (prodotto == null)
        btCodice.setVisibility(prodotto == null ? View.VISIBLE : View.GONE);

        //Inizializza le righe per i recycler view
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL);
        // One DividerItemDecoration instance is shared by both lists.
        listBarcode.addItemDecoration(mDividerItemDecoration);
        listListini.addItemDecoration(mDividerItemDecoration);

        InputMethodManager imm = (InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(codice.getWindowToken(), 0);
        // llComande starts hidden. The loader shows it only for the restaurant module with a saved
        // product.
        llComande.setVisibility(View.GONE);

        // Posting to the view's queue runs the loader after onCreate returns, once the dialog is
        // on screen, so its progress dialog appears above this one.
        this.btComande.post(() -> {
            //Carica tutti i dati mancanti
            new LoadProductLoader(getMContext()).execute();
        });
    }

    @Override
    protected void bindView() {
        // bindView assigns every view field read in onCreate and by the two AsyncTasks. llMag is
        // looked up here so the loader can hide it.
        llComande = findViewById(R.id.llComande);
        txtTitleProduct = findViewById(R.id.titleProduct);
        codice = findViewById(R.id.codice);
        descrizione = findViewById(R.id.descrizione);
        spinnerCategoriaMerceolgoica = findViewById(R.id.categoriaMerceologica);
        spinnerSottocategoriaMerceologica = findViewById(R.id.sottocategoriaMerceologica);
        spinnerRaggruppamentoPulsanti = findViewById(R.id.raggruppamentoPulsanti);
        spinnerAliquotaIva = findViewById(R.id.aliquotaIva);
        spinnerUOM = findViewById(R.id.uom);
        spinnerEscludiPreconto = findViewById(R.id.escludiPreconto);
        spinnerEscludiFiscale = findViewById(R.id.escludiFiscale);
        spinnerMovimentaMagazzino = findViewById(R.id.movimentaMagazzino);
        spinnerMovimentaDistinta = findViewById(R.id.movimentaDistinta);
        spinnerVenditaPeso = findViewById(R.id.apeso);
        btComande = findViewById(R.id.consultaelenco);

        listBarcode = findViewById(R.id.listBarcode);
        listListini = findViewById(R.id.listListini);

        llMag = findViewById(R.id.llMag);

        addBarcodeItem = findViewById(R.id.addBarcodeItem);
        btCodice = findViewById(R.id.btCodice);
        close = findViewById(R.id.close);
        addListini = findViewById(R.id.addListini);
        apply = findViewById(R.id.apply);
    }

    public boolean isEdited() {
        return isEdited;
    }

    /**
     * Replaces the code field with a newly generated code while a progress dialog blocks input.
     */
    private class ReloadCodeProductWorker extends AsyncTask<Void, Void, Void>{
        private final Context mContext;
        private String newCodice = "";
        private CustomProgressDialog pd;

        public ReloadCodeProductWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle(R.string.waiting);
            this.pd.setMessage(R.string.loadingProduct);
            this.pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // newCodice starts empty and is never set before this point, so every run calls
            // GenerateCodeProduct.
            if(this.newCodice.isEmpty())
                this.newCodice = MobiAPIController.GenerateCodeProduct(this.mContext, ao, cassiere);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            codice.setText(newCodice);
            this.pd.dismiss();
            // The cursor is placed at the trimmed length. For "A12" it lands at index 3, the end
            // of the text.
            codice.setSelection(codice.getText().toString().trim().length());
            codice.setNextFocusDownId(descrizione.getId());
        }
    }

    /**
     * Loads the lookup data, prices and barcodes, then builds every spinner and adapter. The
     * database reads run in doInBackground; the view work runs in onPostExecute on the main
     * thread.
     */
    private class LoadProductLoader extends AsyncTask<Void, Void, Void>{
        private final Context mContext;
        private String newCodice;
        private CustomProgressDialog pd;
        private ArrayList<PriceListino> listiniProd;

        public LoadProductLoader(Context mContext){
            this.mContext = mContext;
            // An edit reuses the stored code. A null prodotto starts with an empty code, which
            // doInBackground replaces with a generated one.
            newCodice = prodotto != null ? prodotto.getCodice() : "";
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(this.mContext);
            this.pd.setTitle(R.string.waiting);
            this.pd.setMessage(R.string.loadingProduct);
            this.pd.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if(this.newCodice.isEmpty())
                this.newCodice = MobiAPIController.GenerateCodeProduct(this.mContext, ao, cassiere);
            // The lookups are scoped by listino's id: the raggruppamenti are filtered by it, and
            // the same id is passed to getPrezziListini and getListini below.
            raggruppamenti = dbHandler.getCategorie(listino.getId());
            aliquote = dbHandler.getAliquote();
            uoms = dbHandler.getUom();
            // Example traces: editing id 42 with idProductCopy 0 gives idProductTmp 42 and duplica
            // false. Copying from 17 with a product of id 0 gives 17 and true. A new entry with no
            // copy gives 0 == 0, so duplica is also true.
            long idProductTmp = (prodotto != null && prodotto.getId() != 0 ? prodotto.getId() : idProductCopy);
            boolean duplica = idProductTmp == idProductCopy;
            categorieMerceologiche = dbHandler.getCategorieMerceologiche();
            listiniProd = dbHandler.getPrezziListini(listino.getId(), prodotto != null && prodotto.getId() != 0 ?  prodotto.getId() : idProductCopy, duplica);
            listini = dbHandler.getListini(listino.getId());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            //Aliquote
            ArrayList<String> list = new ArrayList<>();
            int selectedAli = 0;
            // A new entry uses -1, which matches no id, so selectedAli stays 0 and the first rate
            // is preselected.
            int ivaToSelect = prodotto != null ? prodotto.getIdIvaOriginale() : -1;
            int i = 0;
            for(AliquotaIva iva :  aliquote){
                list.add(iva.getDescrizione());
                if(iva.getId() == ivaToSelect)
                    selectedAli = i;
                i++;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this.mContext, R.layout.simple_spinner_item, list);
            spinnerAliquotaIva.setAdapter(adapter);
            spinnerAliquotaIva.setSelection(selectedAli);

            //Raggruppamenti
            list = new ArrayList<>();
            int selected = 0;
            // For a new entry the raggruppamento comes from raggruppamentoPulsanteCliccato, so
            // that argument must be non-null when prodotto is null.
            int idR = prodotto != null ? prodotto.getIdRaggruppamentoPulsante() : raggruppamentoPulsanteCliccato.getId();
            i = 0;
            for(RaggruppamentoPulsante r :  raggruppamenti){
                list.add(r.getDescrizione());
                if(r.getId() == idR)
                    selected = i;
                i++;
            }
            adapter = new ArrayAdapter<>(this.mContext, R.layout.simple_spinner_item, list);
            spinnerRaggruppamentoPulsanti.setAdapter(adapter);
            spinnerRaggruppamentoPulsanti.setSelection(selected);

            //UOM
            list = new ArrayList<>();
            selected = 0;
            idR = prodotto != null ? prodotto.getIdUm() : -1;
            i = 0;
            for(Uom r :  uoms){
                list.add(r.getDescrizione());
                if(r.getId() == idR)
                    selected = i;
                i++;
            }
            adapter = new ArrayAdapter<>(this.mContext, R.layout.simple_spinner_item, list);
            spinnerUOM.setAdapter(adapter);
            spinnerUOM.setSelection(selected);

            //Categoria Merceologica
            list = new ArrayList<>();
            selected = 0;
            idR = prodotto != null ? prodotto.getIdCategoriaMerceologica() : -1;
            i = 0;
            for(CategoriaMerceologica r :  categorieMerceologiche){
                list.add(r.getDescrizione());
                if(r.getId() == idR)
                    selected = i;
                i++;
            }
            adapter = new ArrayAdapter<>(this.mContext, R.layout.simple_spinner_item, list);
            spinnerCategoriaMerceolgoica.setAdapter(adapter);
            spinnerCategoriaMerceolgoica.setSelection(selected);
            // Selecting a category reloads its sub-categories from the database and rebuilds the
            // sub-category spinner. It reselects prodotto's sub-category if the reloaded list
            // contains it, otherwise position 0.
            spinnerCategoriaMerceolgoica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    //Sottocategorie della categoria selezionata
                    int idCat = categorieMerceologiche.get(i).getId();
                    ArrayList<String> list = new ArrayList<>();
                    int selected = 0;
                    sottoCategorieMerceologiche = dbHandler.getSottoCategorieMerceologicheByIdCatmer(idCat);
                    // The placeholder goes first so that position 0 means no sub-category and maps
                    // to id 0.
                    sottoCategorieMerceologiche.add(0, new SottoCategoriaMerceologica(0, 0, mContext.getResources().getString(R.string.nessuna)));
                    int idSC = prodotto != null ? prodotto.getIdSottoCategoriaMerceologica() : -1;
                    int z = 0;
                    for(SottoCategoriaMerceologica r :  sottoCategorieMerceologiche){
                        list.add(r.getDescrizione());
                        if(r.getId() == idSC)
                            selected = z;
                        z++;
                    }
                    ArrayAdapter a = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, list);
                    spinnerSottocategoriaMerceologica.setAdapter(a);
                    spinnerSottocategoriaMerceologica.setSelection(selected);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // These defaults, position 0 (false), stand for a new entry. The prodotto branch below
            // overrides them for edits and duplicates.
            spinnerEscludiFiscale.setSelection(0);
            spinnerEscludiPreconto.setSelection(0);
            spinnerMovimentaMagazzino.setSelection(0);
            spinnerMovimentaDistinta.setSelection(0);
            spinnerVenditaPeso.setSelection(0);

            //Nasconde i gestionali non necessari
            if(!ao.isModuloMagazzino()){
                llMag.setVisibility(View.GONE);
            }

            // The list button needs a stored id, so it appears only for a product with id > 0,
            // never for a duplicate with id 0.
            if(ao.isModuloRistorazione() && prodotto != null && prodotto.getId() > 0){
                llComande.setVisibility(View.VISIBLE);
            }

            // A new entry starts with no barcodes. For an existing prodotto the list is read from
            // the database below.
            ArrayList barcodes = new ArrayList<>();
            if(prodotto != null){
                // An id of 0 marks a duplicate, and any other id an edit.
                txtTitleProduct.setText(prodotto.getId() == 0 ? R.string.gestProductDuplica : R.string.gestProductEdit);

                spinnerEscludiFiscale.setSelection(prodotto.getEscludiFiscale() ? 1 : 0);
                spinnerEscludiPreconto.setSelection(prodotto.getEscludiPreconto() ? 1 : 0);
                spinnerVenditaPeso.setSelection(prodotto.getTipoDiVenditaInt());
                descrizione.setText(prodotto.getDescrizioneOriginale());


                // This builds the sub-category spinner directly for the product's own category, in
                // the same way as the category listener.
                sottoCategorieMerceologiche = dbHandler.getSottoCategorieMerceologicheByIdCatmer(prodotto.getIdCategoriaMerceologica());
                sottoCategorieMerceologiche.add(0, new SottoCategoriaMerceologica(0, 0, this.mContext.getResources().getString(R.string.nessuna)));
                list = new ArrayList<>();
                int catmer = 0;
                i = 0;
                for(SottoCategoriaMerceologica r :  sottoCategorieMerceologiche){
                    list.add(r.getDescrizione());
                    if(r.getId() == prodotto.getIdSottoCategoriaMerceologica())
                        catmer = i;
                    i++;
                }
                adapter = new ArrayAdapter<>(this.mContext, R.layout.simple_spinner_item, list);
                spinnerSottocategoriaMerceologica.setAdapter(adapter);
                spinnerSottocategoriaMerceologica.setSelection(catmer);
                barcodes = (ArrayList) dbHandler.getBarcodeByProductId(prodotto.getId(), false);
                spinnerMovimentaMagazzino.setSelection(prodotto.getMagazzino() ? 1 : 0);
                spinnerMovimentaDistinta.setSelection(prodotto.getDistinta() ? 1 : 0);
            }else{
                // A new entry takes the sub-categories of the first category, so
                // categorieMerceologiche must not be empty.
                sottoCategorieMerceologiche = dbHandler.getSottoCategorieMerceologicheByIdCatmer(categorieMerceologiche.get(0).getId());
                sottoCategorieMerceologiche.add(0, new SottoCategoriaMerceologica(0, 0, this.mContext.getResources().getString(R.string.nessuna)));

                list = new ArrayList<>();
                for(SottoCategoriaMerceologica r :  sottoCategorieMerceologiche){
                    list.add(r.getDescrizione());
                }
                adapter = new ArrayAdapter<>(this.mContext, R.layout.simple_spinner_item, list);
                spinnerSottocategoriaMerceologica.setAdapter(adapter);
                spinnerSottocategoriaMerceologica.setSelection(0);
            }

            // The adapters are created only here, after all lookup lists are set. Until then the
            // apply, addListini and addBarcodeItem branches have no adapter to use.
            adapterListini = new ListiniProductAdapter(this.mContext, this.listiniProd, handlerListini);
            adapterBarcode = new BarcodeProductAdapter(this.mContext, barcodes, handlerBarcode);
            listListini.setAdapter(adapterListini);
            listBarcode.setAdapter(adapterBarcode);

            // Sets the stored, generated or copied code, then closes the progress dialog that has
            // covered the form since onPreExecute.
            codice.setText(newCodice);
            this.pd.dismiss();
            // Both cursors go to the end of the trimmed text, and moving focus down from the code
            // field goes to the description field.
            codice.setSelection(codice.getText().toString().trim().length());
            descrizione.setSelection(descrizione.getText().toString().trim().length());
            codice.setNextFocusDownId(descrizione.getId());
        }
    }
}
