/*
 * Reports an operation's outcome as a map from each PuntoCassa to its StatoComunicazioneSale, or
 * as an error string.
 */
package it.brasabex.mobipos.interfaces;

import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.StatoComunicazioneSale;

import java.util.HashMap;

public interface IClickCondSaleHandler {
    void completeOperation(HashMap<PuntoCassa, StatoComunicazioneSale> stati);

    void errorOperation(String error);
}
