/*
 * Pairs an order id, fixed at construction, with a message that can be replaced later; the
 * one-argument constructor starts the message as an empty string.
 */
package it.brasabex.mobipos.models;

public class OrdineCodaScDig {
    private final long idOrdine;
    private String msg;

    public OrdineCodaScDig(long idOrdine, String msg) {
        this.idOrdine = idOrdine;
        this.msg = msg;
    }

    public OrdineCodaScDig(long idOrdine) {
        this(idOrdine, "");
    }

    public long getIdOrdine() {
        return idOrdine;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
