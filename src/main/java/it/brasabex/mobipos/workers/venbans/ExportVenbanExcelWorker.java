/*
 * Exports the cash-movement records matching a filter to a spreadsheet file and offers to share
 * it. The background step loads the matching Venban rows from the local database, hands them to
 * ExcelController and keeps the absolute path it returns. It then returns a status code, which
 * onPostExecute maps to a share prompt or to an error message. The file name is fixed at
 * construction, and the same name is shown in the dialog and used as the share subject.
 */
package it.brasabex.mobipos.workers.venbans;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.ExcelController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiCassa;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.util.ArrayList;

public class ExportVenbanExcelWorker extends AsyncTask<Void, Integer, Integer> {

    private final Context mContext;
    private final FilterItemMovimentiCassa filterItemMovimentiCassa;
    private CustomProgressDialog pd;
    private final String filename;
    /**
     * Set only when the export succeeds. It is read only by the share button, which is created
     * only in the success branch.
     */
    private String fileAbsolute;

    public ExportVenbanExcelWorker(Context ctx, FilterItemMovimentiCassa filterItemMovimentiCassa) {
        super();
        this.mContext = ctx;
        this.filterItemMovimentiCassa = filterItemMovimentiCassa;
        // Computed once from today's date when the worker is constructed, not when the export
        // actually runs.
        this.filename = ctx.getString(R.string.fileVenban, DateController.internTodayDate());
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingCreateExcel);
        pd.show();
    }

    @Override
    public Integer doInBackground(Void... value) {
        try {
            ArrayList<Venban> venbans = DBHandler.getInstance(mContext).getAllVenbans(-1, filterItemMovimentiCassa);
            // Status codes: 0 means success, -4 means nothing matched the filter (a null or empty
            // list), and -2 means any exception while loading or writing, with the exception
            // logged.
            if (venbans == null || venbans.isEmpty()) return -4;
            ExcelController ec = new ExcelController(mContext);
            this.fileAbsolute = ec.esportazioneVenbans(this.filename, venbans);
            return 0;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return -2;
        }
    }

    @Override
    protected void onPostExecute(Integer value) {
        // The progress dialog is dismissed before any result dialog opens. Only 0, -2 and -4 are
        // ever returned, so the switch needs no default branch.
        if (pd.isShowing()) pd.dismiss();
        switch (value) {
            case 0:
                ConfirmDialog dialog = new ConfirmDialog(mContext, R.string.completed);
                dialog.setSubtitle(mContext.getString(R.string.shareFile, this.filename));
                dialog.setIcon(R.drawable.ic_dialog_ok);
                dialog.setPositiveButton(R.string.yesnext, view -> {
                    File FileLocation = new File(fileAbsolute);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("application/excel");
                    // FileProvider turns the file path into a content URI that another app can
                    // read. The authority packageName + ".fileprovider" must match a provider
                    // declared in the app manifest, or getUriForFile throws.
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", FileLocation));
                    intent.putExtra(Intent.EXTRA_SUBJECT, filename);
                    // The chooser lets the user pick the receiving app. The intent carries the
                    // file as EXTRA_STREAM with an Excel MIME type and the file name as its
                    // subject.
                    mContext.startActivity(Intent.createChooser(intent, mContext.getResources().getString(R.string.share)));
                });
                // The negative button has no listener, so the exported file is left in place and
                // nothing is shared.
                dialog.setNegativeButton(R.string.no, null);
                dialog.show();
                break;
            case -2:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
                break;
            case -4:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.noMoviment);
                break;
        }
    }
}
