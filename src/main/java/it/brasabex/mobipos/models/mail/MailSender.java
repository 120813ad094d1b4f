/*
 * Immutable SMTP sending settings: a sender address and an alternate sender, login credentials,
 * server host and port, and an SSL flag. All are fixed in the constructor and read back unchanged
 * through getters.
 */
package it.brasabex.mobipos.models.mail;

public class MailSender {
    private final String from;
    private final String fromAlt;
    private final String username;
    private final String password;
    private final String smtpServer;
    private final int smtpPort;
    private final boolean ssl;

    /**
     * The parameter passwd is stored in password and returned as given by getPassword.
     */
    public MailSender(String from, String fromAlt, String username, String passwd, String smtpServer, int smtpPort, boolean ssl) {
        this.from = from;
        this.fromAlt = fromAlt;
        this.username = username;
        this.password = passwd;
        this.smtpServer = smtpServer;
        this.smtpPort = smtpPort;
        this.ssl = ssl;
    }

    public boolean isSsl() {
        return ssl;
    }

    public String getFrom() {
        return from;
    }

    public String getFromAlt() {
        return fromAlt;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSmtpServer() {
        return smtpServer;
    }

    public int getSmtpPort() {
        return smtpPort;
    }
}
