/*
 * Holds one reply from a printer: a status code, the raw received text and an operation number,
 * all of which can be changed after construction. Subclasses decide from these fields what counts
 * as success and which error message to report.
 */
package it.brasabex.library.printerlibrary.interfaces;

public abstract class ReplyPacketData {
    protected int status;
    protected String receivedString;
    protected int numeroOperazione;

    public ReplyPacketData(int status, String receivedString, int numeroOperazione) {
        this.status = status;
        this.receivedString = receivedString;
        this.numeroOperazione = numeroOperazione;
    }

    public int getNumeroOperazione() {
        return numeroOperazione;
    }

    public void setNumeroOperazione(int numeroOperazione) {
        this.numeroOperazione = numeroOperazione;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReceivedString() {
        return receivedString;
    }

    public void setReceivedString(String receivedString) {
        this.receivedString = receivedString;
    }

    public abstract boolean isSuccess();

    public abstract String getErrorMessage();
}
