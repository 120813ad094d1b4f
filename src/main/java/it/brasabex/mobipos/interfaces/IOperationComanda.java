/*
 * Callback that receives the ComandaResponse once the operation finishes.
 */
package it.brasabex.mobipos.interfaces;

import it.brasabex.mobipos.models.printers.ComandaResponse;

public interface IOperationComanda {
    void completeOperation(ComandaResponse response);
}
