package it.brasabex.mobipos.activities;

import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.navigation.NavigationView;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.gloryandroidmodule.glorycashregister.denomination.Denomination;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.dialogs.CallPopupWindow;
import it.brasabex.mobipos.dialogs.ComunicazioniDialog;
import it.brasabex.mobipos.dialogs.banco.PaymentsDialog;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.drawer.DrawerFeaturesDialog;
import it.brasabex.mobipos.dialogs.drawer.DrawerInventoryDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.dialogs.estore.OrdiniAbstractDialog;
import it.brasabex.mobipos.dialogs.estore.OrdiniCalendarDialog;
import it.brasabex.mobipos.dialogs.estore.menudigitale.OrdiniDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.evalue.ValigiaType;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.interfaces.dialog.IDialogOrdini;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Comunicazione;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base screen for the sales counter. It turns JSON events from the event bus into UI changes:
 * e-store and self-order badges, cash drawer popups, drawer inventory dialogs, incoming calls and
 * kiosk requests.
 */
public abstract class BancoAbstractActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, IBanco, View.OnClickListener {
    protected Menu optionMenu;
    protected FiscalController fiscalController;
    protected DrawerInventoryDialog dialogDrawer;
    protected ProgressCustomDialogCassetto progressDialogCassetto = null;
    protected CustomPopupWindow customPopupHeartBeat = null, customPopupErrorDrawer = null, customPopupWaitingResto = null, customPopupWindowVerification = null, customPopupCloseTavolo = null;
    protected ModelPrinter modelloEcr;
    protected CallPopupWindow callPopupWindow;
    /**
     * operationChangeActive and gloryCheckStampato are set together by action 9. Action 8 only
     * prints the receipt while both are true, and it clears gloryCheckStampato right away so a
     * repeated 8 cannot print twice.
     */
    protected boolean operationChangeActive, gloryCheckStampato = false, gloryCheckCassetto = false;
    /**
     * Stays -1 until action 8 stores the receipt number. Action 11 adds 1 to it to number the
     * change slip when no progress dialog is present.
     */
    protected int lastVenbanNumber = -1;
    /**
     * The value -1 means no inventory reading has been taken yet. Action 11 only checks the change
     * when inventarioPrimaDellaVendita has left -1 and totalVendita is not 0.
     */
    protected double inventarioPrimaDellaVendita = -1, totalVendita = 0;
    protected View anchorCustomPop;
    protected PaymentsDialog paymentsDialog = null;

    /**
     * Runs on the main thread because every branch touches views, menus or popups. Any exception,
     * including a bad JSON field or a null dialog, is caught and logged, so one malformed event
     * never stops later events from arriving.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUIEvent event) {
        try {
            // Stays null unless the configured drawer model is GLORY_CI5, GLORY_CI10 or CIMA.
            // Actions 6, 7 and 8 do nothing with the hardware when dc is null.
            AbstractDrawerConfiguration dc = null;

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
            // getInt throws if "Action" is missing. The exception goes to the catch block and no
            // branch runs. Any code not listed here falls through to the parent handler.
            switch (jsonObject.getInt("Action")) {
                case 3:
                    if (cassiere.getGestioneOrdiniEstore()) {
                        jsonObject = jsonObject.getJSONObject("Data");
                        // The cloud "Tipo" value is used as an ordinal, so it must match the
                        // declaration order of TipoOrdineCloud. A value out of range throws and is
                        // logged.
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

                            // The listener keeps toc from this event, so the dialog that opens is
                            // the one for the most recent notification.
                            takeAway.setOnClickListener(v -> {
                                if (toc == TipoOrdineCloud.MENU_DIGITALE) {
                                    MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Self-Orders al banco");
                                    OrdiniDialog ordiniDialog = new OrdiniDialog(this, cassiere, haveCloudOrdini(), pc);
                                    ordiniDialog.setOnDismissListener(dialogInterface -> {
                                        optionMenu.findItem(R.id.item_delivery_notification).setVisible(false);
                                        if (ordiniDialog.isEmettiScontrinoFiscale() && ordiniDialog.getSelectedOrdineMenuDigitale() != null) {
                                            // The self-order moves into the sale only when the
                                            // dialog asked for a fiscal receipt and an order is
                                            // selected. The badge is hidden in every case.
                                            TrasferisciOrdineInVendita(ordiniDialog.getSelectedOrdineMenuDigitale());
                                        }
                                        barcodeRequestFocus();
                                    });
                                    ordiniDialog.show();
                                } else {
                                    MainLogger.getInstance(this).writeLog(cassiere, "Consultazione Ordini Delivery");
                                    OrdiniAbstractDialog mainActivityDialog;

                                    // The saved preference chooses the layout. 0 gives the list
                                    // dialog and any other value gives the calendar dialog.
                                    int dialog = (int) Utils.LoadPreferences("dialog_ordini", this, "int", 0);
                                    if (dialog == 0)
                                        mainActivityDialog = it.brasabex.mobipos.dialogs.estore.OrdiniDialog.instance(cassiere, toc, haveCloudOrdini());
                                    else
                                        mainActivityDialog = OrdiniCalendarDialog.instance(cassiere, haveCloudOrdini());
                                    mainActivityDialog.setOnDismissListener(dialogInterface -> {
                                        optionMenu.findItem(R.id.item_delivery_notification).setVisible(false);
                                        IDialogOrdini idg = mainActivityDialog.getIDialog();
                                        if (idg.isEmettiScontrinoFiscale()) {
                                            // E-store orders are checked before Deliverect orders.
                                            // If both are set, only the e-store order is
                                            // transferred.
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
                case 4:
                    // The list is read once here to decide whether to show the bell, and read
                    // again on click so the dialog shows the current messages.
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
                case 6:
                    if (dc != null) {
                        // Closes the old heartbeat popup first, so at most one is showing at a
                        // time.
                        if (customPopupHeartBeat != null && customPopupHeartBeat.isShowing())
                            customPopupHeartBeat.dismiss();

                        View.OnClickListener onClickListener = null;
                        // When the roller check flag is set, touching the popup opens the drawer
                        // features dialog. Otherwise the listener stays null.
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
                case 7:
                    jsonObject = jsonObject.getJSONObject("Data");
                    int tipoTaglio = jsonObject.getInt("DeviceId");
                    // Totals are updated only while the drawer progress dialog is visible and not
                    // in an error state. Events that arrive outside that window are dropped.
                    if (dc != null && progressDialogCassetto != null && progressDialogCassetto.isShowing() && !progressDialogCassetto.isFindError()) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Denomination");

                        ArrayList<Denomination> denominationArray = CassettoController.jSonArrayToDenomination(jsonArray);

                        double total = 0.00;
                        for (Denomination d : denominationArray) {
                            // Denomination values arrive in cents. For example, 3 pieces of 500
                            // add 3 * 5.00 = 15.00.
                            total += (d.getPiece() * (d.getValue() / 100.00));
                        }

                        // Rounded half-up to 2 decimals to remove the floating-point drift from
                        // the sum.
                        total = Precision.round(total, 2, BigDecimal.ROUND_HALF_UP);
                        // DeviceId 1 updates the banknote total. Every other id updates the coin
                        // total.
                        if (tipoTaglio == 1) {
                            progressDialogCassetto.updateTotaleBanconote(total);
                        } else {
                            progressDialogCassetto.updateTotaleMonete(total);
                        }
                    }
                    barcodeRequestFocus();
                    break;
                case 8:
                    if (operationChangeActive && gloryCheckStampato) {
                        gloryCheckStampato = false;
                        if (dc != null) {
                            if (progressDialogCassetto != null && progressDialogCassetto.isShowing() && !progressDialogCassetto.isFindError()) {
                                // The remaining sale amount is what is still to pay minus what has
                                // been inserted. For example, 12.50 - 10.00 = 2.50.
                                updateTotaleVendita(Precision.round(progressDialogCassetto.getImportToPaid() - progressDialogCassetto.getImportInserted(), 2, BigDecimal.ROUND_HALF_UP));
                                double resto = Utils.substract(progressDialogCassetto.getTotalAmountInserted(), totalVendita);
                                // Stores the number of the receipt about to be printed, one less
                                // than the next free number. Action 11 uses it as a fallback
                                // transaction number.
                                lastVenbanNumber = getLastNumberSc() - 1;
                                // A dialog opened from the subtotal screen returns control to
                                // paymentsDialog. Any other dialog prints the cash receipt here.
                                if (!progressDialogCassetto.isOpentedFromSubTotale()) {
                                    if (!gloryCheckCassetto) {
                                        stampaScontrinoContanti(Precision.round(progressDialogCassetto.getTotalAmountInserted(), 2, BigDecimal.ROUND_HALF_UP));
                                        progressDialogCassetto.dismiss();
                                        // The "take your change" popup appears only for a direct
                                        // cash sale with positive change. When a payments dialog
                                        // exists, it handles the flow.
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
                                        // On this path paymentsDialog is assumed non-null, because
                                        // isOpentedFromSubTotale is reached only through it. If it
                                        // is null, the exception is logged in the catch block.
                                        paymentsDialog.SendInvoiceToPrinter(pc, progressDialogCassetto.getItemInvoicePrintable());
                                    } else if (progressDialogCassetto.isPreconto()) {
                                        // An invoice takes priority over a preconto, and a
                                        // preconto takes priority over a plain cash payment.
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
                case 9:
                    // Starts a sale cycle only when the drawer is not reporting an error. This is
                    // what makes the later action 8 able to print.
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
                case 10:
                    operationChangeActive = false;
                    // Uses progressDialogCassetto without a null check. If it is null, the
                    // exception is caught, logged, and the handler stops before the focus call.
                    updateTotaleVendita(Precision.round(progressDialogCassetto.getImportToPaid() - progressDialogCassetto.getImportInserted(), 2, BigDecimal.ROUND_HALF_UP));
                    barcodeRequestFocus();
                    break;
                case 11:
                    JSONObject data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        // "ControlPane" carries the inventory after the operation. Any other SegNo
                        // records the inventory before it.
                        String segno = data.getString("SegNo");

                        if (segno.equalsIgnoreCase("ControlPane")) {
                            // TotalInventory is in cents. For example, 123456 becomes 1234.56.
                            double totaleDopoLaVendita = Precision.round(data.getDouble("TotalInventory") / 100.00, 2, BigDecimal.ROUND_HALF_UP);
                            double resto = 0;

                            MainLogger.getInstance(this).writeLog(cassiere, "CHECK INVENTARIO - TOTALE PRIMA DELLA VENDITA " + inventarioPrimaDellaVendita + " TOTALE DOPO LA VENDITA " + totaleDopoLaVendita);

                            // The check needs a prior reading, a positive new reading and a
                            // non-zero sale. Without them the state is only reset below.
                            if (inventarioPrimaDellaVendita != -1 && totaleDopoLaVendita > 0 && totalVendita != 0) {
                                modelloEcr = pc.getModelloEcr();

                                // When no sale cycle is active, this is a withdrawal and the
                                // difference is before minus after. For example, 100.00 - 95.00 =
                                // 5.00 missing.
                                if (!operationChangeActive) //OPERAZIONE DI PRELIEVO
                                {
                                    if (inventarioPrimaDellaVendita != totaleDopoLaVendita && (Precision.round(inventarioPrimaDellaVendita - totaleDopoLaVendita, 2, BigDecimal.ROUND_HALF_UP) != 0))
                                        resto = Precision.round(inventarioPrimaDellaVendita - totaleDopoLaVendita, 2, BigDecimal.ROUND_HALF_UP);
                                } else //OPERAZIONE DI VENDITA
                                {
                                    // During a sale, the drawer should hold before plus sale. For
                                    // example, 100.00 + 20.00 against 118.00 found leaves a resto
                                    // of 2.00.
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

                                // Any non-zero resto is a mismatch. It prints a slip if an ECR
                                // model is configured, reports "ERR" to the fiscal controller and
                                // unlocks products.
                                if (resto != 0) {
                                    if (modelloEcr != null) {
                                        int numtransaction = lastVenbanNumber + 1;
                                        if (progressDialogCassetto != null) {
                                            // The progress dialog's transaction number wins over
                                            // the saved receipt number.
                                            numtransaction = progressDialogCassetto.getNumtransaction();
                                        }

                                        TypeOperationStampaDrawer tosd = TypeOperationStampaDrawer.RESTO;

                                        new StampaInfoDrawerWorker(this, resto, numtransaction, tosd).execute();
                                    }

                                    result = "ERR";

                                    unLockProduct();
                                }

                                // An empty string tells the fiscal controller the drawer check
                                // passed.
                                if (fiscalController != null)
                                    fiscalController.completePrelievoCheck(result, false);
                            }

                            // Always resets after ControlPane, so the next sale starts with no
                            // inventory reading and a zero total.
                            inventarioPrimaDellaVendita = -1;
                            operationChangeActive = false;
                            updateTotaleVendita(0.00);
                        } else {
                            inventarioPrimaDellaVendita = Precision.round(data.getDouble("TotalInventory") / 100.00, 2, BigDecimal.ROUND_HALF_UP);
                        }
                    }
                    barcodeRequestFocus();
                    break;
                case 12:
                    data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        long errorCode = data.getLong("ErrorCode");
                        String urlImage = data.getString("RecoveryUrl");

                        // An error popup anchored somewhere other than the root window, while no
                        // save dialog is showing, is stale. It is closed so it can be shown again
                        // at the right anchor.
                        if (anchorCustomPop != getWindow().getDecorView().getRootView() && (saveDialog == null || !saveDialog.isShowing())) {
                            if (customPopupErrorDrawer != null && customPopupErrorDrawer.isShowing())
                                customPopupErrorDrawer.dismiss();
                        }

                        if (customPopupErrorDrawer == null || !customPopupErrorDrawer.isShowing()) {
                            View.OnClickListener rstListener = v -> CassettoController.launchResetDrawer(this, cassiere);
                            // Blocks the main thread for 100 ms before the popup is built.
                            Thread.sleep(100);
                            if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                                progressDialogCassetto.setTitle("Errore cassetto...");
                            }

                            int offsetY = 5;

                            // Anchors on the save dialog when one is showing, so the popup appears
                            // over it with no vertical offset. Otherwise it anchors on the window
                            // root.
                            if (saveDialog != null && saveDialog.isShowing()) {
                                anchorCustomPop = saveDialog.getRootView();
                                offsetY = 0;
                            } else {
                                anchorCustomPop = null;
                            }
                            if (anchorCustomPop == null)
                                anchorCustomPop = getWindow().getDecorView().getRootView();
                            // The error code line is added only when the code is positive. Action
                            // 15 later keeps only the text before the first newline.
                            String strMsg = (errorCode > 0 ? "Error code : " + errorCode + "\n" : "") + "Eseguire l'operazione consigliata dall'immagine.\nCliccare per resettare";
                            customPopupErrorDrawer = new CustomPopupWindow(this, "Errore", strMsg, 0, rstListener, urlImage, DialogType.ERROR);

                            // The cancel action is offered only when money has already been
                            // inserted. Cancelling prints a hardware error slip for that amount.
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
                        // DeviceId 1 with position 2 is the condition the comment above marks as
                        // the change pickup problem. It is acted on only during a sale cycle.
                        if (data.getInt("DeviceId") == 1 && data.getInt("DevicePositionId") == 2 && operationChangeActive) {
                            if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing()) {
                                // Replaces the generic "remove change" popup with the banknote
                                // version. The old popup gets a focus-restoring dismiss listener,
                                // but it is not dismissed here.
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
                        if (data.getInt("DeviceId") == 1 && data.getInt("DevicePositionId") == 2) {
                            if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing()) {
                                // Only the generic "remove change" popup is closed here. The
                                // banknote version stays visible.
                                if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing() && customPopupWaitingResto.getStrMessage().equalsIgnoreCase(getString(R.string.removeRest))) {
                                    customPopupWaitingResto.dismiss();
                                }
                            }
                        }
                    }
                    barcodeRequestFocus();
                    break;
                case 15:
                    if (progressDialogCassetto != null && progressDialogCassetto.isShowing()) {
                        progressDialogCassetto.setTitle(R.string.loadingResettingDrawer);
                    }
                    if (customPopupErrorDrawer != null && customPopupErrorDrawer.isShowing()) {
                        // Removes the reset click action, because a reset is already running.
                        customPopupErrorDrawer.setonClickListenerLayout(null);

                        String strMsg = customPopupErrorDrawer.getStrMessage();
                        // If the message has no newline, idx is -1 and substring throws. The
                        // exception is caught and logged, and the message is not updated.
                        int idx = strMsg.indexOf("\n");

                        strMsg = strMsg.substring(0, idx)
                                 + ("\n" + getString(R.string.resetDrawer));

                        customPopupErrorDrawer.updateStrMessage(strMsg);
                    }
                    barcodeRequestFocus();
                    break;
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
                        // Only the DeviceId and DevicePositionId pairs listed here count as an
                        // open window. DeviceId 1 maps to banknotes and 2 maps to coins.
                        if ((data.getInt("DeviceId") == 1 || data.getInt("DeviceId") == 2) && (data.getInt("DevicePositionId") == 21 || data.getInt("DevicePositionId") == 73)) {
                            ValigiaType vt;
                            if (data.getInt("DeviceId") == 1)
                                vt = ValigiaType.BANCONOTE;
                            else
                                vt = ValigiaType.MONETE;

                            // An open inventory dialog is updated first, then one held in
                            // saveDialog. A new dialog opens only if the cashier has drawer
                            // permissions.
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
                        // Amount is in cents. For example, 2550 becomes 25.50.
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
                case 21:
                    data = jsonObject.optJSONObject("Data");
                    if (data != null) {
                        if (customPopupWindowVerification == null || !customPopupWindowVerification.isShowing()) {
                            String strMessage = getString(R.string.requestCheckRulli);
                            StringBuilder result = new StringBuilder(strMessage);

                            if (data.optJSONArray("Denomination") != null) {
                                JSONArray dnoms = data.getJSONArray("Denomination");
                                ArrayList<Denomination> denominationArray = CassettoController.jSonArrayToDenomination(dnoms);

                                // The flag is saved here and read by action 6 to change its popup
                                // message and click action.
                                Utils.SavePreference("check_glory_verify", !denominationArray.isEmpty(), this);
                                if (!denominationArray.isEmpty()) {
                                    strMessage = getString(R.string.requestCheckRulliCoin) + " : \n";
                                    result = new StringBuilder(strMessage);

                                    int idx = 0;
                                    for (Denomination d : denominationArray) {
                                        // Starts a new line before every fifth value, including
                                        // the first, so the values appear five per line separated
                                        // by " - ".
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
                        if (anchorCustomPop != getWindow().getDecorView().getRootView() && (saveDialog == null || !saveDialog.isShowing())) {
                            if (customPopupErrorDrawer != null && customPopupErrorDrawer.isShowing())
                                customPopupErrorDrawer.dismiss();
                        }

                        if (customPopupErrorDrawer == null || !customPopupErrorDrawer.isShowing()) {
                            Object[] args = {moduloName};
                            // Auto-dismisses after 10000 ms. The module name from "type" fills the
                            // message placeholder.
                            customPopupErrorDrawer = new CustomPopupWindow(this, getResources().getString(R.string.warning), getString(R.string.pleaseCloseModule, args), 10000, DialogType.WARNING);
                            customPopupErrorDrawer.showAtLocation(getAnchorCustomPop(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                        }
                    }
                    barcodeRequestFocus();
                    break;
                case 23: //RICHIESTA DI AGGIUNGERE UN NUMERO PER ASPORTO DA UN MODULO KIOSK
                    checkAndupdateAsportoDialog();
                    break;
                case 25:
                    if (ao.isModuloKiosk()) {
                        JSONObject dataMod = jsonObject.getJSONObject("Data");
                        MainLogger.getInstance(this).writeLog(cassiere, "Ricevuta richiesta di intervento dalla postazione kiosk " + dataMod.getString("PostazioneKiosk") + "per il seguente problema " + dataMod.getString("ErrorMessage"));
                        // The kiosk's error text goes into HTML unescaped and is shown in bold
                        // dark red.
                        String strMsg = "La postazione Kiosk " + dataMod.getString("PostazioneKiosk") + " richiede l'intervento di un operatore per il seguente problema:\n<span><b><font color='#8B0000'>" + dataMod.getString("ErrorMessage") + "</font></b></span>";
                        Spanned htmlMsg = Html.fromHtml(strMsg);
                        String msgLog = " Ha letto la richiesta di intervento dalla postazione kiosk " + dataMod.getString("PostazioneKiosk") + "per il seguente problema " + dataMod.getString("ErrorMessage");
                        new CustomPopupWindow(this, getString(R.string.requestKioskOperator, dataMod.getString("PostazioneKiosk")), htmlMsg, 0, (v) -> MainLogger.getInstance(this).writeLog(cassiere, msgLog), DialogType.WARNING)
                                .showAtLocation(getAnchorCustomPop(), Gravity.BOTTOM | Gravity.START, 5, 50);
                    }
                    break;
                case 26://CHIAMATA IN ARRIVO
                    data = jsonObject.getJSONObject("Data");
                    openCallPopUp(data.getString("Number"));
                    updateCallIncoming();
                    break;
                case 27://CHIAMATA EVASA DA PARTE DEL CASSIERE E QUINDI DELLA POSTAZIONE
                    data = jsonObject.getJSONObject("Data");
                    // The call popup closes only if it belongs to the number that was answered.
                    // The call counter is updated either way.
                    if (callPopupWindow != null && callPopupWindow.isShowing() && callPopupWindow.isCurrentNumber(data.getString("Number")))
                        callPopupWindow.dismiss();

                    updateCallIncoming();
                    break;
                case 28: //AGGIORNO LA CASSA DEL CASSIERE
                    // Reloads the cashier from the database. A null result keeps the current
                    // object.
                    Cassiere c = dbHandler.getCassiereSync(cassiere.getId(), null, false);
                    if (c != null)
                        cassiere = c;
                    break;
                case 29: //TAVOLO CHIUSO MA NON ANCORA STAMPATO IL PRECONTO SUL BUFFET
                    if (customPopupCloseTavolo == null || !customPopupCloseTavolo.isShowing()) { //MESSAGGIO DI AVVISO ALL'OPERATORE DEL BANCO CHE BISOGNA PRIMA CHIUDERE IL TAVOLO DAL BUFFET
                        // Does not auto-dismiss (0), and at most one is shown at a time.
                        customPopupCloseTavolo = new CustomPopupWindow(this, R.string.warning, R.string.closeTavloBySale, 0, null, DialogType.WARNING);
                        customPopupCloseTavolo.showAtLocation(getAnchorCustomPop(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 5, 50);
                    }
                    break;
                default:
                    super.onEvent(event);
            }
        } catch (Exception e) {
            // Errors are only logged. The event is dropped and skipped barcode focus calls are not
            // retried.
            MainLogger.getInstance(this).writeLog(cassiere, "BANCO ON EVENT " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
    }

}
