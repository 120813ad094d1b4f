package it.brasabex.mobipos.controllers;

import android.content.Context;
import android.content.SharedPreferences;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ItemDigitalVenban;
import it.brasabex.mobipos.models.mail.Mail;
import it.brasabex.mobipos.models.mail.MailSender;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.workers.SendMailWorker;
import it.brasabex.mobipos.workers.banco.fiscal.AxonDownloadPdfScontrinoWorker;

import java.util.ArrayList;

/**
 * Sends the digital receipt by email (jakarta mail, through SendMailWorker): the PDF of the
 * receipt is downloaded from the fiscal printer into the documents folder and mailed as an
 * attachment. The SMTP account of the digital receipts is a setting of the app (the shared
 * preferences {@link #PREFS}).
 */
public class MailerController {
    public static final String PREFS = "MAILER_SCONTRINO_DIGITALE";

    private static MailSender mailSender = new MailSender("", "", "", "", "localhost", 25, false);

    private MailerController() {
    }

    /**
     * The SMTP account of the digital receipts, as last read from the settings.
     */
    public static synchronized MailSender getMailSenderScontrinoDigitale() {
        return mailSender;
    }

    private static synchronized void loadMailSender(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        mailSender = new MailSender(p.getString("from", ""), p.getString("fromAlt", ""), p.getString("username", ""),
                p.getString("password", ""), p.getString("smtpServer", "localhost"), p.getInt("smtpPort", 25), p.getBoolean("ssl", false));
    }

    /**
     * Mails the digital receipt of item to its email; an item without its sale (as the fiscal print
     * gives it) gets it by its id. With showDialog the download and the send show their progress;
     * afterPrint tells that the receipt has just been printed (the send is logged as automatic).
     * iOperation, when given, gets 0 and a message on success, -1 and the error otherwise.
     */
    public static void sendScontrinoDigitale(Context context, ModelPrinter modelPrinter, boolean showDialog, boolean afterPrint,
                                             ItemDigitalVenban item, IOperation iOperation) {
        loadMailSender(context);
        if (item.getVenban() == null)
            item.setVenban(DBHandler.getInstance(context).getVenbanByIdVenban(item.getIdVenban()));
        MainLogger.getInstance(context).writeLog("INVIO SCONTRINO DIGITALE " + (afterPrint ? "AUTOMATICO " : "") + item.getUniqueId() + " A " + item.getEmail());
        String pdf = FileManagerController.getInstance(context).getDocumentDir() + "scontrino_" + item.getUniqueId().replaceAll("[^A-Za-z0-9_-]", "_") + ".pdf";
        new AxonDownloadPdfScontrinoWorker(context, modelPrinter, item, pdf, showDialog, (progressDialog, file) -> {
            if (file == null || !file.exists()) {
                if (progressDialog != null) progressDialog.dismiss();
                MainLogger.getInstance(context).writeLog("INVIO SCONTRINO DIGITALE - PDF NON SCARICATO " + item.getUniqueId());
                if (iOperation != null)
                    iOperation.completeOperation(-1, context.getString(R.string.erroSendEmail));
                return;
            }
            ArrayList<String> files = new ArrayList<>();
            files.add(file.getAbsolutePath());
            Mail mail = new Mail(item.getEmail(), context.getString(R.string.app_name) + " - " + item.getUniqueId(),
                    context.getString(R.string.app_name) + " - " + item.getUniqueId(), files);
            new SendMailWorker(context, progressDialog, mail, iOperation).execute();
        }).execute();
    }
}
