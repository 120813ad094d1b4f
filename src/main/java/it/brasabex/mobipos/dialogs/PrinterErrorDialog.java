/*
 * Shows a printer error message together with the electronic payments that went through, so the
 * receipts of paid card transactions stay at hand when the fiscal print fails. The constructor
 * stores the message, the map of paid payment structures, the till and the cashier. onCreate wires
 * the close button and calls drawLayouts, which lists the paid items that carry a receipt. Each
 * row's buttons go through the shared clickHandler, which either writes the receipt to a PDF and
 * opens a share chooser, or reprints it on the till's fiscal printer through a background worker.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.PosPaymentAdapter;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PosItemResoconto;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentItem;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.printer.PrintRicevutaPosWorker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PrinterErrorDialog extends BasicDialog {

    private RecyclerView listView;
    private LinearLayout llPos, llPosPayments;
    private TextView txtMessagePrinterError;
    private ImageButton btnClose;
    private boolean isRecoverymode;
    private String printerErrorMessage;
    /**
     * Read only in drawLayouts; each key is passed on to every PosItemResoconto built from that
     * structure's items.
     */
    private final HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid;
    private final PuntoCassa pc;
    private final Cassiere cassiere;


    public PrinterErrorDialog(Context context, boolean isRecoverymode, String printerErrorMessage, HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid, PuntoCassa pc, Cassiere cassiere) {
        super(context);
        this.isRecoverymode = isRecoverymode;
        this.printerErrorMessage = printerErrorMessage;
        this.electronicPaymentsPaid = electronicPaymentsPaid;
        this.pc=pc;
        this.cassiere=cassiere;
    }

    /**
     * Same as the other constructor but starts with an empty message, which can be set later
     * through setPrinterErrorMessage.
     */
    public PrinterErrorDialog(Context context, boolean isRecoverymode, HashMap<String, ElectronicPaymentStructure> electronicPaymentsPaid, PuntoCassa pc, Cassiere cassiere) {
        super(context);
        this.isRecoverymode = isRecoverymode;
        this.printerErrorMessage="";
        this.electronicPaymentsPaid = electronicPaymentsPaid;
        this.pc=pc;
        this.cassiere=cassiere;

    }

    public void setPrinterErrorMessage(int errorMessage)
    {
        this.setPrinterErrorMessage(getString(errorMessage));
    }

    /**
     * Before onCreate the view is still null, so the text is only stored and onCreate puts it on
     * screen; after that the view is updated at once.
     */
    public void setPrinterErrorMessage(String printerErrorMessage)
    {
        this.printerErrorMessage = printerErrorMessage;
        if (txtMessagePrinterError != null)
            txtMessagePrinterError.setText(printerErrorMessage);
    }

    /**
     * Read only by drawLayouts, which runs once in onCreate, so a change made after the dialog is
     * shown has no effect on the list.
     */
    public void setRecoverymode(boolean recoverymode)
    {
        isRecoverymode = recoverymode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_printer_error);

        // The views used here are the ones bindView looked up in the dialog_printer_error layout.
        btnClose.setOnClickListener(clickHandler);
        txtMessagePrinterError.setText(printerErrorMessage);

        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        drawLayouts();
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.list);
        llPos = findViewById(R.id.llPos);
        llPosPayments = findViewById(R.id.llPosPayments);
        txtMessagePrinterError = findViewById(R.id.txtMessagePrinterError);
        btnClose = findViewById(R.id.close);

    }

    /**
     * Writes the receipt text as one centered paragraph into a PDF at path/fileName, replacing any
     * file of that name, so every share reuses the same file. Failures are logged and shown to the
     * user but not thrown, so the caller goes on with the sharing step.
     */
    private void generatePdf(String ricevuta, String path, String fileName) {
        try {
            Document document = new Document();

            File fileDir = new File(path);
            // mkdir creates only the last folder, so the parent of path has to exist already.
            if (!fileDir.exists()) {
                fileDir.mkdir();
            }

            File file = new File(path, fileName);
            if (file.exists())
                file.delete();

            PdfWriter.getInstance(document, new FileOutputStream(file));

            document.open();
            Paragraph paragraph = new Paragraph(ricevuta);
            paragraph.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraph);
            document.close();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(getMContext())
                    .writeLog(cassiere,"Generazione PDF Ricevuta Pos - Eccezione : "+ex.getMessage());
            MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, ex.getMessage()));
        }
    }

    /**
     * The row view's tag holds the PosItemResoconto whose receipt is shared; the PDF is rebuilt on
     * each click before the chooser opens.
     */
    private void shareRicevutaHandler(View v) {
        try {
            String fileName = getString(R.string.ricevutaPdf);

            MainLogger.getInstance(getMContext())
                    .writeLog(cassiere,"Avviata Condivisione PDF Ricevuta pos");

            FileManagerController fileManagerController = FileManagerController.getInstance(getMContext());
            generatePdf(((PosItemResoconto) v.getTag()).getPaymentPosResult().getRicevuta(), fileManagerController.getRicevutePosDir(), fileName);

            File fileWithinMyDir = new File(fileManagerController.getRicevutePosDir() + fileName);
            Intent intentShareFile = new Intent(Intent.ACTION_SEND);
            intentShareFile.setType("application/pdf");
            // The file is handed out as a content URI from the FileProvider registered under the
            // package name plus ".fileprovider", so the receiving app reads it through that URI
            // rather than a raw file path.
            intentShareFile.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getMContext(), getMContext().getPackageName() + ".fileprovider", fileWithinMyDir));
            intentShareFile.putExtra(Intent.EXTRA_SUBJECT, fileName);

            getMContext().startActivity(Intent.createChooser(intentShareFile, getString(R.string.share)));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MainLogger.getInstance(getMContext())
                    .writeLog(cassiere,"Condivisione PDF Ricevuta pos - Eccezione : "+ex.getMessage());
            MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.errorExceptionMsg, ex.getMessage()));
        }
    }

    private void printRicevutaHandler(View v) {
        // A fiscal printer model id of 0 means the till has none configured, so the user gets an
        // error instead of a print.
        if (pc.getIdModelloEcr() != 0) {
            ModelPrinter printer = pc.getModelloEcr();
            PosItemResoconto item = (PosItemResoconto) v.getTag();

            MainLogger.getInstance(getMContext())
                    .writeLog(cassiere,"Avviata Ristampa Ricevuta POS stampante fiscale "+printer.getModello().getDescrizione());

            // The worker reports back with a result code; 0 counts as success and stays silent,
            // any other code shows its message as a warning.
            PrintRicevutaPosWorker printRicevutaPosWorker = new PrintRicevutaPosWorker(getMContext(), printer, item.getPaymentPosResult(), (resultCode, resultMessage) -> {
                if (resultCode != 0) {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, resultMessage);
                }
            });
            printRicevutaPosWorker.execute();
        } else {
            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.noFiscalConfigured);
        }
    }

    /**
     * Shared by the close button and the row buttons of PosPaymentAdapter; it routes by view id,
     * so a view with any other id does nothing.
     */
    private final View.OnClickListener clickHandler = v -> {
        int id = v.getId();
        if (id == R.id.shareRicevuta) {
            shareRicevutaHandler(v);
        } else if (id == R.id.printRicevuta) {
            printRicevutaHandler(v);
        } else if (id == R.id.close) {
            dismiss();
        }
    };

    /**
     * The list is filled only outside recovery mode and only when at least one paid item carries a
     * receipt; in every other case both POS sections are hidden and only the error message
     * remains.
     */
    private void drawLayouts() {

        if (!isRecoverymode) {
            if (!electronicPaymentsPaid.isEmpty()) {


                ArrayList<PosItemResoconto> posList = new ArrayList<>();
                for (Map.Entry<String, ElectronicPaymentStructure> entry : this.electronicPaymentsPaid.entrySet()) {

                    // For example, one key holding two items, one paid with a receipt and one
                    // unpaid, gives a list of one row with that key and the paid item's total.
                    for (ElectronicPaymentItem item : entry.getValue().getElectronicPaymentItems()) {
                        if (item.isPayed()) {
                            if (!StringUtils.isEmpty(item.getPaymentPosResult().getRicevuta()))
                                posList.add(new PosItemResoconto(entry.getKey(), item.getPaymentPosResult().getTotale(), true, item.getPaymentPosResult()));
                        }
                    }

                }

                if (!posList.isEmpty()) {
                    MainLogger.getInstance(getMContext())
                            .writeLog(cassiere,"Payments Dialog - Transazioni elettroniche eseguite correttamente,ma si sono verificati errori nella stampa fiscale : "
                            +printerErrorMessage);
                    PosPaymentAdapter adapter = new PosPaymentAdapter(getMContext(), posList, clickHandler);
                    listView.setAdapter(adapter);
                } else {
                    llPos.setVisibility(View.GONE);
                    llPosPayments.setVisibility(View.GONE);
                }
            } else {
                llPos.setVisibility(View.GONE);
                llPosPayments.setVisibility(View.GONE);
            }
        } else {
            llPos.setVisibility(View.GONE);
            llPosPayments.setVisibility(View.GONE);
        }
    }

}
