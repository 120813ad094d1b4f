/*
 * Callback that receives the single AxonMicrelecReplyPacketData of a finished Axon operation.
 */
package it.brasabex.mobipos.interfaces.axon;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;

public interface IOperationAxon {
    void completeOperation(final AxonMicrelecReplyPacketData result);
}
