/*
 * Starts card payments, ticket and Satispay payments, and terminal closures on background
 * AsyncTasks. The worker is chosen from the configured POS model, and the AbstractPosCF is cast to
 * the subtype that model uses. Payment outcomes reach the caller through PagamentoListner;
 * closures report through MessageController dialogs or not at all. SumUp adds a step: devices are
 * fetched first, and when several exist the user picks one in a list dialog before the payment
 * worker starts. The two static fields hold that picker between its click and dismiss callbacks.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.eletronicpayment.sumup.interfaces.SumupDevicesListHandler;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterBasicString;
import it.brasabex.mobipos.dialogs.ListBasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.epayments.argentea.ArgenteaAmoneySatisPay;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperationGeneric;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.mobipos.models.configurazione.pos.ApolloCf;
import it.brasabex.mobipos.models.configurazione.pos.ArgenteaCF;
import it.brasabex.mobipos.models.configurazione.pos.EPay17;
import it.brasabex.mobipos.models.configurazione.pos.PagAmicoPos;
import it.brasabex.mobipos.models.configurazione.pos.PayTef;
import it.brasabex.mobipos.models.configurazione.pos.SumUpCf;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.drawers.pagamico.GenericOperationPagAmicoWorker;
import it.brasabex.mobipos.workers.epayments.apolloGP.PagamentoApolloPosWorker;
import it.brasabex.mobipos.workers.epayments.argentea.ChiusuraPosArgenteaWorker;
import it.brasabex.mobipos.workers.epayments.argentea.PagamentoADVWorker;
import it.brasabex.mobipos.workers.epayments.argentea.PagamentoPosWorker;
import it.brasabex.mobipos.workers.epayments.argentea.PagamentoTicketWorker;
import it.brasabex.mobipos.workers.epayments.library17.ChiusuraPos17Worker;
import it.brasabex.mobipos.workers.epayments.library17.Pagamento17PosWorker;
import it.brasabex.mobipos.workers.epayments.pagamico.PagamentoPagAmicoPosWorker;
import it.brasabex.mobipos.workers.epayments.paytef.PaymentPayTefWorker;
import it.brasabex.mobipos.workers.epayments.sumup.SumupDevicesWorker;
import it.brasabex.mobipos.workers.epayments.sumup.SumupPagamentoPosWorker;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.List;

public class PosController {


    /**
     * Static so the row-click and dismiss lambdas can reach the picker of the current SumUp
     * payment; each multi-device payment overwrites both fields.
     */
    private static AdapterBasicString<SumupDevice> adapter;
    private static ListBasicDialog dialogListBasic;

    /**
     * Returns at once; except for unhandled models, the outcome arrives later on listener from the
     * started worker. Each case assumes posCF is the subclass matching its model. A mismatch
     * throws ClassCastException, which the catch below reports as an unsupported POS. codiceOrdine
     * is used only by APOLLO; tavolo is used by APOLLO and, as a string, by PAYTEF.
     */
    public static void posPayment(String codiceOrdine, Context mContext, PuntoCassa puntoCassa, AbstractPosCF posCF, CustomProgressDialog pDialog, final double totale,
                                  PagamentoListner listener, long tavolo, ActivationObject ao) {
        try {
            ModelPrinter modelloEcr = puntoCassa.getModelloEcr();
            switch (posCF.getModello()) {
                case SUMUP:
                    SumUpCf sumUpCf = (SumUpCf) posCF;
                    // Called after SumupDevicesWorker lists the devices. An empty list, or one
                    // where no status equals "paired" ignoring case, ends with ErrorPagamento and
                    // no payment.
                    SumupDevicesListHandler handler = new SumupDevicesListHandler() {
                        @Override
                        public void complete(List<SumupDevice> devices) {
                            try {

                                if (devices.isEmpty()) {
                                    listener.ErrorPagamento("Nessun dispositivo sumup associato! Associa un nuovo dispositivo e riprova.", null, false);
                                    return;
                                } else if (devices.stream().noneMatch(sumupDevice -> sumupDevice.getStatus().equalsIgnoreCase("paired"))) {
                                    listener.ErrorPagamento("Sono presenti dispositivi sumup, ma non nello stato 'Associato'! Verifica lo stato dei dipositivi e riprova.", null, false);
                                    return;
                                }

                                // Derived once from the activation's client, sale-point and till
                                // ids plus the current time to the second, so both the
                                // single-device and the picker paths send the same id.
                                String operationId = ao.getClId() + ao.getIdPuntoVendita() + ao.getIdPuntoCassa() + DateController.todayFile("yyyyMMddHHmmss");

                                // With exactly one device, the checks above guarantee it is the
                                // paired one, so it is used without asking.
                                if (devices.size() == 1) {
                                    SumupPagamentoPosWorker sumupWorker = new SumupPagamentoPosWorker(mContext, devices.get(0), sumUpCf, listener, pDialog, totale, operationId);
                                    sumupWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                } else {
                                    // The click handler marks the row whose position is stored in
                                    // the view's tag, then dismisses the dialog, which runs the
                                    // dismiss listener below. Every device is listed, whatever its
                                    // status.
                                    adapter = new AdapterBasicString<>(mContext, devices, SumupDevice::getName,
                                            v -> {
                                                adapter.setSelected((Integer) v.getTag());
                                                dialogListBasic.dismiss();
                                            }
                                    );
                                    dialogListBasic = new ListBasicDialog(mContext, "Pagamento SumUp " + Utils.decimalFormat(totale) + " €",
                                            adapter, "Seleziona un dispositivo dalla lista:");
                                    // Dismissal is the picker's only exit. With a selection the
                                    // payment starts on that device; closing without one reports
                                    // CancelPagamento.
                                    dialogListBasic.setOnDismissListener(dialogInterface -> {
                                        if (adapter.getItemSelected() != null) {
                                            SumupPagamentoPosWorker sumupWorker = new SumupPagamentoPosWorker(mContext, adapter.getItemSelected(), sumUpCf, listener, pDialog, totale, operationId);
                                            sumupWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                                        } else {
                                            listener.CancelPagamento("Pagamento Annullato!");
                                        }
                                    });
                                    dialogListBasic.show();
                                }

                            } catch (Exception e) {
                                // A failure while building the picker or starting the worker hides
                                // the progress dialog, if one was given, and passes the exception
                                // text on.
                                if (pDialog != null) {
                                    pDialog.dismiss();
                                }
                                listener.ErrorPagamento(e.getMessage(), null, false);
                            }
                        }

                        @Override
                        public void error(HttpResponse errorResponse) {
                            // A failed device lookup reports the HTTP response's message and
                            // starts no payment.
                            listener.ErrorPagamento(errorResponse.getMessage(), null, false);
                        }
                    };
                    SumupDevicesWorker devicesWorker = new SumupDevicesWorker(mContext, sumUpCf, handler);
                    devicesWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                // All models but APOLLO also give their worker the ECR model from puntoCassa.
                case PAGAMICO_POS:
                    PagAmicoPos pagamicoPos = (PagAmicoPos) posCF;
                    PagamentoPagAmicoPosWorker pagamentoPagAmicoPosWorker = new PagamentoPagAmicoPosWorker(mContext, pagamicoPos, modelloEcr, totale, pDialog, listener);
                    pagamentoPagAmicoPosWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                // Both models share the ArgenteaCF configuration and PagamentoPosWorker.
                case VERIFONE_VX:
                case INGENICO_TELIUM:
                    ArgenteaCF argenteaCF = (ArgenteaCF) posCF;
                    PagamentoPosWorker pagamentoArgenteaPosWorker = new PagamentoPosWorker(mContext, argenteaCF, modelloEcr, pDialog, totale, listener);
                    pagamentoArgenteaPosWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case PROTOCOLLO_17:
                    EPay17 ePay17 = (EPay17) posCF;
                    Pagamento17PosWorker pagamento17PosWorker = new Pagamento17PosWorker(mContext, ePay17, modelloEcr, pDialog, totale, listener);
                    pagamento17PosWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case APOLLO:
                    ApolloCf apolloCf = (ApolloCf) posCF;
                    PagamentoApolloPosWorker apolloWorker = new PagamentoApolloPosWorker(mContext, apolloCf, codiceOrdine, pDialog, totale, listener, tavolo);
                    apolloWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case PAYTEF:
                    PayTef paytefPos = (PayTef) posCF;
                    PaymentPayTefWorker paytefPosWorker = new PaymentPayTefWorker(mContext, paytefPos, modelloEcr, pDialog, totale, String.valueOf(tavolo), listener);
                    paytefPosWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                // Any model not listed above fails at once with the unsupported-POS string
                // resource.
                default:
                    listener.ErrorPagamento(mContext.getString(R.string.errorPosNotSupported), null, false);

            }
        } catch (Exception e) {
            // Also reached when puntoCassa is null. The failure goes to both logs, and the
            // listener sees the unsupported-POS message rather than the exception text.
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("LAUNCH PAYMENT POS " + e.getMessage());
            listener.ErrorPagamento(mContext.getString(R.string.errorPosNotSupported), null, false);
        }
    }

    /**
     * Handles only the two ArgenteaCF models. For any other model nothing starts and listener gets
     * no call, and an exception here is only logged.
     */
    public static void posPaymentBpe(Context mContext, PuntoCassa puntoCassa, AbstractPosCF posCF, CustomProgressDialog pDialog, final double totale, PagamentoListner listener) {
        try {
            ModelPrinter modelloEcr = puntoCassa.getModelloEcr();
            switch (posCF.getModello()) {
                case VERIFONE_VX:
                case INGENICO_TELIUM:
                    ArgenteaCF argenteaCF = (ArgenteaCF) posCF;
                    PagamentoTicketWorker pagamentoPosWorker = new PagamentoTicketWorker(mContext, modelloEcr, argenteaCF, pDialog, totale, listener);
                    pagamentoPosWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;

            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("LAUNCH PAYMENT BPE " + e.getMessage());
        }
    }

    /**
     * Needs the SatisPay settings held by ArgenteaCF. When they are null, or the model is not one
     * of the two Argentea ones, nothing starts and listener gets no call.
     */
    public static void posPaymentSatispay(Context mContext, PuntoCassa puntoCassa, AbstractPosCF posCF, CustomProgressDialog pDialog, final double totale, PagamentoListner listener) {
        try {
            ModelPrinter modelloEcr = puntoCassa.getModelloEcr();
            switch (posCF.getModello()) {
                case VERIFONE_VX:
                case INGENICO_TELIUM:
                    ArgenteaCF argenteaCF = (ArgenteaCF) posCF;
                    ArgenteaAmoneySatisPay satisPay = argenteaCF.getSatisPay();
                    if (satisPay != null) {
                        PagamentoADVWorker pagamentoPosWorker = new PagamentoADVWorker(mContext, modelloEcr, satisPay, pDialog, totale, listener);
                        pagamentoPosWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    break;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("LAUNCH PAYMENT SATISPAY " + e.getMessage());
        }
    }

    /**
     * Runs the terminal's closure for the given cashier; fullAmount reaches only the Argentea
     * worker. Other models do nothing, and exceptions are only logged.
     */
    public static void launchChiusura(final Context mContext, Cassiere cassiere, PuntoCassa puntoCassa, AbstractPosCF posCF, boolean fullAmount) {
        try {
            ModelPrinter modelloEcr = puntoCassa.getModelloEcr();
            switch (posCF.getModello()) {
                case VERIFONE_VX:
                case INGENICO_TELIUM:
                    ArgenteaCF argenteaCF = (ArgenteaCF) posCF;
                    ChiusuraPosArgenteaWorker task = new ChiusuraPosArgenteaWorker(mContext, modelloEcr, argenteaCF, cassiere, fullAmount);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case PROTOCOLLO_17:
                    EPay17 ePay17 = (EPay17) posCF;
                    ChiusuraPos17Worker pay17Worker = new ChiusuraPos17Worker(mContext, modelloEcr, cassiere, ePay17);
                    pay17Worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
                case PAGAMICO_POS:
                    PagAmicoPos pagamicoPos = (PagAmicoPos) posCF;
                    // The result is shown as a dialog: a generic success message on completion, or
                    // the received message on error.
                    GenericOperationPagAmicoWorker pagAmicoPosWorker = new GenericOperationPagAmicoWorker(mContext, cassiere, pagamicoPos, PagamicoConfiguration.DrawerFeatures.CHIUSURA_POS, new IOperationGeneric<PagAmicoResultAbstract>() {
                        @Override
                        public void completeOperation(PagAmicoResultAbstract object) {
                            MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.operationSuccess);
                        }

                        @Override
                        public void errorComunication(PagAmicoResultAbstract object, String message) {
                            MessageController.generateMessage(mContext, DialogType.ERROR, message);
                        }
                    });
                    // Started with execute() rather than the thread pool used elsewhere, so it
                    // runs on AsyncTask's default serial executor, queued behind other tasks
                    // submitted there.
                    pagAmicoPosWorker.execute();
                    break;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("LAUNCH PAYMENT CHISURA " + e.getMessage());
        }
    }


    /**
     * Callback contract for payment outcomes. The calls made in this class always pass null as
     * errorDescription and false as online; CompletePagamento is never called here and is left to
     * the workers.
     */
    public interface PagamentoListner {
        void ErrorPagamento(String messageException, String errorDescription, boolean online);

        void CancelPagamento(String messageException);

        void CompletePagamento(double totale, PaymentPosResult response);
    }
}
