/*
 * Sends an email with PDF attachments over SMTP using Jakarta Mail, then reports the result
 * through IOperation. Sender settings come from MailerController. onPreExecute only relabels a
 * progress dialog that the caller passes in. doInBackground builds the session and the message,
 * attaches each listed file and sends it. Its finally block deletes those files whether or not
 * sending succeeded. onPostExecute dismisses the dialog and calls completeOperation with 0 on
 * success or -1 on failure.
 */
package it.brasabex.mobipos.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MailerController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.mail.Mail;
import it.brasabex.mobipos.models.mail.MailSender;
import it.brasabex.mobipos.utils.DebugLogger;

import jakarta.activation.CommandMap;
import jakarta.activation.MailcapCommandMap;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

public class SendMailWorker extends AsyncTask<Void, Void, Boolean> {
    private final CustomProgressDialog pd;
    private final Mail mail;
    private final Context context;
    private final IOperation iOperation;
    public SendMailWorker(Context context, CustomProgressDialog pd, Mail mail, IOperation iOperation) {
        this.mail = mail;
        this.context = context;
        this.iOperation = iOperation;
        this.pd = pd;
    }

    /**
     * The dialog is only given a title and message here; showing it is left to the caller, and a
     * null dialog is skipped.
     */
    public void onPreExecute() {
        super.onPreExecute();
        if(pd != null) {
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.sendEmailLoading);
        }
    }
    
    public Boolean doInBackground(Void... args) {
        final MailSender mailSender = MailerController.getMailSenderScontrinoDigitale();
        Properties props = new Properties();
        props.put("mail.smtp.host", mailSender.getSmtpServer());
        // The STARTTLS and SSL socket factory settings are added only when the sender is marked as
        // SSL; the port and authentication settings apply in every case.
        if(mailSender.isSsl()) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
        }
        props.put("mail.smtp.socketFactory.port", mailSender.getSmtpPort());
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.port", mailSender.getSmtpPort());

        // Session.getDefaultInstance creates the process-wide default session on its first call
        // and returns that same session afterwards. Properties built on later runs are therefore
        // not applied to it.
        Session session = Session.getDefaultInstance(props, new jakarta.mail.Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(mailSender.getUsername(), mailSender.getPassword());
            }
        });

        try {
            // Adds handlers for the text, multipart and rfc822 MIME types to the default command
            // map, so the library can write the message parts, then installs the updated map.
            MailcapCommandMap mc = (MailcapCommandMap) CommandMap
                    .getDefaultCommandMap();
            mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
            mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
            mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
            mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
            mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");
            CommandMap.setDefaultCommandMap(mc);
            MimeMessage message = new MimeMessage(session);
            // The sender name goes through InternetAddress's personal-name constructor. Its
            // encoding exception is an IOException, so the catch below handles it.
            message.setFrom(new InternetAddress(mailSender.getFrom(), mailSender.getFromAlt()));
            Multipart multipart = new MimeMultipart();

            MimeBodyPart messageBodyPart = new MimeBodyPart();

            messageBodyPart.setText(mail.getMessage());

            message.setSubject(mail.getSubject());
            // setContent further down replaces this plain-text content with the multipart, so the
            // recipient gets the text from messageBodyPart.
            message.setText(mail.getMessage());
            message.setRecipient(jakarta.mail.Message.RecipientType.TO,new InternetAddress(mail.getTo()));
            multipart.addBodyPart(messageBodyPart);
            // Every listed file is attached as application/pdf with base64 encoding, whatever its
            // extension.
            for(final String fileName : mail.getFiles()) {
                attachFile(new File(fileName), multipart);
            }
            message.setContent(multipart);

            Transport.send(message);
            return true;
        } catch (IOException | MessagingException e) {
            MainLogger.getInstance(context).writeLog("Errore durante Invio email - " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            DebugLogger.getInstance().writeException(e);
        } finally {
            // Each attachment file is deleted after every attempt, including failed ones, so a
            // retry needs the files created again. The result of delete() is ignored.
            for(final String fileName : mail.getFiles()) {
                File file = new File(fileName);
                file.delete();
            }
        }
        return false;
    }

    public void attachFile(File file, Multipart multipart) throws MessagingException, IOException {
        MimeBodyPart attachmentPart = new MimeBodyPart();
        attachmentPart.attachFile(file, "application/pdf", "base64");
        multipart.addBodyPart(attachmentPart);
    }

    public void onPostExecute(Boolean resp) {
        if(pd != null) {
            pd.dismiss();
        }

        // Without an IOperation, the task ends after dismissing the dialog and the result goes
        // unreported.
        if(iOperation == null) {
            return;
        }

        if(resp) {
            iOperation.completeOperation(0, context.getString(R.string.completed));
        } else {
            iOperation.completeOperation(-1, context.getString(R.string.erroSendEmail));
        }
    }
}
