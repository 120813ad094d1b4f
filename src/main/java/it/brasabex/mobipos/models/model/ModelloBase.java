/*
 * Common contract for device model enums: a numeric id, a description and a port, plus three
 * shared string constants that every implementer can read.
 */
package it.brasabex.mobipos.models.model;

public interface ModelloBase {
    String PROGRESSIVO_BP = "PROG_BP_ARGENTEA";
    String CONTATORE_COMANDE = "ContatoreComande";
    String POS_STATE = "ACTIVE_POS";

    int getId();

    /**
     * Static interface methods are not inherited, so each enum's own getModelloByID must be called
     * by its class name; this one always returns null.
     */
    static ModelloBase getModelloByID(int id) {
        return null;
    }

    String getDescrizione();

    int getPorta();
}
