/*
 * Reply wrapper that keeps the raw response text next to the status held by ReplyPacketData, and
 * interprets that status through OlivettiWSErrors for messages, success and paper-end checks.
 */
package it.brasabex.library.printerlibrary.olivetti.models;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.library.printerlibrary.olivetti.OlivettiWSErrors;

public class OlivettiWSResponse extends ReplyPacketData {
    /**
     * Held in this class by the overridden accessors; it stays 0 until setNumeroOperazione is
     * called.
     */
    private int numeroOperazione;
    private final String rawData;

    @Override
    public int getNumeroOperazione() {
        return numeroOperazione;
    }

    @Override
    public void setNumeroOperazione(int numeroOperazione) {
        this.numeroOperazione = numeroOperazione;
    }

    public OlivettiWSResponse(int errorCode, String errorMessage, String errorData) {
        super(errorCode, errorMessage, 0);
        this.rawData = errorData;
    }

    @Override
    public String getErrorMessage() {
        // The message is looked up from the current status, so this does not return the
        // errorMessage passed to the constructor.
        return OlivettiWSErrors.getErrorMessage(getStatus());
    }

    public String getRawData() {
        return rawData;
    }

    /**
     * True for PAPER_END or for any of the listed literal status codes; every other status,
     * success included, gives false.
     */
    public boolean isPaperEnd() {
        return getStatus() == OlivettiWSErrors.PAPER_END || getStatus() == 1011 || getStatus() == 1013 || getStatus() == 1015 || getStatus() == 1016 || getStatus() == 1017 ||
                getStatus() == 1098;
    }

    public void setSuccess() {
        setStatus(OlivettiWSErrors.SUCCESS);
    }

    @Override
    public boolean isSuccess() {
        // Both OK and SUCCESS count as success, and setSuccess sets the latter, so isSuccess is
        // true right after that call.
        return (getStatus() == OlivettiWSErrors.OK || getStatus() == OlivettiWSErrors.SUCCESS);
    }
}
