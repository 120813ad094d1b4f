/*
 * Handles a weighed-item barcode that embeds a product code plus either a weight or a total price,
 * and adds one sale row for it. doInBackground splits the barcode with MobiposController, looks up
 * the product, parses the embedded value into peso or prezzoTotale and returns a status code.
 * onPostExecute turns that code into a message or, on 0, applies any promotion or typed price and
 * builds the row according to the product's tipoCodiciBilancia. The fields prodotto, peso and
 * prezzoTotale carry the data from the background step to the UI step.
 */
package it.brasabex.mobipos.workers.banco.barcodelistner;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.PromozioneProdotto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.util.Arrays;

public class BarcodeCodiciBilanciaWorker extends AsyncTask<Void, Boolean, Integer> {

    private final Context mContext;
    private final IBanco banco;
    private final DBHandler dbHandler;
    //UI
    private CustomProgressDialog pd;
    //DATI PASSATI O DERIVATI
    private final Barcode barcode;
    private Prodotto prodotto;
    private double peso;
    /**
     * Total price read from the barcode for type 2 products. onPostExecute recomputes it to match
     * the rounded weight.
     */
    private double prezzoTotale;
    private final PuntoVendita pv;

    public BarcodeCodiciBilanciaWorker(IBanco banco, Barcode barcode) {
        this.barcode = barcode;
        this.banco = banco;
        this.mContext = banco.getMContext();
        this.dbHandler = DBHandler.getInstance(mContext);
        this.peso = 0d;
        this.prezzoTotale = 0d;
        pv = MobiPOSApplication.getPv(mContext);
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(mContext.getResources().getString(R.string.ma_str9));
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... aVoid) {
        // Status codes are 0 for success, -9 when the barcode has no weight or value part, -4 for
        // an unknown product, -555 for an unsupported tipoCodiciBilancia and -2 for any exception.
        try {
            String codiceProdottoFromPesoBarcode = MobiposController.getCodiceProdottoFromPesoBarcode(barcode);
            String pesoValoreFromPesoBarcode = MobiposController.getPesoValoreFromPesoBarcode(barcode);

            if (pesoValoreFromPesoBarcode != null) {
                prodotto = dbHandler.getProductByBarcodeOrCodart(codiceProdottoFromPesoBarcode, pv.getCountryId(), banco.getListino(), true);
                if (prodotto != null) {
                    switch (prodotto.getTipoCodiciBilancia()) {
                        case 1:
                            // Type 1: the embedded value is a weight, converted by waageToPeso
                            // together with the barcode and then parsed as a double.
                            peso = Double.parseDouble(MobiposController.waageToPeso(pesoValoreFromPesoBarcode, barcode));
                            break;
                        case 2:
                            // Type 2: the embedded value is a price whose first five characters
                            // are read as three integer digits and two decimals, so "01234"
                            // becomes 12.34. A value shorter than five characters throws and ends
                            // as -2.
                            String prezzo = pesoValoreFromPesoBarcode.substring(0, 3) + "." +
                                    pesoValoreFromPesoBarcode.substring(3, 5);
                            prezzoTotale = Double.parseDouble(prezzo);
                            break;
                        default:
                            return -555;
                    }
                } else {
                    return -4;
                }
            } else {
                return -9;
            }
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - CHECK PRODUCT FROM BARCODE - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
            return -2;
        }
        //Operazione eseguita con successo
        return 0;
    }

    @Override
    protected void onPostExecute(Integer result) {
        try {
            // Closed before any result handling, so every branch below, including the exception
            // one, runs without the progress dialog.
            if (pd != null && pd.isShowing())
                pd.dismiss();

            switch (result) {
                case -555:
                    // No row is created, and the callback returns focus to the barcode field.
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.verifyConfigurationProduct, view -> banco.barcodeRequestFocus());
                    break;
                case -9:
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.verifyBilanciaCode, view -> banco.barcodeRequestFocus());
                    break;
                case -4:
                    banco.showNotFoundProductAndBarcodeFocus();
                    break;
                case 0: {
                    RigaVenditaAbstract rv;
                    // prezzo keeps the list price for the row's initial unit price, while totale
                    // becomes the discounted unit price.
                    double prezzo = prodotto.getPrice();
                    double totale = prodotto.getPrice();
                    String v = "P";
                    double sconto = 0.0;
                    PromozioneProdotto offer = dbHandler.getPromozioniByIdProdotto(prodotto.getId());
                    // A promotion applies when it is not limited to loyalty customers or when a
                    // loyalty card is attached. It also changes the row type from P to PR.
                    if (offer != null && (!offer.isSoloFidelizzati() || banco.getFidelityObj() != null)) {
                        v = "PR";
                        switch (offer.getTipoOfferta()) {
                            case OFFERTAEURO:
                                // scontoEuro acts as the offer price, capped at the list price.
                                // With price 10 and scontoEuro 8, totale is 8 and sconto is
                                // (10-8)*100/10 = 20 percent.
                                totale = Math.min(offer.getScontoEuro(), totale);
                                sconto = (prodotto.getPrice() - totale) * 100.0 / prodotto.getPrice();
                                break;
                            case OFFERTAPERCENTUALE:
                                sconto = offer.getPercentualeSconto();
                                // With price 10 at 15 percent, totale is 8.5 and sconto is 15.
                                totale = prodotto.getPrice() - ((prodotto.getPrice() * offer.getPercentualeSconto()) / 100);
                                break;
                        }
                    }

                    // A price typed on the counter overrides both the list and the promotional
                    // price and cancels the discount.
                    if (banco.getTotaleDigit() > 0) {
                        prezzo = banco.getTotaleDigit();
                        totale = prezzo;
                        sconto = 0d;
                    }

                    totale = Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
                    double totaleInitial = Precision.round(prezzo, 2, BigDecimal.ROUND_HALF_UP);
                    banco.updateFidelityRow();
                    switch (prodotto.getTipoCodiciBilancia()) {
                        case 1:
                            // Weight row: the quantity is the weight, and the line total is weight
                            // times discounted unit price, so 0.5 at 8.5 gives 4.25.
                            rv = banco.newRigaVendita(prodotto.getId(), prodotto.getIdIva(),
                                    0, 0, 0, 0, v, prodotto.getDescrizione(), prodotto.getDescrizioneScontrino(), prodotto.getDescrizioneComanda(), "",
                                    (String) dbHandler.getBarcodeByProductId(prodotto.getId(), true),
                                    sconto, peso, totaleInitial, totale, Precision.round(peso * totale, 2, BigDecimal.ROUND_HALF_UP), 1, 0, false,
                                    prodotto.isTurnoImmediato());
                            break;
                        case 2:
                            // A zero unit price cannot yield a weight, so the row becomes one unit
                            // priced at the barcode total.
                            if (totaleInitial == 0.0) {
                                totaleInitial = prezzoTotale;
                                peso = 1.0d;
                            } else {
                                // The weight is derived from the price, so 12.34 at a unit price
                                // of 9.90 gives 1.246, and the total becomes 1.246 * 9.90 =
                                // 12.3354, rounded to 12.34. This row uses totaleInitial for both
                                // unit prices with a zero discount, so promotions do not change
                                // it.
                                peso = Precision.round(prezzoTotale / totaleInitial, 3, BigDecimal.ROUND_HALF_UP);
                                prezzoTotale = Precision.round(peso * totaleInitial, 2, BigDecimal.ROUND_HALF_UP);
                            }
                            rv = banco.newRigaVendita(prodotto.getId(), prodotto.getIdIva(),
                                    0, 0, 0, 0, v, prodotto.getDescrizione(), prodotto.getDescrizioneScontrino(), prodotto.getDescrizioneComanda(), "",
                                    (String) dbHandler.getBarcodeByProductId(prodotto.getId(), true),
                                    0.0, peso, totaleInitial, totaleInitial, prezzoTotale, 1, 0, false,
                                    prodotto.isTurnoImmediato());
                            break;
                        default:
                            rv = null;
                            break;
                    }

                    // saveRiga returns -1 on failure, and only a saved row is passed to
                    // updateRighi.
                    if (banco.saveRiga(rv) != -1) {
                        banco.updateRighi(rv, false);
                    } else banco.showErrorDialogAndBarcodeFocus();
                    break;
                }
                default:
                    // Covers -2 and any code not handled above.
                    banco.showErrorDialogAndBarcodeFocus();
                    break;
            }
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
            // Any error while building or saving the row is logged and shown as a generic error
            // with focus back on the barcode.
            banco.showErrorDialogAndBarcodeFocus();
        }
    }
}
