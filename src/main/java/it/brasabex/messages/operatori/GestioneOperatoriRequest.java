/*
 * Serializable request carrying one cassiere number, which, unlike the immutable check and bill
 * requests, can be changed through its setter.
 */
package it.brasabex.messages.operatori;

import java.io.Serializable;

public class GestioneOperatoriRequest implements Serializable {
    private static final long serialVersionUID = 2579662128332380373L ;

    private int             reqCassiere;

    public GestioneOperatoriRequest(int             reqCassiere){
        this.reqCassiere = reqCassiere;
    }

    public int getReqCassiere() {
        return reqCassiere;
    }

    public void setReqCassiere(int reqCassiere) {
        this.reqCassiere = reqCassiere;
    }
}
