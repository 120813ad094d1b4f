package it.brasabex.mobipos.activities;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.CallPopupWindow;
import it.brasabex.mobipos.dialogs.OperatorePasswordDialog;
import it.brasabex.mobipos.dialogs.banco.PaymentsDialog;
import it.brasabex.mobipos.dialogs.choice.ChoosePosDialog;
import it.brasabex.mobipos.dialogs.choice.OperatoriChoiceDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.drawer.DrawerInventoryDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.ResoType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.interfaces.IButtonCategory;
import it.brasabex.mobipos.interfaces.ICommunication;
import it.brasabex.mobipos.interfaces.IOperationPreconto;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.interfaces.banco.IContoPuntoVenditaCom;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.ManualRefund;
import it.brasabex.mobipos.models.PianificazioneListini;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.models.TaraObj;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.puntipreparazione.Contenitore;
import it.brasabex.mobipos.models.tavoli.CloseTavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.TastoFunzione;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.mobipos.workers.banco.barcodelistner.BarcodeCodiciBilanciaWorker;
import it.brasabex.mobipos.workers.banco.barcodelistner.CheckGrattaVinciWorker;
import it.brasabex.mobipos.workers.banco.barcodelistner.CheckProductFromBarcodeAndCodart;
import it.brasabex.mobipos.workers.banco.barcodelistner.MobiBarcodeOrderWorker;
import it.brasabex.mobipos.workers.banco.barcodelistner.RowByPrecontoWorker;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public abstract class BancoAbstractActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, IBanco, View.OnClickListener {

    private static final long serialVersionUID = -7094294003682171796L;
    protected Barcode barcode;
    protected LinearLayout categoryHistory;
    protected LinearLayout hideSelector;
    protected ImageView hideImage;
    protected LinearLayout bancoTastieraLayout;
    protected CloseTavolo closeTavolo = null;
    protected QuickAction funzioniQuickAction;
    //ACTION BUTTON
    protected QuickAction quickAction;
    protected boolean setDefaultListino;
    protected RecyclerView listview;
    protected ArrayList<Contenitore> contenitoriWork;
    protected GridLayout productsLayout;
    protected ArrayList<CloudOrdini> listOfCloudOrdini;
    protected TaraObj taraObj;
    protected CallPopupWindow callPopupWindow;
    protected IOperationPreconto completeOperationPreconto;
    protected PianificazioneListini pianificazioneActive;
    protected PayedCardBasic cardBasicInserted = null;
    /**
     * Long-pressing an operator logs that operator out. When a gift or prepaid card is attached,
     * the logout happens only after the user confirms the warning. Views without a Cassiere tag
     * are ignored.
     */
    protected final View.OnLongClickListener gestioneOperatoriLongClickHandler = view -> {
        LinearLayout ll = (LinearLayout) view;
        if (ll.getTag() instanceof Cassiere) {
            if(cardBasicInserted != null) {
                ConfirmDialog customDialogAttention = new ConfirmDialog(BancoAbstractActivity.this);
                customDialogAttention.setTitle(R.string.warning);
                customDialogAttention.setSubtitle(cardBasicInserted instanceof GiftCard ? R.string.warningChangeContoWithGiftCard : R.string.warningChangeContoWithPrepagata);
                customDialogAttention.setPositiveButton(R.string.confirm, view1 -> doLogoutOperator((Cassiere) ll.getTag()));
                customDialogAttention.setNegativeButton(R.string.cancel, null);
                customDialogAttention.show();
            } else {
                doLogoutOperator((Cassiere) ll.getTag());
            }
        }
        // Returning false means the long press is not consumed, so a plain click listener on the
        // same view can still fire.
        return false;
    };

    /**
     * A click switches to the tapped operator. It uses the same card warning and confirmation as
     * the long-press handler.
     */
    protected final View.OnClickListener gestioneOperatoriClickHandler = view -> {
        LinearLayout ll = (LinearLayout) view;
        if (ll.getTag() instanceof Cassiere) {
            if(cardBasicInserted != null) {
                ConfirmDialog customDialogAttention = new ConfirmDialog(BancoAbstractActivity.this);
                customDialogAttention.setTitle(R.string.warning);
                customDialogAttention.setSubtitle(cardBasicInserted instanceof GiftCard ? R.string.warningChangeContoWithGiftCard : R.string.warningChangeContoWithPrepagata);
                customDialogAttention.setPositiveButton(R.string.confirm, view1 -> changeOperatorRequest((Cassiere) ll.getTag()));
                customDialogAttention.setNegativeButton(R.string.cancel, null);
                customDialogAttention.show();
            } else {
                changeOperatorRequest((Cassiere) ll.getTag());
            }
        }
    };

    /**
     * The product's view tag must be a Prodotto, because the cast fails for any other tag.
     */
    private final View.OnLongClickListener productsLongLinearClickHandler = view -> {
        showQuickActionProducts((Prodotto) view.getTag(), view);
        return false;
    };
    protected boolean productsLoading;
    protected boolean categoryLoaded;
    //FLAG UTILITA ACTIVITY
    protected boolean resizeMyCalc = false;
    protected boolean firstClick = false;
    protected ImageButton btMult;
    protected TextView digits;
    protected double qty;
    protected double price;
    protected LinearLayout verticalCategoryLayout;
    protected ScrollView topOne;
    protected ScrollView scrollViewCategory;
    protected CalculatorView calculatorBanco = null;
    //TOOLBAR OPTION MENU
    protected Menu optionMenu;
    protected ImageView statusCassa;
    protected ImageView statusBalance;
    protected int idListinoBase;
    protected Listino listinoSelected;
    protected boolean activityIsLoad;
    protected TextView labelBancoInfo;
    protected boolean lockProdotti = false;
    protected DrawerInventoryDialog dialogDrawer;
    protected boolean gloryCheckStampato = false;
    protected boolean gloryCheckCassetto = false;
    protected TextView importo_totale;
    //OTHER VARIABLES
    protected ResoType reso = ResoType.DISATTIVO;
    /**
     * A value of -1 means no sale number has been recorded yet.
     */
    protected int lastVenbanNumber = -1;
    /**
     * A value of -1 marks the drawer inventory before the sale as not read.
     */
    protected double inventarioPrimaDellaVendita = -1;
    protected double totalVendita = 0;
    protected ChoosePosDialog choosePosDialog;
    //Stampante e stampa
    protected ModelPrinter modelloEcr;
    protected ModelBilancia modelBilancia;
    protected FileManagerController fileManagerController;
    protected FiscalController fiscalController;
    protected EditText barcodeListener;
    protected CustomProgressDialog progressPos;
    protected boolean operationChangeActive;
    protected HorizontalScrollView linearLayoutGestioneOperatori;
    protected Button btnTara;
    protected Button btnBloccaTara;
    protected Button btnClearTara;
    protected Button btnZeroBalance;
    protected LinearLayout linearLayoutTastiBilancia;
    protected LinearLayout toolBarScroller;
    protected LinearLayout toolBarScrollerGestioneOperatori;
    protected Button subtotal;
    protected Button subtotal2;
    protected Button dividiConto2;
    protected Button dividiConto;
    protected Button btCancel;
    protected Button scontrinoContanti;
    protected Button scontrinoCarte;
    protected Button scontrinoContanti2;
    protected Button scontrinoCarte2;
    protected NavigationView navigationView;
    protected TextView labelCurrency;
    protected ManualRefund manualRefund;
    protected OperatoriChoiceDialog operatoriChoiceDialog;
    protected OperatorePasswordDialog operatorePasswordDialog;
    protected ViewStub includeTastieraBanco;
    protected LinearLayout llTastiChiusuraCollaps;
    protected TextView labelCassiere;
    protected TextView labelConto;
    protected TextView labelTurno;
    protected TextView labelListino;
    protected TextView labelVendita;
    protected TextView labelPezzi;
    protected TextView labelData;
    protected View anchorCustomPop;
    protected ProgressCustomDialogCassetto progressDialogCassetto = null;
    protected CustomPopupWindow customPopupHeartBeat = null;
    protected CustomPopupWindow customPopupErrorDrawer = null;
    protected CustomPopupWindow customPopupWaitingResto = null;
    protected CustomPopupWindow customPopupWindowVerification = null;
    protected CustomPopupWindow customPopupCloseTavolo = null;
    protected TreeNode<RaggruppamentoPulsante> currentRaggruppamento = null;
    protected LinearLayout llBancoPayment;
    protected FidelitySaleObject currentFidelitySaleObject;
    /**
     * This map is keyed by String and collects the electronic payments made in the current sale.
     */
    protected HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid = new HashMap<>();
    protected PaymentsDialog paymentsDialog = null;
    private final View.OnClickListener productsLinearClickHandler = this::doOneClick;
    private final View.OnClickListener categoryClickHandler = view -> {
        IButtonCategory click = (IButtonCategory) view;
        updateLastCategory(click.getRaggruppamento());
    };
    protected final View.OnClickListener actionClickHandler = view -> {
        Button bt = (Button) view;
        if (bt.getTag() instanceof TastoFunzione) {
            doTastoFuzioneOperation(((TastoFunzione) bt.getTag()).getOperazione());
        }
    };
    protected final View.OnTouchListener backToTop = new View.OnTouchListener() {

        private long lastTouchDown;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchDown = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_UP: {
                    // A touch counts as a tap when it lasts under 200 ms between down and up. A
                    // tap reloads the categories only when they are not already loaded.
                    if (System.currentTimeMillis() - lastTouchDown < 200 && !categoryLoaded) {
                        loadCategories();
                    }
                    break;
                }
            }
            // This asks the parent not to intercept the rest of the gesture on every event, so an
            // enclosing scroll container does not take over the touch. Returning false still lets
            // the view handle it normally.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
    /**
     * The returned conto is ignored and the current conto is reloaded instead. On an error, focus
     * goes back to the barcode field once the message is dismissed.
     */
    protected final IContoPuntoVenditaCom completeReadPrecontoRow = new IContoPuntoVenditaCom() {

        @Override
        public void successCom(final ContiPuntoVendita contoReturned) {
            completeLoadConto(getCurentConto());
        }

        @Override
        public void errorComm(int code, String error) {
            MessageController.generateMessage(BancoAbstractActivity.this, DialogType.ERROR, error, view -> barcodeRequestFocus());
        }
    };
    /**
     * Each HTTP-style code from the kiosk order lookup maps to its own message. Every message
     * returns focus to the barcode field, so scanning can continue.
     */
    protected final ICommunication completeKiosk = new ICommunication() {

        @Override
        public void SuccessCommunication() {
            updateRighi(null, true);
        }

        @Override
        public void ErrorCommunication(int code) {
            switch (code) {
                case 502:
                    MessageController.generateMessage(BancoAbstractActivity.this, DialogType.ERROR, R.string.warning, R.string.errorConnectionKiosk, view -> barcodeRequestFocus());
                    break;
                case 404:
                    MessageController.generateMessage(BancoAbstractActivity.this, DialogType.ERROR, R.string.warning, R.string.errorRecoveryOrderByBarcode, view -> barcodeRequestFocus());
                    break;
                case 403:
                    MessageController.generateMessage(BancoAbstractActivity.this, DialogType.ERROR, R.string.warning, R.string.noAuthOrder, view -> barcodeRequestFocus());
                    break;
                default:
                    MessageController.generateMessage(BancoAbstractActivity.this, DialogType.ERROR, R.string.warning, R.string.errorRecoveryOrder, view -> barcodeRequestFocus());
                    break;
            }
        }
    };
    protected final View.OnKeyListener keyListnerBarcode = (view, keyCode, event) -> {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    if (!StringUtils.isEmpty(barcode.getBarcode())) {
                        // The type is decided only at Enter, and scale-code detection is switched
                        // on only when the point-of-sale setting getBarcodeCodiciBilancia is 1.
                        barcode.setTipoBarcode(MobiposController.tipoBarcode(barcode, pc.getBarcodeCodiciBilancia() == 1));
                        MainLogger.getInstance(BancoAbstractActivity.this).writeLog(cassiere, "Letto barcode : " + barcode.getBarcode());
                        // Checks run in order and the first match wins. Kiosk orders and preconto
                        // rows are tried before scale codes, and scale codes before the product
                        // lookup.
                        if (barcode.getTipoBarcode() == Barcode.TipoBarcode.MobiKiosk) {
                            new MobiBarcodeOrderWorker(BancoAbstractActivity.this, barcode.getBarcode().trim(), completeKiosk, TipoOrdineCloud.KIOSK).execute();
                        } else if (barcode.getTipoBarcode() == Barcode.TipoBarcode.RowByPreconto) {
                            new RowByPrecontoWorker(BancoAbstractActivity.this, cassiere, getCurentConto(), barcode.getBarcode().trim(), completeReadPrecontoRow).execute();
                        } else if (pc.getBarcodeCodiciBilancia() == 1 && barcode.isTipoCodiceBilancia()) {
                            launchBarcodeBilance(barcode);
                        } else if (pc.getBarcodeCodiciBilancia() == 1 && (barcode.getTipoBarcode() == Barcode.TipoBarcode.CashCarry || barcode.getTipoBarcode() == Barcode.TipoBarcode.GS128)) {
                            new BarcodeCodiciBilanciaWorker(BancoAbstractActivity.this, barcode).execute();
                        } else {
                            // codes of 22+ chars, or of 16+ chars starting with "3", are checked as scratch cards
                            if (barcode.getBarcode().trim().length() < 22 && (barcode.getBarcode().trim().length() < 16 || !String.valueOf(barcode.getBarcode().trim().charAt(0)).equalsIgnoreCase("3"))) {
                                new CheckProductFromBarcodeAndCodart(BancoAbstractActivity.this, barcode.getBarcode().trim()).execute();
                            } else {
                                new CheckGrattaVinciWorker(BancoAbstractActivity.this, barcode.getBarcode().trim()).execute();
                            }
                        }
                    }
                    // The buffer is reset after every Enter, even when it was empty or a worker
                    // was started. The workers are given the trimmed text before the reset, so the
                    // next scan always starts from an empty barcode.
                    initializeBarcode();
                    break;
                // Shift and Num Lock keys are skipped, so modifier presses from a keyboard-wedge
                // scanner don't add characters to the buffer.
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                case KeyEvent.KEYCODE_NUM_LOCK:
                    break;
                default:
                    // Any other key down is appended both as a key code and as its Unicode char.
                    // Keys with no printable char add whatever getUnicodeChar returns cast to
                    // char, so the text and key-code list grow in step.
                    barcode.getKeyCodes().add(keyCode);
                    barcode.setBarcode(barcode.getBarcodeNoTrim() + (char) event.getUnicodeChar());
                    break;
            }
        }
        // Returning false lets the EditText still receive the keys.
        return false;
    };
    /**
     * Every callback first closes the drawer progress dialog if it is showing. Only ResetCassetto
     * leaves it open, and only when error is true.
     */
    protected final CassettoController.PagamentoListner startInsertWithoutSavePay = new CassettoController.PagamentoListner() {
        @Override
        public void CompletePagamento(double resto, double orderTotal) {
            if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
                progressDialogCassetto.dismiss();
            // A change of zero or less means nothing was paid in, so it is reported as a cancelled
            // operation.
            if (resto <= 0)
                startInsertWithoutSave.CancelComunication(getString(R.string.operationCancel));
        }

        @Override
        public void ErrorPagamento(String message, DialogType error, boolean showButton) {
            if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
                progressDialogCassetto.dismiss();
            startInsertWithoutSave.ErrorComunication(message, showButton, null);
        }

        @Override
        public void CancelPagamento() {
            if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
                progressDialogCassetto.dismiss();
            startInsertWithoutSave.CancelComunication(getString(R.string.operationCancel));
        }

        @Override
        public void CassettoNonPronto() {
            if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
                progressDialogCassetto.dismiss();
        }

        @Override
        public void ResetCassetto(boolean error) {
            if (!error && progressDialogCassetto != null && progressDialogCassetto.isShowing())
                progressDialogCassetto.dismiss();
        }

        @Override
        public void ShowPopUpMessage(String message, View.OnClickListener clickListener) {

            // Any verification popup that is showing is closed first, so at most one is on screen
            // at a time.
            if (customPopupWindowVerification != null && customPopupWindowVerification.isShowing())
                customPopupWindowVerification.dismiss();

            customPopupWindowVerification = new CustomPopupWindow(BancoAbstractActivity.this, getResources().getString(R.string.warning), message, 0, DialogType.WARNING);
            // The popup is shown at the bottom centre of the root view, offset by 5 px
            // horizontally and 50 px vertically.
            customPopupWindowVerification.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
        }

        @Override
        public void RimuovereMonete() {

        }
    };
    /**
     * Only error and cancel are reported to the user. The other callbacks do nothing in this
     * insert-without-save flow.
     */
    protected final IDrawerInventory.InventoryDrawerOperation startInsertWithoutSave = new IDrawerInventory.InventoryDrawerOperation() {

        @Override
        public void CompleteComunicatoin(double amount) {

        }

        @Override
        public void ErrorComunication(String message, boolean showButton, CustomProgressDialog progressDialog) {
            MessageController.generateMessage(BancoAbstractActivity.this, DialogType.ERROR, message);
        }

        @Override
        public void CancelComunication(String message) {
            MessageController.generateMessage(BancoAbstractActivity.this, DialogType.INFO, message);
        }

        @Override
        public void PrintValigia() {
        }

        @Override
        public void UpdateFondoCassa(ArrayList<ItemDenominationStampa> denominations) {

        }
    };
    /**
     * Every 20 s this re-checks the price-list schedule on the UI thread while activityIsLoad is
     * true. A Thread object can be started only once, so calling start() a second time on this
     * field throws.
     */
    protected final Thread threadCheckListino = new Thread(() -> {
        MainLogger.getInstance(BancoAbstractActivity.this).writeLog("AVVIATO THREAD CHECK LISTINI");
        while (activityIsLoad) {
            try {
                // An interrupt only logs and does not end the loop. The thread stops only once
                // activityIsLoad becomes false, and that is seen after the current sleep ends.
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                DebugLogger.getInstance().writeException(e);
            }
            // This is checked again after the sleep so that no check is posted once the activity
            // has stopped being loaded during the wait.
            if (activityIsLoad) {
                runOnUiThread(() -> checkListinoPianificazione(false));
            }
        }
    });

    @Override
    protected void bindView() {

        toolBarScroller = (LinearLayout) findViewById(R.id.toolbarScroller);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        toolBarScrollerGestioneOperatori = (LinearLayout) findViewById(R.id.toolbarGestioneOperatori);
        linearLayoutTastiBilancia = (LinearLayout) findViewById(R.id.layoutTastiBilancia);
        linearLayoutGestioneOperatori = (HorizontalScrollView) findViewById(R.id.linearLayoutGestioneOperatori);
        categoryHistory = (LinearLayout) findViewById(R.id.categoryHistory);
        hideSelector = (LinearLayout) findViewById(R.id.hideSelector);
        hideImage = (ImageView) findViewById(R.id.hideImage);

        statusCassa = (ImageView) findViewById(R.id.status_cassa);
        statusBalance = (ImageView) findViewById(R.id.no_balance);

        importo_totale = (TextView) findViewById(R.id.importo_totale);
        btnTara = (Button) findViewById(R.id.btnTara);
        btnBloccaTara = (Button) findViewById(R.id.btnBloccaTara);
        btnClearTara = (Button) findViewById(R.id.btnClearTara);
        btnZeroBalance = (Button) findViewById(R.id.btnZeroBalance);

        subtotal = (Button) findViewById(R.id.subtotal);
        subtotal2 = (Button) findViewById(R.id.subtotal2);
        labelData = (TextView) findViewById(R.id.labelData);

        scontrinoContanti = (Button) findViewById(R.id.scontrinoContanti);
        scontrinoContanti2 = (Button) findViewById(R.id.scontrinoContanti2);
        scontrinoCarte = (Button) findViewById(R.id.scontrinoCarte);
        scontrinoCarte2 = (Button) findViewById(R.id.scontrinoCarte2);
        labelCurrency = (TextView) findViewById(R.id.currency);
        digits = (TextView) findViewById(R.id.digits);
        productsLayout = (GridLayout) findViewById(R.id.gridProdotti);
        topOne = (ScrollView) findViewById(R.id.topOne);

        barcodeListener = (EditText) findViewById(R.id.barcodeListener);
        listview = (RecyclerView) findViewById(R.id.listview);
    }

}
