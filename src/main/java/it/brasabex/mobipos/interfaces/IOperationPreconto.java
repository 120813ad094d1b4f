/*
 * Callback that receives the printer's ReplyPacketData together with the ItemPrecontoStampa it
 * refers to.
 */
package it.brasabex.mobipos.interfaces;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.models.ItemPrecontoStampa;

public interface IOperationPreconto {
    void completeOperation(ReplyPacketData response, ItemPrecontoStampa preconto);
}
