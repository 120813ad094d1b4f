/*
 * Reads a scale barcode in the background, looks up each product code it carries and adds a sale
 * movement for every product found, collecting the codes that have no product. The barcode type
 * decides the layout: WAAGE holds a single code, while the other types hold an optional fixed
 * header followed by fixed-width rows. For each row, the offset is passed to
 * CodiciBilanciaController, which extracts the code and builds the movement. onPreExecute shows a
 * progress dialog, doInBackground fills pluNotFind and returns whether anything was read, and
 * onPostExecute lists the missing codes, notifies iOperation and closes the dialog.
 */
package it.brasabex.mobipos.workers.banco.barcodelistner;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterString;
import it.brasabex.mobipos.controllers.CodiciBilanciaController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.ListBasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class BarcodeBilanceWorker extends AsyncTask<Void, Boolean, Boolean> {

    //Componenti per il completamento dell'operazione
    private final IOperation iOperation;
    //Componenti necessarie al funzionamento del worker
    private final Context mContext;
    private final IBanco banco;
    private final DBHandler dbHandler;
    //UI
    private CustomProgressDialog pd;
    //DATI PASSATI O DERIVATI
    private final Barcode barcode;
    /**
     * Codes with no matching product. The list is created at the start of doInBackground and read
     * on the UI thread in onPostExecute, so it only holds data after a run.
     */
    private ArrayList<String> pluNotFind;

    public BarcodeBilanceWorker(IBanco banco, Barcode barcode, IOperation iOperation) {
        this.mContext = banco.getMContext();
        this.barcode = barcode;
        this.banco = banco;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.iOperation = iOperation;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.ma_str9);
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Becomes true once any movement is added, and later rows of the same barcode never reset
        // it.
        boolean result = false;

        try {
            pluNotFind = new ArrayList<>();
            String barcodeString = barcode.getBarcode();

            // Types not listed here leave result false and the list empty, so the task reports
            // that no row was read.
            switch (barcode.getTipoBarcode()) {
                case WAAGE:
                    // WAAGE carries a single code, and an empty extraction skips the lookup so
                    // nothing is recorded.
                    String eanWaage = CodiciBilanciaController.getCodWaage(barcodeString);
                    if (!StringUtils.isEmpty(eanWaage)) {
                        Prodotto prodotto = dbHandler.getProductByPLU(eanWaage, banco.getContryID(), banco.getListino());
                        if (prodotto == null) {
                            pluNotFind.add(eanWaage);
                        } else {
                            result = CodiciBilanciaController.getMovimentoWaage(banco, barcodeString, prodotto);
                        }
                    }
                    break;
                case DIGI:
                    // Intestazione di 35 caratteri, poi un rigo ogni 28 caratteri
                    int lenDigi = barcodeString.length();
                    // Integer division drops a trailing partial row. A 119-character string gives
                    // (119-35)/28 = 3 rows at offsets 35, 63 and 91, and 100 characters give 2.
                    // Strings shorter than the header give a zero or negative count, so the loop
                    // does not run.
                    int numRighi = (lenDigi - 35) / 28;
                    for (int idx = 0; idx < numRighi; idx++) {
                        int step = 35 + (28 * idx);
                        String eanDigi = CodiciBilanciaController.getEANDIGI(barcodeString, step);
                        if (!StringUtils.isEmpty(eanDigi)) {
                            // Every lookup in this switch is filtered by the counter's country and
                            // price list.
                            Prodotto prodotto = dbHandler.getProductByPLU(eanDigi, banco.getContryID(), banco.getListino());
                            if (prodotto == null) {
                                pluNotFind.add(eanDigi);
                            } else {
                                // step is the start of the current row, and the movement builder
                                // receives the whole string plus that offset.
                                boolean temp = CodiciBilanciaController.getMovimentoDIGI(banco, barcodeString, step, prodotto);
                                if (temp) result = true;
                            }
                        }
                    }
                    break;
                case HELMAC:
                    // Un rigo ogni 54 caratteri, senza intestazione
                    lenDigi = barcodeString.length();
                    // There is no header, so rows start at offset 0: 162 characters give 3 rows at
                    // 0, 54 and 108.
                    numRighi = (lenDigi) / 54;
                    for (int idx = 0; idx < numRighi; idx++) {
                        String plu = CodiciBilanciaController.getPLUHELMAC(barcodeString, (54 * idx));
                        if (!StringUtils.isEmpty(plu)) {
                            Prodotto prodotto = dbHandler.getProductByPLU(plu, banco.getContryID(), banco.getListino());
                            if (prodotto == null) {
                                pluNotFind.add(plu);
                            } else {
                                boolean temp = CodiciBilanciaController.getMovimentoHELMAC(banco, barcodeString, (54 * idx), prodotto);
                                if (temp) result = true;
                            }
                        }
                    }
                    break;
                case BIZERBA:
                    // Intestazione di 35 caratteri, poi un rigo ogni 20 caratteri
                    lenDigi = barcodeString.length();
                    // Same 35-character header as DIGI, but with 20-character rows: 95 characters
                    // give (95-35)/20 = 3 rows at 35, 55 and 75. Code extraction and movement
                    // creation reuse the DIGI helpers at these offsets.
                    numRighi = (lenDigi - 35) / 20;
                    for (int idx = 0; idx < numRighi; idx++) {
                        int numPhaseOne = 35;
                        int numDeltaPhase = 20;
                        int phase = numPhaseOne + (numDeltaPhase * idx);
                        String eanDigi = CodiciBilanciaController.getEANDIGI(barcodeString, phase);
                        if (!StringUtils.isEmpty(eanDigi)) {
                            Prodotto prodotto = dbHandler.getProductByPLU(eanDigi, banco.getContryID(), banco.getListino());
                            if (prodotto == null) {
                                pluNotFind.add(eanDigi);
                            } else {
                                boolean temp = CodiciBilanciaController.getMovimentoDIGI(banco, barcodeString, phase, prodotto);
                                if (temp) result = true;
                            }
                        }
                    }
                    break;
                case DIBAL:
                    // Intestazione di 17 caratteri, poi un rigo ogni 17 caratteri
                    lenDigi = barcodeString.length();
                    // 68 characters give (68-17)/17 = 3 rows at offsets 17, 34 and 51.
                    numRighi = (lenDigi - 17) / 17;
                    for (int idx = 0; idx < numRighi; idx++) {
                        int numPhaseOne = 17;
                        int numDeltaPhase = 17;
                        int phase = numPhaseOne + (numDeltaPhase * idx);
                        String eanDigi = CodiciBilanciaController.getEanDibal(barcodeString, phase);
                        if (!StringUtils.isEmpty(eanDigi)) {
                            Prodotto prodotto = dbHandler.getProductByPLU(eanDigi, banco.getContryID(), banco.getListino());
                            if (prodotto == null) {
                                pluNotFind.add(eanDigi);
                            } else {
                                boolean temp = CodiciBilanciaController.getMovimentoDibal(banco, barcodeString, phase, prodotto);
                                if (temp) result = true;
                            }
                        }
                    }
                    break;
            }

            // Success means at least one movement was added or at least one code was unknown. A
            // barcode whose codes are all missing therefore still reaches the not-found list
            // instead of the warning.
            if (!result && pluNotFind.isEmpty()) return false;
            else return true;
        } catch (Exception e) {
            // Any exception, including a null barcode type reaching the switch, is logged and
            // reported as nothing read.
            MainLogger.getInstance(mContext).writeLog(banco.getCassiere(), "ERRORE NELLA LETTURA CODICI BILANCIA " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            if (result) {
                // Movements are already added at this point, so the dialog only shows which codes
                // were dropped.
                if (!pluNotFind.isEmpty()) {
                    String title;
                    String message;
                    // WAAGE and DIGI codes are labelled as EAN codes, while HELMAC, BIZERBA and
                    // DIBAL codes are labelled as PLU codes.
                    switch (barcode.getTipoBarcode()) {
                        case DIGI:
                        case WAAGE:
                            title = "Lista codici EAN non trovati";
                            message = "I seguenti codici EAN non sono stati trovati e non saranno inseriti nella vendita";
                            break;
                        case HELMAC:
                        case BIZERBA:
                        case DIBAL:
                            title = "Lista PLU non trovati";
                            message = "I seguenti PLU non sono stati trovati e non saranno inseriti nella vendita";
                            break;
                        default:
                            title="ERR";
                            message="ERR";
                            break;
                    }
                    ListBasicDialog dialog = new ListBasicDialog(mContext, title, new AdapterString(mContext, pluNotFind), message);
                    // Completion waits until the user closes the list, so the caller continues
                    // only after the missing codes were shown.
                    dialog.setOnDismissListener(dialogInterface -> iOperation.completeOperation(0, ""));
                    dialog.show();
                } else {
                    iOperation.completeOperation(0, "");
                }
            } else {
                // Nothing was read: on this path only a warning is shown, and iOperation is not
                // called.
                MessageController.generateMessage(mContext, DialogType.WARNING, "Non è stato letto nessun rigo");
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // Code -2 tells the caller the outcome could not be presented.
            iOperation.completeOperation(-2, "");
        }
        // Placed after the try/catch so it runs after both the normal and the exception path,
        // closing the dialog opened in onPreExecute.
        pd.dismiss();
    }
}
