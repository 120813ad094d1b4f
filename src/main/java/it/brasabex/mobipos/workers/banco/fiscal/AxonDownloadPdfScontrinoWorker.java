/*
 * Builds a PDF of a receipt through the SF20 printer on a background thread and hands the
 * resulting file to a caller-supplied callback. A wait dialog is created only when showDialog is
 * true. The same dialog reference, possibly null, goes to the callback, which is then responsible
 * for closing it.
 */
package it.brasabex.mobipos.workers.banco.fiscal;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.Implement.IDownloadProgress;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IDownloadFile;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ItemDigitalVenban;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.utils.DebugLogger;

import java.io.File;
import java.util.Arrays;

public class AxonDownloadPdfScontrinoWorker extends AsyncTask<Void, Integer, Boolean> {
    private final Context mContext;
    private final ItemDigitalVenban itemDigitalVenban;
    private final IDownloadFile operationDo;
    private final boolean showDialog;
    private final ModelPrinter modelloFiscale;
    private final String fileToSave;
    /**
     * Stays null when the download throws before returning.
     */
    private File fileDownload;
    private CustomProgressDialog pd;

    public AxonDownloadPdfScontrinoWorker(Context mContext, ModelPrinter modelloFiscale, ItemDigitalVenban itemDigitalVenban, String fileToSave, boolean showDialog, IDownloadFile operationDo) {
        this.mContext = mContext;
        this.itemDigitalVenban = itemDigitalVenban;
        this.modelloFiscale = modelloFiscale;
        this.operationDo = operationDo;
        this.fileToSave = fileToSave;
        this.showDialog = showDialog;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (showDialog) {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle("Attendere");
            pd.setMessage("Generazione file pdf in corso...");
            pd.show();
        }
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        try {
            // The printer is identified by the digital sale's unique id and sale record, and the
            // result is written to fileToSave.
            fileDownload = new SF20Printer(mContext, modelloFiscale).downloadPDFScontrino(itemDigitalVenban.getUniqueId(), itemDigitalVenban.getVenban(), fileToSave, new IDownloadProgress() {
                @Override
                public void downloadStart(int totale) {
                    // Progress is published only at the start, with 0; onProgressUpdate below does
                    // nothing, so it has no visible effect.
                    publishProgress(0);
                }

                @Override
                public void downloadProgress(int progresso) {

                }

                @Override
                public void writeExcption(Exception ex) {
                    DebugLogger.getInstance().writeException(ex);
                    MainLogger.getInstance(mContext).writeLog("DOWNLOAD - Exception " + ex.getMessage() + " | " + Arrays.toString(ex.getStackTrace()));
                }
            });
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(mContext).writeLog("DOWNLOAD - Exception " + ex.getMessage() + " | " + Arrays.toString(ex.getStackTrace()));
            return false;
        }
        // true only means that no exception escaped; the file returned by the printer is not
        // checked here.
        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    public void onPostExecute(Boolean b) {
        // The boolean result is ignored: the callback always runs and must handle a null pd when
        // no dialog was requested, and a null file when the download failed.
        operationDo.completeOperation(pd, fileDownload);
    }
}
