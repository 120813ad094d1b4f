/*
 * Immutable serializable reply pairing a product id with its quantities; the total qta is computed
 * once at construction rather than passed in.
 */
package it.brasabex.messages;

import java.io.Serializable;

public class CheckEsistenaResponse implements Serializable {
    private static final long       serialVersionUID = 849680438662645740L;

    private final long              idProdotto;
    private final double            qta;
    private final double            qtaInVendita;
    private final double            qtaNotSync;

    public CheckEsistenaResponse( long idProdotto, double qtaInVendita, double qtaNotSync ){
        this.idProdotto = idProdotto;
        // qta is always the sum of the two parts, for example qtaInVendita 3.5 and qtaNotSync 1.5
        // give qta 5.0.
        this.qta = qtaInVendita+qtaNotSync;
        this.qtaInVendita = qtaInVendita;
        this.qtaNotSync = qtaNotSync;
    }

    public long getIdProdotto() {
        return idProdotto;
    }

    public double getQta() {
        return qta;
    }

    public double getQtaInVendita() {
        return qtaInVendita;
    }

    public double getQtaNotSync() {
        return qtaNotSync;
    }
}
