/*
 * Weighs one product on the Waage scale and books it as a sale row. onPreExecute shows a wait
 * dialog, and doInBackground asks WaageController.checkout02 for a reading, passing the product's
 * promotion and the fidelity object. onPostExecute closes the dialog and turns a COMPLETED answer
 * into a weight, a unit price and a total. A zero weight, an unparseable reading or a scale error
 * instead ends in a dialog whose callback returns focus to the barcode field.
 */
package it.brasabex.mobipos.workers.banco.waage;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.controllers.WaageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PresentationDisplayRow;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.PromozioneProdotto;
import it.brasabex.mobipos.models.waage.WaageResponse;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.math.BigDecimal;

public class BilanciaDirettaCheckout02WaageWorker extends AsyncTask<Void, WaageResponse, WaageResponse> {

    /**
     * Counter screen that supplies the context, fidelity object and tare, and that receives the
     * saved row.
     */
    private final IBanco banco;
    private final Context mContext;
    private final DBHandler dbHandler;
    private final Prodotto myProduct;
    /**
     * Set only in doInBackground and null until then.
     */
    private PuntoCassa pc;
    private CustomProgressDialog pd;

    public BilanciaDirettaCheckout02WaageWorker(IBanco banco, Prodotto myProduct) {
        this.mContext = banco.getMContext();
        this.banco = banco;
        this.myProduct = myProduct;

        dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(mContext.getResources().getString(R.string.waiting));
        pd.setMessage(mContext.getResources().getString(R.string.waage0));
        pd.show();
    }

    @Override
    protected WaageResponse doInBackground(Void... arg0) {
        pc = MobiPOSApplication.getPc(mContext);
        WaageController wc = new WaageController(mContext);
        return wc.checkout02(pc, myProduct, dbHandler.getPromozioniByIdProdotto(myProduct.getId()), banco.getFidelityObj());
    }

    @Override
    protected void onPostExecute(WaageResponse result) {
        // The wait dialog from onPreExecute is closed before any result dialog opens.
        if (pd.isShowing()) pd.dismiss();

        // Any message other than COMPLETED is an error, and its text comes from manageWaageError.
        switch (result.getMessage()) {
            case "COMPLETED":
                double peso = 0.0d;
                double rsubsale2 = 0.0d;
                MainLogger.getInstance(mContext).writeLog("STRINGA RICEVUTA DALLA BILANCIA WAAGE " + result.getReceivedString());

                try {

                    // The reading goes through waageToPeso and replaceComma, is parsed and is
                    // rounded half-up to three decimals. A string that does not parse throws into
                    // the catch below. Any other exception in this block, including one from
                    // saving the row, also lands there and is shown as an invalid weight.
                    peso = Precision.round(Double.parseDouble(Utils.replaceComma(MobiposController.waageToPeso(result.getReceivedString(), null))), 3, BigDecimal.ROUND_HALF_UP);
                    // A zero reading books nothing and only shows a warning.
                    if (peso == 0) {
                        MessageController.generateMessage(mContext, DialogType.WARNING, R.string.waage4, view -> banco.barcodeRequestFocus());
                    } else {
                        MainLogger.getInstance(mContext).writeLog(banco.getCassiere(), "Lettura peso Waage " + myProduct.getCodice() + " " + myProduct.getDescrizione() + " peso rilevato: " + peso);
                        // The row type stays P without a promotion. It becomes PR when one
                        // applies, even if the offer type matches neither case and the price stays
                        // whole.
                        String rtipoiva = "P";
                        double rprezzo = Precision.round(myProduct.getPrice(), 2, BigDecimal.ROUND_HALF_UP);
                        double rprezzo2 = rprezzo;
                        double rscontoperc = 0.0;
                        // The promotion is read again here on the UI thread. It applies when it is
                        // not reserved for loyalty customers or when a fidelity object is present.
                        PromozioneProdotto promo = dbHandler.getPromozioniByIdProdotto(myProduct.getId());
                        if (promo != null && (!promo.isSoloFidelizzati() || banco.getFidelityObj() != null)) {
                            rtipoiva = "PR";
                            switch (promo.getTipoOfferta()) {
                                case OFFERTAEURO:
                                    // For a fixed-price offer, the new price is the offer amount
                                    // capped at the list price, and the discount is stored as a
                                    // percentage. For example, list 2.50 with offer 1.99 gives
                                    // 1.99 and (0.51*100)/2.50 = 20.4%.
                                    double temp = Math.min(promo.getScontoEuro(), rprezzo);
                                    rprezzo2 = temp;
                                    rscontoperc = (rprezzo - temp) * 100.0 / rprezzo;
                                    rtipoiva = "PR";
                                    break;
                                case OFFERTAPERCENTUALE:
                                    // For a percentage offer, 10% on 2.50 gives 2.50 - 0.25 =
                                    // 2.25.
                                    rscontoperc = promo.getPercentualeSconto();
                                    rprezzo2 = rprezzo - (rprezzo * rscontoperc / 100.0);
                                    rtipoiva = "PR";
                                    break;
                            }
                        }

                        rsubsale2 = Precision.round(rprezzo2, 2, BigDecimal.ROUND_HALF_UP);
                        // The total is weight times the rounded unit price, rounded to cents:
                        // 0.345 kg at 1.99 is 0.68655, stored as 0.69.
                        double rtotale2 = Precision.round((peso * rsubsale2), 2, BigDecimal.ROUND_HALF_UP);

                        RigaVenditaAbstract rowSale = banco.newRigaVendita(myProduct.getId(), myProduct.getIdIva(), 0, 0, 0L, 0,
                                rtipoiva, myProduct.getDescrizione(), myProduct.getDescrizioneScontrino(), myProduct.getDescrizioneComanda(), "",
                                dbHandler.getBarcodeByProductId(myProduct.getId(), true), rscontoperc, peso, rprezzo, rsubsale2, rtotale2,
                                0, 0L, false, myProduct.isTurnoImmediato());
                        // The tare is reset before saving, so it is cleared whether or not the
                        // save succeeds.
                        banco.resetTaraObj();
                        // A return of -1 means the row was not stored; only a stored row reaches
                        // the customer display and the row list.
                        if (banco.saveRiga(rowSale) != -1) {
                            banco.writePresentRow(new PresentationDisplayRow(rowSale), peso, rprezzo);
                            banco.updateRighi(rowSale, true);
                        } else {
                            banco.showErrorDialogAndBarcodeFocus();
                        }
                    }

                } catch (Exception e) {
                    MainLogger.getInstance(mContext).writeLog("RICEVUTO PESO NON VALIDO!");
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.waage4, view -> banco.barcodeRequestFocus());
                }
                break;
            default:
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning),
                        new WaageController(mContext).manageWaageError(result), view -> banco.barcodeRequestFocus());
                break;
        }
    }
}
