/*
 * Serializable reply holding a map from Integer keys to ItemStatusContoSrz entries; the map is
 * stored and returned by reference and can be swapped whole through the setter.
 */
package it.brasabex.messages.conti;

import it.brasabex.serializable.ItemStatusContoSrz;

import java.io.Serializable;
import java.util.HashMap;

public class StatusSharedBillResponse implements Serializable {
    private static final long     serialVersionUID = 3912808412406349005L ;

    private HashMap<Integer, ItemStatusContoSrz> statusConti;

    public StatusSharedBillResponse(HashMap<Integer, ItemStatusContoSrz> statusConti){
        this.statusConti = statusConti;
    }

    public HashMap<Integer, ItemStatusContoSrz> getStatusConti() {
        return statusConti;
    }

    public void setStatusConti(HashMap<Integer, ItemStatusContoSrz> statusConti) {
        this.statusConti = statusConti;
    }
}
