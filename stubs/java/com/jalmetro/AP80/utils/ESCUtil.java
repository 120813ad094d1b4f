package com.jalmetro.AP80.utils;

/**
 * Stand-in for the ESC/POS helper of the Kozen AP80 SDK: the two cut commands.
 */
public class ESCUtil {

    /**
     * Partial cut.
     */
    public static byte[] Custom_CutPaper() {
        return new byte[]{0x1D, 0x56, 0x01};
    }

    /**
     * Feed to the cutter, then full cut.
     */
    public static byte[] FeedPaperCutAll() {
        return new byte[]{0x1D, 0x56, 0x41, 0x00};
    }
}
