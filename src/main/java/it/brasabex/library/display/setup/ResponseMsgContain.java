package it.brasabex.library.display.setup;

import it.brasabex.library.display.command.ASCII;

import java.nio.ByteBuffer;

/**
 * A reply of the VFD, framed like the requests (see RequestMsgMaker). frameCheck fills the fields
 * from a received frame: the command ID (ACK, 6, confirms a setup command), the data and its
 * length; the data buffer goes on to the ETX.
 */
public class ResponseMsgContain {

    public static final int FRAME_OK = 1;
    public static final int ERR_NO_STX = -105;
    public static final int ERR_LENGTH = -106;
    public static final int ERR_LRC = -107;

    public int rxCommandID;
    public int rxDataValueLength;
    public ByteBuffer rxDataValue = ByteBuffer.allocate(0);

    /**
     * Returns FRAME_OK, or ERR_NO_STX when no STX starts a frame, ERR_LENGTH when the frame is
     * shorter than its length byte says or has no ETX where due, ERR_LRC when the check byte
     * differs.
     */
    public int frameCheck(byte[] frame, int frameLen) {
        int start = 0;
        while (start < frameLen && frame[start] != ASCII.STX)
            start++;
        if (start >= frameLen)
            return ERR_NO_STX;
        if (frameLen - start < RequestMsgMaker.FRAME_OVERHEAD)
            return ERR_LENGTH;

        int dataLen = frame[start + 2] & 0xFF;
        int etx = start + 3 + dataLen;
        if (etx + 1 >= frameLen || frame[etx] != ASCII.ETX)
            return ERR_LENGTH;
        if (RequestMsgMaker.lrc(frame, start + 1, etx - start) != frame[etx + 1])
            return ERR_LRC;

        rxCommandID = frame[start + 1];
        rxDataValueLength = dataLen;
        rxDataValue = ByteBuffer.wrap(frame, start + 3, dataLen + 1).slice();
        return FRAME_OK;
    }
}
