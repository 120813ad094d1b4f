/*
 * Shows the rooms of the sales point as a horizontal strip, and the tables of the chosen room
 * either as a grid or on a configured floor plan. A tap on a table either opens it or feeds a
 * pending table operation. On start SaleLoaderWorker builds the strip and then starts
 * TavoliLoaderWorker for the remembered room. That room's Sala is stored as the tag of backButton
 * and read back by most later actions. FUNCTIONS, click, tavoloSorgente and tavoloDestinazione
 * hold the chosen operation and the tables picked so far, and resetFunction clears all four. A
 * table tap reaches the operation logic only through RemoteTableClickWorker, and only when no
 * sharing error comes back. Drawer items, long-press menus and event-bus messages open dialogs or
 * activities, or start reloads.
 */
package it.brasabex.mobipos.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.gridlayout.widget.GridLayout;

import com.google.android.material.navigation.NavigationView;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.library.printerlibrary.axon.InfoDeviceAxon;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.AnimationController;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.dialogs.CallIncomingDialog;
import it.brasabex.mobipos.dialogs.CallPopupWindow;
import it.brasabex.mobipos.dialogs.ComunicazioniDialog;
import it.brasabex.mobipos.dialogs.ConfSalaDialog;
import it.brasabex.mobipos.dialogs.CopertiDialog;
import it.brasabex.mobipos.dialogs.DividiTavoloDialog;
import it.brasabex.mobipos.dialogs.InfoTavoloDialog;
import it.brasabex.mobipos.dialogs.LegendaDialog;
import it.brasabex.mobipos.dialogs.MotivazioniDialog;
import it.brasabex.mobipos.dialogs.MovimentiOnlineDialog;
import it.brasabex.mobipos.dialogs.OperatorePasswordDialog;
import it.brasabex.mobipos.dialogs.SelectContiDialog;
import it.brasabex.mobipos.dialogs.StatusCasseDialog;
import it.brasabex.mobipos.dialogs.admin.BackupRecoveryDialog;
import it.brasabex.mobipos.dialogs.admin.DatabaseDialog;
import it.brasabex.mobipos.dialogs.admin.InfoDialog;
import it.brasabex.mobipos.dialogs.admin.SettingsDialog;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditAsportoDialog;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditPrenotazioneDialog;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditSalaDialog;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditTavoloDialog;
import it.brasabex.mobipos.dialogs.asporto.AsportoCalendarDialog;
import it.brasabex.mobipos.dialogs.booking.ElencoPrenotazioniTavoloDialog;
import it.brasabex.mobipos.dialogs.booking.PlannerBookingDialog;
import it.brasabex.mobipos.dialogs.choice.OperatoriChoiceDialog;
import it.brasabex.mobipos.dialogs.choice.RFChoiceDialog;
import it.brasabex.mobipos.dialogs.comande.AvailabilityComandePrintersDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.dialogs.distinta.DistintaCassaDialog;
import it.brasabex.mobipos.dialogs.estore.OrdiniAbstractDialog;
import it.brasabex.mobipos.dialogs.estore.OrdiniCalendarDialog;
import it.brasabex.mobipos.dialogs.estore.deliverect.MenuEstoreOtherChannelsDialog;
import it.brasabex.mobipos.dialogs.estore.menudigitale.AvailabilityMenuProductsDialog;
import it.brasabex.mobipos.dialogs.estore.menudigitale.OrdiniDialog;
import it.brasabex.mobipos.dialogs.estore.mobipos.MenuEstoreDialog;
import it.brasabex.mobipos.dialogs.fiscal.CashRegisterFunctionsOp;
import it.brasabex.mobipos.dialogs.gestmag.ControlloEsistenzaDialog;
import it.brasabex.mobipos.dialogs.kiosk.AvailabilityKioskProductsDialog;
import it.brasabex.mobipos.dialogs.kiosk.MenuKioskDialog;
import it.brasabex.mobipos.dialogs.presaComanda.AvailabilityProductsComandaDialog;
import it.brasabex.mobipos.evalue.ActivityCome;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.OpCashierType;
import it.brasabex.mobipos.evalue.OpMotivazioneType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.gui.LinearSala;
import it.brasabex.mobipos.gui.TavoloLayout;
import it.brasabex.mobipos.interfaces.IClickCondSaleHandler;
import it.brasabex.mobipos.interfaces.ICommunication;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Comunicazione;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PianificazioneListini;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.StatoComunicazioneSale;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.configurazione.sala.CFSala;
import it.brasabex.mobipos.models.configurazione.sala.CFTavolo;
import it.brasabex.mobipos.models.filters.FiltroCountry;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.opannullate.AnnulloConto;
import it.brasabex.mobipos.models.opannullate.AnnulloContoRiga;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.CloseTavolo;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.ButtonImagesSyncWorker;
import it.brasabex.mobipos.workers.TransferRSEWorker;
import it.brasabex.mobipos.workers.estore.UpdateInConsegnaOrdineWorker;
import it.brasabex.mobipos.workers.risto.GetPinSelfOrderByTavWorker;
import it.brasabex.mobipos.workers.risto.RemoteTableClickWorker;
import it.brasabex.mobipos.workers.risto.gestsale.RemoteRoomsWorker;
import it.brasabex.mobipos.workers.risto.gestsale.RemoteTablesWorker;
import it.brasabex.mobipos.workers.risto.gestsale.StampaResocontoTavoloWorker;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GestioneSaleActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Pending table operation chosen from the functions menu: 0 none, 1 clear, 2 divide, 3 join, 4
     * reset on the next tap, 5 move, 6 info, 8 print the table summary. The values are not the
     * menu action ids: the join item (id 6) sets 3, the info item (id 8) sets 6, and the summary
     * item (id 11) sets 8.
     */
    private int FUNCTIONS = 0;
    /**
     * Step within a two-table operation: 1 waits for the source table and 2 for the destination.
     * Only the join (3) and move (5) modes set it to 1 when chosen, and resetFunction puts it back
     * to 0.
     */
    private int click = 0;
    /**
     * Holds the table views of a room without a CFLayout, sized by TavoliLoaderWorker's dimTav.
     * llRelative holds them for a room with one. Every table load empties both containers, so only
     * one of them shows tables at a time.
     */
    private GridLayout tableLayout;
    private RelativeLayout llRelative;
    /**
     * Besides opening the banco, this button carries the current Sala in its tag. Reloads, the
     * functions menu, the booking planner and the gesture menus all read the current room from
     * here. SaleLoaderWorker and the strip's click handler are the code here that set it.
     */
    private Button backButton;
    /**
     * Source and destination picked during a join or move. SpostaTavoloWorker and
     * UnisciTavoloWorker read these fields directly instead of taking arguments, so they must stay
     * set until those workers finish. Each worker uses them in its log line before it calls
     * resetFunction, which nulls both.
     */
    private Tavolo tavoloSorgente;
    private Tavolo tavoloDestinazione;
    /**
     * Functions menu built once in onCreate from the operator's permissions. It is not rebuilt
     * when the operator changes through the password or operator-choice dialogs.
     */
    private QuickAction functionsQuickAction;
    private LinearLayout scrollElencoSale;
    /**
     * Set in onCreateOptionsMenu and null before the menu exists. updateCallIncoming and
     * checkActiveSale test it before use for that reason.
     */
    private Menu optionMenu;
    private ScrollView tavoliScrollView;
    private HorizontalScrollView horizontalScrollView;
    /**
     * True from TavoliLoaderWorker.onPreExecute to the end of its onPostExecute. Most callers skip
     * starting a table load while it is set, so two loads do not fill the containers at the same
     * time.
     */
    private boolean isUpdating = false;
    /**
     * Table state passed to the table query. -1 is the start value and means every state.
     * updateStatoMenuFilter sets it from the choice made in the legend dialog opened from the
     * filter icon.
     */
    private int tavoloFilter = -1;
    /**
     * When true at menu creation, the take-away calendar opens at once. Opening that calendar from
     * the menu sets it back to false.
     */
    private boolean openAsporto;
    private ImageButton btSaleTurnOnline;
    /**
     * Kept so the warning about tables missing from the floor plan is not stacked. A new popup is
     * made only when none exists or the last one is no longer showing.
     */
    private CustomPopupWindow customPopupNoTav;
    private TextView txtTotaleOccupati, txtTotaleCoperti, txtNumOccupati, txtTotTavChiuso, txtTotTavResto;
    /**
     * Totals of the last closed table, shown in the info panel after every table load. Taken from
     * the launching intent and saved when present, otherwise read back with
     * CloseTavolo.getByShared.
     */
    private CloseTavolo closTavolo;
    private LinearLayout llTotaliSale, llInfoTavoli;
    private ImageButton btnPanel;
    /**
     * Gives the folder where room layout files named jsSala<id>.json are read. It is also passed
     * to the backup dialog.
     */
    private FileManagerController fileManagerController;
    protected CallPopupWindow callPopupWindow;
    protected OperatorePasswordDialog operatorePasswordDialog;
    /**
     * Kept so a second tap on the bookings item while the planner is still showing only logs and
     * shows a loading toast instead of opening another planner.
     */
    private PlannerBookingDialog plannerBookingDialog;

    //Listener long click su tavolo
    private final View.OnLongClickListener tavoliLongClickHandler = v -> {

        // Long-press menu for one table. The view's tag is cast to Tavolo and the view itself to
        // TavoloLayout further down, so this listener suits only table views. Items 1 to 7 are
        // each added behind their own permission or table check, so any of them may be absent.
        final Tavolo tavoloThis = (Tavolo) v.getTag();
        QuickAction optionTavolo = new QuickAction(GestioneSaleActivity.this, QuickAction.VERTICAL);
        optionTavolo.setOnActionItemClickListener((source, pos, actionId) -> {
            switch (actionId) {
                case 1:
                    // Template for a new table in the pressed table's room, filled in by the
                    // dialog. On dismiss, getSelectedTavolo goes to launchRemoteTables with
                    // operation N. That method does nothing for a null table, so a dialog that
                    // gives back null leaves the room unchanged.
                    NewOrEditTavoloDialog d = new NewOrEditTavoloDialog(GestioneSaleActivity.this, new Tavolo("", 0, 0, tavoloThis.getIdSala(), 1, 0, 0, 0, 0, 0));
                    d.setOnDismissListener(dialog -> launchRemoteTables("N", d.getSelectedTavolo()));
                    d.show();
                    break;
                case 2:
                    NewOrEditTavoloDialog e = new NewOrEditTavoloDialog(GestioneSaleActivity.this, tavoloThis);
                    e.setOnDismissListener(dialog -> launchRemoteTables("E", e.getSelectedTavolo()));
                    e.show();
                    break;
                case 3:
                    // Deletion is offered only when dbHandler.canDeleteTavolo accepts the table.
                    // Otherwise an info message is shown in place of the confirmation.
                    if (dbHandler.canDeleteTavolo(tavoloThis)) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(GestioneSaleActivity.this);
                        confirmDialog.setTitle(R.string.warning);
                        confirmDialog.setSubtitle(getResources().getString(R.string.deleteTavoloMsg, tavoloThis.getDescrizione()));
                        // Confirming sends operation D for this table. The containers are cleared
                        // and reloaded only in the success callback of launchRemoteTables, so a
                        // failed delete leaves the current view as it was.
                        confirmDialog.setPositiveButton(R.string.yesDelete, v1 -> launchRemoteTables("D", tavoloThis));
                        confirmDialog.setNegativeButton(R.string.cancel, null);
                        confirmDialog.show();
                    } else
                        MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.warning, R.string.movimentTavolo);

                    break;
                case 4:
                    // Lists the bookings of the pressed table through the fragment manager.
                    ElencoPrenotazioniTavoloDialog.instance(tavoloThis).show(getSupportFragmentManager());
                    break;
                case 5:
                    String title = GestioneSaleActivity.this.getString(R.string.titleDescTempTavolo);
                    String subtitle = GestioneSaleActivity.this.getString(R.string.subtitleDescTempTavolo);
                    CustomOperationDialog confirmDialog = new CustomOperationDialog(GestioneSaleActivity.this, title, subtitle);
                    EditText input = new EditText(GestioneSaleActivity.this);
                    // The temporary description is capped at 32 characters by the input filter. It
                    // is stored against the table's getContoSelected value after trimming.
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
                    confirmDialog.setView(input);
                    confirmDialog.setNegativeButton(null);
                    confirmDialog.setPositiveButton(R.string.confirm, v12 -> {
                        if (!input.getText().toString().isEmpty()) {
                            dbHandler.setDescrzioneTavolo(tavoloThis.getContoSelected(), input.getText().toString().trim());
                            // After saving, the room reloads only if one is current and no load is
                            // running. Passing false lets the loader also send a refresh request
                            // through SaleController when room sharing is active.
                            if (backButton.getTag() instanceof Sala && !isUpdating) {
                                Sala salaThis = (Sala) backButton.getTag();
                                new TavoliLoaderWorker(GestioneSaleActivity.this, salaThis, false).execute();
                            }
                        } else MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.insertDescrizioneValid);
                    });
                    confirmDialog.show();
                    break;
                case 6:
                    // The online movements dialog needs a network connection. Without one, only an
                    // info message appears.
                    if (Utils.checkConnectivity(GestioneSaleActivity.this)) {
                        new MovimentiOnlineDialog(GestioneSaleActivity.this, ao, tavoloThis).show();
                    } else {
                        MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.warning, R.string.needConnection);
                    }
                    break;
                case 7:
                    // Requests a self-order PIN for the pressed table. The callback treats an
                    // empty PIN as a failure and shows a generic error. Any other value is
                    // inserted into the success message through R.string.pinGenerate.
                    new GetPinSelfOrderByTavWorker(GestioneSaleActivity.this, cassiere, tavoloThis, (tav, pin) -> {
                        if (pin.isEmpty())
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.generic_error);
                        else
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.SUCCESS, getString(R.string.pinGenerate, pin));
                    }).execute();
                    break;
            }
        });
        // Each item below depends on the current operator's Cassiere flags, read at long-press
        // time, so a change of operator takes effect on the next long press.
        if (cassiere.getAddTavolo())
            optionTavolo.addActionItem(new ActionItem(1, getString(R.string.addTavolo), getResources().getDrawable(R.drawable.ic_add, getTheme())));

        if (cassiere.getEditTavolo())
            optionTavolo.addActionItem(new ActionItem(2, getString(R.string.editTavolo), getResources().getDrawable(R.drawable.ic_edit, getTheme())));

        if (cassiere.getDeleteTavolo())
            optionTavolo.addActionItem(new ActionItem(3, getString(R.string.deleteTavolo), getResources().getDrawable(R.drawable.ic_delete, getTheme())));

        // Bookings are listed when the operator may book and either currentBooking() is above zero
        // or the layout view reports a reservation through havePrenotazione. For example, a table
        // with currentBooking() 0 still qualifies if its view says it has one.
        if(cassiere.getPrenotaTavolo() && (tavoloThis.currentBooking() > 0 || ((TavoloLayout) v).havePrenotazione()))
            optionTavolo.addActionItem(new ActionItem(4, getResources().getString(R.string.showBooking), getResources().getDrawable(R.drawable.ic_booking, getTheme())));

        // The temporary description item appears only for a table whose getnConto() is exactly 1.
        if (tavoloThis.getnConto() == 1)
            optionTavolo.addActionItem(new ActionItem(5, getString(R.string.descTemporanea), getResources().getDrawable(R.drawable.ic_edit, getTheme())));

        if (cassiere.getConsultaMovimentiOnline())
            optionTavolo.addActionItem(new ActionItem(6, getString(R.string.listScontrini), getResources().getDrawable(R.drawable.ic_fiscal_receipt, getTheme())));

        // The PIN item needs both the table's canGeneratePin and the operator's
        // isGestPinSelfOrder.
        if (tavoloThis.canGeneratePin() && cassiere.isGestPinSelfOrder()) {
            optionTavolo.addActionItem(new ActionItem(7, getString(R.string.genPinSelf), getResources().getDrawable(R.drawable.ic_lock, getTheme())));
        }

        optionTavolo.show(v);

        // Returning false reports the long click to the view as not consumed. The quick action
        // menu has already been shown either way.
        return false;
    };

    //Listener click su tavolo
    private final View.OnClickListener tavoliClickHanlder = v -> {

        try {
            // Only views whose tag is a Tavolo react. The pressed view is dimmed to 0.7 alpha, the
            // thread sleeps 150 ms, and full alpha is restored before clickTavolo runs.
            RelativeLayout l = (RelativeLayout) v;
            if (l.getTag() instanceof Tavolo) {
                l.setAlpha(0.7f);
                Thread.sleep(150);
                l.setAlpha(1.0f);
                clickTavolo((Tavolo) l.getTag());
            }
        } catch (InterruptedException ex) {
            DebugLogger.getInstance().writeException(ex);
            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.warning, R.string.generic_error);
        }

    };

    private final View.OnLongClickListener saleLongClickHandler = view -> {
        // Long-press menu for a room in the strip. Each of the three items is added behind its own
        // operator permission.
        final Sala salaLong = (Sala) view.getTag();
        QuickAction options = new QuickAction(GestioneSaleActivity.this, QuickAction.VERTICAL);
        options.setOnActionItemClickListener((source, position, actionId) -> {
            switch (actionId) {
                case 1:
                    // The new room takes the pressed room's getIdListino, and its compulsory-cover
                    // flag turned into 1 or 0. On dismiss, launchRemoteRooms with N runs, and it
                    // does nothing for a null Sala.
                    NewOrEditSalaDialog a = new NewOrEditSalaDialog(GestioneSaleActivity.this, new Sala("", 0, salaLong.getIdListino(), salaLong.getCopertoObbligatorio() ? 1 : 0, 0));
                    a.setOnDismissListener(dialog -> launchRemoteRooms("N", a.getSelectedSala()));
                    a.show();
                    break;
                case 2:
                    NewOrEditSalaDialog e = new NewOrEditSalaDialog(GestioneSaleActivity.this, salaLong);
                    e.setOnDismissListener(dialog -> launchRemoteRooms("E", e.getSelectedSala()));
                    e.show();
                    break;
                case 3:
                    // A room can be deleted only when getTavoliByIdSala returns no tables for it.
                    // Otherwise a warning is shown in place of the confirmation.
                    if (dbHandler.getTavoliByIdSala(salaLong.getId()).isEmpty()) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(GestioneSaleActivity.this);
                        confirmDialog.setTitle(R.string.warning);
                        confirmDialog.setSubtitle(getResources().getString(R.string.deleteSalaMsg, salaLong.getDescrizione()));
                        // On success, launchRemoteRooms restarts this activity, which rebuilds the
                        // whole strip without the deleted room.
                        confirmDialog.setPositiveButton(R.string.yesDelete, v1 -> launchRemoteRooms("D", salaLong));
                        confirmDialog.setNegativeButton(R.string.cancel, null);
                        confirmDialog.show();
                    } else
                        MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.warning, R.string.salaErrorDeleteTavoli);
                    break;
            }
        });
        if (cassiere.getAddSala())
            options.addActionItem(new ActionItem(1, getResources().getString(R.string.addSala), getResources().getDrawable(R.drawable.ic_add, getTheme())));

        if (cassiere.getEditSala())
            options.addActionItem(new ActionItem(2, getResources().getString(R.string.editSala), getResources().getDrawable(R.drawable.ic_edit, getTheme())));

        if (cassiere.getDeleteSala())
            options.addActionItem(new ActionItem(3, getResources().getString(R.string.deleteSala), getResources().getDrawable(R.drawable.ic_delete, getTheme())));

        options.show(view);

        return false;
    };

    //Monitor click layout sala
    private final View.OnClickListener saleClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored while a table load runs. Switching room cancels any pending operation except
            // move (5), which keeps tavoloSorgente and click. The move can then pick its
            // destination in another room, a case SpostaTavoloWorker handles when the two rooms
            // differ.
            if (v.getTag() instanceof Sala && !isUpdating) {
                if (FUNCTIONS != 5) resetFunction();
                Sala s = (Sala) v.getTag();
                backButton.setTag(s);
                //Save preference last sala selected
                Utils.SavePreference("ULTIMA_SALA", s.getId(), GestioneSaleActivity.this);

                //load tavoli
                new TavoliLoaderWorker(GestioneSaleActivity.this, s, true).execute();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate reads view fields such as llInfoTavoli right after this call, so those fields
        // from bindView must already be bound when it returns.
        super.onCreate(savedInstanceState, R.layout.gestione_sale_main);
        fileManagerController = FileManagerController.getInstance(this);

        //Get object closet table
        CloseTavolo ct = (CloseTavolo) getIntent().getSerializableExtra("closed_tavolo");
        // An intent carrying closed_tavolo replaces and saves the stored totals. Without one, the
        // totals saved last time are used, which may be null.
        if (ct != null) {
            closTavolo = ct;
            closTavolo.saveToShared(this);
        } else closTavolo = CloseTavolo.getByShared(this);

        // The totals panel is shown only to operators with isShowInfoSale.
        llInfoTavoli.setVisibility(cassiere.isShowInfoSale() ? View.VISIBLE : View.GONE);

        //write last login operator on db
        new Thread(() -> dbHandler.updateWriteCassiereLogged(cassiere, null)).start();

        //Set appbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's navigation button. syncState sets the button icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //region Gesture detector section
        GestureDetector.SimpleOnGestureListener salaGesturelistner = new GestureDetector.SimpleOnGestureListener() {
            // A long press on the room strip offers only adding a room, and only to operators with
            // getAddSala. The new room copies getIdListino and the cover flag of the Sala in
            // backButton's tag, so it relies on a room having been loaded.
            @Override
            public void onLongPress(MotionEvent e) {
                QuickAction options = new QuickAction(GestioneSaleActivity.this, QuickAction.VERTICAL);
                options.setOnActionItemClickListener((quickAction, pos, actionId) -> {
                    switch (actionId) {
                        case 1:
                            Sala s = (Sala) backButton.getTag();
                            NewOrEditSalaDialog dialog = new NewOrEditSalaDialog(GestioneSaleActivity.this, new Sala("", 0, s.getIdListino(), s.getCopertoObbligatorio() ? 1 : 0, 0));
                            dialog.setOnDismissListener(dialog1 -> launchRemoteRooms("N", dialog.getSelectedSala()));
                            dialog.show();
                            break;
                    }
                });
                if (cassiere.getAddSala()) {
                    options.addActionItem(new ActionItem(1, getResources().getString(R.string.addSala), getResources().getDrawable(R.drawable.ic_add, getTheme())));
                    options.show(horizontalScrollView);
                }
            }
        };

        // A long press on empty space in the table area offers adding a table to the room in
        // backButton's tag. The menu is shown only when the operator has getAddTavolo.
        GestureDetector.SimpleOnGestureListener tavoloGesturelistner = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                QuickAction options = new QuickAction(GestioneSaleActivity.this, QuickAction.VERTICAL);
                options.setOnActionItemClickListener((quickAction, pos, actionId) -> {
                    switch (actionId) {
                        case 1:
                            Sala s = (Sala) backButton.getTag();

                            NewOrEditTavoloDialog dialog = new NewOrEditTavoloDialog(GestioneSaleActivity.this, new Tavolo("", 0, 0, s.getId(), 1, 0, 0, 0, 0, 0));
                            dialog.setOnDismissListener(dialog1 -> launchRemoteTables("N", dialog.getSelectedTavolo()));
                            dialog.show();
                            break;
                    }
                });
                if (cassiere.getAddTavolo()) {
                    options.addActionItem(new ActionItem(1, getResources().getString(R.string.addTavolo), getResources().getDrawable(R.drawable.ic_add, getTheme())));
                    options.show(tableLayout);
                }
            }
        };
        final GestureDetector salaGs = new GestureDetector(this, salaGesturelistner);
        final GestureDetector tavoloGs = new GestureDetector(this, tavoloGesturelistner);

        // Each scroll view feeds its touches to its own gesture detector and returns the
        // detector's result. Events the detector does not handle still reach the scroll view.
        horizontalScrollView.setOnTouchListener((view, event) -> salaGs.onTouchEvent(event));

        tavoliScrollView.setOnTouchListener((view, event) -> tavoloGs.onTouchEvent(event));
        //endregion

        View.OnClickListener listener = v -> {
            // Before opening the banco, an operator must be chosen when pv.getGestioneOperatori()
            // is true and pc.getFunzionePreconto() is 2. The chosen Cassiere replaces the current
            // one, and a dismissal with no tag opens nothing.
            int id = v.getId();
            if (id == R.id.backButton) {
                if(pv.getGestioneOperatori() && pc.getFunzionePreconto() == 2) {
                    new OperatoriChoiceDialog(this, v1 -> {
                        if(v1.getTag() != null) {
                            cassiere = (Cassiere) v1.getTag();
                            openBanco();
                        }
                    }, true).show();
                } else openBanco();
            } else if (id == R.id.btSaleTurnOnline) {
                // After the status dialog closes, the whole strip is rebuilt through
                // SaleLoaderWorker, which then reloads the remembered room's tables.
                StatusCasseDialog s = new StatusCasseDialog(GestioneSaleActivity.this, pc, null);
                s.setOnDismissListener(dialog -> new SaleLoaderWorker(GestioneSaleActivity.this).execute());
                s.show();
            }
        };
        for (View b : new View[]{backButton, btSaleTurnOnline}) b.setOnClickListener(listener);

        // Must run after the operator is known, because the functions menu is built from
        // cassiere's permissions and from pc and pv.
        createQuickActionQuick();

        NavigationView navigationView = findViewById(R.id.nav_view);
        loadNavigationView(navigationView);

        // The rooms normally load 100 ms later through a Handler on the main thread. When the
        // intent's SRZ_LOGOUT_OP operation forces a logout, loading waits instead until the
        // password dialog returns an operator.
        if (!logOutOperatoreByOperation((OpCashierType) getIntent().getSerializableExtra("SRZ_LOGOUT_OP")))
            new Handler().postDelayed(() -> new SaleLoaderWorker(GestioneSaleActivity.this).execute(), 100);

        //Info tavoli section
        llInfoTavoli.setTag(false);
        // The llInfoTavoli tag records that the panel is hidden. With the tag true the panel is
        // shown, otherwise it is hidden, and the arrow turns 180 degrees each time. Trace: the tag
        // starts false, so the first click hides the panel and sets the tag true, and the next
        // click shows it again.
        btnPanel.setOnClickListener(v -> {
            if ((boolean) llInfoTavoli.getTag())
                AnimationController.showLinearLayout(llInfoTavoli, 0, 50);
            else AnimationController.hideLinearLayout(llInfoTavoli, 0, 50);
            AnimationController.rotateView(btnPanel, 180);
            llInfoTavoli.setTag(!(boolean) llInfoTavoli.getTag());
        });
        // Posting the first click runs it after layout. The panel therefore starts collapsed with
        // the arrow already turned once.
        btnPanel.post(() -> btnPanel.performClick());
    }

    /**
     * The legend, refresh and table-info items are always present, and the rest depend on
     * permissions or settings. Picking the item of the active mode again cancels it through
     * resetFunction. Picking another item replaces FUNCTIONS without clearing picked tables, and
     * join and move set click to 1 themselves.
     */
    private void createQuickActionQuick() {

        functionsQuickAction = new QuickAction(GestioneSaleActivity.this, QuickAction.VERTICAL);
        functionsQuickAction.addActionItem(new ActionItem(4, getResources().getString(R.string.legend), getResources().getDrawable(R.drawable.ic_legend, getTheme())));
        functionsQuickAction.addActionItem(new ActionItem(3, getResources().getString(R.string.udapteSala), getResources().getDrawable(R.drawable.ic_refresh, getTheme())));
        if (cassiere.getSvuotaTavolo())
            functionsQuickAction.addActionItem(new ActionItem(1, getResources().getString(R.string.clearTavolo), getResources().getDrawable(R.drawable.ic_delete_table, getTheme())));
        if (cassiere.getDividiTavolo())
            functionsQuickAction.addActionItem(new ActionItem(2, getResources().getString(R.string.divideTavolo), getResources().getDrawable(R.drawable.ic_split, getTheme())));
        if (cassiere.getSpostaTavolo())
            functionsQuickAction.addActionItem(new ActionItem(5, getResources().getString(R.string.moveTavolo), getResources().getDrawable(R.drawable.ic_move, getTheme())));
        if (cassiere.getUnisciTavolo())
            functionsQuickAction.addActionItem(new ActionItem(6, getResources().getString(R.string.joinTavolo), getResources().getDrawable(R.drawable.ic_merge, getTheme())));
        // The table summary item is added only when pc.getIdModelloEcr() is above zero.
        if (pc.getIdModelloEcr() > 0)
            functionsQuickAction.addActionItem(new ActionItem(11, getResources().getString(R.string.printResTavolo), getResources().getDrawable(R.drawable.ic_preconto, getTheme())));
        functionsQuickAction.addActionItem(new ActionItem(8, getResources().getString(R.string.infoTavolo), getResources().getDrawable(R.drawable.ic_popup, getTheme())));
        if (cassiere.getSvuotaTuttiTavoli())
            functionsQuickAction.addActionItem(new ActionItem(9, getResources().getString(R.string.clearTavoli), getResources().getDrawable(R.drawable.ic_delete, getTheme())));
        if (cassiere.getConfiguraSala())
            functionsQuickAction.addActionItem(new ActionItem(10, getResources().getString(R.string.settingsSala), getResources().getDrawable(R.drawable.ic_settings, getTheme())));
        // The sharing status item needs both pv.isCondividiSale() and the operator's
        // getDisabilitaCondivisioneSale.
        if(pv.isCondividiSale() && cassiere.getDisabilitaCondivisioneSale())
            functionsQuickAction.addActionItem(new ActionItem(12, getResources().getString(R.string.condSale), getResources().getDrawable(R.drawable.ic_settings, getTheme())));
        functionsQuickAction.setOnActionItemClickListener((source, pos, actionId) -> {
            switch (actionId) {
                case 1:
                    // Example: picking clear sets mode 1 and shows a tooltip, and the next table
                    // tap asks to empty that table. Picking clear again before tapping returns to
                    // mode 0.
                    if (FUNCTIONS != 1) {
                        FUNCTIONS = 1;
                        showToolTip(R.string.selectClearTavolo);
                    } else resetFunction();
                    break;
                case 2:
                    if (FUNCTIONS != 2) {
                        FUNCTIONS = 2;
                        showToolTip(R.string.selectDivideTavolo);
                    } else resetFunction();
                    break;
                case 3:
                    // Refreshing reloads the current room only when one is loaded and no load is
                    // running. Passing true skips the sharing refresh request.
                    if (backButton.getTag() instanceof Sala && !isUpdating)
                        new TavoliLoaderWorker(GestioneSaleActivity.this, (Sala) backButton.getTag(), true).execute();
                    break;
                case 4:
                    new LegendaDialog(GestioneSaleActivity.this, LegendaDialog.TipoLegenda.SALE).show();
                    break;
                case 5:
                    // Move starts at click 1, waiting for the source table.
                    if (FUNCTIONS != 5) {
                        FUNCTIONS = 5;
                        showToolTip(R.string.selectMoveTavolo);
                        click = 1;
                    } else resetFunction();
                    break;
                case 6:
                    // The join item has id 6 but sets mode 3, the value the tap logic checks for
                    // joining.
                    if (FUNCTIONS != 3) {
                        FUNCTIONS = 3;
                        showToolTip(R.string.selectJoinTavolo);
                        click = 1;
                    } else resetFunction();
                    break;
                case 7:
                    if (FUNCTIONS != 4) {
                        FUNCTIONS = 4;
                        showToolTip(R.string.selectBookTavolo);
                    } else resetFunction();
                    break;
                case 8:
                    if (FUNCTIONS != 6) {
                        FUNCTIONS = 6;
                        showToolTip(R.string.selectInfoTavolo);
                    } else resetFunction();
                    break;
                case 9:
                    // Emptying every table of the current room needs confirmation, then a reason
                    // when the operator needs one for SVUOTA_TAVOLI. A null reason after the
                    // reason dialog means it was dismissed without one, and nothing is emptied.
                    // Without the requirement, an empty reason is passed.
                    ConfirmDialog clearTavoliDialog = new ConfirmDialog(GestioneSaleActivity.this);
                    clearTavoliDialog.setTitle(R.string.warning);
                    clearTavoliDialog.setSubtitle(R.string.clearTavoliConfirm);
                    clearTavoliDialog.setPositiveButton(R.string.yesnext, v -> {
                        if (backButton.getTag() instanceof Sala) {
                            if (cassiere.needMotivation(OpMotivazioneType.SVUOTA_TAVOLI)) {
                                MotivazioniDialog motivazioniDialog = new MotivazioniDialog(GestioneSaleActivity.this);
                                motivazioniDialog.setOnDismissListener(i -> {
                                    if (motivazioniDialog.getMotivazione() != null)
                                        new SvuotaTavoliWorker(GestioneSaleActivity.this, (Sala) backButton.getTag(), motivazioniDialog.getMotivazione()).execute();
                                });
                                motivazioniDialog.show();
                            } else
                                new SvuotaTavoliWorker(GestioneSaleActivity.this, (Sala) backButton.getTag(), "").execute();
                        }
                    });
                    clearTavoliDialog.setNegativeButton(R.string.no, null);
                    clearTavoliDialog.show();
                    break;
                case 10:
                    // The room chosen in the configuration dialog is sent to
                    // SaleConfigurationActivity. Its CFLayout is set to null first, so the layout
                    // object is not serialized into the extra.
                    ConfSalaDialog d = new ConfSalaDialog(GestioneSaleActivity.this, cassiere);
                    d.setOnDismissListener(dialog -> {
                        if (d.getSelectedSala() != null) {
                            Intent i = createIntent(SaleConfigurationActivity.class);
                            d.getSelectedSala().setCfLayout(null);
                            i.putExtra("SRZ_OBJ_SALA_SALECTED", d.getSelectedSala());
                            ActivityController.goTo(GestioneSaleActivity.this, i);
                        }
                    });
                    d.show();
                    break;
                case 11:
                    // Summary mode prints on the next tapped table that is not free. See the
                    // FUNCTIONS == 8 branch.
                    if (FUNCTIONS != 8) {
                        FUNCTIONS = 8;
                        showToolTip(R.string.selectResocontoTavolo);
                    } else resetFunction();
                    break;
                case 12:
                    // This entry uses the two-argument StatusCasseDialog, while the status button
                    // passes null and checkErrorSale passes the collected status. Each path
                    // reloads the strip on dismiss.
                    StatusCasseDialog s = new StatusCasseDialog(GestioneSaleActivity.this, pc);
                    s.setOnDismissListener(dialog -> new SaleLoaderWorker(GestioneSaleActivity.this).execute());
                    s.show();
                    break;
            }
        });
    }

    /**
     * Sets the activity as the drawer's listener, clears the toolbar title, and lets
     * MobiposController fill the drawer. Items are then hidden or renamed from cassiere, pc, pv
     * and ao, so all four must already be set.
     */
    private void loadNavigationView(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(this);
        if (getSupportActionBar() != null) getSupportActionBar().setTitle("");
        MobiposController.populateNav(navigationView, this, pc, pv);

        boolean eraseTable = false;
        // The erase item needs getSvuotaTabelle. It is hidden again when pv.getCountryId() is
        // non-zero and that country's description equals malta, ignoring case.
        if (cassiere.getSvuotaTabelle()) {
            eraseTable = true;
            if (pv.getCountryId() != 0) {
                if (dbHandler.getCountryBy(new FiltroCountry(pv.getCountryId(), "")).getDescription().equalsIgnoreCase("malta"))
                    eraseTable = false;
            }
        }
        navigationView.getMenu().findItem(R.id.nav_erease_table).setVisible(eraseTable);

        //hide control esistenza
        if (cassiere.getConsultaEsistenza() == -1)
            navigationView.getMenu().findItem(R.id.nav_controllo_esistenza).setVisible(false);

        //hide menu magazzino from nav_drawer
        navigationView.getMenu().findItem(R.id.menu_magazzino).setVisible(cassiere.getConsultaEsistenza() != -1 || cassiere.isCreaMagazzino() || cassiere.isConsultaMagazzino() || cassiere.getGestioneScarto() || cassiere.getConsultaScarto());
        // The store group stays visible for other stock rights, but its management entry needs
        // isConsultaMagazzino or isCreaMagazzino.
        if (!cassiere.isConsultaMagazzino() && !cassiere.isCreaMagazzino())
            navigationView.getMenu().findItem(R.id.nav_gestione_magazzino).setVisible(false);
        //hide menu doc from nav drawer
        navigationView.getMenu().findItem(R.id.menu_doc).setVisible(cassiere.isConsultaDoc() || cassiere.isGestioneDoc());
        //hide menu module kiosk from nav_drawer
        navigationView.getMenu().findItem(R.id.menu_kiosk).setVisible(ao.isModuloKiosk() && (cassiere.isKioskOfflineMode() || cassiere.isKioskProductsAvailability() || cassiere.isKioskRemoteCommands()));
        //hide menu ristomenu
        navigationView.getMenu().findItem(R.id.menu_ristomenu).setVisible(ao.isModuloMobiMenu() && cassiere.isRistomenuGestione() && ao.isModuloRistorazione());
        navigationView.getMenu().findItem(R.id.nav_ristomenuproducts_availability).setVisible(ao.isModuloMobiMenu() && cassiere.isRistomenuProductsAvailability() && ao.isModuloRistorazione());

        navigationView.getMenu().findItem(R.id.nav_elenco_kiosk).setVisible(ao.isModuloKiosk() && (cassiere.isKioskOfflineMode() || cassiere.isKioskRemoteCommands()));
        navigationView.getMenu().findItem(R.id.nav_kioproducts_availability).setVisible(ao.isModuloKiosk() && cassiere.isKioskProductsAvailability());
        navigationView.getMenu().findItem(R.id.menu_presa_comanda).setVisible(cassiere.isPresaComandaProductsAvailability() && pc.getServerAndroid() && ao.isModuloRistorazione());
        navigationView.getMenu().findItem(R.id.menu_stampanti_comande).setVisible(cassiere.isManageStampantiComande());
        //hide menu estore
        navigationView.getMenu().findItem(R.id.menu_estore).setVisible((cassiere.getGestioneOrdiniEstore() && pv.getEstore()) || ((cassiere.isDeliverectProductsAvailability() || cassiere.isDeliverectShopAvailability()) && pv.getEstore() && pv.isDeliverect()));
        // Both order-list drawer entries are always hidden here. Orders are reached from the
        // delivery notification icon in onEvent.
        navigationView.getMenu().findItem(R.id.nav_ordini_estore).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_ordini_ristomenu).setVisible(false);
        navigationView.getMenu().findItem(R.id.nav_gestione_estore_channels).setVisible((cassiere.isDeliverectProductsAvailability() || cassiere.isDeliverectShopAvailability()) && pv.getEstore() && pv.isDeliverect());
        navigationView.getMenu().findItem(R.id.nav_gestione_estore).setVisible(cassiere.isEstoreProductsAvailability() && pv.getEstore());
        //hide menu scarti
        navigationView.getMenu().findItem(R.id.nav_gestione_scarto).setVisible(cassiere.getGestioneScarto() && cassiere.getConsultaScarto());
        //hide menu rapporto finanziario
        navigationView.getMenu().findItem(R.id.nav_rapporto_finanziario).setVisible(cassiere.getConsultaRapportoFinanziario());
        //hide menu Backup
        navigationView.getMenu().findItem(R.id.nav_backup).setVisible(pc.getLocalBackup());
        //hide menu settings
        navigationView.getMenu().findItem(R.id.nav_settings).setVisible(cassiere.getVerificaConfigurazione());

        // When pc.getFatturaProforma() is true, the two invoice entries keep their actions and
        // only change their titles to the proforma strings.
        if(pc.getFatturaProforma()) {
            navigationView.getMenu().findItem(R.id.nav_fatture).setTitle(R.string.listProforme);
            navigationView.getMenu().findItem(R.id.nav_fatture_riepilogative).setTitle(R.string.m4Proforma);
        }

        // Invoice entries are hidden for operators without getStampaFattura, whatever title they
        // were given above.
        if(!cassiere.getStampaFattura()) {
            navigationView.getMenu().findItem(R.id.nav_fatture).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_fatture_riepilogative).setVisible(false);
        }

        // The cash functions entry is renamed only when the electronic payments module is on and
        // pc.havePos() is true.
        if(ao.isModuloPagamentiElettronici() && pc.havePos())
            navigationView.getMenu().findItem(R.id.nav_func_cassa).setTitle(R.string.functionCassa);

        //hide menu axon configuration
        navigationView.getMenu().findItem(R.id.axon_configurazione).setVisible(pc.getIdModelloEcr() > 0);
    }

    @Override
    protected void bindView() {
        // Looks up every view field that onCreate, the listeners and the workers later use.
        // findViewById returns null for an id missing from the inflated layout.
        tableLayout = findViewById(R.id.tableLayout);
        llRelative = findViewById(R.id.llRelative);
        backButton = findViewById(R.id.backButton);
        tavoliScrollView = findViewById(R.id.TavoliScrollView);
        scrollElencoSale = findViewById(R.id.scrollviewSale);
        btSaleTurnOnline = findViewById(R.id.btSaleTurnOnline);
        horizontalScrollView = findViewById(R.id.horizontalScrollView);
        txtTotaleOccupati = findViewById(R.id.txtTotaleOccupati);
        txtTotaleCoperti = findViewById(R.id.txtTotaleCoperti);
        txtNumOccupati = findViewById(R.id.txtNumOccupati);
        llTotaliSale = findViewById(R.id.llTotaliSale);
        llInfoTavoli = findViewById(R.id.llInfoTavoli);
        txtTotTavChiuso = findViewById(R.id.txtTotTavChiuso);
        btnPanel = findViewById(R.id.btnPanel);
        txtTotTavResto = findViewById(R.id.txtTotTavResto);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (saveDialog != null)
            saveDialog.dismiss();
    }

    /**
     * Opens the banco as a Tavolo built in memory, with id 0 and the banco string as name. No
     * table row is read. Its comanda reference comes from checkUniqIDTavolo for its getnConto.
     */
    private void openBanco() {

        Tavolo t = new Tavolo(0, getResources().getString(R.string.banco), 0, 0, 0, 1, 0, 0, 0, 0, 0);
        t.setRiferimentoComanda(MobiposController.checkUniqIDTavolo(GestioneSaleActivity.this, t, t.getnConto()));
        ActivityController.goTo(GestioneSaleActivity.this, createIntent(TavoloActivity.class, t));
    }

    /**
     * Uses the table's own getnConto as the conto to check, which the open-table branch then
     * applies when it is 1 or more.
     */
    private void remoteClickTavolo(Tavolo t) {
        remoteClickTavolo(t, t.getnConto());
    }

    //function that allow to clear the table
    private void svuotaTavolo(Tavolo t, String motivazione) {
        //Run Query
        AnnulloConto annulloConto = new AnnulloConto(ao, t, 0, "", cassiere.getId(), 0, motivazione, cassiere.getNominativo(), 0, 2);
        // Each movement read for the table with conto 0 becomes a row of an AnnulloConto. The
        // record uses the operator's id, the given reason and 2 as its last argument. It is
        // written before the empty step runs, so it reflects the movements as they were.
        for (MovimentoRisto m : dbHandler.getMovimentBy(t.getId(), t.getIdSala(), 0).toValueList())
            annulloConto.addRiga(new AnnulloContoRiga(0L, m.getIdProdotto(), m.getQty(), m.getPrezzo(), m.getPrezzoScontato(), m.getSconto(), m.getTotale(), m.getTipo()));
        dbHandler.newAnnulloConto(annulloConto);

        boolean result;
        // A table with a non-zero getIdUnitoDestinatario is emptied with the joined variant,
        // passing both joined ids and the room. A plain table is emptied by its own id and room. A
        // log line is written in both cases.
        if (t.getIdUnitoDestinatario() == 0) {
            //Write logs of operation
            MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "SVUOTA TAVOLO : " + t.getDescrizione() + "(" + t.getId() + ")");
            result = dbHandler.svuotaTavoloAndSetLibero(t.getId(), t.getIdSala(), true, 1);
        } else {
            //Write logs of operation
            MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "SVUOTA TAVOLO UNITO : " + t.getIdUnitoDestinatario() + " + " + t.getIdUnitoSorgente());
            result = dbHandler.svuotaTavoloAndSetLiberoUnito(t.getIdUnitoDestinatario(), t.getIdUnitoSorgente(), t.getIdSala(), true);
        }
        //Check and delete tavolo from table conto romana
        dbHandler.deleteOnCompleteContoRomana(t, 0);

        // The pending mode is cleared before the outcome is known, so a failed empty also leaves
        // mode 1.
        resetFunction();
        //if query is ok then reload tavoli
        if (result) {
            // On success, the cloud orders linked to the table are handed to
            // UpdateInConsegnaOrdineWorker with TypeUpdate.CANCELLATO before the room reloads.
            new UpdateInConsegnaOrdineWorker(
                    dbHandler.getListCloudOrdini(t.getId(), 0L),
                    GestioneSaleActivity.this,
                    dbHandler,
                    cassiere,
                    UpdateInConsegnaOrdineWorker.TypeUpdate.CANCELLATO
            ).execute();
            if (backButton.getTag() instanceof Sala && !isUpdating)
                new TavoliLoaderWorker(GestioneSaleActivity.this, (Sala) backButton.getTag(), false).execute();
        } else
            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.warning, R.string.generic_error);
    }

    /**
     * Returns the tap logic to plain opening: no mode, no step, no picked tables. Every operation
     * path ends here, whether it succeeded, failed or was cancelled.
     */
    private void resetFunction() {
        click = 0;
        tavoloDestinazione = null;
        tavoloSorgente = null;
        FUNCTIONS = 0;
    }

    /**
     * RemoteTableClickWorker checks the table with the other desks and reports a
     * StatoComunicazioneSale per PuntoCassa. An empty text from concactStatusComSale means no
     * problem, and FUNCTIONS then decides the action. Any text resets the mode and hands the
     * status to checkErrorSale.
     */
    private void remoteClickTavolo(final Tavolo thisTavolo, final int contoCheck) {
        new RemoteTableClickWorker(GestioneSaleActivity.this, thisTavolo, contoCheck, new IClickCondSaleHandler() {
            @Override
            public void completeOperation(HashMap<PuntoCassa, StatoComunicazioneSale> statusCassa) {
                if (SaleController.concactStatusComSale(GestioneSaleActivity.this, statusCassa).isEmpty()) {
                    // Mode 1 asks before emptying. A reason is required when
                    // cassiere.needMotivation(SVUOTA_TAVOLO) is true, and a null reason from its
                    // dialog stops the empty. Cancelling the confirmation leaves mode 1 active for
                    // the next tap.
                    if (FUNCTIONS == 1) {
                        //Confirm dialog before clearing the table
                        ConfirmDialog confirmDialog = new ConfirmDialog(GestioneSaleActivity.this);
                        confirmDialog.setTitle(R.string.warning);
                        confirmDialog.setSubtitle(getResources().getString(R.string.clearTavoloMsg, thisTavolo.getDescrizione()));
                        confirmDialog.setPositiveButton(R.string.yes, v1 -> {
                            if (cassiere.needMotivation(OpMotivazioneType.SVUOTA_TAVOLO)) {
                                final MotivazioniDialog motivazioniDialog = new MotivazioniDialog(GestioneSaleActivity.this);
                                motivazioniDialog.setOnDismissListener(i -> {
                                    if (motivazioniDialog.getMotivazione() != null)
                                        svuotaTavolo(thisTavolo, motivazioniDialog.getMotivazione());
                                });
                                motivazioniDialog.show();
                            } else svuotaTavolo(thisTavolo, "");
                        });
                        confirmDialog.setNegativeButton(R.string.cancel, null);
                        confirmDialog.show();
                    } else if (FUNCTIONS == 6) {
                        Sala s = dbHandler.getSalaById(thisTavolo.getIdSala());
                        InfoTavoloDialog infoDialog = new InfoTavoloDialog(GestioneSaleActivity.this, thisTavolo, s);
                        infoDialog.setOnDismissListener(dialog -> resetFunction());
                        infoDialog.show();
                    } else if (FUNCTIONS == 4) {
                        resetFunction();
                    } else if (FUNCTIONS == 3) {
                        // Join works only on tables where isSelfDisabled() is true. Otherwise a
                        // message appears and the mode resets on its button.
                        if (thisTavolo.isSelfDisabled()) {
                            // First join tap: the table becomes the source unless getStato() is 2
                            // or it is already joined (getIdUnitoDestinatario non-zero). In either
                            // of those cases, a message resets the mode.
                            if (click == 1) {
                                tavoloSorgente = thisTavolo;
                                if (tavoloSorgente.getStato() == 2)
                                    MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.warning, R.string.tavoloJoinErrorPreconto, v -> resetFunction());
                                else {
                                    //check tavolo unito
                                    if (tavoloSorgente.getIdUnitoDestinatario() != 0)
                                        MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.warning, R.string.tavoloJoinErrorUnito, v -> resetFunction());
                                    else {
                                        showToolTip(R.string.selectedDestTavolo);
                                        click = 2;
                                    }
                                }
                            } else if (click == 2) {
                                tavoloDestinazione = thisTavolo;
                                if (tavoloSorgente.getStato() == 2)
                                    MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.warning, R.string.tavoloJoinErrorPreconto, v -> resetFunction());
                                else if (tavoloDestinazione.getStato() == 2)
                                    MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.warning, R.string.tavoloJoinErrorPreconto, v -> resetFunction());
                                else {
                                    //check tavolo unito
                                    if (tavoloSorgente.getIdUnitoDestinatario() != 0)
                                        MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.warning, R.string.tavoloJoinErrorUnito, v -> resetFunction());
                                    else {
                                        if (tavoloDestinazione.getIdUnitoDestinatario() != 0)
                                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.warning, R.string.tavoloJoinErrorUnito, v -> resetFunction());
                                        else {
                                            //unisci tavoli
                                            if (tavoloSorgente.getId() != tavoloDestinazione.getId())
                                                new UnisciTavoloWorker(GestioneSaleActivity.this).execute();
                                            else {
                                                MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.warning, R.string.tavoloJoinSameError, v -> resetFunction());
                                            }
                                        }
                                    }
                                }
                            }
                        } else
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, getResources().getString(R.string.warning), getString(R.string.cantDoOperationWithSelf), v -> resetFunction());
                    } else if (FUNCTIONS == 5) {
                        // Move also requires isSelfDisabled() on each tapped table, or the mode
                        // resets after a message.
                        if (thisTavolo.isSelfDisabled()) {
                            if (click == 1) {
                                // The move source must have movements and must not be joined. Only
                                // then does click become 2 and the tooltip ask for the
                                // destination.
                                if (dbHandler.containMovimentiTavolo(thisTavolo)) {
                                    //Check tavolo Unito
                                    if (thisTavolo.getIdUnitoDestinatario() != 0)
                                        MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, getResources().getString(R.string.warning), getString(R.string.tavoloMoveErrorUnito), v -> resetFunction());
                                    else {
                                        tavoloSorgente = thisTavolo;
                                        showToolTip(R.string.selectedDestTavolo);
                                        click = 2;
                                    }
                                } else
                                    MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, getResources().getString(R.string.warning), getString(R.string.tavoloisEmpty, thisTavolo.getDescrizione()), v -> resetFunction());
                            } else if (click == 2) {
                                //Check tavolo Unito
                                if (thisTavolo.getIdUnitoDestinatario() != 0)
                                    MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, getResources().getString(R.string.warning), getString(R.string.tavoloMoveErrorUnito), v -> resetFunction());
                                else {
                                    tavoloDestinazione = thisTavolo;
                                    if (tavoloDestinazione.getId() != tavoloSorgente.getId()) {
                                        ConfirmDialog confirmDialog = new ConfirmDialog(GestioneSaleActivity.this, R.string.warning);
                                        confirmDialog.setSubtitle(getString(R.string.tavoloMoveConfirm, tavoloSorgente.getDescrizione(), tavoloDestinazione.getDescrizione()));
                                        //sposta tavolo
                                        confirmDialog.setPositiveButton(R.string.yes, v -> {
                                            // A free destination (getStato() 0 and no movements)
                                            // moves after one confirmation. A destination with
                                            // movements or another state needs a second
                                            // confirmation naming it. Cancelling either dialog
                                            // resets the mode.
                                            if (!dbHandler.containMovimentiTavolo(tavoloDestinazione) && tavoloDestinazione.getStato() == 0)
                                                new SpostaTavoloWorker(GestioneSaleActivity.this).execute();
                                            else {
                                                ConfirmDialog cd = new ConfirmDialog(GestioneSaleActivity.this, R.string.warning);
                                                cd.setSubtitle(getString(R.string.tavWithMovConfirm, tavoloDestinazione.getDescrizione()));
                                                cd.setPositiveButton(R.string.yes, v2 -> new SpostaTavoloWorker(GestioneSaleActivity.this).execute());
                                                cd.setNegativeButton(R.string.cancel, v2 -> resetFunction());
                                                cd.show();
                                            }
                                        });
                                        confirmDialog.setNegativeButton(R.string.cancel, v -> resetFunction());
                                        confirmDialog.show();
                                    } else
                                        MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.warning, R.string.tavoloMoveSameError, v -> resetFunction());
                                }
                            }
                        } else
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, getResources().getString(R.string.warning), getString(R.string.cantDoOperationWithSelf), v -> resetFunction());

                    } else if (FUNCTIONS == 2) {
                        // Divide needs isSelfDisabled() and a free table, getStato() 0. After the
                        // dialog is dismissed, the mode resets and the room reloads if no load is
                        // running.
                        if (thisTavolo.isSelfDisabled()) {
                            //check tavolo is free
                            if(thisTavolo.getStato() == 0) {
                                DividiTavoloDialog dialog = new DividiTavoloDialog(GestioneSaleActivity.this, cassiere, thisTavolo);
                                dialog.setOnDismissListener(dialog1 -> {
                                    resetFunction();
                                    if (backButton.getTag() instanceof Sala && !isUpdating)
                                        new TavoliLoaderWorker(GestioneSaleActivity.this, (Sala) backButton.getTag(), false).execute();
                                });

                                dialog.show();
                            } else {
                                MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.warning, R.string.tavoloDivdeErrorMoviment, v -> resetFunction());
                            }
                        } else
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, getResources().getString(R.string.warning), getString(R.string.cantDoOperationWithSelf), v -> resetFunction());
                    } else if (FUNCTIONS == 8) {
                        // Summary on a free table only shows needProductOnResconto. Otherwise the
                        // worker prints with pc.getModelloEcr() and the table's room. The mode
                        // resets in both cases.
                        if (thisTavolo.getStato() == 0)
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, R.string.needProductOnResconto);
                        else {
                            new StampaResocontoTavoloWorker(GestioneSaleActivity.this, cassiere, pc.getModelloEcr(), thisTavolo, dbHandler.getSalaById(thisTavolo.getIdSala()), 1).execute();
                        }
                        resetFunction();
                    } else {
                        // Plain open: a joined table opens its destination table from the database
                        // instead. A contoCheck of 1 or more overrides that table's conto.
                        // Example: picking conto 2 in SelectContiDialog reaches here with
                        // contoCheck 2, so TavoloActivity gets getnConto 2.
                        Tavolo tavoloSelected = thisTavolo;
                        if (thisTavolo.getIdUnitoDestinatario() != 0)
                            tavoloSelected = dbHandler.getTavoloById(thisTavolo.getIdUnitoDestinatario());
                        if (contoCheck >= 1)
                            tavoloSelected.setnConto(contoCheck);
                        tavoloSelected.setRiferimentoComanda(MobiposController.checkUniqIDTavolo(GestioneSaleActivity.this, tavoloSelected, tavoloSelected.getnConto()));
                        Intent i = createIntent(TavoloActivity.class);
                        i.putExtra("SRZ_OBJ_TAVOLO", tavoloSelected);
                        // A room with required covers asks them before a table without covers opens,
                        // unless the operator may skip them.
                        Sala salaTavolo = dbHandler.getSalaById(tavoloSelected.getIdSala());
                        if (salaTavolo != null && salaTavolo.getCopertoObbligatorio() && !cassiere.isSaltaCopertoObbligatorio()
                                && dbHandler.getCopertiFromTavoloAndSala(tavoloSelected.getId(), tavoloSelected.getIdSala(), tavoloSelected.getnConto(), false) == 0) {
                            final Tavolo tavoloCoperti = tavoloSelected;
                            // CopertiDialog gets the room's getIdListino, or
                            // pc.getIdListinoVendita() when the room's value is 0. TavoloActivity
                            // opens only if the dialog reports covers inserted, after
                            // checkValueConti runs for that table and conto.
                            CopertiDialog copertiDialog = new CopertiDialog(GestioneSaleActivity.this, pc, salaTavolo.getIdListino() != 0 ? salaTavolo.getIdListino() : pc.getIdListinoVendita(), cassiere, tavoloSelected, salaTavolo);
                            copertiDialog.setOnDismissListener(d -> {
                                if (copertiDialog.isIserted()) {
                                    dbHandler.checkValueConti(tavoloCoperti.getId(), tavoloCoperti.getIdSala(), tavoloCoperti.getnConto());
                                    ActivityController.goTo(GestioneSaleActivity.this, i);
                                }
                            });
                            copertiDialog.show();
                        } else
                            ActivityController.goTo(GestioneSaleActivity.this, i);
                    }
                } else {
                    resetFunction();
                    checkErrorSale(statusCassa);
                }
            }

            @Override
            public void errorOperation(String message) {
                MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, getString(R.string.warning), message);
            }
        }).execute();
    }

    private void clickTavolo(Tavolo t) {

        // A table with several conti is handled by conto. In an operation mode the check runs with
        // conto 0. With no mode, SelectContiDialog picks one first, a joined table is swapped for
        // its destination, and a selected conto of 0 opens nothing.
        if (t.getnConto() > 1) {
            //if is selected a operation then already select the one conto
            if (FUNCTIONS != 0)
                remoteClickTavolo(t, 0);
            else {
                final SelectContiDialog d = new SelectContiDialog(GestioneSaleActivity.this, t);
                d.setOnDismissListener(dialog -> {
                    Tavolo thisTav = t;
                    if (thisTav.getIdUnitoDestinatario() != 0)
                        thisTav = dbHandler.getTavoloById(thisTav.getIdUnitoDestinatario());

                    if (d.getSelectedConto() != 0) {
                        thisTav.setnConto(d.getSelectedConto());
                        remoteClickTavolo(thisTav);
                    }
                });
                d.show();
            }
        } else remoteClickTavolo(t);
    }

    /**
     * Stores the filter for the next table load and tints the filter icon in the menu. A state of
     * 0 or above takes its colour from TavoloLayout.translateTableStatusColor, and -1 takes
     * WhiteSmoke. It reads optionMenu, so the menu must exist first.
     */
    public void updateStatoMenuFilter(int stato) {
        tavoloFilter = stato;
        LinearLayout l = (LinearLayout) optionMenu.findItem(R.id.filterTavoli).getActionView();
        if (l != null) {
            ImageView iv = l.findViewById(R.id.idStatoTavolo);
            if (stato >= 0)
                iv.setColorFilter(getResources().getColor(TavoloLayout.translateTableStatusColor(stato), getTheme()));
            else iv.setColorFilter(getResources().getColor(R.color.WhiteSmoke, getTheme()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both notification icons start hidden and are shown by onEvent when messages or orders
        // arrive. The bookings and take-away entries depend on the operator and on
        // pc.getGestioneAsporto.
        optionMenu = menu;
        getMenuInflater().inflate(R.menu.menu_gestione_sale, menu);
        optionMenu.findItem(R.id.item_notification).setVisible(false);
        optionMenu.findItem(R.id.item_delivery_notification).setVisible(false);
        optionMenu.findItem(R.id.action_elenco_prenotazioni).setVisible(cassiere.getPrenotaTavolo());
        optionMenu.findItem(R.id.action_gestione_asporto).setVisible(pc.getGestioneAsporto(pv, this));

        // If openAsporto is set, the take-away item is triggered as soon as the menu exists. That
        // path goes through onOptionsItemSelected, which sets the flag back to false.
        if (openAsporto)
            optionMenu.performIdentifierAction(R.id.action_gestione_asporto, 0);

        // Picking a state in the legend sets the filter through the view's Integer tag and reloads
        // the current room if no load is running. Passing true skips the sharing refresh request.
        optionMenu.findItem(R.id.filterTavoli).getActionView().setOnClickListener(v -> {
            LegendaDialog legendaDialog = new LegendaDialog(GestioneSaleActivity.this, LegendaDialog.TipoLegenda.SALE, v1 -> {
                updateStatoMenuFilter((int) v1.getTag());
                if (backButton.getTag() instanceof Sala && !isUpdating) {
                    Sala salaThis = (Sala) backButton.getTag();
                    new TavoliLoaderWorker(GestioneSaleActivity.this, salaThis, true).execute();
                }
            });
            legendaDialog.show();
        });
        // Shows or hides the incoming-calls item now that optionMenu exists.
        updateCallIncoming();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Read before the item is known, and only the bookings branch uses it. That branch calls
        // getId on it, so it needs a room to have been loaded.
        Sala salaSelected = ((Sala) backButton.getTag());

        if (id == R.id.action_logout) {
            dbHandler.setLoggedOutCassiere(cassiere.getId());
            ActivityController.goTo(GestioneSaleActivity.this, LoginActivity.class);
        } else if (id == R.id.action_gestione_asporto) {
            // A take-away chosen in the calendar gets a comanda reference from checkUniqIDTavolo
            // and opens in TavoloActivity like a table. openAsporto is cleared as soon as the
            // calendar is shown.
            final AsportoCalendarDialog d = AsportoCalendarDialog.instance(cassiere);
            d.setOnDismissListener(dialog -> {
                if (d.getSelectedAsporto() != null) {
                    Asporto a = d.getSelectedAsporto();
                    a.setRiferimentoComanda(MobiposController.checkUniqIDTavolo(GestioneSaleActivity.this, a, a.getnConto()));
                    Intent i = createIntent(TavoloActivity.class);
                    i.putExtra("SRZ_OBJ_TAVOLO", a);
                    ActivityController.goTo(GestioneSaleActivity.this, i);
                }
            });
            d.show(getSupportFragmentManager());
            openAsporto = false;
        } else if (id == R.id.action_elenco_prenotazioni) {
            // A second request while the planner is still showing is only logged and answered with
            // a toast. Otherwise a new planner opens for the current room's id.
            if (plannerBookingDialog != null && plannerBookingDialog.isShowing()) {
                MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "PIANIFICAZIONE PRENTAZIONE CARICAMENTO DIALOG IN CORSO...");
                Toast.makeText(GestioneSaleActivity.this, R.string.loading, Toast.LENGTH_LONG).show();
            } else {
                plannerBookingDialog = PlannerBookingDialog.instance(cassiere, salaSelected.getId());
                // When the planner returns a booking, the first id in its getIdTavoli list is
                // loaded from the database and goes through clickTavolo, so any pending mode
                // applies to it.
                plannerBookingDialog.setOnDismissListener(dialogInterface -> {
                    if (plannerBookingDialog.getSelected() != null)
                        clickTavolo(dbHandler.getTavoloById(plannerBookingDialog.getSelected().getIdTavoli().get(0)));
                });
                plannerBookingDialog.show(getSupportFragmentManager());
            }
        } else if (id == R.id.action_funzioni) {
            // Shows the functions menu anchored on the toolbar button; each item's action is set
            // in createQuickActionQuick.
            functionsQuickAction.show(findViewById(R.id.action_funzioni));
            functionsQuickAction.setAnimStyle(QuickAction.ANIM_AUTO);
        } else if (id == R.id.action_call)
            openListCall();

        return true;
    }

    private void openListCall() {
        try {
            // With no calls, nothing happens. With one, the popup opens for that number. With
            // several, a list dialog opens and the popup follows only when a number was chosen.
            // Any exception, including JSON access, is only logged.
            JSONArray elenco = MobiposController.GetCallsIncoming(GestioneSaleActivity.this);
            if (elenco.length() > 0) {
                if (elenco.length() > 1) {
                    final CallIncomingDialog d = new CallIncomingDialog(GestioneSaleActivity.this, elenco);
                    d.setOnDismissListener(dialog -> {
                        if (!StringUtils.isEmpty(d.getNumberSelect()))
                            openCallPopUp(d.getNumberSelect());
                    });
                    d.show();
                } else
                    openCallPopUp(elenco.getString(0));
            }
        } catch (Exception e) {
            MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "ERROR - OPEN LIST CALL - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
        }
    }

    /**
     * Returns true when a logout is required after operation ope. The operator is logged out and a
     * password dialog is shown, reusing one already showing, and onCreate then skips its normal
     * room load. A returning operator first sees pending comunicazioni, then is logged in again
     * and the rooms load.
     */
    protected boolean logOutOperatoreByOperation(OpCashierType ope) {
        if(ope != null && pv.logoutCashierByOp(ope)) {
            MainLogger.getInstance(GestioneSaleActivity.this).writeLog("Logout Cassiere : " + cassiere.getId() + " - " + cassiere.getNominativo() + " - dopo operazione : " + ope.getOp());
            dbHandler.setLoggedOutCassiere(cassiere.getId());

            if (operatorePasswordDialog == null || !operatorePasswordDialog.isShowing()) {
                operatorePasswordDialog = new OperatorePasswordDialog(this, false);
                operatorePasswordDialog.show();
            }
            // The dismiss listener is set even on a dialog that was already showing, replacing
            // whatever listener it had. A null getCassiere after dismissal leaves the operator
            // logged out with no rooms loaded.
            operatorePasswordDialog.setOnDismissListener(dialog -> {
                if (operatorePasswordDialog.getCassiere() != null) {
                    cassiere = operatorePasswordDialog.getCassiere();
                    LinkedList<Comunicazione> comunicazioni = dbHandler.getComunicazioniByIdCassiere(operatorePasswordDialog.getCassiere().getId());
                    if (comunicazioni != null && !comunicazioni.isEmpty()) {
                        ComunicazioniDialog comunicazioniDialog = new ComunicazioniDialog(GestioneSaleActivity.this, comunicazioni, operatorePasswordDialog.getCassiere(), true);
                        comunicazioniDialog.setOnDismissListener(dialog1 -> {
                            dbHandler.setLoggedInCassiere(operatorePasswordDialog.getCassiere().getId());
                            new SaleLoaderWorker(GestioneSaleActivity.this).execute();
                        });
                        comunicazioniDialog.show();
                    } else {
                        dbHandler.setLoggedInCassiere(operatorePasswordDialog.getCassiere().getId());
                        new SaleLoaderWorker(GestioneSaleActivity.this).execute();
                    }
                }
            });
            return true;
        } return false;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.nav_send_report) {
            // The report is sent by TransferRSEWorker only if connectivity is available when the
            // user confirms. Otherwise an info message is shown instead.
            ConfirmDialog confirmDialog = new ConfirmDialog(GestioneSaleActivity.this, getResources().getString(R.string.ma_str36), getResources().getString(R.string.ma_str37) + "\n\n" + getResources().getString(R.string.ma_str38));
            confirmDialog.setPositiveButton(getResources().getString(R.string.ma_str39), v -> {
                if (Utils.checkConnectivity(GestioneSaleActivity.this)) new TransferRSEWorker(GestioneSaleActivity.this, ao).execute();
                else MessageController.generateMessage(GestioneSaleActivity.this, DialogType.INFO, getResources().getString(R.string.warning), getResources().getString(R.string.ma_str40));
            });
            confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
            confirmDialog.show();
        } else if (id == R.id.nav_gestione_estore) {
            MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "APERTURA PIANIFICAZIONE DELIVERY " + getResources().getString(R.string.app_name));
            MenuEstoreDialog menuEstorePlannerDialog = new MenuEstoreDialog(GestioneSaleActivity.this, cassiere, ao);
            menuEstorePlannerDialog.setOnDismissListener(dialogInterface -> MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "CHIUSURA PIANIFICAZIONE DELIVERY " + getResources().getString(R.string.app_name)));
            menuEstorePlannerDialog.show();
        } else if (id == R.id.nav_gestione_estore_channels) {
            MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "APERTURA PIANIFICAZIONE DELIVERY ALTRE PIATTAFORME");
            MenuEstoreOtherChannelsDialog menuEstorePlannerOtherChannels = new MenuEstoreOtherChannelsDialog(GestioneSaleActivity.this, cassiere, ao);
            menuEstorePlannerOtherChannels.setOnDismissListener(dialog -> MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "CHIUSURA PIANIFICAZIONE DELIVERY ALTRE PIATTAFORME"));
            menuEstorePlannerOtherChannels.show();
        } else if (id == R.id.nav_elenco_kiosk) {
            MenuKioskDialog menuKioskDialog = new MenuKioskDialog(GestioneSaleActivity.this, cassiere);
            menuKioskDialog.show();
        } else if (id == R.id.nav_kioproducts_availability) {
            AvailabilityKioskProductsDialog availabilityKiosk = new AvailabilityKioskProductsDialog(GestioneSaleActivity.this, cassiere);
            availabilityKiosk.show();
        } else if (id == R.id.nav_orderproducts_availability) {
            AvailabilityProductsComandaDialog availabilityProductsComandaDialog = new AvailabilityProductsComandaDialog(GestioneSaleActivity.this, cassiere);
            availabilityProductsComandaDialog.show();
        } else if (id == R.id.nav_comande_availability) {
            AvailabilityComandePrintersDialog availabilityComandePrintersDialog = new AvailabilityComandePrintersDialog(GestioneSaleActivity.this, cassiere);
            availabilityComandePrintersDialog.show();
        } else if (id == R.id.nav_ristomenuproducts_availability) {
            AvailabilityMenuProductsDialog availabilityMenuProductsDialog = new AvailabilityMenuProductsDialog(GestioneSaleActivity.this, cassiere);
            availabilityMenuProductsDialog.show();
        } else if (id == R.id.nav_documenti) {
            MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "Consultazione Documenti.");
            ActivityController.goTo(GestioneSaleActivity.this, createIntent(DocumentiActivity.class, thisTavolo));
        } else if (id == R.id.nav_gestione_scarto) {
            ActivityController.goTo(GestioneSaleActivity.this, createIntent(MovimentiScartoActivity.class));
        } else if (id == R.id.nav_gestione_magazzino) {
            ActivityController.goTo(GestioneSaleActivity.this, createIntent(MovimentiMagazzinoActivity.class));
        } else if (id == R.id.nav_settings) {
            // Settings open with the last printable document from dbHandler.getLastVenbanPrintable
            // and the current operator.
            SettingsDialog.instance(dbHandler.getLastVenbanPrintable(), cassiere, null).show(getSupportFragmentManager());
        } else if (id == R.id.nav_sync_button_images) {
            ConfirmDialog d = new ConfirmDialog(this);
            d.setTitle(R.string.ma_str45);
            d.setSubtitle(R.string.ma_str46);
            d.setPositiveButton(R.string.yes, v -> new ButtonImagesSyncWorker(this).execute());
            d.setNegativeButton(R.string.no, null);
            d.show();
        } else if (id == R.id.nav_movimenti) {
            ActivityController.goTo(GestioneSaleActivity.this, createIntent(MovimentiVenbanActivity.class));
        } else if (id == R.id.nav_fatture) {
            ActivityController.goTo(GestioneSaleActivity.this, createIntent(FattureActivity.class));
        } else if (id == R.id.nav_comunicazioni) {
            ActivityController.goTo(GestioneSaleActivity.this, createIntent(ComunicazioniActivity.class));
        } else if (id == R.id.nav_fatture_riepilogative) {
            ActivityController.goTo(GestioneSaleActivity.this, createIntent(FatturaRiepilogativaActivity.class));
        } else if (id == R.id.nav_import_db || id == R.id.nav_backup) {
            // Backup and database import share one path behind a password dialog compared with
            // MobiposController.getCodiceSegreto(). After a completed backup or recovery the app
            // goes back to SplashScreen.
            UIController.createCustomPasswordDialog(GestioneSaleActivity.this, "Backup Recovery", MobiposController.getCodiceSegreto(), v -> {
                BackupRecoveryDialog backupRecoveryDialog = new BackupRecoveryDialog(GestioneSaleActivity.this, cassiere, fileManagerController);
                backupRecoveryDialog.setOnDismissListener(dialog -> {
                    if (backupRecoveryDialog.isBackupCompleted())
                        ActivityController.goTo(GestioneSaleActivity.this, SplashScreen.class);
                });
                backupRecoveryDialog.show();
            }).show();
        } else if (id == R.id.nav_rapporto_finanziario) {
            RFChoiceDialog rfChoiceDialog = new RFChoiceDialog(GestioneSaleActivity.this);
            rfChoiceDialog.setOnDismissListener(dialog -> {
                // A selection of -1 means no report type was picked. With getDistintaRF, the
                // DistintaCassaDialog comes first and the report opens whenever it is dismissed,
                // passing the chosen type as the type extra.
                if (rfChoiceDialog.getSelected() != -1) {
                    if (cassiere.getDistintaRF()) {
                        DistintaCassaDialog d1 = new DistintaCassaDialog(GestioneSaleActivity.this, cassiere, "RF");
                        d1.setOnDismissListener(dialog1 -> {
                            MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "Consultazione Rapporto Finanziario.");
                            Intent i = createIntent(RapportoFinanziarioActivity.class);
                            i.putExtra("type", rfChoiceDialog.getSelected());
                            ActivityController.goTo(GestioneSaleActivity.this, i);
                        });
                        d1.show();
                    } else {
                        MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "Consultazione Rapporto Finanziario.");
                        Intent i = createIntent(RapportoFinanziarioActivity.class);
                        i.putExtra("type", rfChoiceDialog.getSelected());
                        ActivityController.goTo(GestioneSaleActivity.this, i);
                    }
                }
            });
            rfChoiceDialog.show();
        } else if (id == R.id.nav_info) {
            InfoDialog infoDialog = new InfoDialog(GestioneSaleActivity.this, ao);
            infoDialog.show();
        } else if (id == R.id.nav_controllo_esistenza) {
            ControlloEsistenzaDialog controlloEsistenzaDialog = new ControlloEsistenzaDialog(GestioneSaleActivity.this, cassiere);
            controlloEsistenzaDialog.show();
        } else if (id == R.id.nav_erease_table) {
            // Any dismissal of the database dialog sends the app to SplashScreen, whether or not
            // tables were erased.
            DatabaseDialog d1 = new DatabaseDialog(this, cassiere);
            d1.setOnDismissListener(dialog -> ActivityController.goTo(GestioneSaleActivity.this, SplashScreen.class));
            d1.show();
        } else if (id == R.id.nav_func_cassa) {
            CashRegisterFunctionsOp cashregOp = new CashRegisterFunctionsOp(this, cassiere);
            cashregOp.show();
        } else if (id == R.id.axon_configurazione) {
            OpenAxonConfigurazione();
        }
        // The drawer always closes, and false is returned, so the tapped item is not marked as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return false;
    }

    protected void openCallPopUp(String number) {

        // The popup needs either booking rights (getNewPrenotazione and getPrenotaTavolo) or
        // take-away handling enabled. It is also skipped while another call popup is showing, so a
        // second call waits in the list.
        boolean bookingPermission = (this.cassiere != null && this.cassiere.getNewPrenotazione() && this.cassiere.getPrenotaTavolo());
        boolean asportoPermission = (this.pc != null && this.pc.getGestioneAsporto(pv, this));
        if(callPopupWindow != null && callPopupWindow.isShowing() || (!bookingPermission && !asportoPermission))
            return;

        callPopupWindow = new CallPopupWindow(GestioneSaleActivity.this, number, bookingPermission, asportoPermission);
        callPopupWindow.showAtLocation(GestioneSaleActivity.this.getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
        // On dismiss the popup's chosen operation decides the next step. CLOSE removes the number
        // from the stored calls and refreshes the menu item. ASPORTO creates a take-away for the
        // caller and opens it. PRENOTAZIONE opens a new booking.
        callPopupWindow.setOnDismissListener(() -> {
            switch (callPopupWindow.getOperationCall()) {
                case CLOSE: {
                    MobiposController.RemoveCallIncoming(GestioneSaleActivity.this, number);
                    updateCallIncoming();
                    break;
                }
                case ASPORTO: {
                    // The new take-away gets a comanda reference like any table before
                    // TavoloActivity opens. A null getAsporto after the dialog means nothing was
                    // created.
                    NewOrEditAsportoDialog a = NewOrEditAsportoDialog.instance(this.cassiere, callPopupWindow.getCliente(), callPopupWindow.getNumber(), null);
                    a.setOnDismissListener(dialog -> {
                        if (a.getAsporto() != null) {
                            Asporto inserted = a.getAsporto();
                            inserted.setRiferimentoComanda(MobiposController.checkUniqIDTavolo(GestioneSaleActivity.this, inserted, inserted.getnConto()));
                            ActivityController.goTo(GestioneSaleActivity.this, createIntent(TavoloActivity.class, inserted));
                        }
                    });
                    a.show(getSupportFragmentManager());
                    break;
                }
                case PRENOTAZIONE: {
                    NewOrEditPrenotazioneDialog.instance(this.cassiere, callPopupWindow.getCliente(), callPopupWindow.getNumber()).show(getSupportFragmentManager());
                    break;
                }
            }
        });
    }

    private void closeApp() {
        // finish is called only after the operator confirms.
        ConfirmDialog confirmDialog = new ConfirmDialog(GestioneSaleActivity.this, R.string.warning, R.string.closeApp);
        confirmDialog.setPositiveButton(R.string.yes, v -> finish());
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press, not only Back, goes to the close confirmation. Returning false reports
        // the key as not handled.
        closeApp();
        return false;
    }

    private void launchRemoteTables(String operation, Tavolo tavolo) {
        // operation is one of N, E or D as passed by the table menus. A null table or empty
        // operation does nothing. On success both containers are emptied and the room in
        // backButton's tag reloads without checking isUpdating.
        if (tavolo != null && !StringUtils.isEmpty(operation)) {
            new RemoteTablesWorker(GestioneSaleActivity.this, operation, tavolo, ao, new ICommunication() {
                @Override
                public void SuccessCommunication() {
                    tableLayout.removeAllViews();
                    llRelative.removeAllViews();
                    new TavoliLoaderWorker(GestioneSaleActivity.this, (Sala) backButton.getTag(), false).execute();
                }

                @Override
                public void ErrorCommunication(int code) {
                    // Error codes from the worker: -8 means the table already exists, -3 shows the
                    // connectivity message, and any other code shows a generic error.
                    switch (code) {
                        case -8:
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.warning, R.string.addTavoloAlreadyCreated);
                            break;
                        case -3:
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.warning, R.string.connectivity_check);
                            break;
                        default:
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.warning, R.string.generic_error);
                            break;
                    }
                }
            }).execute();
        }
    }

    private void launchRemoteRooms(String operation, Sala sala) {
        // Same contract as launchRemoteTables for rooms. Success restarts this activity through an
        // intent to itself, which rebuilds the strip instead of patching it.
        if (sala != null && !StringUtils.isEmpty(operation)) {
            new RemoteRoomsWorker(GestioneSaleActivity.this, operation, sala, ao, new ICommunication() {
                @Override
                public void SuccessCommunication() {
                    ActivityController.goTo(GestioneSaleActivity.this, createIntent(GestioneSaleActivity.class));
                }

                @Override
                public void ErrorCommunication(int code) {
                    switch (code) {
                        case -8:
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.warning, R.string.addSalaAlreadyCreated);
                            break;
                        case -3:
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.warning, R.string.connectivity_check);
                            break;
                        default:
                            MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.warning, R.string.generic_error);
                            break;
                    }
                }
            }).execute();
        }
    }

    /**
     * Loads one room's tables. onPreExecute shows progress, sets isUpdating, marks the room in the
     * strip, clears both containers and sets the background. doInBackground reads totals and
     * publishes each drawable table so views are added one by one on the UI thread. onPostExecute
     * fills the totals and reports the result and any warnings.
     */
    private class TavoliLoaderWorker extends AsyncTask<Void, Tavolo, Integer> {

        /**
         * When false, a finished load with tables also sends a sharing refresh request if room
         * sharing is active, and collects the desks' status for onPostExecute.
         */
        private final boolean getSharedStatus;
        private final int dimTav;
        private final Sala salaSelected;
        private CustomProgressDialog pd;
        private final Context mContext;
        private boolean someoneNotConfigure;
        private HashMap<PuntoCassa, StatoComunicazioneSale> statusCassa;

        private int numTavoliTotali, numTavoliOccupati, numCoperti;
        private double totaleTavoli;

        public TavoliLoaderWorker(Context mContext, Sala s, boolean getSharedStatus) {
            this.mContext = mContext;
            this.statusCassa = new HashMap<>();
            // Grid cell size is an eighth of the grid's current width minus 6 pixels, using
            // integer division. Example: a width of 800 gives 100 - 6 = 94. The value is fixed
            // when the worker is created.
            dimTav = (tableLayout.getWidth() / 8) - 6;
            salaSelected = s;
            this.getSharedStatus = getSharedStatus;
        }

        @Override
        protected void onPreExecute() {
            try {
                pd = new CustomProgressDialog(mContext);
                pd.setTitle(R.string.waiting);
                pd.setMessage(R.string.loadingTavoli);
                pd.show();

                // Set on the UI thread before any background work, so callers checking !isUpdating
                // ignore further load requests. The loop below then marks as activated only the
                // strip entry whose tag equals the loaded Sala.
                isUpdating = true;

                //Selected Layout
                for (int i = 0; i < scrollElencoSale.getChildCount(); i++)
                    scrollElencoSale.getChildAt(i).setActivated(scrollElencoSale.getChildAt(i).getTag().equals(salaSelected));

                tableLayout.removeAllViews();
                llRelative.removeAllViews();
                llRelative.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));
                llRelative.setClickable(false);
                // A background image is set only when the room has a CFLayout with a non-empty
                // image string. Otherwise the floor area stays transparent.
                if (salaSelected.getCfLayout() != null && !salaSelected.getCfLayout().getImg().isEmpty())
                    loadBackgroundRelative(salaSelected.getCfLayout().getImg());
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }

        @Override
        protected void onProgressUpdate(Tavolo... values) {

            super.onProgressUpdate(values);

            // Without a CFLayout, the table goes into the grid at dimTav size. With one, it goes
            // into llRelative placed from the layout and the CFTavolo matched in doInBackground,
            // with its selection cleared. Both get the shared tap and long-press listeners.
            if (values[0] != null) {
                TavoloLayout tavoloGroup;
                if (salaSelected.getCfLayout() == null) {
                    tavoloGroup = new TavoloLayout(mContext, values[0], dimTav, pc.isAvanzaTurnoComanda());
                    tableLayout.addView(tavoloGroup);
                } else {
                    tavoloGroup = new TavoloLayout(mContext, values[0], salaSelected.getCfLayout(), pc.isAvanzaTurnoComanda());
                    tavoloGroup.selectedTavolo(false);
                    llRelative.addView(tavoloGroup);
                }
                tavoloGroup.setOnClickListener(tavoliClickHanlder);
                tavoloGroup.setOnLongClickListener(tavoliLongClickHandler);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Starts at 500, which is what is returned if an exception occurs. 404 means the query
            // found no tables for this room and filter, and 200 means tables were found.
            int esito = 500;
            try {
                if(pv.isActiveCondividiSale(mContext))
                    Thread.sleep(300);

                dbHandler.setLockForSala(salaSelected.getId(), false);
                // These totals are computed for the whole room and ignore tavoloFilter. The panel
                // keeps whole-room numbers while the view shows only the filtered tables.
                numTavoliTotali = dbHandler.getNumTavoliBySala(salaSelected.getId());
                numTavoliOccupati = dbHandler.getNumTavoliOccupatiBySala(salaSelected.getId());
                totaleTavoli = dbHandler.getTotaleOccupatoTavoliBySala(salaSelected.getId());
                numCoperti = dbHandler.getCopertiBySala(salaSelected.getId());
                ArrayList<Tavolo> tavoli = dbHandler.getTavoliByIdSala(salaSelected.getId(), tavoloFilter);
                if (!tavoli.isEmpty()) {
                    for(Tavolo t : tavoli) {
                        // With a layout, a table is drawn only if its id matches a CFTavolo in the
                        // layout, which is attached to it. Unmatched tables are skipped and set
                        // someoneNotConfigure. Example: a layout for tables 1 and 2 in a room with
                        // tables 1, 2 and 3 draws two and warns afterwards.
                        if (salaSelected.getCfLayout() != null) {
                            boolean canDraw = false;
                            for(CFTavolo cft : salaSelected.getCfLayout().getCfTavoli()) {
                                if(t.getId() == cft.getIdTavolo()) {
                                    t.setCfTavolo(cft);
                                    canDraw = true;
                                    break;
                                }
                            }
                            if(canDraw)
                                publishProgress(t);
                            else someoneNotConfigure = true;
                        } else publishProgress(t);
                    }

                    // The sharing refresh is sent only after all tables were published, and only
                    // when tables exist. The returned status map is checked in onPostExecute.
                    if(pv.isActiveCondividiSale(mContext) && !getSharedStatus)
                        statusCassa = SaleController.sendUpdateUIGestioneSaleRequestSocket(mContext, pc, salaSelected);
                    esito = 200;
                } else esito = 404;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("ERROR - TAVOLI LOADER WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            }
            return esito;
        }

        @Override
        protected void onPostExecute(Integer response) {
            try {
                int esito = response;
                llTotaliSale.setVisibility(View.VISIBLE);
                // Occupancy shows as occupied over total, for example 3 / 12. The closed-table
                // totals come from closTavolo, or stay blank when none is stored.
                txtNumOccupati.setText(numTavoliOccupati + " / " + numTavoliTotali);
                txtTotaleOccupati.setText(Utils.decimalFormat(totaleTavoli));
                txtTotaleCoperti.setText(String.valueOf(numCoperti));
                if(closTavolo != null) {
                    txtTotTavChiuso.setText(closTavolo.getTotaleStr());
                    txtTotTavResto.setText(closTavolo.getRestoStr());
                } else {
                    txtTotTavChiuso.setText("");
                    txtTotTavResto.setText("");
                }

                if (pd != null && pd.isShowing())
                    pd.dismiss();

                switch (esito) {
                    case 200:
                        break;
                    case 404:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noTavoliInSala);
                        break;
                    case 500:
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorLoadingTavoli);
                        break;
                    case 504: {
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.verifyPuntiCassa);
                    }
                    break;
                }
                // Any non-empty status text from the sharing refresh goes to checkErrorSale, even
                // when the load itself succeeded.
                if(!SaleController.concactStatusComSale(mContext, statusCassa).isEmpty())
                    checkErrorSale(statusCassa);
                // The unconfigured-tables popup is created only when none exists or the last one
                // was closed, so repeated loads do not stack popups.
                if(someoneNotConfigure && (customPopupNoTav == null || !customPopupNoTav.isShowing())) {
                    customPopupNoTav = new CustomPopupWindow(mContext, getResources().getString(R.string.warning), getResources().getString(R.string.noConfigurationTavoli), 0);
                    customPopupNoTav.showAtLocation(GestioneSaleActivity.this.getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                }
                // Cleared last in the try block, after dialogs and messages, so callers can start
                // loads again.
                isUpdating = false;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    /**
     * Builds the strip of rooms for ao.getIdPuntoVendita() visible to the operator, then loads the
     * tables of the room saved as ULTIMA_SALA, or of the first room.
     */
    private class SaleLoaderWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;
        private ArrayList<Sala> saleArray;
        private int lastIndex = 0;

        public SaleLoaderWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            // Refreshes the sharing button and take-away menu item, then empties the strip before
            // it is rebuilt.
            checkActiveSale();
            scrollElencoSale.removeAllViews();
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingSale);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean result = false;
            try {
                Thread.sleep(200);
                saleArray = dbHandler.getAllSale(ao.getIdPuntoVendita(), cassiere);
                // If no room matches the saved id, lastIndex stays 0, so the first room in the
                // list is loaded.
                int idSala = (int) Utils.LoadPreferences("ULTIMA_SALA", mContext, "int");
                if (saleArray != null) {
                    // The strip views are built in a block posted to the main thread before
                    // doInBackground returns. That block runs before onPostExecute, which relies
                    // on the lastIndex set here.
                    runOnUiThread(() -> {
                        int count = 0;
                        for (final Sala sl : saleArray) {
                            try {
                                // A layout file named jsSala plus the room id plus .json, for
                                // example jsSala3.json for room 3, supplies the CFSala from its
                                // sala object. A malformed file is logged and that room shows as a
                                // plain grid.
                                File layoutFile = new File(fileManagerController.getSaleDir() + "jsSala" + sl.getId() + ".json");
                                if (layoutFile.exists()) {
                                    JSONObject jsonObject = new JSONObject(Utils.readJSONFileContent(layoutFile));
                                    sl.setCfLayout(new CFSala(jsonObject.getJSONObject("sala")));
                                }
                            } catch (JSONException e) {
                                DebugLogger.getInstance().writeException(e);
                            }
                            if (sl.getId() == idSala) lastIndex = count;
                            // -1 is passed when pv.canShowCoperti() is false. Otherwise the covers
                            // closed today in that room are passed to the strip entry.
                            int coperti = -1;
                            if(pv.canShowCoperti())
                                coperti = dbHandler.getCopertiChiusyTodayBySala(sl.getId());
                            LinearSala b = new LinearSala(mContext, sl, coperti);
                            b.setOnClickListener(saleClickHandler);
                            b.setOnLongClickListener(saleLongClickHandler);
                            scrollElencoSale.addView(b);
                            count++;
                        }
                    });
                    result = true;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("ERROR - SALE LOADER WORKER - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // A false result shows the loading error. With rooms, the remembered one is stored in
            // backButton's tag and loaded. An empty room list, or a table load already running,
            // shows the noSale message, whose button opens the banco.
            if (pd.isShowing())
                pd.dismiss();

            if (!result)
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorLoadingSale);
            else {
                if (!saleArray.isEmpty() && !isUpdating) {
                    backButton.setTag(saleArray.get(lastIndex));
                    new TavoliLoaderWorker(mContext, saleArray.get(lastIndex), false).execute();
                } else
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.noSale, v -> openBanco());
            }
        }
    }

    /**
     * Moves the content of tavoloSorgente to tavoloDestinazione in the database, prints move
     * slips, updates sharing and online bookings, and then may ask to reprice the destination with
     * its room's current listino.
     */
    private class SpostaTavoloWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private HashMap<PuntoCassa, StatoComunicazioneSale> statusPc;
        private CustomProgressDialog pd;
        private Sala salaDest, salaSorgente;

        public SpostaTavoloWorker(Context mContext) {
            this.mContext = mContext;
            this.statusPc = new HashMap<>();
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(getResources().getString(R.string.moveTavLoading, tavoloSorgente.getDescrizione(), tavoloDestinazione.getDescrizione()));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                boolean q = dbHandler.spostaTavolo(tavoloSorgente, tavoloDestinazione);
                //Spostatavolo tallon
                if (q) {
                    // Slips are printed only when pc.getOpSpostaTavolo() is above zero. One is
                    // printed for each StpComanda found for the destination's comande under
                    // pc.getId().
                    if (pc.getOpSpostaTavolo() > 0) {
                        for(StpComanda s : dbHandler.getStpComande(dbHandler.getIdSTPComande(tavoloDestinazione.getId(), tavoloDestinazione.getIdSala(), tavoloDestinazione.getnConto(), true), pc.getId()))
                            new TermicPrinter(mContext, s).spostaTavoloTallon(cassiere, tavoloSorgente, tavoloDestinazione, 1);
                    }

                    salaDest = dbHandler.getSalaById(tavoloDestinazione.getIdSala());
                    salaSorgente = dbHandler.getSalaById(tavoloSorgente.getIdSala());
                    // A move across rooms with sharing active sends a refresh request for the
                    // source room. Its status decides in onPostExecute whether the move ends with
                    // an error report.
                    if(salaDest.getId() != salaSorgente.getId() && pv.isActiveCondividiSale(mContext))
                        statusPc = SaleController.sendUpdateUIGestioneSaleRequestSocket(mContext, pc, salaSorgente);

                    //move tavolo for booking
                    if(tavoloSorgente.currentBooking() > 0) {
                        if(MobiAPIController.SpostaTavoloBooking(mContext, cassiere, tavoloDestinazione, tavoloSorgente.currentBooking()).getHttpCode() == 200) {
                            BookingOnline b = dbHandler.getBooking(tavoloSorgente.currentBooking());
                            b.getIdTavoli().clear();
                            b.getIdTavoli().add((long) tavoloDestinazione.getId());
                            dbHandler.newOrEditBooking(b);
                        }
                    }
                    return true;
                } else return false;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A failed move shows an error that resets the mode on its button. A sharing status
            // error is reported and resets the mode at once.
            if (pd.isShowing()) pd.dismiss();
            if (!result)
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.moveTavLoadingError, v -> resetFunction());
            else {
                if(!SaleController.concactStatusComSale(mContext, statusPc).isEmpty()) {
                    checkErrorSale(statusPc);
                    resetFunction();
                } else {
                    // The listino in force is the current PianificazioneListini's when one exists
                    // and differs from the room's getIdListino. Otherwise it is the room's own.
                    PianificazioneListini p = dbHandler.getPianificazioneCurrent(salaDest.getId());
                    int listinoId = salaDest.getIdListino();
                    if(p != null && salaDest.getIdListino() != p.getIdListino()) {
                        listinoId = p.getIdListino();
                    }

                    //Check different listino from destinatario to sorgente
                    if (!dbHandler.checkDifferentListinoMovRisto(tavoloDestinazione.getId(), tavoloDestinazione.getIdSala(), 0, listinoId) && Utils.substract(salaSorgente.getCoperto(), salaDest.getCoperto()) == 0) {
                        complete();
                    } else {
                        ConfirmDialog confirmDialog = new ConfirmDialog(mContext, getResources().getString(R.string.warning), getResources().getString(R.string.reloadListini, dbHandler.getListinoById(listinoId).getDescrizione()));
                        final int listino = listinoId;
                        confirmDialog.setPositiveButton(R.string.yes, v -> {
                            // Repricing rewrites the destination's movements with conto 0 to the
                            // chosen listino and runs checkValueConti. Answering no completes the
                            // move with the old prices.
                            dbHandler.updateListinoMovimenti(tavoloDestinazione.getId(), tavoloDestinazione.getIdSala(), 0, listino);
                            dbHandler.checkValueConti(tavoloDestinazione.getId(), tavoloDestinazione.getIdSala(), 0L);
                            complete();
                        });
                        confirmDialog.setNegativeButton(R.string.no, v -> complete());
                        confirmDialog.show();
                    }
                }
            }
        }

        private void complete() {
            // Logs the source id and the destination object before resetFunction nulls them. The
            // room reloads only after the success message is acknowledged.
            MainLogger.getInstance(mContext).writeLog(cassiere, "OPERAZIONE -> SPOSTA TAVOLO : DA " + tavoloSorgente.getId() + " A" + tavoloDestinazione);
            resetFunction();
            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.moveTavLoadingCompleted, v -> {
                if (backButton.getTag() instanceof Sala)
                    new TavoliLoaderWorker(mContext, (Sala) backButton.getTag(), false).execute();
            });
        }
    }

    /**
     * Joins tavoloSorgente and tavoloDestinazione in the database. A booking on either table is
     * moved online to both tables.
     */
    private class UnisciTavoloWorker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;

        public UnisciTavoloWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(getResources().getString(R.string.joinTavLoading, tavoloSorgente.getDescrizione(), tavoloDestinazione.getDescrizione()));
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // The source's booking wins. Example: a source with 0 and a destination with 22
                // gives 22, and a source with 15 gives 15 whatever the destination has.
                long idBooking = tavoloSorgente.currentBooking() == 0 ? tavoloDestinazione.currentBooking() : tavoloSorgente.currentBooking();
                boolean res = dbHandler.unisciTavoli(tavoloSorgente, tavoloDestinazione, idBooking);

                if(idBooking > 0) {
                    //move tavoli for online booking
                    JSONArray tables = new JSONArray();
                    tables.put(tavoloSorgente.getId());
                    tables.put(tavoloDestinazione.getId());
                    // The online call lists both table ids. Its response is not examined, so the
                    // result depends only on the database join.
                    MobiAPIController.SpostaTavoloBooking(mContext, cassiere, tables, idBooking);
                }
                return res;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (pd.isShowing()) pd.dismiss();
            // Logged before resetFunction, which nulls the picked tables. The room reloads only
            // after the success message is acknowledged.
            MainLogger.getInstance(mContext).writeLog(cassiere, "OPERAZIONE -> UNISCI TAVOLO : " + tavoloSorgente.getId() + " + " + tavoloDestinazione);
            resetFunction();

            if (!result)
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.joinTavLoadingError);
            else {
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.joinTavLoadingCompleted, v -> {
                    if (backButton.getTag() instanceof Sala)
                        new TavoliLoaderWorker(mContext, (Sala) backButton.getTag(), false).execute();
                });
            }
        }
    }

    /**
     * Empties every table of one room, recording a cancellation for each table with movements. It
     * cancels linked cloud orders, and when sharing is active it first tells the other desks, then
     * reloads.
     */
    private class SvuotaTavoliWorker extends AsyncTask<Void, Integer, Boolean> {

        private final Context mContext;
        private final Sala sala;
        private final String motivazione;
        private CustomProgressDialog pd;

        public SvuotaTavoliWorker(Context mContext, Sala s, String motivazione) {
            this.mContext = mContext;
            this.sala = s;
            this.motivazione = motivazione;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... step) {
            super.onProgressUpdate(step);
            switch (step[0]) {
                case 1:
                    pd.setMessage(R.string.loadingOperation);
                    break;
                case 2:
                    pd.setMessage(R.string.loadingMovCasse);
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // All tables of the room are read, with no state filter, so hidden tables are
                // emptied too.
                ArrayList<Tavolo> tavoliSala = dbHandler.getTavoliByIdSala(sala.getId());
                // With sharing active, the progress text switches to the desks message,
                // SaleController.sincronizzaTavoliEMovimentiSocket is called with false for this
                // room, and the worker waits 1500 ms before emptying.
                if(pv.isActiveCondividiSale(mContext)) {
                    //Write to all pc that sale on point is disable
                    publishProgress(2);
                    SaleController.sincronizzaTavoliEMovimentiSocket(mContext, false, GestioneSaleActivity.this.pc, sala.getId());
                    Thread.sleep(1500);
                }
                if (tavoliSala != null) {
                    for (Tavolo t : tavoliSala) {
                        //Chiudi ordini Estore
                        new UpdateInConsegnaOrdineWorker(dbHandler.getListCloudOrdini(t.getId(), 0L), mContext, dbHandler, cassiere, UpdateInConsegnaOrdineWorker.TypeUpdate.CANCELLATO).execute();
                        //Check movimenti presenti
                        ArrayList<MovimentoRisto> movimenti = dbHandler.getMovimentBy(t.getId(), t.getIdSala(), 0).toValueList();
                        // Only tables with movements get an AnnulloConto. Unlike svuotaTavolo, it
                        // passes 0 instead of the operator id and 3 instead of 2 as its last
                        // argument.
                        if (!movimenti.isEmpty()) {
                            AnnulloConto annulloConto = new AnnulloConto(ao, t, 0, "", 0, 0, motivazione, cassiere.getNominativo(), 0, 3);
                            for(MovimentoRisto mr : movimenti)
                                annulloConto.addRiga(new AnnulloContoRiga(0L, mr.getIdProdotto(), mr.getQty(), mr.getPrezzo(), mr.getPrezzoScontato(), mr.getSconto(), mr.getTotale(), mr.getTipo()));
                            dbHandler.newAnnulloConto(annulloConto);
                        }

                        // Joined tables use the joined variant with both ids, as in svuotaTavolo.
                        if(t.getIdUnitoDestinatario() == 0)
                            dbHandler.svuotaTavoloAndSetLibero(t.getId(), t.getIdSala(), true, 1);
                        else dbHandler.svuotaTavoloAndSetLiberoUnito(t.getIdUnitoDestinatario(), t.getIdUnitoSorgente(), t.getIdSala(), true);

                        //Verify and delete on table conto romana
                        dbHandler.deleteOnCompleteContoRomana(t, 0);
                    }
                    // After every table is emptied, the ContatoreComande preference is set back to
                    // 0.
                    Utils.SavePreference("ContatoreComande", 0L, mContext);
                    return true;
                }
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
            // false is returned when getTavoliByIdSala gives null or any step throws. Tables
            // already emptied before an exception stay emptied.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean r) {
            if (pd.isShowing())
                pd.dismiss();
            // Success resets the mode, logs the room, and reloads the current room without
            // checking isUpdating. Failure only shows a generic error.
            if (r) {
                resetFunction();
                MainLogger.getInstance(mContext).writeLog(cassiere, "OPERAZIONE -> SVUOTA TUTTI I TAVOLI : DALLA SALA " + sala.getDescrizione() + " (" + sala.getId() + ")");
                if (backButton.getTag() instanceof Sala)
                    new TavoliLoaderWorker(mContext, (Sala) backButton.getTag(), false).execute();
            } else
                MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }

    /*RECEIVER SECTION*/

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUIEvent event) {
        // Handles event-bus refreshes on the main thread. The message is JSON whose Action picks
        // the branch: 23 reloads, 4 shows the messages bell, 3 shows the order notification, 26
        // opens a call popup, and 27 closes it. Other values go to the superclass, and any
        // exception, including malformed JSON, is logged.
        try {
            JSONObject dataUI = new JSONObject(event.getMessage());
            int tipo = dataUI.getInt("Action");
            switch(tipo) {
                case 23: {
                    if(backButton.getTag() instanceof Sala && !isUpdating) {
                        Sala salaThis = (Sala) backButton.getTag();
                        // An idSala of 0 in Data reloads whatever room is current, and any other
                        // id reloads only when it matches. Data's sharedStatus becomes the
                        // loader's getSharedStatus, so a refresh started by another desk can avoid
                        // sending its own request back.
                        if(dataUI.getJSONObject("Data").getInt("idSala") == 0 || salaThis.getId() == dataUI.getJSONObject("Data").getInt("idSala"))
                            new TavoliLoaderWorker(GestioneSaleActivity.this, salaThis, dataUI.getJSONObject("Data").getBoolean("sharedStatus")).execute();
                    }
                    // These two run even when no reload started, for example while a load is
                    // already running.
                    checkAndupdateAsportoDialog();
                    checkActiveSale();
                    break;
                }
                case 4: {
                    // The bell appears only if the operator has comunicazioni. Its click reads
                    // them again, so messages already handled elsewhere are not shown, and the
                    // bell hides when the dialog closes.
                    LinkedList<Comunicazione> comunicazioni = dbHandler.getComunicazioniByIdCassiere(cassiere.getId());
                    if (comunicazioni != null && !comunicazioni.isEmpty()) {
                        optionMenu.findItem(R.id.item_notification).setVisible(true);
                        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                        LinearLayout notification = (LinearLayout) optionMenu.findItem(R.id.item_notification).getActionView();
                        if (notification != null) {
                            ImageView img = notification.findViewById(R.id.bell);
                            img.setOnClickListener(v -> {
                                LinkedList<Comunicazione> refreshedComunicazioni = dbHandler.getComunicazioniByIdCassiere(cassiere.getId());
                                if(refreshedComunicazioni != null && !refreshedComunicazioni.isEmpty()) {
                                    ComunicazioniDialog comunicazioniModal = new ComunicazioniDialog(GestioneSaleActivity.this, refreshedComunicazioni, cassiere, true);
                                    comunicazioniModal.setOnDismissListener(dialogInterface -> optionMenu.findItem(R.id.item_notification).setVisible(false));
                                    comunicazioniModal.show();
                                }
                            });
                            img.startAnimation(startAnimation);
                        }
                    }
                    break;
                }
                case 3: {
                    // Order notifications show only to operators with getGestioneOrdiniEstore.
                    // Data's Tipo is an index into TipoOrdineCloud.values(), and an index outside
                    // that range throws into the catch below.
                    if (cassiere.getGestioneOrdiniEstore()) {
                        JSONObject jsonObject = dataUI.getJSONObject("Data");
                        TipoOrdineCloud tipo_ordine = TipoOrdineCloud.values()[jsonObject.getInt("Tipo")];

                        optionMenu.findItem(R.id.item_delivery_notification).setVisible(true);
                        Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                        LinearLayout notification = (LinearLayout) optionMenu.findItem(R.id.item_delivery_notification).getActionView();

                        ImageView img = notification.findViewById(R.id.takeAway);

                        //open dialog on click selector
                        View.OnClickListener l1 = v -> {
                            // Digital-menu orders open the self-order list. Other order types open
                            // either the estore list or the calendar, by the dialog_ordini
                            // preference: 0 gives the list, anything else the calendar. The icon
                            // hides when the dialog closes.
                            if(tipo_ordine == TipoOrdineCloud.MENU_DIGITALE) {
                                MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "Consultazione Self-Orders al banco");
                                OrdiniDialog ordiniDialog  = new OrdiniDialog(GestioneSaleActivity.this, cassiere, false, pc);
                                ordiniDialog.setOnDismissListener(dialogInterface -> optionMenu.findItem(R.id.item_delivery_notification).setVisible(false));
                                ordiniDialog.show();
                            } else {
                                MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, "Consultazione Ordini Delivery");
                                OrdiniAbstractDialog ordiniDialog;
                                if((int) Utils.LoadPreferences("dialog_ordini", GestioneSaleActivity.this, "int", 0) == 0)
                                    ordiniDialog = it.brasabex.mobipos.dialogs.estore.OrdiniDialog.instance(cassiere, tipo_ordine, false);
                                else
                                    ordiniDialog = OrdiniCalendarDialog.instance(cassiere, false);
                                ordiniDialog.setOnDismissListener(dialogInterface -> optionMenu.findItem(R.id.item_delivery_notification).setVisible(false));
                                ordiniDialog.show(getSupportFragmentManager());
                            }
                        };

                        if(tipo_ordine == TipoOrdineCloud.MENU_DIGITALE)
                            img.setImageResource(R.drawable.ic_read);
                        else img.setImageResource(R.drawable.take_away);
                        img.setOnClickListener(l1);
                        img.startAnimation(startAnimation);
                    }
                    break;
                }
                case 26: {
                    JSONObject jsonObject = dataUI.getJSONObject("Data");
                    // Opens the popup for Data's Number when openCallPopUp allows it, and always
                    // refreshes the calls menu item.
                    openCallPopUp(jsonObject.getString("Number"));
                    updateCallIncoming();
                    break;
                }
                case 27: {
                    JSONObject jsonObject = dataUI.getJSONObject("Data");
                    // Closes the popup only if it is showing and belongs to the number in the
                    // message. The menu item is refreshed either way.
                    if(callPopupWindow != null && callPopupWindow.isShowing() && callPopupWindow.isCurrentNumber(jsonObject.getString("Number")))
                        callPopupWindow.dismiss();
                    updateCallIncoming();
                    break;
                }
                default: super.onEvent(event);
            }
        } catch (Exception e) {
            MainLogger.getInstance(GestioneSaleActivity.this).writeLog("GESTIONE SALE ON EVENT " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
    }

    protected void updateCallIncoming() {
        // The calls item needs the menu, the restaurant module flag from ao, at least one stored
        // call, and booking or take-away rights. Those are the same rights that openCallPopUp
        // checks.
        if (optionMenu != null) {
            boolean booking = (cassiere != null && cassiere.getNewPrenotazione() && cassiere.getPrenotaTavolo());
            boolean asporto = (pc != null && pc.getGestioneAsporto(pv, this));
            optionMenu.findItem(R.id.action_call).setVisible(ao.isModuloRistorazione() && MobiposController.GetCallsIncoming(GestioneSaleActivity.this).length() > 0 && (booking || asporto));
        }
    }

    void showToolTip(int id) {
        // Resolves the string resource and shows it with the same tooltip style.
        showToolTip(getResources().getString(id));
    }

    void showToolTip(String text) {
        // The tooltip is anchored to the functions button in the toolbar and closes on any outside
        // touch.
        new SimpleTooltip.Builder(this)
                .anchorView(findViewById(R.id.action_funzioni))
                .text(text)
                .arrowColor(getResources().getColor(R.color.selectedRow, getTheme()))
                .backgroundColor(getResources().getColor(R.color.selectedRow, getTheme()))
                .textColor(getResources().getColor(R.color.colorPrimary, getTheme()))
                .gravity(Gravity.START)
                .animated(true)
                .dismissOnOutsideTouch(true)
                .transparentOverlay(true)
                .build()
                .show();
    }

    private void loadBackgroundRelative(String img) {

        try {
            // The room image is stored as Base64 text. Invalid Base64 throws
            // IllegalArgumentException, which is only logged, and the floor then keeps the
            // transparent background set before.
            byte[] decodeString = Base64.decode(img, Base64.DEFAULT);
            Bitmap decodeBitmap = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
            BitmapDrawable d = new BitmapDrawable(getResources(), decodeBitmap);
            llRelative.setBackground(d);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(GestioneSaleActivity.this).writeLog(cassiere, " ERRORE CARICAMENTO BACKGROUND SALA " + Arrays.toString(e.getStackTrace()));
        }
    }

    private void OpenAxonConfigurazione() {
        // After the password matches MobiposController.getCodiceSegreto(), the printer is queried
        // on a new thread, and only when pc.getModelloEcr() is a fiscal Axon model. A device
        // reporting isG100 opens AxonConfigurationActivity with its version. Any other result
        // shows cantProgramRT, both through runOnUiThread.
        UIController.createCustomPasswordDialog(GestioneSaleActivity.this, R.string.promDispRt, MobiposController.getCodiceSegreto(), v -> new Thread(() -> {
            ModelPrinter modelloEcr = pc.getModelloEcr();
            InfoDeviceAxon infoAxon = null;
            if (modelloEcr.getModello().isFiscalAxon()) {
                SF20Printer sf20Printer = new SF20Printer(this, modelloEcr);
                infoAxon = sf20Printer.getInfoPrinter();
            }
            if (infoAxon != null && infoAxon.isG100()) {
                InfoDeviceAxon finalInfoAxon = infoAxon;
                runOnUiThread(() -> {
                    Intent i = createIntent(AxonConfigurationActivity.class);
                    i.putExtra("SRZ_VERSIONE_AXON", finalInfoAxon.getVersion());
                    ActivityController.goTo(GestioneSaleActivity.this, i);
                });
            } else {
                runOnUiThread(() -> {
                    MessageController.generateMessage(GestioneSaleActivity.this, DialogType.WARNING, R.string.cantProgramRT);
                });
            }
        }).start()).show();
    }

    private void checkErrorSale(HashMap<PuntoCassa, StatoComunicazioneSale> statusCassa) {
        // When SaleController.haveErrorToLock reports a blocking error and the operator may
        // disable sharing, a confirmation offers the status dialog with the collected status and
        // reloads the strip afterwards. Otherwise the concatenated status text is shown as an
        // error.
        String updated = SaleController.concactStatusComSale(GestioneSaleActivity.this, statusCassa);
        if(SaleController.haveErrorToLock(statusCassa) && cassiere.getDisabilitaCondivisioneSale()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(GestioneSaleActivity.this, getResources().getString(R.string.warning), getString(R.string.disableSharedSale));
            confirmDialog.setPositiveButton(R.string.yesDisable, v -> {
                StatusCasseDialog s = new StatusCasseDialog(GestioneSaleActivity.this, pc, statusCassa);
                s.setOnDismissListener(dialog -> new SaleLoaderWorker(GestioneSaleActivity.this).execute());
                s.show();
            });
            confirmDialog.setNegativeButton(R.string.cancel, null);
            confirmDialog.show();
        } else MessageController.generateMessage(GestioneSaleActivity.this, DialogType.ERROR, getString(R.string.warning), updated);
    }

    private void checkAndupdateAsportoDialog() {
        // Reloads the take-away calendar's filter only when the inherited saveDialog is an
        // AsportoCalendarDialog that is currently showing.
        if(saveDialog != null && saveDialog.isShowing() && saveDialog instanceof AsportoCalendarDialog)
            ((AsportoCalendarDialog) saveDialog).reloadFilter();
    }

    private void checkActiveSale() {
        // The sharing button shows only when pv.isCondividiSale() is true and MobiPOSApplication
        // reports sharing not active. The take-away menu item is refreshed once the menu exists.
        if(btSaleTurnOnline != null)
            btSaleTurnOnline.setVisibility(pv.isCondividiSale() && !MobiPOSApplication.getActiveSale(GestioneSaleActivity.this) ? View.VISIBLE : View.GONE);
        if(optionMenu != null)
            optionMenu.findItem(R.id.action_gestione_asporto).setVisible(pc.getGestioneAsporto(pv, this));
    }

    @Override
    protected ActivityCome getThisCome() {
        // Identifies this screen as GESTIONESALE to the shared activity code.
        return ActivityCome.GESTIONESALE;
    }
}
