/*
 * Holds a generic sale entry: free text, an AliquotaIva, a quantity and an int id. All four are
 * plain mutable fields with getters and setters and no checks on their values.
 */
package it.brasabex.mobipos.models.vendite;

import it.brasabex.mobipos.models.AliquotaIva;

public class VenditaVoceGenerica {
    private int id;
    private String voceGenerica;
    private AliquotaIva aliquotaIva;
    private double qta;

    public VenditaVoceGenerica(int id, String voceGenerica, AliquotaIva aliquotaIva, double qta) {
        this.id = id;
        this.voceGenerica = voceGenerica;
        this.aliquotaIva = aliquotaIva;
        this.qta = qta;
    }

    /**
     * Sets id to 0; setId can assign a real id afterwards.
     */
    public VenditaVoceGenerica(String voceGenerica, AliquotaIva aliquotaIva, double qta) {
        this(0, voceGenerica, aliquotaIva, qta);
    }

    public double getQta() {
        return qta;
    }

    public void setQta(double qta) {
        this.qta = qta;
    }

    public String getVoceGenerica() {
        return voceGenerica;
    }

    public void setVoceGenerica(String voceGenerica) {
        this.voceGenerica = voceGenerica;
    }

    public AliquotaIva getAliquotaIva() {
        return aliquotaIva;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAliquotaIva(AliquotaIva aliquotaIva) {
        this.aliquotaIva = aliquotaIva;
    }
}
