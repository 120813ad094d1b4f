/*
 * Shows the cash movements for a date range and can export them to an Excel file that the user
 * then shares. onCreate sets a default range from 30 days ago to now, wires the buttons and at
 * once starts a DataWorker. That worker queries the database off the main thread into the shared
 * movimentiCassa list, then fills the list view or shows a message. GeneraFileExcelWorker runs its
 * own query for the picker dates, writes the file, then offers to share it. The view fields must
 * be bound by the time super.onCreate returns, because onCreate uses them right after.
 */
package it.brasabex.mobipos.dialogs.fiscal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.opcassa.MovimentiCassaDialogAdapter;
import it.brasabex.mobipos.controllers.ExcelController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Dialog che mostra i movimenti di cassa
 */
public class MovimentiCassaDialog extends BasicDialog {

    /**
     * View fields are assigned in bindView and stay null until it runs.
     */
    private ImageButton btnClose;
    private Button btnElabora;
    private DataTimePicker dalPeriodo;
    private DataTimePicker alPeriodo;
    private Button btEsporta;
    private RecyclerView listMovimenti;
    /**
     * Written on a DataWorker background thread and read in that worker's onPostExecute; the
     * export worker keeps its own list instead.
     */
    private ArrayList<MovimentiCassa> movimentiCassa;
    /**
     * Shared handler obtained once here; both workers call it from their background threads.
     */
    private final DBHandler dbHandler;

    public MovimentiCassaDialog(Context context) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_movimenti_cassa);

        //Inizializzazione campi
        dalPeriodo.setData(DateController.todayAppendsDay(-30));
        // The range ends at the current moment, so with the start set by todayAppendsDay(-30) the
        // first report spans the last 30 days up to now.
        alPeriodo.setData(GregorianCalendar.getInstance().getTime());

        // Draws a vertical-orientation divider between the movement rows.
        listMovimenti.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        //Listeners
        View.OnClickListener onClickListener = view -> {
            // Dispatches on the id of the pressed view; ids not listed here are ignored.
            switch (view.getId()) {
                case R.id.elabora:
                    // Each press starts a new query; the result replaces the listed movements.
                    new DataWorker(getMContext(), dalPeriodo.getData(), alPeriodo.getData()).execute();
                    break;
                case R.id.esporta:
                    // The export runs only after the user confirms in this dialog.
                    ConfirmDialog cd2 = new ConfirmDialog(getMContext(), R.string.exportMovCassa, R.string.secureExportMovCassa);
                    // The export runs a fresh query for the picker dates, so the file rows match
                    // the period labels even without pressing elabora first.
                    cd2.setPositiveButton(R.string.yesnext, view1 -> new GeneraFileExcelWorker(getMContext(), dalPeriodo.getDataFormatted(), alPeriodo.getDataFormatted()).execute());
                    cd2.setNegativeButton(R.string.cancel, null);
                    cd2.show();
                    break;
                case R.id.close:
                    dismiss();
                    break;
            }
        };

        // One listener serves all three buttons, with the id switch choosing the action.
        btnElabora.setOnClickListener(onClickListener);
        btEsporta.setOnClickListener(onClickListener);
        btnClose.setOnClickListener(onClickListener);

        //Appena carico il dialog visualizzo il report del periodo
        new DataWorker(getMContext(), dalPeriodo.getData(), alPeriodo.getData()).execute();
    }

    @Override
    protected void bindView() {
        btnClose = findViewById(R.id.close);
        btnElabora = findViewById(R.id.elabora);
        dalPeriodo = findViewById(R.id.dalPeriodo);
        alPeriodo = findViewById(R.id.alPeriodo);
        btEsporta = findViewById(R.id.esporta);
        listMovimenti = findViewById(R.id.listmovfid);
    }

    /**
     * Worker che esporta il file excel dei movimenti di cassa
     */
    private class GeneraFileExcelWorker extends AsyncTask<Void, Integer, Integer> {

        /**
         * Created in onPreExecute, which AsyncTask runs before onPostExecute, so pd is set when it
         * is dismissed.
         */
        private CustomProgressDialog pd;
        private final Context mContext;
        private final String filename;
        /**
         * Formatted period strings, passed to the exporter with the file name and today's date.
         */
        private final String dalPeriodo;
        private final String alPeriodo;
        /**
         * Picker dates are read on the main thread when the worker is built, so changing the
         * pickers later does not change this export.
         */
        private final Date fromPeriod;
        private final Date toPeriod;
        /**
         * Filled in doInBackground with the path the exporter returns, and read only by the share
         * action after a result of 0.
         */
        private String fileAbsolute;

        /**
         * Costruttore con riferimento al contesto
         *
         * @param mContext   contesto di esecuzione
         * @param dalPeriodo Data da
         * @param alPeriodo  Data a
         */
        public GeneraFileExcelWorker(Context mContext, String dalPeriodo, String alPeriodo) {
            this.dalPeriodo = dalPeriodo;
            this.mContext = mContext;
            this.alPeriodo = alPeriodo;
            // MovimentiCassaDialog.this is needed because the worker's own dalPeriodo and
            // alPeriodo fields shadow the outer pickers.
            this.fromPeriod = MovimentiCassaDialog.this.dalPeriodo.getData();
            this.toPeriod = MovimentiCassaDialog.this.alPeriodo.getData();
            //Crea il nome del file excel dei movimenti di cassa
            this.filename = mContext.getString(R.string.fileMovCassa, DateController.internTodayDate());
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingCreateExcel);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            try {
                // Queries the movements for the period captured at export time; the result may be
                // null when handed to the exporter.
                ArrayList<MovimentiCassa> movimenti = dbHandler.getMovimentiCassaByDate(DateController.getInternationalPatternData().format(fromPeriod),
                        DateController.getInternationalPatternData().format(toPeriod), 0L, 0, false, false);
                // The file name was fixed in the constructor from the template string and today's
                // date, so repeated exports on one day reuse the same name.
                this.fileAbsolute = new ExcelController(mContext).esportaMovimentiCassa(filename,
                        DateController.getInstance(mContext).toCurrentPatternData(DateController.internTodayDate()), dalPeriodo, alPeriodo, movimenti);
            } catch (Exception ex) {
                // Any failure in the query or the file writing is logged and reported as -2, which
                // shows the generic error.
                DebugLogger.getInstance().writeException(ex);
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            // The progress dialog is dismissed only if it is still on screen.
            if (pd.isShowing())
                pd.dismiss();
            // doInBackground returns only -2 or 0, so these two cases cover every result.
            switch (result) {
                case -2:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
                    break;
                case 0:
                    ConfirmDialog cd = new ConfirmDialog(mContext, R.string.completed);
                    cd.setSubtitle(mContext.getString(R.string.shareFile, filename));
                    cd.setIcon(R.drawable.ic_dialog_ok);
                    cd.setPositiveButton(R.string.yesnext, view -> {
                        File file = new File(fileAbsolute);
                        Intent intentShareFile = new Intent(Intent.ACTION_SEND);
                        // Sets the MIME type that the share chooser uses to pick target apps.
                        intentShareFile.setType("application/excel");
                        // FileProvider needs a provider declared with this exact authority, the
                        // package name plus ".fileprovider", or getUriForFile throws.
                        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
                        intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                        intentShareFile.putExtra(Intent.EXTRA_SUBJECT, filename);
                        mContext.startActivity(Intent.createChooser(intentShareFile, mContext.getResources().getString(R.string.share)));
                        // The worker class has no dismiss method, so this call, like the one on
                        // the negative button, closes the movements dialog.
                        dismiss();
                    });
                    cd.setNegativeButton(R.string.no, view -> dismiss());
                    cd.show();
                    break;
            }
        }
    }

    /**
     * Worker che interagisce con il database
     */
    private class DataWorker extends AsyncTask<Void, Integer, Integer> {

        /**
         * Like the export worker, shows a progress dialog from onPreExecute until onPostExecute.
         */
        private CustomProgressDialog pd;
        private final Context mContext;
        private final Date fromPeriod;
        private final Date toPeriod;

        /**
         * Costruttore con riferimento al contesto
         *
         * @param mContext   contesto di esecuzione
         * @param fromPeriod Periodo da
         * @param toPeriod   Periodo a
         */
        public DataWorker(Context mContext, Date fromPeriod, Date toPeriod) {
            this.mContext = mContext;
            this.fromPeriod = fromPeriod;
            this.toPeriod = toPeriod;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.elaborazione);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Both dates are formatted with the international pattern before the query; the
                // remaining arguments are passed unchanged.
                movimentiCassa = dbHandler.getMovimentiCassaByDate(DateController.getInternationalPatternData().format(fromPeriod),
                        DateController.getInternationalPatternData().format(toPeriod), 0L, 0, false, false);
                // A null result becomes -4, which shows a warning. An empty list still returns 0
                // and is handled in onPostExecute.
                if (movimentiCassa == null)
                    return -4;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                return -2;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            if (pd.isShowing())
                pd.dismiss();
            switch (result) {
                case -4:
                    MessageController.generateMessage(mContext, DialogType.WARNING, R.string.warning, R.string.ma_str1);
                    break;
                case -2:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorException);
                    break;
                case 0:
                    // When the list is empty the adapter is not replaced, so the rows from an
                    // earlier query stay visible under the info message.
                    if (!movimentiCassa.isEmpty()) {
                        listMovimenti.setAdapter(new MovimentiCassaDialogAdapter(mContext, movimentiCassa));
                    } else {
                        MessageController.generateMessage(mContext, DialogType.INFO, R.string.completed, R.string.dm19);
                    }
                    break;
                // doInBackground returns only 0, -2 or -4, so this branch runs only if a new code
                // is added there.
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
            }
        }
    }
}
