/*
 * Settings for one fixed model, with id -1, that model's description, and the address, port and
 * copies the caller passes in.
 */
package it.brasabex.mobipos.models.configurazione.pos;

import it.brasabex.mobipos.models.model.ModelloPos;

public class PagAmicoPos extends AbstractPosCF {

    public PagAmicoPos(String ip, int porta, int copie) {
        super(-1, ModelloPos.PAGAMICO_POS, ModelloPos.PAGAMICO_POS.getDescrizione(), ip, porta, copie);
    }
}
