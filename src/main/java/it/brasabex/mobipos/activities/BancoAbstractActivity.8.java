package it.brasabex.mobipos.activities;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.asporto.AsportoCalendarDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.drawer.DrawerFeaturesDialog;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.OpCashierType;
import it.brasabex.mobipos.evalue.ProviderFat;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.puntipreparazione.Contenitore;
import it.brasabex.mobipos.models.tavoli.CloseTavolo;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.workers.drawers.StampaInfoDrawerWorker;
import it.brasabex.mobipos.workers.drawers.pagamico.LaunchClearDisplayWorker;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public abstract class BancoAbstractActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, IBanco, View.OnClickListener {

    protected CloseTavolo closeTavolo = null;
    protected ProgressCustomDialogCassetto progressDialogCassetto = null;
    protected CustomPopupWindow customPopupWaitingResto = null;
    protected CustomPopupWindow customPopupWindowVerification = null;
    protected TextView importo_totale;
    protected Button scontrinoContanti, scontrinoContanti2, scontrinoCarte, scontrinoCarte2;
    protected ModelPrinter modelloEcr;
    protected PayedCardBasic cardBasicInserted = null;
    protected HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid = new HashMap<>();
    protected boolean lockProdotti = false, gloryCheckStampato = false, gloryCheckCassetto = false;
    protected int lastVenbanNumber = -1;
    protected ArrayList<Contenitore> contenitoriWork;
    protected ArrayList<CloudOrdini> listOfCloudOrdini;
    protected double totalVendita = 0;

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
        // Rounding to cents first keeps the equality checks below from failing on floating-point
        // noise.
        importo = Precision.round(importo, 2, BigDecimal.ROUND_HALF_UP);
        double importoArrotondato = 0.0;
        double impArrot = 0.0;
        String tipoArrotondamento = "SC";
        String codArt, categoria, rep, tipoIva;
        RigaVenditaAbstract row = null;
        codArt = categoria = rep = MobiposController.descrizioneArrotondamentoScontrino(this, pc.getTipoArrotondamento());
        tipoIva = "";
        switch (pc.getTipoArrotondamento()) {
            default:
                break;
            case 2:
            case 3:
            case 5:
                // Tipo 2, 3 and 5 round with mode tipo-1 and keep only a downward result, booked
                // as a negative "SC" row; an upward result leaves impArrot at 0.
                importoArrotondato = Utils.applyRounding(importo, pc.getTipoArrotondamento() - 1);
                if (importoArrotondato != importo && importo > importoArrotondato) {
                    impArrot = Utils.substract(importoArrotondato, importo);
                    tipoArrotondamento = "SC";
                }
                break;
            case 4:
            case 6:
                // Tipo 4 and 6 keep only an upward result, booked as a positive "MG" row; e.g.
                // 10.02 rounded to 10.05 gives +0.03.
                importoArrotondato = Utils.applyRounding(importo, pc.getTipoArrotondamento() - 1);
                if (importoArrotondato != importo && importo < importoArrotondato) {
                    impArrot = Math.abs(Utils.substract(importo, importoArrotondato));
                    tipoArrotondamento = "MG";
                }
                break;
            case 1:
                // Tipo 1 applies DL70 rounding in either direction, but only when the caller asks
                // for it; otherwise nothing is rounded.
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
        // A zero rounded amount means no rounding applied (unknown tipo, tipo 1 without DL70, or a
        // zero sale), so no row is built and 0 is returned.
        if (importoArrotondato == 0)
            return 0;
        // The row is built only for a non-zero adjustment; it carries the adjustment as unit price
        // and totals with quantity 1.
        if (impArrot != 0.0)
            row = newRigaVendita(0, 0, 0, 1, 0, isAsporto ? 1 : 0, tipoArrotondamento, codArt, categoria, rep, "", tipoIva, 0, 1, impArrot, impArrot, impArrot, 1, 0, false, false);
        // With insertRow false the adjustment is only computed and returned, never saved or shown.
        if (row != null && insertRow) {
            long rigaId = saveRiga(row);
            if (rigaId != -1) {
                // The log shows lastVenbanNumber + 1 because the receipt being rounded has not
                // been numbered yet.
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
        pagamentoContantiCassetto(openFromCassetto, null);
    }

    protected void pagamentoContantiCassetto(ItemPrecontoStampa itemPrecontoStampa) {
        pagamentoContantiCassetto(true, itemPrecontoStampa);
    }

    /**
     * @param listener View.OnClickListener
     */
    public void checkMovGestDrawer(final View.OnClickListener listener) {
        // Without a configured fiscal printer the listener runs at once, with no drawer command.
        if (modelloEcr == null || !modelloEcr.isConfigured()) {
            listener.onClick(null);
            return;
        }
        // MAI skips opening, SEMPRE always sends "APC" before continuing, A_RICHIESTA asks; in
        // every case the listener runs exactly once.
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

    protected void pagamentoContantiCassetto(boolean openFromCassetto, ItemPrecontoStampa itemPrecontoStampa) {
        double totaleBanco = getTotaleBanco();
        AbstractDrawerConfiguration configuration = pc.getDrawerConfiguration();
        // Reuses a dialog that is already showing, so a retry keeps the same progress window; a
        // new one starts from zero inserted.
        if (progressDialogCassetto == null || !progressDialogCassetto.isShowing())
            progressDialogCassetto = new ProgressCustomDialogCassetto(this, totaleBanco, 0.0, false);
        progressDialogCassetto.setNumtransaction(getLastNumberSc());
        progressDialogCassetto.setItemPrecontoStampa(itemPrecontoStampa);
        // True when the payment comes from the drawer itself or from a pre-bill; stored for other
        // drawer flows to read.
        gloryCheckCassetto = openFromCassetto || itemPrecontoStampa != null;
        CassettoController.payment(this, cassiere, progressDialogCassetto,
                totaleBanco, totaleBanco, new CassettoController.PagamentoListner() {
            @Override
            public void CompletePagamento(double pagamentoEffettuato, double resto) {
                switch (configuration.getModelloCassetto()) {
                    case GLORY_CI5:
                    case GLORY_CI10:
                        if (!gloryCheckStampato) break;
                    default:
                        // Reset before anything else so a later completion from the same Glory
                        // drawer does not print or close the sale a second time.
                        gloryCheckStampato = false;
                        // Stores what is still owed after the drawer: e.g. 25.00 to pay and 30.00
                        // inserted gives -5.00 after rounding to two decimals.
                        updateTotaleVendita(Precision.round(progressDialogCassetto.getImportToPaid() - progressDialogCassetto.getImportInserted(), 2, BigDecimal.ROUND_HALF_UP));
                        // A normal cash sale prints the receipt; a run started from the drawer
                        // only prints the pre-bill when the dialog is in pre-bill mode and holds
                        // an item.
                        if (!openFromCassetto)
                            stampaScontrinoContanti(pagamentoEffettuato);
                        else if (progressDialogCassetto.isPreconto() && progressDialogCassetto.getItemPrecontoStampa() != null){
                            progressDialogCassetto.getItemPrecontoStampa().setPagamento(pagamentoEffettuato);
                            // Change on the pre-bill is total minus paid, so overpaying yields a
                            // negative value here, e.g. 18.50 - 20.00 = -1.50.
                            progressDialogCassetto.getItemPrecontoStampa().setResto(Utils.substract(totaleBanco, pagamentoEffettuato));
                            launchStampaPreconto(progressDialogCassetto.getItemPrecontoStampa());
                        }
                        if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
                            progressDialogCassetto.dismiss();
                        // A change slip is printed only when there is change; the transaction
                        // number falls back to the next receipt number if the dialog is gone.
                        if (resto > 0) {
                            int numTrans = progressDialogCassetto != null ? progressDialogCassetto.getNumtransaction() : lastVenbanNumber + 1;
                            new StampaInfoDrawerWorker(BancoAbstractActivity.this, resto, numTrans, TypeOperationStampaDrawer.RESTO).execute();
                        }
                }
            }

            @Override
            public void ErrorPagamento(final String message, final DialogType type, boolean closeDrawer) {
                // When the drawer reports closeDrawer the user may retry the whole payment or
                // cancel; otherwise the operation is cancelled with the given message.
                if (closeDrawer) {
                    final ConfirmDialog confirm = new ConfirmDialog(BancoAbstractActivity.this, getResources().getString(R.string.warning), message);
                    confirm.setPositiveButton(R.string.retry, enable -> {
                        progressDialogCassetto.dismiss();
                        gloryCheckStampato = false;
                        // A retry calls the overload without a pre-bill item, so a pre-bill in
                        // progress is not carried into the retry.
                        pagamentoContantiCassetto(openFromCassetto);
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
                // Cancels the current sale first, then shows a two-second notice to remove the
                // change before a new transaction.
                deleteOperation(null, null, null);
                if (customPopupWaitingResto != null && customPopupWaitingResto.isShowing())
                    customPopupWaitingResto.dismiss();
                View mainView = getWindow().getDecorView().getRootView();
                // Anchors the popup on the open dialog when one is showing so it appears above it.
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
                // With reset true the sale is cancelled and the popup leads to the drawer features
                // dialog; with false only the progress dialog is closed.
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
        if (progressDialogCassetto != null && progressDialogCassetto.isShowing())
            progressDialogCassetto.dismiss();
        unLockProduct();
    }

    protected void completeVenban(Venban venban, double importoPagato, String tipoMovimento, boolean pagatoConto, OpCashierType op) {
        // The amount passed on is paid minus total, i.e. the change; e.g. 20.00 paid on 17.30
        // gives 2.70.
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
        unsetRefund();
        venban.setCompleted(true);
        venban.setTipoMovimento(tipoMovim);
        setCloseTavolo(venban.getTotale(), importoPag);
        // A negative total with negative-total opening enabled withdraws the absolute amount from
        // the drawer, e.g. -12.00 withdraws 12.00.
        if (pc.getDrawerConfiguration() != null && venban.getTotale() < 0 && pc.getDrawerConfiguration().isApertureTotaleNegativo()) {
            updateTotaleVendita(Math.abs(venban.getTotale()));
            CassettoController.launchPrelievoDrawer(BancoAbstractActivity.this,
                    cassiere, pc, Math.abs(venban.getTotale()), (registroDiCassaMovimenti, message) -> {
                        if (!message.isEmpty())
                            new CustomPopupWindow(BancoAbstractActivity.this, getResources().getString(R.string.warning), message, 5000, DialogType.WARNING).showAtLocation(getAnchorCustomPop(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                    });
        }
        dbHandler.removePrelievoFromRow(venban.getId());
        // A sale left with no rows is deleted rather than updated.
        if (dbHandler.checkIfNoRowVenban(venban.getId()))
            dbHandler.deleteVenbanById(venban, getClass().getSimpleName(), cassiere, false);
        else {
            updateInContoCardPay(venban);
            dbHandler.updateContoStampato(venban.getNConto(), false);
            dbHandler.updateVenbanById(venban);
        }
        closeOperation(venban, importoPag, pagatoConto, opCashierType);
        barcodeRequestFocus();
    }

    @Override
    public void errorOperationDialog(int errorCode, String message) {
        cassaSpenta = true;
        checkStatusCassa();
        if (!StringUtils.isEmpty(message))
            MessageController.generateMessage(this, DialogType.ERROR, message, view -> BancoAbstractActivity.this.unLockProduct());
    }

    protected void WriteLastOperationOnClose() {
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
        setFiscalController(null);
        if (dbHandler.checkIfNoRowVenban(venban.getId()))
            dbHandler.deleteVenbanById(venban, this.getClass().getSimpleName(), this.cassiere, false);
        // The receipt counter for the series is stored only for "SC" movements with the FAC_HELLO
        // provider and a non-empty series.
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
        // The shown total uses the in-account total when the sale was paid on account.
        writePresentTotale(getRows(), pagatoConto ? getTotaleBancoInConto() : getTotaleBanco(), totalPayment);
        if (contenitoriWork != null) {
            // The container list is cleared only when completion reports success, so a failure
            // keeps it for another attempt.
            if (MobiposController.completeWithContenitori(this, contenitoriWork))
                contenitoriWork = new ArrayList<>();
        }
        // Per-sale payment state is reset here so the next sale starts without a card or
        // electronic payments.
        cardBasicInserted = null;
        cassaSpenta = false;
        electronicPaymentsPaid.clear();
        // Only "PR" movements may open the drawer, then recheck the register state.
        if (venban.getTipoMovimento().equals("PR"))
            checkMovGestDrawer(view -> checkStatusCassa());
        writeResto(totalPayment);
    }

    protected boolean contantiIsEnabled() {
        // With cloud orders, cash is enabled if any order has payment form -1 or 0; without cloud
        // orders it is always enabled.
        return !haveCloudOrdini() || listOfCloudOrdini.stream().anyMatch(val ->
                (val.getFormaPagamentoMobiposByOrdine() == -1 || val.getFormaPagamentoMobiposByOrdine() == 0));
    }

    protected boolean carteIsEnabled() {
        // Cards follow the same rule with payment form -1 or 1.
        return !haveCloudOrdini() || listOfCloudOrdini.stream().anyMatch(val ->
                (val.getFormaPagamentoMobiposByOrdine() == -1 || val.getFormaPagamentoMobiposByOrdine() == 1));
    }

    protected void checkScontrinoEnabled() {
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
        if (saveDialog != null && saveDialog.isShowing() && saveDialog instanceof AsportoCalendarDialog)
            ((AsportoCalendarDialog) saveDialog).reloadFilter();
    }

}
