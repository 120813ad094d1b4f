/*
 * Lets the cashier pick a date range and then either print the GDFE report or, for Axon fiscal
 * printers, read it into a text file and upload it. The print button chooses a path by printer
 * model. The thermal and KOZENPRINTER models use PrintTermicGDFEWorker. The RCHPRINTF, EPSONFP81
 * and Axon models use the CommandTo workers, which report back through iResult or iOperationAxon.
 * The file button runs CreateGDFEFileWorker, which talks to an SF20Printer, writes each returned
 * row to disk and sends the file to the cloud. The two date text fields hold the shared range, and
 * formatDateForPrinter converts it to printer format.
 */
package it.brasabex.mobipos.dialogs.fiscal;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.MaterialDatePickerDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.axon.IOperationAxon;
import it.brasabex.mobipos.interfaces.banco.IResult;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.filters.FiltroCountry;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.printer.CommandToAxonMicrelec;
import it.brasabex.mobipos.workers.printer.CommandToEpson;
import it.brasabex.mobipos.workers.printer.CommandToRch;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePicketGDFEDialog extends BasicDialog {

    /**
     * Both fields hold dates as text in DateController's current pattern; they start at today and
     * are overwritten by the range picker.
     */
    private TextView dalPeriodo;
    private TextView alPeriodo;
    private Button btnStampaGDFE, btnGDFEFile;
    /**
     * ll1 is made visible only when the point of sale's country description is malta; llPeriod
     * opens the range picker when clicked.
     */
    private LinearLayout ll1, llPeriod;
    private ImageButton btnClosePicker;
    private SpinnerView spinnerType;

    private final Cassiere cassiere;
    private final FileManagerController fileManagerController;
    private final DBHandler dbHandler;
    private final PuntoCassa pc;
    private final PuntoVendita pv;
    private final ActivationObject ao;
    /**
     * Printer model of the current cash point. It picks the print path and the file button's
     * visibility, and it is given to each printer object built here.
     */
    private final ModelPrinter modelloEcr;

    public DatePicketGDFEDialog(Context mContext, Cassiere cassiere) {
        super(mContext);
        this.cassiere = cassiere;
        this.fileManagerController = FileManagerController.getInstance(mContext);
        this.dbHandler = DBHandler.getInstance(mContext);
        this.pc = MobiPOSApplication.getPc(mContext);
        this.pv = MobiPOSApplication.getPv(mContext);
        this.ao = MobiPOSApplication.getAo(mContext);
        this.modelloEcr = this.pc.getModelloEcr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_date_range_picker);
        dalPeriodo.setText(DateController.getInstance(getMContext()).toCurrentPatternData(DateController.internTodayDate()));
        alPeriodo.setText(DateController.getInstance(getMContext()).toCurrentPatternData(DateController.internTodayDate()));

        View.OnClickListener listener = view -> {
            // The same format parses the current texts and formats the picked range back, so both
            // fields stay in one pattern.
            SimpleDateFormat datePatternList = DateController.getInstance(getMContext()).getCurrentPatternData();

            Date dateDal = null;
            Date dateAl = null;

            // If either text cannot be parsed, the error is logged and that bound stays null when
            // passed to the picker.
            try {
                dateDal = datePatternList.parse(dalPeriodo.getText().toString());
                dateAl = datePatternList.parse(alPeriodo.getText().toString());
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            // The cast requires the dialog's context to be an AppCompatActivity; any other context
            // throws ClassCastException here.
            MaterialDatePickerDialog datePickerDialog = new MaterialDatePickerDialog(getContext(), ((AppCompatActivity) getMContext()).getSupportFragmentManager(), dateDal, dateAl);
            datePickerDialog.setOnPositiveButtonClickListener(selection -> {
                // Both bounds of the selection are epoch milliseconds, turned into Date objects
                // before formatting.
                Date dateDal1 = new Date(selection.first);
                Date dateAl1 = new Date(selection.second);

                dalPeriodo.setText(datePatternList.format(dateDal1));
                alPeriodo.setText(datePatternList.format(dateAl1));
            });

            datePickerDialog.show();
        };

        llPeriod.setOnClickListener(listener);
        btnClosePicker.setOnClickListener(view -> dismiss());

        btnStampaGDFE.setOnClickListener(view -> {
            final ConfirmDialog cDialog = new ConfirmDialog(getMContext());
            cDialog.setTitle(R.string.warning);
            cDialog.setSubtitle(R.string.op_8);
            cDialog.setPositiveButton(R.string.yes, view1 -> {
                // Without a configured model, confirming does nothing.
                if (modelloEcr == null || modelloEcr.getModello() == null) {
                    return;
                }
                // Models not listed fall out of the switch, so confirming does nothing for them
                // either.
                switch ((ModelloEcr) modelloEcr.getModello()) {
                    case TERMICA57:
                    case TERMICA80:
                        // The worker receives today's date for both bounds and the spinner's
                        // selected position as the report type.
                        new DatePicketGDFEDialog.PrintTermicGDFEWorker(getMContext(), DateController.internTodayDate(), DateController.internTodayDate(), spinnerType.getSelectedItemPosition()).execute();
                        break;
                    case RCHPRINTF:
                        new CommandToRch(getMContext(), cassiere, "GDFE", formatDateForPrinter(dalPeriodo.getText().toString()), formatDateForPrinter(alPeriodo.getText().toString()), iResult).execute();
                        break;
                    case EPSONFP81:
                        new CommandToEpson(getMContext(), cassiere, "GDFE", formatDateForPrinter(dalPeriodo.getText().toString()), formatDateForPrinter(alPeriodo.getText().toString()), iResult).execute();
                        break;
                    case AXONSF20:
                    case AXONSERVICE:
                    case AXONDCRFISCAL:
                        // The Axon command takes the two printer-format dates joined by a slash as
                        // one argument, followed by an empty argument.
                        new CommandToAxonMicrelec(getMContext(), "GDFE", formatDateForPrinter(dalPeriodo.getText().toString()) + "/" + formatDateForPrinter(alPeriodo.getText().toString()), "", cassiere, iOperationAxon).execute();
                        break;
                    case KOZENPRINTER:
                        new PrintTermicGDFEWorker(getMContext(), DateController.internTodayDate(), DateController.internTodayDate(), spinnerType.getSelectedItemPosition()).execute();
                        break;
                }
            });

            cDialog.setNegativeButton(getString(R.string.cancel), null);
            cDialog.show();
        });

        btnGDFEFile.setOnClickListener(view -> {
            final ConfirmDialog cDialog = new ConfirmDialog(getMContext());
            cDialog.setTitle(getString(R.string.warning));
            cDialog.setSubtitle(R.string.createFilePaperFiscal);
            cDialog.setPositiveButton(getString(R.string.yes), view12 -> {
                switch ((ModelloEcr) modelloEcr.getModello()) {
                    case AXONSF20:
                    case AXONSERVICE:
                    case AXONDCRFISCAL:
                        new DatePicketGDFEDialog.CreateGDFEFileWorker(getMContext(), formatDateForPrinter(dalPeriodo.getText().toString()), formatDateForPrinter(alPeriodo.getText().toString())).execute();
                        break;
                }
            });
            cDialog.setNegativeButton(getString(R.string.cancel), null);
            cDialog.show();
        });

        // A country id of 0 skips the lookup; otherwise the country description is compared with
        // malta, ignoring case.
        if (pv.getCountryId() != 0 && dbHandler.getCountryBy(new FiltroCountry(pv.getCountryId(), "")).getDescription().equalsIgnoreCase("malta")) {
            ll1.setVisibility(View.VISIBLE);
        }

        if (modelloEcr != null) {
            // The file button, hidden in bindView, is shown only for a configured fiscal Axon
            // printer, matching the only models the file handler acts on.
            if (modelloEcr.isConfigured() && modelloEcr.isFiscalAxon()) {
                btnGDFEFile.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void bindView() {
        dalPeriodo = findViewById(R.id.dalPeriodo);
        alPeriodo = findViewById(R.id.alPeriodo);
        btnStampaGDFE = findViewById(R.id.btnStampaGDFE);
        btnGDFEFile = findViewById(R.id.btnGDFEFile);
        btnGDFEFile.setVisibility(View.GONE);
        ll1 = findViewById(R.id.ll1);
        llPeriod = findViewById(R.id.llPeriod);
        spinnerType = findViewById(R.id.spinner);
        btnClosePicker = findViewById(R.id.close_range_picker);
    }

    /**
     * Converts a date text in the current pattern to six digits: the day as dd, the month as MM,
     * then the last two digits of the four-digit year. On a parse error the exception is logged
     * and an empty string is returned, which the printer commands then receive unchanged.
     */
    private String formatDateForPrinter(String dateS) {
        try {
            Date date = DateController.getInstance(getMContext()).getCurrentPatternData().parse(dateS);
            String month = new SimpleDateFormat("MM").format(date);
            String year = new SimpleDateFormat("yyyy").format(date);

            return new SimpleDateFormat("dd").format(date) + month + year.substring(2);
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return "";
        }
    }

    /**
     * Prints the GDFE report on a thermal printer behind a progress dialog, and shows the
     * printer's error message when the reply is not successful.
     */
    protected class PrintTermicGDFEWorker extends AsyncTask<Void, Void, ReplyPacketData> {

        private CustomProgressDialog pd;
        private final Context mContext;
        private final TermicPrinter termicPrinter;
        private final String fromDate;
        private final String toDate;
        private final int type;


        public PrintTermicGDFEWorker(Context mContext, String fromDate, String toDate, int type) {
            this.mContext = mContext;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.termicPrinter = new TermicPrinter(mContext, modelloEcr);
            this.type = type;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();
        }

        @Override
        protected ReplyPacketData doInBackground(Void... params) {
            // Non-USB printers print in the background. For a USB printer this step returns a
            // placeholder reply with status 0 and an empty message, and the real print runs in
            // onPostExecute on the main thread.
            if (termicPrinter != null && !termicPrinter.isUsb()) {
                return this.termicPrinter.stampaGDFE(fromDate, toDate, cassiere,type);
            } else {
                return new TermicReplyPacketData(0, "");
            }
        }

        @Override
        protected void onPostExecute(ReplyPacketData status) {
            if (termicPrinter != null && termicPrinter.isUsb()) {
                // The USB reply replaces the placeholder, so the success check below tests the
                // real result.
                status = this.termicPrinter.stampaGDFE(fromDate, toDate, cassiere,type);
            }

            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (!status.isSuccess()) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, status.getErrorMessage());
            }
        }
    }

    /**
     * Reads the GDFE rows for the range dal to al from the Axon printer into a text file and
     * uploads it. Status 0 means success, -55002 means no connection or a failed upload, and
     * -55003 means any other exception; other codes come from the printer reply.
     */
    protected class CreateGDFEFileWorker extends AsyncTask<Void, Integer, AxonMicrelecReplyPacketData> {
        private CustomProgressDialog pd;
        private final Context mContext;
        private final String dal;
        private final String al;
        /**
         * Written in doInBackground and read in onPostExecute to tell an empty period apart from a
         * generated file.
         */
        private boolean hasRow;

        public CreateGDFEFileWorker(Context mContext, String dal, String al) {
            this.mContext = mContext;
            this.dal = dal;
            this.al = al;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the zero-based index of the row just written.
            pd.setMessage(mContext.getResources().getString(R.string.readRow, values[0]));
        }

        @Override
        protected AxonMicrelecReplyPacketData doInBackground(Void... params) {
            SF20Printer sf20Printer = null;
            try {
                sf20Printer = new SF20Printer(mContext, modelloEcr);
                sf20Printer.instanceAxon();
                AxonMicrelecReplyPacketData replyPacketData;

                sf20Printer.getInstance().checkPrinterStatus();

                // After the status check, the range command carries both dates in ddMMyy form and
                // is sent before the row loop starts requesting rows with the asterisk command.
                replyPacketData = sf20Printer.getInstance().writeCommand("@/3/////" + dal + "/" + al + "/0/");

                File dirGDFE = new File(fileManagerController.getGDFEDir());
                if (!dirGDFE.exists()) {
                    dirGDFE.mkdir();
                }

                // The name carries today's date as yyyy_MM_dd plus both range bounds. Repeating
                // the same range on the same day therefore targets the same file, which is deleted
                // and recreated before writing.
                String fname = fileManagerController.getGDFEDir() + "GDFE_" + DateController.todayFile("yyyy_MM_dd") + "_d" + dal + "_a" + al + ".txt";

                File file = new File(fname);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                // Append mode has no effect on earlier content here, because the file was just
                // recreated empty.
                PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(fname, true)));

                int index = 0;
                String status = "";
                hasRow = false;
                // The loop keeps requesting rows until a reply or a caught error maps to status 52
                // or 51.
                while (!status.equalsIgnoreCase("52") && !status.equalsIgnoreCase("51")) {
                    try {
                        replyPacketData = sf20Printer.getInstance().writeCommand("*");

                        // The reply is split on slashes: the first field is the status and the
                        // fourth is the row text. For example, 0/a/b/ROW/x gives status 0 and line
                        // ROW. With four fields or fewer an empty line is written, and the reply
                        // that ends the loop is written too.
                        String[] strsplit = replyPacketData.getReceivedString().split("/");
                        status = strsplit[0];

                        // Any normal reply, including the final one, counts as a row for the
                        // empty-period check.
                        hasRow = true;

                        String line = "";
                        if (strsplit.length > 4) {
                            line = strsplit[3];
                        }

                        pw.println(line);
                        publishProgress(index);
                        index += 1;
                    } catch (AxonMicrelecProtocolException e) {
                        // Printer statuses 82 and 81 end the read loop; any other error aborts with its own reply
                        if (e.getReplyPacketData().getStatus() == 82)
                            status = "52";

                        if (e.getReplyPacketData().getStatus() == 81)
                            status = "51";

                        if (!status.equalsIgnoreCase("52") && !status.equalsIgnoreCase("51")) {
                            // The stream is not closed on this early return; the value returned is
                            // the error reply from the printer.
                            return e.getReplyPacketData();
                        }
                    }
                }

                pw.close();

                // No normal reply at all means nothing was read. Status 0 with hasRow false makes
                // onPostExecute report an empty period instead of uploading.
                if (!hasRow) {
                    return new AxonMicrelecReplyPacketData(0, null);
                }

                if (!Utils.internetAvailability()) {
                    return new AxonMicrelecReplyPacketData(-55002, null);
                }

                // The upload result alone decides between success and -55002.
                return MobiposController.SendToCloudGDFEFile(mContext, ao, cassiere, file, dal, al) ?
                        new AxonMicrelecReplyPacketData(0, null) :
                        new AxonMicrelecReplyPacketData(-55002, null);
            } catch (AxonMicrelecProtocolException e) {
                return e.getReplyPacketData();
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return new AxonMicrelecReplyPacketData(-55003, null);
            } finally {
                // Once the printer object exists, it is disconnected on every return or exception,
                // including the early return inside the loop.
                if (sf20Printer != null) {
                    sf20Printer.getInstance().disconnect();
                }
            }
        }

        @Override
        public void onPostExecute(AxonMicrelecReplyPacketData outCommand) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // -55003 has no case of its own and goes to the default branch, which passes it to
            // getErrors for the message text.
            switch (outCommand.getStatus()) {
                case -55002:
                    MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
                    break;
                case 0:
                    if (hasRow) {
                        // Only a generated and uploaded file closes this dialog; errors and empty
                        // periods leave it open for another try.
                        dismiss();
                        MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.warning, R.string.generateGDFE);
                    } else {
                        MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.noVenbanInPeriod);
                    }
                    break;
                default:
                    MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getResources().getString(R.string.warning), AxonMicrelecReplyPacketData.getErrors(outCommand.getStatus()));
                    break;
            }
        }
    }

    /**
     * Result callback for the RCHPRINTF and EPSONFP81 commands: true shows a print-complete
     * message, false shows a print error.
     */
    private final IResult iResult = status -> {
        if (status) {
            MessageController.generateMessage(DatePicketGDFEDialog.this.getMContext(), DialogType.SUCCESS, R.string.printComplet);
        } else {
            MessageController.generateMessage(DatePicketGDFEDialog.this.getMContext(), DialogType.ERROR, R.string.warning, R.string.errorPrint);
        }
    };

    /**
     * Callback for the Axon print command: status 0 counts as success, and any other status is
     * shown through getErrors.
     */
    private final IOperationAxon iOperationAxon = operationAxon -> {
        if (operationAxon.getStatus() == 0) {
            MessageController.generateMessage(getMContext(), DialogType.SUCCESS, R.string.printComplet);
        } else {
            MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.warning), AxonMicrelecReplyPacketData.getErrors(operationAxon.getStatus()));
        }
    };
}
