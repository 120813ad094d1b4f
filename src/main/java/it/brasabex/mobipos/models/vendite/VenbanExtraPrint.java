/*
 * Immutable print entry for an extra amount: the constructor fixes totale, idIva, type and
 * descrizione, and the getters only read them back.
 */
package it.brasabex.mobipos.models.vendite;

public class VenbanExtraPrint {

    /**
     * Only two kinds exist; the constructor does not check type, so null is accepted.
     */
    public enum TypeExtra{
        ACCONTO, MANCE
    }

    private final double totale;
    private final TypeExtra type;
    private final String descrizione;
    private final int idIva;

    public VenbanExtraPrint(double totale, int idIva, TypeExtra type, String descrizione) {
        this.totale = totale;
        this.type = type;
        this.descrizione = descrizione;
        this.idIva = idIva;
    }

    public double getTotale() {
        return totale;
    }

    public TypeExtra getType() {
        return type;
    }

    public int getIdIva() {
        return idIva;
    }

    public String getDescrizione() {
        return descrizione;
    }
}
