/*
 * Wraps a reply from an Epson fiscal printer: the status and received string go to the
 * ReplyPacketData base, and this class adds a success flag, the matricola string and a Z report
 * number. isSuccess combines the local flag with the base status. getErrorMessage turns the status
 * and the received code into an Italian message for the user. getCode and setCode read and write
 * the base received string, so the reply code and the raw received text are always the same value.
 */
package it.brasabex.library.printerlibrary.epson;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

public class EpsonFP81IIReplyPacketData extends ReplyPacketData {

    private boolean success;
    private String matricola;
    private int zReport;
    private String code;

    /**
     * The extra value is handed to the base constructor as its third argument, next to the status
     * and the received string.
     */
    public EpsonFP81IIReplyPacketData(boolean success, String receivedString, int status, String matricola, int zReport, int extra) {
        super(status, receivedString, extra);
        this.success = success;
        this.matricola = matricola;
        this.zReport = zReport;
    }

    /**
     * Convenience form that passes 0 as the extra value.
     */
    public EpsonFP81IIReplyPacketData(boolean success, String receivedString, int status, String matricola, int zReport) {
        this(success, receivedString, status, matricola, zReport, 0);
    }

    public String getMatricola() {
        return matricola;
    }

    public void setMatricola(String matricola) {
        this.matricola = matricola;
    }

    public int getzReport() {
        return zReport;
    }

    public void setzReport(int zReport) {
        this.zReport = zReport;
    }

    @Override
    public boolean isSuccess() {
        // Both conditions must hold, so a reply flagged successful whose status is not 2 still
        // counts as a failure.
        return success && getStatus() == 2;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return getReceivedString();
    }

    public void setCode(String code) {
        setReceivedString(code);
    }

    @Override
    public String getErrorMessage() {
        // Only statuses 0 and 3 get specific text; any other status, 2 included, falls through to
        // the protocol error message below.
        switch (getStatus()) {
            case 0:
                // Needs a non-null received string, since a Java string switch throws
                // NullPointerException on null. The three link codes ask the user to check the
                // printer connection; every other code, listed or not, gets the same
                // command-sending error message.
                switch (getCode()) {
                    case "FP_NO_ANSWER":
                        return "Verificare il collegamento con la stampante fiscale.";
                    case "LAN_TIME_OUT":
                        return "Verificare il collegamento con la stampante fiscale.";
                    case "LAN_ERROR":
                        return "Verificare il collegamento con la stampante fiscale.";
                    case "NO_DATA":
                        return "Errore di invio comanti alla stampante fiscale.";
                    case "PARSER_ERROR":
                        return "Errore di invio comanti alla stampante fiscale.";
                    case "PIRN":
                        return "Errore di invio comanti alla stampante fiscale.";
                    case "INVALID_XML_COMMAND":
                        return "Errore di invio comanti alla stampante fiscale.";
                    case "INCOMPLETE_FILE":
                        return "Errore di invio comanti alla stampante fiscale.";
                    case "CONFIGURATION_FILE_ERROR":
                        return "Errore di invio comanti alla stampante fiscale.";
                    case "NO_RAM":
                        return "Errore di invio comanti alla stampante fiscale.";
                    default:
                        return "Errore di invio comanti alla stampante fiscale.";
                }
            case 3:
                return "Carta esaurita o cover della stampante aperta.";
        }
        return "Errore protocollo di comunicazione.";
    }
}
