/*
 * Displays a PDF receipt as a vertical stack of page images and lets the user email it. One
 * constructor takes a local file and the other a URL. onCreate renders the local file directly.
 * When only a URL is given, it waits 200 ms and then starts a DownloadFileWorker, passing
 * showPdfWork as the completion callback. showPdfWork checks the file, renders each page into an
 * ImageView inside llView, and dismisses any progress dialog it receives. The Send button asks for
 * an email address, validates it, stores it on the ItemDigitalVenban and passes the item to
 * MailerController, which reports back through a result callback.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MailerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomOperationDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ItemDigitalVenban;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.DownloadFileWorker;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.io.IOException;

public class PdfViewDialog extends BasicDialog {

    private final FileManagerController fileManagerController;
    /**
     * Set to "" by the file constructor, never null there. The display step relies on that empty
     * string to choose local rendering.
     */
    private final String urlPdf;
    private final ItemDigitalVenban itemDigitalVenban;
    private final ModelPrinter modelPrinter;
    private ImageButton btClose;
    private Button btSend;
    private LinearLayout llView;
    /**
     * Not final because showPdfWork replaces it with whichever file it actually rendered,
     * including a downloaded one.
     */
    private File pdfFile;

    public PdfViewDialog(Context context, ModelPrinter modelliner, File pdfFilePath, ItemDigitalVenban itemDigitalVenban) {
        super(context);
        this.urlPdf = "";
        this.pdfFile = pdfFilePath;
        this.itemDigitalVenban = itemDigitalVenban;
        this.modelPrinter = modelliner;
        fileManagerController = FileManagerController.getInstance(context);
    }

    public PdfViewDialog(Context context, ModelPrinter modelliner, String urlPdf, ItemDigitalVenban itemDigitalVenban) {
        super(context);
        this.urlPdf = urlPdf;
        this.modelPrinter = modelliner;
        this.itemDigitalVenban = itemDigitalVenban;
        this.pdfFile = null;
        fileManagerController = FileManagerController.getInstance(context);
    }

    @Override
    protected void bindView() {
        llView = findViewById(R.id.llView);
        btClose = findViewById(R.id.btClose);
        btSend = findViewById(R.id.btSend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_pdf_viewer);
        btClose.setOnClickListener(v -> dismiss());
        btSend.setOnClickListener(v -> {
            //Open dialog email request for send scontrino
            CustomOperationDialog cod = new CustomOperationDialog(getMContext());
            cod.setTitle(R.string.sendScDigitale);
            cod.setMessage(R.string.insertScDigitale);
            final EditText inputEmail = new EditText(getMContext());
            inputEmail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            cod.setView(inputEmail);
            // Pre-fills a known address and places the cursor after its last character so it can
            // be edited at once.
            if (itemDigitalVenban != null && !itemDigitalVenban.getEmail().isEmpty()) {
                inputEmail.setText(itemDigitalVenban.getEmail());
                inputEmail.setSelection(itemDigitalVenban.getEmail().length());
            }

            cod.setPositiveButton(R.string.ma_str39, view -> {
                // Blank or malformed input only shows a warning, and nothing is stored or sent.
                if (inputEmail.getText().toString().trim().isEmpty() || !Utils.validateEmail(inputEmail.getText().toString())) {
                    MessageController.generateMessage(this.getMContext(), DialogType.WARNING, R.string.scDigitaleInvalid);
                    return;
                }
                // Without an item there is nothing to attach the address to, so the listener stops
                // once validation has passed.
                if (itemDigitalVenban == null)
                    return;
                itemDigitalVenban.setEmail(inputEmail.getText().toString().trim());
                // A result code of zero or more is shown as success and a negative code as an
                // error. Either way the mailer's own message is displayed.
                MailerController.sendScontrinoDigitale(getMContext(), modelPrinter, true, false, itemDigitalVenban, (resultCode, resultMessage) ->
                        MessageController.generateMessage(getMContext(),
                                resultCode >= 0 ? DialogType.SUCCESS : DialogType.ERROR, resultMessage));
            });
            cod.show();
        });
        //Show pdf file
        if (pdfFile != null || urlPdf.isEmpty()) {
            showPdfWork(null, pdfFile);
        } else {
            // Posting on llView delays the download by 200 ms. Every download targets the same
            // fixed path in the documents directory.
            llView.postDelayed(() ->
                            new DownloadFileWorker(getMContext(), urlPdf, fileManagerController.getDocumentDir() + File.separator + "sccontrino_tmp.pdf", true, this::showPdfWork)
                                    .execute()
                    , 200);
        }
    }

    /**
     * cpd is null on the local path. The file is accepted only if it is an existing regular file
     * whose path ends in ".pdf".
     */
    private void showPdfWork(CustomProgressDialog cpd, File pdfFile) {
        if (pdfFile != null && pdfFile.isFile() && pdfFile.getAbsolutePath().endsWith(".pdf")) {
            this.pdfFile = pdfFile;
            try {
                ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                PdfRenderer renderer = new PdfRenderer(fileDescriptor);
                // The target width is the window width divided by 1.65. For a 1080 px window that
                // gives 654. A 300-wide page is then scaled by 654 × 1.2 / 300 = 2.616, producing
                // a bitmap about 785 px wide. Pages wider than 654 keep scale 1.
                int finalWidth = (int) (getWindow().getDecorView().getWidth() / 1.65f);
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    PdfRenderer.Page page = renderer.openPage(i);
                    double scale = 1;
                    if (finalWidth > page.getWidth())
                        scale = (finalWidth * 1.2) / page.getWidth();
                    // Math.ceil rounds fractional scaled sizes up, so the bitmap is never smaller
                    // than the scaled page.
                    Bitmap bit = Bitmap.createBitmap((int) Math.ceil(page.getWidth() * scale), (int) Math.ceil(page.getHeight() * scale), Bitmap.Config.ARGB_8888);
                    page.render(bit, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView iv = new ImageView(getMContext());
                    iv.setImageBitmap(bit);
                    llView.addView(iv);
                    // PdfRenderer allows only one open page at a time, so each page is closed
                    // before the next openPage.
                    page.close();
                }
            } catch (IOException e) {
                // On a read error the exception is logged, and any pages already added stay
                // visible.
                DebugLogger.getInstance().writeException(e);
            }
        } else {
            MessageController.generateMessage(getMContext(), DialogType.ERROR, "Nessun file pdf trovato");
        }
        // The progress dialog from the download is dismissed whether rendering succeeded or not.
        if (cpd != null)
            cpd.dismiss();
    }

    /**
     * After a successful send this item carries the trimmed address the user entered.
     */
    public ItemDigitalVenban getItemDigitalVenban() {
        return itemDigitalVenban;
    }
}
