package it.brasabex.mobipos.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.dialogs.CallPopupWindow;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditPrenotazioneDialog;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.evalue.ActivityCome;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.evalue.CloseOperation;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IFiscalOp;
import it.brasabex.mobipos.interfaces.IOperationPreconto;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Causale;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.Mancia;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PresentationDisplayRow;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.cards.payment.Prepagata;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoCausale;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.MessageException;
import it.brasabex.mobipos.workers.GenerateAndPrintScartoWorker;
import it.brasabex.mobipos.workers.banco.waage.WriteOnWaageDisplay;
import it.brasabex.mobipos.workers.cards.payed.CheckLockCardWorker;
import it.brasabex.mobipos.workers.cards.payed.NewOrEditCardWorker;
import it.brasabex.mobipos.workers.cards.payed.PrintTallonsGiftCard;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.util.ArrayList;

public abstract class BancoAbstractActivity extends GenericActivity implements NavigationView.OnNavigationItemSelectedListener, IBanco, View.OnClickListener {

    protected double qty;
    protected FiscalController fiscalController;

    //Rappresentazione display
    protected TextView importo_totale;
    protected Listino listinoSelected;

    protected ArrayList<CloudOrdini> listOfCloudOrdini;

    protected ModelBilancia modelBilancia;

    protected ModelPrinter modelloEcr;

    //Popup di avviso resto
    protected CustomPopupWindow customPopupWaitingResto = null;

    protected TextView digits;
    protected CallPopupWindow callPopupWindow;
    protected View anchorCustomPop;

    protected IOperationPreconto completeOperationPreconto;
    protected PayedCardBasic cardBasicInserted = null;

    @Override
    public void updateInContoCardPay(Venban venban) {
        PayedCardBasic cardBasicInserted = this.cardBasicInserted;
        if (cardBasicInserted != null) {
            // A card with id 0 and an empty card number is treated as not yet issued: it is
            // created through the worker and recorded as EMISSIONE, while any other card is
            // handled as a possible top-up.
            if (cardBasicInserted.getId() == 0 && cardBasicInserted.getNumCard().isEmpty()) {
                // The callback runs after the worker ends, so the local copy is used inside it;
                // the field may already point to another card by then.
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
                    // The field is cleared on both success and failure, so a failed issue is not
                    // retried on the next update.
                    this.cardBasicInserted = null;
                }).execute();
            } else {
                // An existing card is recorded as RICARICA only when it is a Prepagata with a
                // positive balance on the bill; otherwise the field is kept and no card operation
                // is written.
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

        // Runs for every bill, with or without an inserted card, and does not wait for the
        // asynchronous issue to finish.
        this.dbHandler.updateRowGiftPrepgateByVenban(venban);
    }

    public void removeGiftCardInVendita() {
        if (cardBasicInserted != null) {
            // Only a card added as a top-up (RICARICA) is unlocked on removal; the reference is
            // cleared in every case, so the same card must be inserted again to be reused.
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
                // On bill 1 the percentage is computed on the current bill only, otherwise on the
                // whole counter total; existing tips are left out so a tip is never charged on a
                // tip.
                double totalePerMancia = (conto == 1) ? getTotaleBancoInContoMenoMance() : getTotaleBancoMenoMance();
                // A zero or negative base gives no percentage tip, shows the wrong-function dialog
                // and returns 0 without writing a row.
                if (totalePerMancia > 0) {
                    // Example: base 37.50 at 10% gives 3.75; base 12.34 at 15% gives 1.851,
                    // rounded to two decimals as 1.85.
                    mancianew = Precision.round(totalePerMancia * mancia.getValore() / 100, 2, 4);
                } else {
                    showDialogWrongFunction();
                    return 0;
                }
                break;
        }

        // Fixed and custom amounts get the same two-decimal rounding as percentage ones.
        mancianew = Precision.round(mancianew, 2, 4);

        RigaVenditaAbstract mancia_b = newRigaVendita(mancia.getId(), mancia.getIdIva(), 0, 1, 0, conto, "MN", mancia.getDescrizioneScontrino(), mancia.getDescrizioneScontrino(), mancia.getDescrizioneScontrino(), "", "", 0.0,
                1.0, mancianew, mancianew, mancianew, 1, 0, false, false);

        // The tip row is linked in the tip table only once it has a positive id; a failed save
        // returns 0, so the caller adds no tip.
        long idRigaVenban = saveRiga(mancia_b);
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
        // The drawer counts as active only with a drawer configuration and the "cassetto_attivo"
        // preference, which is true when unset.
        return pc.getDrawerConfiguration() != null && (boolean) Utils.LoadPreferences("cassetto_attivo", this, "boolean", true);
    }

    protected void checkPagamenti(CloseOperation operation) {
        modelloEcr = pc.getModelloEcr();
        double totaleBanco = getTotaleBanco();
        // The automatic service charge is saved and added to the rows before payment starts, so
        // the checks below see it in the totals.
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
     * Returns 0 when the subtotal is refused, 1 when a negative document may be printed (returns
     * only or allowed negative close), 2 for a normal positive or zero total.
     */
    protected int clickSubTotal(CloseOperation closeOperation) {
        boolean contieneSoloReso = true;
        boolean contieneReso = false;
        double totaleBanco = getTotaleBanco();
        boolean isPrezzoZero = false;
        for (RigaVenditaAbstract rigaVenditaAbstract : getRows()) {
            if (!rigaVenditaAbstract.getTipo().equalsIgnoreCase("RE")) {
                contieneSoloReso = false;
            } else {
                contieneReso = true;
            }
            // A zero total counts only on rows marked isRowNoZero; other zero-priced rows are
            // allowed.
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

        // Zero-priced rows need both the point-of-sale and cashier settings and a printer model
        // other than RCHPRINTF.
        if (isPrezzoZero && (!pc.getVenditaServiziImportiZero() || !cassiere.getImportoAZero() || this.modelloEcr.getModello().equals(ModelloEcr.RCHPRINTF))) {
            //Non è possibile inserire una riga con prezzo a 0
            MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.cantInsertProductAZero, v -> barcodeRequestFocus());
            return 0;
        }

        // The reso checks run in order: excluded-fiscal returns block first, a returns-only sale
        // always prints, then canCloseNegative may allow the rest.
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

        // Same zero-price rule as the subtotal, here also checking that modelloEcr is not null
        // before reading its model.
        if (isPrezzoZero && (!pc.getVenditaServiziImportiZero() || !cassiere.getImportoAZero() || (this.modelloEcr != null && this.modelloEcr.getModello().equals(ModelloEcr.RCHPRINTF)))) {
            MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.cantInsertProductAZero, v -> barcodeRequestFocus());
            return;
        }

        // When canCloseNegative is true, any negative total goes on; otherwise only a sale made
        // entirely of returns does.
        if (subTotale < 0 && !canCloseNegative()) {
            if (!hasReso) {
                MessageController.generateMessage(this, DialogType.ERROR, R.string.warning, R.string.cantHaveDocumentNegative, v -> barcodeRequestFocus());
                return;
            } else if (!contieneSoloResi) {
                MessageController.generateMessage(this, DialogType.INFO, R.string.warning, R.string.cantCloseOperationWithNegativeTotal, v -> barcodeRequestFocus());
                return;
            }
        }

        // The last argument is true only for cash payment.
        checkArrotondamentoEAsporto(contieneSoloResi, subTotale, closeOperation.ordinal() == CloseOperation.CONTANTI.ordinal());

        if (modelBilancia.isWaage() && modelBilancia.getDisplayBilancia()) {
            new WriteOnWaageDisplay(this, "", 0.0, Utils.zeroIfNullOrEmpty(importo_totale.getText().toString()), "", pc, true).execute();
        }
        manageDisplayTotale();

        // Products are unlocked before the fidelity check, which continues the payment flow.
        unLockProduct();

        //Controllo se contiene punti fidelity
        checkFidelityCard(closeOperation, true);
    }

    @Override
    public RigaVenditaAbstract getFirstRow() {
        for (RigaVenditaAbstract riga : getRows()) {
            // Tip-free helper rows AC and PVP, the latter used for withdrawals, are not treated as
            // the first sale row.
            if (riga.getTipo().equalsIgnoreCase("AC") || riga.getTipo().equalsIgnoreCase("PVP")) {
                continue;
            }
            return riga;
        }
        return null;
    }

    protected void openCallPopUp(String incomingCall) {
        boolean allowPrenotazione = cassiere != null && cassiere.getNewPrenotazione() && cassiere.getPrenotaTavolo();
        boolean asportoAllowed = pc != null && pc.getGestioneAsporto(pv, this);
        // No popup while one is showing, or when the cashier may neither book tables nor the point
        // of sale handle takeaway.
        if (callPopupWindow != null && callPopupWindow.isShowing() || (!allowPrenotazione && !asportoAllowed)) {
            return;
        }

        callPopupWindow = new CallPopupWindow(this, incomingCall, allowPrenotazione, asportoAllowed);
        callPopupWindow.showAtLocation(getAnchorCustomPop(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
        // The choice made in the popup is acted on only on dismiss; a takeaway call is not removed
        // from the incoming list here.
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
     * The popup is anchored to the save dialog when shown so it appears above it; any failure
     * reading it falls back to the window root view.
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
     * Pays out a withdrawal: a cash movement with negative amount is stored, then shown in the
     * sale as a PVP row.
     */
    protected IFiscalOp getOpPagaPrelievo() {
        return new IFiscalOp() {
            @Override
            public void commandoToFiscal(String desc, String codDepartment, String iva, Causale causale) {
                try {
                    // Example: a causale of 20.00 gives a movement of -20.00.
                    MovimentiCassa mdc = new MovimentiCassa(causale, cassiere.getId(), -(causale.getImporto()));
                    int idMov = dbHandler.newMovimentoCassa(mdc, false);
                    // A non-positive id means the movement was not saved; the MessageException
                    // ends the operation before any sale row is written.
                    if (idMov <= 0) {
                        throw new MessageException(getContext().getString(R.string.errorSaveOpCassa));
                    }

                    mdc = new MovimentiCassa(idMov, mdc);

                    RigaVenditaAbstract rigaVenditaAbstract = newRigaVendita(-1, 0, 0, 1, 0, 0, "PVP",
                            mdc.getOperazione(), mdc.getOperazione(), mdc.getOperazione(),
                            "", "", 0.0, 1.0, mdc.getValore(), mdc.getValore(), mdc.getValore(), 1,
                            0, false, false);

                    // The movement is linked to the sale only when the row was saved; otherwise
                    // the movement stays stored without a row.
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
        // Without a selected price list, amounts use two decimals.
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

    protected void writeResto(double resto) {
        // Nothing is shown for zero or negative change.
        if (resto > 0) {
            digits.setText(String.format("%s %s", getString(R.string.resto), Utils.decimalFormat(resto)));

            if (checkDrawerIsActive()) {
                // The change reminder stays up for 10000 ms, that is 10 seconds.
                int tempoVisualization = 10000;

                // A new reminder is not opened while one is still showing.
                if (customPopupWaitingResto == null || !customPopupWaitingResto.isShowing()) {
                    customPopupWaitingResto = new CustomPopupWindow(this, R.string.restOut, R.string.removeRest, tempoVisualization);
                    customPopupWaitingResto.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 5, 50);
                }
            }
        }
    }

    @Override
    public void writePresentRow(ArrayList<? extends RigaVenditaAbstract> rows, PresentationDisplayRow row, double totale, double sconto) {
        // All display updates are skipped unless the presentation display is enabled, created and
        // showing.
        if (!pc.getPresentationDisplay().isActive() || presentationDisplay == null || !presentationDisplay.isShowing())
            return;

        // Without an explicit row the last sale row is shown, if there is one.
        if (row == null && getLastRow() != null) {
            row = new PresentationDisplayRow(getLastRow());
        }
        presentationDisplay.updateDisplay(rows, getTotaleBanco(), 0, row, getTaraObj(), totale, sconto);
    }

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

    @Override
    public void writePresentTotaleAndRow(ArrayList<? extends RigaVenditaAbstract> rows, PresentationDisplayRow row, double totale, double sconto) {
        if (!pc.getPresentationDisplay().isActive() || presentationDisplay == null || !presentationDisplay.isShowing())
            return;

        // Here the total and discount fill the main total slots, and the row total and discount
        // are passed as 0.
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
        // A null list and an empty list both mean no cloud orders.
        return listOfCloudOrdini != null && !listOfCloudOrdini.isEmpty();
    }

    @Override
    public ArrayList<CloudOrdini> getCloudsOrdini() {
        return listOfCloudOrdini;
    }
}
