/*
 * Holds raw bytes built from an int, taken in big-endian order, or from a string of hex digits,
 * and converts them back to an int or a hex string. The int constructors first build four bytes
 * and then either strip leading zero bytes or resize through Utility. The string path pads an odd
 * digit count with one padding character before parsing pairs. complement returns a new instance
 * and leaves the current bytes as they are.
 */
package com.velbelio.mpos.common;

import com.pax.gl.commhelper.impl.h;

import java.util.Arrays;

public class HexBuffer {
    public static final int LEFT_ALIGNMENT = 1;
    public static final int RIGHT_ALIGNMENT = 2;

    private byte[] hexBuffer;

    public HexBuffer(byte[] buffer) {
        this.hexBuffer = buffer;
    }

    private void buildHexBuffer(int value) {
        hexBuffer = new byte[4];
        // Builds big-endian order, most significant byte first: 0x1234 gives 00 00 12 34.
        for (int i = 3; i >= 0; i--) {
            hexBuffer[i] = (byte) ((value >> (8 * (3 - i))) & 0xFF);
        }
    }

    private void buildHexBuffer(String value, char padding, int alignment) {
        // An odd digit count gets one padding character on the side chosen by alignment: "ABC"
        // gives AB C0 with left alignment and 0A BC with right alignment.
        int oddNibble = value.length() % 2;
        int bytes = value.length() / 2;
        hexBuffer = new byte[bytes + oddNibble];

        if (oddNibble != 0) {
            if (alignment == RIGHT_ALIGNMENT) {
                value = padding + value;
            } else {
                value = value + padding;
            }
            bytes = bytes + oddNibble;
        }

        for (int i = 0; i < bytes; i++) {
            hexBuffer[i] = (byte) Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
        }
    }

    public HexBuffer(int value) {
        buildHexBuffer(value);
        // Keeps at least one byte, so 0x1234 becomes 12 34 and 0 becomes a single 00.
        suppressLeadingZeroes();
    }

    public HexBuffer(int value, int maxLength) {
        buildHexBuffer(value);
        hexBuffer = Utility.resizeBuffer(hexBuffer, maxLength, (byte) 0x00);
    }

    public HexBuffer(String value) {
        buildHexBuffer(value, '0', LEFT_ALIGNMENT);
    }

    public HexBuffer(String value, char padding) {
        this(value, padding, LEFT_ALIGNMENT);
    }

    public HexBuffer(String value, char padding, int alignment) {
        buildHexBuffer(value, padding, alignment);
    }

    public HexBuffer(String value, int maxLength) {
        this(value);
        hexBuffer = Utility.resizeBuffer(hexBuffer, maxLength, (byte) 0x00);
    }

    public HexBuffer complement() {
        // Works on a copy, and each byte becomes 0xFF minus itself, so 0x0F turns into 0xF0.
        byte[] temp = Arrays.copyOf(hexBuffer, hexBuffer.length);

        for (int i = 0; i < temp.length; i++) {
            temp[i] = (byte) (0xFF - temp[i]);
        }
        return new HexBuffer(temp);
    }

    public HexBuffer(byte[] buffer, int maxLength) {
        hexBuffer = Utility.resizeBuffer(buffer, maxLength, (byte) 0x00);
    }

    public byte[] getHexBuffer() {
        return hexBuffer;
    }

    public int getIntValue() {
        int value = 0;
        int scale = 1;

        for (int i = hexBuffer.length - 1; i >= 0; i--) {
            // Adding 256 and taking % 256 reads each byte as unsigned: 01 FF gives 1 * 256 + 255 =
            // 511.
            value = value + (((hexBuffer[i] + 256) % 256) * scale);
            scale = scale * 256;
        }

        return value;
    }

    public String getStringValue() {
        String s = "";
        for (int i = 0; i < hexBuffer.length; i++) {
            // Each byte gives two uppercase hex digits, with no separators.
            s = h.a(s).append(String.format("%02X", hexBuffer[i])).toString();
        }
        return s;
    }

    private void suppressLeadingZeroes() {
        hexBuffer = Utility.suppressLeadingZeroesFromBuffer(hexBuffer, 1, (byte) 0);
    }
}
