/*
 * Settings taken from the model alone, with an empty address and zero port and copies.
 */
package it.brasabex.mobipos.models.configurazione.pos;

import it.brasabex.mobipos.models.model.ModelloPos;

public class GenerciPosCf extends AbstractPosCF {

    public GenerciPosCf(ModelloPos modello) {
        super(modello.getId(), modello, modello.getDescrizione(), "", 0, 0);
    }
}
