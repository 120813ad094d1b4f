/*
 * Serializable loyalty data for a sale: an idFidelity, a fidelity string, and the points taken and
 * used. The no-argument constructor delegates with 0, an empty string and 0 points, so a default
 * instance starts with no null field.
 */
package it.brasabex.mobipos.models.vendite;

import java.io.Serializable;

public class VenbanFidelity implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible across class changes that
     * leave the fields intact; changing it makes data serialized earlier unreadable.
     */
    private static final long serialVersionUID = 6156699680525995071L;
    private long idFidelity;
    private String fidelity;
    private int puntiPresi;
    private int puntiUsati;

    public VenbanFidelity(){
        this(0,"",0,0);
    }

    public VenbanFidelity(long idFidelity, String fidelity, int puntiPresi, int puntiUsati) {
        this.idFidelity = idFidelity;
        this.fidelity = fidelity;
        this.puntiPresi = puntiPresi;
        this.puntiUsati = puntiUsati;
    }

    public long getIdFidelity() {
        return idFidelity;
    }

    public void setIdFidelity(long idFidelity) {
        this.idFidelity = idFidelity;
    }

    public String getFidelity() {
        return fidelity;
    }

    public void setFidelity(String fidelity) {
        this.fidelity = fidelity;
    }

    public int getPuntiPresi() {
        return puntiPresi;
    }

    public void setPuntiPresi(int puntiPresi) {
        this.puntiPresi = puntiPresi;
    }

    public int getPuntiUsati() {
        return puntiUsati;
    }

    public void setPuntiUsati(int puntiUsati) {
        this.puntiUsati = puntiUsati;
    }
}
