/*
 * Immutable record built once from its seven values; every field is final and only getters are
 * exposed, so a shared instance cannot be altered.
 */
package it.brasabex.mobipos.models;

public class AliquotaIva {
    /**
     * Public int constants with values 0 and 1, not referenced inside this class.
     */
    public static final int BENE = 0;
    public static final int SERVIZIO = 1;

    private final int id;
    private final String descrizione;
    /**
     * A double, so the rate is neither rounded nor range-checked here.
     */
    private final double aliquota;
    private final int reparto;
    private final String codiceAlpha;
    private final int classificazione;
    private final String natura;

    /**
     * Arguments map one to one onto the fields in declaration order.
     */
    public AliquotaIva(int id, String descrizione, double aliquota, int reparto, String codiceAlpha, int classificazione, String natura) {
        this.id = id;
        this.descrizione = descrizione;
        this.aliquota = aliquota;
        this.reparto = reparto;
        this.codiceAlpha = codiceAlpha;
        this.classificazione = classificazione;
        this.natura = natura;
    }

    public int getClassificazione() {
        return classificazione;
    }

    public String getCodiceAlpha() {
        return codiceAlpha;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public double getAliquota() {
        return aliquota;
    }

    public int getReparto() {
        return reparto;
    }

    public String getNatura() {
        return natura;
    }
}
