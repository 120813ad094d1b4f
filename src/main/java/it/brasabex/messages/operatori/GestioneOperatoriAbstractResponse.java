/*
 * Abstract serializable base for operator-management replies, holding the data every such reply
 * shares: a response string, the ContiPuntoVendita list, the CloudOrdini list and the fidelity
 * score items. Subclasses add their own payload and must call this constructor. The fields are
 * protected and final, so subclasses read them directly but cannot reassign them.
 */
package it.brasabex.messages.operatori;

import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ContiPuntoVendita;
import it.brasabex.serializable.ItemScoresFidelity;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class GestioneOperatoriAbstractResponse implements Serializable {

    private static final long serialVersionUID = 7012656353155343950L ;

    protected final String               response;
    protected final ArrayList<ContiPuntoVendita>    conti;
    protected final ArrayList<CloudOrdini>    cloudOrdinis;
    protected final ArrayList<ItemScoresFidelity>   scoresFidelities;

    /**
     * The lists are kept by reference, so later changes a caller makes to them show through the
     * getters.
     */
    public GestioneOperatoriAbstractResponse(String                 response,
                                             ArrayList<ContiPuntoVendita> conti,
                                             ArrayList<CloudOrdini> cloudOrdinis,
                                             ArrayList<ItemScoresFidelity> scoresFidelities){
        this.response = response;
        this.conti = conti;
        this.cloudOrdinis = cloudOrdinis;
        this.scoresFidelities = scoresFidelities;
    }

    public ArrayList<ItemScoresFidelity> getScoresFidelities() {
        return scoresFidelities;
    }

    public ArrayList<CloudOrdini> getCloudOrdinis() {
        return cloudOrdinis;
    }

    public String getResponse() {
        return response;
    }

    public ArrayList<ContiPuntoVendita> getConti() {
        return conti;
    }
}
