/*
 * Names the TLV tags used for file transfer and encodes each tag value as big-endian bytes in the
 * fewest bytes from one to four.
 */
package com.velbelio.mpos.connectionlayer;

import java.util.Arrays;

public enum   MposTag {
    FILE_NAME_TAG (0x9F868010L),
    FILE_TYPE_TAG (0x9F868011L),
    FILE_OWNER_TAG (0x9F868012L),
    FILE_CRC32_TAG (0x9F868014L),
    FILE_FAST_MODE_TAG (0x9F868014L),
    FILE_SIZE_TAG (0x9F8632),
    FILE_DATA_TAG (0x9F8633),
    FILE_LAST_PACKET_TAG (0x9F8634),
    FILE_DATA_OFFSET (0x9F863F),
;
    private final long value;

    MposTag(long value) {
        this.value = value;
    }


    /**
     * Fills from the last byte backwards, taking the low 8 bits each time. Bits above len bytes
     * are dropped.
     */
    private static byte[] unsignedToByteArray(long value, int len) {
        byte[] bytes = new byte[len];
        Arrays.fill(bytes, (byte) 0x00);

        for (int i = len-1; i >= 0; i--) {
            bytes[i] = (byte) (value & 0xFF);
            value >>= 8;
        }

        return bytes;
    }

    /**
     * The width comes from the value's size. For example, FILE_SIZE_TAG 0x9F8632 is below
     * 0x1000000, so it takes 3 bytes: 9F 86 32. FILE_NAME_TAG 0x9F868010 takes the default 4
     * bytes: 9F 86 80 10.
     */
    public byte[] getArray() {
        int len = 4;
        if (value < 0x100 ) {
            len = 1;
        } else if (value < 0x10000) {
            len = 2;
        } else if (value < 0x1000000) {
            len = 3;
        }
        return unsignedToByteArray(value, len);
    }
}
