/*
 * Declares what the sale-counter screen offers to dialogs and helpers: the current conto and its
 * sale rows, refund mode, fidelity card, tare object, kiosk, self-order and e-store orders, and
 * several counter totals. IBanco extends IPayment, which extends IManageDisplay, which extends
 * Serializable. Every implementation must therefore also provide the payment and customer-display
 * operations and be serializable. The declarations themselves impose no order of calls.
 */
package it.brasabex.mobipos.interfaces.banco;

import android.content.res.Resources;
import android.view.View;

import it.brasabex.mobipos.dialogs.banco.PaymentsDialog;
import it.brasabex.mobipos.evalue.ResoType;
import it.brasabex.mobipos.interfaces.dialog.IDialog;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.mobipos.models.ManualRefund;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.TaraObj;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.TastoFunzione;
import it.brasabex.mobipos.models.vendite.Venban;

import org.json.JSONException;
import org.json.JSONObject;

public interface IBanco extends IPayment {

    void setPaymentsDialog(PaymentsDialog paymentsDialog);

    ContiPuntoVendita getCurentConto();

    void caricaNumeroConto();

    void setBottomStatusbar();

    Venban getLastVenban();

    void reloadRows();

    void listViewClickHandler(View v);

    void completeLoadConto(ContiPuntoVendita conto);

    RigaVenditaAbstract getFirstRow();

    Resources getResources();

    /**
     * Receives one constant of TastoFunzione.Operazione, so function keys are dispatched by enum
     * value rather than by the pressed View.
     */
    void doTastoFuzioneOperation(TastoFunzione.Operazione tastoFuncPressed);

    ResoType resoActive();

    ManualRefund getManualRefund();

    /**
     * Accepts the same ResoType kind that resoActive reports, and unsetRefund is its argument-free
     * counterpart.
     */
    void setRefund(ResoType type);

    void unsetRefund();

    void showNotFoundProductAndBarcodeFocus();

    void updateRighi(RigaVenditaAbstract nRiga, boolean noup);

    void resetDigits();

    IDialog getDialog();

    RigaVenditaAbstract getLastRow();

    double getTotaleDigit();

    void insertSelfOrderMenuDigitale(JSONObject jsonObject);

    int getContryID();

    void resetMovimentiLoaded();

    void addCardBasic(PayedCardBasic cardBasic);

    /**
     * Two overloads: this one receives the Prodotto directly along with a preview flag, while the
     * other receives only the tapped View.
     */
    void doOneClick(Prodotto prodotto, boolean previewVenban);

    void doOneClick(View view);

    void showDialogWrongFunction();

    void showDialogWrongFunction(View.OnClickListener onClickListener);

    void changeOperatorRequest(Cassiere cassiere);

    void startBillAndReload();

    void resetFidelityCard();

    void updatePuntiFidelity(double fidelityRead);

    void addRowToCopy(RigaVenditaAbstract clickRow);

    double getQty();

    /**
     * Both kiosk order methods declare JSONException, so callers must catch or propagate
     * malformed-JSON failures.
     */
    void insertOrderKyosk(JSONObject js) throws JSONException;

    void completeOrderKiosk(JSONObject js, String receiptPrinter) throws JSONException;

    FidelitySaleObject getFidelityObj();

    void updateFidelityRow();

    TaraObj getTaraObj();

    void setTaraObj(TaraObj taraObj);

    void resetTaraObj();

    void updateWaageTara(boolean isWord, double peso);

    double getTaraByTaraObj();

    long getNumTicket();

    void completeTrasferisciOrdineEstore(OrdineEstore currentOrdineEstore, String mailPrinter);

    void launchBarcodeBilance(Barcode barcodeBilance);

    double getTotaleBanco();

    double getTotaleBancoNotInconto();

    double getTotaleBancoMenoMance();
}
