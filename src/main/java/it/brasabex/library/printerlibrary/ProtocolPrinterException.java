/*
 * Checked exception that carries the printer's reply packet next to its message, so a handler can
 * read the status that caused it.
 */
package it.brasabex.library.printerlibrary;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

public class ProtocolPrinterException extends Exception {
    protected ReplyPacketData replyPacketData;

    public ProtocolPrinterException(ReplyPacketData replyPacketData, String message) {
        super(message);
        this.replyPacketData = replyPacketData;
    }

    public ReplyPacketData getReplyPacketData() {
        return replyPacketData;
    }
}
