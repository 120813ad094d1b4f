package it.brasabex.mobipos.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.movristo.RowRistoCustomAdapter;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.CalculatorDialog;
import it.brasabex.mobipos.dialogs.CallIncomingDialog;
import it.brasabex.mobipos.dialogs.CambioContiBancoDialog;
import it.brasabex.mobipos.dialogs.ComandaErrorDialog;
import it.brasabex.mobipos.dialogs.ContenitoriDialog;
import it.brasabex.mobipos.dialogs.EditRowDialog;
import it.brasabex.mobipos.dialogs.ElencoDocumentiCommercialiDialog;
import it.brasabex.mobipos.dialogs.LegendaDialog;
import it.brasabex.mobipos.dialogs.ListiniDialog;
import it.brasabex.mobipos.dialogs.ManceDialog;
import it.brasabex.mobipos.dialogs.ManualRefundDialog;
import it.brasabex.mobipos.dialogs.PulsantiScontiDialog;
import it.brasabex.mobipos.dialogs.RefundDialog;
import it.brasabex.mobipos.dialogs.RistampaComandaCentriProduzioneDialog;
import it.brasabex.mobipos.dialogs.SpostaContoTavoloDialog;
import it.brasabex.mobipos.dialogs.TurniDialog;
import it.brasabex.mobipos.dialogs.banco.ContoDialog;
import it.brasabex.mobipos.dialogs.banco.PaymentsDialog;
import it.brasabex.mobipos.dialogs.cards.fidelity.FidelityCardListDialog;
import it.brasabex.mobipos.dialogs.coupons.CouponsDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.estore.menudigitale.OrdiniDialog;
import it.brasabex.mobipos.dialogs.fiscal.OperazioniCassaDialog;
import it.brasabex.mobipos.dialogs.gestmag.doc.NewEditDocumentoDialog;
import it.brasabex.mobipos.dialogs.gestmag.movimenti.NewMovimentoMagazzinoDialog;
import it.brasabex.mobipos.dialogs.gestmag.scarto.CausaliScartoDialog;
import it.brasabex.mobipos.dialogs.kiosk.MenuKioskDialog;
import it.brasabex.mobipos.dialogs.products.CheckAPesoProductDialog;
import it.brasabex.mobipos.dialogs.products.ProductLiberoDialog;
import it.brasabex.mobipos.dialogs.products.ProductPesoImportDialog;
import it.brasabex.mobipos.dialogs.today.TodayRilevatoreDialog;
import it.brasabex.mobipos.evalue.ActivityCome;
import it.brasabex.mobipos.evalue.CloseOperation;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.evalue.OPComandaType;
import it.brasabex.mobipos.evalue.OpCashierType;
import it.brasabex.mobipos.evalue.ResoType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.interfaces.ICommunication;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.Mancia;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PulsantiSconti;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.comanda.ComandaBase;
import it.brasabex.mobipos.models.comanda.ItemStampaComanda;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.estore.deliverect.OrdineBodyDeliverect;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineBodyMenuDigitale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.estore.mobipos.OrdineBodyEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.TastoFunzione;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.models.vendite.VenditaVoceGenerica;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.mobipos.workers.banco.CheckPrintTallonComandaWorker;
import it.brasabex.mobipos.workers.banco.GestioneOperatoriRequestWorker;
import it.brasabex.mobipos.workers.banco.barcodelistner.BarcodeBilanceWorker;
import it.brasabex.mobipos.workers.banco.waage.BilanciaDirettaCheckout02WaageWorker;
import it.brasabex.mobipos.workers.risto.TrasmettiComandaWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The counter and table sale screen. The sale of the current table (the counter is the table 0
 * of room 0, numbered by its conto) is kept as restaurant movements in the database: this screen
 * adds, lists and totals them, and turns them into a sale document (Venban) when it is paid.
 */
public class TavoloActivity extends BancoAbstractActivity {

    private static final long serialVersionUID = 3561808221453411706L;

    private Sala thisSala;
    private ContiPuntoVendita currentConto;
    private Venban currentVenban;
    private RowRistoCustomAdapter adapter;
    /**
     * Which rows the payment in progress closes: the whole table, or only the rows moved into the
     * bill by the bill dialog.
     */
    private MovTypeConto typePrint = MovTypeConto.ALL;
    private int nTurno = 1;
    private int selectedRow = RecyclerView.NO_POSITION;
    private long numTicket = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity();
    }

    /**
     * Sets up the table, price list, rows and the keys of the operator, then shows the sale.
     */
    @Override
    protected void startActivity() {
        if (thisTavolo == null)
            thisTavolo = new Tavolo(this);
        // The counter works on a conto of the shop: the one handed on, else the first of the
        // operator.
        if (thisTavolo.isBanco()) {
            currentConto = thisTavolo.getConto().getId() != 0 ? thisTavolo.getConto() : getContoFromConf();
            if (currentConto != null)
                thisTavolo.setConto(currentConto);
        }
        thisSala = thisTavolo.getIdSala() != 0 ? dbHandler.getSalaById(thisTavolo.getIdSala()) : null;
        if (thisSala == null)
            thisSala = new Sala(0, getString(R.string.banco));

        idListinoBase = thisSala.getIdListino() != 0 ? thisSala.getIdListino() : pc.getIdListinoVendita();
        updateListino(idListinoBase, false);
        nTurno = Math.max(1, dbHandler.getCurrentTurnoByTavoloAndSalaAndNConto(thisTavolo));
        addCloudOrdini(dbHandler.getListCloudOrdini(thisTavolo.getId(), thisTavolo.getnConto()));

        adapter = new RowRistoCustomAdapter(this, new TreeNode<>());
        adapter.setItemClickListner(this::listViewClickHandler);
        adapter.setItemLongClickListner(this::listViewLongClickHandler);
        listview.setLayoutManager(new LinearLayoutManager(this));
        listview.setAdapter(adapter);

        View.OnClickListener payHandler = view -> {
            int id = view.getId();
            if (id == R.id.scontrinoContanti || id == R.id.scontrinoContanti2)
                checkInsertMance(CloseOperation.CONTANTI);
            else if (id == R.id.scontrinoCarte || id == R.id.scontrinoCarte2)
                checkInsertMance(CloseOperation.CARTE);
            else if (id == R.id.subtotal || id == R.id.subtotal2)
                checkInsertMance(CloseOperation.SUBTOTAL);
            else if (id == R.id.mult)
                multiplierHandler();
            else if (id == R.id.cancel)
                cancelHandler();
        };
        for (View v : new View[]{scontrinoContanti, scontrinoContanti2, scontrinoCarte, scontrinoCarte2, subtotal, subtotal2, btMult, btCancel})
            if (v != null)
                v.setOnClickListener(payHandler);
        dividiConto = findViewById(R.id.dividiConto);
        dividiConto2 = findViewById(R.id.dividiConto2);
        for (Button b : new Button[]{dividiConto, dividiConto2})
            if (b != null)
                b.setOnClickListener(view -> checkInsertMance(CloseOperation.DIVCONTO));

        loadNavigationView();
        // The price-list schedule is checked now and then every 20 s while the screen is loaded.
        checkListinoPianificazione(false);
        if (threadCheckListino.getState() == Thread.State.NEW)
            threadCheckListino.start();
        new TastiFunzioneWorker(this, thisTavolo, thisSala, null).execute();
        setBottomStatusbar();
        reloadRows();
    }

    /**
     * The counter's options menu: once it exists the base sets up its items (drawer, fidelity,
     * fiscal functions, functions, calls, queues, price-list schedule).
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionMenu = menu;
        getMenuInflater().inflate(R.menu.menu_banco, menu);
        optionMenu.findItem(R.id.item_notification).setVisible(false);
        optionMenu.findItem(R.id.item_delivery_notification).setVisible(false);
        reloadCassiereFunction();
        updateFidelity(0);
        loadEliminaCodeView();
        checkPianificazioneActive(thisSala.getId());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_funzioni)
            funzioniQuickAction.show(findViewById(R.id.action_funzioni));
        else if (id == R.id.action_apri_cassetto)
            sendCommandFiscal("APC");
        else if (id == R.id.action_funzioni_fiscale)
            openCashRegisterFunction();
        else if (id == R.id.action_gift_prepagate)
            actionGiftPrepagate();
        else if (id == R.id.action_call) {
            // One waiting call opens at once; of several the operator picks one first.
            JSONArray calls = MobiposController.GetCallsIncoming(this);
            CallIncomingDialog dialog = new CallIncomingDialog(this, calls);
            dialog.setOnDismissListener(d -> {
                if (!StringUtils.isEmpty(dialog.getNumberSelect()))
                    openCallPopUp(dialog.getNumberSelect());
            });
            if (calls.length() > 1)
                dialog.show();
            else
                openCallPopUp(calls.optString(0));
        }
        return true;
    }

    /**
     * The fidelity item: the card chosen in the cards' list goes with the sale.
     */
    @Override
    protected void clickGestioneFidelity() {
        super.clickGestioneFidelity();
        FidelityCardListDialog dialog = new FidelityCardListDialog(this, cassiere, getListino());
        dialog.setOnDismissListener(d -> {
            if (dialog.getFidelitySaleObject() != null) {
                currentFidelitySaleObject = dialog.getFidelitySaleObject();
                updateFidelity(0);
            }
            barcodeRequestFocus();
        });
        dialog.show();
    }

    /* -------------------------------------------------------------------------------
     * RIGHE
     * -------------------------------------------------------------------------------*/

    @Override
    public ArrayList<? extends RigaVenditaAbstract> getRows() {
        return adapter != null ? adapter.getItems() : new ArrayList<MovimentoRisto>();
    }

    private TreeNode<MovimentoRisto> getMovimenti(MovTypeConto type) {
        TreeNode<MovimentoRisto> movimenti = dbHandler.getMovimentBy(thisTavolo, type, false);
        return movimenti != null ? movimenti : new TreeNode<>();
    }

    @Override
    public void reloadRows() {
        if (adapter == null)
            return;
        adapter.resetMovimentiRisto(getMovimenti(MovTypeConto.ALL), false);
        selectedRow = RecyclerView.NO_POSITION;
        updateTotali();
    }

    /**
     * After a saved waste its rows leave the table, as after a paid sale.
     */
    @Override
    public void resetMovimentiLoaded() {
        dbHandler.deleteAllMovimentiRistoBySalaAndTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getnConto());
        dbHandler.updateStatoTavolo(0, thisTavolo.getId(), thisTavolo.getnConto());
        reloadRows();
    }

    /**
     * With a row, the row is added to the list (or replaces the one with its id); null reloads
     * the list from the database. noup leaves the selection where it is.
     */
    @Override
    public void updateRighi(RigaVenditaAbstract nRiga, boolean noup) {
        if (nRiga instanceof MovimentoRisto && adapter != null) {
            int pos = adapter.findItemPos(m -> m.getId() == nRiga.getId());
            if (pos >= 0)
                reloadRows();
            else
                adapter.add((MovimentoRisto) nRiga);
            if (!noup)
                adapter.selectLast();
            listview.scrollToPosition(Math.max(0, adapter.getItemCount() - 1));
            updateTotali();
            writePresentRow(getRows(), nRiga, 0, 0);
        } else
            reloadRows();
        barcodeRequestFocus();
    }

    private void updateTotali() {
        double totale = getTotaleBanco();
        importo_totale.setText(Utils.decimalFormat(totale));
        if (labelPezzi != null)
            labelPezzi.setText(Utils.threeDecimalFormat(getPezzi()));
        checkScontrinoEnabled();
        manageDisplayTotale(totale);
    }

    private double getPezzi() {
        double pezzi = 0;
        for (RigaVenditaAbstract row : getRows())
            if (row.isRowVendita() && row.getQty() > 0)
                pezzi += row.getQty();
        return pezzi;
    }

    @Override
    public RigaVenditaAbstract getLastRow() {
        return adapter != null ? adapter.getLast() : null;
    }

    /**
     * Shows a row that another dialog has stored, marked as the row to copy.
     */
    @Override
    public void addRowToCopy(RigaVenditaAbstract clickRow) {
        reloadRows();
        adapter.setSelectedToCopy(adapter.findItemPos(m -> m.getId() == clickRow.getId()));
    }

    /**
     * Builds a row of this table. The arguments follow the order of the callers: product, VAT,
     * colour, price list, parent row, in-bill flag, type, descriptions, fraction, barcode,
     * discount, quantity, prices, total, turn, menu section, extra-menu and printed flags.
     */
    @Override
    public RigaVenditaAbstract newRigaVendita(long idProdotto, int idIva, int idColore, int idListino, long riferimento, int inConto,
                                              String tipo, String descrizione, String descrizioneEcr, String descComanda, String frazioneMix,
                                              String barcode, double sconto, double qta, double prezzo, double prezzoScontato, double totale,
                                              int turno, long idSezioneMenu, boolean isExtraMenu, boolean stampato) {
        return new MovimentoRisto(idProdotto, idIva, idColore, idListino != 0 ? idListino : getIdListino(), cassiere.getId(), stampato ? 1 : 0, riferimento, inConto,
                thisTavolo.getId(), thisTavolo.getIdSala(), tipo, descrizione, descrizioneEcr, descComanda,
                frazioneMix, barcode, sconto, qta, prezzo, prezzoScontato, totale, DateController.internToday(), DateController.internToday(),
                getNumCardFidelity(), thisTavolo.getnConto(), Math.max(turno, nTurno), 0, getTaraByTaraObj(), 0, 0, "", 0, "", 0, 0, idSezioneMenu, isExtraMenu, 0);
    }

    /**
     * Stores a new row, or updates a stored one; returns its id, -1 when it could not be saved.
     */
    @Override
    public long saveRiga(RigaVenditaAbstract nRiga) {
        if (!(nRiga instanceof MovimentoRisto))
            return -1;
        if (nRiga.getId() > 0)
            return dbHandler.updateMovimentoRistoById((MovimentoRisto) nRiga) ? nRiga.getId() : -1;
        long id = dbHandler.newMovimentoRisto((MovimentoRisto) nRiga);
        if (id > 0)
            nRiga.setId(id);
        return id;
    }

    /**
     * Takes a row (with the rows that refer to it) off the table.
     */
    @Override
    public boolean removeMovimento(MovimentoRisto movimentoRisto) {
        TreeNode<MovimentoRisto> movimenti = getMovimenti(MovTypeConto.ALL);
        int pos = movimenti.findPositionByFilter(m -> m.getId() == movimentoRisto.getId());
        if (pos < 0)
            return false;
        movimenti.removeNodeByPosition(pos);
        riscriviMovimenti(movimenti);
        reloadRows();
        return true;
    }

    /**
     * Leaves on the table only the given rows: the table's rows are deleted and these written
     * again, each child referring to its parent's new id.
     */
    private void riscriviMovimenti(TreeNode<MovimentoRisto> movimenti) {
        dbHandler.deleteAllMovimentiRistoBySalaAndTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getnConto());
        movimenti.doOperationTree((e, parent) -> {
            e.setRiferimento(parent == null ? 0 : parent.getId());
            e.setId(dbHandler.newMovimentoRisto(e));
        });
    }

    /**
     * A tap on a row selects it (the adapter has already done so, the row's position being its
     * tag); a second tap on the same row opens its editor.
     */
    @Override
    public void listViewClickHandler(View v) {
        int pos = v.getTag() instanceof Integer ? (Integer) v.getTag() : RecyclerView.NO_POSITION;
        MovimentoRisto row = adapter.getItem(pos);
        if (row == null)
            return;
        if (pos == selectedRow) {
            EditRowDialog editRowDialog = new EditRowDialog(this, cassiere, thisTavolo, getListino(), row);
            editRowDialog.setOnDismissListener(d -> {
                if (editRowDialog.getNewSelectedVenbanRow() != null)
                    saveRiga(editRowDialog.getNewSelectedVenbanRow());
                reloadRows();
            });
            editRowDialog.show();
        }
        selectedRow = pos;
        manageDisplayNewRow(row);
    }

    /**
     * A long tap on a row voids it, once confirmed, when the operator may delete rows.
     */
    private boolean listViewLongClickHandler(View v) {
        MovimentoRisto row = adapter.getItem(v.getTag() instanceof Integer ? (Integer) v.getTag() : RecyclerView.NO_POSITION);
        if (row == null || !cassiere.getDeleteRigo())
            return false;
        ConfirmDialog dialog = new ConfirmDialog(this, R.string.warning, R.string.deleterowSelected);
        dialog.setPositiveButton(R.string.confirm, view -> {
            MobiposController.deleteRow(this, thisTavolo, cassiere, row, getString(R.string.delete));
            removeMovimento(row);
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
        return true;
    }

    /* -------------------------------------------------------------------------------
     * PRODOTTI
     * -------------------------------------------------------------------------------*/

    @Override
    public void doOneClick(View view) {
        if (view.getTag() instanceof Prodotto)
            doOneClick((Prodotto) view.getTag(), false);
    }

    /**
     * Adds a product to the table: the typed price (after an X) or the price list's price, for
     * the pending quantity; a product without a price asks for it. A product sold by weight is
     * weighed: straight on the till's Checkout02 scale when its weight is acquired directly, else
     * in the weighing dialog. A refund turns the row into a returned one.
     */
    @Override
    public void doOneClick(Prodotto prodotto, boolean previewVenban) {
        if (isLockedProducts()) {
            showDialogWrongFunction();
            return;
        }
        if (prodotto.getaPeso() && pc.getModelloBilancia().isWaage() && pc.getModelloBilancia().getTipoAcquisizionePeso() == 1) {
            new BilanciaDirettaCheckout02WaageWorker(this, prodotto).execute();
            return;
        }
        if (prodotto.getaPeso()) {
            ProductPesoImportDialog dialog = new ProductPesoImportDialog(this, cassiere, prodotto, pc, dbHandler.getPriceDetails(getListino(), prodotto.getId()),
                    dbHandler.getPromozioniByIdProdotto(prodotto.getId()), currentFidelitySaleObject);
            dialog.setOnDismissListener(d -> {
                if (dialog.getQtyTot() > 0)
                    addProdotto(prodotto, dialog.getQtyTot(), dialog.getPriceAkg(), dialog.getPrezzoTot());
                barcodeRequestFocus();
            });
            dialog.show();
            return;
        }
        double prezzo = getTotaleDigit() > 0 ? getTotaleDigit() : prodotto.getPrice();
        if (prezzo > 0) {
            addProdotto(prodotto, prezzo);
            return;
        }
        ProductLiberoDialog dialog = new ProductLiberoDialog(this, prodotto, getListino());
        dialog.setOnDismissListener(d -> {
            if (dialog.isEdited())
                addProdotto(prodotto, dialog.getPrezzoTot());
            barcodeRequestFocus();
        });
        dialog.show();
    }

    private void addProdotto(Prodotto prodotto, double prezzo) {
        addProdotto(prodotto, qty, prezzo, Precision.round(prezzo * qty, getDecimali(), BigDecimal.ROUND_HALF_UP));
    }

    /**
     * The row of a product for the given quantity and total (a weighed product: its weight and
     * amount).
     */
    private void addProdotto(Prodotto prodotto, double quantita, double prezzo, double totale) {
        double qta = reso.isActive() ? -Math.abs(quantita) : quantita;
        String tipo = reso.isActive() ? RigaVenditaAbstract.TIPO_RESO : (ao.isModuloRistorazione() ? RigaVenditaAbstract.TIPO_PIETANZA : RigaVenditaAbstract.TIPO_VENDITA);
        RigaVenditaAbstract riga = newRigaVendita(prodotto.getId(), prodotto.getIdIva(), 0, getIdListino(), 0, 0, tipo,
                prodotto.getDescrizione(), prodotto.getDescrizioneScontrino(), prodotto.getDescrizioneComanda(), "", "", 0, qta, prezzo, prezzo,
                reso.isActive() ? -Math.abs(totale) : totale, nTurno, 0, false, false);
        if (saveRiga(riga) > 0) {
            MainLogger.getInstance(this).writeLog(cassiere, "INSERITO PRODOTTO " + prodotto.getDescrizione() + " - " + qta + " X " + prezzo);
            updateRighi(riga, false);
        } else
            showErrorDialogAndBarcodeFocus();
        qty = 1;
        if (!reso.isActive())
            resetDigits();
    }

    @Override
    public void launchBarcodeBilance(Barcode barcodeBilance) {
        new BarcodeBilanceWorker(this, barcodeBilance, null).execute();
    }

    /* -------------------------------------------------------------------------------
     * TOTALI
     * -------------------------------------------------------------------------------*/

    private static double sum(ArrayList<? extends RigaVenditaAbstract> rows, boolean menoMance) {
        double totale = 0;
        for (RigaVenditaAbstract row : rows)
            if (!menoMance || !row.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_MANCE))
                totale += row.getTotale();
        return Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public double getTotaleBanco() {
        return sum(getRows(), false);
    }

    @Override
    public double getTotaleBancoMenoMance() {
        return sum(getRows(), true);
    }

    @Override
    public double getTotaleBancoInConto() {
        return dbHandler.getTotaleTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getnConto(), MovTypeConto.INCONTO);
    }

    @Override
    public double getTotaleBancoInContoMenoMance() {
        return sum(getMovimenti(MovTypeConto.INCONTO).toValueList(), true);
    }

    @Override
    public double getTotaleBancoNotInconto() {
        return dbHandler.getTotaleTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getnConto(), MovTypeConto.NONINCONTO);
    }

    /**
     * Taxable amount of the rows of the given kind: each row's total without its VAT.
     */
    @Override
    public double getTotaleImponibile(MovTypeConto venditaProdotti) {
        double imponibile = 0;
        for (MovimentoRisto row : getMovimenti(venditaProdotti).toValueList()) {
            double aliquota = dbHandler.getAliquotaIvaById(row.getIdIva()) != null ? dbHandler.getAliquotaIvaById(row.getIdIva()).getAliquota() : 0;
            imponibile += row.getTotale() / (1 + aliquota / 100);
        }
        return Precision.round(imponibile, 2, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public int getCoperti(boolean findOnTavolo) {
        if (!findOnTavolo)
            return 0;
        return dbHandler.getCopertiFromTavoloAndSala(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getnConto(), typePrint == MovTypeConto.INCONTO);
    }

    @Override
    public boolean haveReso() {
        for (RigaVenditaAbstract row : getRows())
            if (row.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_RESO))
                return true;
        return false;
    }

    @Override
    public boolean onlyReso() {
        boolean reso = false;
        for (RigaVenditaAbstract row : getRows()) {
            if (row.isRowVendita() && !row.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_RESO))
                return false;
            reso |= row.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_RESO);
        }
        return reso;
    }

    /**
     * True when a returned row is of a product left out of the fiscal receipt.
     */
    @Override
    public boolean haveResoEscludiFiscali() {
        for (RigaVenditaAbstract row : getRows()) {
            if (row.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_RESO) && row.getIdProdotto() > 0) {
                Prodotto p = dbHandler.getProductById(row.getIdProdotto(), pv.getCountryId());
                if (p != null && p.getEscludiFiscale())
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean prodottoEsclusoFiscale(boolean printArt) {
        for (RigaVenditaAbstract row : getRows()) {
            if (row.getIdProdotto() > 0 && row.isRowVendita()) {
                Prodotto p = dbHandler.getProductById(row.getIdProdotto(), pv.getCountryId());
                if (p != null && p.getEscludiFiscale() == printArt)
                    return true;
            }
        }
        return false;
    }

    /**
     * A negative document may be closed only while a refund is in progress.
     */
    @Override
    public boolean canCloseNegative() {
        return reso.isActive() || manualRefund != null;
    }

    @Override
    public boolean removeArrotondamento() {
        boolean removed = false;
        for (RigaVenditaAbstract row : new ArrayList<>(getRows())) {
            if (row.getDescrizioneProdotto().equals(MobiposController.descrizioneArrotondamentoScontrino(this, pc.getTipoArrotondamento()))) {
                removeMovimento((MovimentoRisto) row);
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public boolean havePrelievi() {
        for (RigaVenditaAbstract row : getRows())
            if (row.getTipo().equalsIgnoreCase(RigaVenditaAbstract.TIPO_VENDITA_PRELIEVO))
                return true;
        return false;
    }

    /**
     * The service row of the room's percentage on the rows of the given kind, or null when the
     * room has no service.
     */
    @Override
    public MovimentoRisto getServizio(MovTypeConto exec) {
        if (thisSala == null || thisSala.getServizioPerc() <= 0)
            return null;
        double totale = 0;
        for (MovimentoRisto row : getMovimenti(exec).toValueList())
            if (row.isRowVendita())
                totale += row.getTotale();
        double servizio = Precision.round(totale * thisSala.getServizioPerc() / 100, 2, BigDecimal.ROUND_HALF_UP);
        if (servizio <= 0)
            return null;
        return (MovimentoRisto) newRigaVendita(0, pc.getIdIvaServizio(), 0, getIdListino(), 0, exec == MovTypeConto.INCONTO ? 1 : 0, RigaVenditaAbstract.TIPO_SERVIZIO,
                getString(R.string.servizio), getString(R.string.servizio), getString(R.string.servizio), "", "", 0, 1, servizio, servizio, servizio, 1, 0, false, true);
    }

    @Override
    protected MovimentoRisto checkServizioAutomatico(double totalScontrino, boolean isRestoOrServito) {
        if (thisSala != null && thisSala.isServizioAutomatico() && totalScontrino > 0 && !dbHandler.containsServizio(thisTavolo, typePrint))
            return getServizio(typePrint);
        return null;
    }

    /* -------------------------------------------------------------------------------
     * CONTO / TAVOLO / VENDITA
     * -------------------------------------------------------------------------------*/

    @Override
    public Tavolo getCurrentTavolo() {
        return thisTavolo;
    }

    @Override
    public Sala getCurrentSala() {
        return thisSala;
    }

    @Override
    public ContiPuntoVendita getCurentConto() {
        return currentConto;
    }

    @Override
    public void caricaNumeroConto() {
        if (labelConto != null)
            labelConto.setText(thisTavolo.isBanco() ? thisTavolo.getDescrizioneConto() : thisSala.getDescrizione() + " - " + thisTavolo.getDescrizione());
    }

    /**
     * Switches the counter to the given conto and shows its rows.
     */
    @Override
    public void completeLoadConto(ContiPuntoVendita conto) {
        if (conto != null && thisTavolo.isBanco()) {
            currentConto = conto;
            thisTavolo.setConto(conto);
        }
        currentVenban = null;
        caricaNumeroConto();
        reloadRows();
    }

    @Override
    public MovTypeConto getTypePrint() {
        return typePrint;
    }

    /**
     * The sale document of the payment in progress, with the rows being paid written into it. A
     * document not yet completed is made again, so it always holds the rows as they are now.
     */
    @Override
    public Venban getCurrentVenban() {
        if (currentVenban != null && !currentVenban.getCompleted())
            dbHandler.deleteVenbanById(currentVenban, getClass().getSimpleName(), cassiere, false);
        TreeNode<MovimentoRisto> movimenti = getMovimenti(typePrint);
        double totale = 0, scontato = 0, pezzi = 0;
        for (MovimentoRisto row : movimenti.toValueList()) {
            if (row.isRowVendita() && row.getQty() > 0)
                pezzi += row.getQty();
            scontato += row.getPrezzoScontato() * row.getQty();
            totale += row.getTotale();
        }
        currentVenban = new Venban(ao, 0, 0, 0, 0, 0, 0, 0, 0, cassiere, pezzi, Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP), thisTavolo, "PR", "",
                Precision.round(scontato, 2, BigDecimal.ROUND_HALF_UP), getClienteByConto() != null ? getClienteByConto().getId() : 0, getNumTicket(), 0,
                new ArrayList<>(), 0, false, 0, new it.brasabex.mobipos.models.vendite.VenbanFidelity(), 0, pc.getSerieScontrino());
        for (it.brasabex.mobipos.models.CloudOrdini ordine : listOfCloudOrdini)
            currentVenban.setIdOrdine(ordine);
        currentVenban.setId(dbHandler.newVenban(currentVenban));
        MobiposController.writeVenbanMovRisto(this, currentVenban, pc, pv, getIdListino(), getTaraByTaraObj(), movimenti);
        return currentVenban;
    }

    @Override
    public Venban getLastVenban() {
        return dbHandler.getLastVenbanPrintable();
    }

    @Override
    public long getNumTicket() {
        return numTicket;
    }

    /**
     * Closes a sale whose document is already complete, as the split bill does for its last part.
     */
    @Override
    public boolean completeOperation(Venban venban, OpCashierType operationCassiere) {
        closeOperation(venban, venban.getTotale(), typePrint == MovTypeConto.INCONTO, operationCassiere);
        return true;
    }

    /**
     * After the base closing, the rows paid leave the table and the next sale starts.
     */
    @Override
    public void closeOperation(Venban venban, double totalPayment, boolean pagatoConto, OpCashierType op) {
        super.closeOperation(venban, totalPayment, pagatoConto, op);
        if (typePrint == MovTypeConto.ALL) {
            dbHandler.deleteAllMovimentiRistoBySalaAndTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getnConto());
            dbHandler.updateStatoTavolo(0, thisTavolo.getId(), thisTavolo.getnConto());
        } else
            riscriviMovimenti(getMovimenti(MovTypeConto.NONINCONTO));
        dbHandler.deleteOrdiniCloud(listOfCloudOrdini);
        resetCloudOrdini();
        resetFidelityCard();
        currentVenban = null;
        numTicket = 0;
        reloadRows();
        logOutOperatoreByOperation(op);
    }

    @Override
    public void startBillAndReload() {
        currentVenban = null;
        typePrint = MovTypeConto.ALL;
        reloadRows();
        barcodeRequestFocus();
    }

    @Override
    public ItemFiscaleStampa getItemFiscaleStampa(Venban venban, String cfScontrinoParlante, double contanti, double carte, double credito, double assegni,
                                                  double resto, int numOfCoperti, HashMap<String, ElectronicPaymentStructure> payments,
                                                  VenditaVoceGenerica voceGenerica, String emailScontrinoDigitale, boolean isContoRomana) {
        return new ItemFiscaleStampa(cassiere, pc, pv, venban, thisTavolo, thisSala, dbHandler.getVenbanRowsBy(venban.getId()), cfScontrinoParlante, getFidelity(),
                contanti, carte, credito, assegni, resto, numOfCoperti, payments, listOfCloudOrdini, voceGenerica, emailScontrinoDigitale, cardBasicInserted, isContoRomana);
    }

    /* -------------------------------------------------------------------------------
     * PAGAMENTI
     * -------------------------------------------------------------------------------*/

    @Override
    protected void stampaScontrinoContanti(double importo) {
        super.stampaScontrinoContanti(importo);
        Venban venban = getCurrentVenban();
        venban.setTipoPagamento(1);
        double resto = importo > venban.getTotale() ? Utils.substract(importo, venban.getTotale()) : 0;
        stampaFiscale(getItemFiscaleStampa(venban, "", venban.getTotale(), 0, 0, 0, resto, getCoperti(true), new HashMap<>(), null, "", false));
    }

    @Override
    protected void stampaScontrinoCarte() {
        super.stampaScontrinoCarte();
        Venban venban = getCurrentVenban();
        venban.setTipoPagamento(2);
        stampaFiscale(getItemFiscaleStampa(venban, "", 0, venban.getTotale(), 0, 0, 0, getCoperti(true), electronicPaymentsPaid, null, "", false));
    }

    private void stampaFiscale(ItemFiscaleStampa item) {
        lockProdotti = true;
        fiscalController = new FiscalController(this, pc.getModelloEcr());
        fiscalController.stampaFiscaleSingolo(item, new FiscalController.IStampaFiscale() {
            @Override
            public void SuccessOperation(double resto, boolean errorEliminaCode, String message) {
                unLockProduct();
                completeVenban(resto, item.getVenban(), "SC", false, OpCashierType.ALTRO);
                if (!message.isEmpty())
                    MessageController.generateMessage(TavoloActivity.this, DialogType.WARNING, message);
            }

            @Override
            public void ErrorOperation(int i, String notExec) {
                errorOperationDialog(i, notExec);
            }
        });
    }

    /**
     * Before a payment an operator who confirms weighed products checks their weights and amounts
     * (CheckAPesoProductDialog); the payment goes on once they are confirmed.
     */
    @Override
    protected void checkInsertMance(CloseOperation closeOperation) {
        ArrayList<MovimentoRisto> righe = getMovimenti(MovTypeConto.ALL).toValueList();
        if (!cassiere.isConfermaProdAPeso() || righe.stream().noneMatch(r -> dbHandler.isPesoProduct(r.getIdProdotto()))) {
            super.checkInsertMance(closeOperation);
            return;
        }
        CheckAPesoProductDialog dialog = new CheckAPesoProductDialog(this, cassiere, righe, pc, pv, currentFidelitySaleObject);
        dialog.setOnDismissListener(d -> {
            reloadRows();
            if (!dialog.isClose())
                super.checkInsertMance(closeOperation);
        });
        dialog.show();
    }

    /**
     * After the payment checks: the subtotal opens the payments dialog, the bill split the bill
     * dialog.
     */
    @Override
    protected int clickSubTotal(CloseOperation closeOperation) {
        int res = super.clickSubTotal(closeOperation);
        if (res == 0)
            return res;
        if (closeOperation == CloseOperation.DIVCONTO) {
            typePrint = MovTypeConto.INCONTO;
            ContoDialog contoDialog = ContoDialog.instance(this, thisTavolo, thisSala);
            contoDialog.setOnDismissListener(d -> startBillAndReload());
            contoDialog.show(getSupportFragmentManager());
        } else {
            if (paymentsDialog != null && PaymentsDialog.isLoaded())
                return res;
            paymentsDialog = PaymentsDialog.instance(this);
            paymentsDialog.setOnDismissListener(d -> {
                paymentsDialog = null;
                reloadRows();
            });
            paymentsDialog.show(getSupportFragmentManager());
        }
        return res;
    }

    /**
     * Before a single payment the till's rounding is added as a row (the legal cash rounding only
     * for cash); a sale of returns only is not rounded. Rounding an already rounded total adds
     * nothing.
     */
    @Override
    protected void checkArrotondamentoEAsporto(boolean isFromFunction, double totaleScontrinoCorrenteArrotondamento, boolean haveScontrinoDeliveryAndScontrinoBancone) {
        if (!isFromFunction)
            applicaArrotondamentoAndService(totaleScontrinoCorrenteArrotondamento, haveScontrinoDeliveryAndScontrinoBancone, true, false);
    }

    /**
     * Applies the fidelity discount, then goes on with the payment: cash through the drawer or
     * straight to the receipt, cards through the terminal or straight to the receipt.
     */
    @Override
    protected void checkFidelityCard(CloseOperation resto, boolean haveResto) {
        if (currentFidelitySaleObject != null)
            calculateScontoFidelity();
        switch (resto) {
            case CONTANTI:
                if (checkDrawerIsActive())
                    pagamentoContantiCassetto(false);
                else {
                    // Cash typed before the key is what the customer gives: less than the total is
                    // refused, more gives change.
                    double digit = getTotaleDigit();
                    if (haveResto && digit > 0 && digit < getTotaleBanco())
                        MessageController.generateMessage(this, DialogType.WARNING, R.string.totalDigit, view -> resetDigits());
                    else
                        stampaScontrinoContanti(haveResto && digit > 0 ? digit : getTotaleBanco());
                }
                break;
            case CARTE:
                if (activeElettronics()) {
                    progressPos = new CustomProgressDialog(this, R.string.waiting, R.string.loadingOperation);
                    progressPos.show();
                    launchPaymentPos(getTotaleBanco());
                } else
                    stampaScontrinoCarte();
                break;
            default:
                break;
        }
    }

    @Override
    protected void calculateScontoFidelity() {
        updateFidelityRow();
    }

    /**
     * Recounts the points the fidelity card earns with the rows of the sale.
     */
    @Override
    public void updateFidelityRow() {
        if (currentFidelitySaleObject != null)
            currentFidelitySaleObject.calcValPuntiByMov(dbHandler, getMovimenti(typePrint).toValueList());
    }

    @Override
    public void resetFidelityCard() {
        currentFidelitySaleObject = null;
        updateFidelity(0);
    }

    @Override
    public void updatePuntiFidelity(double fidelityRead) {
        updateFidelityRow();
        setBottomStatusbar();
    }

    @Override
    public void checkListinoPianificazione(boolean force) {
        pianificazioneActive = dbHandler.getPianificazioneCurrent(thisSala.getId());
        int idListino = pianificazioneActive != null ? pianificazioneActive.getIdListino() : idListinoBase;
        if (force || idListino != getIdListino())
            updateListino(idListino, true);
    }

    @Override
    protected RecyclerView.OnScrollListener getListSync() {
        return new RecyclerView.OnScrollListener() {
        };
    }

    /* -------------------------------------------------------------------------------
     * OPERATORI / STATUS BAR
     * -------------------------------------------------------------------------------*/

    /**
     * With operator management the operator's counter rows left open on the other tills of the shop are asked for
     * first (GestioneOperatoriRequestWorker); the operator changes here whether they could all be asked or not.
     */
    @Override
    public void changeOperatorRequest(Cassiere cassiere) {
        if (!pv.getGestioneOperatori()) {
            changeOperator(cassiere);
            return;
        }
        new GestioneOperatoriRequestWorker(this, cassiere, new ICommunication() {
            @Override
            public void SuccessCommunication() {
                changeOperator(cassiere);
            }

            @Override
            public void ErrorCommunication(int response) {
                changeOperator(cassiere);
            }
        }).execute();
    }

    private void changeOperator(Cassiere cassiere) {
        MainLogger.getInstance(this).writeLog(cassiere, "CAMBIO OPERATORE " + this.cassiere.getId() + " -> " + cassiere.getId());
        this.cassiere = cassiere;
        dbHandler.setLoggedInCassiere(cassiere.getId());
        if (thisTavolo.isBanco() && pv.getGestioneOperatori()) {
            currentConto = getContoFromConf();
            if (currentConto != null)
                thisTavolo.setConto(currentConto);
        }
        currentVenban = null;
        new TastiFunzioneWorker(this, thisTavolo, thisSala, null).execute();
        setBottomStatusbar();
        reloadRows();
    }

    /**
     * Leaving a table or the counter opened from the rooms: a table's unsent rows go out with the operator's automatic
     * order print (trasmettiComanda); the counter's order goes out without paying as the till and the operator print it
     * (CheckPrintTallonComandaWorker, with the sale document of the rows for the queue tickets and the ticket number).
     * Then the room map opens again.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START) || getIntent().getSerializableExtra("SRZ_ACTIVITY_COME") != ActivityCome.GESTIONESALE) {
            super.onBackPressed();
            return;
        }
        if (!thisTavolo.isBanco()) {
            if (cassiere.isStampaComandaAutomatica() && (dbHandler.checkMovimentiRistoToTrasmit(thisTavolo, MovTypeConto.ALL)
                    || dbHandler.checkMovimentiRistoToTrasmitAtKitchen(thisTavolo, MovTypeConto.ALL)))
                trasmettiComanda(null);
            else
                ActivityController.goTo(this, createIntent(GestioneSaleActivity.class));
            return;
        }
        Venban venban = getCurrentVenban();
        new CheckPrintTallonComandaWorker(this, thisTavolo, thisSala, venban, cassiere, reply -> {
            dbHandler.deleteVenbanById(venban, getClass().getSimpleName(), cassiere, false);
            ActivityController.goTo(this, createIntent(GestioneSaleActivity.class));
        }, false).execute();
    }

    /**
     * Sends the table's unsent rows to its order printers and kitchen monitors, then opens the room map again; after
     * a failure the devices picked in ComandaErrorDialog are sent to again.
     */
    private void trasmettiComanda(ArrayList<ComandaBase> reprint) {
        new TrasmettiComandaWorker(this, new ItemStampaComanda(pc, pv, thisTavolo, thisSala, cassiere, getNumTicket(), false, reprint, new ArrayList<>(), response -> {
            if (response.getErrorCode() != -4 && (response.getErrorCode() != 0 || !response.getResponseItems().isEmpty())) {
                ComandaErrorDialog dialog = new ComandaErrorDialog(this, response, OPComandaType.SENDCOMANDA);
                dialog.setOnDismissListener(d -> {
                    if (dialog.getComandToRePrint() == null)
                        ActivityController.goTo(this, createIntent(GestioneSaleActivity.class));
                    else
                        trasmettiComanda(dialog.getComandToRePrint());
                });
                dialog.show();
                return;
            }
            MessageController.generateMessage(this, true, DialogType.SUCCESS, response.getErrorCode() == -4
                    ? OPComandaType.SENDCOMANDA.getNotFoundMessage(this) : OPComandaType.SENDCOMANDA.getSuccessMessage(this));
            ActivityController.goTo(this, createIntent(GestioneSaleActivity.class));
        })).execute();
    }

    @Override
    public void setBottomStatusbar() {
        if (labelCassiere != null && cassiere != null)
            labelCassiere.setText(cassiere.getNominativo());
        if (labelTurno != null)
            labelTurno.setText(String.valueOf(nTurno));
        if (labelVendita != null)
            labelVendita.setText(String.valueOf(getLastNumberSc() + 1));
        updateLabelListino(getIdListino());
        caricaNumeroConto();
    }

    /* -------------------------------------------------------------------------------
     * ORDINI
     * -------------------------------------------------------------------------------*/

    /**
     * Adds the products of a kiosk order (the order as the e-store service gives it) to the
     * table; the second argument is the label of the fidelity discount.
     */
    @Override
    public void completeOrderKiosk(JSONObject js, String receiptPrinter) throws JSONException {
        JSONObject order = js.getJSONObject("order");
        MainLogger.getInstance(this).writeLog(cassiere, "ORDINE KIOSK IN VENDITA " + order.optString("id") + " - " + receiptPrinter);
        JSONArray prodotti = order.getJSONArray("prodotti");
        for (int i = 0; i < prodotti.length(); i++) {
            OrdineBodyEstore row = new OrdineBodyEstore(prodotti.getJSONObject(i), order.optLong("id"));
            addRowOrdine(row.getIdProdotto(), row.getDescrizioneProdotto(), row.getPrezzoSingolo(), row.getQty());
        }
        reloadRows();
    }

    /**
     * Adds the products of an e-store order to the table.
     */
    @Override
    public void completeTrasferisciOrdineEstore(OrdineEstore currentOrdineEstore, String mailPrinter) {
        addOrdineCloud(new CloudOrdini(currentOrdineEstore.getId(), TipoOrdineCloud.DELIVERY_MOBIPOS, thisTavolo.getId(), thisTavolo.getnConto(), currentOrdineEstore.getPuntiUsati(),
                currentOrdineEstore.getDataOrdine(), currentOrdineEstore.getNome() + " " + currentOrdineEstore.getCognome(), currentOrdineEstore.getNote(), currentOrdineEstore.getTipoPagamento(),
                currentOrdineEstore.getId(), CloudOrdini.sourceMobipos, 1, currentOrdineEstore.getTipoConsegna(), currentOrdineEstore.getEmail(), currentOrdineEstore.getIndirizzoConsegna(),
                currentOrdineEstore.getTelefono()));
        for (OrdineBodyEstore row : currentOrdineEstore.getProdotti())
            addRowOrdine(row.getIdProdotto(), row.getDescrizioneProdotto(), row.getPrezzoSingolo(), row.getQty());
        addServizioOrdine(R.string.delivery, currentOrdineEstore.getImportoConsegna());
        reloadRows();
    }

    @Override
    protected void TrasferisciOrdineInVendita(OrdineDeliverect ordini) {
        addOrdineCloud(new CloudOrdini(ordini.getId(), TipoOrdineCloud.DELIVERECT, thisTavolo.getId(), thisTavolo.getnConto(), 0, ordini.getCreated(),
                ordini.getCustomerDeliverect().getName(), ordini.getNote(), ordini.getPaymentDeliverect().getPaymentType(), ordini.getId(), CloudOrdini.sourceDeliverect, 1,
                ordini.getOrderType(), ordini.getCustomerDeliverect().getEmail(), "", ordini.getCustomerDeliverect().getPhone()));
        for (OrdineBodyDeliverect row : ordini.getProdotti())
            addRowOrdine(row.getIdProdotto(), row.getDescrizioneProdotto(), row.getPrice(), row.getQty());
        addServizioOrdine(R.string.costiService, ordini.getPaymentDeliverect().getServiceCharge());
        addServizioOrdine(R.string.speseDelivery, ordini.getPaymentDeliverect().getDeliveryCost());
        addServizioOrdine(R.string.costiTrasnfer, ordini.getPaymentDeliverect().getBagFee());
        reloadRows();
    }

    @Override
    protected void TrasferisciOrdineInVendita(OrdineMenuDigitale ordini) {
        addOrdineCloud(new CloudOrdini(ordini.getId(), TipoOrdineCloud.MENU_DIGITALE, thisTavolo.getId(), thisTavolo.getnConto(), 0, ordini.getDataOrdine(),
                ordini.getRiferimento(), ordini.getNote(), ordini.getTipoPagamento(), ordini.getNumero(), ordini.getSource(), 1, 0, ordini.getEmail(), "", ""));
        for (OrdineBodyMenuDigitale row : ordini.getProdotti())
            addRowOrdine(row.getIdProdotto(), row.getDescrizioneProdotto(), row.getPrezzoSingolo(), row.getQty());
        addServizioOrdine(R.string.costiService, ordini.getTotaleServizio());
        reloadRows();
    }

    /**
     * Ties an order taken into the sale to it and to its table (the order dialogs accept no
     * other while it is there; the sale document carries it).
     */
    private void addOrdineCloud(CloudOrdini ordine) {
        addCloudOrdini(ordine);
        dbHandler.updateOrdiniCloud(ordine);
    }

    /**
     * One row of an order, with the VAT of its product.
     */
    private void addRowOrdine(long idProdotto, String descrizione, double prezzo, double qta) {
        Prodotto prodotto = idProdotto > 0 ? dbHandler.getProductById(idProdotto, pv.getCountryId()) : null;
        RigaVenditaAbstract riga = newRigaVendita(idProdotto, prodotto != null ? prodotto.getIdIva() : 0, 0, getIdListino(), 0, 0, RigaVenditaAbstract.TIPO_VENDITA,
                descrizione, descrizione, descrizione, "", "", 0, qta, prezzo, prezzo, Precision.round(prezzo * qta, 2, BigDecimal.ROUND_HALF_UP), nTurno, 0, false, false);
        saveRiga(riga);
    }

    /**
     * A service or delivery amount of an order, as a service row of its own.
     */
    private void addServizioOrdine(int descrizione, double importo) {
        if (importo != 0)
            addRowServizioFromOrdine(getString(descrizione), importo, importo, 1, RigaVenditaAbstract.TIPO_SERVIZIO, 0);
    }

    @Override
    protected void checkAsportoCall(String tipo, Cliente cliente) {
        MainLogger.getInstance(this).writeLog(cassiere, "CHIAMATA " + tipo + (cliente != null ? " - " + cliente.getId() : ""));
    }

    /* -------------------------------------------------------------------------------
     * TASTI FUNZIONE
     * -------------------------------------------------------------------------------*/

    @Override
    public void doTastoFuzioneOperation(TastoFunzione.Operazione tastoFuncPressed) {
        MainLogger.getInstance(this).writeLog(cassiere, "TASTO FUNZIONE " + tastoFuncPressed);
        try {
            switch (tastoFuncPressed) {
                case REPRINT_COMANDA:
                    new RistampaComandaCentriProduzioneDialog(this).show();
                    break;
                case SPOSTA_CONTO_TAVOLO: {
                    SpostaContoTavoloDialog dialog = new SpostaContoTavoloDialog(this, thisTavolo.getnConto(), cassiere);
                    dialog.setOnDismissListener(d -> startBillAndReload());
                    dialog.show();
                    break;
                }
                case STAMPA_TURNO:
                    new TurniDialog(this, thisTavolo, thisSala, pc, pv, thisTavolo.getnConto(), cassiere).show();
                    break;
                case AVANZA_TURNO:
                    nTurno++;
                    dbHandler.updateAvanzaTurnoByTavoloAndNConto(thisTavolo, nTurno);
                    setBottomStatusbar();
                    break;
                case SERVIZIO_PERC: {
                    MovimentoRisto servizio = getServizio(MovTypeConto.ALL);
                    if (servizio != null && saveRiga(servizio) > 0)
                        updateRighi(servizio, true);
                    else
                        showDialogWrongFunction();
                    break;
                }
                case LASAGNA_MARKETING:
                case COUPONS: {
                    CouponsDialog dialog = new CouponsDialog(this, cassiere, getNumCardFidelity(), getTotaleBanco(), tastoFuncPressed == TastoFunzione.Operazione.LASAGNA_MARKETING);
                    dialog.setOnDismissListener(d -> {
                        if (dialog.getCoupon() != null) {
                            RigaVenditaAbstract riga = newRigaVendita(0, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getnConto(), 0), 0, getIdListino(), 0, 0,
                                    RigaVenditaAbstract.TIPO_SCONTO_COUPON, getString(R.string.scoCoupon), getString(R.string.scoCoupon), "", "", dialog.getCoupon().getCoupon(),
                                    0, 1, -dialog.getCoupon().getValore(), -dialog.getCoupon().getValore(), -dialog.getCoupon().getValore(), nTurno, 0, false, true);
                            if (saveRiga(riga) > 0) {
                                dbHandler.writeVenbanCouponRisto(dialog.getCoupon(), riga.getId());
                                updateRighi(riga, true);
                            }
                        }
                        barcodeRequestFocus();
                    });
                    dialog.show();
                    break;
                }
                case RILEVAZIONI:
                    new TodayRilevatoreDialog(this).show();
                    break;
                case IMPORT_SELFORDER: {
                    OrdiniDialog dialog = new OrdiniDialog(this, cassiere, haveCloudOrdini(), pc);
                    dialog.setOnDismissListener(d -> {
                        if (dialog.getSelectedOrdineMenuDigitale() != null)
                            TrasferisciOrdineInVendita(dialog.getSelectedOrdineMenuDigitale());
                    });
                    dialog.show();
                    break;
                }
                case IMPORT_KIOSK:
                    new MenuKioskDialog(this, cassiere).show();
                    break;
                case IMPORT_DOC_COMMERCIALE: {
                    ElencoDocumentiCommercialiDialog dialog = new ElencoDocumentiCommercialiDialog(this, cassiere);
                    dialog.setOnDismissListener(d -> {
                        Venban venban = dialog.getVenban();
                        if (venban != null) {
                            for (RigaVenditaAbstract row : dbHandler.getVenbanRowsBy(venban.getId()).toValueList()) {
                                RigaVenditaAbstract riga = newRigaVendita(row.getIdProdotto(), row.getIdIva(), row.getIdColore(), row.getIdListino(), 0, 0, row.getTipo(),
                                        row.getDescrizioneProdotto(), row.getDescrizioneProdottoEcr(), row.getDescrizioneProdotto(), row.getFrazioneMix(), row.getBarcode(),
                                        row.getSconto(), row.getQty(), row.getPrezzo(), row.getPrezzoScontato(), row.getTotale(), nTurno, 0, false, true);
                                saveRiga(riga);
                            }
                            reloadRows();
                        }
                    });
                    dialog.show();
                    break;
                }
                case RESO:
                    if (reso.isActive()) {
                        unsetRefund();
                    } else if (pc.getModelloEcr() != null && pc.getModelloEcr().isTermic()) {
                        setRefund(ResoType.RESO);
                    } else {
                        RefundDialog dialog = new RefundDialog(this, cassiere, pc);
                        // The rows chosen from a sale are returned with the receipt they refund; the
                        // manual refund asks for that receipt's reference; the tobacco refund starts
                        // as it is; closing the dialog leaves the counter as it was.
                        dialog.setOnDismissListener(d -> {
                            ArrayList<VenbanRow> resi = dialog.getResi();
                            if (!resi.isEmpty()) {
                                setRefund(ResoType.RESO);
                                for (VenbanRow row : resi) {
                                    RigaVenditaAbstract riga = newRigaVendita(row.getIdProdotto(), row.getIdIva(), row.getIdColore(), row.getIdListino(), 0, 0, RigaVenditaAbstract.TIPO_RESO,
                                            row.getDescrizioneProdotto(), row.getDescrizioneProdottoEcr(), row.getDescrizioneProdotto(), row.getFrazioneMix(), row.getBarcode(),
                                            row.getSconto(), -Math.abs(row.getQty()), row.getPrezzo(), row.getPrezzoScontato(), -Math.abs(row.getTotale()), nTurno, 0, false, true);
                                    riga.setMatricolaReso(row.getMatricolaReso());
                                    riga.setzClosureReso(row.getzClosureReso());
                                    riga.setNumeroReso(row.getNumeroReso());
                                    riga.setDateReso(row.getDateReso());
                                    saveRiga(riga);
                                }
                                reloadRows();
                            } else if (dialog.getResoType() == ResoType.RESO_TABACCHI) {
                                setRefund(ResoType.RESO_TABACCHI);
                            } else if (dialog.getResoType() == ResoType.RESO && pc.getModelloEcr() != null) {
                                ManualRefundDialog manual = new ManualRefundDialog(this, (it.brasabex.mobipos.models.model.ModelloEcr) pc.getModelloEcr().getModello());
                                manual.setOnDismissListener(d1 -> {
                                    if (manual.getManualRefund() != null) {
                                        setRefund(ResoType.RESO);
                                        manualRefund = manual.getManualRefund();
                                    }
                                });
                                manual.show();
                            }
                        });
                        dialog.show();
                    }
                    break;
                case ANNULLA_OPERAZIONE:
                case ANNULLA_CONTI: {
                    if (getRows().isEmpty()) {
                        showDialogWrongFunction();
                        break;
                    }
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setTitle(R.string.annullaOp);
                    dialog.setSubtitle(R.string.deleterowSelected);
                    dialog.setPositiveButton(R.string.confirm, v -> {
                        for (RigaVenditaAbstract row : new ArrayList<>(getRows()))
                            MobiposController.deleteRow(this, thisTavolo, cassiere, row, getString(R.string.annullaOp));
                        dbHandler.deleteAllMovimentiRistoBySalaAndTavolo(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getnConto());
                        dbHandler.deleteOrdiniCloud(listOfCloudOrdini);
                        resetCloudOrdini();
                        removeGiftCardInVendita();
                        startBillAndReload();
                    });
                    dialog.setNegativeButton(R.string.cancel, null);
                    dialog.show();
                    break;
                }
                case CONTI: {
                    CambioContiBancoDialog dialog = new CambioContiBancoDialog(this, thisTavolo.getnConto());
                    dialog.setOnDismissListener(d -> {
                        if (dialog.getSelectedConto() > 0)
                            completeLoadConto(dbHandler.getContoById(dialog.getSelectedConto()));
                    });
                    dialog.show();
                    break;
                }
                case CAMBIO_LISTINO: {
                    ListiniDialog dialog = new ListiniDialog(this, cassiere, getIdListino(), ListiniDialog.ListiniOp.CHANGE_LISTINO_SALES);
                    dialog.setOnDismissListener(d -> {
                        Listino listino = dialog.getSelectedListino();
                        if (dialog.withRipristina())
                            updateListino(idListinoBase, true);
                        else if (listino != null)
                            updateListino(listino.getId(), true);
                    });
                    dialog.show();
                    break;
                }
                case MAGGIORAZ_PERC_TOTALE:
                case MAGGIORAZ_EURO_TOTALE:
                case SCONTO_PERC_TOTALE:
                case SCONTO_EURO_TOTALE:
                case IMPORTO_A_DETRA: {
                    CalculatorDialog dialog = new CalculatorDialog(this, 0, CalculatorDialog.TypeCalculator.GENERIC);
                    dialog.setOnDismissListener(d -> addRowTotale(tastoFuncPressed, dialog.getPreviousValue()));
                    dialog.show();
                    break;
                }
                case ARROTONDAMENTO:
                    applicaArrotondamentoAndService(getTotaleBanco(), true, true, false);
                    break;
                case SCONTI: {
                    PulsantiScontiDialog dialog = new PulsantiScontiDialog(this);
                    dialog.setOnDismissListener(d -> {
                        PulsantiSconti sconto = dialog.getSelectdPulsanteSconto();
                        if (sconto != null)
                            addRowTotale(sconto.getTipo() == 0 ? TastoFunzione.Operazione.SCONTO_PERC_TOTALE : TastoFunzione.Operazione.SCONTO_EURO_TOTALE, sconto.getSconto());
                    });
                    dialog.show();
                    break;
                }
                case SCARTO: {
                    CausaliScartoDialog dialog = new CausaliScartoDialog(this);
                    dialog.setOnDismissListener(d -> {
                        if (dialog.getScartoCausale() != null)
                            generaScarto(dialog.getScartoCausale());
                    });
                    dialog.show();
                    break;
                }
                case TARA:
                    taraHandler();
                    break;
                case BLOCCA_TARA:
                    bloccaTaraHandler();
                    break;
                case AZZERA_TARA:
                    clearTaraHandler();
                    break;
                case CONTENITORI: {
                    ContenitoriDialog dialog = new ContenitoriDialog(this);
                    dialog.setOnDismissListener(d -> contenitoriWork = dialog.getInVendita());
                    dialog.show();
                    break;
                }
                case MANCE: {
                    ManceDialog dialog = new ManceDialog(this, dbHandler.getMance(), getTotaleBancoMenoMance(), Utils.substract(getTotaleBanco(), getTotaleBancoMenoMance()));
                    dialog.setOnDismissListener(d -> {
                        Mancia mancia = dialog.getSelect();
                        if (mancia != null && addMancia(0, mancia, CloseOperation.SUBTOTAL) != 0)
                            reloadRows();
                    });
                    dialog.show();
                    break;
                }
                case PAGA_PRELIEVO:
                    new OperazioniCassaDialog(getOpPagaPrelievo(), cassiere).show();
                    break;
                case OP_CASSA:
                    new OperazioniCassaDialog(getOpMovCassa(), cassiere).show();
                    break;
                case ALIQUOTA_ASPORTO:
                    updateListino(getIdListino() == pc.getIdListinoAsporto() ? idListinoBase : pc.getIdListinoAsporto(), true);
                    break;
                case IMPORTA_SU_DOC:
                    NewEditDocumentoDialog.instance(cassiere, getRows()).show(getSupportFragmentManager());
                    break;
                case IMPORTA_SU_MAGAZZINO:
                    new NewMovimentoMagazzinoDialog(this, cassiere, ao, pv, pc, getRows()).show();
                    break;
                case LEGENDA_RIGHI:
                    new LegendaDialog(this, LegendaDialog.TipoLegenda.ROW).show();
                    break;
                default:
                    showDialogWrongFunction();
                    break;
            }
        } catch (Exception e) {
            catchExceptionAndShow("TASTO FUNZIONE " + tastoFuncPressed, e);
        }
    }

    /**
     * A discount or surcharge on the total, in percent or in money, or an amount to deduct.
     */
    private void addRowTotale(TastoFunzione.Operazione op, double valore) {
        if (valore <= 0 || getRows().isEmpty())
            return;
        double totale = getTotaleBanco();
        double importo;
        String tipo;
        switch (op) {
            case MAGGIORAZ_PERC_TOTALE:
                importo = Precision.round(totale * valore / 100, 2, BigDecimal.ROUND_HALF_UP);
                tipo = RigaVenditaAbstract.TIPO_MAG;
                break;
            case MAGGIORAZ_EURO_TOTALE:
                importo = valore;
                tipo = RigaVenditaAbstract.TIPO_MAG;
                break;
            case SCONTO_PERC_TOTALE:
                importo = -Precision.round(totale * valore / 100, 2, BigDecimal.ROUND_HALF_UP);
                tipo = RigaVenditaAbstract.TIPO_SCONTO;
                break;
            case IMPORTO_A_DETRA:
                importo = -valore;
                tipo = RigaVenditaAbstract.TIPO_ACCONTO;
                break;
            default:
                importo = -valore;
                tipo = RigaVenditaAbstract.TIPO_SCONTO;
                break;
        }
        String descrizione;
        switch (op) {
            case MAGGIORAZ_PERC_TOTALE:
                descrizione = getString(R.string.magPercTotal, Utils.decimalFormat(valore));
                break;
            case MAGGIORAZ_EURO_TOTALE:
                descrizione = getString(R.string.magCurrTotal, DigitUtils.currencySymbol());
                break;
            case SCONTO_PERC_TOTALE:
                descrizione = getString(R.string.scontoPercTotal, Utils.decimalFormat(valore));
                break;
            case IMPORTO_A_DETRA:
                descrizione = getString(R.string.f10);
                break;
            default:
                descrizione = getString(R.string.scontoCurrTotal, DigitUtils.currencySymbol());
                break;
        }
        RigaVenditaAbstract riga = newRigaVendita(0, dbHandler.getLastIdIvaFromMovimentiRisto(thisTavolo.getId(), thisTavolo.getIdSala(), thisTavolo.getnConto(), 0), 0, getIdListino(), 0, 0,
                tipo, descrizione, descrizione, "", "", "", 0, 1, importo, importo, importo, nTurno, 0, false, true);
        if (saveRiga(riga) > 0) {
            MobiposController.addRowSconto(this, thisTavolo, cassiere, riga);
            updateRighi(riga, true);
            manageDisplaySconto(riga, valore);
        } else
            showErrorDialogAndBarcodeFocus();
    }
}
