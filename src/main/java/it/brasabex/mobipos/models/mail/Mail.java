package it.brasabex.mobipos.models.mail;

import java.util.ArrayList;

/**
 * One email to send: recipient, subject, text and the names of the files to attach.
 */
public class Mail {
    private final String to;
    private final String subject;
    private final String message;
    private final ArrayList<String> files;

    public Mail(String to, String subject, String message, ArrayList<String> files) {
        this.to = to;
        this.subject = subject;
        this.message = message;
        this.files = files != null ? files : new ArrayList<>();
    }

    public String getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<String> getFiles() {
        return files;
    }
}
