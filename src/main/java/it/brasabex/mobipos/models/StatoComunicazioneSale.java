/*
 * Immutable result of a sale communication: an error type and a message. The no-argument
 * constructor yields NO_ERROR with an empty message.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.evalue.ComunicationErrorSale;

public class StatoComunicazioneSale {

    private final ComunicationErrorSale type;
    private final String error;

    public StatoComunicazioneSale(){
        this(ComunicationErrorSale.NO_ERROR, "");
    }

    public StatoComunicazioneSale(ComunicationErrorSale type, String error) {
        this.type = type;
        this.error = error;
    }

    public ComunicationErrorSale getType() {
        return type;
    }

    public String getError() {
        return error;
    }

}
