/*
 * Callback for an Axon read: success brings a list of AxonMicrelecReplyPacketData, while failure
 * calls errorRead with no details.
 */
package it.brasabex.mobipos.interfaces.axon;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;

import java.util.ArrayList;

public interface IAxonRead {
    void readComplete(ArrayList<AxonMicrelecReplyPacketData> result);
    void errorRead();
}
