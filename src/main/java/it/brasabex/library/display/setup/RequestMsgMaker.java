package it.brasabex.library.display.setup;

import it.brasabex.library.display.command.ASCII;

/**
 * Builds the setup packets of the VFD: STX, command ID, data length, data, ETX, then the LRC, the
 * XOR of every byte from the command ID to the ETX. Each maker writes the packet at the start of
 * the given buffer and returns its length.
 */
public class RequestMsgMaker {

    /**
     * Packet bytes around the data: STX, ID, length, ETX and LRC.
     */
    static final int FRAME_OVERHEAD = 5;

    private int makePacket(byte commandId, byte[] data, byte[] packet) {
        int len = 0;
        packet[len++] = ASCII.STX;
        packet[len++] = commandId;
        packet[len++] = (byte) data.length;
        System.arraycopy(data, 0, packet, len, data.length);
        len += data.length;
        packet[len++] = ASCII.ETX;
        packet[len] = lrc(packet, 1, len - 1);
        return len + 1;
    }

    /**
     * XOR of count bytes from start.
     */
    static byte lrc(byte[] data, int start, int count) {
        byte lrc = 0;
        for (int i = start; i < start + count; i++)
            lrc ^= data[i];
        return lrc;
    }

    /**
     * Default message: the two 20-byte lines shown at power on.
     */
    public int x32_MakePacket(byte[] lineData, byte[] packet) {
        return makePacket((byte) 0x32, lineData, packet);
    }

    /**
     * Default baud rate, as a DisplayUtils.BaudRateCode.
     */
    public int x33_MakePacket(byte bpsCode, byte[] packet) {
        return makePacket((byte) 0x33, new byte[]{bpsCode}, packet);
    }

    /**
     * Command set, as a DisplayUtils.CommandSetCode.
     */
    public int x34_MakePacket(byte commandSetCode, byte[] packet) {
        return makePacket((byte) 0x34, new byte[]{commandSetCode}, packet);
    }

    /**
     * Font set, as a DisplayUtils.FontSetCode.
     */
    public int x35_MakePacket(byte fontSetCode, byte[] packet) {
        return makePacket((byte) 0x35, new byte[]{fontSetCode}, packet);
    }

    /**
     * Device reset; the display does not answer it.
     */
    public int x40_MakePacket(byte[] packet) {
        return makePacket((byte) 0x40, new byte[0], packet);
    }

    /**
     * Firmware version request.
     */
    public int x44_MakePacket(byte[] packet) {
        return makePacket((byte) 0x44, new byte[0], packet);
    }
}
