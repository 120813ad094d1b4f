/*
 * One chunk of a file transfer: the chunk's starting byte offset in the file, its bytes, and
 * whether it ends the file.
 */
package com.velbelio.mpos.connectionlayer;

public class FileSendRequestPacket {
    /*
        Represents a single packet
     */

    private int offset;
    /**
     * Null when the read produced no data or failed.
     */
    private byte[] data;
    private boolean isLast;

    public byte[] getData() {
        return data;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
