/*
 * Declares what payment and closing code needs from the screen running a sale: the cashier, price
 * list, rows and totals, rounding and service charges, tips, and the cash-drawer dialog. It also
 * covers fiscal printing data, cloud orders, and the current table, room and Venban. Because it
 * extends IManageDisplay, a payment handler can drive the customer display through the same
 * reference. Row creation and saving are separate steps: newRigaVendita builds a
 * RigaVenditaAbstract from explicit fields, and saveRiga takes one and returns a long.
 */
package it.brasabex.mobipos.interfaces.banco;

import android.content.Context;

import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.CloseOperation;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.evalue.OpCashierType;
import it.brasabex.mobipos.interfaces.IOperationPreconto;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.Mancia;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenditaVoceGenerica;

import java.util.ArrayList;
import java.util.HashMap;

public interface IPayment extends IManageDisplay {
    void barcodeRequestFocus();

    Context getMContext();

    Cassiere getCassiere();

    boolean isStampatoGlory();

    void setGloryStampato(boolean stampatoGlory);

    double getTotaleBancoInConto();

    double getTotaleBancoInContoMenoMance();

    Listino getListino();

    void updateInContoCardPay(Venban venban);

    /**
     * Receives both the Venban and its total and returns a double, so the caller works with the
     * returned amount.
     */
    double applicaArrotondamentoVenban(Venban venban, double totaleVenban);

    /**
     * Three boolean switches let one method cover totals with or without service, with or without
     * rounding, and the noGuadageno case.
     */
    double applicaArrotondamentoAndService(double totaleBanco, boolean isAddService, boolean noGuadageno, boolean addArrotondamento);

    ArrayList<? extends RigaVenditaAbstract> getRows();

    boolean prodottoEsclusoFiscale(boolean printArt);

    void showErrorDialogAndBarcodeFocus();

    void showErrorResoNoFiscalAndBarcodeFocus();

    MovTypeConto getTypePrint();

    void showCustomPopUp(CustomPopupWindow customPopupWindow);

    CustomPopupWindow getCustomPopResto();

    void setCustomPopResto(CustomPopupWindow customPopResto);

    void errorOperationDialog(int errorCode, String msg);

    double addMancia(int cop, Mancia mancia, CloseOperation operation);

    int getDecimali();

    int getIdListino();

    Cliente getClienteByConto();

    int getCoperti(boolean findOnTavolo);

    void updateDialogCassetto(ProgressCustomDialogCassetto dialogCassetto);

    ProgressCustomDialogCassetto getDialogCassetto();

    int getLastNumberSc();

    void updateTotaleVendita(double totale);

    boolean isDialogCassettoShowing();

    void setFiscalController(FiscalController fiscalController);

    boolean isLockedProducts();

    void unLockProduct();

    /**
     * Builds the item for fiscal printing from explicit per-line values plus the payments map
     * keyed by String. isMultiSconto is passed alongside discount rather than derived from it.
     */
    ItemFiscaleStampa getItemFiscaleStampa(Venban venban, String nomeProd, double qty, double price, double vat, double discount,
                                           double total, int idListino, HashMap<String, ElectronicPaymentStructure> payments,
                                           VenditaVoceGenerica voceGenerica, String cod, boolean isMultiSconto);

    boolean activeElettronics();

    double getTotaleImponibile(MovTypeConto venditaProdotti);

    /**
     * Long positional list with many adjacent doubles (qty, price, vat, discount, total) and
     * adjacent Strings. Swapping two arguments of the same type still compiles, so keep call sites
     * in exactly this order.
     */
    RigaVenditaAbstract newRigaVendita(long idVendita, int progr, int reparto, int aliquota, long idProdotto, int col,
                                       String codReparto, String descrizione, String barcode, String umisura, String invSN,
                                       String altCod, double qty, double price, double vat, double discount, double total,
                                       int msAdded, long numCassaBanco, boolean isPreconto, boolean isPreReso);

    long saveRiga(RigaVenditaAbstract nRiga);

    /**
     * completeVenban, closeOperation and completeOperation each take a Venban and an
     * OpCashierType, and only completeOperation returns a boolean result.
     */
    void completeVenban(double importoContanti, Venban venban, String nome, boolean resetModuleEasyTable, OpCashierType operationCassiere);

    void closeOperation(Venban venban, double totaleVendita, boolean printReceipt, OpCashierType operationCassiere);

    Venban getCurrentVenban();

    Tavolo getCurrentTavolo();

    Sala getCurrentSala();

    boolean completeOperation(Venban venban, OpCashierType operationCassiere);

    /**
     * Cloud orders can be added singly or as a list, checked with haveCloudOrdini, read with
     * getFirstCloudOrdini and cleared with resetCloudOrdini.
     */
    ArrayList<CloudOrdini> getCloudsOrdini();

    void addCloudOrdini(CloudOrdini newOrdine);

    void addCloudOrdini(ArrayList<CloudOrdini> orderList);

    boolean haveCloudOrdini();

    CloudOrdini getFirstCloudOrdini();

    void resetCloudOrdini();

    IOperationPreconto getResponsePreconto(IOperationPreconto responseDialogPreconto);

    boolean haveResoEscludiFiscali();

    boolean haveOrdiniDeliveryOrSelf();

    MovimentoRisto getServizio(MovTypeConto exec);

    boolean haveReso();

    boolean onlyReso();

    boolean haveOrdiniDeliveryCheckFid();

    boolean canCloseNegative();

    boolean removeArrotondamento();

    PayedCardBasic getCardBasicInserted();

    Fidelity getFidelity();

    boolean havePrelievi();

    /**
     * Returns a boolean, so callers can tell whether the MovimentoRisto was removed.
     */
    boolean removeMovimento(MovimentoRisto movimentoRisto);
}
