/*
 * Prints a sale's fiscal receipt on the configured fiscal printer model and then records the
 * result in the database. A caller starts stampaFiscaleSingolo or stampaFiscaleMisti with an
 * ItemFiscaleStampa and an IStampaFiscale. These store the item, wrap the caller's callback in an
 * IBaseFiscale, load extra prints, queue tickets and cash withdrawals, and run any pending drawer
 * payout, printer withdrawal or card creation. They then pass the item to a printer worker chosen
 * by ModelloEcr. The worker reports through the IBaseFiscale, whose success path saves the receipt
 * data and may send order tickets before calling the caller. Static helpers send standalone cash
 * commands and build a receipt validation QR URL.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolUtilities;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.ComandaErrorDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.evalue.OPComandaType;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.interfaces.banco.IPayment;
import it.brasabex.mobipos.interfaces.banco.IResult;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.Causale;
import it.brasabex.mobipos.models.ItemDigitalVenban;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.ItemResponseFiscale;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.comanda.ComandaBase;
import it.brasabex.mobipos.models.comanda.ItemStampaComanda;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.printers.ComandaResponse;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.workers.UpdateRefundStatusWorker;
import it.brasabex.mobipos.workers.banco.fiscal.ScontrinoRicevutaTermica;
import it.brasabex.mobipos.workers.banco.fiscal.StampaScontrinoAxonSocketProtocol;
import it.brasabex.mobipos.workers.banco.fiscal.StampaScontrinoEpsonFP81II;
import it.brasabex.mobipos.workers.banco.fiscal.StampaScontrinoRCH;
import it.brasabex.mobipos.workers.cards.payed.NewOrEditCardWorker;
import it.brasabex.mobipos.workers.printer.CommandToAxonMicrelec;
import it.brasabex.mobipos.workers.printer.CommandToEpson;
import it.brasabex.mobipos.workers.printer.CommandToRch;
import it.brasabex.mobipos.workers.risto.TrasmettiComandaWorker;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;
import java.util.Locale;

public class FiscalController {
    private final Context mContext;
    private final IPayment iPayment;
    private final DBHandler dbHandler;
    /**
     * Rebuilt around the caller's callback each time a print starts; printer workers, the
     * withdrawal step and card creation all report through it.
     */
    private IBaseFiscale iBaseFiscale;
    private final ModelPrinter modelPrinter;
    /**
     * The sale currently being printed, shared by every step and callback; starting another print
     * before the first reports back replaces it for both.
     */
    private ItemFiscaleStampa itemFiscaleStampa;
    private final MovTypeConto movTypeConto;
    /**
     * True on the single-payment path (and after a retry); the success callback then also copies
     * the total into the matching payment slot.
     */
    private boolean singolo;
    /**
     * Progress dialog shown while a Glory drawer payout runs; it is closed by dismissProgress.
     */
    private CustomProgressDialog pd;
    /**
     * Starts as RICARICA and becomes EMISSIONE once a new card has been created before printing;
     * passed to insertOperazioneCard on success.
     */
    private CardOperazioneType cardOperazioneType;
    /**
     * Only set on the mixed path; when true, order-sending errors are returned as a message
     * instead of a dialog, and a digital receipt is saved even without an email.
     */
    private boolean printBackground;
    /**
     * The format built from this base takes a tax id, the receipt series and number joined by a
     * dash, a date and an amount with two decimals.
     */
    private static String FACTURHELLO_BASE_ENDPOINT = "https://www2.agenciatributaria.gob.es/";
    //https://www2.agenciatributaria.gob.es/wlpl/TIKE-CONT/ValidarQR?nif=%s&numserie=%s-%d&fecha=%s&importe=%.2f
    private static String FORMAT_FACTURHELLO_QRCODE = FACTURHELLO_BASE_ENDPOINT + "wlpl/TIKE-CONT/ValidarQR?nif=%s&numserie=%s-%d&fecha=%s&importe=%.2f";

    /**
     * The print type is read from iPayment once, here. Defaults are non-single mode, RICARICA card
     * operations and foreground printing.
     */
    public FiscalController(IPayment iPayment, ModelPrinter modelPrinter) {
        this.mContext = iPayment.getMContext();
        this.iPayment = iPayment;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.modelPrinter = modelPrinter;
        this.movTypeConto = iPayment.getTypePrint();
        this.singolo = false;
        this.cardOperazioneType = CardOperazioneType.RICARICA;
        this.printBackground = false;
    }

    /**
     * Builds the callback handed to the printer workers; each of its three outcomes ends in a call
     * to iStampaFiscale, either directly or after a dialog.
     */
    private IBaseFiscale getiBaseFiscale(IStampaFiscale iStampaFiscale) {
        return new IBaseFiscale() {

            @Override
            public void SuccessOperation(ItemResponseFiscale itemResponseFiscale) {
                //Imposto valori ottenuti dallo scontrino
                itemFiscaleStampa.getVenban().setCompleted(true);
                // Copies the printer's reply into the sale: printed flag, operation number,
                // serial, Z closure and returned-goods total.
                itemFiscaleStampa.getVenban().setFiscaleStampato(itemResponseFiscale.getStampato());
                itemFiscaleStampa.getVenban().setNumero(itemResponseFiscale.getNumeroOperazione());
                itemFiscaleStampa.getVenban().setMatricola(itemResponseFiscale.getMatricola());
                itemFiscaleStampa.getVenban().setzClosure(itemResponseFiscale.getzReport());

                itemFiscaleStampa.getVenban().setPagaResoMerce(itemResponseFiscale.getTotaleReso());
                itemFiscaleStampa.getVenban().setTipoMovimento("SC");
                // In single mode a non-negative total goes entirely to paga1 for payment type 1 or
                // to paga2 for type 2; other types and negative totals leave the slots unchanged.
                if (singolo && itemFiscaleStampa.getVenban().getTotale() >= 0) {
                    //Imposto pagamento
                    switch (itemFiscaleStampa.getVenban().getTipoPagamento()) {
                        case 1:
                            itemFiscaleStampa.getVenban().setPaga1(itemFiscaleStampa.getVenban().getTotale());
                            break;
                        case 2:
                            itemFiscaleStampa.getVenban().setPaga2(itemFiscaleStampa.getVenban().getTotale());
                            break;
                    }
                }
                //Check if i have refund to update
                if (itemResponseFiscale.getRefundArray() != null && itemResponseFiscale.getRefundArray().length() > 0) {
                    // Refunds listed in the printer reply have their status updated by a
                    // background worker.
                    new UpdateRefundStatusWorker(mContext, itemResponseFiscale.getRefundArray()).execute();
                }
                //Controllo se ha un operazione da eseguire per carta
                if (itemFiscaleStampa.getReleasePayCard() != null && !itemFiscaleStampa.getReleasePayCard().getNumCard().isEmpty() && itemFiscaleStampa.getReleasePayCard().getId() > 0) {
                    // Logs a card operation only for an existing card, meaning a non-empty number
                    // and an id above zero, linked to the sale id.
                    dbHandler.insertOperazioneCard(itemFiscaleStampa.getReleasePayCard(), itemFiscaleStampa.getReleasePayCard().getSaldoInConto(), cardOperazioneType, itemFiscaleStampa.getVenban().getId());
                }
                //Check for prelievo to add in paga1
                itemFiscaleStampa.getVenban().setPaga1(itemFiscaleStampa.getVenban().getPaga1() + itemFiscaleStampa.getTotaleWithPaymentPrelievo());
                itemFiscaleStampa.getVenban().setTotale(itemFiscaleStampa.getVenban().getTotale() + itemFiscaleStampa.getTotaleWithPaymentPrelievo());

                // The sale row is written only after the payment amounts above are final; the
                // card, prepaid, coupon and custom payment rows follow.
                dbHandler.insertVenbanPaymentCard(itemFiscaleStampa.getUsedPayedCard(), itemFiscaleStampa.getVenban().getId());
                dbHandler.updateVenbanById(itemFiscaleStampa.getVenban());
                //update row attach to prepagato
                dbHandler.updateRowGiftPrepgateByVenban(itemFiscaleStampa.getVenban());
                dbHandler.writeVenbanGenerazioneCoupon(itemFiscaleStampa.getVenban().getVenbanGenerazioneCoupon());
                //scrivo pagamenti personalizzati
                dbHandler.writeVenbanCustomPayments(itemFiscaleStampa.getVenban().getPagamentiPersonalizzati());
                // Queues the sale id for synchronisation.
                MobiPOSApplication.venbansIdToSync.add(itemFiscaleStampa.getVenban().getId());
                // A digital receipt is saved when an email is set or printing is in the
                // background; the mail is only sent when there is an address.
                if(!itemFiscaleStampa.getEmailScontrinoDigitale().isEmpty() || printBackground){
                    //Save venban digitale
                    dbHandler.saveDigitalVenban(itemFiscaleStampa.getEmailScontrinoDigitale(), itemFiscaleStampa.getVenban().getId(), itemFiscaleStampa.digitalScIncrementa(mContext, modelPrinter.getIp()));
                    if(!itemFiscaleStampa.getEmailScontrinoDigitale().isEmpty()){
                        MailerController.sendScontrinoDigitale(mContext, modelPrinter, !printBackground, true, new ItemDigitalVenban(itemFiscaleStampa.getVenban().getId(), itemFiscaleStampa.digitalScIncrementa(mContext, modelPrinter.getIp()), itemFiscaleStampa.getEmailScontrinoDigitale()), null);
                    }
                    // Advances the digital receipt counter kept for this printer IP by one, after
                    // the save and the mail above.
                    ItemFiscaleStampa.setValueDigitalSc(mContext, ItemFiscaleStampa.getLastNumberDigitalSc(mContext, modelPrinter.getIp()) + 1, modelPrinter.getIp());
                }
                //Controllo se completato prelievo e svuoto
                if (itemFiscaleStampa.isCompleteOperationPrelievo()) {
                    dbHandler.removePrelievoFromRow(itemFiscaleStampa.getVenban().getId());
                }
                // A null list means the pending order movements themselves are sent rather than a
                // chosen reprint.
                completeOp(itemResponseFiscale, null);
            }

            private void completeOp(ItemResponseFiscale itemResponseFiscale, ArrayList<ComandaBase> stampeToPrint) {
                // Sends order tickets only when the restaurant module is active, either the point
                // prints orders at a counter table or the cashier prints them automatically,
                // pending movements exist for the bar or kitchen, and isContoRomana is false.
                if (MobiPOSApplication.getAo(mContext).isModuloRistorazione() && ((itemFiscaleStampa.getPc().getMetodoStampaComanda() && itemFiscaleStampa.getTavolo().isBanco())
                        || itemFiscaleStampa.getCassiere().isStampaComandaAutomatica())
                        && (dbHandler.checkMovimentiRistoToTrasmit(itemFiscaleStampa.getTavolo(), movTypeConto)
                        || dbHandler.checkMovimentiRistoToTrasmitAtKitchen(itemFiscaleStampa.getTavolo(), movTypeConto)) && !itemFiscaleStampa.isContoRomana()) {
                    new TrasmettiComandaWorker(mContext, new ItemStampaComanda(itemFiscaleStampa.getPc(), itemFiscaleStampa.getPv(), itemFiscaleStampa.getTavolo(), itemFiscaleStampa.getSala(), itemFiscaleStampa.getCassiere(), itemFiscaleStampa.getVenban().getNumeroTicket(), false, stampeToPrint, itemFiscaleStampa.getEliminaCodes(), movTypeConto, comanda -> {
                        // Success needs no response items and an error code of 0 or NotFound;
                        // anything else is treated as a failed send.
                        if (comanda.getResponseItems().isEmpty() && (comanda.getErrorCode() == 0 || comanda.getErrorCode() == ComandaResponse.NotFound)) {
                            iStampaFiscale.SuccessOperation(itemResponseFiscale.getResto(), itemResponseFiscale.haveErrorEliminaCode(), "");
                        } else {
                            if (printBackground) {
                                // In background mode there is no dialog; the order error text
                                // rides along on the success callback.
                                iStampaFiscale.SuccessOperation(itemResponseFiscale.getResto(), itemResponseFiscale.haveErrorEliminaCode(), comanda.getMessageToShow(mContext));
                            } else {
                                ComandaErrorDialog comandaErrorDialog = new ComandaErrorDialog(mContext, comanda, OPComandaType.SENDCOMANDA);
                                // When the user picks orders to reprint, completeOp runs again
                                // with them, so the dialog can repeat until it is dismissed with
                                // nothing chosen.
                                comandaErrorDialog.setOnDismissListener(dialog -> {
                                    if (comandaErrorDialog.getComandToRePrint() == null) {
                                        iStampaFiscale.SuccessOperation(itemResponseFiscale.getResto(), itemResponseFiscale.haveErrorEliminaCode(), "");
                                    } else {
                                        completeOp(itemResponseFiscale, comandaErrorDialog.getComandToRePrint());
                                    }
                                });
                                comandaErrorDialog.show();
                            }
                        }
                    })).execute();
                } else {
                    iStampaFiscale.SuccessOperation(itemResponseFiscale.getResto(), itemResponseFiscale.haveErrorEliminaCode(), "");
                }
            }

            @Override
            public void RetryOperation(int i, String notExec) {
                // The dialog title is the printer's message followed by a fixed string.
                ConfirmDialog confirmDialog = new ConfirmDialog(mContext);
                confirmDialog.setTitle(notExec + mContext.getResources().getString(R.string.ma_str29_1));
                // Retry reloads the last printable sale from the database and prints it again in
                // single mode. The extra prints and withdrawal prepared on the first run are
                // reused.
                confirmDialog.setPositiveButton(R.string.ma_str30, view -> {
                    //Reperisco l'ultimo scontrino
                    Venban venban = dbHandler.getLastVenbanPrintable();
                    //lo imposto
                    itemFiscaleStampa.setVenban(venban);
                    //ristampo
                    singolo = true;
                    stampaFiscaleSingoloStart();
                });
                // Cancelling removes the prepaid-card usage rows before reporting the error, as a
                // plain error does.
                confirmDialog.setNegativeButton(mContext.getResources().getString(R.string.cancel), view -> {
                    removeVenbanRowPrepay(itemFiscaleStampa);
                    iStampaFiscale.ErrorOperation(i, notExec);
                });
                confirmDialog.show();
            }

            @Override
            public void ErrorOperation(int i, String notExec) {
                // Removes prepaid-card rows written for this sale before passing the error to the
                // caller.
                removeVenbanRowPrepay(itemFiscaleStampa);
                iStampaFiscale.ErrorOperation(i, notExec);
            }
        };
    }

    private void removeVenbanRowPrepay(ItemFiscaleStampa itemFiscaleStampa) {
        // Only acts when prepaid cards were used for the sale.
        if (itemFiscaleStampa.getUsedPayedCard() != null && !itemFiscaleStampa.getUsedPayedCard().isEmpty()) {
            dbHandler.deleteVenbanRowPayedUsed(itemFiscaleStampa.getVenban());
        }
    }

    public void completePrelievoCheck(String notExec) {
        // Shows the drawer error message if there is one.
        completePrelievoCheck(notExec, true);
    }

    /**
     * Continues single printing after the drawer payout. An empty notExec means success: printer
     * withdrawal commands run first if the amount is above zero, then card creation and printing.
     * With show false, an error is reported with an empty message.
     */
    public void completePrelievoCheck(String notExec, boolean show) {
        dismissProgress();
        if (notExec.isEmpty()) {
            if (itemFiscaleStampa.getTotaleWithPaymentPrelievo() > 0) {
                prelievoFiscal(res -> {
                    itemFiscaleStampa.setCompleteOperationPrelievo(res);
                    if (res) {
                        stampaFiscaleSingoloCreateReleaseCard();
                    } else {
                        iBaseFiscale.ErrorOperation(0, mContext.getString(R.string.errorOnPrintPrelievoFiscal));
                    }
                });
            } else {
                stampaFiscaleSingoloCreateReleaseCard();
            }
        } else {
            iBaseFiscale.ErrorOperation(0, show ? notExec : "");
        }
    }

    public void dismissProgress() {
        // Does nothing when no dialog was created or it is already closed.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Entry point for single-payment printing; it sets the state, then tries a drawer payout, then
     * withdrawal, then card creation, then the print.
     */
    public void stampaFiscaleSingolo(ItemFiscaleStampa itemFiscaleStampa, IStampaFiscale iStampaFiscale) {
        this.singolo = true;
        this.itemFiscaleStampa = itemFiscaleStampa;
        this.iBaseFiscale = getiBaseFiscale(iStampaFiscale);
        updateItemFiscaleBeferoPrint();
        double totale = itemFiscaleStampa.getVenban().getTotale();
        //check prelievo cassa
        if (totale <= 0 && itemFiscaleStampa.getVenban().getTipoPagamento() == 1 && itemFiscaleStampa.getPc().getDrawerConfiguration() != null && itemFiscaleStampa.getPc().getDrawerConfiguration().isApertureTotaleNegativo()) {
            iPayment.updateTotaleVendita(totale);
            CassettoController.launchPrelievoDrawer(mContext, itemFiscaleStampa.getCassiere(), itemFiscaleStampa.getPc(), Math.abs(totale), (error, message) -> {
                // For a Glory drawer with a non-zero total the flow stops here after showing
                // progress and giving this controller to iPayment, so printing can only continue
                // through a later completePrelievoCheck call.
                if (itemFiscaleStampa.getPc().getDrawerConfiguration() instanceof GloryConfiguration && totale != 0) {
                    iPayment.setFiscalController(this);
                    pd = new CustomProgressDialog(mContext, R.string.waiting, R.string.loadingOperation);
                    pd.show();
                } else {
                    completePrelievoCheck(message);
                }
            });
            // Returns so the print does not start before the drawer callback.
            return;
        }
        // A positive withdrawal total is handled through completePrelievoCheck with no error;
        // otherwise the withdrawal counts as complete so the success callback will not clear any.
        if (itemFiscaleStampa.getTotaleWithPaymentPrelievo() > 0) {
            completePrelievoCheck("");
        } else {
            itemFiscaleStampa.setCompleteOperationPrelievo(true);
            stampaFiscaleSingoloCreateReleaseCard();
        }
    }

    private void stampaFiscaleSingoloCreateReleaseCard() {
        // A release card with id 0 and an empty number is new and is created by a worker first;
        // only HTTP code 200 continues to printing.
        if (itemFiscaleStampa.getReleasePayCard() != null && itemFiscaleStampa.getReleasePayCard().getId() == 0 && itemFiscaleStampa.getReleasePayCard().getNumCard().isEmpty()) {
            new NewOrEditCardWorker(mContext, itemFiscaleStampa.getReleasePayCard(), (code, results) -> {
                if (code == 200) {
                    cardOperazioneType = CardOperazioneType.EMISSIONE;
                    //Then Create single print
                    stampaFiscaleSingoloStart();
                } else {
                    iBaseFiscale.ErrorOperation(code, results);
                }
            }).execute();
        } else {
            stampaFiscaleSingoloStart();
        }
    }

    private void stampaFiscaleSingoloStart() {
        //Imposto pagamento
        switch (itemFiscaleStampa.getVenban().getTipoPagamento()) {
            // Assigns the whole total to the slot for payment type 1 or 2 before printing, so the
            // printer sees the payment; retries pass through here too.
            case 1:
                itemFiscaleStampa.getVenban().setPaga1(itemFiscaleStampa.getVenban().getTotale());
                break;
            case 2:
                itemFiscaleStampa.getVenban().setPaga2(itemFiscaleStampa.getVenban().getTotale());
                break;
        }
        switch ((ModelloEcr) modelPrinter.getModello()) {
            case EPSONFP81:
                new StampaScontrinoEpsonFP81II(mContext, modelPrinter, itemFiscaleStampa, iBaseFiscale).execute();
                break;
            case RCHPRINTF:
                new StampaScontrinoRCH(mContext, modelPrinter, itemFiscaleStampa, iBaseFiscale).execute();
                break;
            case KOZENPRINTER:
            case TERMICA57:
            case TERMICA80:
                new ScontrinoRicevutaTermica(mContext, modelPrinter, itemFiscaleStampa, iBaseFiscale).execute();
                break;
            case AXONSF20:
            case AXONDCRFISCAL:
            case AXONSERVICE:
                // Axon printers also get the price list for iPayment's list id; single printing
                // never runs in the background.
                new StampaScontrinoAxonSocketProtocol(mContext, modelPrinter, itemFiscaleStampa, iBaseFiscale, false, MobiPOSApplication.getListino(mContext, iPayment.getIdListino())).execute();
                break;
        }
    }
    public void stampaFiscaleMisti(ItemFiscaleStampa itemFiscaleStampa, IStampaFiscale iStampaFiscale) {
        // Foreground mixed-payment printing.
        stampaFiscaleMisti(itemFiscaleStampa, iStampaFiscale, false);
    }

    public void stampaFiscaleMisti(ItemFiscaleStampa itemFiscaleStampa, IStampaFiscale iStampaFiscale, boolean printBackground) {
        // Card creation runs before iBaseFiscale exists for this item, so its failure goes
        // straight to the caller without prepaid-row cleanup.
        if (itemFiscaleStampa.getReleasePayCard() != null && itemFiscaleStampa.getReleasePayCard().getId() == 0 && itemFiscaleStampa.getReleasePayCard().getNumCard().isEmpty()) {
            new NewOrEditCardWorker(mContext, itemFiscaleStampa.getReleasePayCard(), (code, results) -> {
                if (code == 200) {
                    cardOperazioneType = CardOperazioneType.EMISSIONE;
                    //Then Create multiple print
                    stampaFiscaleMistiCheckPrelievo(itemFiscaleStampa, iStampaFiscale, printBackground);
                } else {
                    iStampaFiscale.ErrorOperation(code, results);
                }
            }).execute();
        } else {
            stampaFiscaleMistiCheckPrelievo(itemFiscaleStampa, iStampaFiscale, printBackground);
        }
    }

    /**
     * Mixed payments skip the drawer payout and the payment-slot assignment of the single path.
     */
    private void stampaFiscaleMistiCheckPrelievo(ItemFiscaleStampa itemFiscaleStampa, IStampaFiscale iStampaFiscale, boolean printBackground) {
        this.itemFiscaleStampa = itemFiscaleStampa;
        this.iBaseFiscale = getiBaseFiscale(iStampaFiscale);
        updateItemFiscaleBeferoPrint();

        if (itemFiscaleStampa.getTotaleWithPaymentPrelievo() > 0) {
            prelievoFiscal(res -> {
                itemFiscaleStampa.setCompleteOperationPrelievo(res);
                if (res) {
                    stampaFiscaleMistiFinal(itemFiscaleStampa, printBackground);
                } else {
                    iBaseFiscale.ErrorOperation(0, mContext.getString(R.string.errorOnPrintPrelievoFiscal));
                }
            });
        } else {
            stampaFiscaleMistiFinal(itemFiscaleStampa, printBackground);
        }
    }

    private void stampaFiscaleMistiFinal(ItemFiscaleStampa itemFiscaleStampa, boolean printBackground) {
        // Stored here so the success callback and completeOp see the background flag; Axon
        // printers receive it as well.
        this.printBackground = printBackground;
        switch ((ModelloEcr) modelPrinter.getModello()) {
            case EPSONFP81:
                new StampaScontrinoEpsonFP81II(mContext, modelPrinter, itemFiscaleStampa, iBaseFiscale).execute();
                break;
            case RCHPRINTF:
                new StampaScontrinoRCH(mContext, modelPrinter, itemFiscaleStampa, iBaseFiscale).execute();
                break;
            case KOZENPRINTER:
            case TERMICA57:
            case TERMICA80:
                new ScontrinoRicevutaTermica(mContext, modelPrinter, itemFiscaleStampa, iBaseFiscale).execute();
                break;
            case AXONSF20:
            case AXONDCRFISCAL:
            case AXONSERVICE:
                new StampaScontrinoAxonSocketProtocol(mContext, modelPrinter, itemFiscaleStampa, iBaseFiscale, printBackground, MobiPOSApplication.getListino(mContext, iPayment.getIdListino())).execute();
                break;
        }
    }

    private ArrayList<EliminaCode> getEliminaCodeByVenban(ItemFiscaleStampa itemFiscaleStampa) {
        // Queue tickets apply only to sales with table and room id 0, and either no cloud orders
        // or any order that is a digital-menu order from source 20 not paid with type 1, or a
        // kiosk order. Because && binds tighter than ||, the kiosk test stands on its own.
        if (itemFiscaleStampa.getTavolo() != null && itemFiscaleStampa.getTavolo().getId() == 0 && itemFiscaleStampa.getSala() != null && itemFiscaleStampa.getSala().getId() == 0
                && (itemFiscaleStampa.getCloudOrdini() == null || itemFiscaleStampa.getCloudOrdini().isEmpty() || itemFiscaleStampa.getCloudOrdini().stream()
                .anyMatch(cloudOrdine -> cloudOrdine.getOrdineTipo().equals(TipoOrdineCloud.MENU_DIGITALE)
                        && cloudOrdine.getSource() == 20 && cloudOrdine.getTipoPagamento() != 1 || cloudOrdine.getOrdineTipo().equals(TipoOrdineCloud.KIOSK)))) { //Ordine digitale
            return dbHandler.getEliminaCodeWithPunti(itemFiscaleStampa.getVenban().getId());
        }
        return new ArrayList<>();
    }

    private void updateItemFiscaleBeferoPrint() {
        //Eliminacode collegati alla vendita
        if (this.itemFiscaleStampa.getPc().isEliminaCode()) {
            // Queue tickets are loaded only when the cash point has them enabled; otherwise the
            // item keeps what it had.
            this.itemFiscaleStampa.setEliminaCodes(getEliminaCodeByVenban(this.itemFiscaleStampa));
        }
        // Extra tip and deposit prints are appended, not replaced. Calling this twice on the same
        // item adds them twice.
        itemFiscaleStampa.getExtraPrints().addAll(dbHandler.getExtraManceByVenbanId(itemFiscaleStampa.getVenban().getId()));
        itemFiscaleStampa.getExtraPrints().addAll(dbHandler.getExtraAccontoByVenbanId(itemFiscaleStampa.getVenban().getId()));
        //per il prelievo
        //Recupero il totale prelievo per venban e lo salvo a parte
        this.itemFiscaleStampa.setTotaleWithPaymentPrelievo(dbHandler.getTotalePagamentoPrelievo(this.itemFiscaleStampa.getVenban().getId()));
        this.itemFiscaleStampa.setMovCassa(dbHandler.getMovimentiByVenban(this.itemFiscaleStampa.getVenban().getId(), true));
        //Alla fine aggiungo il totale prelievo
        this.itemFiscaleStampa.setContanti(this.itemFiscaleStampa.getContanti() + this.itemFiscaleStampa.getTotaleWithPaymentPrelievo());
    }

    /**
     * Sends one PRL command per cash movement of the sale. The commands start with no callback,
     * and the result reports true after the loop; models without support report true at once and
     * send nothing.
     */
    private void prelievoFiscal(IResult iResult) {
        //Apro prelievo scontrino singolo
        for (MovimentiCassa movimentiCassa : this.itemFiscaleStampa.getMovCassa()) {
            switch ((ModelloEcr) modelPrinter.getModello()) {
                case EPSONFP81:
                    new CommandToEpson(mContext, itemFiscaleStampa.getCassiere(), "PRL", String.valueOf(movimentiCassa.getValore()), "contanti", null).execute();
                    break;
                case RCHPRINTF:
                    new CommandToRch(mContext, itemFiscaleStampa.getCassiere(), "PRL", String.valueOf(movimentiCassa.getValore()), "contanti", null).execute();
                    break;
                case AXONSF20:
                case AXONDCRFISCAL:
                case AXONSERVICE:
                    new CommandToAxonMicrelec(mContext, "PRL", String.valueOf(movimentiCassa.getValore()), movimentiCassa.getOperazione(), itemFiscaleStampa.getCassiere(), null).execute();
                    break;
                default:
                    iResult.updateRes(true);
                    return;
            }
        }
        iResult.updateRes(true);
    }

    /**
     * Static variant for pre-bill prints: the movements are read from the database and the
     * operator is cast to Cassiere; there is no result callback.
     */
    public static void prelievoFiscal(Context context, ModelPrinter modelPrinter, ItemPrecontoStampa itemPrecontoStampa) {
        DBHandler dbHandler = DBHandler.getInstance(context);
        //Apro prelievo scontrino singolo
        for (MovimentiCassa movimentiCassa : dbHandler.getMovimentiByVenban(itemPrecontoStampa.getVenban().getId(), true)) {
            switch ((ModelloEcr) modelPrinter.getModello()) {
                case EPSONFP81:
                    new CommandToEpson(context, (Cassiere) itemPrecontoStampa.getOperatore(), "PRL", String.valueOf(movimentiCassa.getValore()), "contanti", null).execute();
                    break;
                case RCHPRINTF:
                    new CommandToRch(context, (Cassiere) itemPrecontoStampa.getOperatore(), "PRL", String.valueOf(movimentiCassa.getValore()), "contanti", null).execute();
                    break;
                case AXONSF20:
                case AXONDCRFISCAL:
                case AXONSERVICE:
                    new CommandToAxonMicrelec(context, "PRL", String.valueOf(movimentiCassa.getValore()), movimentiCassa.getOperazione(), (Cassiere) itemPrecontoStampa.getOperatore(), null).execute();
                    break;
                default:
                    return;
            }
        }
    }

    public static void operationiCassa(Context context, ModelPrinter modelPrinter, PuntoCassa puntoCassa, Cassiere cassiere, String operazione, String descrizione, String operazioneRCH, Causale causale) {
        // Overload with no result callback.
        operationiCassa(context, modelPrinter, puntoCassa, cassiere, operazione, descrizione, operazioneRCH, causale, null);
    }

    /**
     * Sends a cash command to a configured printer. In the callback, non-MSG operations update the
     * database and show a message, and iResult gets true after both the success and the warning
     * message.
     */
    public static void operationiCassa(Context context, ModelPrinter modelPrinter, PuntoCassa puntoCassa, Cassiere cassiere, String operazione, String descrizione, String operazioneRCH, Causale causale, IResult iResult) {
        DBHandler dbHandler = DBHandler.getInstance(context);

        if (modelPrinter != null && modelPrinter.isConfigured()) {
            IResult iResultCallback = success -> {
                if (!operazione.equalsIgnoreCase("MSG")) {
                    if (success) {
                        switch (operazione) {
                            case "ERF":
                                // ERF resets the direct-invoice counter for the current year and
                                // the point's invoice series.
                                dbHandler.resetContatore(0, String.valueOf(DateController.currentYear()), puntoCassa.getSerieFatturaDiretta());
                                break;
                            default:
                                if (causale != null) {
                                    // Other operations record a cash movement from the causale,
                                    // with PRL stored as negative. For example, an amount of 50 is
                                    // saved as -50.
                                    dbHandler.newMovimentoCassa(
                                            new MovimentiCassa(causale.getDescrizione(),
                                                    causale.getDateMov(),
                                                    causale.getOra(),
                                                    operazione,
                                                    cassiere.getId(),
                                                    ("PRL".equalsIgnoreCase(operazione) ? -causale.getImporto() : causale.getImporto())), true);
                                }
                                break;
                        }
                        MessageController.generateMessage(context, DialogType.SUCCESS, R.string.operationSuccess, v -> {
                            if (iResult != null) {
                                iResult.updateRes(true);
                            }
                        });
                    } else {
                        MessageController.generateMessage(context, DialogType.WARNING, R.string.printerErrorGeneric, v -> {
                            if (iResult != null) {
                                iResult.updateRes(true);
                            }
                        });
                    }
                }
            };
            switch ((ModelloEcr) modelPrinter.getModello()) {
                case EPSONFP81:
                    new CommandToEpson(context, cassiere, operazione, descrizione, operazioneRCH, iResultCallback).execute();
                    break;
                case RCHPRINTF:
                    new CommandToRch(context, cassiere, operazione, descrizione, operazioneRCH, iResultCallback).execute();
                    break;
                case AXONSF20:
                case AXONDCRFISCAL:
                case AXONSERVICE:
                    // Axon printers answer with a reply packet: status 0 goes to the common
                    // callback, a fatal error picks the invoice-number or hardware message from
                    // the reply code, and other statuses show the matching error text.
                    new CommandToAxonMicrelec(context, operazione, descrizione, causale != null ? causale.getDescrizione() : "", cassiere, data -> {
                        if (!operazione.equalsIgnoreCase("MSG")) {
                            switch (data.getStatus()) {
                                case 0:
                                    iResultCallback.updateRes(true);
                                    break;
                                case AxonMicrelecReplyPacketData.ERR_FATAL_ERROR:
                                    int code = AxonMicrelecProtocolUtilities.getReplyCode(data.getReceivedString());
                                    MessageController.generateMessage(context, DialogType.ERROR, R.string.warning, code == 0x6D ? R.string.errFiscalNumberFattura : R.string.errFiscalHardware);
                                    break;
                                default:
                                    MessageController.generateMessage(context, DialogType.ERROR, context.getResources().getString(R.string.warning), AxonMicrelecReplyPacketData.getErrors(data.getStatus()));
                                    break;
                            }
                        }
                    }).execute();
                    break;
            }
        } else {
            // Without a configured printer, nothing is sent and only an info message is shown.
            MessageController.generateMessage(context, DialogType.INFO, R.string.op_6);
        }
    }

    /**
     * The sale date is converted from the international pattern to dd-MM-yyyy. Locale.US keeps a
     * decimal point, so a total of 12.5 becomes 12.50, while resetScontrino puts 0 as the amount.
     */
    public static String getEndPointFacturHelloForVenban(Venban venban, PuntoCassa puntoCassa, ActivationObject activationObject, boolean resetScontrino) {
        return String.format(Locale.US, FORMAT_FACTURHELLO_QRCODE, activationObject.getPiva(), puntoCassa.getSerieScontrino(), venban.getNumero(), DateController.traduceDate(venban.getData(), DateController.getInternationalPattern().toPattern(), "dd-MM-yyyy"), resetScontrino ? 0 : venban.getTotale());
    }

    /**
     * Caller-facing result: resto and the queue-ticket error flag come from the printer reply, and
     * message carries any order-sending error.
     */
    public interface IStampaFiscale {
        void SuccessOperation(double resto, boolean errorEliminaCode, String message);

        void ErrorOperation(int i, String notExec);
    }

    /**
     * Worker-facing result used by the printer workers; the controller turns it into
     * IStampaFiscale calls.
     */
    public interface IBaseFiscale {
        void SuccessOperation(ItemResponseFiscale itemResponseFiscale);

        void RetryOperation(int i, String notExec);

        void ErrorOperation(int i, String notExec);
    }
}
