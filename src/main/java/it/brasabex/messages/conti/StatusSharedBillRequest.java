/*
 * Serializable request carrying a single punto cassa number; unlike the shared-bill request, its
 * field can be changed after construction through the setter.
 */
package it.brasabex.messages.conti;

import java.io.Serializable;

public class StatusSharedBillRequest implements Serializable {
    private static final long serialVersionUID = -3100253516015011833L ;

    private int             reqPuntoCassa;

    public StatusSharedBillRequest(int             reqPuntoCassa){
        this.reqPuntoCassa = reqPuntoCassa;
    }

    public int getReqPuntoCassa() {
        return reqPuntoCassa;
    }

    public void setReqPuntoCassa(int reqPuntoCassa) {
        this.reqPuntoCassa = reqPuntoCassa;
    }
}
