/*
 * Enumerates the payment terminal models, each with an id and a label, and converts a stored id
 * back into a constant. getPorta is fixed at 0 for every constant. haveChiusura returns true only
 * for VERIFONE_VX, INGENICO_TELIUM and PROTOCOLLO_17.
 */
package it.brasabex.mobipos.models.model;

public enum ModelloPos implements ModelloBase {
    NESSUNO(0, "Nessuno"),
    VERIFONE_VX(1, "Verifone VX"),
    INGENICO_TELIUM(2, "Ingenico Telium"),
    PROTOCOLLO_17(3, "Ingenico (Protocollo 17)"),
    APOLLO(4, "Apollo Global Payments"),
    SUMUP(5, "SumUp Solo"),
    PAYTEF(6, "PayTef"),
    PAGAMICO_POS(-1, "Pagamico POS"),
    SATISPAY(-2, "SATISPAY");

    private final int id;
    private final String desc;

    ModelloPos(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return desc;
    }

    @Override
    public int getPorta() {
        return 0;
    }

    public boolean haveChiusura() {
        switch (this) {
            case VERIFONE_VX:
            case INGENICO_TELIUM:
            case PROTOCOLLO_17: {
                return true;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Only ids 1 through 6 are mapped. Negative ids, such as -1 for PAGAMICO_POS and -2 for
     * SATISPAY, come back as NESSUNO like any other unmatched value. Those two constants therefore
     * cannot be recovered from their id through this method.
     */
    public static ModelloPos getModelloByID(int id) {
        switch (id) {
            case 1:
                return VERIFONE_VX;
            case 2:
                return INGENICO_TELIUM;
            case 3:
                return PROTOCOLLO_17;
            case 4:
                return APOLLO;
            case 5:
                return SUMUP;
            case 6:
                return PAYTEF;
            default:
                return NESSUNO;
        }
    }

    @Override
    public String toString() {
        return "ModelloPos {" +
                "id=" + id +
                ", desc='" + desc + '\'' +
                '}';
    }
}
