/*
 * Enumerates the printer models selectable for this role, each with a numeric id, a display label
 * and a port, and maps a stored id back to a constant through getModelloByID. Every constant,
 * NESSUNA included, reports itself as thermal and as neither DCR-fiscal, USB, fiscal-Axon nor
 * Axon-service.
 */
package it.brasabex.mobipos.models.model;

public enum ModelloEstore implements ModelloBasePrinter {
    NESSUNA(0, "NESSUNA", 0),
    TERMICA80(8, "Stampante termica 80mm", 9100),
    KOZENPRINTER(9, "WYCASH 600", 0);

    private final int id;
    private final String desc;
    private final int porta;

    ModelloEstore(int id, String desc, int porta) {
        this.id = id;
        this.desc = desc;
        this.porta = porta;
    }

    @Override
    public boolean isDcrFiscale() {
        return false;
    }

    @Override
    public boolean isUsb() {
        return false;
    }

    @Override
    public boolean isFiscalAxon() {
        return false;
    }

    @Override
    public boolean isServiceAxon() {
        return false;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return desc;
    }

    public int getPorta() {
        return porta;
    }

    /**
     * Only ids 8 and 9 are recognised. Any other value, such as 0 or 7, falls back to NESSUNA, so
     * a stored value never resolves to null.
     */
    public static ModelloEstore getModelloByID(int id) {
        switch (id) {
            case 8:
                return TERMICA80;
            case 9:
                return KOZENPRINTER;
            default:
                return NESSUNA;
        }
    }

    @Override
    public boolean isTermic() {
        // Unconditional, so even NESSUNA answers true.
        return true;
    }

    @Override
    public String toString() {
        return "ModelloEstore {" +
                "id=" + id +
                ", desc='" + desc + '\'' +
                '}';
    }
}
