/*
 * Creates a Satispay payment for the given euro total through the point-of-sale web service. On
 * success it draws a QR code for the payment's code identifier and shows it on the Axon device
 * display (through a JPEG file) or through DisplayController. doInBackground stores the parsed
 * SatispayItem and the SF20Printer in fields that onPostExecute and writeOnAxonDispaly read later
 * on the UI thread. On a 200 with a payment that has not expired, it wires the dialog's cancel
 * button to an UpdatePaymentSatispayWorker and starts a PaymentSatispayStatusWorker that polls for
 * the outcome. Every other code is reported to the listener as an error.
 */
package it.brasabex.mobipos.workers.epayments.satispay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.BarcodeController;
import it.brasabex.mobipos.controllers.DisplayController;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.epayments.satispay.SatisPayController;
import it.brasabex.mobipos.epayments.satispay.SatispayItem;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;

public class CreatePaymentSatispayWorker extends AsyncTask<Void, Bitmap, HttpResponse> {

    private final Context mContext;
    /**
     * Null until doInBackground reaches the printer creation; writeOnAxonDispaly dereferences it,
     * so the cancel callbacks rely on that step having run.
     */
    private SF20Printer axonPrinter;
    private final double totaleEuro;
    /**
     * Assigned only when the create request answers 200, so it stays null for every other code.
     */
    private SatispayItem satispayItem;
    private final CustomProgressDialog customProgressDialog;
    private final PosController.PagamentoListner pagamentoListner;

    public CreatePaymentSatispayWorker(Context mContext, double totaleEuro, CustomProgressDialog customProgressDialog, PosController.PagamentoListner pagamentoListner) {
        this.mContext = mContext;
        this.axonPrinter = null;
        this.totaleEuro = totaleEuro;
        this.customProgressDialog = customProgressDialog;
        this.pagamentoListner = pagamentoListner;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(HttpResponse result) {
        // A null result means doInBackground caught an exception, which it has already logged.
        if (result == null) {
            pagamentoListner.ErrorPagamento("Errore nel recupero della risposta", "", false);
            return;
        }

        switch (result.getHttpCode()) {
            case 200:
                try {
                    // On this path satispayItem is set: a 200 whose "payment" object failed to
                    // parse would have made doInBackground return null instead.
                    if (!satispayItem.isExpired()) {
                        // Pressing cancel sends a CANCEL update whose callback clears the QR
                        // bitmap and restores the total on the display. The button is then
                        // disabled so a second cancel request cannot be sent.
                        customProgressDialog.setActionButton(mContext.getString(R.string.cancel), view -> {
                            new UpdatePaymentSatispayWorker(mContext, satispayItem.getId(), SatisPayController.PaymentAction.CANCEL, (i, s) -> {
                                DisplayController.getInstance().writeBitmapQrCode(null);
                                writeOnAxonDispaly();
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            customProgressDialog.disableActionButton();
                            customProgressDialog.setMessage(R.string.loadingCancelPayments);
                        });
                        // The polling worker runs with retry set and reports the final outcome to
                        // the same listener, so this worker's job ends here.
                        new PaymentSatispayStatusWorker(mContext, satispayItem.getId(), true, totaleEuro, pagamentoListner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else
                        pagamentoListner.ErrorPagamento(mContext.getString(R.string.satispayExpired), "", false);
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                    MainLogger.getInstance(mContext).writeLog("Errore traduzione pagamento satispay  | " + e.getMessage());
                    pagamentoListner.ErrorPagamento(mContext.getString(R.string.generic_error), "", false);
                }
                break;
            case 409:
            case 400:
                pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorRequest), "", false);
                break;
            case 403:
            case 401:
                pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorAuth), "", false);
                break;
            // Negative codes are not HTTP statuses; for this one the response's own message is
            // shown unchanged.
            case -55003:
                pagamentoListner.ErrorPagamento(result.getMessage(), "", false);
                break;
            case -55005:
                // satispayItem is only filled on a 200, so with no parsed payment there is nothing
                // to cancel and the error is reported directly.
                if (satispayItem == null) {
                    pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorShowQrCode), "", false);
                    break;
                }
                // The QR code could not be shown: cancel the payment that was just created
                new UpdatePaymentSatispayWorker(mContext, satispayItem.getId(), SatisPayController.PaymentAction.CANCEL, (i, s) -> {
                    writeOnAxonDispaly();
                    DisplayController.getInstance().writeBitmapQrCode(null);
                    pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorShowQrCode), "", false);
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            // Any other code is shown by number, for example a 500 from the server.
            default:
                pagamentoListner.ErrorPagamento(mContext.getString(R.string.errorGenericMsg, String.valueOf(result.getHttpCode())), "", false);
                break;
        }

    }

    @Override
    protected HttpResponse doInBackground(Void... values) {
        try {
            PuntoCassa pc = MobiPOSApplication.getPc(mContext);
            ActivationObject ao = MobiPOSApplication.getAo(mContext);

            ModelPrinter modelloEcr = pc.getModelloEcr();

            // Built here so that the display thread below and writeOnAxonDispaly can use the
            // printer model.
            axonPrinter = new SF20Printer(mContext, modelloEcr);

            Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
            HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(
                    ao.getWSEndpoint() + "/ws/punto-cassa-api.php/satispay/payment/create",
                    SatisPayController.bodyCreatePayment(ao.getDbName(), ao.getIdPuntoVendita(), totaleEuro), headers);

            // The JSON body is logged for every code, not only for 200.
            MainLogger.getInstance(mContext).writeLog("Lettura stato pagamento Satispay | " + response.getJsonObject());

            if (response.getHttpCode() == 200) {
                // Throws if the body has no "payment" object; the catch below then turns the whole
                // run into a null result.
                satispayItem = new SatispayItem(response.getJsonObject().getJSONObject("payment"));
                if (!satispayItem.isExpired()) {
                    // On a smart POS (Axon service, or wycashType 600) the QR is 100x100 instead
                    // of 300x300, and the template is drawn in its smart-POS form.
                    boolean isSmartPos = modelloEcr.isServiceAxon() || 600 == MobiposController.wycashType();
                    int qrWidth = isSmartPos ? 100 : 300;
                    int qrHeight = isSmartPos ? 100 : 300;

                    BarcodeController barcodeController = new BarcodeController(mContext);
                    Bitmap resultBitmap = barcodeController.generateQrCode(satispayItem.getCodeIdentifier(), mContext.getColor(R.color.WhiteSmoke), qrWidth, qrHeight);
                    // The raw QR bitmap is wrapped into a Satispay template that also carries the
                    // total.
                    Bitmap codeBitmap = UIController.generateTemplateSatisPay(mContext, resultBitmap, totaleEuro, isSmartPos);
                    if (modelloEcr.isServiceAxon()) {
                        String image800 = FileManagerController.getInstance(mContext).getImage800();
                        // Any earlier qrCode.jpg is deleted and recreated, so the display is never
                        // asked to show an image left from a previous payment.
                        File imageFile = new File(image800 + "qrCode.jpg");
                        if (imageFile.exists()) imageFile.delete();
                        imageFile.createNewFile();
                        final FileOutputStream out = new FileOutputStream(imageFile);
                        // Compression and display run on their own thread so doInBackground
                        // returns without waiting. The file is fully written before
                        // showImageOnDisplay names it, because both steps run in order on that
                        // thread.
                        new Thread(() -> {
                            codeBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            axonPrinter.showImageOnDisplay("qrCode.jpg");
                        }).start();
                    } else
                        DisplayController.getInstance().writeBitmapQrCode(codeBitmap);
                }
            }
            // Returned for every code so that onPostExecute can choose the outcome.
            return response;
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("Errore aggiornamento Pagamento satispay " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    /**
     * Right-aligns the formatted total so that label and amount fill the display width. Example: a
     * 4-character label and a 20-character display give a width of 16, so the amount is
     * left-padded with spaces to 16 characters. The width never drops below 1, even when the label
     * is wider than the display.
     */
    private void writeOnAxonDispaly() {
        String labelTotal = DigitUtils.currencyName().toUpperCase() + " ";
        String importo = String.format("%" + Math.max((axonPrinter.getModelPrinter().displaySize() - labelTotal.length()), 1) + "s", Utils.decimalFormat(totaleEuro));
        DisplayController.getInstance()
                .writeOnQueues(new ItemMonitorFiscale(axonPrinter.getModelPrinter(), mContext.getString(R.string.totalUpper), labelTotal + importo));
    }
}
