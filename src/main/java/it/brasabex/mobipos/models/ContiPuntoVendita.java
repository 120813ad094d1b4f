/*
 * Serializable account record with an id, cashier id, description and printed flag. It also holds
 * two values set later: whether it contains movements, and an attached Fidelity.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.models.cards.fidelity.Fidelity;

import java.io.Serializable;

public class ContiPuntoVendita implements Serializable {

    /**
     * Keeps serialized instances compatible while the field layout stays the same.
     */
    private static final long serialVersionUID = -3454399156266765725L;
    private int id, idCassiere;
    private String descrizione;
    private boolean isStampato, containsMov;
    /**
     * Serializing an instance with a non-null fidelity requires Fidelity itself to be
     * serializable.
     */
    private Fidelity fidelity;

    public ContiPuntoVendita(int id, int idCassiere, String descrizione, boolean isStampato) {
        this.id = id;
        this.idCassiere = idCassiere;
        this.descrizione = descrizione;
        this.isStampato = isStampato;
        // A new account starts with containsMov false and no fidelity. Both are set afterwards
        // through setters.
        containsMov = false;
        fidelity = null;
    }

    public void setFidelity(Fidelity fidelity) {
        this.fidelity = fidelity;
    }

    public Fidelity getFidelity() {
        return fidelity;
    }

    public void setContainsMov(boolean containsMov) {
        this.containsMov = containsMov;
    }

    public boolean isContainsMov() {
        return containsMov;
    }

    public int getId() {
        return id;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public boolean isStampato() {
        return isStampato;
    }

    /**
     * The printed flag is the only constructor-set field that can change later.
     */
    public void setStampato(boolean stampato) {
        isStampato = stampato;
    }
}
