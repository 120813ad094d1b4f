/*
 * Defines byte constants for driving an ESC/POS printer: single parameter values, whole or partial
 * command sequences, and masks for reading the status bytes the printer sends back. Nothing here
 * sends or reads data. A caller builds a command from one of the arrays, appends or overwrites
 * parameter bytes with the single-byte constants or computed values, and writes the result. Status
 * masks are combined by bitwise AND with a byte from the printer. Several masks share a value, so
 * the byte a mask is tested against decides what it means.
 */
package com.pelribex.printer.model;

/**
 * Holds ESC/POS command bytes and status bit masks. Arrays ending before their parameters are
 * prefixes: the caller must append the listed parameter bytes in order before sending.
 * Every array is a single shared instance, so code must copy a sequence before changing it or
 * appending to it. Otherwise the change alters the command for all later callers.
 */
public final class PrinterCommands {

    /**
     * Java bytes are signed, so this value is stored as -1 and the 0xfe value below as -2. A code
     * page held as an int in 0..255 must be masked with 0xff or cast to byte before comparing, or
     * 255 never equals this constant.
     */
    public static final byte USER_CODE_PAGE = (byte) 0xff;
    /**
     * The code page values are not in numeric order and leave gaps (0x14 and 0x20 appear nowhere),
     * so mapping them to names must go by value, not by position. Each fits as the single byte
     * appended to CHARACTER_CODE_PAGE.
     */
    public static final byte CHARACTER_CODE_PAGE_KATAKANA = (byte) 0x01;
    public static final byte CHARACTER_CODE_PAGE_TCVN3 = (byte) 0xfe;
    public static final byte CHARACTER_CODE_PAGE_437_USA = (byte) 0x00;
    public static final byte CHARACTER_CODE_PAGE_850_MULTILINGUAL = (byte) 0x02;
    public static final byte CHARACTER_CODE_PAGE_860_PORTUGUESE = (byte) 0x03;
    public static final byte CHARACTER_CODE_PAGE_863_CANADIAN_FRENCH = (byte) 0x04;
    public static final byte CHARACTER_CODE_PAGE_865_NORDIC = (byte) 0x05;
    public static final byte CHARACTER_CODE_PAGE_737_GREEK = (byte) 0x1d;
    public static final byte CHARACTER_CODE_PAGE_775_BALTIC = (byte) 0x1e;
    public static final byte CHARACTER_CODE_PAGE_1250_CZECH = (byte) 0x2f;
    public static final byte CHARACTER_CODE_PAGE_866_CYRILLIC2 = (byte) 0x11;
    public static final byte CHARACTER_CODE_PAGE_852_LATIN2 = (byte) 0x12;
    public static final byte CHARACTER_CODE_PAGE_858_EURO = (byte) 0x13;
    public static final byte CHARACTER_CODE_PAGE_862_HEBREW_DOS_CODE = (byte) 0x15;
    public static final byte CHARACTER_CODE_PAGE_864_ARABIC = (byte) 0x16;
    public static final byte CHARACTER_CODE_PAGE_THAI42 = (byte) 0x17;
    public static final byte CHARACTER_CODE_PAGE_1253_GREEK = (byte) 0x18;
    public static final byte CHARACTER_CODE_PAGE_1254_TURKISH = (byte) 0x19;
    public static final byte CHARACTER_CODE_PAGE_1257_BALTIC = (byte) 0x1a;
    public static final byte CHARACTER_CODE_PAGE_FARSI = (byte) 0x1b;
    public static final byte CHARACTER_CODE_PAGE_1252_LATIN1 = (byte) 0x10;
    public static final byte CHARACTER_CODE_PAGE_1251_CYRILLIC = (byte) 0x1c;
    public static final byte CHARACTER_CODE_PAGE_1255_HEBREW_NEW_CODE = (byte) 0x21;
    public static final byte CHARACTER_CODE_PAGE_THAI14 = (byte) 0x1f;
    public static final byte CHARACTER_CODE_PAGE_KHMER_CAMBODIA = (byte) 0x2a;
    public static final byte CHARACTER_CODE_PAGE_THAI11 = (byte) 0x22;
    public static final byte CHARACTER_CODE_PAGE_THAI18 = (byte) 0x23;
    public static final byte CHARACTER_CODE_PAGE_855_CYRILLIC = (byte) 0x24;
    public static final byte CHARACTER_CODE_PAGE_857_TURKISH = (byte) 0x25;
    public static final byte CHARACTER_CODE_PAGE_928_GREEK = (byte) 0x26;
    public static final byte CHARACTER_CODE_PAGE_THAI16 = (byte) 0x27;
    public static final byte CHARACTER_CODE_PAGE_1256_ARABIC = (byte) 0x28;
    public static final byte CHARACTER_CODE_PAGE_1258_VIETNAM = (byte) 0x29;

    /**
     * The sixteen values run without gaps from 0x00 to 0x0f, matching the x=0~15 range on
     * INTERNATIONAL_CHARACTER_SET. That array already ends in 0x00, the USA value, so another set
     * is chosen by overwriting its third byte in a copy.
     */
    public static final byte INTERNATIONAL_CHARACTER_SET_USA = (byte) 0x00;
    public static final byte INTERNATIONAL_CHARACTER_SET_FRANCE = (byte) 0x01;
    public static final byte INTERNATIONAL_CHARACTER_SET_GERMANY = (byte) 0x02;
    public static final byte INTERNATIONAL_CHARACTER_SET_UK = (byte) 0x03;
    public static final byte INTERNATIONAL_CHARACTER_SET_DENMARK1 = (byte) 0x04;
    public static final byte INTERNATIONAL_CHARACTER_SET_SWEDEN = (byte) 0x05;
    public static final byte INTERNATIONAL_CHARACTER_SET_ITALY = (byte) 0x06;
    public static final byte INTERNATIONAL_CHARACTER_SET_SPAIN1 = (byte) 0x07;
    public static final byte INTERNATIONAL_CHARACTER_SET_JAPAN = (byte) 0x08;
    public static final byte INTERNATIONAL_CHARACTER_SET_NORWAY = (byte) 0x09;
    public static final byte INTERNATIONAL_CHARACTER_SET_DENMARK2 = (byte) 0x0a;
    public static final byte INTERNATIONAL_CHARACTER_SET_SPAIN2 = (byte) 0x0b;
    public static final byte INTERNATIONAL_CHARACTER_SET_LATIN_AMERICA = (byte) 0x0c;
    public static final byte INTERNATIONAL_CHARACTER_SET_KOREA = (byte) 0x0d;
    public static final byte INTERNATIONAL_CHARACTER_SET_SLOVENIA_CROATIA = (byte) 0x0e;
    public static final byte INTERNATIONAL_CHARACTER_SET_CHINA = (byte) 0x0f;

    /**
     * Vertical factors sit in the low nibble (0..7 for 1 to 8 times) and the horizontal ones below
     * sit in the high nibble. One of each can therefore be OR-ed into a single size byte:
     * HORIZONTAL_2TIMES 0x10 | VERTICCAL_3TIMES 0x02 gives 0x12, which replaces the trailing 0x00
     * of a copy of CHARACTER_SIZE.
     */
    public static final byte CHARACTER_SIZE_VERTICCAL_1TIME = (byte) 0x00;
    public static final byte CHARACTER_SIZE_VERTICCAL_2TIMES = (byte) 0x01;
    public static final byte CHARACTER_SIZE_VERTICCAL_3TIMES = (byte) 0x02;
    public static final byte CHARACTER_SIZE_VERTICCAL_4TIMES = (byte) 0x03;
    public static final byte CHARACTER_SIZE_VERTICCAL_5TIMES = (byte) 0x04;
    public static final byte CHARACTER_SIZE_VERTICCAL_6TIMES = (byte) 0x05;
    public static final byte CHARACTER_SIZE_VERTICCAL_7TIMES = (byte) 0x06;
    public static final byte CHARACTER_SIZE_VERTICCAL_8TIMES = (byte) 0x07;

    /**
     * Each value is the factor minus one shifted left four bits, so 8 times is (8 - 1) << 4 =
     * 0x70. The highest value stays below 0x80, so none needs a cast out of the signed byte range.
     */
    public static final byte CHARACTER_SIZE_HORIZONTAL_1TIME = (byte) 0x00;
    public static final byte CHARACTER_SIZE_HORIZONTAL_2TIMES = (byte) 0x10;
    public static final byte CHARACTER_SIZE_HORIZONTAL_3TIMES = (byte) 0x20;
    public static final byte CHARACTER_SIZE_HORIZONTAL_4TIMES = (byte) 0x30;
    public static final byte CHARACTER_SIZE_HORIZONTAL_5TIMES = (byte) 0x40;
    public static final byte CHARACTER_SIZE_HORIZONTAL_6TIMES = (byte) 0x50;
    public static final byte CHARACTER_SIZE_HORIZONTAL_7TIMES = (byte) 0x60;
    public static final byte CHARACTER_SIZE_HORIZONTAL_8TIMES = (byte) 0x70;

    /**
     * These one-byte control codes are complete commands that take no parameters.
     */
    public static final byte[] HORIZONTAL_TAB = {0x09};
    public static final byte[] LINE_FEED = {0x0a};
    public static final byte[] FORM_FEED = {0x0c};
    public static final byte[] CARRIAGE_RETURN = {0x0d};

    public static final byte[] CANCEL = {0x18};
    /**
     * Each of these four queries is complete. Under ESC/POS the printer answers each with one
     * status byte, and the masks under the real time status comments at the end apply to such
     * bytes.
     */
    public static final byte[] REAL_TIME_PRINTER_STATUS = {0x10, 0x04, 0x01};
    public static final byte[] REAL_TIME_OFF_LINE_STATUS = {0x10, 0x04, 0x02};
    public static final byte[] REAL_TIME_ERROR_STATUS = {0x10, 0x04, 0x03};
    public static final byte[] REAL_TIME_PAPER_ROLL_SENSOR_STATUS = {0x10, 0x04, 0x04};
    public static final byte[] PRINT_IN_PAGE_MODE = {0x1b, 0x0c};
    public static final byte[] SET_RIGHT_SIDE_CH_SPACING = {0x1b, 0x20};
    /**
     * PRINT_MODE takes one parameter byte. The three SELECT_FONT arrays are this same prefix with
     * that byte filled in, so sending one replaces the whole mode byte, not just the font choice.
     */
    public static final byte[] PRINT_MODE = {0x1b, 0x21};
    public static final byte[] SELECT_FONT_A = {0x1b, 0x21, 0x00};
    public static final byte[] SELECT_FONT_B = {0x1b, 0x21, 0x01};
    public static final byte[] SELECT_FONT_C = {0x1b, 0x21, 0x02};
    /**
     * The prefix is followed by nL and nH, a 16-bit value sent low byte first: 300 = 0x012c gives
     * nL 0x2c and nH 0x01. The same order holds for every nL nH, pL pH, xL xH and yL yH pair in
     * this class.
     */
    public static final byte[] ABSOLUTE_POSITION = {0x1b, 0x24};
    /**
     * After the mode byte, nL nH give the number of horizontal dots. In the 8-dot modes one data
     * byte follows per dot column and in the 24-dot modes three, so 100 columns in mode 33 need
     * 300 data bytes.
     */
    public static final byte[] SELECT_BIT_IMAGE_MODE = {0x1b, 0x2a};
    public static final byte[] SELECT_BIT_IMAGE_MODE_8DOT_SINGLE_DENSITY = {0x1b, 0x2a, 0x00};// mode = m=0, nL, nH
    public static final byte[] SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY = {0x1b, 0x2a, 0x01};// mode = m=1, nL, nH
    public static final byte[] SELECT_BIT_IMAGE_MODE_24DOT_SINGLE_DENSITY = {0x1b, 0x2a, 0x20};// mode = m=32, nL, nH
    public static final byte[] SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY = {0x1b, 0x2a, 0x21};// mode = m=33, nL, nH
    /**
     * The underline, emphasis, double-strike, direction, alignment and upside-down arrays each
     * carry their parameter and are complete. A different setting means choosing another constant,
     * not editing one.
     */
    public static final byte[] UNDERLINE_OFF = {0x1b, 0x2d, 0x30};
    public static final byte[] UNDERLINE_1DOT_THICK = {0x1b, 0x2d, 0x31};
    public static final byte[] UNDERLINE_2DOT_THICK = {0x1b, 0x2d, 0x32};
    public static final byte[] SET_LINE_SPACING_DEFAULT = {0x1b, 0x32};
    /**
     * Unlike SET_LINE_SPACING_DEFAULT above, this needs one spacing byte appended, and values over
     * 127 must be cast to byte.
     */
    public static final byte[] SET_LINE_SPACING = {0x1b, 0x33};
    public static final byte[] ENABLE_PRINTER = {0x1b, 0x3d, 0x01};
    public static final byte[] DISABLE_PRINTER = {0x1b, 0x3d, 0x02};
    public static final byte[] INITIALIZATION = {0x1b, 0x40};
    public static final byte[] SET_HORIZONTAL_TAB = {0x1b, 0x44};
    public static final byte[] EMPHASIZED_OFF = {0x1b, 0x45, 0x00};
    public static final byte[] EMPHASIZED_ON = {0x1b, 0x45, 0x01};
    public static final byte[] DOUBLE_STRIKE_OFF = {0x1b, 0x47, 0x00};
    public static final byte[] DOUBLE_STRIKE_ON = {0x1b, 0x47, 0x01};
    public static final byte[] PRINT_AND_FEED = {0x1b, 0x4a};
    public static final byte[] PAGE_MODE = {0x1b, 0x4c};
    public static final byte[] INTERNATIONAL_CHARACTER_SET = {0x1b, 0x52, 0x00};//x=0~15
    public static final byte[] STANDARD_MODE = {0x1b, 0x53};
    public static final byte[] PRINT_DIRECION_LEFT_TO_RIGHT = {0x1b, 0x54, 0x00};
    public static final byte[] PRINT_DIRECION_BOTTOM_TO_TOP = {0x1b, 0x54, 0x01};
    public static final byte[] PRINT_DIRECION_RIGHT_TO_LEFT = {0x1b, 0x54, 0x02};
    public static final byte[] PRINT_DIRECION_TOP_TO_BOTTOM = {0x1b, 0x54, 0x03};
    public static final byte[] PRINT_AREA = {0x1b, 0x57};
    /**
     * This array, PRINT_AND_FEED_N, CHARACTER_SIZE and INTERNATIONAL_CHARACTER_SET are full-length
     * commands whose trailing parameter bytes are zero. They are sent as they are or copied and
     * overwritten at those positions; anything appended would go out as extra bytes after the
     * command.
     */
    public static final byte[] RELATIVE_PRINT_POSITION = {0x1b, 0x5c, 0x00, 0x00};
    public static final byte[] ALIGNMENT_LEFT = {0x1b, 0x61, 0x00};
    public static final byte[] ALIGNMENT_CENTER = {0x1b, 0x61, 0x01};
    public static final byte[] ALIGNMENT_RIGHT = {0x1b, 0x61, 0x02};
    public static final byte[] PRINT_AND_FEED_N = {0x1b, 0x64, 0x00};
    public static final byte[] PARTIAL_CUT_NO_FEED = {0x1b, 0x69};
    /**
     * These two carry their own pin and pulse bytes and need nothing appended. The realtime pair
     * below begin with 0x10, like the status queries above.
     */
    public static final byte[] DRAWER_CONNECTOR_PIN2 = {0x1b, 0x70, 0x00, 0x7f, 0x7f};//m=0
    public static final byte[] DRAWER_CONNECTOR_PIN5 = {0x1b, 0x70, 0x01, 0x7f, 0x7f};//m=1
    public static final byte[] DRAWER_CONNECTOR_PIN2_REALTIME = {0x10, 0x14, 0x01, 0x00};//m=0
    public static final byte[] DRAWER_CONNECTOR_PIN5_REALTIME = {0x10, 0x14, 0x01, 0x01};//m=1
    /**
     * The prefix is followed by exactly one code page byte: one of the CHARACTER_CODE_PAGE_
     * constants or USER_CODE_PAGE.
     */
    public static final byte[] CHARACTER_CODE_PAGE = {0x1b, 0x74};
    public static final byte[] UPSIDE_DOWN_OFF = {0x1b, 0x7b, 0x00};
    public static final byte[] UPSIDE_DOWN_ON = {0x1b, 0x7b, 0x01};
    /**
     * The literal 01 is octal and equals 1, the same byte as 0x01. A leading-zero literal
     * containing an 8 or 9 would not compile.
     */
    public static final byte[] FS_PRINT_NV_IMAGE_NORMAL = {0x1c, 0x70, 01, 0x30};
    public static final byte[] FS_PRINT_NV_IMAGE_DOUBLE_WIDTH = {0x1c, 0x70, 01, 0x31};
    public static final byte[] FS_PRINT_NV_IMAGE_DOUBLE_HEIGHT = {0x1c, 0x70, 01, 0x32};
    public static final byte[] FS_PRINT_NV_IMAGE_QUADRUPLE = {0x1c, 0x70, 01, 0x33};
    public static final byte[] FS_DEFINE_NV_IMAGE = {0x1c, 0x71, 01};// nL, nH
    public static final byte[] CHARACTER_SIZE = {0x1d, 0x21, 0x00};
    public static final byte[] ABSOLUTE_VERTICAL_POSITION = {0x1d, 0x24};// nL, nH
    /**
     * The 0x02 0x00 after the function bytes is a low-byte-first count of the parameter bytes that
     * follow, here two. The QR arrays below use the same count field.
     */
    public static final byte[] SELF_TEST = {0x1d, 0x28, 0x41, 0x02, 0x00, 0x01, 0x02};
    /**
     * The 0x04 0x00 count covers the four bytes after it, so both model arrays are complete.
     * QR_CODE_SIZE and QR_CODE_ERROR_CORRECTION_LEVEL declare 3 but list only two, so each needs
     * exactly one value byte appended.
     */
    public static final byte[] QR_CODE_MODEL1 = {0x1d, (byte) 0x28, (byte) 0x6b, (byte) 0x04, 0x00, 0x31, 0x41, 0x31, 0x00};
    public static final byte[] QR_CODE_MODEL2 = {0x1d, (byte) 0x28, (byte) 0x6b, (byte) 0x04, 0x00, 0x31, 0x41, 0x32, 0x00};
    public static final byte[] QR_CODE_SIZE = {0x1d, (byte) 0x28, (byte) 0x6b, (byte) 0x03, 0x00, 0x31, 0x43};
    public static final byte[] QR_CODE_ERROR_CORRECTION_LEVEL = {0x1d, (byte) 0x28, (byte) 0x6b, (byte) 0x03, 0x00, 0x31, 0x45};
    /**
     * pL pH count QR_CODE_STORE_PARAMETER's three bytes plus the data. For 20 data bytes the count
     * is 23 (pL 0x17, pH 0x00); for 300 bytes it is 303 (pL 0x2f, pH 0x01). The order sent is this
     * prefix, pL, pH, QR_CODE_STORE_PARAMETER, then the data.
     */
    public static final byte[] QR_CODE_STORE = {0x1d, (byte) 0x28, (byte) 0x6b}; // pL, pH
    public static final byte[] QR_CODE_STORE_PARAMETER = {0x31, 0x50, 0x30};
    /**
     * Complete, since its 0x03 count matches the three bytes after it. It prints the symbol held
     * from QR_CODE_STORE, so it goes after that command.
     */
    public static final byte[] QR_CODE_PRINT = {0x1d, (byte) 0x28, (byte) 0x6b, 0x03, 0x00, 0x31, 0x51, 0x30};
    public static final byte[] QR_CODE_VERSION = {(byte) 0x1f, (byte) 0x1f, (byte) 0x62};
    public static final byte[] REVERSE_OFF = {0x1d, 0x42, 0x00};
    public static final byte[] REVERSE_ON = {0x1d, 0x42, 0x01};
    public static final byte[] HRI_CHARACTERS_NOT_PRINTED = {0x1d, 0x48, 0x00};
    public static final byte[] HRI_CHARACTERS_ABOVE_BAR_CODE = {0x1d, 0x48, 0x01};
    public static final byte[] HRI_CHARACTERS_BELOW_BAR_CODE = {0x1d, 0x48, 0x02};
    public static final byte[] HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = {0x1d, 0x48, 0x03};
    /**
     * Each identification query is complete and differs only in its last byte.
     */
    public static final byte[] PRINTER_ID_MODEL_ID = {0x1d, 0x49, 0x01};
    public static final byte[] PRINTER_ID_TYPE_ID = {0x1d, 0x49, 0x02};
    public static final byte[] PRINTER_ID_FEATURE_ID = {0x1d, 0x49, 0x03};
    public static final byte[] PRINTER_ID_FIRMWARE_VERSION = {0x1d, 0x49, 0x41};
    public static final byte[] PRINTER_ID_MANUFACTURER = {0x1d, 0x49, 0x42};
    public static final byte[] PRINTER_ID_PRINTER_MODEL = {0x1d, 0x49, 0x43};
    public static final byte[] PRINTER_ID_CODE_PAGE = {0x1d, 0x49, 0x45};
    public static final byte[] PRINTER_ID_PRODUCT_SERIAL = {0x1d, 0x49, 0x44};
    public static final byte[] SET_LEFT_MARGIN = {0x1d, 0x4c};// pL, pH
    /**
     * Unlike PARTIAL_CUT_NO_FEED, this ends at the function byte 0x42. One more byte, the feed
     * amount before the cut, must be appended.
     */
    public static final byte[] PARTIAL_CUT = {0x1d, 0x56, 0x42};
    /**
     * ENABLE_ASB's last byte 0x0f equals ASB_FIXED below; DISABLE_ASB sends 0x00 in that place.
     */
    public static final byte[] DISABLE_ASB = {0x1d, 0x61, 0x00};
    public static final byte[] ENABLE_ASB = {0x1d, 0x61, 0x0f};
    public static final byte[] BAR_CODE_HEIGHT = {0x1d, 0x68};
    /**
     * Each barcode array is followed by one length byte and then that many data bytes. Code 39
     * data of 8 characters appends 0x08 and the 8 character bytes. A length over 255 cannot be
     * expressed in this form.
     */
    public static final byte[] BAR_CODE_UPC_A = {0x1d, 0x6b, 0x41};
    public static final byte[] BAR_CODE_UPC_E = {0x1d, 0x6b, 0x42};
    public static final byte[] BAR_CODE_EAN13 = {0x1d, 0x6b, 0x43};
    public static final byte[] BAR_CODE_EAN8 = {0x1d, 0x6b, 0x44};
    public static final byte[] BAR_CODE_CODE39 = {0x1d, 0x6b, 0x45};
    public static final byte[] BAR_CODE_ITF = {0x1d, 0x6b, 0x46};
    public static final byte[] BAR_CODE_CODABAR = {0x1d, 0x6b, 0x47};
    public static final byte[] BAR_CODE_CODE93 = {0x1d, 0x6b, 0x48};
    public static final byte[] BAR_CODE_CODE128 = {0x1d, 0x6b, 0x49};
    public static final byte[] DRAWER_CONNECTOR_STATUS = {0x1d, 0x72, 0x02};
    /**
     * The prefix takes one width byte; BAR_CODE_HEIGHT above likewise takes one height byte.
     */
    public static final byte[] BAR_CODE_WIDTH = {0x1d, 0x77};
    /**
     * xL xH is the image width in bytes, eight dots per byte, and yL yH is its height in dots; x*y
     * data bytes follow. A 384-dot-wide, 100-line image sends xL 0x30, xH 0x00, yL 0x64, yH 0x00
     * and 4800 bytes.
     */
    public static final byte[] RASTER_BIT_IMAGE_NORMAL = {0x1d, 0x76, 0x30, 0x00};// m = 0, xL, xH, yL, yH
    public static final byte[] RASTER_BIT_IMAGE_DOUBLE_WIDTH = {0x1d, 0x76, 0x30, 0x01};// m = 1, xL, xH, yL, yH
    public static final byte[] RASTER_BIT_IMAGE_DOUBLE_HEIGHT = {0x1d, 0x76, 0x30, 0x02};//m = 2, xL, xH, yL, yH
    public static final byte[] RASTER_BIT_IMAGE_QUADRUPLE = {0x1d, 0x76, 0x30, 0x03};// m = 3, xL, xH, yL, yH

    /**
     * Single-bit masks, tested by ANDing them with a status byte and checking for nonzero.
     */
    public static final byte LOW_VOLTAGE = 0x20;
    public static final byte SMPS_MODE = 0x40;

    public static final byte[] AUTOMATIC_CALIBRATION = {0x08, 0x4c, 65};
    public static final byte[] LABEL_MODE = {0x08, 0x4c, 76};
    public static final byte[] RECEIPT_MODE = {0x08, 0x4c, 82};

    public static final byte[] PRINT_COLOR_BLACK = {0x1b, 0x72, 0x30};
    public static final byte[] PRINT_COLOR_RED = {0x1b, 0x72, 0x31};
    public static final byte[] PRINT_LINE = {0x1c, 0x44, 76, 73, 78, 69};
    public static final byte[] PRINT_BOX = {0x1c, 0x44, 66, 79, 88};
    /**
     * The 0x04 0x00 count matches the four bytes after it. Their zero values go out as they are
     * unless a copy overwrites them.
     */
    public static final byte[] ADJUSTMENT_STARTING_POSITION = {0x1d, 0x28, 0x46, 0x04, 0x00, 0x01, 0x00, 0x00, 0x00};
    public static final byte[] ADJUSTMENT_CUTTING_POSITION = {0x1d, 0x28, 0x46, 0x04, 0x00, 0x02, 0x00, 0x00, 0x00};
    public static final byte[] BLACK_MARK_PAPER_FORMAT = {0x1d, 0x28, 0x46, 0x05, 0x00, 112, 0x00, 0x00, 0x00};
    public static final byte[] BPP_100_FIRMWARE_DOWNLOAD_OLD = {0x08, 0x23, 0x6D, 0x74, 0x6D, 0x73};
    public static final byte[] BPP_100_FIRMWARE_DOWNLOAD_NEW = {0x08, 0x23, 0x6D, 0x50, 0x4F, 0x53, 0x30, 0x30, 0x32};
    public static final byte[] DISABLE_POWER_SAVING_TIME = {0x08, 0x5e, 0x50, 0x30, 0x00, 0x00};
    public static final byte[] ENABLE_POWER_SAVING_TIME = {0x08, 0x5e, 0x50, 0x30, 0x01};
    public static final byte[] GET_POWER_SAVING_TIME_STATUS = {0x08, 0x5e, 0x50, 0x31};
    public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION1 = {0x08, 0x5e, 0x45, 0x01, 0x00, 0x01};
    public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION2 = {0x08, 0x5e, 0x45, 0x01, 0x00, 0x02};
    public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION3 = {0x08, 0x5e, 0x45, 0x11, 0x00, 0x03};
    public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_2 = {0x08, 0x5e, 0x45, 0x02, 0x00, 0x04, 0x02};
    public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_8 = {0x08, 0x5e, 0x45, 0x02, 0x00, 0x04, 0x08};

    /**
     * Several ASB masks share a value: 0x40 is both AUTOMATICALLY_RECOVERABLE_ERROR and PAPER_FED,
     * and 0x20 is both COVER_OPEN and UNRECOVERABLE_ERROR. A mask names the right condition only
     * when tested against the status byte it belongs to.
     */
    public static final byte ASB_AUTOMATICALLY_RECOVERABLE_ERROR = 0x40;
    public static final byte ASB_FIXED = 0x0f;
    public static final byte ASB_OFF_LINE = 0x08;
    public static final byte ASB_COVER_OPEN = 0x20;
    public static final byte ASB_PAPER_FED = 0x40;
    public static final byte ASB_UNRECOVERABLE_ERROR = 0x20;
    /**
     * This is a two-bit mask. status & 0x0c is nonzero when either bit is set but equals 0x0c only
     * when both are, so a status of 0x04 passes a nonzero test and fails an equality test.
     * ASB_FIXED 0x0f behaves the same way with four bits.
     */
    public static final byte ASB_NO_PAPER = 0x0c;

    /**
     * Same value as ASB_PAPER_FED and ASB_AUTOMATICALLY_RECOVERABLE_ERROR, so the byte it is
     * applied to decides its meaning.
     */
    public static final byte ERROR_OCCURRED = 0x40;

    //real time status byte[0]
    public static final byte DRAWER_PIN3_HIGH = 0x01;

    //real time status byte[1]
    public static final byte COVER_OPEN = 0x04;
    public static final byte PAPER_FED = 0x08;
    /**
     * 0x0c overlaps COVER_OPEN 0x04 and PAPER_FED 0x08 in the same byte. A status of 0x04
     * therefore matches COVER_OPEN and also a nonzero test of this mask, while (status & 0x0c) ==
     * 0x0c holds only when both bits are set.
     */
    public static final byte PAPER_NEAR_END = 0x0c;

    //real time status byte[2]
    public static final byte PRINTING_STOPPED = 0x20;
    /**
     * This is a two-bit mask over 0x20 and 0x40, sharing bit 0x20 with PRINTING_STOPPED. A status
     * of 0x20 is nonzero under both masks but equals only PRINTING_STOPPED.
     */
    public static final byte PAPER_NOT_PRESENT = 0x60;
    /**
     * A single bit in the same byte that does not overlap 0x60 or 0x20, so it tests independently
     * of the two masks above.
     */
    public static final byte TPH_OVER_HEATING = 0x04;
}
