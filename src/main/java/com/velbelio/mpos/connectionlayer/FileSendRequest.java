/*
 * Streams a local file to the POS device in fixed-size packets. The constructor opens the file and
 * records its size. Each call to prepareNextPacket then reads the next chunk into a
 * FileSendRequestPacket tagged with its byte offset and a last flag, and getNextPacket returns
 * that prepared packet. fileOffset is the shared cursor that ties reading, offsets and the
 * last-packet test together. Callers loop prepare and get until a packet is last, then call
 * release to close the stream.
 */
package com.velbelio.mpos.connectionlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/*
   Holds information about the file to send to the POS device, provides utilities to read the data from the file
*/
public class FileSendRequest {


    private final String fileName;
    private final FileType fileType;
    private final String fileOwner;
    private FileInputStream fileInputStream;
    private int fileSize;
    private boolean fastMode;
    private FileSendRequestPacket nextPacket;
    private int fileOffset;
    /**
     * Default chunk size in bytes, used until setPacketSize changes it.
     */
    private static final int PACKET_SIZE = 7680;
    private int packetSize = PACKET_SIZE;
    private final PaxLogger paxLogger = new PaxLogger("FileSendRequest");

    /**
     * Opening never throws. If the file cannot be opened, fileInputStream stays null and fileSize
     * stays 0, and later prepareNextPacket calls yield a null packet.
     */
    public FileSendRequest(File file, FileType fileType, String fileOwner) {
        paxLogger.logInfo("FileSendRequest()");

        this.fileName = file.getName();
        this.fileType = fileType;
        this.fileOwner = fileOwner;
        this.fileOffset = 0;
        this.fastMode = false;
        this.fileInputStream = null;
        this.nextPacket = null;
        try {
            this.fileInputStream = new FileInputStream(file);
        } catch (IOException e) {
            this.fileInputStream = null;
            paxLogger.logError("new FileInputStream() ->" + e.getMessage());
            return;
        }
        try {
            // The size is taken from available() at open time. If that call fails, the stream
            // reference is dropped and fileSize stays 0.
            this.fileSize = this.fileInputStream.available();
        } catch (IOException e) {
            this.fileInputStream = null;
            paxLogger.logError("FileInputStream.available() ->" + e.getMessage());
        }
    }

    public FileInputStream getFileInputStream() {
        paxLogger.logInfo("getFileInputStream()");
        return this.fileInputStream;
    }

    public String getFileName() {
        paxLogger.logInfo("getFileName()");
        return this.fileName;
    }

    public String getFileOwner() {
        paxLogger.logInfo("getFileOwner()");
        return this.fileOwner;
    }

    public int getFileSize() {
        paxLogger.logInfo("getFileSize()");
        return this.fileSize;
    }

    public FileType getFileType() {
        paxLogger.logInfo("getFileType()");
        return this.fileType;
    }

    /**
     * Returns only what the last prepareNextPacket built. It is null before the first prepare or
     * when the stream is missing.
     */
    public FileSendRequestPacket getNextPacket() {
        paxLogger.logInfo("getNextPacket()");
        return this.nextPacket;
    }

    public boolean isFastMode() {
        paxLogger.logInfo("isFastMode()");
        return this.fastMode;
    }

    /**
     * True once the cursor has reached the recorded size. An empty file reports true at once,
     * since 0 >= 0.
     */
    public boolean isLastPacket() {
        paxLogger.logInfo("isLastPacket()");
        if (this.fileOffset >= this.fileSize) {
            paxLogger.logInfo("last packet");
            return true;
        }
        return false;
    }

    /**
     * For example, with a 10000-byte file and the default size, the first call yields offset 0
     * with 7680 bytes, not last. The second yields offset 7680; read returns 2320, the buffer is
     * trimmed to 2320 bytes, the offset becomes 10000 and the packet is marked last.
     */
    public void prepareNextPacket() {
        paxLogger.logInfo("prepareNextPacket()");
        FileSendRequestPacket packet = new FileSendRequestPacket();

        if (this.fileInputStream == null) {
            this.nextPacket = null;
            return;
        }

        byte[] buffer = new byte[this.packetSize];
        try {
            // The offset is recorded before reading, so it marks where this packet's data starts
            // in the file.
            packet.setOffset(this.fileOffset);
            int bufLen = this.fileInputStream.read(buffer);
            paxLogger.logInfo("FileInputStream.read() -> " + bufLen + " bytes");
            // At end of stream read returns -1, so the data becomes null and the cursor does not
            // move. A zero packet size also lands here.
            if (bufLen <= 0) {
                buffer = null;
                bufLen = 0;
                paxLogger.logError("FileInputStream.read() -> no data");
            } else if (bufLen < buffer.length) {
                // A short read is trimmed so the packet carries only the bytes actually read.
                buffer = Arrays.copyOfRange(buffer, 0, bufLen);
            }
            this.fileOffset = this.fileOffset + bufLen;
        } catch (IOException e) {
            buffer = null;
            paxLogger.logError("FileInputStream.read() -> " + e.getMessage());
        }
        packet.setData(buffer);
        // Uses equality with the recorded size. An empty file therefore gives a last packet with
        // null data.
        packet.setLast(this.fileOffset == this.fileSize);
        this.nextPacket = packet;
    }

    /**
     * Closes the stream but keeps the reference. A close failure is only logged.
     */
    public void release() {
        paxLogger.logInfo("release()");
        if (this.fileInputStream != null) {
            try {
                this.fileInputStream.close();
            } catch (IOException e) {
                paxLogger.logError("FileInputStream.close() ->" + e.getMessage());
            }
        }
    }

    public void setFastMode(boolean fastMode) {
        paxLogger.logInfo("setFastMode(" + fastMode + ")");
        this.fastMode = fastMode;
    }

    /**
     * Takes effect on the next prepareNextPacket, which allocates its buffer from this value.
     */
    public void setPacketSize(int packetSize) {
        paxLogger.logInfo("setPacketSize(" + packetSize + ")");
        this.packetSize = packetSize;
    }
}
