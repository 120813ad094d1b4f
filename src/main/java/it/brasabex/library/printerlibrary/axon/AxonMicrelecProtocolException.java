/*
 * Protocol exception whose message is the text getErrors gives for the reply's status;
 * getReplyPacketData returns the stored reply under its specific type.
 */
package it.brasabex.library.printerlibrary.axon;

import it.brasabex.library.printerlibrary.ProtocolPrinterException;

public class AxonMicrelecProtocolException extends ProtocolPrinterException {

    public AxonMicrelecProtocolException(AxonMicrelecReplyPacketData replyPacketData) {
        super(replyPacketData, AxonMicrelecReplyPacketData.getErrors(replyPacketData.getStatus()));
    }

    @Override
    public AxonMicrelecReplyPacketData getReplyPacketData() {
        return (AxonMicrelecReplyPacketData) replyPacketData;
    }
}
