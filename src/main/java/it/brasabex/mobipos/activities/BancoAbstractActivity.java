/*
 * Runs the sales-counter screen. It inflates one of two layouts, chosen by pc.getTastiCategorie(),
 * binds the shared views, and routes keypad, barcode scanner, scale tare and navigation drawer
 * input to the workers and dialogs that carry out each operation. Protected fields hold the state
 * shared with subclasses and the IBanco callbacks: typed digits, multiplier quantity, tare,
 * selected price list, inserted gift or prepaid card, cloud orders and the cash-drawer progress
 * dialog. Rows and totals are read and written through calls such as saveRiga, updateRighi,
 * getRows and getTotaleBanco, while abstract methods such as checkFidelityCard leave sale-specific
 * steps to subclasses. JSON messages from the event bus drive badges, drawer popups, inventory
 * dialogs, call popups and kiosk requests. A finished sale runs completeVenban and then
 * closeOperation, which clears the refund, card and electronic-payment state kept for that sale.
 */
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
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.dialogs.ComunicazioniDialog;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.dialogs.gestmag.ControlloEsistenzaDialog;
import it.brasabex.mobipos.dialogs.products.NewOrEditProductDialog;
import it.brasabex.mobipos.evalue.OpCashierType;
import it.brasabex.mobipos.models.Comunicazione;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.workers.banco.RemoteProductsWorker;
import it.brasabex.mobipos.workers.cards.fidelities.CheckFidelityScoresWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.util.LinkedList;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Intent;
import android.view.MenuItem;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.dialogs.admin.BackupRecoveryDialog;
import it.brasabex.mobipos.dialogs.admin.DatabaseDialog;
import it.brasabex.mobipos.dialogs.admin.InfoDialog;
import it.brasabex.mobipos.dialogs.admin.SettingsDialog;
import it.brasabex.mobipos.dialogs.choice.RFChoiceDialog;
import it.brasabex.mobipos.dialogs.comande.AvailabilityComandePrintersDialog;
import it.brasabex.mobipos.dialogs.custom.FragmentCustomDialog;
import it.brasabex.mobipos.dialogs.distinta.DistintaCassaDialog;
import it.brasabex.mobipos.dialogs.estore.OrdiniCalendarDialog;
import it.brasabex.mobipos.dialogs.estore.deliverect.MenuEstoreOtherChannelsDialog;
import it.brasabex.mobipos.dialogs.estore.menudigitale.AvailabilityMenuProductsDialog;
import it.brasabex.mobipos.dialogs.estore.menudigitale.OrdiniDialog;
import it.brasabex.mobipos.dialogs.estore.mobipos.MenuEstoreDialog;
import it.brasabex.mobipos.dialogs.kiosk.AvailabilityKioskProductsDialog;
import it.brasabex.mobipos.dialogs.kiosk.MenuKioskDialog;
import it.brasabex.mobipos.dialogs.presaComanda.AvailabilityProductsComandaDialog;
import it.brasabex.mobipos.gui.CategoryButton;
import it.brasabex.mobipos.gui.HistoryCategory;
import it.brasabex.mobipos.interfaces.dialog.IDialogOrdini;
import it.brasabex.mobipos.workers.ButtonImagesSyncWorker;
import it.brasabex.mobipos.workers.TransferRSEWorker;
import it.brasabex.mobipos.workers.banco.CategoriesLoaderWorkerHorizontal;
import it.brasabex.mobipos.workers.banco.CategoriesLoaderWorkerVertical;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import it.brasabex.mobipos.controllers.DisplayController;
import it.brasabex.mobipos.controllers.MenuDigitaleController;
import it.brasabex.mobipos.dialogs.fiscal.CashRegisterFunctionsOp;
import it.brasabex.mobipos.dialogs.fiscal.DatePicketGDFEDialog;
import it.brasabex.mobipos.display.AxonDisplay;
import it.brasabex.mobipos.interfaces.banco.IResult;
import it.brasabex.mobipos.loggers.OperationGloryLogger;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CashLogyConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.models.filters.FiltroCountry;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.workers.banco.OperationFiscalWorker;
import it.brasabex.mobipos.workers.banco.StampaRapidaWorker;
import it.brasabex.mobipos.workers.banco.waage.BloccaSbloccaTaraWorker;
import it.brasabex.mobipos.workers.banco.waage.WaageSetZeroBalanceWorker;
import it.brasabex.mobipos.workers.drawers.automaticcash.VersamentoAutomaticCash;
import it.brasabex.mobipos.workers.drawers.cashmatic.PagamentoCashMatic;
import it.brasabex.mobipos.workers.drawers.cima.VersamentoRequest;
import it.brasabex.mobipos.workers.drawers.glory.GloryInsertCoinStartWorker;
import it.brasabex.mobipos.workers.drawers.logy.CashLogyVersamento;
import it.brasabex.mobipos.workers.drawers.safemoney.VersamentoSafeMoneyWorker;
import java.math.BigDecimal;
import java.util.Arrays;
import android.graphics.Typeface;
import android.view.GestureDetector;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.workers.banco.PrintPrecontoWorker;
import it.brasabex.mobipos.workers.banco.waage.WaageClearTaraWorker;
import it.brasabex.mobipos.workers.banco.waage.WaageSetTaraPreimpostataAndBloccaWorker;
import it.brasabex.mobipos.workers.banco.waage.WaageSetTaraWorker;
import it.brasabex.mobipos.models.Country;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.model.ModelloEcr;
import android.text.Html;
import android.text.Spanned;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.mobipos.dialogs.drawer.DrawerFeaturesDialog;
import it.brasabex.mobipos.dialogs.estore.OrdiniAbstractDialog;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import android.os.AsyncTask;
import it.brasabex.mobipos.dialogs.asporto.AsportoCalendarDialog;
import it.brasabex.mobipos.evalue.ProviderFat;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.workers.drawers.pagamico.LaunchClearDisplayWorker;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import it.brasabex.library.printerlibrary.axon.InfoDeviceAxon;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.dialogs.GestioneCodeDialog;
import it.brasabex.mobipos.dialogs.cards.paycard.ShowOperationCardDialog;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.gui.PreparazioneCodeView;
import it.brasabex.mobipos.interfaces.dialog.IDialog;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.quickaction3d.QuickViewCode;
import it.brasabex.mobipos.workers.epayments.PrintErrorPaymentWorker;
import android.content.Context;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditPrenotazioneDialog;
import it.brasabex.mobipos.evalue.ActivityCome;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.evalue.CloseOperation;
import it.brasabex.mobipos.interfaces.IFiscalOp;
import it.brasabex.mobipos.models.Causale;
import it.brasabex.mobipos.models.Mancia;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PresentationDisplayRow;
import it.brasabex.mobipos.models.cards.payment.Prepagata;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoCausale;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.mobipos.workers.GenerateAndPrintScartoWorker;
import it.brasabex.mobipos.workers.banco.waage.WriteOnWaageDisplay;
import it.brasabex.mobipos.workers.cards.payed.CheckLockCardWorker;
import it.brasabex.mobipos.workers.cards.payed.NewOrEditCardWorker;
import it.brasabex.mobipos.workers.cards.payed.PrintTallonsGiftCard;
import it.brasabex.mobipos.gui.ButtonFunzione;
import it.brasabex.mobipos.gui.OperatoriLinear;
import it.brasabex.mobipos.gui.products.CardViewProduct;
import it.brasabex.mobipos.models.Contatore;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import java.io.File;
import java.util.Iterator;

/**
 * Shared base for the counter sale screens. It wires the calculator, scale and tare buttons, the
 * barcode field, the drawer and toolbar, and the operator logout and login flow. Subclasses supply
 * the layout and view binding.
 * <p>
 * Shared base for the sales-counter screens. It holds the view references, the current multiplier
 * quantity, the tare state and the price list in use. Subclasses supply the rows, totals and
 * persistence through IBanco.
 * <p>
 * Base screen for the sales counter. It turns JSON events from the event bus into UI changes:
 * e-store and self-order badges, cash drawer popups, drawer inventory dialogs, incoming calls and
 * kiosk requests.
 */
public abstract class BancoAbstractActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, IBanco, View.OnClickListener {

    private static final long serialVersionUID = -7094294003682171796L;
    //objects
    protected Barcode barcode;
    protected LinearLayout categoryHistory;
    protected LinearLayout hideSelector;
    protected ImageView hideImage;
    protected LinearLayout bancoTastieraLayout;
    /**
     * Replaced by setCloseTavolo each time a sale is completed. It holds the receipt total, the
     * amount paid and the description of thisTavolo, and is written out through saveToShared right
     * away.
     */
    protected CloseTavolo closeTavolo = null;
    /**
     * Holds the function keys that are not placed on the toolbar. TastiFunzioneWorker rebuilds it
     * from scratch, and reloadCassiereFunction shows the functions menu item only while this
     * action list is not empty.
     */
    protected QuickAction funzioniQuickAction;
    //ACTION BUTTON
    protected QuickAction quickAction;
    /**
     * True while a scheduled price list, or a forced list other than idListinoBase, is in use.
     * checkListinoPianificazione reads it to know that it must switch back to the base list once
     * no schedule applies.
     */
    protected boolean setDefaultListino;
    protected RecyclerView listview;
    /**
     * Containers gathered during the sale. closeOperation hands them to
     * MobiposController.completeWithContenitori and starts a new empty list only when that call
     * reports success, so a failed hand-over keeps them for the next attempt.
     */
    protected ArrayList<Contenitore> contenitoriWork;
    protected GridLayout productsLayout;
    /**
     * Cloud orders merged into the current sale. It stays null until resetCloudOrdini creates it.
     * contantiIsEnabled and carteIsEnabled read it to decide which receipt buttons stay enabled,
     * and haveCloudOrdini treats null and empty alike.
     */
    protected ArrayList<CloudOrdini> listOfCloudOrdini;
    /**
     * Current scale tare. onCreate loads it, then preimpostaTara keeps it only when it is locked
     * and the network is reachable. Null means no tare, and the lock and clear buttons answer that
     * case with the bil06 message.
     */
    protected TaraObj taraObj;
    protected CallPopupWindow callPopupWindow;
    /**
     * Callback run after a pre-bill print. launchStampaPreconto wraps it in getResponsePreconto,
     * so the printer-status icon and any error message are handled before the callback runs.
     */
    protected IOperationPreconto completeOperationPreconto;
    /**
     * Schedule found by the last checkListinoPianificazione call. While it is non-null,
     * checkPianificazioneActive shows the schedule badge in the accent colour.
     */
    protected PianificazioneListini pianificazioneActive;
    /** PAGAMENTI ELETTRONICI */
    protected PayedCardBasic cardBasicInserted = null;
    /**
     * A long press on an operator chip in the operator strip starts that operator's logout through
     * doLogoutOperator. Only views whose tag is a Cassiere react. With a card in the sale, the
     * logout runs only from the confirm dialog's positive button, and cancel leaves everything as
     * it was.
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
        return false;
    };

    /**
     * A plain tap on an operator chip hands the sale to that operator through
     * changeOperatorRequest. It asks for the same confirmation as the long-press handler when a
     * gift or prepaid card is already in the sale.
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
     * A long press on a product card opens the product quick actions (new, duplicate, edit,
     * delete, stock check) for the Prodotto stored as the card's tag. ProductsLoaderWorker sets
     * that tag when it builds each card.
     */
    private final View.OnLongClickListener productsLongLinearClickHandler = view -> {
        showQuickActionProducts((Prodotto) view.getTag(), view);
        // Returning true consumes the long press, so the plain click handler does not also fire.
        return true;
    };
    /**
     * Guard set by ProductsLoaderWorker while a product grid load is running. A second worker
     * started in the meantime cancels itself in onPreExecute instead of clearing the grid under
     * the first one.
     */
    protected boolean productsLoading;
    /**
     * Read by the back-category click and the quick-tap listener before they reload categories.
     * Every ProductsLoaderWorker constructor sets it to false, so once a product grid has been
     * requested a tap brings the categories back.
     */
    protected boolean categoryLoaded;
    //FLAG UTILITA ACTIVITY
    protected boolean resizeMyCalc = false;
    //variables
    protected boolean firstClick = false;
    protected ImageButton btMult;
    protected TextView digits;
    /**
     * Multiplier quantity for the next product. multiplierHandler sets it from the keypad;
     * onCreate, cancelHandler and addMancia put it back to 1.
     */
    protected double qty;
    protected double price;
    protected LinearLayout verticalCategoryLayout;
    protected ScrollView topOne;
    protected ScrollView scrollViewCategory;
    protected CalculatorView calculatorBanco = null;
    //TOOLBAR OPTION MENU
    /**
     * ACTION BAR
     */
    protected Menu optionMenu;
    /**
     * Warning icons. statusCassa is visible while cassaSpenta is true (see checkStatusCassa);
     * statusBalance is visible when the local scale is in use and pv.getGestioneOperatori() is
     * true (see setStatusBalance).
     */
    protected ImageView statusCassa;
    protected ImageView statusBalance;
    /**
     * Price list used when no schedule or forced list applies. updateLabelListino highlights any
     * other list with the accent colour and normal weight, and shows this one in bold.
     */
    protected int idListinoBase;
    protected Listino listinoSelected;
    /******** FIDELITY ****************/
    protected boolean activityIsLoad;
    protected TextView labelBancoInfo;
    /**
     * Returned by isLockedProducts. unLockProduct clears it and puts focus back on the barcode
     * field; drawer errors and payment failures reach it through deleteOperation.
     */
    protected boolean lockProdotti = false;
    protected DrawerInventoryDialog dialogDrawer;
    /**
     * Drawer handshake flags. Event action 9 sets gloryCheckStampato together with
     * operationChangeActive, and event action 8 clears it as it completes the payment.
     * gloryCheckCassetto is set by pagamentoContantiCassetto and tells action 8 whether the
     * payment came from the drawer or a pre-bill rather than a receipt.
     */
    protected boolean gloryCheckStampato = false;
    protected boolean gloryCheckCassetto = false;
    //Rappresentazione display
    protected TextView importo_totale;
    //OTHER VARIABLES
    protected ResoType reso = ResoType.DISATTIVO;
    /**
     * Receipt number before the one in progress. Drawer slips use lastVenbanNumber + 1 as the
     * transaction number when no progress dialog supplies its own; event action 8 sets it to
     * getLastNumberSc() - 1.
     */
    protected int lastVenbanNumber = -1;
    /**
     * Drawer inventory in currency units, captured by event action 11 before a sale. The value -1
     * means no snapshot, and the change check in the ControlPane branch is then skipped.
     */
    protected double inventarioPrimaDellaVendita = -1;
    /**
     * Amount the drawer is expected to take in, set through updateTotaleVendita. The ControlPane
     * branch of event action 11 adds it to the pre-sale inventory to compute the expected total
     * after the sale.
     */
    protected double totalVendita = 0;
    protected ChoosePosDialog choosePosDialog;
    //Stampante e stampa
    protected ModelPrinter modelloEcr;
    protected ModelBilancia modelBilancia;
    protected FileManagerController fileManagerController;
    protected FiscalController fiscalController;
    protected EditText barcodeListener;
    protected CustomProgressDialog progressPos;
    /**
     * True from event action 9 until action 10, or until the ControlPane branch of action 11. That
     * branch uses it to tell a sale, where money goes in, from a withdrawal, where money comes
     * out.
     */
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
    /**
     * Cash-drawer progress dialog for the current payment. Most drawer events act only while it is
     * showing and isFindError() is false, and pagamentoContantiCassetto reuses it when it is
     * already open.
     */
    protected ProgressCustomDialogCassetto progressDialogCassetto = null;
    /**
     * Replaced on each event action 6, after dismissing the previous one, so only one drawer
     * connection popup is on screen at a time.
     */
    protected CustomPopupWindow customPopupHeartBeat = null;
    protected CustomPopupWindow customPopupErrorDrawer = null;
    //Popup di avviso resto
    protected CustomPopupWindow customPopupWaitingResto = null;
    protected CustomPopupWindow customPopupWindowVerification = null;
    protected CustomPopupWindow customPopupCloseTavolo = null;
    /**
     * Category node whose products or subcategories are on screen. Product dialogs reload it after
     * an edit, and ProductsLoaderWorker sets it again when it starts.
     */
    protected TreeNode<RaggruppamentoPulsante> currentRaggruppamento = null;
    protected LinearLayout llBancoPayment;
    protected FidelitySaleObject currentFidelitySaleObject;
    /**
     * POS results keyed by payment kind. Only the "CARTE" key is written here, and closeOperation
     * clears the whole map once the sale is finished.
     */
    protected HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid = new HashMap<>();
    /**
     * Mixed-payment dialog registered by setPaymentsDialog. Event action 8 forwards drawer totals
     * to it when the progress dialog was opened from the subtotal, and action 9 refreshes its
     * deposit total.
     */
    protected PaymentsDialog paymentsDialog = null;
    private final View.OnClickListener productsLinearClickHandler = this::doOneClick;
    /**
     * Every view wired to this handler must implement IButtonCategory. A click moves the screen to
     * that category's node through updateLastCategory.
     */
    private final View.OnClickListener categoryClickHandler = view -> {
        IButtonCategory hc = (IButtonCategory) view;
        updateLastCategory(hc.getRaggruppamento());
    };
    /**
     * Toolbar function buttons carry their TastoFunzione as tag. Only its operation is passed to
     * doTastoFuzioneOperation; buttons with any other tag are ignored.
     */
    protected final View.OnClickListener actionClickHandler = view -> {
        Button actionButton = (Button) view;
        if (actionButton.getTag() instanceof TastoFunzione) {
            doTastoFuzioneOperation(((TastoFunzione) actionButton.getTag()).getOperazione());
        }
    };
    /**
     * In horizontal category mode, a quick tap on the product area goes back to the category grid.
     * The touch time is measured from ACTION_DOWN to ACTION_UP.
     */
    protected final View.OnTouchListener backToTop = new View.OnTouchListener() {

        private long lastTouchDown;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchDown = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_UP: {
                    // A press shorter than 200 ms counts as a tap, and only when categories are
                    // not already shown. Down at 1000 ms and up at 1150 ms reloads the categories;
                    // up at 1250 ms does not, so scrolling and long presses leave the grid alone.
                    if (System.currentTimeMillis() - lastTouchDown < 200 && !categoryLoaded) {
                        loadCategories();
                    }
                    break;
                }
            }
            // Stops the parent views from taking over the gesture. Returning false lets the
            // touched view still handle the event itself.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };
    /**
     * Callback used when a scanned code is a pre-bill row. On success the current account from
     * getCurentConto() is reloaded, not the one returned; on error the error text is shown and
     * focus goes back to the scanner field.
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
     * Result of fetching a kiosk order from its barcode. Success refreshes the rows; error codes
     * 502, 404 and 403 get their own messages and any other code a generic recovery message, each
     * returning focus to the scanner.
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
    /**
     * Scanner input arrives as key events in barcodeListener. Each key-down appends its character
     * to barcode, and ENTER ends the code and sends it to the right worker.
     */
    protected final View.OnKeyListener keyListnerBarcode = (view, keyCode, event) -> {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    if (!StringUtils.isEmpty(barcode.getBarcode())) {
                        // The type is worked out only once the whole code is known. The second
                        // argument turns on scale-code detection only when
                        // pc.getBarcodeCodiciBilancia() is 1.
                        barcode.setTipoBarcode(MobiposController.tipoBarcode(barcode, pc.getBarcodeCodiciBilancia() == 1));
                        MainLogger.getInstance(BancoAbstractActivity.this).writeLog(cassiere, "Letto barcode : " + barcode.getBarcode());
                        // The order of checks matters: kiosk codes and pre-bill rows come first,
                        // scale and cash-carry codes apply only with the scale-code option on, and
                        // everything else goes to the product or scratch-card lookup.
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
                    // A new empty Barcode is created after every ENTER, even for an empty code, so
                    // the next scan never carries leftover characters.
                    initializeBarcode();
                    break;
                // Shift and num-lock presses carry no character of their own and are skipped, so
                // they do not add to the code.
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                case KeyEvent.KEYCODE_SHIFT_RIGHT:
                case KeyEvent.KEYCODE_NUM_LOCK:
                    break;
                default:
                    // Key codes are kept alongside the text. getUnicodeChar applies the event's
                    // modifiers, so a shifted letter is added in upper case.
                    barcode.getKeyCodes().add(keyCode);
                    barcode.setBarcode(barcode.getBarcodeNoTrim() + (char) event.getUnicodeChar());
                    break;
            }
        }
        return false;
    };
    /**
     * Listener for a drawer money insert started from the register functions, with no sale saved.
     * It only closes the progress dialog and reports through startInsertWithoutSave.
     */
    protected final CassettoController.PagamentoListner startInsertWithoutSavePay = new CassettoController.PagamentoListner() {
        @Override
        public void CompletePagamento(double resto, double orderTotal) {
            if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
                progressDialogCassetto.dismiss();
            // A first argument of zero or less is reported as a cancelled operation.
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
            // A reset after an error leaves the progress dialog open; only a reset without error
            // closes it.
            if (!error && progressDialogCassetto != null && progressDialogCassetto.isShowing())
                progressDialogCassetto.dismiss();
        }

        @Override
        public void ShowPopUpMessage(String message, View.OnClickListener clickListener) {

            if (customPopupWindowVerification != null && customPopupWindowVerification.isShowing())
                customPopupWindowVerification.dismiss();

            // Any previous verification popup is dismissed first, so a new message replaces it
            // rather than stacking on top.
            customPopupWindowVerification = new CustomPopupWindow(BancoAbstractActivity.this, getResources().getString(R.string.warning), message, 0, DialogType.WARNING);
            customPopupWindowVerification.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
        }

        @Override
        public void RimuovereMonete() {

        }
    };
    /**
     * Inventory callbacks for the insert without a sale. Only the error and cancel callbacks show
     * a message; the others do nothing.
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
     * Polls every 20 seconds while activityIsLoad is true and hands
     * checkListinoPianificazione(false) to the UI thread, because it changes views. An interrupt
     * from stopThread is only logged; the loop then finds activityIsLoad false and ends.
     */
    protected final Thread threadCheckListino = new Thread(() -> {
        MainLogger.getInstance(BancoAbstractActivity.this).writeLog("AVVIATO THREAD CHECK LISTINI");
        while (activityIsLoad) {
            try {
                Thread.sleep(20000);
            } catch (InterruptedException e) {
                DebugLogger.getInstance().writeException(e);
            }
            // Checked again after the sleep, so a finish during the wait does not post UI work to
            // a screen that is closing.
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



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The scale model is read before the views are set up, so the scale buttons can be hidden
        // further down.
        modelBilancia = pc.getModelloBilancia();

        DisplayMetrics displaymetrics = new DisplayMetrics();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Seeds resizeMyCalc. hideShowNumericHandler at the end of onCreate flips it, so a stored
        // true ends with the keypad shown.
        this.resizeMyCalc = (Boolean) Utils.LoadPreferences("show_tastiera", this, "boolean", true);

        fileManagerController = FileManagerController.getInstance(this);

        // Inflates the layout and the keypad stub and finds calculatorBanco. bindView and the
        // calculator setup below depend on it.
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
        // Horizontal mode (0) gets the quick-tap return listener and the back-key reload; vertical
        // mode gets the long-press new-product gesture from topOneHandler instead.
        if (pc.getTastiCategorie() == 0) {
            this.firstClick = true;
            this.topOne.setOnTouchListener(backToTop);
        } else {
            this.topOneHandler();
        }

        // Scale buttons are removed from the layout when the model reports no scale.
        if (!this.modelBilancia.isWaage()) this.linearLayoutTastiBilancia.setVisibility(View.GONE);

        funzioniQuickAction = new QuickAction(this, 1);

        this.setStatusBalance(usaBilanciaInLocale);

        loadDrawerAndTool();

        qty = 1;

        // Loads the saved tare. preimpostaTara below keeps it only if it was locked and the scale
        // can be reached.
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
        // The screen starts outside refund mode; unsetRefund also clears the digits.
        unsetRefund();

        this.initializeBarcode();

        preimpostaTara();

        checkStatusCassa();

        this.barcodeRequestFocus();


        // calculatorBanco writes into digits. The change and refund labels are ignored so a keypad
        // press does not append numbers to them.
        calculatorBanco.setTxtToWrite(digits);
        calculatorBanco.addStringsToIgnore(getString(R.string.resto),getString(R.string.reso),getString(R.string.resolower));
        calculatorBanco.addClickListner(view -> {
            MainLogger.getInstance(this).writeLog(cassiere, "CLICCATO TASTO " + view.getTag());
        });

        // Weight entry uses at least 3 decimals, or more when the price list has more: a 2-decimal
        // list gives 3, a 4-decimal list gives 4.
        calculatorBanco.setAPeso(Math.max(3,getDecimali()));

        // Sets anchorCustomPop before any popup needs it.
        getAnchorCustomPop();

        // Applies the stored keypad visibility.
        hideShowNumericHandler();
    }


    /**
     * Reads the keypad as an amount. Empty text, or text containing the change or refund label,
     * counts as 0, and a trailing X is dropped before parsing. "Quantity X price" is multiplied:
     * with 2 decimals, "3 X 1.25" gives 3.000 × 1.25 = 3.75.
     */
    protected double getTotaleByDigits() {
        String res = getDigits();

        if (res.isEmpty() || res.contains(getString(R.string.resto)) || res.contains(getString(R.string.reso))) {
            res = "0";
        }
        if (res.endsWith("X")) {
            res = res.replace("X", "");
        }
        // Splits the raw digits text on X. The quantity is rounded to 3 decimals and the price to
        // getDecimali() before their product is rounded again.
        if (res.contains("X")) {
            String[] parts = digits.getText().toString().trim().split("X");
            return Precision.round(Precision.round( Utils.zeroIfNullOrEmpty( parts[0] ), 3, BigDecimal.ROUND_HALF_UP) *
                    Precision.round( Utils.zeroIfNullOrEmpty( parts[1] ), getDecimali(), BigDecimal.ROUND_HALF_UP), getDecimali(), BigDecimal.ROUND_HALF_UP);
        }

        return Utils.zeroIfNullOrEmpty(res);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.status_cassa:
                // Tapping the warning icon clears cassaSpenta, which hides it.
                cassaSpenta = false;
                checkStatusCassa();
                break;
            case R.id.hideSelector:
                hideShowNumericHandler();
                break;
            case R.id.backCategoria:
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
        popupWindow.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
    }


    /**
     * Builds the product menu from the operator's rights. Entry 1 (new) and entry 4 (duplicate)
     * need the add right, and duplicate is not offered for menus. Entry 2 (edit) is not offered
     * for menus, entry 3 deletes after confirmation, and entry 5 checks stock. Dialogs reload the
     * current category's products when they close.
     */
    protected void showQuickActionProducts(final Prodotto prodotto, View v) {
        QuickAction quickAction = new QuickAction(this, 1);
        // Result of the remote delete. Success reloads the grid. Codes -8, -6, 400 and -3 get
        // their own messages and any other code a generic one, each returning focus to the
        // scanner.
        final ICommunication communication = new ICommunication() {
            @Override
            public void SuccessCommunication() {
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
        // The action ids matched here are the ids given to the ActionItem objects added below.
        quickAction.setOnActionItemClickListener((quickAction1, pos, actionId) -> {
            switch (actionId) {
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
                        new RemoteProductsWorker(BancoAbstractActivity.this, "D",
                                prodotto, communication).execute();
                    });
                    confirmDialog.setNegativeButton(R.string.cancel, (view) -> {
                        BancoAbstractActivity.this.barcodeRequestFocus();
                    });
                    confirmDialog.show();
                }
                case 4 -> {
                    // A duplicate is a copy of the product plus the source product's id, so the
                    // dialog can tell a copy from a new product.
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
        // Entries are added only for rights the cashier has; a cashier with none of them gets an
        // empty menu.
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
        // The stock entry is shown only when getConsultaEsistenza() is not -1 and the product is
        // stock-managed.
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
        // Wraps op so the print result first updates the printer-status icon and shows any error.
        // A null result counts as failure with a generic message. On failure op still runs, but
        // only after the message has been dismissed.
        return (res, print) -> {
            boolean closeActivity = false;
            CustomDialog closeActivityMessage = null;
            if (res == null) {
                closeActivity = false;
                closeActivityMessage = new CustomDialog(this, R.string.warning, R.string.generic_error, DialogType.ERROR);
            } else {
                closeActivity = res.isSuccess();
                closeActivityMessage = new CustomDialog(this, DialogType.ERROR, res.getErrorMessage());
                // A failed print sets cassaSpenta, which shows statusCassa; a successful one hides
                // it.
                cassaSpenta = !res.isSuccess();
                checkStatusCassa();
            }
            if (closeActivity) {
                op.completeOperation(res, print);
            } else {
                closeActivityMessage.setOnDismissListener(dialogInterface -> {
                    barcodeRequestFocus();
                    op.completeOperation(res, print);
                });
                closeActivityMessage.show();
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
        // Looks for a fidelity card in the kiosk order. Each missing piece (no field, empty value,
        // unknown card, unknown profile) falls through to completeOrderKiosk with the default
        // discount message.
        JSONObject order = m.getJSONObject("order");
        String msg = getString(R.string.discountFidelity);
        MainLogger.getInstance(getApplicationContext()).writeLog("LETTURA KIOSK : " + m);
        if (order.has("fidelityCard")) {
            if (!order.getString("fidelityCard").isEmpty()) {
                Fidelity f = dbHandler.getFidelityFromFidelityCard(order.getString("fidelityCard"), false);
                if (f != null) {
                    ProfiloFidelity fidelity = dbHandler.getFidelityProfileById(f.getIdProfilo(), this.getListino());
                    // Read as soon as a card is found, so a missing puntiUsati field throws
                    // JSONException at this point.
                    final int puntiUsati = order.getInt("puntiUsati");
                    if (fidelity != null) {
                        // Points-collection profiles need an online score check first.
                        // completeOrderKiosk then runs from the worker's callback, and only when
                        // it returns 0; any other result just returns focus.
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
                            // Other profiles set the sale's fidelity object directly and use the
                            // profile description as the message.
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


    protected boolean logOutOperatoreByOperation(OpCashierType op) {
        return logOutOperatoreByOperation(op,false);
    }


    /**
     * Returns true when pv.logoutCashierByOp(op) asks for a logout after op. The new operator is
     * applied from the password dialog's dismiss listener, so the caller must not go on as if a
     * cashier were set. isStart makes a start-up login call startActivity.
     */
    protected boolean logOutOperatoreByOperation(OpCashierType op, boolean isStart){
        if (pv.logoutCashierByOp(op)) {
            MainLogger.getInstance(this).writeLog("Logout Cassiere : " + cassiere.getId() + " - " + cassiere.getNominativo() + " - dopo operazione : " + op.getOp());
            dbHandler.setLoggedOutCassiere(cassiere.getId());
            // A password dialog already on screen is reused rather than opening a second one. The
            // dismiss listener below is set on whichever dialog is current.
            if (operatorePasswordDialog == null || !operatorePasswordDialog.isShowing()) {
                operatorePasswordDialog = new OperatorePasswordDialog(BancoAbstractActivity.this, false);
                operatorePasswordDialog.show();
            }
            operatorePasswordDialog.setOnDismissListener(dialogInterface -> {
                // Dismissing without choosing a cashier leaves everyone logged out.
                if (operatorePasswordDialog.getCassiere() != null) {
                    LinkedList<Comunicazione> messages = dbHandler.getComunicazioniByIdCassiere(operatorePasswordDialog.getCassiere().getId());
                    // The new cashier's pending communications are shown before the login is
                    // completed.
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
     * Marks the cashier as logged in, then takes one of three paths: a start-up login runs
     * startActivity, operator management hands over to changeOperatorRequest, otherwise cassiere
     * is replaced and the rights and status bar are refreshed.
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


    /**
     * Only a cashier that dbHandler reports as logged in gets the confirmation. After the logout,
     * the first cashier still logged in takes over; if none is left, a password dialog asks for
     * one, unless one is already showing.
     */
    protected void doLogoutOperator(final Cassiere cassiere) {
        final int id = cassiere.getId();
        if (dbHandler.getLoggedInCassiere(cassiere.getId())) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(getResources().getString(R.string.bil10));
            dialog.setSubtitle(getResources().getString(R.string.sureLogoutCashier, cassiere.getNominativo()));
            dialog.setPositiveButton(R.string.logout, view -> {
                MainLogger.getInstance(this).writeLog("Logout Cassiere : " + cassiere.getId() + " - " + cassiere.getNominativo());
                dbHandler.setLoggedOutCassiere(id);
                Cassiere firstLoggedInCassiere = dbHandler.getFirstLoggedInCassiere();
                if (firstLoggedInCassiere != null) {
                    changeOperatorRequest(firstLoggedInCassiere);
                } else {
                    if (operatorePasswordDialog != null && operatorePasswordDialog.isShowing())
                        return;
                    operatorePasswordDialog = new OperatorePasswordDialog(this, false);
                    operatorePasswordDialog.setOnDismissListener(di -> {
                        if (operatorePasswordDialog.getCassiere() != null) {
                            LinkedList<Comunicazione> comunicazioneList = dbHandler.getComunicazioniByIdCassiere(operatorePasswordDialog.getCassiere().getId());
                            if (comunicazioneList == null || comunicazioneList.isEmpty()) {
                                // The login is written before the switch, and only after any
                                // communications have been dismissed.
                                dbHandler.setLoggedInCassiere(operatorePasswordDialog.getCassiere().getId());
                                changeOperatorRequest(operatorePasswordDialog.getCassiere());
                            } else {
                                ComunicazioniDialog dialog1 = new ComunicazioniDialog(this, comunicazioneList, operatorePasswordDialog.getCassiere(), true);
                                dialog1.setOnDismissListener(di1 -> {
                                    dbHandler.setLoggedInCassiere(operatorePasswordDialog.getCassiere().getId());
                                    changeOperatorRequest(operatorePasswordDialog.getCassiere());
                                });
                                dialog1.show();
                            }
                        }
                    });
                    operatorePasswordDialog.show();
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        }
    }


    /**
     * Moves the screen to a category node. It highlights the node's top-level ancestor in the
     * vertical list, rebuilds the breadcrumb, then shows either the node's products (a leaf) or
     * its child categories as buttons. A null node is ignored.
     */
    protected void updateLastCategory(TreeNode<RaggruppamentoPulsante> raggruppamento) {
        if (raggruppamento != null) {
            currentRaggruppamento = raggruppamento;
            // The node is kept as topOne's tag so the long-press gesture in topOneHandler knows
            // which group a new product goes into.
            topOne.setTag(raggruppamento);
            RaggruppamentoPulsante firstParent = raggruppamento.getFirstParent().getValue();
            if (pc.getTastiCategorie() == 1) {
                for (int i = 0; i < verticalCategoryLayout.getChildCount(); i++) {
                    if (verticalCategoryLayout.getChildAt(i) instanceof IButtonCategory) {
                        if (((IButtonCategory) verticalCategoryLayout.getChildAt(i)).setActiveCat(firstParent)) {
                            verticalCategoryLayout.scrollTo(verticalCategoryLayout.getChildAt(i).getScrollX(), verticalCategoryLayout.getChildAt(i).getScrollY());
                        }
                    }
                }
            }
            categoryHistory.removeAllViews();
            // A breadcrumb is drawn only below the top level. Each ancestor gets a HistoryCategory
            // followed by an arrow, and the trailing arrow is removed, giving A > B > C rather
            // than A > B > C >.
            if (firstParent.getId() != raggruppamento.getValue().getId()) {
                LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dpToPx(50F));
                // Arrow width is 10% of one grid column: a 1000 px grid with 5 columns gives 1000
                // / 5 × 10 / 100 = 20 px.
                LinearLayout.LayoutParams la = new LinearLayout.LayoutParams((productsLayout.getWidth() / productsLayout.getColumnCount()) * 10 / 100, LinearLayout.LayoutParams.MATCH_PARENT);
                ImageView lastIcon = null;
                for (TreeNode<RaggruppamentoPulsante> rap : raggruppamento.listOfParent()) {
                    lastIcon = new ImageView(getMContext());
                    lastIcon.setLayoutParams(la);
                    lastIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow));
                    HistoryCategory history = new HistoryCategory(this, rap, ll);
                    history.setOnClickListener(categoryClickHandler);
                    categoryHistory.addView(history);
                    categoryHistory.addView(lastIcon);
                }
                if (lastIcon != null)
                    categoryHistory.removeView(lastIcon);
            }

            for (int i = 0; i < categoryHistory.getChildCount(); i++) {
                if (categoryHistory.getChildAt(i) instanceof IButtonCategory) {
                    if (((IButtonCategory) categoryHistory.getChildAt(i)).setActiveCat(raggruppamento.getValue())) {
                        categoryHistory.scrollTo(categoryHistory.getChildAt(i).getScrollX(), categoryHistory.getChildAt(i).getScrollY());
                    }
                }
            }
            // Leaf nodes load their products asynchronously through ProductsLoaderWorker. Nodes
            // with children get their subcategory buttons built right away on the UI thread.
            if (!raggruppamento.hasChildren()) {
                new ProductsLoaderWorker(this, currentRaggruppamento).execute();
            } else {
                productsLayout.removeAllViews();
                for (TreeNode<RaggruppamentoPulsante> categoryButton : raggruppamento.getChildren()) {
                    CategoryButton button = new CategoryButton(this, categoryButton, productsLayout.getWidth() - 6, productsLayout.getColumnCount());
                    button.setOnClickListener(categoryClickHandler);
                    productsLayout.addView(button);
                }
            }
        }
    }


    /**
     * A null callback falls back to loadCategories(), which supplies default focus and error
     * callbacks. The grid is cleared and set to 5 columns first. Horizontal mode (0) loads
     * categories into the product grid; any other value loads them into the vertical list.
     */
    protected void loadCategories(final ICommunication iCommunication) {
        if (iCommunication == null) {
            loadCategories();
            return;
        }
        productsLayout.removeAllViews();
        productsLayout.setColumnCount(5);
        switch (pc.getTastiCategorie()) {
            case 0: {
                new CategoriesLoaderWorkerHorizontal(this, getListino(), iCommunication,
                        productsLayout,
                        categoryClickHandler).execute();
            }
            break;
            default: {
                new CategoriesLoaderWorkerVertical(this, getListino(), iCommunication,
                        verticalCategoryLayout,
                        categoryClickHandler).execute();
            }
        }
    }


    /**
     * Default callbacks: success returns focus to the scanner, failure shows a generic error and
     * then returns focus.
     */
    protected void loadCategories() {
        loadCategories(new ICommunication() {
            @Override
            public void SuccessCommunication() {
                barcodeRequestFocus();
            }

            @Override
            public void ErrorCommunication(int communication) {
                showErrorDialogAndBarcodeFocus();
            }
        });
    }


    /**
     * The only place that maps cassaSpenta to the warning icon; callers set cassaSpenta before
     * calling it.
     */
    protected void checkStatusCassa() {
        statusCassa.setVisibility(cassaSpenta ? View.VISIBLE : View.GONE);
    }


    /**
     * Each drawer entry opens its dialog or activity, and most dialogs return focus to the scanner
     * on dismiss. The drawer is closed for every item, and returning false leaves the item
     * unselected in the menu.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_send_report) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(getResources().getString(R.string.ma_str36));
            dialog.setSubtitle(getResources().getString(R.string.ma_str37) + "\n\n" +
                    getResources().getString(R.string.ma_str38));
            // The report upload needs network access; without it an info message is shown and
            // nothing is sent.
            dialog.setPositiveButton(getResources().getString(R.string.ma_str39), view -> {
                if (Utils.checkConnectivity(BancoAbstractActivity.this)) {
                    new TransferRSEWorker(BancoAbstractActivity.this, ao).execute();
                    barcodeRequestFocus();
                } else {
                    MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.ma_str40, v1 -> {
                        barcodeRequestFocus();
                    });
                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel), view -> {
                barcodeRequestFocus();
            });
            dialog.show();
        } else if (id == R.id.nav_gestione_scarto) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Movimenti di Scarto.");
            ActivityController.goTo(this, createIntent(MovimentiScartoActivity.class, thisTavolo));
        } else if (id == R.id.nav_gestione_magazzino) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Movimenti di Magazzino.");
            ActivityController.goTo(this, createIntent(MovimentiMagazzinoActivity.class, thisTavolo));
        } else if (id == R.id.nav_documenti) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Documenti.");
            ActivityController.goTo(this, createIntent(DocumentiActivity.class, thisTavolo));
        } else if (id == R.id.nav_controllo_esistenza) {
            ControlloEsistenzaDialog dialog = new ControlloEsistenzaDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_ordini_ristomenu) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Self-Orders al banco");
            OrdiniDialog dialog = new OrdiniDialog(this, cassiere, haveCloudOrdini(), pc);
            dialog.setOnDismissListener(di -> {
                // An order moves into the sale only when the dialog reports one selected and the
                // fiscal receipt option chosen.
                if (dialog.getSelectedOrdineMenuDigitale() != null && dialog.isEmettiScontrinoFiscale()) {
                    TrasferisciOrdineInVendita(dialog.getSelectedOrdineMenuDigitale());
                }
                barcodeRequestFocus();
            });
            dialog.show();
        } else if (id == R.id.nav_ordini_estore) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Ordini Delivery");
            final FragmentCustomDialog dialog;
            // The dialog_ordini preference picks the list dialog (0) or the calendar dialog. Both
            // expose the operator's choice through IDialogOrdini.
            if ((int) Utils.LoadPreferences("dialog_ordini", this, "int", 0) == 0)
                dialog = it.brasabex.mobipos.dialogs.estore.OrdiniDialog.instance(cassiere, null, haveCloudOrdini());
            else
                dialog = OrdiniCalendarDialog.instance(cassiere, haveCloudOrdini());
            dialog.setOnDismissListener(di -> {
                IDialogOrdini iDialog = ((IDialogOrdini) dialog).getIDialog();
                if (iDialog.isEmettiScontrinoFiscale()) {
                    if (iDialog.getSelectedOrdineEstore() != null) {
                        TrasferisciOrdineInVendita(iDialog.getSelectedOrdineEstore());
                    } else if (iDialog.getSelectedOrdineDeliverect() != null) {
                        TrasferisciOrdineInVendita(iDialog.getSelectedOrdineDeliverect());
                    }
                }
                barcodeRequestFocus();
            });
            dialog.show(getSupportFragmentManager());
        } else if (id == R.id.nav_gestione_estore) {
            MainLogger.getInstance(this).writeLog(cassiere, "APERTURA PIANIFICAZIONE DELIVERY " + getResources().getString(R.string.app_name));
            MenuEstoreDialog dialog = new MenuEstoreDialog(this, cassiere, ao);
            dialog.setOnDismissListener(di -> {
                barcodeRequestFocus();
                MainLogger.getInstance(this).writeLog(cassiere, "CHIUSURA PIANIFICAZIONE DELIVERY " + getResources().getString(R.string.app_name));
            });
            dialog.show();
        } else if (id == R.id.nav_gestione_estore_channels) {
            MainLogger.getInstance(this).writeLog(cassiere, "APERTURA PIANIFICAZIONE DELIVERY ALTRE PIATTAFORME");
            MenuEstoreOtherChannelsDialog dialog = new MenuEstoreOtherChannelsDialog(this, cassiere, ao);
            dialog.setOnDismissListener(di -> {
                barcodeRequestFocus();
                MainLogger.getInstance(this).writeLog(cassiere, "CHIUSURA PIANIFICAZIONE DELIVERY ALTRE PIATTAFORME");
            });
            dialog.show();
        } else if (id == R.id.nav_elenco_kiosk) {
            MenuKioskDialog dialog = new MenuKioskDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_kioproducts_availability) {
            AvailabilityKioskProductsDialog dialog = new AvailabilityKioskProductsDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_orderproducts_availability) {
            AvailabilityProductsComandaDialog dialog = new AvailabilityProductsComandaDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_comande_availability) {
            AvailabilityComandePrintersDialog dialog = new AvailabilityComandePrintersDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_ristomenuproducts_availability) {
            AvailabilityMenuProductsDialog dialog = new AvailabilityMenuProductsDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_import_db || id == R.id.nav_backup) {
            // Backup and import sit behind the secret code. A completed backup restarts the app
            // from SplashScreen; otherwise focus goes back to the scanner.
            UIController.createCustomPasswordDialog(BancoAbstractActivity.this,
                    "Backup recovery",
                    MobiposController.getCodiceSegreto(),
                    view -> {
                        BackupRecoveryDialog dialog = new BackupRecoveryDialog(BancoAbstractActivity.this, cassiere, fileManagerController);
                        dialog.setOnDismissListener(di -> {
                            if (dialog.isBackupCompleted())
                                ActivityController.goTo(this, SplashScreen.class);
                            else
                                barcodeRequestFocus();
                        });
                        dialog.show();
                    }).show();
        } else if (id == R.id.nav_erease_table) {
            // Table wiping is blocked in trial mode or when ao is null. Once the wipe dialog
            // closes, the app always restarts from SplashScreen.
            if (ao == null || ao.isTrial()) {
                MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.ma_str47, view -> {
                    barcodeRequestFocus();
                });
            } else {
                DatabaseDialog dialog = new DatabaseDialog(this, cassiere);
                dialog.setOnDismissListener(di -> ActivityController.goTo(this, SplashScreen.class));
                dialog.show();
            }
        } else if (id == R.id.nav_sync_button_images) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setTitle(R.string.ma_str45);
            dialog.setSubtitle(R.string.ma_str46);
            dialog.setPositiveButton(R.string.yes, v -> new ButtonImagesSyncWorker(this).execute());
            dialog.setNegativeButton(R.string.no, null);
            dialog.show();
        } else if (id == R.id.nav_movimenti) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Movimenti cassa.");
            ActivityController.goTo(this, createIntent(MovimentiVenbanActivity.class, thisTavolo));
        } else if (id == R.id.nav_fatture) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Fatture.");
            ActivityController.goTo(this, createIntent(FattureActivity.class, thisTavolo));
        } else if (id == R.id.nav_comunicazioni) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Comunicazioni.");
            ActivityController.goTo(this, createIntent(ComunicazioniActivity.class, thisTavolo));
        } else if (id == R.id.nav_fatture_riepilogative) {
            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Fatture Riepilogative.");
            ActivityController.goTo(this, createIntent(FatturaRiepilogativaActivity.class, thisTavolo));
        } else if (id == R.id.nav_rapporto_finanziario) {
            RFChoiceDialog dialog = new RFChoiceDialog(this);
            dialog.setOnDismissListener(di1 -> {
                // getSelected() returns -1 when the chooser was cancelled. The chosen type travels
                // as the type extra; operators with getDistintaRF() go through the cash-count
                // dialog before the report opens.
                if (dialog.getSelected() != -1) {
                    if (cassiere.getDistintaRF()) {
                        DistintaCassaDialog distintaDialog = new DistintaCassaDialog(this, cassiere, "RF");
                        distintaDialog.setOnDismissListener(di -> {
                            MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Rapporto Finanziario.");
                            Intent createIntent = createIntent(RapportoFinanziarioActivity.class, thisTavolo);
                            createIntent.putExtra("type", dialog.getSelected());
                            ActivityController.goTo(this, createIntent);
                        });
                        distintaDialog.show();
                    } else {
                        MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Rapporto Finanziario.");
                        Intent createIntent = createIntent(RapportoFinanziarioActivity.class, thisTavolo);
                        createIntent.putExtra("type", dialog.getSelected());
                        ActivityController.goTo(this, createIntent);
                    }
                } else {
                    barcodeRequestFocus();
                }
            });
            dialog.show();
        } else if (id == R.id.nav_info) {
            InfoDialog dialog = new InfoDialog(this, ao);
            dialog.setOnDismissListener(di1 -> barcodeRequestFocus());
            dialog.show();
        } else if (id == R.id.nav_func_cassa) {
            openCashRegisterFunction();
        } else if (id == R.id.axon_configurazione) {
            OpenAxonConfigurazione();
        } else if (id == R.id.nav_settings) {
            // Settings may change how rows look, so the rows are reloaded when the dialog closes.
            SettingsDialog dialog = SettingsDialog.instance(getLastVenban(), cassiere, listinoSelected);
            dialog.setOnDismissListener(di -> reloadRows());
            dialog.show(getSupportFragmentManager());
        }
        DrawerLayout drawer = this.findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }


    /**
     * For a point of sale whose country is Malta, the entry prints the journal for a chosen date.
     * Elsewhere it opens the register functions and acts on the chosen function when that dialog
     * closes.
     */
    protected void openCashRegisterFunction() {
        if (getContryID() != 0 && dbHandler.getCountryBy(new FiltroCountry(getContryID(), "")).getDescription().equalsIgnoreCase("malta")) {
            MainLogger.getInstance(this).writeLog(cassiere, "Stampa del giornale di fondo");
            DatePicketGDFEDialog dialog = new DatePicketGDFEDialog(this, cassiere);
            dialog.setOnDismissListener(di -> barcodeRequestFocus());
            dialog.show();
        } else {
            CashRegisterFunctionsOp cashRegisterFunctionsOp = new CashRegisterFunctionsOp(this, cassiere);
            cashRegisterFunctionsOp.setOnDismissListener(di -> {
                AbstractDrawerConfiguration drawerConfiguration = pc.getDrawerConfiguration();
                // A credit-note choice starts a new bill and reloads the screen.
                if (cashRegisterFunctionsOp.isCNorCNF()) {
                    startBillAndReload();
                } else if (checkDrawerIsActive() && cashRegisterFunctionsOp.isActionGlory()) {
                    OperationGloryLogger.getInstance(this).writeLog(cassiere, "Iniziata operazione di inserimento - (APRI CASSETTO)");
                    if (getTotaleBanco() > 0.0) {
                        pagamentoContantiCassetto(true);
                        return;
                    }
                    progressDialogCassetto = new ProgressCustomDialogCassetto(this, 0.0, 0.0, false);
                    progressDialogCassetto.setMessage(R.string.insertMoneyAndCloseOperation);
                    // Each drawer model has its own insert worker; models not listed here do
                    // nothing.
                    switch (drawerConfiguration.getModelloCassetto()) {
                        case CASHMATIC ->
                                new PagamentoCashMatic(this, 1000.0, startInsertWithoutSavePay, progressDialogCassetto, true).execute();
                        case VNE ->
                                new VersamentoAutomaticCash(this, cassiere, startInsertWithoutSave, progressDialogCassetto).execute();
                        case GLORY_CI5, GLORY_CI10 ->
                                new GloryInsertCoinStartWorker(this, startInsertWithoutSave, true).execute();
                        case CIMA ->
                                new VersamentoRequest(this, (CimaConfiguration) drawerConfiguration, cassiere, startInsertWithoutSave).execute();
                        case SAFE_MONEY ->
                                new VersamentoSafeMoneyWorker(this, (SafeMoneyConfiguration) drawerConfiguration, startInsertWithoutSave, progressDialogCassetto).execute();
                        case LOGY ->
                                new CashLogyVersamento(this, (CashLogyConfiguration) drawerConfiguration, cassiere, getTotaleDigit(), startInsertWithoutSave, progressDialogCassetto).execute();
                        default -> {
                        }
                    }
                } else {
                    barcodeRequestFocus();
                }
            });
            cashRegisterFunctionsOp.show();
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Focus goes back to the scanner field after rotation or keyboard changes, so scans keep
        // landing in keyListnerBarcode.
        barcodeRequestFocus();
    }


    /**
     * With pc.getFunzionePreconto() at 2 the first free account is preferred; otherwise, or when
     * none is free, the first account is taken. Both lookups use the cashier's id when operator
     * management is on, and 0 otherwise.
     */
    protected ContiPuntoVendita getContoFromConf() {
        ContiPuntoVendita contiPuntoVendita;
        if (pc.getFunzionePreconto() == 2)
            contiPuntoVendita = dbHandler.getFirstContoPVFree(pv.getGestioneOperatori() ? cassiere.getId() : 0);
        else
            contiPuntoVendita = dbHandler.getFirstContoBy(pv.getGestioneOperatori() ? cassiere.getId() : 0);
        if (contiPuntoVendita == null)
            contiPuntoVendita = dbHandler.getFirstContoBy(pv.getGestioneOperatori() ? cassiere.getId() : 0);
        return contiPuntoVendita;
    }


    @Override
    public double getTaraByTaraObj() {
        if (taraObj != null) return taraObj.getTara();
        return 0.0;
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void updateWaageTara(boolean isBloccaTara, double tara) {
        if (isBloccaTara) {
            btnBloccaTara.setText(getResources().getString(R.string.bil03));
            btnBloccaTara.setTextColor(Color.BLACK);
            btnBloccaTara.setBackground(getResources().getDrawable(R.drawable.yellow_balance_button_selector, getTheme()));
        }
        btnTara.setText(getResources().getString(R.string.bil01) + " : " + Utils.replaceChar(String.format("%.3f", tara), ".", DigitUtils.getDecimalSeparator()) + " kg");
        btnTara.setTextColor(Color.BLACK);
        btnTara.setBackground(getResources().getDrawable(R.drawable.yellow_balance_button_selector, getTheme()));
    }


    /**
     * True only when thermal slip printing is enabled (getTallonBarcodeTermica() above 0), the
     * printer is configured and it is thermal. The printer model is cached in modelloEcr along the
     * way.
     */
    protected boolean launchTallonTermica() {
        if (pc.getTallonBarcodeTermica() > 0 && pc.getModelloEcr().isConfigured()) {
            modelloEcr = pc.getModelloEcr();
            return modelloEcr.isTermic();
        } else return false;
    }


    protected void initializeBarcode() {
        barcode = new Barcode("");
    }


    @Override
    public void barcodeRequestFocus() {
        barcodeListener.setText("");
        barcodeListener.setInputType(InputType.TYPE_NULL);
        barcodeListener.requestFocus();
    }


    @Override
    public void showErrorDialogAndBarcodeFocus() {
        MessageController.generateMessage(this, DialogType.WARNING, R.string.generic_error, view -> barcodeRequestFocus());
    }


    public void catchExceptionAndShow(String txt, Throwable exp) {
        // Logs the text, message and stack trace under the cashier, then shows a generic exception
        // message.
        MainLogger.getInstance(this).writeLog(cassiere, txt + " -> " + exp.getMessage() + " | " + Arrays.toString(exp.getStackTrace()));
        MessageController.generateMessage(this, DialogType.WARNING, R.string.errorException, view -> barcodeRequestFocus());
    }


    protected void loadDrawerAndTool() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
    }


    /**
     * Scale commands need network access; without it the bil05 message is shown and no command is
     * sent.
     */
    protected void zeroBalanceHandler() {
        if (Utils.checkConnectivity(this))
            new WaageSetZeroBalanceWorker(this, pc).execute();
        else
            MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.bil05, view -> barcodeRequestFocus());
    }


    /**
     * Needs an existing tare, otherwise bil06 is shown. The worker receives the current locked
     * state and the lock button, and the network must be reachable.
     */
    protected void bloccaTaraHandler() {
        if (taraObj != null) {
            if (Utils.checkConnectivity(this))
                new BloccaSbloccaTaraWorker(this, taraObj.isBloccaTara(), pc, btnBloccaTara).execute();
            else
                MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.bil05, view -> barcodeRequestFocus());
        } else
            MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.bil06, view -> barcodeRequestFocus());
    }


    protected void noBalanceHandler() {
        // Stops using the local scale for this session and hides its icon.
        usaBilanciaInLocale = false;
        statusBalance.setVisibility(View.GONE);
    }


    protected void setStatusBalance(boolean visibility) {
        // The icon needs both the requested visibility and operator management; either one false
        // hides it.
        statusBalance.setVisibility(visibility && pv.getGestioneOperatori() ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The scale and printer models are read again on every resume and start, so values changed
        // while another screen was in front are used.
        barcodeRequestFocus();
        modelBilancia = pc.getModelloBilancia();
        modelloEcr = pc.getModelloEcr();
    }


    @Override
    protected void onStart() {
        super.onStart();
        modelBilancia = pc.getModelloBilancia();
        modelloEcr = pc.getModelloEcr();
    }


    /**
     * Prints a quick receipt. The digits are cleared whatever happens; a non-zero result marks the
     * printer as off and shows the returned message.
     */
    protected void stampaRapidaScontrino(Venban ven, int tipo) {
        new StampaRapidaWorker(this, cassiere, ven, tipo, (res, message) -> {
            resetDigits();
            if (res != 0) {
                cassaSpenta = true;
                checkStatusCassa();
                MessageController.generateMessage(getMContext(), DialogType.WARNING, message, view -> barcodeRequestFocus());
            }
        }).execute();
    }


    @Override
    public void showDialogWrongFunction() {
        showDialogWrongFunction(null);
    }


    @Override
    public void showDialogWrongFunction(View.OnClickListener listener) {
        MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.not_valid_op, view -> {
            if (listener != null)
                listener.onClick(view);
            barcodeRequestFocus();
        });
    }


    @Override
    public double getTotaleDigit() {
        if (getDigits().contains("X")) {
            String[] buffer = getDigits().split("X");
            if (buffer.length == 2 && !buffer[1].trim().isEmpty() && !buffer[1].trim().equalsIgnoreCase(DigitUtils.getDecimalSeparator()))
                return Utils.zeroIfNullOrEmpty(buffer[1]);
        } else {
            if (!getDigits().isEmpty() && !getDigits().contains(getResources().getString(R.string.resto)))
                if (!getDigits().equalsIgnoreCase(barcodeListener.getText().toString().trim()))
                    try {
                        return Utils.zeroIfNullOrEmpty(getDigits());
                    } catch (Exception e) {
                        // A parse failure is logged and ends in -1.
                        MainLogger.getInstance(this).writeLog(cassiere, "ERROR - IMPOSED PRICE - " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
                        DebugLogger.getInstance().writeException(e);
                    }
        }
        return -1;
    }


    @Override
    public int getIdListino() {
        // 0 when no price list is selected.
        if (listinoSelected != null)
            return listinoSelected.getId();
        else return 0;
    }


    @Override
    public Listino getListino() {
        if (listinoSelected != null)
            return listinoSelected;
        // Without a selected list this asks MobiPOSApplication for id 0, because getIdListino
        // returns 0 in that case.
        return MobiPOSApplication.getListino(this, getIdListino());
    }


    @Override
    public double getQty() {
        return qty;
    }


    @Override
    public void showNotFoundProductAndBarcodeFocus() {
        MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.ma_str10, view -> barcodeRequestFocus());
    }


    @Override
    public void unsetRefund() {
        switch (reso) {
            case RESO ->
                    MainLogger.getInstance(this).writeLog(cassiere, "Disattivata procedura di reso manuale.");
            case RESO_TABACCHI ->
                    MainLogger.getInstance(this).writeLog(cassiere, "Disattivata procedura di reso manuale TABACCHI.");
            default -> {
            }
        }
        manualRefund = null;
        reso = ResoType.DISATTIVO;
        resetDigits();
    }


    @Override
    public void setRefund(ResoType reso) {
        this.reso = reso;
        switch (reso) {
            case RESO ->
                    MainLogger.getInstance(this).writeLog(cassiere, "Attivata procedura di reso manuale.");
            case RESO_TABACCHI ->
                    MainLogger.getInstance(this).writeLog(cassiere, "Attivata procedura di reso manuale TABACCHI.");
            case DISATTIVO -> unsetRefund();
            default -> {
            }
        }
        resetDigits();
    }


    @Override
    public void resetDigits() {
        if (reso.isActive()) {
            digits.setText(R.string.reso);
            digits.setTextColor(getResources().getColor(R.color.DarkRed));
        } else {
            digits.setTextColor(getResources().getColor(R.color.digitsLcd));
            digits.setText("");
        }
    }


    @Override
    public void insertSelfOrderMenuDigitale(final JSONObject jsonObject) {
        try {
            // Converts the "order" object into an order and transfers it into the sale. A JSON
            // error is logged and its message shown instead.
            TrasferisciOrdineInVendita(MenuDigitaleController.jsonToObjectConverter(jsonObject.getJSONObject("order"), dbHandler, pv));
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(this).writeLog(cassiere, "Si è verificata una eccezione " + e.getMessage());
            MessageController.generateMessage(this, DialogType.ERROR, getString(R.string.warning), getString(R.string.errorExceptionMsg, e.getMessage()));
        }
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. In horizontal mode it then reloads categories instead
        // of leaving the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (firstClick) {
            loadCategories();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public ResoType resoActive() {
        return reso;
    }


    @Override
    public ManualRefund getManualRefund() {
        return manualRefund;
    }


    /**
     * Builds the two customer-display lines for a discount row (SC, SCF) or surcharge row (MG).
     * The first line names the percentage or the currency; the second is the currency name plus
     * the absolute row total. For other row types the first line stays empty.
     */
    @Override
    public void manageDisplaySconto(final RigaVenditaAbstract rigaVenditaAbstract, double perc) {
        String text = "";
        if (rigaVenditaAbstract.getTipo().equalsIgnoreCase("SC") || rigaVenditaAbstract.getTipo().equalsIgnoreCase("SCF"))
            text = perc > 0.0 ? getString(R.string.scontoPercTotal, Utils.decimalFormat(perc)).toUpperCase() : getString(R.string.scontoCurrTotal, DigitUtils.currencyName().toUpperCase()).toUpperCase();
        else if (rigaVenditaAbstract.getTipo().equalsIgnoreCase("MG"))
            text = perc > 0.0 ? getString(R.string.magPercTotal, Utils.decimalFormat(perc)).toUpperCase() : getString(R.string.magCurrTotal, DigitUtils.currencyName().toUpperCase()).toUpperCase();
        String currency = DigitUtils.currencyName().toUpperCase() + " ";
        // The amount is right-aligned in what remains of the display width: with a 20-character
        // display and a 4-character prefix such as "EUR ", it fills 16 characters. At least 1
        // character is always kept.
        int size = Math.max(modelloEcr.displaySize() - currency.length(), 1);
        final String label = currency + String.format("%" + size + "s", Utils.decimalFormat(Math.abs(rigaVenditaAbstract.getTotale())));
        manageDisplay(text, label, false);
    }


    @Override
    public void manageDisplayTotale() {
        // Uses the total shown on screen, parsed by Utils.zeroIfNullOrEmptyWClear.
        manageDisplayTotale(Utils.zeroIfNullOrEmptyWClear(importo_totale.getText().toString().trim()));
    }


    @Override
    public void manageDisplayTotale(double total) {
        // Nothing is sent while no printer model is loaded.
        if (modelloEcr != null) {
            String currency = DigitUtils.currencyName().toUpperCase() + " ";
            int size = Math.max(modelloEcr.displaySize() - currency.length(), 1);
            String label = currency + String.format("%" + size + "s", Utils.decimalFormat(total));
            manageDisplay(getString(R.string.totalUpper), label, true);
        }
    }


    @Override
    public void manageDisplayOpen() {
        if (modelloEcr != null) {
            // Both lines are centred on the display width.
            String label = Utils.centerString(getString(R.string.openCassa), modelloEcr.displaySize());
            String descrDepartment = Utils.centerString(getString(R.string.benvenuti), modelloEcr.displaySize());
            manageDisplay(label, descrDepartment, true);
        }
    }


    @Override
    public void manageDisplayClose() {
        if (modelloEcr != null) {
            String label = Utils.centerString(getString(R.string.closeCassa), modelloEcr.displaySize());
            String descrDepartment = Utils.centerString("", modelloEcr.displaySize());
            manageDisplay(label, descrDepartment, true);
        }
    }


    @Override
    public void manageDisplayNewRow(RigaVenditaAbstract rigaVenditaAbstract) {
        // An undiscounted row shows its total. A discounted row shows the percentage and the net
        // amount, with a compact layout when the gross text is longer than 7 characters.
        if (rigaVenditaAbstract != null && modelloEcr != null) {
            String descr = rigaVenditaAbstract.getDescrizioneProdottoEcr();
            final String globalPrice;
            String currency = DigitUtils.currencyName().toUpperCase() + " ";
            int size = Math.max(modelloEcr.displaySize() - currency.length(), 1);
            if (rigaVenditaAbstract.getPrezzoScontato() == rigaVenditaAbstract.getPrezzo()) {
                globalPrice = currency + String.format("%" + size + "s", Utils.decimalFormat(rigaVenditaAbstract.getTotale()));
            } else {
                String val = Utils.decimalFormat(rigaVenditaAbstract.getPrezzo() * rigaVenditaAbstract.getQty());
                if (val.length() > 7) {
                    //-2,00% 12.802,00
                    globalPrice = "-" + String.format("%-5s", Utils.decimalFormat(rigaVenditaAbstract.getSconto())) + "% " + String.format(modelloEcr.formatDisplayToAllingEnd(8), Utils.decimalFormat(Math.abs(rigaVenditaAbstract.getPrezzoScontato()) * rigaVenditaAbstract.getQty()));
                } else {
                    //12.50 -10% 12.50
                    globalPrice = String.format("%-7s", Utils.decimalFormat(Math.abs(rigaVenditaAbstract.getPrezzo()) * rigaVenditaAbstract.getQty())) + " -" + String.format("%-2s", ((int) rigaVenditaAbstract.getSconto())) + "% " + String.format(modelloEcr.formatDisplayToAllingEnd(13), Utils.decimalFormat(Math.abs(rigaVenditaAbstract.getPrezzoScontato()) * rigaVenditaAbstract.getQty()));
                }
            }
            // The first line is the product description cut to 20 characters.
            manageDisplay(Utils.substring(descr, 20), globalPrice, false);
        }
    }


    @Override
    public void manageDisplayProdEPrezzo(String descr, double price) {
        String value = DigitUtils.currencyName().toUpperCase() + " ";
        int size = Math.max(modelloEcr.displaySize() - value.length(), 1);
        // The price is rounded half-up to 2 decimals before formatting.
        value = value + String.format("%" + size + "s", Utils.decimalFormat(Precision.round(price, 2, BigDecimal.ROUND_HALF_UP)));
        manageDisplay(descr, value, false);
    }


    /**
     * Sends the two lines to the fiscal display queue when the printer is configured and
     * pc.getGestioneDisplay() is 1, or when it is 2 and force is set. The external display gets
     * them whenever it is enabled. Any failure is logged and ignored, so display trouble never
     * stops a sale.
     */
    @Override
    public void manageDisplay(String firstRow, String secondRow, boolean force) {
        try {
            ItemMonitorFiscale itemMonitorFiscale = new ItemMonitorFiscale(modelloEcr, firstRow, secondRow);
            if ((modelloEcr.isConfigured() && pc.getGestioneDisplay() == 1) || (pc.getGestioneDisplay() == 2 && force))
                DisplayController.getInstance().writeOnQueues(itemMonitorFiscale);
            if (pc.getGestioneDisplayEsterno()) {
                AxonDisplay.getInstance(this).writeOnDisplay(itemMonitorFiscale);
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }


    @Override
    public void sendCommandFiscal(String name) {
        // The command's result sets the printer-status icon. Without a configured printer, a
        // message is shown and the same callback runs with false, which shows the icon.
        IResult iResult = res -> {
            cassaSpenta = !res;
            checkStatusCassa();
            barcodeRequestFocus();
        };
        if (pc.getModelloEcr().isConfigured()) {
            checkStatusCassa();
            new OperationFiscalWorker(this, modelloEcr, name, "", "", true, iResult).execute();
        } else
            MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.noFiscalConfigured, view -> iResult.updateRes(false));
    }


    /**
     * Empty string when no card is attached to the sale.
     */
    protected String getNumCardFidelity() {
        if (currentFidelitySaleObject != null && currentFidelitySaleObject.getFidelity() != null)
            return currentFidelitySaleObject.getFidelity().getNumCard();
        return "";
    }


    @Override
    public FidelitySaleObject getFidelityObj() {
        return currentFidelitySaleObject;
    }


    @Override
    public void showErrorResoNoFiscalAndBarcodeFocus() {
        MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.operationResoEscludiFiscale);
    }


    @Override
    public TaraObj getTaraObj() {
        return taraObj;
    }


    @Override
    public void setTaraObj(TaraObj taraObj) {
        this.taraObj = taraObj;
    }


    @Override
    public Cassiere getCassiere() {
        return cassiere;
    }


    /**
     * Clears only an unlocked tare. It restores the default tare button text and colours and sends
     * an empty row to the presentation display; a locked tare is kept.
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
     * A locked tare carried over is handed to WaageSetTaraPreimpostataAndBloccaWorker when the
     * network is reachable. In every other case taraObj becomes null.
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
     * A locked tare cannot be cleared (bil07). Clearing needs an existing tare and network access,
     * and the worker updates btnTara.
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


    protected void taraHandler() {
        if (Utils.checkConnectivity(this)) {
            new WaageSetTaraWorker(this, pc).execute();
        } else {
            MessageController.generateMessage(this, DialogType.INFO, getResources().getString(R.string.warning),
                    getResources().getString(R.string.bil05), view -> barcodeRequestFocus());
        }
    }


    /**
     * Adds a service row from an order with the given unit prices. The line total is gross price ×
     * qty rounded half-up to 2 decimals: 1.333 × 3 = 3.999 becomes 4.00. Returns the saved id, or
     * -1 when saving failed, in which case rows and display are left as they were.
     */
    protected long addRowServizioFromOrdine(String descrizione, double prezzoUnitarioLordo, double prezzoUnitarioScontato, double qty, String codice, int idCatPadre) {
        RigaVenditaAbstract rigaVendita = newRigaVendita(0, 0, 0, idCatPadre, 0,
                0, codice, descrizione, descrizione, descrizione, "", "", 0,
                qty, prezzoUnitarioLordo, prezzoUnitarioScontato, Precision.round(prezzoUnitarioLordo * qty, 2, BigDecimal.ROUND_HALF_UP),
                1, 0, false, false);
        long lastID = saveRiga(rigaVendita);

        if (lastID != -1) {
            updateRighi(rigaVendita, true);
            writePresentRow(getRows(), rigaVendita, 0, 0);
        }
        return lastID;
    }


    protected void updateLabelListino(long idListino) {
        // A list other than idListinoBase is drawn on the accent colour in normal weight; the base
        // list is drawn in bold on a transparent background. The name is cut to 16 characters.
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
     * MobiPOSApplication is told about the list in every case. The screen changes only when the id
     * differs from the current one: it loads the list, updates the label, reloads categories when
     * asked and adjusts the keypad's weight decimals.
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


    protected void topOneHandler() {
        // Long press on the category area offers to create a new product in the current group
        GestureDetector.SimpleOnGestureListener plusListener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // The tag is set by updateLastCategory. With no category chosen yet the gesture
                // does nothing, and BOOKMARKS groups never offer it.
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
                        // The menu appears only when the operator may add products; otherwise the
                        // long press shows nothing.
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
        // Every touch on topOne goes to the detector, and its return value decides whether the
        // touch is consumed.
        topOne.setOnTouchListener((view, motionEvent) -> mDetector.onTouchEvent(motionEvent));
    }


    /**
     * Turns the typed number into the quantity for the next product and appends " X " so the price
     * can follow: "2" gives qty 2 and shows "2 X ". It refuses a zero quantity, a second X, and
     * operators without keypad-quantity rights.
     */
    protected void multiplierHandler() {
        if (cassiere.getAllowQtyKeyboard()) {
            try {
                if (!getDigits().contains("X")) {
                    // The quantity is rounded half-up to 3 decimals, so 1.2346 becomes 1.235.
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
     * Resets the digits and the quantity. With an empty sale the customer display shows the
     * opening text and the total is set to zero.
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
     * Picks the horizontal or vertical layout from pc.getTastiCategorie(): 0 is horizontal,
     * anything else or a null pc is vertical. The keypad stub is inflated with the restaurant or
     * counter variant. The restaurant variant sets labelTurno and the other labelVendita, so one
     * of the two stays null.
     */
    protected void setContentView() {
        if (pc != null && pc.getTastiCategorie() == 0) {
            setContentView(R.layout.activity_banco);
            findViewById(R.id.backCategoria).setOnClickListener(this);
        } else {
            setContentView(R.layout.activity_banco_vertical);
            verticalCategoryLayout = findViewById(R.id.verticalCategoryLayout);
        }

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

        // Marks the screen as loaded, which lets threadCheckListino keep looping.
        activityIsLoad = true;
    }


    /**
     * Toggles between the full keypad and the collapsed closing keys. The saved preference is the
     * negation of the new flag, so it is true when the keypad is now visible, which is what
     * onCreate reads back.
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
     * Hides the optional entries, sets the register-functions entry from printer type and country,
     * and lets MobiposController.populateNav finish the menu. reloadCassiereFunction later shows
     * entries according to the operator. Nothing happens unless ao, pc and pv are all set.
     */
    protected void loadNavigationView() {
        if (ao != null && pc != null && pv != null) {
            navigationView.getMenu().findItem(R.id.nav_func_cassa).setVisible(false);
            if (ao.isModuloPagamentiElettronici() && pc.havePos()) {
                navigationView.getMenu().findItem(R.id.nav_func_cassa).setTitle(R.string.functionCassa);
            }

            modelloEcr = pc.getModelloEcr();
            if (modelloEcr.isConfigured()) {
                // For thermal printers the entry shows with POS payments when no country is set,
                // is renamed to the journal print for Malta, and is hidden for other countries. A
                // configured non-thermal printer always shows it.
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
        // Prints with the pre-bill model for all account movements; the result reaches
        // completeOperationPreconto through getResponsePreconto.
        new PrintPrecontoWorker(this, pc.getModelloPreconto(), itemPrecontoStampa, getResponsePreconto(completeOperationPreconto), MovTypeConto.ALL).execute();
    }


    /**
     * In pre-bill mode 1 it adds the automatic service and, without an active drawer, checks the
     * typed cash. The drawer setting then decides whether the drawer takes the payment before the
     * pre-bill is printed.
     */
    protected void checkPreconto(final ItemPrecontoStampa itemPrecontoStampa) {
        if (pc.getFunzionePreconto() == 1) {
            double totaleConto = getTotaleBanco();

            Sala sala = getCurrentSala();
            // The automatic service is added only once: the room must have it with a positive
            // percentage, the bill must be positive, and no service row may exist yet.
            if (sala != null && getCurrentSala().isServizioAutomatico() && getCurrentSala().getServizioPerc() > 0 && totaleConto > 0) {
                if (!dbHandler.containsServizio(getCurrentTavolo(), MovTypeConto.ALL)) {
                    doTastoFuzioneOperation(TastoFunzione.Operazione.SERVIZIO_PERC);
                }
            }

            if (!checkDrawerIsActive()) {
                double digitDouble = getTotaleDigit();
                if (digitDouble > 0) {
                    MainLogger.getInstance(getMContext()).writeLog(cassiere, "CONTANTI DIGITATI " + digitDouble + " | Totale " + totaleConto);
                    // Cash typed below the bill total is refused, as with 20 typed against 25.00;
                    // the digits are cleared when the warning closes.
                    if (digitDouble < totaleConto) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.totalDigit, view -> resetDigits());
                        return;
                    }
                }
                // With no typed cash both payment and change stay 0; otherwise the change is
                // Utils.substract(totaleConto, digitDouble).
                itemPrecontoStampa.setResto(digitDouble > 0 ? Utils.substract(totaleConto, digitDouble) : 0);
                itemPrecontoStampa.setPagamento(digitDouble);
            }
        }

        // With an active drawer in pre-bill mode 1, the drawer setting decides: ask, always take
        // the payment through the drawer, or never.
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
            // Every other case prints the pre-bill directly.
            launchStampaPreconto(itemPrecontoStampa);
        }
    }


    /* -------------------------------------------------------------------------------
     * ABILITAZIONE CASSIERE
     * -------------------------------------------------------------------------------*/
    protected void reloadCassiereFunction() {
        // Applies the current operator's rights to the receipt buttons, the option menu and the
        // navigation drawer; does nothing without a cashier. Option-menu items change only once
        // the menu exists, and navigation items only outside trial mode.
        if (cassiere == null)
            return;
        scontrinoContanti.setVisibility(pc.getShowTastoContanti() && cassiere.getContanti() ? View.VISIBLE : View.GONE);
        scontrinoContanti2.setVisibility(pc.getShowTastoContanti() && cassiere.getContanti() ? View.VISIBLE : View.GONE);
        scontrinoCarte.setVisibility(pc.getShowTastoCarte() && cassiere.getCarte() ? View.VISIBLE : View.GONE);
        scontrinoCarte2.setVisibility(pc.getShowTastoCarte() && cassiere.getCarte() ? View.VISIBLE : View.GONE);
        // The subtotal keys are hidden when the option is off or when the operator has none of the
        // six payment rights checked here.
        if (!pc.getShowTastoSubtotale() || (!cassiere.getContanti() && !cassiere.getAltro() && !cassiere.getFormePagamentoPersonalizzate() && !cassiere.getAssegni() && !cassiere.getCarte() && !cassiere.getCredito())) {
            subtotal.setVisibility(View.GONE);
            subtotal2.setVisibility(View.GONE);
        }
        modelloEcr = pc.getModelloEcr();
        if (optionMenu != null) {
            // The drawer-open item needs the operator right plus either a configured printer that
            // is not one of the two thermal models or a drawer set to handle that function.
            optionMenu.findItem(R.id.action_apri_cassetto).setVisible(cassiere.getAperturaCassetto()
                    && (modelloEcr.isConfigured() && modelloEcr.getModello().getId() != ModelloEcr.TERMICA80.getId()
                    && modelloEcr.getModello().getId() != ModelloEcr.TERMICA57.getId() || (pc.getDrawerConfiguration() != null && pc.getDrawerConfiguration().isAbbinaFunzioneApriCassetto())));
            optionMenu.findItem(R.id.action_fidelity).setVisible(true);
            // Fidelity stays hidden without the operator right, the module, or any card profile
            // for the current list.
            if (!cassiere.getGestioneFidelity() || !ao.isModuloFidelity() || dbHandler.getFidelityCardProfili(getListino()).isEmpty()) {
                optionMenu.findItem(R.id.action_fidelity).setVisible(false);
            }
            // The card item opens the gift/prepaid choice (ShowOperationCardDialog), which needs one of the two rights.
            optionMenu.findItem(R.id.action_gift_prepagate).setVisible(ao.isModuloFidelity() && (cassiere.getGestioneGift() || cassiere.getGestionePrepagate()));
            optionMenu.findItem(R.id.action_funzioni_fiscale).setVisible(false);
            if (modelloEcr.isConfigured()) {
                if (modelloEcr.isTermic()) {
                    if (getContryID() == 0)
                        optionMenu.findItem(R.id.action_funzioni_fiscale).setVisible(ao.isModuloPagamentiElettronici() && pc.havePos());
                    else {
                        Country c = dbHandler.getCountryBy(new FiltroCountry(getContryID(), ""));
                        optionMenu.findItem(R.id.action_funzioni_fiscale).setVisible(c.getDescription().equalsIgnoreCase("malta"));
                    }

                } else {
                    optionMenu.findItem(R.id.action_funzioni_fiscale).setVisible(true);
                }
            }
            optionMenu.findItem(R.id.action_funzioni).setVisible(!funzioniQuickAction.isEmpty());
        }
        updateCallIncoming();
        if (!ao.isTrial()) {
            navigationView.getMenu().findItem(R.id.menu_kiosk).setVisible(ao.isModuloKiosk() && (cassiere.isKioskRemoteCommands() || cassiere.isKioskProductsAvailability() || cassiere.isKioskOfflineMode()));
            navigationView.getMenu().findItem(R.id.menu_ristomenu).setVisible(ao.isModuloMobiMenu() && cassiere.isRistomenuGestione() && ao.isModuloRistorazione());
            navigationView.getMenu().findItem(R.id.nav_ristomenuproducts_availability).setVisible(ao.isModuloMobiMenu() && cassiere.isRistomenuProductsAvailability() && ao.isModuloRistorazione());
            navigationView.getMenu().findItem(R.id.nav_elenco_kiosk).setVisible(ao.isModuloKiosk() && (cassiere.isKioskOfflineMode() || cassiere.isKioskRemoteCommands()));
            navigationView.getMenu().findItem(R.id.nav_kioproducts_availability).setVisible(ao.isModuloKiosk() && cassiere.isKioskProductsAvailability());
            navigationView.getMenu().findItem(R.id.nav_ordini_estore).setVisible(cassiere.getGestioneOrdiniEstore() && pv.getEstore());
            navigationView.getMenu().findItem(R.id.nav_ordini_ristomenu).setVisible(cassiere.isRistomenuGestione() && ao.isModuloMobiMenu());
            navigationView.getMenu().findItem(R.id.nav_gestione_estore_channels).setVisible((cassiere.isDeliverectProductsAvailability() || cassiere.isDeliverectShopAvailability()) && pv.getEstore() && pv.isDeliverect());
            navigationView.getMenu().findItem(R.id.nav_gestione_estore).setVisible(cassiere.isEstoreProductsAvailability() && pv.getEstore());
            navigationView.getMenu().findItem(R.id.nav_gestione_scarto).setVisible(cassiere.getGestioneScarto() && cassiere.getConsultaScarto());
            navigationView.getMenu().findItem(R.id.nav_rapporto_finanziario).setVisible(cassiere.getConsultaRapportoFinanziario());
            if (pc.getFatturaProforma()) {
                navigationView.getMenu().findItem(R.id.nav_fatture).setTitle(R.string.listProforme);
                navigationView.getMenu().findItem(R.id.nav_fatture_riepilogative).setTitle(R.string.m4Proforma);
            }
            if (!cassiere.getStampaFattura()) {
                navigationView.getMenu().findItem(R.id.nav_fatture).setVisible(false);
                navigationView.getMenu().findItem(R.id.nav_fatture_riepilogative).setVisible(false);
            }
            boolean malta = false;
            // Table wiping is hidden for Malta. The country lookup runs only when the operator has
            // the right and a country is set.
            if (cassiere.getSvuotaTabelle() && getContryID() != 0) {
                Country c = dbHandler.getCountryBy(new FiltroCountry(getContryID(), ""));
                malta = c.getDescription().equalsIgnoreCase("malta");
            }
            navigationView.getMenu().findItem(R.id.nav_erease_table).setVisible(cassiere.getSvuotaTabelle() && !malta);

            navigationView.getMenu().findItem(R.id.menu_presa_comanda).setVisible(cassiere.isPresaComandaProductsAvailability() && pc.getServerAndroid() && ao.isModuloRistorazione());
            navigationView.getMenu().findItem(R.id.menu_stampanti_comande).setVisible(cassiere.isManageStampantiComande() && ao.isModuloRistorazione());
            navigationView.getMenu().findItem(R.id.nav_controllo_esistenza).setVisible(cassiere.getConsultaEsistenza() != -1);
            navigationView.getMenu().findItem(R.id.nav_gestione_magazzino).setVisible(cassiere.isCreaMagazzino() || cassiere.isConsultaMagazzino());
            navigationView.getMenu().findItem(R.id.menu_doc).setVisible(cassiere.isConsultaDoc() || cassiere.isGestioneDoc());
            navigationView.getMenu().findItem(R.id.menu_magazzino).setVisible(cassiere.getConsultaEsistenza() != -1 || cassiere.isCreaMagazzino() || cassiere.isConsultaMagazzino() || cassiere.getGestioneScarto() || cassiere.getConsultaScarto());
            navigationView.getMenu().findItem(R.id.menu_estore).setVisible(cassiere.getGestioneOrdiniEstore() && pv.getEstore() || ((cassiere.isDeliverectProductsAvailability() || cassiere.isDeliverectShopAvailability()) && (pv.getEstore() && pv.isDeliverect())));
            navigationView.getMenu().findItem(R.id.nav_gestione_estore).setVisible(cassiere.isEstoreProductsAvailability() && pv.getEstore());
            navigationView.getMenu().findItem(R.id.nav_settings).setVisible(cassiere.getVerificaConfigurazione());
        }
    }


    /* -------------------------------------------------------------------------------
     * TRASFERIMENTO ORDINE ESTORE IN VENDITA
     * -------------------------------------------------------------------------------*/
    protected void TrasferisciOrdineInVendita(OrdineEstore o) {
        String message = getString(R.string.discountFidelity);
        Fidelity f = dbHandler.getFidelityFromFidelityId(o.getIdFdelity(), false);
        if (f != null) {
            ProfiloFidelity profilo = dbHandler.getFidelityProfileById(f.getIdProfilo(), getListino());
            if (profilo != null) {
                if (profilo.isRaccoltaPunti()) {
                    CheckFidelityScoresWorker check = new CheckFidelityScoresWorker(this, f, ao, (status, msg) -> {
                        if (status == 0) {
                            MainLogger.getInstance(this).writeLog(cassiere, "RECUPERATA FIDELITY CARD DA ORDINE ESTORE : " + o.getDisplayId() + " -  fidelity : " + f.getId() + " - " + f.getNumCard() + " PUNTI PRESI " + f.getPuntiPresi() + " PUNTI USATI " + f.getPuntiUsati() + " PUNTI DISPONIBILI " + f.getPuntiDisponibli());
                            currentFidelitySaleObject = new FidelitySaleObject(f, profilo);
                            currentFidelitySaleObject.setPuntiGuadagnati(o.getPuntiVirtualiPresi());
                            completeTrasferisciOrdineEstore(o, currentFidelitySaleObject.getProfiloFidelity().getDescrizione());
                        } else {
                            barcodeRequestFocus();
                            MainLogger.getInstance(this).writeLog(cassiere, "ERRORE RECUPERO FIDELITY CARD DA ORDINE ESTORE :" + o.getDisplayId() + " -  fidelity : " + f.getId() + " - " + f.getNumCard() + " PUNTI PRESI " + f.getPuntiPresi() + " PUNTI USATI " + f.getPuntiUsati() + " PUNTI DISPONIBILI " + f.getPuntiDisponibli());
                        }
                    }, profilo);
                    check.execute();
                    return;
                } else {
                    currentFidelitySaleObject = new FidelitySaleObject(f, profilo);
                    message = currentFidelitySaleObject.getProfiloFidelity().getDescrizione();
                    MainLogger.getInstance(this).writeLog(cassiere, "RECUPERATA FIDELITY CARD DA ORDINE ESTORE : " + o.getDisplayId() + " -  fidelity : " + f.getId() + " - " + f.getNumCard() + " PUNTI PRESI " + f.getPuntiPresi() + " PUNTI USATI " + f.getPuntiUsati() + " PUNTI DISPONIBILI " + f.getPuntiDisponibli());
                    currentFidelitySaleObject.setPuntiGuadagnati(o.getPuntiVirtualiPresi());
                }
            }
        }
        completeTrasferisciOrdineEstore(o, message);
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUIEvent event) {
        try {
            AbstractDrawerConfiguration dc = null;

            // dc stays null unless the drawer model is one of the three listed, so the branches
            // that test dc ignore every other drawer.
            if (pc != null && pc.getDrawerConfiguration() != null) {
                switch (pc.getDrawerConfiguration().getModelloCassetto()) {
                    case GLORY_CI5:
                    case GLORY_CI10:
                    case CIMA:
                        dc = pc.getDrawerConfiguration();
                        break;
                }
            }

            String message = event.getMessage();
            JSONObject jsonObject = new JSONObject(message);
            MainLogger.getInstance(this).writeLog(cassiere, "EVENT ->" + jsonObject);
            switch (jsonObject.getInt("Action")) {
                // Action 3 is a new cloud order. For operators who manage e-store orders the
                // delivery badge appears, with an icon chosen by order type and a shake animation,
                // and tapping it opens the matching orders dialog.
                case 3:
                    if (cassiere.getGestioneOrdiniEstore()) {
                        jsonObject = jsonObject.getJSONObject("Data");
                        // Tipo is read as an ordinal of TipoOrdineCloud; a value out of range
                        // throws and ends in the catch below.
                        TipoOrdineCloud toc = TipoOrdineCloud.values()[jsonObject.getInt("Tipo")];
                        optionMenu.findItem(R.id.item_delivery_notification).setVisible(true);

                        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

                        LinearLayout view = (LinearLayout) optionMenu.findItem(R.id.item_delivery_notification).getActionView();
                        if (view != null) {
                            ImageView takeAway = view.findViewById(R.id.takeAway);
                            if (toc == TipoOrdineCloud.MENU_DIGITALE) {
                                takeAway.setImageResource(R.drawable.ic_read);
                            } else {
                                takeAway.setImageResource(R.drawable.take_away);
                            }

                            takeAway.setOnClickListener(v -> {
                                if (toc == TipoOrdineCloud.MENU_DIGITALE) {
                                    MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Self-Orders al banco");
                                    OrdiniDialog ordiniDialog = new OrdiniDialog(this, cassiere, haveCloudOrdini(), pc);
                                    ordiniDialog.setOnDismissListener(dialogInterface -> {
                                        optionMenu.findItem(R.id.item_delivery_notification).setVisible(false);
                                        if (ordiniDialog.isEmettiScontrinoFiscale() && ordiniDialog.getSelectedOrdineMenuDigitale() != null) {
                                            TrasferisciOrdineInVendita(ordiniDialog.getSelectedOrdineMenuDigitale());
                                        }
                                        barcodeRequestFocus();
                                    });
                                    ordiniDialog.show();
                                } else {
                                    MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Ordini Delivery");
                                    OrdiniAbstractDialog mainActivityDialog;

                                    int dialog = (int) Utils.LoadPreferences("dialog_ordini", this, "int", 0);
                                    if (dialog == 0)
                                        mainActivityDialog = it.brasabex.mobipos.dialogs.estore.OrdiniDialog.instance(cassiere, toc, haveCloudOrdini());
                                    else
                                        mainActivityDialog = OrdiniCalendarDialog.instance(cassiere, haveCloudOrdini());
                                    mainActivityDialog.setOnDismissListener(dialogInterface -> {
                                        optionMenu.findItem(R.id.item_delivery_notification).setVisible(false);
                                        IDialogOrdini idg = mainActivityDialog.getIDialog();
                                        if (idg.isEmettiScontrinoFiscale()) {
                                            if (idg.getSelectedOrdineEstore() != null)
                                                TrasferisciOrdineInVendita(idg.getSelectedOrdineEstore());
                                            else if (idg.getSelectedOrdineDeliverect() != null)
                                                TrasferisciOrdineInVendita(idg.getSelectedOrdineDeliverect());
                                        }
                                        barcodeRequestFocus();
                                    });
                                    mainActivityDialog.show(getSupportFragmentManager());

                                }
                            });

                            takeAway.startAnimation(rotation);
                        }
                    }
                    break;
                // Action 4 shows the bell when the cashier has communications. Tapping reads them
                // again, so communications already handled are not shown twice.
                case 4:
                    LinkedList<Comunicazione> comunicazioni = dbHandler.getComunicazioniByIdCassiere(cassiere.getId());
                    if (comunicazioni != null && !comunicazioni.isEmpty()) {
                        optionMenu.findItem(R.id.item_notification).setVisible(true);

                        Animation rotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

                        LinearLayout view = (LinearLayout) optionMenu.findItem(R.id.item_notification).getActionView();
                        if (view != null) {
                            ImageView bell = view.findViewById(R.id.bell);

                            bell.setOnClickListener(v -> {
                                LinkedList<Comunicazione> comunicazioniPop = dbHandler.getComunicazioniByIdCassiere(cassiere.getId());
                                if (comunicazioniPop != null && !comunicazioniPop.isEmpty()) {
                                    ComunicazioniDialog saveDialog = new ComunicazioniDialog(this, comunicazioniPop, cassiere, true);
                                    saveDialog.setOnDismissListener(dialog -> optionMenu.findItem(R.id.item_notification).setVisible(false));
                                    saveDialog.show();
                                }
                            });

                            bell.startAnimation(rotation);
                        }
                    }
                    break;
                // Action 6 shows the drawer connection popup for 3 × 60000 ms, that is 3 minutes.
                // When the check_glory_verify preference is set, the text changes and tapping
                // opens DrawerFeaturesDialog.
                case 6:
                    if (dc != null) {
                        if (customPopupHeartBeat != null && customPopupHeartBeat.isShowing())
                            customPopupHeartBeat.dismiss();

                        View.OnClickListener onClickListener = null;
                        if ((boolean) Utils.LoadPreferences("check_glory_verify", this, "boolean", false))
                            onClickListener = v -> new DrawerFeaturesDialog(this, cassiere).show();

                        customPopupHeartBeat = new CustomPopupWindow(this,
                                                                     getString(R.string.controlloDrawer, dc.getModelloCassetto().getDescrizione()),
                                                                     (boolean) Utils.LoadPreferences("check_glory_verify", this, "boolean", false) ? getString(R.string.requestCheckRulliMsg) : getString(R.string.noConnectionFound),
                                                                     3*60000,
                                                                     DialogType.ERROR);
                        customPopupHeartBeat.setonClickListenerLayout(onClickListener);
                        customPopupHeartBeat.showAtLocation(getAnchorCustomPop(), Gravity.BOTTOM | Gravity.START, 5, 50);
                    }
                    barcodeRequestFocus();
                    break;
                // Action 7 updates the live total of notes or coins inserted, while the progress
                // dialog is showing without an error.
                case 7:
                    jsonObject = jsonObject.getJSONObject("Data");
                    int tipoTaglio = jsonObject.getInt("DeviceId");
                    if (dc != null && progressDialogCassetto != null && progressDialogCassetto.isShowing() && !progressDialogCassetto.isFindError()) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Denomination");

                        ArrayList<Denomination> denominationArray = CassettoController.jSonArrayToDenomination(jsonArray);

                        double total = 0.00;
                        // Denomination values are in hundredths: 3 pieces of value 500 add 3 ×
                        // 5.00 = 15.00.
                        for (Denomination d : denominationArray) {
                            total += (d.getPiece() * (d.getValue() / 100.00));
                        }

                        total = Precision.round(total, 2, BigDecimal.ROUND_HALF_UP);
                        // DeviceId 1 updates the banknote total; any other id updates the coin
                        // total.
                        if (tipoTaglio == 1) {
                            progressDialogCassetto.updateTotaleBanconote(total);
                        } else {
                            progressDialogCassetto.updateTotaleMonete(total);
                        }
                    }
                    barcodeRequestFocus();
                    break;
                // Action 8 completes a drawer payment armed by action 9. The flag is cleared
                // first, so the payment is completed only once.
                case 8:
                    if (operationChangeActive && gloryCheckStampato) {
                        gloryCheckStampato = false;
                        if (dc != null) {
                            if (progressDialogCassetto != null && progressDialogCassetto.isShowing() && !progressDialogCassetto.isFindError()) {
                                // Expected drawer intake is the amount to pay minus the amount
                                // already inserted, rounded to 2 decimals; the change is the total
                                // inserted minus that intake.
                                updateTotaleVendita(Precision.round(progressDialogCassetto.getImportToPaid() - progressDialogCassetto.getImportInserted(), 2, BigDecimal.ROUND_HALF_UP));
                                double resto = Utils.substract(progressDialogCassetto.getTotalAmountInserted(), totalVendita);
                                lastVenbanNumber = getLastNumberSc() - 1;
                                // Opened from the sale keys, a receipt payment prints the cash
                                // receipt and shows the change popup when there is change and no
                                // payments dialog, while a drawer or pre-bill payment prints the
                                // pre-bill if there is one. Opened from the subtotal, the result
                                // goes to paymentsDialog as an invoice, a pre-bill or a cash
                                // amount.
                                if (!progressDialogCassetto.isOpentedFromSubTotale()) {
                                    if (!gloryCheckCassetto) {
                                        stampaScontrinoContanti(Precision.round(progressDialogCassetto.getTotalAmountInserted(), 2, BigDecimal.ROUND_HALF_UP));
                                        progressDialogCassetto.dismiss();
                                        if (paymentsDialog == null && resto > 0) {
                                            if (customPopupWaitingResto == null || !customPopupWaitingResto.isShowing()) {
                                                customPopupWaitingResto = new CustomPopupWindow(this, R.string.restOut, R.string.removeRest, 10000);
                                                customPopupWaitingResto.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                                            }
                                        }
                                    } else {
                                        if (progressDialogCassetto != null) {
                                            if (progressDialogCassetto.isPreconto() && progressDialogCassetto.getItemPrecontoStampa() != null)
                                                launchStampaPreconto(progressDialogCassetto.getItemPrecontoStampa());
                                            if (progressDialogCassetto.isShowing())
                                                progressDialogCassetto.dismiss();
                                        }
                                    }
                                } else {
                                    if (progressDialogCassetto.getItemInvoicePrintable() != null) {
                                        paymentsDialog.SendInvoiceToPrinter(pc, progressDialogCassetto.getItemInvoicePrintable());
                                    } else if (progressDialogCassetto.isPreconto()) {
                                        paymentsDialog.completeOperationPreconto(progressDialogCassetto.getTotalAmountInserted());
                                    } else {
                                        double totale = Precision.round(progressDialogCassetto.getTotalAmountInserted(), 2, BigDecimal.ROUND_HALF_UP);
                                        paymentsDialog.setContantiPaid(true, totale);
                                        paymentsDialog.checkPricePagamentiMisti(paymentsDialog.paymentItem);
                                    }
                                    progressDialogCassetto.dismiss();
                                }
                            }
                        }
                    }
                    barcodeRequestFocus();
                    break;
                // Action 9 arms the completion flags unless the progress dialog reports an error,
                // refreshes the payments dialog's deposit and enables the progress dialog's
                // confirm button.
                case 9:
                    if (progressDialogCassetto == null || !progressDialogCassetto.isFindError()) {
                        operationChangeActive = true;
                        gloryCheckStampato = true;
                        if (paymentsDialog != null && paymentsDialog.isShowing()) {
                            paymentsDialog.updateTotalAmountDepositGlory();
                        }
                        if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                            progressDialogCassetto.setBtOperation1Enable(true);
                        }
                    }
                    barcodeRequestFocus();
                    break;
                // Action 10 clears operationChangeActive and recomputes the expected intake from
                // the progress dialog.
                case 10:
                    operationChangeActive = false;
                    updateTotaleVendita(Precision.round(progressDialogCassetto.getImportToPaid() - progressDialogCassetto.getImportInserted(), 2, BigDecimal.ROUND_HALF_UP));
                    barcodeRequestFocus();
                    break;
                // Action 11 is an inventory snapshot. A SegNo other than ControlPane stores the
                // pre-sale inventory; ControlPane compares it with the post-sale total in
                // hundredths.
                case 11:
                    JSONObject data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        String segno = data.getString("SegNo");

                        if (segno.equalsIgnoreCase("ControlPane")) {
                            double totaleDopoLaVendita = Precision.round(data.getDouble("TotalInventory") / 100.00, 2, BigDecimal.ROUND_HALF_UP);
                            double resto = 0;

                            MainLogger.getInstance(this).writeLog(cassiere, "CHECK INVENTARIO - TOTALE PRIMA DELLA VENDITA " + inventarioPrimaDellaVendita + " TOTALE DOPO LA VENDITA " + totaleDopoLaVendita);

                            // The comparison is skipped without a snapshot, with a post total of
                            // zero, or with no sale amount.
                            if (inventarioPrimaDellaVendita != -1 && totaleDopoLaVendita > 0 && totalVendita != 0) {
                                modelloEcr = pc.getModelloEcr();

                                // Withdrawal case: the difference is before minus after, so 500.00
                                // − 480.00 = 20.00.
                                if (!operationChangeActive) //OPERAZIONE DI PRELIEVO
                                {
                                    if (inventarioPrimaDellaVendita != totaleDopoLaVendita && (Precision.round(inventarioPrimaDellaVendita - totaleDopoLaVendita, 2, BigDecimal.ROUND_HALF_UP) != 0))
                                        resto = Precision.round(inventarioPrimaDellaVendita - totaleDopoLaVendita, 2, BigDecimal.ROUND_HALF_UP);
                                } else //OPERAZIONE DI VENDITA
                                {
                                    // Sale case: the expected after-total is before plus sale, so
                                    // 500.00 + 20.00 against 515.00 gives a difference of 5.00.
                                    // The snapshot is dropped and the change popup closed.
                                    if (inventarioPrimaDellaVendita + totalVendita != totaleDopoLaVendita) {
                                        if (Precision.round(inventarioPrimaDellaVendita + totalVendita - totaleDopoLaVendita, 2, BigDecimal.ROUND_HALF_UP) != 0)
                                            resto = Precision.round(inventarioPrimaDellaVendita + totalVendita - totaleDopoLaVendita, 2, BigDecimal.ROUND_HALF_UP);

                                        inventarioPrimaDellaVendita = -1;
                                        if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing()) {
                                            customPopupWaitingResto.dismiss();
                                        }
                                    }
                                }

                                String result = "";

                                // A non-zero difference prints an info slip when a printer model
                                // is loaded, reports ERR to the fiscal controller and unlocks
                                // product entry. A zero difference reports an empty result.
                                if (resto != 0) {
                                    if (modelloEcr != null) {
                                        int numtransaction = lastVenbanNumber + 1;
                                        if (progressDialogCassetto != null) {
                                            numtransaction = progressDialogCassetto.getNumtransaction();
                                        }

                                        TypeOperationStampaDrawer tosd = TypeOperationStampaDrawer.RESTO;

                                        new StampaInfoDrawerWorker(this, resto, numtransaction, tosd).execute();
                                    }

                                    result = "ERR";

                                    unLockProduct();
                                }

                                if (fiscalController != null)
                                    fiscalController.completePrelievoCheck(result, false);
                            }

                            // The snapshot, the change flag and the sale amount are reset after
                            // every ControlPane message.
                            inventarioPrimaDellaVendita = -1;
                            operationChangeActive = false;
                            updateTotaleVendita(0.00);
                        } else {
                            inventarioPrimaDellaVendita = Precision.round(data.getDouble("TotalInventory") / 100.00, 2, BigDecimal.ROUND_HALF_UP);
                        }
                    }
                    barcodeRequestFocus();
                    break;
                // Action 12 shows the drawer error popup with a recovery image, and tapping it
                // resets the drawer. When money was already inserted, the popup also offers a
                // cancel that prints a hardware-error slip for that amount.
                case 12:
                    data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        long errorCode = data.getLong("ErrorCode");
                        String urlImage = data.getString("RecoveryUrl");

                        // A popup anchored to a dialog that is no longer showing is dismissed, so
                        // the new one is placed on the main window.
                        if (anchorCustomPop != getWindow().getDecorView().getRootView() && (saveDialog == null || !saveDialog.isShowing())) {
                            if (customPopupErrorDrawer != null && customPopupErrorDrawer.isShowing())
                                customPopupErrorDrawer.dismiss();
                        }

                        if (customPopupErrorDrawer == null || !customPopupErrorDrawer.isShowing()) {
                            View.OnClickListener rstListener = v -> CassettoController.launchResetDrawer(this, cassiere);
                            Thread.sleep(100);
                            if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                                progressDialogCassetto.setTitle("Errore cassetto...");
                            }

                            int offsetY = 5;

                            if (saveDialog != null && saveDialog.isShowing()) {
                                anchorCustomPop = saveDialog.getRootView();
                                offsetY = 0;
                            } else {
                                anchorCustomPop = null;
                            }
                            if (anchorCustomPop == null)
                                anchorCustomPop = getWindow().getDecorView().getRootView();
                            // The message is "Error code : N" plus a newline when N is above 0,
                            // followed by the instructions. Action 15 relies on the first newline
                            // to cut it.
                            String strMsg = (errorCode > 0 ? "Error code : " + errorCode + "\n" : "") + "Eseguire l'operazione consigliata dall'immagine.\nCliccare per resettare";
                            customPopupErrorDrawer = new CustomPopupWindow(this, "Errore", strMsg, 0, rstListener, urlImage, DialogType.ERROR);

                            if (progressDialogCassetto != null && progressDialogCassetto.isShowing() && progressDialogCassetto.getTotalAmountInserted() > 0) {
                                customPopupErrorDrawer.setAnnullaOperazione(v -> {
                                    MainLogger.getInstance(this).writeLog(cassiere, "ANNULLATA OPERAZIONE - CON ERROR CODE : " + errorCode);
                                    TypeOperationStampaDrawer tosd = TypeOperationStampaDrawer.ERRHARDWARE;
                                    new StampaInfoDrawerWorker(this, progressDialogCassetto.getTotalAmountInserted(), 0, tosd).execute();
                                    if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                                        progressDialogCassetto.dismiss();
                                    }
                                });
                            }

                            customPopupErrorDrawer.showAtLocation(anchorCustomPop, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, offsetY, 50);
                        }
                    }
                    barcodeRequestFocus();
                    break;
                case 13: //CASSETTO - PROBLEMA DI PRELEVAMENTO MONETA
                    data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        // Reacts only to device 1 at position 2 during a change operation. An
                        // existing popup still showing removeRest is replaced by the banknote
                        // variant, and closing the old one returns focus.
                        if (data.getInt("DeviceId") == 1 && data.getInt("DevicePositionId") == 2 && operationChangeActive) {
                            if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing()) {
                                if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing() && customPopupWaitingResto.getStrMessage().equalsIgnoreCase(getString(R.string.removeRest))) {
                                    customPopupWaitingResto.setOnDismissListener(this::barcodeRequestFocus);

                                    customPopupWaitingResto = new CustomPopupWindow(this, R.string.restOut, R.string.removeRestBanknote, 10000);
                                    customPopupWaitingResto.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                                }
                            } else {
                                customPopupWaitingResto = new CustomPopupWindow(this, R.string.restOut, R.string.removeRestBanknote, 10000);
                                customPopupWaitingResto.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                            }
                        }
                    }
                    barcodeRequestFocus();
                    break;
                case 14: //CASSETTO - RISOLTO PROBLEMA PRELEVAMENTO MONETA
                    data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        // Dismisses the change popup only while it still shows the removeRest
                        // text.
                        if (data.getInt("DeviceId") == 1 && data.getInt("DevicePositionId") == 2) {
                            if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing()) {
                                if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing() && customPopupWaitingResto.getStrMessage().equalsIgnoreCase(getString(R.string.removeRest))) {
                                    customPopupWaitingResto.dismiss();
                                }
                            }
                        }
                    }
                    barcodeRequestFocus();
                    break;
                // Action 15 marks a reset in progress. The error popup loses its tap action and
                // keeps only its first line plus the reset text, so "Error code : 5\n…" becomes
                // "Error code : 5\n" followed by that text.
                case 15:
                    if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                        progressDialogCassetto.setTitle(R.string.loadingResettingDrawer);
                    }
                    if (customPopupErrorDrawer != null && customPopupErrorDrawer.isShowing()) {
                        customPopupErrorDrawer.setonClickListenerLayout(null);

                        String strMsg = customPopupErrorDrawer.getStrMessage();
                        int idx = strMsg.indexOf("\n");

                        strMsg = strMsg.substring(0, idx)
                                 + ("\n" + getString(R.string.resetDrawer));

                        customPopupErrorDrawer.updateStrMessage(strMsg);
                    }
                    barcodeRequestFocus();
                    break;
                // Actions 16 and 17 mean the drawer is ready again: the progress title goes back
                // to inserting payment and the error popup closes.
                case 16:
                case 17:
                    if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                        progressDialogCassetto.setTitle(R.string.insertPaymentDrawer);
                    }
                    if (customPopupErrorDrawer != null && customPopupErrorDrawer.isShowing()) {
                        customPopupErrorDrawer.dismiss();
                    }
                    barcodeRequestFocus();
                    break;
                case 18: //CASSETTO - FINESTRA APERTA
                    data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        // DeviceId 1 maps to ValigiaType.BANCONOTE and 2 to MONETE. The removal
                        // goes to an open inventory dialog; if none is open, a new one opens for
                        // operators with drawer rights.
                        if ((data.getInt("DeviceId") == 1 || data.getInt("DeviceId") == 2) && (data.getInt("DevicePositionId") == 21 || data.getInt("DevicePositionId") == 73)) {
                            ValigiaType vt;
                            if (data.getInt("DeviceId") == 1)
                                vt = ValigiaType.BANCONOTE;
                            else
                                vt = ValigiaType.MONETE;

                            if (dialogDrawer != null && dialogDrawer.isShowing()) {
                                dialogDrawer.removedValigia(vt);
                            } else if (saveDialog != null && saveDialog instanceof DrawerInventoryDialog && saveDialog.isShowing()) {
                                ((DrawerInventoryDialog) saveDialog).removedValigia(vt);
                            } else {
                                if (cassiere.isOperazioniCassetto()) {
                                    dialogDrawer = DrawerInventoryDialog.instance(cassiere, vt);
                                    dialogDrawer.show(getSupportFragmentManager());
                                }
                            }
                        }
                    }
                    barcodeRequestFocus();
                    break;
                case 19://SCRITTO IMPORTO ALTRO SUL VISORE DEL CASSETTO
                    data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        // The amount is in hundredths, so 12550 becomes 125.50; it goes only to an
                        // inventory dialog that is showing.
                        double importCassa = Precision.round(data.getLong("Amount") / 100.00, 2, BigDecimal.ROUND_HALF_UP);
                        if (dialogDrawer != null && dialogDrawer.isShowing())
                            dialogDrawer.printValigia(importCassa);
                        else if (saveDialog instanceof DrawerInventoryDialog && saveDialog.isShowing())
                            ((DrawerInventoryDialog) saveDialog).printValigia(importCassa);
                    }
                    barcodeRequestFocus();
                    break;
                case 20://FINESTRA CHIUSA DEL CASSETTO
                    data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        // amount == 0 is passed to the inventory dialog as a flag; a drawer
                        // progress dialog held in saveDialog is closed instead.
                        long amount = data.getLong("Amount");
                        if (dialogDrawer != null && dialogDrawer.isShowing())
                            dialogDrawer.updateClosePopUpValigia(amount == 0);
                        else if (saveDialog instanceof DrawerInventoryDialog && saveDialog.isShowing())
                            ((DrawerInventoryDialog) saveDialog).updateClosePopUpValigia(amount == 0);
                        else if (saveDialog instanceof ProgressCustomDialogCassetto && saveDialog.isShowing())
                            saveDialog.dismiss();
                    }
                    barcodeRequestFocus();
                    break;
                // Action 21 shows a verification popup listing denominations five to a line: seven
                // values give one line of five and one of two, joined by " - ". The
                // check_glory_verify preference records whether any were listed, and action 6
                // reads it.
                case 21:
                    data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        if (customPopupWindowVerification == null || !customPopupWindowVerification.isShowing()) {
                            String strMessage = getString(R.string.requestCheckRulli);
                            StringBuilder result = new StringBuilder(strMessage);

                            if (data.optJSONArray("Denomination") != null) {
                                JSONArray dnoms = data.getJSONArray("Denomination");
                                ArrayList<Denomination> denominationArray = CassettoController.jSonArrayToDenomination(dnoms);

                                Utils.SavePreference("check_glory_verify", !denominationArray.isEmpty(), this);
                                if (!denominationArray.isEmpty()) {
                                    strMessage = getString(R.string.requestCheckRulliCoin) + " : \n";
                                    result = new StringBuilder(strMessage);

                                    int idx = 0;
                                    for (Denomination d : denominationArray) {
                                        result.append((idx % 5 != 0 ? " - " : "\n")).append(Utils.decimalFormat(d.getValue() / 100.0));
                                        ++idx;
                                    }
                                }
                            }

                            View.OnClickListener onClickListener = v -> new DrawerFeaturesDialog(this, cassiere).show();
                            customPopupWindowVerification = new CustomPopupWindow(this, getResources().getString(R.string.warning), result.toString(), 0, onClickListener, DialogType.WARNING);
                            customPopupWindowVerification.showAtLocation(getAnchorCustomPop(), Gravity.BOTTOM | Gravity.START, 5, 50);
                        }
                    }
                    barcodeRequestFocus();
                    break;
                case 22: //CASSETTO NON PRONTO - CHIUDERE SALVADIALOG
                    data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        String moduloName = data.getString("type");
                        // An error popup left anchored to a closed dialog is dismissed before the
                        // module warning is shown.
                        if (anchorCustomPop != getWindow().getDecorView().getRootView() && (saveDialog == null || !saveDialog.isShowing())) {
                            if (customPopupErrorDrawer != null && customPopupErrorDrawer.isShowing())
                                customPopupErrorDrawer.dismiss();
                        }

                        if (customPopupErrorDrawer == null || !customPopupErrorDrawer.isShowing()) {
                            Object[] args = {moduloName};
                            // The module name from type fills the pleaseCloseModule text, and the
                            // popup disappears after 10 seconds.
                            customPopupErrorDrawer = new CustomPopupWindow(this, getResources().getString(R.string.warning), getString(R.string.pleaseCloseModule, args), 10000, DialogType.WARNING);
                            customPopupErrorDrawer.showAtLocation(getAnchorCustomPop(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                        }
                    }
                    barcodeRequestFocus();
                    break;
                case 23: //RICHIESTA DI AGGIUNGERE UN NUMERO PER ASPORTO DA UN MODULO KIOSK
                    checkAndupdateAsportoDialog();
                    break;
                // Action 25 is a kiosk station asking for an operator, handled only with the kiosk
                // module. The text is HTML with the error in bold dark red, and tapping the popup
                // logs that it was read.
                case 25:
                    if (ao.isModuloKiosk()) {
                        JSONObject dataMod = jsonObject.getJSONObject("Data");
                        MainLogger.getInstance(this).writeLog(cassiere, "Ricevuta richiesta di intervento dalla postazione kiosk " + dataMod.getString("PostazioneKiosk") + "per il seguente problema " + dataMod.getString("ErrorMessage"));
                        String strMsg = "La postazione Kiosk " + dataMod.getString("PostazioneKiosk") + " richiede l'intervento di un operatore per il seguente problema:\n<span><b><font color='#8B0000'>" + dataMod.getString("ErrorMessage") + "</font></b></span>";
                        Spanned htmlMsg = Html.fromHtml(strMsg);
                        String msgLog = " Ha letto la richiesta di intervento dalla postazione kiosk " + dataMod.getString("PostazioneKiosk") + "per il seguente problema " + dataMod.getString("ErrorMessage");
                        new CustomPopupWindow(this, getString(R.string.requestKioskOperator, dataMod.getString("PostazioneKiosk")), htmlMsg, 0, (v) -> MainLogger.getInstance(this).writeLog(cassiere, msgLog), DialogType.WARNING)
                                .showAtLocation(getAnchorCustomPop(), Gravity.BOTTOM | Gravity.START, 5, 50);
                    }
                    break;
                case 26://CHIAMATA IN ARRIVO
                    data = jsonObject.getJSONObject("Data");
                    // Opens the call popup (only one at a time) and refreshes the call menu item.
                    openCallPopUp(data.getString("Number"));
                    updateCallIncoming();
                    break;
                case 27://CHIAMATA EVASA DA PARTE DEL CASSIERE E QUINDI DELLA POSTAZIONE
                    data = jsonObject.getJSONObject("Data");
                    // Only the popup for the same number is closed.
                    if (callPopupWindow != null && callPopupWindow.isShowing() && callPopupWindow.isCurrentNumber(data.getString("Number")))
                        callPopupWindow.dismiss();

                    updateCallIncoming();
                    break;
                case 28: //AGGIORNO LA CASSA DEL CASSIERE
                    Cassiere c = dbHandler.getCassiereSync(cassiere.getId(), null, false);
                    // The current cashier is kept when the reload returns null.
                    if (c != null)
                        cassiere = c;
                    break;
                case 29: //TAVOLO CHIUSO MA NON ANCORA STAMPATO IL PRECONTO SUL BUFFET
                    // Only one table warning is shown at a time, anchored at the top.
                    if (customPopupCloseTavolo == null || !customPopupCloseTavolo.isShowing()) { //MESSAGGIO DI AVVISO ALL'OPERATORE DEL BANCO CHE BISOGNA PRIMA CHIUDERE IL TAVOLO DAL BUFFET
                        customPopupCloseTavolo = new CustomPopupWindow(this, R.string.warning, R.string.closeTavloBySale, 0, null, DialogType.WARNING);
                        customPopupCloseTavolo.showAtLocation(getAnchorCustomPop(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 5, 50);
                    }
                    break;
                default:
                    // Actions not handled here go to GenericActivity.onEvent.
                    super.onEvent(event);
            }
        } catch (Exception e) {
            MainLogger.getInstance(this).writeLog(cassiere, "BANCO ON EVENT " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
    }


    /**
     * Computes the rounding of the amount and, if requested, generates and adds the rounding row
     *
     * @param importo        double
     * @param arrotondaDL70  boolean
     * @param insertRow      boolean
     * @param isAsporto      boolean
     * @return double
     */
    @Override
    public double applicaArrotondamentoAndService(double importo, boolean arrotondaDL70, boolean insertRow, boolean isAsporto) {
        // The amount is rounded to 2 decimals first, so the comparisons below work on whole cents.
        importo = Precision.round(importo, 2, BigDecimal.ROUND_HALF_UP);
        double importoArrotondato = 0.0;
        double impArrot = 0.0;
        String tipoArrotondamento = "SC";
        String codArt, categoria, rep, tipoIva;
        RigaVenditaAbstract row = null;
        // The rounding description is used as the row's code, category and department.
        codArt = categoria = rep = MobiposController.descrizioneArrotondamentoScontrino(this, pc.getTipoArrotondamento());
        tipoIva = "";
        switch (pc.getTipoArrotondamento()) {
            default:
                break;
            // Types 2, 3 and 5 only round down. applyRounding gets the type minus 1; a lower
            // result gives a negative SC row, so if 10.03 comes back as 10.00 the row is −0.03.
            case 2:
            case 3:
            case 5:
                importoArrotondato = Utils.applyRounding(importo, pc.getTipoArrotondamento() - 1);
                if (importoArrotondato != importo && importo > importoArrotondato) {
                    impArrot = Utils.substract(importoArrotondato, importo);
                    tipoArrotondamento = "SC";
                }
                break;
            // Types 4 and 6 only round up and give a positive MG row, so if 10.03 comes back as
            // 10.05 the row is 0.05.
            case 4:
            case 6:
                importoArrotondato = Utils.applyRounding(importo, pc.getTipoArrotondamento() - 1);
                if (importoArrotondato != importo && importo < importoArrotondato) {
                    impArrot = Math.abs(Utils.substract(importo, importoArrotondato));
                    tipoArrotondamento = "MG";
                }
                break;
            // Type 1 uses arrotondamentoDL70 only when arrotondaDL70 is true, and can go either
            // way.
            case 1:
                if (arrotondaDL70) {
                    importoArrotondato = Precision.arrotondamentoDL70(importo);
                    if (importoArrotondato < importo) {
                        impArrot = Utils.substract(importoArrotondato, importo);
                        tipoArrotondamento = "SC";
                    } else if (importoArrotondato > importo) {
                        impArrot = Math.abs(Utils.substract(importo, importoArrotondato));
                        tipoArrotondamento = "MG";
                    }
                }
                break;
        }
        // With no rounding computed (other types, or DL70 not requested) the method returns 0
        // without touching any row.
        if (importoArrotondato == 0)
            return 0;
        if (impArrot != 0.0)
            row = newRigaVendita(0, 0, 0, 1, 0, isAsporto ? 1 : 0, tipoArrotondamento, codArt, categoria, rep, "", tipoIva, 0, 1, impArrot, impArrot, impArrot, 1, 0, false, false);
        // With insertRow false only the amount is computed. A failed save shows the wrong-function
        // dialog instead of adding the row.
        if (row != null && insertRow) {
            long rigaId = saveRiga(row);
            if (rigaId != -1) {
                MainLogger.getInstance(this).writeLog(cassiere, "Arrotondamento Automatico di euro " + impArrot + " Tipo : " + rep + " - Numero scontrino : " + (lastVenbanNumber + 1));
                writePresentRow(row, 0, 0);
                updateRighi(row, false);
            } else
                showDialogWrongFunction();
        }
        return impArrot;
    }


    /**
     * @param importo double
     */
    protected void stampaScontrinoContanti(double importo) {
        MainLogger.getInstance(this).writeLog(cassiere, "Stampa scontrino contanti");
    }


    protected void stampaScontrinoCarte() {
        MainLogger.getInstance(this).writeLog(cassiere, "Stampa scontrino carte");
    }


    protected void pagamentoContantiCassetto(boolean openFromCassetto) {
        // A cash payment without a pre-bill.
        pagamentoContantiCassetto(openFromCassetto, null);
    }


    /**
     * Pre-bill payments always count as opened from the drawer, so completion prints the pre-bill
     * instead of a receipt.
     */
    protected void pagamentoContantiCassetto(ItemPrecontoStampa itemPrecontoStampa) {
        pagamentoContantiCassetto(true, itemPrecontoStampa);
    }


    /**
     * @param listener View.OnClickListener
     */
    public void checkMovGestDrawer(final View.OnClickListener listener) {
        if (modelloEcr == null || !modelloEcr.isConfigured()) {
            listener.onClick(null);
            return;
        }
        switch (pc.openDrawerFiscalPrecont()) {
            case MAI:
                listener.onClick(null);
                break;
            case SEMPRE:
                sendCommandFiscal("APC");
                listener.onClick(null);
                break;
            case A_RICHIESTA:
                ConfirmDialog confirm = new ConfirmDialog(getMContext(), R.string.completeOperation, R.string.openDrawerFiscal);
                confirm.setPositiveButton("Attiva", view -> {
                    sendCommandFiscal("APC");
                    listener.onClick(view);
                });
                confirm.setNegativeButton("Non Attiva", listener);
                confirm.show();
                break;
        }
    }


    /**
     * Starts a cash payment of the full counter total through the configured drawer, reusing a
     * progress dialog that is already showing. gloryCheckCassetto records whether the payment came
     * from the drawer or a pre-bill, which event action 8 reads.
     */
    protected void pagamentoContantiCassetto(boolean openFromCassetto, ItemPrecontoStampa itemPrecontoStampa) {
        double totaleBanco = getTotaleBanco();
        AbstractDrawerConfiguration configuration = pc.getDrawerConfiguration();
        if (progressDialogCassetto == null || !progressDialogCassetto.isShowing())
            progressDialogCassetto = new ProgressCustomDialogCassetto(this, totaleBanco, 0.0, false);
        progressDialogCassetto.setNumtransaction(getLastNumberSc());
        progressDialogCassetto.setItemPrecontoStampa(itemPrecontoStampa);
        gloryCheckCassetto = openFromCassetto || itemPrecontoStampa != null;
        CassettoController.payment(this, cassiere, progressDialogCassetto,
                totaleBanco, totaleBanco, new CassettoController.PagamentoListner() {
            @Override
            public void CompletePagamento(double pagamentoEffettuato, double resto) {
                // For the two models listed, completion waits for gloryCheckStampato, which action
                // 9 sets; with the flag set they fall through to the shared path, otherwise
                // nothing happens here. Other models always take the shared path.
                switch (configuration.getModelloCassetto()) {
                    case GLORY_CI5:
                    case GLORY_CI10:
                        if (!gloryCheckStampato) break;
                    default:
                        gloryCheckStampato = false;
                        updateTotaleVendita(Precision.round(progressDialogCassetto.getImportToPaid() - progressDialogCassetto.getImportInserted(), 2, BigDecimal.ROUND_HALF_UP));
                        // A sale prints the cash receipt. A drawer pre-bill records payment and
                        // change on the pre-bill item and prints it.
                        if (!openFromCassetto)
                            stampaScontrinoContanti(pagamentoEffettuato);
                        else if (progressDialogCassetto.isPreconto() && progressDialogCassetto.getItemPrecontoStampa() != null){
                            progressDialogCassetto.getItemPrecontoStampa().setPagamento(pagamentoEffettuato);
                            progressDialogCassetto.getItemPrecontoStampa().setResto(Utils.substract(totaleBanco, pagamentoEffettuato));
                            launchStampaPreconto(progressDialogCassetto.getItemPrecontoStampa());
                        }
                        if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
                            progressDialogCassetto.dismiss();
                        // Positive change prints a slip numbered from the progress dialog, or
                        // lastVenbanNumber + 1 without one.
                        if (resto > 0) {
                            int numTrans = progressDialogCassetto != null ? progressDialogCassetto.getNumtransaction() : lastVenbanNumber + 1;
                            new StampaInfoDrawerWorker(BancoAbstractActivity.this, resto, numTrans, TypeOperationStampaDrawer.RESTO).execute();
                        }
                }
            }

            @Override
            public void ErrorPagamento(final String message, final DialogType type, boolean closeDrawer) {
                // When the drawer asks to close, the operator may retry the same payment or cancel
                // it; otherwise the operation is dropped with the message.
                if (closeDrawer) {
                    final ConfirmDialog confirm = new ConfirmDialog(BancoAbstractActivity.this, getResources().getString(R.string.warning), message);
                    confirm.setPositiveButton(R.string.retry, enable -> {
                        progressDialogCassetto.dismiss();
                        gloryCheckStampato = false;
                        // A retry passes the same pre-bill item, so a pre-bill in progress is
                        // carried into the retry.
                        pagamentoContantiCassetto(openFromCassetto, itemPrecontoStampa);
                    });
                    confirm.setNegativeButton(R.string.cancel, v -> {
                        deleteOperation(getString(R.string.operationCancel), DialogType.INFO, null);
                        progressDialogCassetto.dismiss();
                        gloryCheckStampato = false;
                    });
                    confirm.show();
                } else
                    deleteOperation(message, type, null);
            }

            @Override
            public void CancelPagamento() {
                deleteOperation(getString(R.string.operationCancel), DialogType.INFO, null);
            }

            @Override
            public void CassettoNonPronto() {
                deleteOperation(getString(R.string.drawerChecking), DialogType.INFO, view -> unLockProduct());
            }

            @Override
            public void RimuovereMonete() {
                // The payment is dropped and a 2-second popup asks for the change to be removed
                // before a new transaction, anchored to the open dialog if there is one.
                deleteOperation(null, null, null);
                if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing())
                    customPopupWaitingResto.dismiss();
                View mainView = getWindow().getDecorView().getRootView();
                if (saveDialog != null && saveDialog.isShowing())
                    mainView = saveDialog.getRootView();
                customPopupWaitingResto = new CustomPopupWindow(BancoAbstractActivity.this, R.string.warning, R.string.removeRestBeforeNewTransaction, 2000);
                customPopupWaitingResto.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
            }

            @Override
            public void ShowPopUpMessage(String message, View.OnClickListener listener) {
                if (customPopupWindowVerification != null && customPopupWindowVerification.isShowing())
                    customPopupWindowVerification.dismiss();
                customPopupWindowVerification = new CustomPopupWindow(BancoAbstractActivity.this, getString(R.string.warning), message, 0, listener, DialogType.WARNING);
                customPopupWindowVerification.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
            }

            @Override
            public void ResetCassetto(boolean reset) {
                // A reset request drops the operation and shows a popup whose tap opens
                // DrawerFeaturesDialog; otherwise only the progress dialog closes.
                if (reset) {
                    final View.OnClickListener listener = view -> {
                        DrawerFeaturesDialog drawerFeaturesDialog = new DrawerFeaturesDialog(BancoAbstractActivity.this, cassiere);
                        drawerFeaturesDialog.show();
                    };
                    View mainView = getWindow().getDecorView().getRootView();
                    if (saveDialog != null && saveDialog.isShowing())
                        mainView = saveDialog.getRootView();
                    deleteOperation(null, null, null);
                    CustomPopupWindow customPopupWindow = new CustomPopupWindow(BancoAbstractActivity.this, R.string.warning, R.string.checkDrawerAndReset, 0, listener, DialogType.ERROR);
                    customPopupWindow.showAtLocation(mainView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                } else if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
                    progressDialogCassetto.dismiss();
            }
        }, false);
    }


    /**
     * @param labelOperation String
     * @param type           DialogType
     * @param listener       View.OnClickListener
     */
    protected void deleteOperation(String labelOperation, DialogType type, View.OnClickListener listener) {
        // Closes the drawer progress dialog if it is showing, then unlocks product entry and
        // refocuses the scanner.
        if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
            progressDialogCassetto.dismiss();
        unLockProduct();
    }


    /**
     * Passes Utils.substract(importoPagato, venban.getTotale()) on as importoPag, for example for
     * 50.00 paid on a 42.30 receipt.
     */
    protected void completeVenban(Venban venban, double importoPagato, String tipoMovimento, boolean pagatoConto, OpCashierType op) {
        completeVenban(Utils.substract(importoPagato, venban.getTotale()), venban, tipoMovimento, pagatoConto, op);
    }


    /**
     * @param importoPag    double
     * @param venban        Venban
     * @param tipoMovim     String
     * @param pagatoConto   boolean
     * @param opCashierType OpCashierType
     */
    @Override
    public void completeVenban(double importoPag, Venban venban, String tipoMovim, boolean pagatoConto, OpCashierType opCashierType) {
        // Finalises a saved receipt: leaves refund mode, marks it complete with its movement type
        // and stores the table close data. The receipt is then either deleted for having no rows,
        // or updated and queued for sync; closeOperation resets the state kept for the sale.
        unsetRefund();
        venban.setCompleted(true);
        venban.setTipoMovimento(tipoMovim);
        setCloseTavolo(venban.getTotale(), importoPag);
        // A negative total with isApertureTotaleNegativo set, such as a −15.00 refund, launches a
        // drawer withdrawal of 15.00. A non-empty message shows as a 5-second warning.
        if (pc.getDrawerConfiguration() != null && venban.getTotale() < 0 && pc.getDrawerConfiguration().isApertureTotaleNegativo()) {
            updateTotaleVendita(Math.abs(venban.getTotale()));
            CassettoController.launchPrelievoDrawer(BancoAbstractActivity.this,
                    cassiere, pc, Math.abs(venban.getTotale()), (registroDiCassaMovimenti, message) -> {
                        if (!message.isEmpty())
                            new CustomPopupWindow(BancoAbstractActivity.this, getResources().getString(R.string.warning), message, 5000, DialogType.WARNING).showAtLocation(getAnchorCustomPop(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                    });
        }
        dbHandler.removePrelievoFromRow(venban.getId());
        if (dbHandler.checkIfNoRowVenban(venban.getId()))
            dbHandler.deleteVenbanById(venban, getClass().getSimpleName(), cassiere, false);
        else {
            // The card operation is recorded before the receipt is updated, and the account's
            // printed flag is cleared.
            updateInContoCardPay(venban);
            dbHandler.updateContoStampato(venban.getNConto(), false);
            dbHandler.updateVenbanById(venban);
            MobiPOSApplication.venbansIdToSync.add(venban.getId());
        }
        closeOperation(venban, importoPag, pagatoConto, opCashierType);
        barcodeRequestFocus();
    }


    @Override
    public void errorOperationDialog(int errorCode, String message) {
        // Any error marks the printer as off. A message, when present, unlocks product entry when
        // dismissed.
        cassaSpenta = true;
        checkStatusCassa();
        if (!StringUtils.isEmpty(message))
            MessageController.generateMessage(this, DialogType.ERROR, message, view -> BancoAbstractActivity.this.unLockProduct());
    }


    protected void WriteLastOperationOnClose() {
        // Shows the last printable receipt's total, with any change still shown in the digits, on
        // the presentation display and the total label.
        Venban venban = dbHandler.getLastVenbanPrintable();
        if (venban != null) {
            writePresentTotale(getRows(), venban.getTotale(), getTotaleRestoFromDigit());
            importo_totale.setText(Utils.decimalFormat(venban.getTotale()));
        }
    }


    /**
     * @return boolean
     */
    @Override
    public boolean isLockedProducts() {
        return lockProdotti;
    }


    /**
     * @param venban       Venban
     * @param totalPayment double
     * @param pagatoConto  boolean
     * @param op           OpCashierType
     */
    @Override
    public void closeOperation(Venban venban, double totalPayment, boolean pagatoConto, OpCashierType op) {
        // Resets everything tied to the finished sale: fiscal controller, empty receipt, refund,
        // receipt buttons, queue badge, presentation totals, containers, inserted card, printer
        // flag and electronic payments. For movement type PR the drawer question from
        // checkMovGestDrawer follows, and the change is shown last.
        setFiscalController(null);
        if (dbHandler.checkIfNoRowVenban(venban.getId()))
            dbHandler.deleteVenbanById(venban, this.getClass().getSimpleName(), this.cassiere, false);
        // For that provider, with a receipt series set, the series counter is set to this
        // receipt's number; getLastNumberSc adds 1 to it.
        if (venban.getTipoMovimento().equals("SC") && ao.getProviderFat().equals(ProviderFat.FAC_HELLO))
            if (!pc.getSerieScontrino().isEmpty())
                dbHandler.insertOrUpdateContatore(pc.getSerieScontrino(), venban.getNumero());
        MainLogger.getInstance(this).writeLog(cassiere, "Operazione completata");
        if (pc.getDrawerConfiguration() != null && pc.getDrawerConfiguration() instanceof PagamicoConfiguration)
            new LaunchClearDisplayWorker(BancoAbstractActivity.this, (PagamicoConfiguration) pc.getDrawerConfiguration())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        unsetRefund();
        checkScontrinoEnabled();
        loadEliminaCodeView();
        // pagatoConto picks the account total instead of the counter total for the presentation
        // display.
        writePresentTotale(getRows(), pagatoConto ? getTotaleBancoInConto() : getTotaleBanco(), totalPayment);
        if (contenitoriWork != null) {
            if (MobiposController.completeWithContenitori(this, contenitoriWork))
                contenitoriWork = new ArrayList<>();
        }
        cardBasicInserted = null;
        cassaSpenta = false;
        electronicPaymentsPaid.clear();
        if (venban.getTipoMovimento().equals("PR"))
            checkMovGestDrawer(view -> checkStatusCassa());
        writeResto(totalPayment);
    }


    /**
     * Cash stays enabled with no cloud orders, or when at least one order has payment form -1 or
     * 0. A single order with form 1 disables it.
     */
    protected boolean contantiIsEnabled() {
        return !haveCloudOrdini() || listOfCloudOrdini.stream().anyMatch(val ->
                (val.getFormaPagamentoMobiposByOrdine() == -1 || val.getFormaPagamentoMobiposByOrdine() == 0));
    }


    /**
     * Cards follow the same rule with forms -1 or 1.
     */
    protected boolean carteIsEnabled() {
        return !haveCloudOrdini() || listOfCloudOrdini.stream().anyMatch(val ->
                (val.getFormaPagamentoMobiposByOrdine() == -1 || val.getFormaPagamentoMobiposByOrdine() == 1));
    }


    protected void checkScontrinoEnabled() {
        // Each pair of buttons follows the same rule, so both layouts agree.
        scontrinoContanti.setEnabled(contantiIsEnabled());
        scontrinoContanti2.setEnabled(contantiIsEnabled());
        scontrinoCarte.setEnabled(carteIsEnabled());
        scontrinoCarte2.setEnabled(carteIsEnabled());
    }


    @Override
    public ProgressCustomDialogCassetto getDialogCassetto() {
        return progressDialogCassetto;
    }


    @Override
    public boolean isDialogCassettoShowing() {
        return progressDialogCassetto != null && progressDialogCassetto.isShowing();
    }


    @Override
    public void updateDialogCassetto(ProgressCustomDialogCassetto cassetto) {
        progressDialogCassetto = cassetto;
    }


    /**
     * @param importo double
     */
    @Override
    public void updateTotaleVendita(double importo) {
        totalVendita = importo;
    }


    /**
     * @return boolean
     */
    @Override
    public boolean isStampatoGlory() {
        return gloryCheckStampato;
    }


    /**
     * @param check boolean
     */
    @Override
    public void setGloryStampato(boolean check) {
        gloryCheckStampato = check;
    }


    public void setCloseTavolo(double totale, double pagato) {
        closeTavolo = new CloseTavolo(totale, pagato, thisTavolo.getDescrizione());
        closeTavolo.saveToShared(this);
    }


    private void checkAndupdateAsportoDialog() {
        // Reloads only when the saved dialog is a showing AsportoCalendarDialog.
        if (saveDialog != null && saveDialog.isShowing() && saveDialog instanceof AsportoCalendarDialog)
            ((AsportoCalendarDialog) saveDialog).reloadFilter();
    }


  /**
   * Applica arrotondamento venban.
   *
   * @param v Venban
   * @param importoDaArrotondare Importo da arrotondare
   * @return importo dell'arrotondamento applicato
   */
  @Override
  public double applicaArrotondamentoVenban(Venban v, double importoDaArrotondare) {
    // Rounds the receipt amount and, when the rounding is not zero, adds a VenbanRow for it
    // directly to the database, returning the rounding applied.
    double importoContoArrotondato = Precision.round(importoDaArrotondare, 2, BigDecimal.ROUND_HALF_UP);
    double importoArrotondato = 0;
    String causale = "SC";
    VenbanRow vr = null;
    String desc =
        MobiposController.descrizioneArrotondamentoScontrino(this, pc.getTipoArrotondamento());
    switch (pc.getTipoArrotondamento()) {
      // Legal rounding applies only when the receipt's payment type is 1; otherwise nothing is
      // added.
      case 1: // arrotondamento per Legge
        if (v.getTipoPagamento() == 1) {
          importoArrotondato = Precision.arrotondamentoDL70(importoContoArrotondato);
          if (importoArrotondato < importoContoArrotondato) {
            causale = "SC";
            // Rounding down gives a negative SC amount: if 10.03 rounds to 10.00 the row is −0.03.
            importoArrotondato = Utils.substract(importoArrotondato, importoContoArrotondato);
          } else if (importoArrotondato > importoContoArrotondato) {
            causale = "MG";
            importoArrotondato =
                Math.abs(Utils.substract(importoContoArrotondato, importoArrotondato));
          } else importoArrotondato = 0;
        } else importoArrotondato = 0;
        break;
      case 2:
      case 3:
      case 5:
        double importoArrotondatoConto =
            Utils.applyRounding(importoContoArrotondato, pc.getTipoArrotondamento() - 1);
        if (importoArrotondatoConto != importoContoArrotondato
            && importoContoArrotondato > importoArrotondatoConto) { // SCONTO TOTALE ARROTONDAMENTO
          importoArrotondato =
              Utils.substract(importoArrotondatoConto, importoContoArrotondato); // arrotondamento
          causale = "SC";
        }
        break;
      case 4:
      case 6:
        importoArrotondatoConto =
            Utils.applyRounding(importoContoArrotondato, pc.getTipoArrotondamento() - 1);
        if (importoArrotondatoConto != importoContoArrotondato
            && importoContoArrotondato < importoArrotondatoConto) { // AUMENTO TOTALE ARROTONDAMENTO
          importoArrotondato =
              Math.abs(
                  Utils.substract(importoContoArrotondato, importoArrotondatoConto)); // arrotondamento
          causale = "MG";
        }
        break;
    }
    // A row is built only for a non-zero rounding. It takes the VAT id of the receipt's last row
    // and the current tare.
    if (importoArrotondato != 0) {
      vr =
          new VenbanRow(
              0,
              v.getId(),
              causale,
              0,
              dbHandler.getLastIdIvaFromVenbanRows(v.getId()),
              0,
              1,
              0,
              cassiere.getId(),
              "",
              "",
              DateController.internToday(),
              DateController.internToday(),
              0,
              1,
              importoArrotondato,
              importoArrotondato,
              importoArrotondato,
              desc,
              desc,
              0,
              0,
              getTaraByTaraObj(),
              0,
              0,
              "",
              0,
              "",
              0,
              0,
              0,
              0,
              false,
              0);
    }
    // Logged only when the row and reference update succeed; the amount is returned either way.
    if (vr != null && dbHandler.newVenbanRowAndUpdateRef(vr) > 0) {
      MainLogger.getInstance(this)
          .writeLog(
              cassiere,
              "Arrotondamento Automatico - Scontrino "
                  + v.getNumero()
                  + " del "
                  + v.getData()
                  + " di euro "
                  + importoArrotondato
                  + " Tipo : "
                  + desc);
    }
    return importoArrotondato;
  }


  /** Metodo get Dialog IBanco */
  @Override
  public IDialog getDialog() {
    return saveDialog;
  }


  /**
   * Gets custom pop resto.
   *
   * @return the custom pop resto
   */
  @Override
  public CustomPopupWindow getCustomPopResto() {
    return customPopupWaitingResto;
  }


  /**
   * Sets custom pop resto.
   *
   * @param popupWindows CustomPopupWindow
   */
  @Override
  public void setCustomPopResto(CustomPopupWindow popupWindows) {
    customPopupWaitingResto = popupWindows;
  }


  @Override
  public void unLockProduct() {
    barcodeRequestFocus();
    lockProdotti = false;
  }


  /**
   * Gets totale resto from digit.
   *
   * @return the totale resto from digit
   */
  protected double getTotaleRestoFromDigit() {
    // Reads the number after the change label, so "<change label> 7,50" gives 7.50. Without the
    // label it returns 0.
    if (digits.getText().toString().contains(getString(R.string.resto)))
      return Utils.zeroIfNullOrEmpty(
          digits
              .getText()
              .toString()
              .trim()
              .replace(getString(R.string.resto), "")
              .trim());
    else return 0;
  }


  /**
   * Click gestione fidelity.
   */
  protected void clickGestioneFidelity() {
    MainLogger.getInstance(this).writeLog(cassiere, "CLICCATA GESTIONE FIDELITY");
  }


  /**
   * Load elimina code view.
   */
  protected void loadEliminaCodeView() {
    loadEliminaCodeView(false);
  }


  /**
   * Update fidelity.
   *
   * @param ptVal Punti validi
   */
  protected void updateFidelity(double ptVal) {
    if (optionMenu != null) {
      LinearLayout lltxtFidelity =
          (LinearLayout) optionMenu.findItem(R.id.action_fidelity).getActionView();
      if (lltxtFidelity != null) {
        lltxtFidelity.setOnClickListener(v -> clickGestioneFidelity());
        TextView txtFidelity = lltxtFidelity.findViewById(R.id.txtFidelity);
        if (currentFidelitySaleObject == null) {
          txtFidelity.setVisibility(View.GONE);
          txtFidelity.setText("");
        } else {
          txtFidelity.setVisibility(View.VISIBLE);
          if (currentFidelitySaleObject.getProfiloFidelity().getTipo().isRaccolta()) {
            updatePuntiFidelity(ptVal);
            txtFidelity.setText(
                Utils.substring(
                        currentFidelitySaleObject.getFidelity().getNome()
                            + " "
                            + currentFidelitySaleObject.getFidelity().getCognome(),
                        18)
                    + (currentFidelitySaleObject.getFidelity().getAcceptLoyalty() != 0
                        ? "\n" + currentFidelitySaleObject.getShowValCurrent(getMContext())
                        : ""));
          } else {
            calculateScontoFidelity();
            txtFidelity.setText(
                Utils.substring(
                    currentFidelitySaleObject.getFidelity().getNome()
                        + " "
                        + currentFidelitySaleObject.getFidelity().getCognome(),
                    18));
          }
        }
      }
    }
  }


  /**
   * Update call incoming.
   */
  protected void updateCallIncoming() {
    // The call item is visible only in restaurant mode, with pending calls, and when the operator
    // may book tables or take-away handling is on.
    if (optionMenu != null) {
      boolean isImpostazioneComplessivaPrenot =
          cassiere != null && cassiere.getNewPrenotazione() && cassiere.getPrenotaTavolo();
      boolean isImpostazioneParzialePrenot = pc != null && pc.getGestioneAsporto(pv, this);
      optionMenu
          .findItem(R.id.action_call)
          .setVisible(
              ao.isModuloRistorazione()
                  && MobiposController.GetCallsIncoming(this).length() > 0
                  && (isImpostazioneComplessivaPrenot || isImpostazioneParzialePrenot));
    }
  }


  /**
   * Load elimina code view.
   *
   * @param isClick the is click
   */
  protected void loadEliminaCodeView(boolean isClick) {
    // Rebuilds the queue badge, hidden unless queues exist and pc.isEliminaCode() is true. The
    // update call runs on a worker thread and the views are built on the UI thread. isClick also
    // opens the list at once.
    if (optionMenu != null) {
      ArrayList<PreparazioneCode> preps = dbHandler.getPreparazioneCode();
      optionMenu.findItem(R.id.item_code).setVisible(false);
      if (preps == null || preps.isEmpty() || !pc.isEliminaCode()) return;
      new Thread(
              () -> {
                EliminaCodeController.getInstace(BancoAbstractActivity.this)
                    .updateAllPrepaCode(preps);
                runOnUiThread(
                    () -> {
                      LinearLayout lleliminaCode =
                          (LinearLayout) optionMenu.findItem(R.id.item_code).getActionView();
                      if (lleliminaCode != null) {
                        lleliminaCode.removeAllViews();
                        QuickViewCode quickAction = new QuickViewCode(BancoAbstractActivity.this, 1);

                        long idPrepSelect =
                            (Long)
                                Utils.LoadPreferences(
                                    "id_preparazione_code",
                                    BancoAbstractActivity.this,
                                    "long",
                                    0);
                        int index = 0;
                        if (idPrepSelect != 0) {
                          // The saved preparation is moved to the front: saved id 7 at index 2
                          // goes to index 0, while an unset or unknown id keeps the first one.
                          index = Utils.findItem(preps, value -> value.getId() == idPrepSelect);
                          if (index < 0) index = 0;
                        }
                        PreparazioneCode first = preps.get(index);
                        preps.remove(first);
                        preps.add(0, first);
                        quickAction.addActionItem(preps);
                        View view =
                            new PreparazioneCodeView(
                                BancoAbstractActivity.this,
                                first,
                                v -> loadEliminaCodeView(true),
                                v ->
                                    ((PreparazioneCodeView) quickAction.getFirstView())
                                        .updatePreprazione());

                        ((PreparazioneCodeView) quickAction.getFirstView())
                            .setHandlerUpdate(i -> ((PreparazioneCodeView) view).updatePreprazione());

                        ImageButton mBtnSettings = new ImageButton(BancoAbstractActivity.this);
                        mBtnSettings.setBackgroundColor(getResources().getColor(R.color.transparent, getTheme()));
                        LinearLayout.LayoutParams params =
                            new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                Utils.dpToPx(40),
                                0.0f);
                        params.setMargins(
                            Utils.dpToPx(2),
                            Utils.dpToPx(20),
                            Utils.dpToPx(2),
                            Utils.dpToPx(5));
                        mBtnSettings.setLayoutParams(params);
                        mBtnSettings.setImageDrawable(getDrawable(R.drawable.ic_settings));
                        mBtnSettings.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        mBtnSettings.setPadding(
                            Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5), Utils.dpToPx(5));
                        mBtnSettings.setOnClickListener(
                            v -> {
                              GestioneCodeDialog dialogGetione =
                                  new GestioneCodeDialog(BancoAbstractActivity.this);
                              // Closing the queue settings dialog rebuilds the badge.
                              dialogGetione.setOnDismissListener(
                                  dialogInterface -> loadEliminaCodeView());
                              dialogGetione.show();
                              quickAction.dismiss();
                            });
                        quickAction.addActionItem(mBtnSettings);

                        lleliminaCode.addView(view);
                        optionMenu.findItem(R.id.item_code).setVisible(true);
                        if (isClick)
                          lleliminaCode.post(
                              () ->
                                  quickAction.show(optionMenu.findItem(R.id.item_code).getActionView()));
                      }
                    });
              })
          .start();
    }
  }


  /**
   * Check pianificazione active.
   *
   * @param idReparto the id reparto
   */
  protected void checkPianificazioneActive(long idReparto) {
    // The badge shows when a schedule is active or one remains later today, in the accent colour
    // while one is active.
    if (optionMenu != null) {
      boolean isPresentPianificazione = dbHandler.todayAfterNowIsPresentPianificazione(idReparto);
      optionMenu
          .findItem(R.id.item_notification_pianificazione)
          .setVisible(pianificazioneActive != null || isPresentPianificazione);
      LinearLayout llpianificazioneAttiva =
          (LinearLayout)
              optionMenu.findItem(R.id.item_notification_pianificazione).getActionView();
      if (llpianificazioneAttiva != null) {
        ImageView img = llpianificazioneAttiva.findViewById(R.id.imgPianificazione);
        img.setColorFilter(
            getResources()
                .getColor(
                    pianificazioneActive != null ? R.color.colorAccent : R.color.WhiteSmoke, getTheme()),
            PorterDuff.Mode.MULTIPLY);
      }
    }
  }


  /**
   * Check listino pianificazione.
   *
   * @param unlockListino the unlock listino
   * @param activeListino the active listino
   * @param idReparto the id reparto
   */
  protected void checkListinoPianificazione(
      boolean unlockListino, int activeListino, long idReparto) {
    // activeListino 0 means automatic mode: an active schedule switches to its list and sets
    // setDefaultListino; with none, the base list returns when unlockListino or setDefaultListino
    // is set. A non-zero activeListino with unlockListino forces that list without reloading
    // categories. The badge is refreshed at the end.
    pianificazioneActive = dbHandler.getPianificazioneCurrent(idReparto);
    if (activeListino
        == 0 /*Non è stato chiesto di bloccare o sbloccare il listino attivo automaticamente*/) {
      if (pianificazioneActive != null) {
        setDefaultListino =
            true; /*Dico che avevo settato la pianificazione, quindi devo riportare allo stato default il listino*/
        if (pianificazioneActive.getIdListino()
            != getIdListino()) /*Do automaticamento una comunicazione di cambio pianificazione*/
          MainLogger.getInstance(this)
              .writeLog(
                  "CHECK LISTINI - Trovato pianificazione : "
                      + pianificazioneActive.getDescrizione()
                      + "("
                      + pianificazioneActive.getIdListino()
                      + ")");
        /*
         * Aggiorno il listino in UI
         * */
        updateListino(pianificazioneActive.getIdListino(), !unlockListino);
      } else if (unlockListino
          || setDefaultListino) { /*setDefaultListino indica che avevo trovato una pianificazione automatica*/
        setDefaultListino = false;
        /*
         * Aggiorno il listino in UI
         * */
        updateListino(idListinoBase, !unlockListino);
      }
    } else {
      if (unlockListino) { /*Forzato il listino, lo imposto in UI diventando bloccato o sbloccato*/
        if (activeListino != idListinoBase) setDefaultListino = true;
        /*
         * Aggiorno il listino in UI
         * */
        updateListino(activeListino, false);
      }
    }
    checkPianificazioneActive(idReparto);
  }


  /**
   * Finish.
   */
  @Override
  public void finish() {
    // The activity finishes first; the price-list thread is stopped afterwards.
    super.finish();
    stopThread();
  }


  /**
   * Stop thread.
   */
  private void stopThread() {
    // The flag is cleared before the interrupt, so the loop ends after its current sleep even if
    // the interrupt lands outside it.
    activityIsLoad = false;
    try {
      if (threadCheckListino != null && threadCheckListino.isAlive()) threadCheckListino.interrupt();
    } catch (Exception e) {
      DebugLogger.getInstance().writeException(e);
    }
  }


  /******** FINE FIDELITY ****************/

  /**
   * Gets fidelity.
   *
   * @return the fidelity
   */
  @Override
  public Fidelity getFidelity() {
    return currentFidelitySaleObject != null ? currentFidelitySaleObject.getFidelity() : null;
  }


  /**
   * Sets payment dialog.
   *
   * @param dialog PaymentsDialog
   */
  @Override
  public void setPaymentsDialog(PaymentsDialog dialog) {
    paymentsDialog = dialog;
  }


  /**
   * Get contry id int.
   *
   * @return the int
   */
  @Override
  public int getContryID() {
    // 0 when pv is missing, which callers treat as no country.
    return pv != null ? pv.getCountryId() : 0;
  }


  /**
   * Active elettronics boolean.
   *
   * @return the boolean
   */
  @Override
  public boolean activeElettronics() {
    return ao.isModuloPagamentiElettronici() && pc.havePos();
  }


  /**
   * Launch payment pos.
   *
   * @param totaleConto the totale conto
   */
  protected void launchPaymentPos(double totaleConto) {
    // With one POS the payment goes straight to it. With several, a chooser opens once; closing it
    // without a choice dismisses progressPos.
    ArrayList<AbstractPosCF> posList = pc.getPosPayments();
    if (posList.size() == 1) launchPaymentPos(posList.get(0), totaleConto);
    else {
      if (choosePosDialog != null && choosePosDialog.isShowing()) return;
      choosePosDialog = new ChoosePosDialog(this, posList);
      choosePosDialog.setOnDismissListener(
          d -> {
            if (choosePosDialog.getSelected() != null)
              launchPaymentPos(choosePosDialog.getSelected(), totaleConto);
            else if (progressPos != null && progressPos.isShowing()) progressPos.dismiss();
          });
      choosePosDialog.show();
    }
  }


  /**
   * Launch payment pos.
   *
   * @param pos the pos
   * @param totaleConto the totale conto
   */
  protected void launchPaymentPos(AbstractPosCF pos, double totaleConto) {
    // Avvio pagamento POS
    PosController.posPayment(
        "CARTE",
        this,
        pc,
        pos,
        progressPos,
        totaleConto,
        new PosController.PagamentoListner() {
          @Override
          public void CompletePagamento(double importo, PaymentPosResult paymentPosResult) {
            /* Se nell'hashmap c'è gia un valore aggiorno i non pagati di quel bean */
            if (electronicPaymentsPaid.containsKey("CARTE")
                && electronicPaymentsPaid.get("CARTE") != null)
              electronicPaymentsPaid.get("CARTE").updateNotPayedItem(paymentPosResult);
            else
              electronicPaymentsPaid.put(
                  "CARTE", ElectronicPaymentStructure.Instance(true, paymentPosResult, false));
            // The card receipt is printed after the POS succeeds.
            stampaScontrinoCarte();
          }

          @Override
          public void ErrorPagamento(
              String messagErr, String dataPrint, boolean isTransactionTerminal) {
            deleteOperation(messagErr, DialogType.ERROR, null);
            // An error receipt is printed only with a fiscal model, a POS set to print receipts,
            // and print data present.
            if (pc.getIdModelloEcr() != 0
                && pos.stampaRicevuta()
                && !StringUtils.isEmpty(dataPrint)) {
              new PrintErrorPaymentWorker(
                      BancoAbstractActivity.this, cassiere, pc, dataPrint, totaleConto)
                  .execute();
            }
          }

          @Override
          public void CancelPagamento(String messagCab) {
            deleteOperation(getResources().getString(R.string.transactionCancel), DialogType.INFO, null);
          }
        },
        dbHandler.getNextVenbanId(),
        ao);
  }


  /**
   * Gets card basic inserted.
   *
   * @return the card basic inserted
   */
  @Override
  public PayedCardBasic getCardBasicInserted() {
    return cardBasicInserted;
  }


  /**
   * Add card basic.
   *
   * @param cardBasicInserted PayedCardBasic
   */
  @Override
  public void addCardBasic(PayedCardBasic cardBasicInserted) {
    this.cardBasicInserted = cardBasicInserted;
  }


  private void OpenAxonConfigurazione(){
    // Behind the secret code, queries the printer on a worker thread. Only a device reporting
    // isG100 opens the configuration screen with its version; any other result shows cantProgramRT
    // on the UI thread.
    UIController.createCustomPasswordDialog(
            this,
            R.string.promDispRt,
            MobiposController.getCodiceSegreto(),
            v -> new Thread(() -> {
              ModelPrinter model = pc.getModelloEcr();
              InfoDeviceAxon ideA = null;
              if (model.getModello().isFiscalAxon()) {
                SF20Printer sf20 = new SF20Printer(BancoAbstractActivity.this, model);
                ideA = sf20.getInfoPrinter();
              }
              if (ideA != null && ideA.isG100()) {
                final InfoDeviceAxon finalIdeA = ideA;
                runOnUiThread(
                        () -> {
                          Intent intent = createIntent(AxonConfigurationActivity.class, thisTavolo);
                          intent.putExtra("SRZ_VERSIONE_AXON", finalIdeA.getVersion());
                          ActivityController.goTo(BancoAbstractActivity.this, intent);
                        });
              } else
                runOnUiThread(
                        () ->
                                MessageController.generateMessage(
                                        BancoAbstractActivity.this, DialogType.WARNING, R.string.cantProgramRT));
            }).start())
            .show();
  }


  /**
   * Action gift prepagate.
   */
  protected void actionGiftPrepagate() {
    // Allows one gift or prepaid card per sale, online only. The chosen card is stored, then added
    // as a GC or PC row at its in-account balance, provided its VAT rate exists; otherwise the
    // card is dropped and an error shown.
    if (cardBasicInserted == null) {
      if (Utils.checkConnectivity(BancoAbstractActivity.this)) {
        MainLogger.getInstance(this).writeLog(cassiere, "INSERIMENTO GIFT CARD - PREPAGATA");
        ShowOperationCardDialog soc = new ShowOperationCardDialog(this, cassiere);
        soc.setOnDismissListener(
            d -> {
              if (soc.getPayedCardBasic() != null && soc.isAdded()) {
                addCardBasic(soc.getPayedCardBasic());
                if (cardBasicInserted != null) {
                  if (dbHandler.getAliquotaIvaById(cardBasicInserted.getProfilo().getIdIva())
                      != null) {
                    String codRigo =
                        cardBasicInserted
                            .getType()
                            .equals(PFidelityType.GIFT_CARD) ? "GC" : "PC";
                    RigaVenditaAbstract rigo =
                        newRigaVendita(
                            -1,
                            cardBasicInserted.getProfilo().getIdIva(),
                            0,
                            1,
                            0,
                            0,
                            codRigo,
                            cardBasicInserted.getDescRigo(BancoAbstractActivity.this),
                            cardBasicInserted.getDescRigo(BancoAbstractActivity.this),
                            cardBasicInserted.getDescRigo(BancoAbstractActivity.this),
                            "",
                            "",
                            0,
                            1,
                            cardBasicInserted.getSaldoInConto(),
                            cardBasicInserted.getSaldoInConto(),
                            cardBasicInserted.getSaldoInConto(),
                            1,
                            0,
                            false, false);
                    saveRiga(rigo);
                    updateRighi(rigo, true);
                    MainLogger.getInstance(this)
                        .writeLog(cassiere, "INSERIMENTO GIFT CARD - PREPAGATA - COMPLETATO");
                  } else {
                    MainLogger.getInstance(this)
                        .writeLog(
                            cassiere,
                            "INSERIMENTO GIFT CARD - PREPAGATA - ERRORE NON TROVATA ALIQUOTA IVA DEL DB IVA : "
                                + cardBasicInserted.getProfilo().getIdIva());
                    cardBasicInserted = null;
                    MessageController.generateMessage(
                        this, DialogType.ERROR, R.string.checkIvaPrepagateGift);
                  }
                }
                barcodeRequestFocus();
              }
            });
        soc.show();
      } else {
        MainLogger.getInstance(this)
            .writeLog(cassiere, "INSERIMENTO GIFT CARD - PREPAGATA - ERRORE CONNESSIONE AD INTERNET ");
        MessageController.generateMessage(this, DialogType.INFO, R.string.needConnection);
      }
    } else
      MessageController.generateMessage(
          this,
          DialogType.INFO,
          cardBasicInserted instanceof GiftCard
              ? R.string.alredyGiftInVendita
              : R.string.alredyPrepagateInVendita);
  }


    @Override
    public void updateInContoCardPay(Venban venban) {
        // completeVenban calls this. A new card (id 0, no number) is created remotely, and code
        // 200 records an issue operation and prints slips when a printer is configured. An
        // existing prepaid card with a positive balance records a top-up. The receipt's gift and
        // prepaid rows are updated in every case.
        PayedCardBasic cardBasicInserted = this.cardBasicInserted;
        if (cardBasicInserted != null) {
            if (cardBasicInserted.getId() == 0 && cardBasicInserted.getNumCard().isEmpty()) {
                new NewOrEditCardWorker(this, cardBasicInserted, (code, message) -> {
                    if (code == 200) {
                        cardBasicInserted.setTypeOperazione(CardOperazioneType.EMISSIONE);
                        dbHandler.insertOperazioneCard(cardBasicInserted, cardBasicInserted.getSaldoInConto(), CardOperazioneType.EMISSIONE, venban.getId());
                        if (pc.getModelloEcr().isConfigured()) {
                            new PrintTallonsGiftCard(this, pc.getModelloEcr(), cardBasicInserted).execute();
                        }
                    } else {
                        MessageController.generateMessage(this, DialogType.ERROR, message);
                    }
                    // The inserted card is cleared once the create call answers, whatever the
                    // code.
                    this.cardBasicInserted = null;
                }).execute();
            } else {
                if (cardBasicInserted instanceof Prepagata && cardBasicInserted.getSaldoInConto() > 0) {
                    cardBasicInserted.setTypeOperazione(CardOperazioneType.RICARICA);
                    dbHandler.insertOperazioneCard(cardBasicInserted, cardBasicInserted.getSaldoInConto(), CardOperazioneType.RICARICA, venban.getId());
                    if (pc.getModelloEcr().isConfigured()) {
                        new PrintTallonsGiftCard(this, pc.getModelloEcr(), cardBasicInserted).execute();
                    }
                    this.cardBasicInserted = null;
                }
            }
        }

        this.dbHandler.updateRowGiftPrepgateByVenban(venban);
    }


    public void removeGiftCardInVendita() {
        // A top-up card is unlocked remotely when its row is removed; the card reference is always
        // cleared.
        if (cardBasicInserted != null) {
            if (cardBasicInserted.getTypeOperazione().equals(CardOperazioneType.RICARICA)) {
                MainLogger.getInstance(this).writeLog(cassiere, "SBLOCCO CARD IN VENDITA PER RIMOZIONE RIGO " + cardBasicInserted.getId() + " - " + cardBasicInserted.getNumCard());
                new CheckLockCardWorker(this, cardBasicInserted, CheckLockCardWorker.StatoType.SBLOCCA).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        cardBasicInserted = null;
    }


    protected void generaScarto(ScartoCausale causale) {
        new GenerateAndPrintScartoWorker(this, causale, pc, cassiere).execute();
    }


    @Override
    public double addMancia(int conto, Mancia mancia, CloseOperation closeOperation) {
        double mancianew = 0;
        qty = 1;

        switch (mancia.getType()) {
            case VALORE:
            case PERSONALIZZATO:
                mancianew = mancia.getValore();
                break;
            case PERCENTUALE:
                double totalePerMancia = (conto == 1) ? getTotaleBancoInContoMenoMance() : getTotaleBancoMenoMance();
                if (totalePerMancia > 0) {
                    mancianew = Precision.round(totalePerMancia * mancia.getValore() / 100, 2, BigDecimal.ROUND_HALF_UP);
                } else {
                    showDialogWrongFunction();
                    return 0;
                }
                break;
        }

        mancianew = Precision.round(mancianew, 2, BigDecimal.ROUND_HALF_UP);

        RigaVenditaAbstract mancia_b = newRigaVendita(mancia.getId(), mancia.getIdIva(), 0, 1, 0, conto, "MN", mancia.getDescrizioneScontrino(), mancia.getDescrizioneScontrino(), mancia.getDescrizioneScontrino(), "", "", 0.0,
                1.0, mancianew, mancianew, mancianew, 1, 0, false, false);

        long idRigaVenban = saveRiga(mancia_b);
        // The saved id is written back before the tip link is stored. A failed save returns 0.
        mancia_b.setId(idRigaVenban);
        if (idRigaVenban > 0) {
            boolean res = dbHandler.writeVenbanMance(mancia_b);
            MainLogger.getInstance(this).writeLog(cassiere, res ? "AGGIUNTO MANCIA  : " + mancianew : "ERRORE DURANTE INSERIMENTO MANCIA");
        } else {
            showErrorDialogAndBarcodeFocus();
            return 0;
        }

        return mancianew;
    }


    protected void setCompleteOperationPreconto(IOperationPreconto completeOperationPreconto) {
        this.completeOperationPreconto = completeOperationPreconto;
    }


    protected boolean checkDrawerIsActive() {
        // A drawer must be configured and the cassetto_attivo preference, which defaults to true,
        // must not be switched off.
        return pc.getDrawerConfiguration() != null && (boolean) Utils.LoadPreferences("cassetto_attivo", this, "boolean", true);
    }


    protected void checkPagamenti(CloseOperation operation) {
        // Adds the automatic service row first, then goes to single-payment or subtotal handling.
        modelloEcr = pc.getModelloEcr();
        double totaleBanco = getTotaleBanco();
        MovimentoRisto mr = checkServizioAutomatico(totaleBanco, false);
        if (mr != null) {
            saveRiga(mr);
            updateRighi(mr, true);
        }

        switch (operation) {
            case CONTANTI:
            case CARTE:
                clickPagamentoSingolo(operation);
                break;
            case DIVCONTO:
            case SUBTOTAL:
                clickSubTotal(operation);
                break;
        }
    }



    /**
     * Returns 0 when the subtotal is refused (with a message), 1 when a negative total may go
     * ahead, and 2 for a normal total. A negative first non-refund row is refused on thermal
     * printers; zero-price rows need the option, the operator right and a model other than the one
     * excluded here.
     */
    protected int clickSubTotal(CloseOperation closeOperation) {
        boolean contieneSoloReso = true;
        boolean contieneReso = false;
        double totaleBanco = getTotaleBanco();
        boolean isPrezzoZero = false;
        // RE rows are refunds; isRowNoZero marks rows that must not have a zero total.
        for (RigaVenditaAbstract rigaVenditaAbstract : getRows()) {
            if (!rigaVenditaAbstract.getTipo().equalsIgnoreCase("RE")) {
                contieneSoloReso = false;
            } else {
                contieneReso = true;
            }
            if (rigaVenditaAbstract.getTotale() == 0 && rigaVenditaAbstract.isRowNoZero()) {
                isPrezzoZero = true;
            }
        }

        RigaVenditaAbstract row = getFirstRow();

        //Se la prima riga è negativa e la stampante è termica blocco la vendita
        if (row != null && row.getTotale() < 0 && !row.getTipo().equalsIgnoreCase("RE") && modelloEcr.isTermic()) {
            MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.ma_str3, v -> barcodeRequestFocus());
            return 0;
        }

        if (isPrezzoZero && (!pc.getVenditaServiziImportiZero() || !cassiere.getImportoAZero() || this.modelloEcr.getModello().equals(ModelloEcr.RCHPRINTF))) {
            //Non è possibile inserire una riga con prezzo a 0
            MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.cantInsertProductAZero, v -> barcodeRequestFocus());
            return 0;
        }

        // Negative totals are checked in order: excluded refunds refused, pure refunds allowed,
        // canCloseNegative() allowed, no refund refused, mixed refused. Refund −10 plus sale +5
        // gives −5, mixed, so it is refused.
        if (totaleBanco < 0) {
            if (haveResoEscludiFiscali()) {
                //Non è possibile stampare un reso merce contenente prodotti togliti dalla cassa
                MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.cantOpenSubtotalReso, v -> barcodeRequestFocus());
                return 0;
            } else if (contieneSoloReso) {
                //Se contiene solo un reso merce posso stampare
                MainLogger.getInstance(this).writeLog(cassiere, "Stampa documento reso merce.");
                return 1;
            } else if (canCloseNegative()) {
                return 1;
            } else if (!contieneReso) {
                //Non è possibile stampare un documento con importo negativo se non contengo prodotti in reso merce
                MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.cantHaveDocumentNegative, v -> barcodeRequestFocus());
                return 0;
            } else {
                //Non è possibile stampare un documento con importo negativo che contiene anche articoli non in reso merce
                MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.cantCloseOperationWithNegativeTotal, v -> barcodeRequestFocus());
                return 0;
            }
        }

        return 2;
    }


    /**
     * Runs the same checks as clickSubTotal, but a negative total with only refunds passes. Then
     * rounding and take-away are applied, the totals go to the scale and the customer display,
     * entry is unlocked and the fidelity check runs last.
     */
    protected void clickPagamentoSingolo(CloseOperation closeOperation) {
        RigaVenditaAbstract row = getFirstRow();
        if (row != null && row.getTotale() < 0 && !row.getTipo().equalsIgnoreCase("RE") && modelloEcr.isTermic()) {
            MessageController.generateMessage(this, DialogType.ERROR, getResources().getString(R.string.warning), getResources().getString(R.string.ma_str3), v -> barcodeRequestFocus());
            return;
        }
        double subTotale = getTotaleBanco();
        boolean contieneSoloResi = true;
        boolean hasReso = false;
        boolean isPrezzoZero = false;
        for (RigaVenditaAbstract ciclo : getRows()) {
            if (ciclo.getTipo().equalsIgnoreCase("RE")) {
                hasReso = true;
            } else {
                contieneSoloResi = false;
            }

            if (ciclo.getTotale() == 0 && ciclo.isRowNoZero()) {
                isPrezzoZero = true;
            }
        }

        if (isPrezzoZero && (!pc.getVenditaServiziImportiZero() || !cassiere.getImportoAZero() || (this.modelloEcr != null && this.modelloEcr.getModello().equals(ModelloEcr.RCHPRINTF)))) {
            MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.cantInsertProductAZero, v -> barcodeRequestFocus());
            return;
        }

        if (subTotale < 0 && !canCloseNegative()) {
            if (!hasReso) {
                MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.cantHaveDocumentNegative, v -> barcodeRequestFocus());
                return;
            } else if (!contieneSoloResi) {
                MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.cantCloseOperationWithNegativeTotal, v -> barcodeRequestFocus());
                return;
            }
        }

        // The third argument is true only for cash.
        checkArrotondamentoEAsporto(contieneSoloResi, subTotale, closeOperation.ordinal() == CloseOperation.CONTANTI.ordinal());

        if (modelBilancia.isWaage() && modelBilancia.getDisplayBilancia()) {
            new WriteOnWaageDisplay(this, "", 0.0, Utils.zeroIfNullOrEmpty(importo_totale.getText().toString()), "", pc, true).execute();
        }
        manageDisplayTotale();

        unLockProduct();

        //Controllo se contiene punti fidelity
        checkFidelityCard(closeOperation, true);
    }


    @Override
    public RigaVenditaAbstract getFirstRow() {
        for (RigaVenditaAbstract riga : getRows()) {
            if (riga.getTipo().equalsIgnoreCase("AC") || riga.getTipo().equalsIgnoreCase("PVP")) {
                continue;
            }
            return riga;
        }
        return null;
    }


    /**
     * Shows one call popup at a time, and only when booking or take-away is allowed. On dismiss,
     * its result closes the call, starts take-away or opens a booking.
     */
    protected void openCallPopUp(String incomingCall) {
        boolean allowPrenotazione = cassiere != null && cassiere.getNewPrenotazione() && cassiere.getPrenotaTavolo();
        boolean asportoAllowed = pc != null && pc.getGestioneAsporto(pv, this);
        if (callPopupWindow != null && callPopupWindow.isShowing() || (!allowPrenotazione && !asportoAllowed)) {
            return;
        }

        callPopupWindow = new CallPopupWindow(this, incomingCall, allowPrenotazione, asportoAllowed);
        callPopupWindow.showAtLocation(getAnchorCustomPop(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
        callPopupWindow.setOnDismissListener(() -> {
            switch (callPopupWindow.getOperationCall()) {
                case CLOSE:
                    MobiposController.RemoveCallIncoming(this, incomingCall);
                    updateCallIncoming();
                    break;
                case ASPORTO:
                    checkAsportoCall(callPopupWindow.getNumber(), callPopupWindow.getCliente());
                    break;
                case PRENOTAZIONE:
                    NewOrEditPrenotazioneDialog.instance(cassiere, callPopupWindow.getCliente(), callPopupWindow.getNumber()).show(getSupportFragmentManager());
                    updateCallIncoming();
                    break;
            }
        });
    }


    /**
     * Anchors popups to the showing saved dialog so they appear above it, or else to the window.
     * The result is also kept in anchorCustomPop, which action 12 compares.
     */
    protected View getAnchorCustomPop() {
        anchorCustomPop = null;
        try {
            if (saveDialog != null && saveDialog.isShowing()) {
                anchorCustomPop = saveDialog.getRootView();
            }
        } catch (Exception ex) {
            anchorCustomPop = null;
        }

        if (anchorCustomPop == null) {
            anchorCustomPop = getWindow().getDecorView().getRootView();
        }

        return anchorCustomPop;
    }


    protected void checkInsertMance(CloseOperation closeOperation) {
        checkPagamenti(closeOperation);
    }


    protected IFiscalOp getOpMovCassa() {
        // Cash movements go to FiscalController.operationiCassa with this screen's printer,
        // configuration and cashier.
        return new IFiscalOp() {
            @Override
            public void commandoToFiscal(String desc, String codDepartment, String iva, Causale causale) {
                FiscalController.operationiCassa(BancoAbstractActivity.this, BancoAbstractActivity.this.modelloEcr, BancoAbstractActivity.this.pc, BancoAbstractActivity.this.cassiere, desc, codDepartment, iva, causale);
            }

            @Override
            public Context getContext() {
                return BancoAbstractActivity.this;
            }

            @Override
            public boolean isOnlyPrelievo() {
                return false;
            }
        };
    }


    /**
     * Records a withdrawal as a negative cash movement, adds it as a PVP row and links the two;
     * isOnlyPrelievo is true.
     */
    protected IFiscalOp getOpPagaPrelievo() {
        return new IFiscalOp() {
            @Override
            public void commandoToFiscal(String desc, String codDepartment, String iva, Causale causale) {
                try {
                    // The sign is flipped, so a 50.00 withdrawal is saved as −50.00.
                    MovimentiCassa mdc = new MovimentiCassa(causale, cassiere.getId(), -(causale.getImporto()));
                    int idMov = dbHandler.newMovimentoCassa(mdc, false);
                    // An id of zero or less raises MessageException, shown as a message.
                    if (idMov <= 0) {
                        throw new MessageException(getContext().getString(R.string.errorSaveOpCassa));
                    }

                    mdc = new MovimentiCassa(idMov, mdc);

                    RigaVenditaAbstract rigaVenditaAbstract = newRigaVendita(-1, 0, 0, 1, 0, 0, "PVP",
                            mdc.getOperazione(), mdc.getOperazione(), mdc.getOperazione(),
                            "", "", 0.0, 1.0, mdc.getValore(), mdc.getValore(), mdc.getValore(), 1,
                            0, false, false);

                    if (saveRiga(rigaVenditaAbstract) > 0) {
                        dbHandler.writeVenbanOpCassa(rigaVenditaAbstract, mdc.getId());
                        MainLogger.getInstance(BancoAbstractActivity.this).writeLog(cassiere, "INSERITO MOVIMENTO DI PRELIEVO " + mdc.getOperazione() + " - " + mdc.getValore() + " €");
                        reloadRows();
                    } else {
                        showErrorDialogAndBarcodeFocus();
                    }
                } catch (MessageException e) {
                    MessageController.generateMessage(getContext(), e.getDialogType(), e.getMessage());
                }
            }

            @Override
            public Context getContext() {
                return BancoAbstractActivity.this;
            }

            @Override
            public boolean isOnlyPrelievo() {
                return true;
            }
        };
    }


    @Override
    public int getDecimali() {
        // 2 decimals when no price list is selected.
        if (listinoSelected != null) {
            return listinoSelected.getDecimali();
        }
        return 2;
    }


    @Override
    public void setFiscalController(FiscalController fiscalController) {
        this.fiscalController = fiscalController;
    }


    @Override
    protected ActivityCome getThisCome() {
        return ActivityCome.TAVOLO;
    }


    /**
     * Positive change shows as "<change label> 7,50" in the digits. With an active drawer, a
     * 10-second remove-change popup also appears unless one is already showing.
     */
    protected void writeResto(double resto) {
        if (resto > 0) {
            digits.setText(String.format("%s %s", getString(R.string.resto), Utils.decimalFormat(resto)));

            if (checkDrawerIsActive()) {
                int tempoVisualization = 10000;

                if (customPopupWaitingResto == null || !customPopupWaitingResto.isShowing()) {
                    customPopupWaitingResto = new CustomPopupWindow(this, R.string.restOut, R.string.removeRest, tempoVisualization);
                    customPopupWaitingResto.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                }
            }
        }
    }


    /**
     * All presentation writers return at once unless the display is active and showing. A null row
     * falls back to the last row.
     */
    @Override
    public void writePresentRow(ArrayList<? extends RigaVenditaAbstract> rows, PresentationDisplayRow row, double totale, double sconto) {
        if (!pc.getPresentationDisplay().isActive() || presentationDisplay == null || !presentationDisplay.isShowing())
            return;

        if (row == null && getLastRow() != null) {
            row = new PresentationDisplayRow(getLastRow());
        }
        presentationDisplay.updateDisplay(rows, getTotaleBanco(), 0, row, getTaraObj(), totale, sconto);
    }


    /**
     * A given row wins, then the last row, then none.
     */
    public void writePresentRow(ArrayList<? extends RigaVenditaAbstract> rows, RigaVenditaAbstract row, double totale, double sconto) {
        if (!pc.getPresentationDisplay().isActive() || presentationDisplay == null || !presentationDisplay.isShowing())
            return;

        PresentationDisplayRow displayRow;
        if (row != null) {
            displayRow = new PresentationDisplayRow(row);
        } else if (getLastRow() != null) {
            displayRow = new PresentationDisplayRow(getLastRow());
        } else {
            displayRow = null;
        }

        presentationDisplay.updateDisplay(rows, getTotaleBanco(), 0, displayRow, getTaraObj(), totale, sconto);
    }


    /**
     * A null row delegates to the totals-only writer.
     */
    public void writePresentRow(RigaVenditaAbstract row, double totale, double sconto) {
        if (row != null) {
            writePresentRow(new PresentationDisplayRow(row), totale, sconto);
        } else {
            writePresentRow(totale, sconto);
        }
    }


    @Override
    public void writePresentRow(PresentationDisplayRow row, double totale, double sconto) {
        if (!pc.getPresentationDisplay().isActive() || presentationDisplay == null || !presentationDisplay.isShowing())
            return;

        if (row == null && getLastRow() != null) {
            row = new PresentationDisplayRow(getLastRow());
        }
        presentationDisplay.updateDisplay(getRows(), getTotaleBanco(), 0, row, getTaraObj(), totale, sconto);
    }


    /**
     * Here totale and sconto go in the total slots and the row slots get 0.
     */
    @Override
    public void writePresentTotaleAndRow(ArrayList<? extends RigaVenditaAbstract> rows, PresentationDisplayRow row, double totale, double sconto) {
        if (!pc.getPresentationDisplay().isActive() || presentationDisplay == null || !presentationDisplay.isShowing())
            return;

        presentationDisplay.updateDisplay(rows, totale, sconto, row, getTaraObj(), 0, 0);
    }


    @Override
    public void writePresentTotale(ArrayList<? extends RigaVenditaAbstract> rows, double totale, double sconto) {
        if (!pc.getPresentationDisplay().isActive() || presentationDisplay == null || !presentationDisplay.isShowing())
            return;

        presentationDisplay.writeTotaleVendita(rows, totale, sconto);
    }


    @Override
    public void writePresentRow(double totale, double sconto) {
        if (!pc.getPresentationDisplay().isActive() || presentationDisplay == null || !presentationDisplay.isShowing())
            return;

        presentationDisplay.writeRow(null, null, totale, sconto);
    }


    @Override
    public boolean haveCloudOrdini() {
        return listOfCloudOrdini != null && !listOfCloudOrdini.isEmpty();
    }


    @Override
    public ArrayList<CloudOrdini> getCloudsOrdini() {
        return listOfCloudOrdini;
    }


    /**
     * Creates the list on first use, empties it and re-enables the receipt buttons to match.
     */
    @Override
    public void resetCloudOrdini() {
        if (listOfCloudOrdini == null) {
            listOfCloudOrdini = new ArrayList<>();
        }

        listOfCloudOrdini.clear();
        checkScontrinoEnabled();
    }


    @Override
    public void addCloudOrdini(CloudOrdini ordini) {
        listOfCloudOrdini.add(ordini);
    }


    /**
     * Replaces the whole list rather than appending to it.
     */
    @Override
    public void addCloudOrdini(ArrayList<CloudOrdini> ordiniList) {
        resetCloudOrdini();

        listOfCloudOrdini.addAll(ordiniList);
    }


    @Override
    public CloudOrdini getFirstCloudOrdini() {
        if (listOfCloudOrdini != null && !listOfCloudOrdini.isEmpty())
            return listOfCloudOrdini.get(0);

        return null;
    }


    @Override
    public Cliente getClienteByConto() {
        return null;
    }


    @Override
    public Tavolo getCurrentTavolo() {
        return null;
    }


    @Override
    public boolean haveOrdiniDeliveryCheckFid() {
        return listOfCloudOrdini.stream().anyMatch(ordini -> (ordini.getOrdineTipo() == TipoOrdineCloud.DELIVERY_MOBIPOS || ordini.getOrdineTipo() == TipoOrdineCloud.KIOSK));
    }


    @Override
    public boolean haveOrdiniDeliveryOrSelf() {
        return listOfCloudOrdini.stream().anyMatch(ordini -> (ordini.hasOrdineDelivery() || ordini.hasOrdineMenuDigitale()));
    }


    @Override
    public int getLastNumberSc() {
        if (ao.getProviderFat().equals(ProviderFat.FAC_HELLO) && !pc.getSerieScontrino().isEmpty()) {
            Contatore cassiereCounter = dbHandler.getContatore(pc.getSerieScontrino());
            return (int) (cassiereCounter != null ? cassiereCounter.getNumero() : 0) + 1;
        } else {
            return dbHandler.getLastVenbanNumber();
        }
    }


    protected abstract void calculateScontoFidelity();


    protected abstract MovimentoRisto checkServizioAutomatico(double totalScontrino, boolean isRestoOrServito);


    protected abstract void TrasferisciOrdineInVendita(OrdineDeliverect ordini);


    protected abstract void TrasferisciOrdineInVendita(OrdineMenuDigitale ordini);


    protected abstract void checkListinoPianificazione(boolean force);


    protected abstract void checkArrotondamentoEAsporto(boolean isFromFunction, double totaleScontrinoCorrenteArrotondamento, boolean haveScontrinoDeliveryAndScontrinoBancone);


    protected abstract void checkFidelityCard(CloseOperation resto, boolean haveResto);


    protected abstract void checkAsportoCall(String tipo, Cliente cliente);


    protected abstract RecyclerView.OnScrollListener getListSync();


    @Override
    public Context getMContext() {
        return this;
    }


    /**
     * Called after a start-up login in loggedInOperatore.
     */
    protected abstract void startActivity();


    /**
     * Fills the product grid for one category. Products come from the cache or the database off
     * the UI thread and are added one by one through publishProgress. Only one load runs at a
     * time, through productsLoading.
     */
    protected class ProductsLoaderWorker extends AsyncTask<Void, Prodotto, Boolean> {
        private final Context mContext;
        private final TreeNode<RaggruppamentoPulsante> raggruppamentoPulsante;
        private final int collum;
        private CustomProgressDialog pd;
        private CardViewProduct cardViewProduct;
        private View view;
        private File image;

        private LinearLayout.LayoutParams layoutParams;

        public ProductsLoaderWorker(Context mContext, CustomProgressDialog pd, TreeNode<RaggruppamentoPulsante> raggruppamentoPulsante) {
            this.mContext = mContext;
            this.raggruppamentoPulsante = raggruppamentoPulsante;
            this.pd = pd;
            // Four columns in vertical-category mode (1), five otherwise.
            collum = pc.getTastiCategorie() != 1 ? 5 : 4;

            cardViewProduct = null;
            view = null;
            image = null;
            layoutParams = null;

            // Creating a loader marks the categories as not shown.
            categoryLoaded = false;
        }

        public ProductsLoaderWorker(Context mContext, TreeNode<RaggruppamentoPulsante> raggruppamentoPulsante) {
            this(mContext, null, raggruppamentoPulsante);
        }

        @Override
        protected void onPreExecute() {
            if (pd == null) {
                pd = new CustomProgressDialog(mContext);
            }

            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingProduct);

            // A load already running cancels this one.
            if (productsLoading) {
                cancel(true);
                return;
            }

            productsLoading = true;

            try {
                if (!pd.isShowing())
                    pd.show();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            productsLayout.removeAllViews();
            productsLayout.setColumnCount(collum);

            currentRaggruppamento = raggruppamentoPulsante;

            // A spacer is one column minus 12 px wide and 1 px high.
            layoutParams = new LinearLayout.LayoutParams((productsLayout.getWidth() / collum) - 12, 1, 0.0f);
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            productsLoading = false;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            productsLoading = false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            pd.dismiss();

            productsLoading = false;

            if (!aBoolean)
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, view -> barcodeRequestFocus());
        }

        @Override
        protected void onProgressUpdate(Prodotto... values) {
            if (values != null && values[0] != null) {
                // The image path is the image directory plus the product code and ".jpg".
                image = new File(fileManagerController.getImgDir() + values[0].getCodice() + ".jpg");
                cardViewProduct = new CardViewProduct(mContext, values[0], getDecimali(), image, productsLayout.getWidth(), collum);
                cardViewProduct.setOnClickListener(productsLinearClickHandler);
                cardViewProduct.setOnLongClickListener(productsLongLinearClickHandler);
                productsLayout.addView(cardViewProduct);
            } else {
                view = new View(mContext);
                view.setLayoutParams(layoutParams);
                view.setVisibility(View.INVISIBLE);
                view.setClickable(false);
                productsLayout.addView(view);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The cache is keyed by category id; an empty cached list is treated as missing.
                ArrayList<Prodotto> prodottoSet = MobiPOSApplication.getProductsCache().get(raggruppamentoPulsante.getValue().getId());

                if (prodottoSet == null || prodottoSet.isEmpty()) {
                    prodottoSet = dbHandler.getProductsByCategory(raggruppamentoPulsante.getValue().getId(), getContryID(), raggruppamentoPulsante.getValue().getButtonTemplate(), getListino());

                    // Category -11 is never cached.
                    if (prodottoSet != null && raggruppamentoPulsante.getValue().getId() != -11)
                        MobiPOSApplication.getProductsCache().put(raggruppamentoPulsante.getValue().getId(), prodottoSet);
                }

                if (prodottoSet != null && pc != null) {
                    // pad the row with empty cells when a product asks for a line break
                    int i = 0;
                    for (Prodotto prodotto : prodottoSet) {
                        publishProgress(prodotto);
                        i++;
                        // After a product that ends its row, spacers fill the rest. With 5 columns
                        // and the product third in its row, 5 − 3 = 2 spacers; i restarts at 0, as
                        // it does after a full row.
                        if (prodotto.getPulsanteProdotto().getRigaVuota() == 1) {
                            for (int j = 0; j < collum - i; j++) {
                                publishProgress((Prodotto) null);
                            }
                            i = 0;
                        } else if (i >= collum)
                            i = 0;
                    }

                    return true;
                }

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog(cassiere, "ERROR - LOAD PRODUCTS - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            }

            // false when nothing was loaded (no list or no pc) or an exception occurred;
            // onPostExecute then shows a generic error.
            return false;
        }
    }


    /**
     * Loads function keys and operators (cached per cashier), then builds the operator strip,
     * toolbar buttons and quick-action list. It applies operator rights and loads categories with
     * iCommunication, and these last two steps run even when loading failed.
     */
    protected class TastiFunzioneWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private ArrayList<TastoFunzione> tastiFunzioni;
        private ArrayList<Cassiere> tastiOperatori;
        private CustomProgressDialog pd;
        private final Tavolo tavolo;
        private boolean havePulsantiSconto;
        private final Sala sala;
        private final ICommunication iCommunication;

        public TastiFunzioneWorker(Context mContext, Tavolo tavolo, Sala sala, ICommunication iCommunication) {
            this.mContext = mContext;
            this.tavolo = tavolo;
            tastiFunzioni = new ArrayList<>();
            tastiOperatori = new ArrayList<>();
            havePulsantiSconto = false;
            this.sala = sala;
            this.iCommunication = iCommunication;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.ma_str32);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                tastiFunzioni = MobiPOSApplication.getTastiFunzioniCache(cassiere.getId());

                if (tastiFunzioni == null || tastiFunzioni.isEmpty()) {
                    MobiPOSApplication.addTastiFunzioniCache(cassiere.getId(), dbHandler.getTastiFunzioniCassiere(cassiere.getId()));
                    tastiFunzioni = MobiPOSApplication.getTastiFunzioniCache(cassiere.getId());
                }

                tastiOperatori = MobiPOSApplication.getOperatoriCache();

                if (tastiOperatori.isEmpty()) {
                    MobiPOSApplication.addOperatoriCache(dbHandler.getOperatori());
                    tastiOperatori = MobiPOSApplication.getOperatoriCache();
                }

                havePulsantiSconto = dbHandler.havePulsantiSconti();

                return true;
            } catch (Exception e) {
                MainLogger.getInstance(BancoAbstractActivity.this).writeLog(cassiere, "ERROR - LOAD TASTI FUNZIONI - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
                DebugLogger.getInstance().writeException(e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                if (tastiOperatori != null) {
                    toolBarScrollerGestioneOperatori.removeAllViews();
                    for (Cassiere cassiere : tastiOperatori) {
                        OperatoriLinear operatoriLL = new OperatoriLinear(mContext, cassiere, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The current cashier's chip is marked logged in and recorded in the
                        // database.
                        operatoriLL.setLoggedIn(cassiere.getId() == BancoAbstractActivity.this.cassiere.getId());

                        operatoriLL.setOnClickListener(gestioneOperatoriClickHandler);
                        operatoriLL.setOnLongClickListener(gestioneOperatoriLongClickHandler);

                        if (cassiere.getId() == BancoAbstractActivity.this.cassiere.getId())
                            dbHandler.setLoggedInCassiere(BancoAbstractActivity.this.cassiere.getId());

                        toolBarScrollerGestioneOperatori.addView(operatoriLL);
                    }

                    toolBarScrollerGestioneOperatori.scrollTo(0, 0);
                }

                // scTavoli is 1 whenever a table with a non-zero id and a room are given; the room
                // id does not change the result.
                int scTavoli = (tavolo != null && sala != null && ((tavolo.getId() != 0 && sala.getId() != 0) || (tavolo.getId() != 0 && sala.getId() == 0))) ? 1 : 0;

                toolBarScroller.removeAllViews();
                funzioniQuickAction = new QuickAction(mContext, 1);

                if (ao.isModuloRistorazione()) {
                    funzioniQuickAction.addActionItem(new TastoFunzione(TastoFunzione.Operazione.LEGENDA_RIGHI, TastoFunzione.Posizionamento.QUICK_ACTION).getActionItem(mContext));
                }

                for (TastoFunzione tastoFunzione : tastiFunzioni) {
                    // A key is dropped when its module, option or operator right is missing;
                    // SCONTI, for example, needs discount buttons in the database and SCARTO the
                    // waste right.
                    if ((tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ARROTONDAMENTO) && cassiere.getMetodoArrotondamento() == 0) ||
                            ((tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.CONTI) || tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ANNULLA_CONTI)) && scTavoli != 0) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.CONTENITORI) && (!ao.isModuloPuntiPreparazione() || !pc.isServizioPuntiPreparazione())) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.LASAGNA_MARKETING) && (!pv.isLasagnaMarketing() || !cassiere.getUsoCoupons())) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SCONTI) && !havePulsantiSconto) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.COUPONS) && (!cassiere.getUsoCoupons() && !cassiere.getVerificaCoupons())) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.RILEVAZIONI) && !pc.isRilevazionePresenze()) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.IMPORT_SELFORDER) && (!ao.isModuloMobiMenu() || !cassiere.isRistomenuGestione() || !cassiere.isRistomenuScontrinaOrdini())) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.IMPORT_KIOSK) && (!ao.isModuloKiosk())) ||
                            (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SCARTO) && !cassiere.getGestioneScarto()))
                        continue;

                    // Moving an account to a table needs restaurant mode and a table whose id and
                    // room id are both 0.
                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SPOSTA_CONTO_TAVOLO) && (!ao.isModuloRistorazione() || tavolo == null || tavolo.getId() != 0 || tavolo.getIdSala() != 0))
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.STAMPA_TURNO) && !ao.isModuloRistorazione())
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.AVANZA_TURNO) && (!ao.isModuloRistorazione() || pc.isAvanzaTurnoComanda() || !cassiere.getGestioneTurni()))
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.SERVIZIO_PERC) && !ao.isModuloRistorazione())
                        continue;

                    // Reprint is hidden when thereAreMovimentiRistoByTavoloAndSalaToPrint returns
                    // true.
                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.REPRINT_COMANDA) && (!ao.isModuloRistorazione() || tavolo == null || dbHandler.thereAreMovimentiRistoByTavoloAndSalaToPrint(tavolo.getId(), tavolo.getIdSala(), tavolo.getnConto())))
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.MANCE) && (!ao.isModuloRistorazione() || dbHandler.getMance().isEmpty()))
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.OP_CASSA) && (!cassiere.isPrelievo() && !cassiere.isFondoCassa() && !cassiere.isVersamento()))
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.ALIQUOTA_ASPORTO) && (!pc.getGestioneAsporto() || pc.getIdIvaAsporto() == 0 || pc.getCategorieIvaAsporto() == null || pc.getCategorieIvaAsporto().length() == 0))
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.PAGA_PRELIEVO) && !cassiere.isPrelievo())
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.IMPORTA_SU_DOC) && !cassiere.isGestioneDoc())
                        continue;

                    if (tastoFunzione.getOperazione().equals(TastoFunzione.Operazione.IMPORTA_SU_MAGAZZINO) && !cassiere.isCreaMagazzino())
                        continue;

                    // TOOLBAR keys become buttons; the rest go to the quick-action list.
                    if (tastoFunzione.getPosizionamento().equals(TastoFunzione.Posizionamento.TOOLBAR)) {
                        ButtonFunzione buttonFunzione = new ButtonFunzione(mContext, tastoFunzione);
                        buttonFunzione.setOnClickListener(actionClickHandler);
                        toolBarScroller.addView(buttonFunzione);
                    } else
                        funzioniQuickAction.addActionItem(tastoFunzione.getActionItem(mContext));
                }

                // Each quick-action item maps back to its operation through its position.
                funzioniQuickAction.setOnActionItemClickListener((source, pos, actionId) -> {
                    doTastoFuzioneOperation(TastoFunzione.Operazione.getOperazione(source.getActionItem(pos).getOperation()));
                });
            }

            if (pd.isShowing())
                pd.dismiss();

            reloadCassiereFunction();
            loadCategories(iCommunication);
        }
    }
}
