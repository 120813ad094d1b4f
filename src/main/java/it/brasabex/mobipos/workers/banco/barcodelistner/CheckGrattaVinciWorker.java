/*
 * Handles a GrattaVinci barcode. doInBackground extracts a product code with
 * Utils.getCodiceProdottoFromBarcodeGrattaVinci, looks up the product and returns whether one was
 * found. onPostExecute then adds one row at the product's list price and the counter's current
 * quantity. When refund mode is active this is a return row with negated quantity and prices,
 * otherwise it is a normal sale row. Saved rows are passed to updateRighi and also written to the
 * presentation display.
 */
package it.brasabex.mobipos.workers.banco.barcodelistner;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PresentationDisplayRow;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.Arrays;

public class CheckGrattaVinciWorker extends AsyncTask<Void, Boolean, Boolean> {

    private final Context mContext;
    private final IBanco banco;
    private final DBHandler dbHandler;
    //UI
    private CustomProgressDialog pd;
    //DATI PASSATI O DERIVATI
    private final String barcode;
    /**
     * Set by doInBackground and read in onPostExecute only when that step returned true.
     */
    private Prodotto prodotto;
    private final PuntoVendita pv;
    private final PuntoCassa pc;

    public CheckGrattaVinciWorker(IBanco banco, String barcode) {
        this.barcode = barcode;
        this.mContext = banco.getMContext();
        this.banco = banco;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.pv = MobiPOSApplication.getPv(mContext);
        this.pc = MobiPOSApplication.getPc(mContext);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(mContext.getResources().getString(R.string.ma_str9));
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... aVoid) {
        try {
            String codiceProdottoFromBarcode = Utils.getCodiceProdottoFromBarcodeGrattaVinci(barcode);

            if (codiceProdottoFromBarcode != null) {
                prodotto = dbHandler.getProductByBarcodeOrCodart(codiceProdottoFromBarcode, pv.getCountryId(), banco.getListino(), true);
                // A null code and a missing product both give false, which onPostExecute shows as
                // product not found.
                return prodotto != null;
            } else return false;
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - CHECK PRODUCT FROM BARCODE - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            // Dismissed before branching, so the early return in the refund check does not leave
            // the progress dialog open.
            if (pd != null && pd.isShowing())
                pd.dismiss();

            if (result) {
                double totale = prodotto.getPrice();
                double quantita = banco.getQty();
                if (banco.resoActive().isActive()) {
                    // When the refund is flagged isTabacchi and getEscludiByProductId is false for
                    // this product, an error is shown and no row is added.
                    if (banco.resoActive().isTabacchi() && !dbHandler.getEscludiByProductId(prodotto.getId(), 0)) {
                        banco.showErrorResoNoFiscalAndBarcodeFocus();
                        return;
                    }
                    double prezzoLordo = Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP),
                            totaleRiga = Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);

                    // Return row of type RE with quantity, both unit prices and the total negated.
                    // For example, quantity 2 at 5.00 gives -2, -5.00 and round(5.00 * -2) =
                    // -10.00.
                    RigaVenditaAbstract rv = banco.newRigaVendita(prodotto.getId(), prodotto.getIdIva(),
                            0, 0, 0, 0, "RE", prodotto.getDescrizione(), prodotto.getDescrizioneScontrino(), prodotto.getDescrizioneComanda(), "",
                            (String) dbHandler.getBarcodeByProductId(prodotto.getId(), true),
                            0.0, -quantita, -prezzoLordo, -totaleRiga, Precision.round(totaleRiga * -quantita, 2, BigDecimal.ROUND_HALF_UP), 1, 0,
                            false, prodotto.isTurnoImmediato());

                    // With a manual refund set, its document data is copied onto the row before
                    // saving. The matricola field takes getTipoReso when the cash point is isXml70
                    // and getMatricola otherwise, and the date is set only when the ECR model is
                    // found, because its description is passed to getDataDocumento.
                    if (banco.getManualRefund() != null) {
                        rv.setzClosureReso(banco.getManualRefund().getChiusuraFiscale());
                        rv.setMatricolaReso(pc.isXml70() ? banco.getManualRefund().getTipoReso() : banco.getManualRefund().getMatricola());
                        ModelloEcr model = ModelloEcr.getModelloByID(pc.getIdModelloEcr());
                        if (model != null)
                            rv.setDateReso(banco.getManualRefund().getDataDocumento(model.getDescrizione()));
                        rv.setNumeroReso(banco.getManualRefund().getNumeroDocumento());
                    }

                    if (banco.saveRiga(rv) != -1) {
                        banco.updateRighi(rv, true);
                        banco.writePresentRow(new PresentationDisplayRow(rv), 0, 0);
                    } else banco.showErrorDialogAndBarcodeFocus();
                } else {
                    // Rows added from a TavoloActivity use type P, and all other counters use VE.
                    String tipoRiga = banco instanceof TavoloActivity ? "P" : "VE";
                    // Both unit prices are the rounded list price, and no promotion is applied on
                    // this path.
                    double prezzoBanco = Precision.round(prodotto.getPrice(), 2, BigDecimal.ROUND_HALF_UP),
                            prezzoLordo = Precision.round(prodotto.getPrice(), 2, BigDecimal.ROUND_HALF_UP);

                    RigaVenditaAbstract rv = banco.newRigaVendita(prodotto.getId(), prodotto.getIdIva(),
                            0, 0, 0, 0, tipoRiga, prodotto.getDescrizione(), prodotto.getDescrizioneScontrino(), prodotto.getDescrizioneComanda(), "",
                            (String) dbHandler.getBarcodeByProductId(prodotto.getId(), true),
                            0.0, quantita, prezzoBanco, prezzoLordo, Precision.round(quantita * prezzoLordo, 2, BigDecimal.ROUND_HALF_UP),
                            1, 0, false, prodotto.isTurnoImmediato());

                    // Same save step as the refund branch: the row is shown and displayed only if
                    // saveRiga did not return -1.
                    if (banco.saveRiga(rv) != -1) {
                        banco.updateRighi(rv, true);
                        banco.writePresentRow(new PresentationDisplayRow(rv), 0, 0);
                    } else banco.showErrorDialogAndBarcodeFocus();
                }
            } else {
                // Reached when no code could be extracted, no product matched or the lookup threw.
                banco.showNotFoundProductAndBarcodeFocus();
            }
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
            banco.showErrorDialogAndBarcodeFocus();
        }
    }
}
