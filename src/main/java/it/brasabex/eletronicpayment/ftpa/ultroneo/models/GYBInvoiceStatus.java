/*
 * Immutable status snapshot for an invoice, keyed by a numeric elaboration state and carrying
 * delivery times, error messages and the receiver's outcome. Static helpers turn a status into
 * Italian text: one gives only the error message for the two error states, and the other gives a
 * label for every known state. canRetry works on raw values rather than an instance and reports
 * whether a state still permits another attempt. The helpers throw NullPointerException when given
 * a null status.
 */
package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

public class GYBInvoiceStatus {
    private final int elaborationState;
    private final String deliveryDateTime;
    private final String impossibleDeliveryDateTime;
    private final String intermediaryErrorMessage;
    private final String sdiErrorMessage;
    private final String receiverResult;
    private final String receiverResultDescription;
    private final boolean isReceiverResultExpired;
    private final String receiverResultExpiredDescription;
    private final String sdiReceivedDatetime;

    /**
     * Only states 3 and 4 yield text, taken from the intermediary message and the SDI message
     * respectively. Every other state returns an empty string, and a null message is returned as
     * null.
     */
    public static String getStatoErroreSdi(GYBInvoiceStatus status) {
        switch (status.getElaborationState()) {
            case 3://ERRORE VALIDAZIONE INTERMEDIARIO
                return status.getIntermediaryErrorMessage();
            case 4://ERRORE SDI
                return status.getSdiErrorMessage();
            default:
                return "";
        }
    }

    /**
     * States 3, 4, 8 and 9 append a message field through string concatenation, so a null field
     * appears as "null". For example, state 4 with SDI message "X" gives "Non Validata X". States
     * 5 and 7 share one label, and any code not listed, such as 0 or 11, gives "Unknown".
     */
    public static String getStatoElaborazione(GYBInvoiceStatus status) {
        switch (status.getElaborationState()) {
            case 1:
                return "In coda di elaborazione";
            case 2:
                return "Inviata allo sdi";
            case 3://ERRORE VALIDAZIONE INTERMEDIARIO
                return "Non Validata " + status.getIntermediaryErrorMessage();
            case 4://ERRORE SDI
                return "Non Validata " + status.getSdiErrorMessage();
            case 5://MANCATA CONSEGNA EQUIVALENTE 7
                return "Notifica di mancata consegna";
            case 6:
                return "Ricevuta di consegna";
            case 101://INVIO NON GESTITO
                return "Invio non gestito";
            case 7://MANCATA CONSEGNA EQUIVALENTE 5
                return "Notifica di mancata consegna";
            case 102://STATO NON GESTITO
                return "Stato non gestito";
            case 8://DECORRENZA TERMINI
                // State 8 appends the expired description, not the general receiver description
                // used by state 9.
                return "Decorrenza termini (DT) " + status.getReceiverResultExpiredDescription();
            case 9://RIFIUTATA
                return "Fattura rifiutata dal destinatario. " + status.getReceiverResultDescription();
            case 10://ACCETTATA
                return "Accettata";
            default:
                return "Unknown";
        }
    }

    public GYBInvoiceStatus(int elaborationState, String deliveryDateTime, String impossibleDeliveryDateTime, String intermediaryErrorMessage, String sdiErrorMessage, String receiverResult, String receiverResultDescription, boolean isReceiverResultExpired, String receiverResultExpiredDescription, String sdiReceivedDatetime) {
        this.elaborationState = elaborationState;
        this.deliveryDateTime = deliveryDateTime;
        this.impossibleDeliveryDateTime = impossibleDeliveryDateTime;
        this.intermediaryErrorMessage = intermediaryErrorMessage;
        this.sdiErrorMessage = sdiErrorMessage;
        this.receiverResult = receiverResult;
        this.receiverResultDescription = receiverResultDescription;
        this.isReceiverResultExpired = isReceiverResultExpired;
        this.receiverResultExpiredDescription = receiverResultExpiredDescription;
        this.sdiReceivedDatetime = sdiReceivedDatetime;
    }

    public int getElaborationState() {
        return elaborationState;
    }

    public String getDeliveryDateTime() {
        return deliveryDateTime;
    }

    public String getImpossibleDeliveryDateTime() {
        return impossibleDeliveryDateTime;
    }

    public String getIntermediaryErrorMessage() {
        return intermediaryErrorMessage;
    }

    public String getSdiErrorMessage() {
        return sdiErrorMessage;
    }

    public String getReceiverResult() {
        return receiverResult;
    }

    public String getReceiverResultDescription() {
        return receiverResultDescription;
    }

    public boolean isReceiverResultExpired() {
        return isReceiverResultExpired;
    }

    public String getReceiverResultExpiredDescription() {
        return receiverResultExpiredDescription;
    }

    public String getSdiReceivedDatetime() {
        return sdiReceivedDatetime;
    }

    /**
     * Returns true only when the receiver result has not expired and the state is none of 3 to 10,
     * 101 or 102. For example, canRetry(1, false) and canRetry(2, false) are true, canRetry(2,
     * true) is false and canRetry(6, false) is false. Unlisted codes such as 0 or 11 also return
     * true.
     */
    public static boolean canRetry(int elaborationState, boolean isReceiverResultExpired) {
        return elaborationState != 3 && elaborationState != 4 && !isReceiverResultExpired && elaborationState != 5 && !isReceiverResultExpired && elaborationState != 6 && elaborationState != 101 && elaborationState != 7 && elaborationState != 102 && elaborationState != 8 && elaborationState != 9 && elaborationState != 10;
    }
}
