/*
 * Callback that receives the loaded ItemCompleteRapportoFinanziario together with the
 * CustomProgressDialog that was shown while it loaded.
 */
package it.brasabex.mobipos.interfaces;

import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.models.ItemCompleteRapportoFinanziario;

public interface ILoadRapportoFinanziario {
    void completeOperation(CustomProgressDialog progressDialog, ItemCompleteRapportoFinanziario rapporto);
}
