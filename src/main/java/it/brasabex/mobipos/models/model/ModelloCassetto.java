/*
 * Models of cash drawer or cash-handling devices with ids 0 to 8 and display descriptions. A
 * lookup turns a stored id back into a constant, and the port is always 0.
 */
package it.brasabex.mobipos.models.model;

public enum ModelloCassetto implements ModelloBase {
    NESSUNO(0, "NESSUNO"),
    GLORY_CI5(1, "GLORY CI-5"),
    GLORY_CI10(2, "GLORY CI-10"),
    CASHMATIC(3, "CASHMATIC 360/660/1060"),
    CIMA(4, "Cima Inlane 300"),
    PAGAMICO(5, "PagAmico"),
    VNE(6, "VNE Virtuo 2/4"),
    LOGY(7, "CashLogy POS 1500 (Scambio Importo)"),
    SAFE_MONEY(8, "Ditron SafeMoney");

    private final int id;
    private final String desc;

    ModelloCassetto(int id, String descrizione) {
        this.id = id;
        this.desc = descrizione;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getDescrizione() {
        return desc;
    }

    /**
     * Ids of 0 or below skip the switch. A positive id with no case leaves the switch because
     * there is no default, so both cases reach NESSUNO. For example, getModelloByID(9) and
     * getModelloByID(-1) both give NESSUNO.
     */
    public static ModelloCassetto getModelloByID(int id) {
        if (id > 0)
            switch (id) {
                case 1:
                    return GLORY_CI5;
                case 2:
                    return GLORY_CI10;
                case 3:
                    return CASHMATIC;
                case 4:
                    return CIMA;
                case 5:
                    return PAGAMICO;
                case 6:
                    return VNE;
                case 7:
                    return LOGY;
                case 8:
                    return SAFE_MONEY;
            }
        return NESSUNO;
    }

    @Override
    public String toString() {
        return "ModelloCassetto {" +
                "id=" + id +
                ", desc='" + desc + '\'' +
                '}';
    }

    /**
     * Returns 0 for every constant; these models have no port value.
     */
    @Override
    public int getPorta() {
        return 0;
    }
}
