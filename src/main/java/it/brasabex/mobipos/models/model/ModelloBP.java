/*
 * Models of a ticket or voucher (BP) device, each with a numeric id and a description. There is a
 * lookup from a stored id, and the port is always 0.
 */
package it.brasabex.mobipos.models.model;

public enum ModelloBP implements ModelloBase {
    NESSUNA(0, "NESSUNA"),
    VERIFONE(1, "Verifone"),
    BUONO_CHIARO(2, "Buono chiaro");

    private final int id;
    private final String descrizione;

    ModelloBP(int id, String descrizione) {
        this.id = id;
        this.descrizione = descrizione;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getDescrizione() {
        return descrizione;
    }

    /**
     * Ids other than 1 and 2, including 0 and negatives, give NESSUNA, so a caller never receives
     * null.
     */
    public static ModelloBP getModelloByID(int id) {
        switch (id) {
            case 1:
                return VERIFONE;
            case 2:
                return BUONO_CHIARO;
            default:
                return NESSUNA;
        }
    }

    @Override
    public String toString() {
        return "ModelloBP {id=" + id + ", descrizione='" + descrizione + "'}";
    }

    @Override
    public int getPorta() {
        return 0;
    }
}
