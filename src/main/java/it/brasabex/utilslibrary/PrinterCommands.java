package it.brasabex.utilslibrary;

/**
 * ESC/POS sequences that BitmapManager puts around each slice of an image printed in bit-image
 * column mode.
 */
final class PrinterCommands {

    private PrinterCommands() {

    }

    /**
     * ESC * 0: bit-image mode, 8-dot slices; followed by the width in dots (low, high) and the
     * columns.
     */
    public static final byte[] SET_LINE_SPACING_30 = {0x1B, 0x2A, 0x00};

    /**
     * ESC * 33: bit-image mode, 24-dot slices; followed by the width in dots (low, high) and the
     * columns, three bytes each.
     */
    public static final byte[] SET_LINE_SPACING_24 = {0x1B, 0x2A, 0x21};

    /**
     * ESC J: prints the buffer and feeds the paper by the number of dots in the byte that follows.
     */
    public static final byte[] PRINT_AND_FEED_PAPER = {0x1B, 0x4A};
}
