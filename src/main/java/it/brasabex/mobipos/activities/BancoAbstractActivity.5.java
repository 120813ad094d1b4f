package it.brasabex.mobipos.activities;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.math.BigDecimal;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.products.NewOrEditProductDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.interfaces.IOperationPreconto;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.TaraObj;
import it.brasabex.mobipos.models.filters.FiltroCountry;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.TastoFunzione;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.mobipos.workers.banco.PrintPrecontoWorker;
import it.brasabex.mobipos.workers.banco.waage.WaageClearTaraWorker;
import it.brasabex.mobipos.workers.banco.waage.WaageSetTaraPreimpostataAndBloccaWorker;
import it.brasabex.mobipos.workers.banco.waage.WaageSetTaraWorker;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

/**
 * Shared base for the sales-counter screens. It holds the view references, the current multiplier
 * quantity, the tare state and the price list in use. Subclasses supply the rows, totals and
 * persistence through IBanco.
 */
public abstract class BancoAbstractActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener,
        IBanco, View.OnClickListener {

    protected ViewStub includeTastieraBanco;
    protected LinearLayout bancoTastieraLayout;
    protected CalculatorView calculatorBanco = null;
    protected ImageView hideImage;
    protected LinearLayout llTastiChiusuraCollaps;
    protected ImageButton btMult;
    protected Button btCancel;
    protected TextView labelPezzi;
    protected TextView labelBancoInfo;
    protected TextView labelTurno;
    protected TextView labelVendita;
    protected TextView labelConto;
    protected TextView importo_totale;
    protected TextView labelCassiere;
    protected TextView labelListino;
    protected TextView digits;
    protected LinearLayout llBancoPayment;
    protected NavigationView navigationView;
    protected ScrollView topOne;
    protected double qty;

    @Override
    public TaraObj getTaraObj() {
        return taraObj;
    }

    @Override
    public void setTaraObj(TaraObj taraObj) {
        this.taraObj = taraObj;
    }
    protected TaraObj taraObj;
    protected Button btnBloccaTara;
    protected Button btnTara;

    @Override
    public Cassiere getCassiere() {
        return cassiere;
    }

    /**
     * Clears the tare only when it is not locked; a locked tare survives this call unchanged. The
     * buttons go back to their default labels and the present-row display is zeroed. Null buttons
     * are tolerated because not every layout has scale controls.
     */
    @Override
    public void resetTaraObj() {
        if (taraObj != null) {
            if (!taraObj.isBloccaTara()) {
                taraObj.setTara(0);
                taraObj.setBloccaTara(false);

                if (!taraObj.isBloccaTara()) {
                    if (btnTara != null) {
                        btnTara.setText(getResources().getString(R.string.bil01));
                        btnTara.setBackground(getResources().getDrawable(R.drawable.balance_selector, getTheme()));
                        btnTara.setTextColor(Color.WHITE);
                    }
                    if (btnBloccaTara != null) {
                        btnBloccaTara.setText(getResources().getString(R.string.bil02));
                        btnBloccaTara.setTextColor(Color.WHITE);
                        btnBloccaTara.setBackground(getResources().getDrawable(R.drawable.balance_selector, getTheme()));
                    }
                    writePresentRow(0, 0);
                }
            }
        }
    }

    /**
     * At the start of a new sale, a locked tare is sent again to the scale through a worker.
     * Otherwise the tare object is dropped. Without connectivity even a locked tare is discarded,
     * so the next sale starts with no tare.
     */
    protected void preimpostaTara() {
        if (taraObj != null) {
            if (taraObj.isBloccaTara()) {
                if (Utils.checkConnectivity(this)) {
                    new WaageSetTaraPreimpostataAndBloccaWorker(this, pc).execute();
                } else {
                    taraObj = null;
                }
            } else {
                taraObj = null;
            }
        }
    }

    /**
     * Clearing is refused with a different message for each case: no tare set, tare locked, or no
     * connectivity. Only an unlocked tare with a connection reaches the scale worker. Every
     * message returns focus to the barcode field.
     */
    protected void clearTaraHandler() {
        if (taraObj != null) {
            if (taraObj.isBloccaTara()) {
                MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.bil07, view -> barcodeRequestFocus());
            } else {
                if (Utils.checkConnectivity(this)) {
                    new WaageClearTaraWorker(this, pc, btnTara).execute();
                } else {
                    MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.bil05, view -> barcodeRequestFocus());
                }
            }
        } else {
            MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.bil06, view -> barcodeRequestFocus());
        }
    }

    /**
     * Setting the tare needs connectivity, because the scale is driven by a network worker.
     * Offline, only a warning is shown and the tare state is left untouched.
     */
    protected void taraHandler() {
        if (Utils.checkConnectivity(this)) {
            new WaageSetTaraWorker(this, pc).execute();
        } else {
            MessageController.generateMessage(this, DialogType.INFO, getResources().getString(R.string.warning),
                    getResources().getString(R.string.bil05), view -> barcodeRequestFocus());
        }
    }

    protected boolean resizeMyCalc = false;
    protected Listino listinoSelected;
    protected boolean activityIsLoad;
    protected ModelPrinter modelloEcr;

    protected int idListinoBase;
    protected IOperationPreconto completeOperationPreconto;

    /**
     * Adds a service row built from an order. The stored total uses the gross unit price, not the
     * discounted one, rounded half-up to 2 decimals. For example, 3.335 x 2 = 6.67. The table and
     * display are refreshed only if saving returned an id other than -1; that id, or -1, is
     * returned to the caller.
     */
    protected long addRowServizioFromOrdine(String descrizione, double prezzoUnitarioLordo, double prezzoUnitarioScontato, double qty, String codice, int idCatPadre) {
        RigaVenditaAbstract rigaVendita = newRigaVendita(0, 0, 0, idCatPadre, 0,
                0, codice, descrizione, descrizione, descrizione, "", "", 0,
                prezzoUnitarioLordo, prezzoUnitarioScontato, qty, Precision.round(prezzoUnitarioLordo * qty, 2, BigDecimal.ROUND_HALF_UP),
                1, 0, false, false);
        long lastID = saveRiga(rigaVendita);

        if (lastID != -1) {
            updateRighi(rigaVendita, true);
            writePresentRow(getRows(), rigaVendita, 0, 0);
        }
        return lastID;
    }

    /**
     * A non-base price list is highlighted with an accent background and normal weight, while the
     * base list is shown bold on a transparent background. The description is cut to 16
     * characters. With no list selected the label is blanked.
     */
    protected void updateLabelListino(long idListino) {
        if (labelListino != null && listinoSelected != null) {
            labelListino.setText(Utils.substring(listinoSelected.getDescrizione(), 16));
            labelListino.setTextColor(getResources().getColor(idListino != idListinoBase ? R.color.WhiteSmoke : R.color.selectedRow, getTheme()));
            labelListino.setBackgroundColor(getResources().getColor(idListino != idListinoBase ? R.color.colorAccent : R.color.transparent, getTheme()));
            labelListino.setTypeface(null, idListino != idListinoBase ? Typeface.NORMAL : Typeface.BOLD);
        } else if (labelListino != null) {
            labelListino.setText("");
        }
    }

    /**
     * The application-wide price list is updated even when the id is unchanged. The local reload,
     * the label, the optional category reload and the calculator decimals only happen on a real
     * change. Weight entry gets at least 3 decimals.
     */
    public void updateListino(int idListino, boolean mustReloadCategories) {
        MobiPOSApplication.updateListino(idListino);

        if (getIdListino() != idListino) {
            MainLogger.getInstance(this).writeLog(cassiere, "CAMBIO LISTINO - PROCEDURA COMPLETATA : " + getIdListino() + " -> " + idListino);

            listinoSelected = dbHandler.getListinoById(idListino);
            updateLabelListino(idListino);
            if (mustReloadCategories) {
                loadCategories();
            }
            if (calculatorBanco != null)
                calculatorBanco.setAPeso(Math.max(3, getDecimali()));
        }
    }

    /**
     * The topOne tag is expected to hold the current group node. The bookmarks template is
     * excluded. The menu is shown only to cashiers allowed to add products. After the dialog
     * closes, the products of the current group are reloaded.
     */
    protected void topOneHandler() {
        // Long press on the category area offers to create a new product in the current group
        GestureDetector.SimpleOnGestureListener plusListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                TreeNode<RaggruppamentoPulsante> node = (TreeNode<RaggruppamentoPulsante>) topOne.getTag();
                if (node != null) {
                    final RaggruppamentoPulsante raggruppamentoPulsante = node.getValue();
                    if (!raggruppamentoPulsante.getButtonTemplate().equalsIgnoreCase("BOOKMARKS")) {
                        QuickAction quickAction = new QuickAction(BancoAbstractActivity.this, 1);
                        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
                            if (actionId == 1) {
                                NewOrEditProductDialog newOrEditProductDialog = new NewOrEditProductDialog(BancoAbstractActivity.this, cassiere, null, listinoSelected, raggruppamentoPulsante);
                                newOrEditProductDialog.setOnDismissListener(dialog -> new ProductsLoaderWorker(BancoAbstractActivity.this, currentRaggruppamento).execute());
                                newOrEditProductDialog.show();
                            }
                        });
                        if (cassiere.getAddProdotto()) {
                            ActionItem mNuovoItem = new ActionItem(1, getString(R.string.newProduct), getResources().getDrawable(R.drawable.ic_add, getTheme()));
                            quickAction.addActionItem(mNuovoItem);
                            quickAction.show(topOne);
                        }
                    }
                }
            }
        };
        GestureDetector mDetector = new GestureDetector(this, plusListener);
        // The detector's result is returned, so taps the detector does not consume still reach the
        // view.
        topOne.setOnTouchListener((view, motionEvent) -> mDetector.onTouchEvent(motionEvent));
    }

    protected TreeNode<RaggruppamentoPulsante> currentRaggruppamento = null;

    /**
     * Turns the typed digits into the pending quantity, rounded to 3 decimals, and appends " X "
     * to the display. A second press while an X is already shown is rejected. A zero or empty
     * entry is rejected and the digits are reset. Cashiers without quantity-keyboard permission
     * get a warning instead.
     */
    protected void multiplierHandler() {
        if (cassiere.getAllowQtyKeyboard()) {
            try {
                if (!getDigits().contains("X")) {
                    this.qty = Precision.round(Utils.zeroIfNullOrEmpty(getDigits()), 3, BigDecimal.ROUND_HALF_UP);
                    if (this.qty == 0) {
                        showDialogWrongFunction(view -> resetDigits());
                        return;
                    }
                    digits.setText(getDigits() + " X ");
                    MainLogger.getInstance(this).writeLog(cassiere, "X BUTTON CLICK - " + digits.getText().toString());
                    barcodeRequestFocus();
                } else {
                    showDialogWrongFunction();
                }
            } catch (Exception e) {
                catchExceptionAndShow(" X FUNCTION", e);
            }
        } else {
            MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.cantUseTastieraQta, view -> {
                resetDigits();
                barcodeRequestFocus();
            });
        }
    }

    /**
     * Resets the typed entry and the multiplier back to 1. With no rows, the customer display is
     * reopened and the total is shown as zero. The totals display is rewritten in every case.
     */
    protected void cancelHandler() {
        resetDigits();
        qty = 1;
        barcodeRequestFocus();
        if (getRows().isEmpty()) {
            manageDisplayOpen();
            importo_totale.setText(Utils.decimalFormat(0.0));
        }

        writePresentTotale(getRows(), 0, 0);
    }

    protected String getDigits() {
        return digits.getText().toString().trim();
    }

    /**
     * The layout depends on the category-button setting; only the horizontal layout has a
     * back-category button. The keypad stub must be inflated before the keypad views are looked
     * up, or those lookups return null. The restaurant module finds labelTurno and leaves
     * labelVendita null; otherwise it is the reverse.
     */
    protected void setContentView() {
        if (pc != null && pc.getTastiCategorie() == 0) {
            setContentView(R.layout.activity_banco);
            findViewById(R.id.backCategoria).setOnClickListener(this);
        } else
            setContentView(R.layout.activity_banco_vertical);

        includeTastieraBanco = findViewById(R.id.includeTastieraBanco);
        includeTastieraBanco.setLayoutResource(ao.isModuloRistorazione() ? R.layout.digitbanco_tavolo : R.layout.digitbanco_main);
        includeTastieraBanco.inflate();

        bancoTastieraLayout = findViewById(R.id.bancoTastieraLayout);
        calculatorBanco = findViewById(R.id.caulculatorBanco);
        llTastiChiusuraCollaps = findViewById(R.id.llTastiChiusuraCollaps);
        btMult = findViewById(R.id.mult);
        btCancel = findViewById(R.id.cancel);
        labelConto = findViewById(R.id.labelConto);
        labelCassiere = findViewById(R.id.labelCassiere);
        labelListino = findViewById(R.id.labelListino);
        llBancoPayment = findViewById(R.id.llBancoPayment);
        labelConto.setText("");
        labelPezzi = findViewById(R.id.labelPezzi);
        labelBancoInfo = findViewById(R.id.labelBancoInfo);

        if (ao.isModuloRistorazione()) {
            labelTurno = findViewById(R.id.labelTurno);
        } else {
            labelVendita = findViewById(R.id.labelVendita);
        }

        activityIsLoad = true;
    }

    /**
     * Toggles the keypad. resizeMyCalc true means the keypad is collapsed. The saved preference
     * stores the opposite value, so that it reads as "keypad shown".
     */
    protected void hideShowNumericHandler() {
        if (resizeMyCalc) {
            bancoTastieraLayout.setVisibility(View.VISIBLE);
            llTastiChiusuraCollaps.setVisibility(View.GONE);
            hideImage.setBackground(getResources().getDrawable(R.drawable.arrow_down, getTheme()));
            resizeMyCalc = false;
        } else {
            bancoTastieraLayout.setVisibility(View.GONE);
            llTastiChiusuraCollaps.setVisibility(View.VISIBLE);
            hideImage.setBackground(getResources().getDrawable(R.drawable.arrow_up, getTheme()));

            resizeMyCalc = true;
        }
        Utils.SavePreference("show_tastiera", !resizeMyCalc, this);
    }

    /**
     * The cash-function item starts hidden. It is then shown by ECR type. A non-thermal ECR always
     * shows it. A thermal ECR shows it for country 0 only when the electronic-payments module and
     * a POS are present, shows it with a different title for Malta, and hides it for other
     * countries. If the ECR is not configured the item stays hidden, and the title set just before
     * has no visible effect. Nothing runs unless ao, pc and pv are all set.
     */
    protected void loadNavigationView() {
        if (ao != null && pc != null && pv != null) {
            navigationView.getMenu().findItem(R.id.nav_func_cassa).setVisible(false);
            if (ao.isModuloPagamentiElettronici() && pc.havePos()) {
                navigationView.getMenu().findItem(R.id.nav_func_cassa).setTitle(R.string.functionCassa);
            }

            modelloEcr = pc.getModelloEcr();
            if (modelloEcr.isConfigured()) {
                if (modelloEcr.isTermic()) {
                    if (getContryID() == 0) {
                        navigationView.getMenu().findItem(R.id.nav_func_cassa).setVisible(ao.isModuloPagamentiElettronici() && pc.havePos());
                    } else if (dbHandler.getCountryBy(new FiltroCountry(getContryID(), "")).getDescription().equalsIgnoreCase("malta")) {
                        navigationView.getMenu().findItem(R.id.nav_func_cassa).setTitle(getResources().getString(R.string.printGdfe));
                        navigationView.getMenu().findItem(R.id.nav_func_cassa).setVisible(true);
                    } else {
                        navigationView.getMenu().findItem(R.id.nav_func_cassa).setVisible(false);
                    }
                } else {
                    navigationView.getMenu().findItem(R.id.nav_func_cassa).setVisible(true);
                }
            }
            navigationView.getMenu().findItem(R.id.nav_erease_table).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_controllo_esistenza).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_gestione_magazzino).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_magazzino).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_ordini_ristomenu).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_ordini_estore).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_estore).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_presa_comanda).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_stampanti_comande).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_kiosk).setVisible(false);
            navigationView.getMenu().findItem(R.id.menu_ristomenu).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_gestione_estore).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_gestione_estore_channels).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_backup).setVisible(pc.getLocalBackup());
            navigationView.getMenu().findItem(R.id.axon_configurazione).setVisible(pc.getIdModelloEcr() > 0);
            MobiposController.populateNav(navigationView, this, pc, pv);
        }
    }

    protected void launchStampaPreconto(final ItemPrecontoStampa itemPrecontoStampa) {
        new PrintPrecontoWorker(this, pc.getModelloPreconto(), itemPrecontoStampa, getResponsePreconto(completeOperationPreconto), MovTypeConto.ALL).execute();
    }

    /**
     * Only with pre-bill function 1 does this add automatic service, once per table, when the room
     * has a positive percentage and the total is positive. It also checks the typed cash. Cash
     * below the total aborts with a warning; with no cash typed, change and payment are set to 0.
     * With an active cash drawer, the drawer setting decides between a drawer cash payment, plain
     * printing, or asking the user.
     */
    protected void checkPreconto(final ItemPrecontoStampa itemPrecontoStampa) {
        if (pc.getFunzionePreconto() == 1) {
            double totaleConto = getTotaleBanco();

            Sala sala = getCurrentSala();
            // Service is added only if it is not already on the table, so reprinting the pre-bill
            // does not charge it twice.
            if (sala != null && getCurrentSala().isServizioAutomatico() && getCurrentSala().getServizioPerc() > 0 && totaleConto > 0) {
                if (!dbHandler.containsServizio(getCurrentTavolo(), MovTypeConto.ALL)) {
                    doTastoFuzioneOperation(TastoFunzione.Operazione.SERVIZIO_PERC);
                }
            }

            if (!checkDrawerIsActive()) {
                double digitDouble = getTotaleDigit();
                if (digitDouble > 0) {
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "CONTANTI DIGITATI " + digitDouble + " | Totale " + totaleConto);
                    if (digitDouble < totaleConto) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.totalDigit, view -> resetDigits());
                        return;
                    }
                }
                itemPrecontoStampa.setResto(digitDouble > 0 ? Utils.substract(totaleConto, digitDouble) : 0);
                itemPrecontoStampa.setPagamento(digitDouble);
            }
        }

        if (checkDrawerIsActive() && pc.getFunzionePreconto() == 1) {
            switch (pc.getDrawerConfiguration().getUsaAltroPagamenti()) {
                case A_RICHIESTA:
                    ConfirmDialog confirmDialog = new ConfirmDialog(this, R.string.saveMovment, R.string.activeDrawer);
                    confirmDialog.setPositiveButton(R.string.yes, view -> pagamentoContantiCassetto(itemPrecontoStampa));
                    confirmDialog.setNegativeButton(R.string.no, view -> launchStampaPreconto(itemPrecontoStampa));
                    confirmDialog.activeCloseButton();
                    confirmDialog.show();
                    break;
                case SEMPRE:
                    pagamentoContantiCassetto(itemPrecontoStampa);
                    break;
                case MAI:
                    launchStampaPreconto(itemPrecontoStampa);
                    break;
            }
        } else {
            launchStampaPreconto(itemPrecontoStampa);
        }
    }
}
