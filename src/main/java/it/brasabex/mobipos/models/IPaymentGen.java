/*
 * Implements IPayment with methods that do no work: each void method has an empty body, and each
 * query returns false, zero or null, apart from three. getMContext returns the Context given to
 * the constructor, getTypePrint returns MovTypeConto.ALL and getResponsePreconto returns its
 * argument unchanged. The only state is that Context, set once and never changed, so an instance
 * can be passed wherever an IPayment is required with nothing but a Context behind it.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.dialogs.custom.CustomPopupWindow;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.CloseOperation;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.evalue.OpCashierType;
import it.brasabex.mobipos.interfaces.IOperationPreconto;
import it.brasabex.mobipos.interfaces.banco.IPayment;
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

public class IPaymentGen implements IPayment{

    /**
     * The only field; it is final and is returned by getMContext.
     */
    private final Context mContext;

    public IPaymentGen(Context mContext){
        this.mContext = mContext;
    }

    /**
     * Returns false whatever presaComanda is.
     */
    @Override
    public boolean prodottoEsclusoFiscale(boolean presaComanda) {
        return false;
    }

    /**
     * This method and getTotaleBancoInConto both report 0.0, so totals derived from them start
     * from nothing.
     */
    @Override
    public double getTotaleBancoInContoMenoMance() {
        return 0.0;
    }

    @Override
    public boolean haveCloudOrdini() {
        return false;
    }

    @Override
    public boolean haveOrdiniDeliveryOrSelf() {
        return false;
    }

    /**
     * Reports false for any movement, and the given object is not touched.
     */
    @Override
    public boolean removeMovimento(MovimentoRisto mRisto) {
        return false;
    }

    @Override
    public double getTotaleBancoInConto() {
        return 0.0;
    }

    /**
     * No-op: the Venban passed in is left as it is, and error is ignored.
     */
    @Override
    public void completeVenban(double sconto, Venban venban, String error, boolean venditaTemp, OpCashierType typeCassiere) {

    }

    @Override
    public void showCustomPopUp(CustomPopupWindow popupWindow) {

    }

    @Override
    public void setCustomPopResto(CustomPopupWindow customPopupWindow) {

    }

    @Override
    public boolean onlyReso() {
        return false;
    }

    /**
     * Returns 0.00 for every MovTypeConto value.
     */
    @Override
    public double getTotaleImponibile(MovTypeConto movType) {
        return 0.00;
    }

    @Override
    public void showErrorDialogAndBarcodeFocus() {

    }

    @Override
    public void showErrorResoNoFiscalAndBarcodeFocus() {

    }

    @Override
    public boolean haveResoEscludiFiscali() {
        return false;
    }

    @Override
    public void barcodeRequestFocus() {

    }

    /**
     * Discards the order. The ArrayList overload does the same, and getCloudsOrdini returns null,
     * not an empty list, so callers that iterate must test for null.
     */
    @Override
    public void addCloudOrdini(CloudOrdini cloudOrdini) {

    }

    @Override
    public void setFiscalController(FiscalController mFiscalController) {

    }

    @Override
    public void sendCommandFiscal(String typeCommand) {

    }

    /**
     * No cashier is available here; callers get null.
     */
    @Override
    public Cassiere getCassiere() {
        return null;
    }

    /**
     * All manageDisplay and writePresent methods have empty bodies, so nothing is shown or
     * written.
     */
    @Override
    public void manageDisplay(String descrizione, String prezzo, boolean print) {

    }

    @Override
    public void manageDisplayNewRow(RigaVenditaAbstract riga) {

    }

    @Override
    public void manageDisplaySconto(RigaVenditaAbstract riga, double sconto) {

    }

    @Override
    public void manageDisplayTotale() {

    }

    @Override
    public void manageDisplayClose() {

    }

    @Override
    public void manageDisplayTotale(double totale) {

    }

    @Override
    public void manageDisplayOpen() {

    }

    @Override
    public void manageDisplayProdEPrezzo(String descrizione, double prezzo) {

    }

    /**
     * Returns null whatever the sale, product, discount and payment arguments are, so no print
     * item is produced.
     */
    @Override
    public ItemFiscaleStampa getItemFiscaleStampa(Venban currentVenban, String descrizioneProdotto, double qtaProdotto, double percSconto, double scontoImporto, double ivaProdotto, double prezzoProdotto, int reparto, HashMap<String, ElectronicPaymentStructure> productsPaidAmount, VenditaVoceGenerica productPaidPamount, String visualizzaSconto, boolean isReso) {
        return null;
    }

    @Override
    public void writePresentRow(double prezzo, double quantita) {

    }

    @Override
    public void writePresentTotaleAndRow(ArrayList<? extends RigaVenditaAbstract> rows, PresentationDisplayRow presentationDisplayRow, double totale, double importo) {

    }

    @Override
    public void writePresentTotale(ArrayList<? extends RigaVenditaAbstract> arrayList, double prezzo, double quantita) {

    }

    @Override
    public void writePresentRow(PresentationDisplayRow presentationDisplayRow, double prezzo, double quantita) {

    }

    @Override
    public void writePresentRow(ArrayList<? extends RigaVenditaAbstract> rows, PresentationDisplayRow presentationDisplayRow, double prezzo, double quantita) {

    }

    /**
     * Returns null, not an empty list, so a caller looping over the rows must check first.
     */
    @Override
    public ArrayList<? extends RigaVenditaAbstract> getRows() {
        return null;
    }

    @Override
    public MovimentoRisto getServizio(MovTypeConto movTypeConto) {
        return null;
    }

    @Override
    public void addCloudOrdini(ArrayList<CloudOrdini> ordiniTmp) {

    }

    /**
     * isLockedProducts is always false and unLockProduct does nothing, so products never appear
     * locked.
     */
    @Override
    public boolean isLockedProducts() {
        return false;
    }

    @Override
    public void unLockProduct() {

    }

    /**
     * Closing does nothing here: nothing is recorded, and incasso and stampato are ignored.
     */
    @Override
    public void closeOperation(Venban v, double incasso, boolean stampato, OpCashierType typeCassiere) {

    }

    @Override
    public Context getMContext() {
        return mContext;
    }

    @Override
    public void errorOperationDialog(int mode, String msg) {

    }

    /**
     * getIdListino, getLastNumberSc, getDecimali and getCoperti all return 0.
     */
    @Override
    public int getIdListino() {
        return 0;
    }

    @Override
    public Tavolo getCurrentTavolo() {
        return null;
    }

    @Override
    public Sala getCurrentSala() {
        return null;
    }

    @Override
    public int getLastNumberSc() {
        return 0;
    }

    @Override
    public Venban getCurrentVenban() {
        return null;
    }

    @Override
    public boolean activeElettronics() {
        return false;
    }

    /**
     * isDialogCassettoShowing is false, getDialogCassetto returns null and updateDialogCassetto
     * does nothing.
     */
    @Override
    public boolean isDialogCassettoShowing() {
        return false;
    }

    @Override
    public void updateInContoCardPay(Venban v) {

    }

    /**
     * Returns 0 rather than the incasso passed in, so a caller using the result gets 0 whatever
     * amount it passed.
     */
    @Override
    public double applicaArrotondamentoAndService(double incasso, boolean stampato, boolean conAddebitoServizio, boolean trasformaServizio) {
        return 0;
    }

    @Override
    public void updateDialogCassetto(ProgressCustomDialogCassetto dialogCassetto) {

    }

    @Override
    public Cliente getClienteByConto() {
        return null;
    }

    @Override
    public Listino getListino() {
        return null;
    }

    @Override
    public ProgressCustomDialogCassetto getDialogCassetto() {
        return null;
    }

    @Override
    public PayedCardBasic getCardBasicInserted() {
        return null;
    }

    @Override
    public CustomPopupWindow getCustomPopResto() {
        return null;
    }

    @Override
    public int getDecimali() {
        return 0;
    }

    /**
     * No row is built from the many arguments and null comes back; saveRiga likewise reports 0 for
     * any row.
     */
    @Override
    public RigaVenditaAbstract newRigaVendita(long idProdotto, int idIva, int idColore, int idListino, long riferimento, int inConto, String tipo, String descrizione, String descrizioneEcr, String descComanda, String frazioneMix, String barcode, double sconto, double qta, double prezzo, double prezzoScontato, double totale, int turno, long idSezioneMenu, boolean isExtraMenu, boolean stampato) {
        return null;
    }

    @Override
    public long saveRiga(RigaVenditaAbstract rigaVendita) {
        return 0;
    }

    @Override
    public int getCoperti(boolean all) {
        return 0;
    }

    @Override
    public boolean haveOrdiniDeliveryCheckFid() {
        return false;
    }

    @Override
    public void updateTotaleVendita(double totale) {

    }

    /**
     * Returns 0 for any quantity and Mancia; nothing is added.
     */
    @Override
    public double addMancia(int qt, Mancia mancia, CloseOperation closeOperation) {
        return 0;
    }

    @Override
    public boolean removeArrotondamento() {
        return false;
    }

    @Override
    public ArrayList<CloudOrdini> getCloudsOrdini() {
        return null;
    }

    @Override
    public void resetCloudOrdini() {

    }

    @Override
    public MovTypeConto getTypePrint() {
        return MovTypeConto.ALL;
    }

    @Override
    public boolean havePrelievi() {
        return false;
    }

    @Override
    public boolean isStampatoGlory() {
        return false;
    }

    @Override
    public void setGloryStampato(boolean stampato) {

    }

    @Override
    public CloudOrdini getFirstCloudOrdini() {
        return null;
    }

    @Override
    public boolean canCloseNegative() {
        return false;
    }

    /**
     * Returns 0 whatever importoOperazione is, like applicaArrotondamentoAndService.
     */
    @Override
    public double applicaArrotondamentoVenban(Venban v, double importoOperazione) {
        return 0;
    }

    @Override
    public Fidelity getFidelity() {
        return null;
    }

    /**
     * Reports false for any Venban and cashier type; no operation is completed.
     */
    @Override
    public boolean completeOperation(Venban v, OpCashierType typeCassiere) {
        return false;
    }

    @Override
    public boolean haveReso() {
        return false;
    }

    /**
     * Hands back the same object it receives, so the caller's response continues unchanged.
     */
    @Override
    public IOperationPreconto getResponsePreconto(IOperationPreconto iOperationResponse) {
        return iOperationResponse;
    }
}
