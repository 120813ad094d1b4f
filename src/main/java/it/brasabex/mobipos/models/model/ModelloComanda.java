/*
 * Order-ticket printer models. Each has an id, a description and a port, and 9100 is set only for
 * TERMICA80. The ids are 0, 2 and 3, with no constant for 1. All fiscal and Axon flags are false,
 * so ModelPrinter treats every ModelloComanda as having accodamento and as not 80mm.
 */
package it.brasabex.mobipos.models.model;

public enum ModelloComanda implements ModelloBasePrinter {
    NESSUNA(0, "NESSUNA", 0),
    TERMICA80(2, "Stampante termica 80mm", 9100),
    KOZENPRINTER(3, "WYCASH 600", 0);

    private final int id;
    private final String desc;
    private final int porta;

    ModelloComanda(int id, String descrizione, int porta) {
        this.id = id;
        this.desc = descrizione;
        this.porta = porta;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getDescrizione() {
        return desc;
    }

    @Override
    public int getPorta() {
        return porta;
    }

    /**
     * Only 2 and 3 are recognised; 1 and every other id give NESSUNA.
     */
    public static ModelloComanda getModelloByID(int id) {
        switch (id) {
            case 3:
                return KOZENPRINTER;
            case 2:
                return TERMICA80;
            default:
                return NESSUNA;
        }
    }

    @Override
    public String toString() {
        return "ModelloComanda {" +
                "id=" + id +
                ", desc='" + desc + '\'' +
                '}';
    }

    @Override
    public boolean isDcrFiscale() {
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

    /**
     * True for every constant, NESSUNA included.
     */
    @Override
    public boolean isTermic() {
        return true;
    }

    @Override
    public boolean isUsb() {
        return false;
    }
}
