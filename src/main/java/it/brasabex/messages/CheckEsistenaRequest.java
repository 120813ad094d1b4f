/*
 * Immutable serializable message carrying two long ids, idCasReq and idProdotto, set once in the
 * constructor and only read afterwards.
 */
package it.brasabex.messages;

import java.io.Serializable;

public class CheckEsistenaRequest implements Serializable {
    private static final long serialVersionUID = 849680438662645740L;

    private final long idProdotto;
    private final long idCasReq;

    /**
     * Argument order is idCasReq first, then idProdotto, the reverse of the field declarations.
     */
    public CheckEsistenaRequest(long idCasReq, long idProdotto) {
        this.idProdotto = idProdotto;
        this.idCasReq = idCasReq;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public long getIdCasReq() {
        return idCasReq;
    }
}
