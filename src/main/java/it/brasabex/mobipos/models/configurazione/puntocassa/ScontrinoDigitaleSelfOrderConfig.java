/*
 * Immutable record of a model id, an address and a mode code, from which a ModelPrinter can be
 * built on demand.
 */
package it.brasabex.mobipos.models.configurazione.puntocassa;

import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;

public class ScontrinoDigitaleSelfOrderConfig {

    /**
     * Intended values for mode; the constructor accepts any int without checking.
     */
    public static final int modeAlways = 1;
    public static final int modeOnlyMail = 0;

    private final int idModelloEcr, mode;
    private final String ip;

    public ScontrinoDigitaleSelfOrderConfig(int idModelloEcr, String ip, int mode) {
        this.idModelloEcr = idModelloEcr;
        this.ip = ip;
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getIdModelloEcr() {
        return idModelloEcr;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Builds a new ModelPrinter on each call, combining the model that ModelloEcr.getModelloByID
     * resolves from the stored id with the stored ip.
     */
    public ModelPrinter getModelloEcr(){
        return new ModelPrinter(ModelloEcr.getModelloByID( getIdModelloEcr() ), getIp() );
    }
}
