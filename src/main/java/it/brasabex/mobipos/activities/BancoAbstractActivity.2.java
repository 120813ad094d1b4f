package it.brasabex.mobipos.activities;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.ComunicazioniDialog;
import it.brasabex.mobipos.dialogs.OperatorePasswordDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.gestmag.ControlloEsistenzaDialog;
import it.brasabex.mobipos.dialogs.products.NewOrEditProductDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.OpCashierType;
import it.brasabex.mobipos.interfaces.ICommunication;
import it.brasabex.mobipos.interfaces.IOperationPreconto;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Comunicazione;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.models.TaraObj;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.mobipos.workers.banco.RemoteProductsWorker;
import it.brasabex.mobipos.workers.cards.fidelities.CheckFidelityScoresWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.util.LinkedList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared base for the counter sale screens. It wires the calculator, scale and tare buttons, the
 * barcode field, the drawer and toolbar, and the operator logout and login flow. Subclasses supply
 * the layout and view binding.
 */
public abstract class BancoAbstractActivity extends GenericActivity
        implements NavigationView.OnNavigationItemSelectedListener, IBanco, View.OnClickListener {

    protected TextView digits, labelCurrency, labelData;

    protected ScrollView topOne;
    protected LinearLayout hideSelector;
    protected LinearLayout toolBarScroller;
    protected LinearLayout toolBarScrollerGestioneOperatori;
    protected Button subtotal, scontrinoContanti, scontrinoCarte, subtotal2, scontrinoContanti2, scontrinoCarte2;
    protected Button btnTara, btnBloccaTara, btnClearTara, btnZeroBalance;
    protected LinearLayout linearLayoutTastiBilancia;
    protected RecyclerView listview;
    protected ImageView statusBalance, statusCassa;
    protected NavigationView navigationView;

    protected QuickAction funzioniQuickAction;
    protected EditText barcodeListener;

    protected ModelBilancia modelBilancia;
    protected Listino listinoSelected;
    protected TaraObj taraObj;
    protected boolean categoryLoaded, resizeMyCalc, firstClick;
    protected OperatorePasswordDialog operatorePasswordDialog;
    protected FileManagerController fileManagerController;
    protected double qty;
    protected FidelitySaleObject currentFidelitySaleObject;
    protected CalculatorView calculatorBanco = null;
    protected TreeNode<RaggruppamentoPulsante> currentRaggruppamento = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        modelBilancia = pc.getModelloBilancia();

        DisplayMetrics displaymetrics = new DisplayMetrics();

        // Fullscreen is set before the content view is inflated, so the layout is measured without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.resizeMyCalc = (Boolean) Utils.LoadPreferences("show_tastiera", this, "boolean", true);

        fileManagerController = FileManagerController.getInstance(this);

        // Every view field used below is null until setContentView() and bindView() have run, so
        // they must stay ahead of all view setup here.
        setContentView();

        bindView();
        labelData.setText(DateController.getInstance(this).todayCurrentPatternData());

        toolBarScroller.setBackground(getResources().getDrawable(R.color.backtoolfunction, getTheme()));
        navigationView.setNavigationItemSelectedListener(this);
        toolBarScrollerGestioneOperatori.setBackground(getResources().getDrawable(R.color.colorPrimary, getTheme()));

        subtotal.setEnabled(true);
        subtotal2.setEnabled(true);
        scontrinoContanti.setEnabled(true);
        scontrinoContanti2.setEnabled(true);
        scontrinoCarte.setEnabled(true);
        scontrinoCarte2.setEnabled(true);
        // With zero category keys the top scroll area gets a touch listener that scrolls back to
        // the top on first touch. Otherwise the category area is built by topOneHandler().
        if (pc.getTastiCategorie() == 0) {
            this.firstClick = true;
            this.topOne.setOnTouchListener(backToTop);
        } else {
            this.topOneHandler();
        }

        // Scale keys are hidden when the configured scale model is not a weighing scale.
        if (!this.modelBilancia.isWaage()) this.linearLayoutTastiBilancia.setVisibility(View.GONE);

        funzioniQuickAction = new QuickAction(this, 1);

        this.setStatusBalance(usaBilanciaInLocale);

        loadDrawerAndTool();

        // Each new line starts with a quantity of 1 until the operator types another.
        qty = 1;

        this.taraObj = MobiposController.LoadTaraObj(this);
        btnTara.setText(getResources().getString(R.string.bil01));
        btnBloccaTara.setText(getResources().getString(R.string.bil02));
        btnClearTara.setText(getResources().getString(R.string.bil04));
        btnZeroBalance.setText("->0<-");

        this.barcodeListener.setOnKeyListener(keyListnerBarcode);

        labelCurrency.setText(DigitUtils.currencySymbol());

        this.listview.addOnScrollListener(getListSync());

        listview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(R.drawable.lg);
            getSupportActionBar().setTitle("");
        }
        // The drawer state is logged only when a drawer configuration exists, so
        // checkDrawerIsActive() is never asked without one.
        if (pc.getDrawerConfiguration() != null) {
            MainLogger.getInstance(this).writeLog(cassiere, "AVVIO " + getClass().getCanonicalName() + " - " + (checkDrawerIsActive() ? "CASSETTO ATTIVO" : "CASSETTO DISSATIVATO"));
        }


        hideSelector.setOnClickListener(this);
        statusCassa.setOnClickListener(this);
        statusBalance.setOnClickListener(this);
        btnClearTara.setOnClickListener(this);
        btnTara.setOnClickListener(this);
        btnZeroBalance.setOnClickListener(this);
        btnBloccaTara.setOnClickListener(this);
        // The screen always opens in sale mode, never refund mode, whatever state came before.
        unsetRefund();

        this.initializeBarcode();

        // Tare defaults load after the barcode field is set up and before focus goes to it. This
        // lets the first scan run with the configured tare already applied.
        preimpostaTara();

        checkStatusCassa();

        this.barcodeRequestFocus();


        calculatorBanco.setTxtToWrite(digits);
        // These labels can appear in the display while change or a refund is shown. The calculator
        // ignores them so they are not read as digits.
        calculatorBanco.addStringsToIgnore(getString(R.string.resto),getString(R.string.reso),getString(R.string.resolower));
        calculatorBanco.addClickListner(view -> {
            MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO TASTO " + view.getTag());
        });

        // Weight entry always allows at least 3 decimals, even when the price precision is lower.
        calculatorBanco.setAPeso(Math.max(3,getDecimali()));

        // The popup anchor and the keypad visibility are set last, after every view and listener
        // is ready.
        getAnchorCustomPop();

        hideShowNumericHandler();
    }

    /**
     * Reads the amount typed on the calculator display. It is either a plain number or a quantity
     * and unit price joined by X.
     */
    protected double getTotaleByDigits() {
        String res = getDigits();

        // An empty display, or one showing the change or refund label, counts as zero rather than
        // being parsed as a number.
        if (res.isEmpty() || res.contains(getString(R.string.resto)) || res.contains(getString(R.string.reso))) {
            res = "0";
        }
        // A trailing X means the quantity was typed but no price yet, so the marker is dropped and
        // the display reads as a plain amount.
        if (res.endsWith("X")) {
            res = res.replace("X", "");
        }
        // With a quantity-times-price entry the display text is split again, not res. Quantity is
        // rounded to 3 decimals, price and product to getDecimali(); e.g. "2.5X1.99" with 2
        // decimals gives 2.5 * 1.99 = 4.975, rounded to 4.98 under the rounding mode code 4.
        if (res.contains("X")) {
            // Only the first two parts are used, so a second X in the text drops whatever follows
            // it.
            String[] parts = digits.getText().toString().trim().split("X");
            return Precision.round(Precision.round( Utils.zeroIfNullOrEmpty( parts[0] ), 3, 4) *
                    Precision.round( Utils.zeroIfNullOrEmpty( parts[1] ), getDecimali(), 4), getDecimali(), 4);
        }

        return Utils.zeroIfNullOrEmpty(res);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.status_cassa:
                // Touching the register icon clears the off flag and checks the register status
                // again.
                cassaSpenta = false;
                checkStatusCassa();
                break;
            case R.id.hideSelector:
                hideShowNumericHandler();
                break;
            case R.id.backCategoria:
                // Categories are reloaded only when they are not already showing. Repeated taps do
                // nothing.
                if (!this.categoryLoaded) loadCategories();
                break;
            case R.id.no_balance:
                noBalanceHandler();
                break;
            case R.id.btnTara:
                taraHandler();
                break;
            case R.id.btnClearTara:
                clearTaraHandler();
                break;
            case R.id.btnBloccaTara:
                bloccaTaraHandler();
                break;
            case R.id.btnZeroBalance:
                zeroBalanceHandler();
                break;
        }
    }

    public void showCustomPopUp(CustomPopupWindow popupWindow) {
        // Custom popups are anchored to the root view at the bottom centre, 5 px right and 50 px
        // up.
        popupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
    }

    /**
     * Shows a product's long-press menu. Each action appears only if the cashier has the matching
     * permission. Menu products can't be duplicated or edited.
     */
    protected void showQuickActionProducts(final Prodotto prodotto, View v) {
        QuickAction quickAction = new QuickAction(this, 1);
        // After a successful remote delete the product list reloads for the current grouping. Each
        // error code maps to its own message, and every message returns focus to the barcode field
        // when dismissed.
        final ICommunication communication = new ICommunication() {
            @Override
            public void SuccessCommunication() {
                // This is the only reload that passes null as an extra argument. The dialog-driven
                // reloads below use the two-argument constructor.
                new ProductsLoaderWorker(BancoAbstractActivity.this, null, BancoAbstractActivity.this.currentRaggruppamento).execute();
            }

            @Override
            public void ErrorCommunication(int code) {
                switch (code) {
                    case -8 -> MessageController.generateMessage(
                            BancoAbstractActivity.this,
                            DialogType.ERROR, R.string.warning, R.string.productAlreadyCreate,
                            view -> barcodeRequestFocus());
                    case -6 -> MessageController.generateMessage(
                            BancoAbstractActivity.this,
                            DialogType.ERROR, R.string.warning, R.string.cantDeleteMoviment,
                            view -> barcodeRequestFocus());
                    case 400 -> MessageController.generateMessage(
                            BancoAbstractActivity.this,
                            DialogType.ERROR, R.string.warning, R.string.cantDoOperation,
                            view -> barcodeRequestFocus());
                    case -3 -> MessageController.generateMessage(
                            BancoAbstractActivity.this,
                            DialogType.ERROR, R.string.warning, R.string.connectivity_check,
                            view -> barcodeRequestFocus());
                    default -> MessageController.generateMessage(
                            BancoAbstractActivity.this,
                            DialogType.ERROR, R.string.warning, R.string.generic_error,
                            view -> barcodeRequestFocus());
                }
            }
        };
        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
            switch (actionId) {
                // Action ids 1 to 5 must match the ActionItem ids added below. Actions 1, 2 and 4
                // read currentRaggruppamento, so it must be set before this menu can open.
                case 1 -> {
                    NewOrEditProductDialog newprodottoDialog = new NewOrEditProductDialog(this, cassiere, null,
                            listinoSelected, BancoAbstractActivity.this.currentRaggruppamento.getValue());
                    newprodottoDialog.setOnDismissListener(dialogInterface -> new ProductsLoaderWorker(BancoAbstractActivity.this, BancoAbstractActivity.this.currentRaggruppamento).execute());
                    newprodottoDialog.show();
                }
                case 2 -> {
                    NewOrEditProductDialog dialog = new NewOrEditProductDialog(BancoAbstractActivity.this, cassiere, prodotto, listinoSelected,
                            BancoAbstractActivity.this.currentRaggruppamento.getValue());
                    dialog.setOnDismissListener(dialogInterface -> new ProductsLoaderWorker(BancoAbstractActivity.this, BancoAbstractActivity.this.currentRaggruppamento).execute());
                    dialog.show();
                }
                case 3 -> {
                    ConfirmDialog confirmDialog = new ConfirmDialog(BancoAbstractActivity.this);
                    confirmDialog.setTitle(R.string.warning);
                    confirmDialog.setSubtitle(getString(R.string.secureDeleteProduct, prodotto.getCodice(), prodotto.getDescrizione()));
                    confirmDialog.setPositiveButton(R.string.yesDelete, view -> {
                        // "D" asks the remote products worker for a delete. The result arrives
                        // through the communication callback above.
                        new RemoteProductsWorker(BancoAbstractActivity.this, "D",
                                prodotto, communication).execute();
                    });
                    confirmDialog.setNegativeButton(R.string.cancel, (view) -> {
                        BancoAbstractActivity.this.barcodeRequestFocus();
                    });
                    confirmDialog.show();
                }
                case 4 -> {
                    // Duplicate passes a copy built from the product plus the source id, so the
                    // original object is not edited by the dialog.
                    NewOrEditProductDialog copyProdottoDialog = new NewOrEditProductDialog(this, cassiere, new Prodotto(prodotto),
                            listinoSelected, prodotto.getId(), BancoAbstractActivity.this.currentRaggruppamento.getValue());
                    copyProdottoDialog.setOnDismissListener(dialogInterface -> new ProductsLoaderWorker(BancoAbstractActivity.this, BancoAbstractActivity.this.currentRaggruppamento).execute());
                    copyProdottoDialog.show();
                }
                case 5 -> {
                    ControlloEsistenzaDialog dialogEsistenza = new ControlloEsistenzaDialog(this, cassiere, prodotto);
                    dialogEsistenza.setOnDismissListener(dialogInterface -> {
                        BancoAbstractActivity.this.barcodeRequestFocus();
                    });
                    dialogEsistenza.show();
                }
            }
        });
        if (cassiere.getAddProdotto()) {
            quickAction.addActionItem(new ActionItem(1, getString(R.string.newProduct), getResources().getDrawable(R.drawable.ic_addone, getTheme())));

            if (!prodotto.isMenu()) {
                quickAction.addActionItem(new ActionItem(4, getString(R.string.duplicaProduct), getResources().getDrawable(R.drawable.ic_add, getTheme())));
            }
        }
        if (cassiere.getEditProdotto()) {
            if (!prodotto.isMenu()) {
                quickAction.addActionItem(new ActionItem(2, getString(R.string.editProduct), getResources().getDrawable(R.drawable.ic_edit, getTheme())));
            }
        }
        if (cassiere.getDeleteProdotto()) {
            quickAction.addActionItem(new ActionItem(3, getString(R.string.deleteProduct), getResources().getDrawable(R.drawable.ic_delete, getTheme())));
        }
        // Stock lookup needs a cashier setting other than -1 and a product with stock tracking
        // enabled.
        if (cassiere.getConsultaEsistenza() != -1 && prodotto.getMagazzino()) {
            quickAction.addActionItem(new ActionItem(5, getString(R.string.consultaEsistenza), getResources().getDrawable(R.drawable.ic_search, getTheme())));
        }


        quickAction.show(v);
    }

    /**
     * ritorna la callback per il preconto da parte di chi lo implementa
     *
     * @param op {@link IOperationPreconto}
     * @return IOperationPreconto
     */
    public IOperationPreconto getResponsePreconto(IOperationPreconto op) {
        // A null result is treated as a generic error. Otherwise the register is flagged as off
        // when the result failed, and its status icon is refreshed.
        return (res, print) -> {
            boolean closeActivity = false;
            CustomDialog closeActivityMessage = null;
            if (res == null) {
                closeActivity = false;
                closeActivityMessage = new CustomDialog(this, R.string.warning, R.string.generic_error, DialogType.ERROR);
            } else {
                closeActivity = res.isSuccess();
                closeActivityMessage = new CustomDialog(this, DialogType.ERROR, res.getErrorMessage());
                cassaSpenta = !res.isSuccess();
                checkStatusCassa();
            }
            // On success completion runs at once. On failure it runs only after the error dialog
            // is dismissed, so the callback always fires exactly once.
            if (closeActivity) {
                op.completeOperation(res, print);
            } else {
                CustomDialog finalCDialog = closeActivityMessage;
                closeActivityMessage.setOnDismissListener(dialogInterface -> {
                    barcodeRequestFocus();
                    op.completeOperation(res, print);
                });
                finalCDialog.show();
            }
        };
    }

    /**
     * inserisce un ordine da kiosk
     *
     * @param m oggetto
     * @throws JSONException
     */
    public void insertOrderKyosk(JSONObject m) throws JSONException {
        // Throws JSONException when "order" is missing. Every path that does not use a fidelity
        // card still ends in completeOrderKiosk with the default discount label.
        JSONObject order = m.getJSONObject("order");
        String msg = getString(R.string.discountFidelity);
        MainLogger.getInstance(getApplicationContext()).writeLog("LETTURA KIOSK : " + m);
        if (order.has("fidelityCard")) {
            if (!order.getString("fidelityCard").isEmpty()) {
                Fidelity f = dbHandler.getFidelityFromFidelityCard(order.getString("fidelityCard"), false);
                if (f != null) {
                    ProfiloFidelity fidelity = dbHandler.getFidelityProfileById(f.getIdProfilo(), this.getListino());
                    // "puntiUsati" is read here, before the profile check, so a card without it
                    // throws even when the order would finish without points.
                    final int puntiUsati = order.getInt("puntiUsati");
                    if (fidelity != null) {
                        // For point-collecting profiles the card's scores are checked first, and
                        // the order completes only when that check returns 0. Any other result
                        // leaves the order unprocessed and returns focus to the barcode field.
                        if (fidelity.isRaccoltaPunti()) {
                            new CheckFidelityScoresWorker(
                                    this,
                                    f,
                                    ao,
                                    (res, message) -> {

                                        MainLogger.getInstance(BancoAbstractActivity.this).writeLog(cassiere, "RECUPERATA FIDELITY CARD DA ORDINE KIOSK " + f.getId() + " - " + f.getNumCard() + " PUNTI PRESI " + f.getPuntiPresi() + " PUNTI USATI " + f.getPuntiUsati() + " PUNTI DISPONIBILI " + f.getPuntiDisponibli());

                                        if (res == 0) {
                                            try {
                                                BancoAbstractActivity.this.currentFidelitySaleObject = new FidelitySaleObject(f, fidelity);
                                                BancoAbstractActivity.this.currentFidelitySaleObject.setPuntiGuadagnati(order.getInt("puntiVirtualiPresi"));
                                                BancoAbstractActivity.this.currentFidelitySaleObject.setValPuntiUsati(puntiUsati);
                                                // This runs later in the worker callback, so
                                                // insertOrderKyosk returns before the order is
                                                // completed. A JSON error at this point is logged
                                                // and not thrown.
                                                BancoAbstractActivity.this.completeOrderKiosk(m, currentFidelitySaleObject.getProfiloFidelity().getDescrizione());
                                            } catch (JSONException e) {
                                                DebugLogger.getInstance().writeException(e);
                                            }
                                        } else {
                                            BancoAbstractActivity.this.barcodeRequestFocus();
                                        }

                                    },
                                    fidelity
                            ).execute();
                        } else {
                            // Profiles without point collection complete straight away, using the
                            // profile description as the label.
                            this.currentFidelitySaleObject = new FidelitySaleObject(f, fidelity);
                            msg = currentFidelitySaleObject.getProfiloFidelity().getDescrizione();
                            MainLogger.getInstance(BancoAbstractActivity.this).writeLog(cassiere, "RECUPERATA FIDELITY CARD DA ORDINE KIOSK " + f.getId() + " - " + f.getNumCard() + " PUNTI PRESI " + f.getPuntiPresi() + " PUNTI USATI " + f.getPuntiUsati() + " PUNTI DISPONIBILI " + f.getPuntiDisponibli());
                            currentFidelitySaleObject.setPuntiGuadagnati(order.getInt("puntiVirtualiPresi"));
                            currentFidelitySaleObject.setValPuntiUsati(puntiUsati);
                            completeOrderKiosk(m, msg);
                        }
                    } else {
                        completeOrderKiosk(m, msg);
                    }
                } else {
                    completeOrderKiosk(m, msg);
                }
            } else {
                completeOrderKiosk(m, msg);
            }
        } else {
            completeOrderKiosk(m, msg);
        }
    }

    /**
     * Starts the logout flow with isStart set to false.
     */
    protected boolean logOutOperatoreByOperation(OpCashierType op) {
        return logOutOperatoreByOperation(op,false);
    }

    /**
     * Returns true when the operation requires a logout. The cashier is then marked as logged out
     * and the password dialog is shown, reusing one that is already open.
     */
    protected boolean logOutOperatoreByOperation(OpCashierType op, boolean isStart){
        if (pv.logoutCashierByOp(op)) {
            MainLogger.getInstance(this).writeLog("Logout Cassiere : " + cassiere.getId() + " - " + cassiere.getNominativo() + " - dopo operazione : " + op.getOp());
            dbHandler.setLoggedOutCassiere(cassiere.getId());
            if (operatorePasswordDialog == null || !operatorePasswordDialog.isShowing()) {
                operatorePasswordDialog = new OperatorePasswordDialog(BancoAbstractActivity.this, false);
                operatorePasswordDialog.show();
            }
            // The dismiss listener is attached even to a dialog that is already showing, and it
            // replaces any earlier listener. Dismissing without a cashier does nothing.
            operatorePasswordDialog.setOnDismissListener(dialogInterface -> {
                if (operatorePasswordDialog.getCassiere() != null) {
                    LinkedList<Comunicazione> messages = dbHandler.getComunicazioniByIdCassiere(operatorePasswordDialog.getCassiere().getId());
                    // Pending messages for the new cashier are shown before login completes. Login
                    // continues when that dialog closes.
                    if (messages != null && !messages.isEmpty()) {
                        ComunicazioniDialog comunicazioniDialog = new ComunicazioniDialog(this, messages, operatorePasswordDialog.getCassiere(), true);
                        comunicazioniDialog.setOnDismissListener(dialogInterface1 -> {
                            loggedInOperatore(operatorePasswordDialog.getCassiere(),isStart);
                        });
                        comunicazioniDialog.show();
                    } else {
                        loggedInOperatore(operatorePasswordDialog.getCassiere(), isStart);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * The new cashier is always recorded as logged in first. After that comes only one of three
     * paths: a start flow, an operator-change request when operator management is on, or a local
     * cashier swap with the function keys and status bar refreshed.
     */
    private void loggedInOperatore(Cassiere cassiere, boolean isStart) {
        dbHandler.setLoggedInCassiere(cassiere.getId());
        if(isStart){
            startActivity();
            return;
        }
        if(pv.getGestioneOperatori()){
            changeOperatorRequest(cassiere);
            return;
        }
        this.cassiere = cassiere;
        reloadCassiereFunction();
        setBottomStatusbar();
    }
}
