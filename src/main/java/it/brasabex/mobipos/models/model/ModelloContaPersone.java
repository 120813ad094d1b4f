/*
 * People-counter device models with a lookup from a stored id. A port of 0 means these models
 * carry no network port.
 */
package it.brasabex.mobipos.models.model;

public enum ModelloContaPersone implements ModelloBase {
    NESSUNO(0, "NESSUNO"),
    AXIS(1, "AXIS People Counter");

    private final int id;
    private final String desc;

    ModelloContaPersone(int id, String descrizione) {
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
     * Only id 1 gives AXIS; every other value, including negatives, gives NESSUNO.
     */
    public static ModelloContaPersone getModelloByID(int id) {
        switch (id) {
            case 1:
                return AXIS;
            default:
                return NESSUNO;
        }
    }

    @Override
    public String toString() {
        return "ModelloContaPersone {" +
                "id=" + id +
                ", desc='" + desc + '\'' +
                '}';
    }

    @Override
    public int getPorta() {
        return 0;
    }
}
