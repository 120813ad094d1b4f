/*
 * Turns a printer model string and a command name into that model's raw command bytes, using
 * reflection. A model string is first reduced to the first entry of
 * PrinterConstants.PRINTER_MODEL_SERIES that it contains. That series name picks a class in the
 * model package, and a CMD_NAME_ value picks a static byte[] field on that class. The build
 * helpers map small integer options onto command names, then either return the looked-up array or
 * assemble a new one from it with ByteBuffer. A missing class, a missing field or a field that
 * cannot be accessed prints a stack trace and yields null instead of throwing, so callers must
 * check for null.
 */
package com.pelribex.printer.command;

import com.pelribex.printer.PrinterConstants;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * Every member is static, and every field is a static final constant, so no call depends on an
 * earlier one; each call does its own class and field lookup.
 */
public final class Builder {

    /**
     * Model classes are looked up in this package: a dot and the series name are appended, so a
     * series string S is loaded as com.pelribex.printer.model.S.
     */
    public static final String MODEL_PREFIX = "com.pelribex.printer.model";

    // Get simple model name
    private static String getModelSimpleName(String model) {
        // Scans the series in array order and returns at the first one found anywhere inside
        // model. If two entries both occur in the model string, the earlier one wins, and a short
        // entry placed before a longer entry that contains it will shadow it. model must not be
        // null, since contains is called on it; both callers replace null first.
        for (int i = 0; i < PrinterConstants.PRINTER_MODEL_SERIES.length; i++) {
            if (model.contains(PrinterConstants.PRINTER_MODEL_SERIES[i])) {
                return PrinterConstants.PRINTER_MODEL_SERIES[i];
            }
        }

        // When no series matches, the literal name Unknown is returned and then looked up as a
        // class like any other name, so the outcome depends only on whether such a class exists in
        // the model package.
        return "Unknown";
    }

    /**
     * Reports whether a model class can be loaded for this model string, using the same null
     * handling and series matching as build; it does not check that any particular command field
     * exists on that class.
     */
    public static boolean isSupported(String model) {
        if (model == null) {
            model = "Unknown";
        }
        model = getModelSimpleName(model);

        try {
            // Class.forName with one argument also initializes the class, so the first successful
            // call runs the model class's static initializers; a missing class prints its stack
            // trace and answers false.
            Class.forName(MODEL_PREFIX + "." + model);
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Looks up cmdName as a declared field of the model class and returns that field's value.
     * cmdName must be the exact value of a CMD_NAME_ constant: for example, CMD_NAME_SET_CODE_PAGE
     * makes it look for a field called CHARACTER_CODE_PAGE. The returned array is the field's own
     * value, not a copy, so a caller that writes into it changes what every later call returns for
     * that model and command.
     */
    public static byte[] build(String model, String cmdName) {
        if (model == null) {
            model = "Unknown";
        }
        model = getModelSimpleName(model);

        Class<?> modelClass;
        try {
            // The full class name is MODEL_PREFIX plus the series name; a series with no matching
            // class stops here with null.
            modelClass = Class.forName(MODEL_PREFIX + "." + model);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        Field cmdField;
        try {
            // getDeclaredField only sees fields declared on the model class itself, not inherited
            // ones, and matches the name case-sensitively.
            cmdField = modelClass.getDeclaredField(cmdName);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }

        byte[] cmd;
        try {
            // The field must be static, because the argument to get is then ignored and passing
            // cmdName has no effect; the cast requires the field to hold a byte[]. A non-public
            // field raises IllegalAccessException, which is turned into null here.
            cmd = (byte[]) cmdField.get(cmdName);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }

        return cmd;
    }

    /**
     * Picks the model class's ENABLE_ASB or DISABLE_ASB field by name; the CMD_ASB_ENABLE and
     * CMD_ASB_DISABLE arrays declared on Builder are not what it returns.
     */
    public static byte[] buildASB(String model, boolean enable) {
        if (enable) {
            return build(model, CMD_NAME_ENABLE_ASB);
        }
        return build(model, CMD_NAME_DISABLE_ASB);
    }

    /**
     * A single line feed is the model's LINE_FEED field as is, or null when the lookup fails.
     */
    public static byte[] buildLineFeed(String model) {
        return build(model, CMD_NAME_LINE_FEED);
    }

    // Repeats the line feed command the given number of times
    public static byte[] buildLineFeed(String model, int count) {
        // The model's one line feed is copied count times into a new array; a 2-byte command with
        // count 3 gives 6 bytes, the command three times in a row.
        byte[] cmd = build(model, CMD_NAME_LINE_FEED);
        if (cmd == null) {
            return null;
        }

        // A negative count makes ByteBuffer.allocate throw IllegalArgumentException, and 0 gives
        // an empty array; the product cmd.length times count is computed in int.
        ByteBuffer buffer = ByteBuffer.allocate(cmd.length * count);
        for (int i = 0; i < count; i++) {
            buffer.put(cmd);
        }
        // array returns the buffer's backing array, which the puts have filled exactly because the
        // capacity was sized to the total length.
        return buffer.array();
    }

    /**
     * The plain cut returns the model's PARTIAL_CUT_NO_FEED field unchanged, with no feed byte
     * added.
     */
    public static byte[] buildCutPaper(String model) {
        return build(model, CMD_NAME_PARTIAL_CUT_NO_FEED);
    }

    // Partial cut after feeding; out-of-range feed values fall back to 0
    public static byte[] buildCutPaper(String model, int feed) {
        // For example, feed 300 or -1 becomes 0, while 200 is kept and later stored as the byte
        // 0xC8, which Java reads back as -56.
        if (feed < 0 || feed > 255) {
            feed = 0;
        }

        // The PARTIAL_CUT field is only the prefix; the feed byte is appended after it, so a
        // 3-byte prefix gives a 4-byte result.
        byte[] cmd = build(model, CMD_NAME_PARTIAL_CUT);
        if (cmd == null) {
            return null;
        }

        // A fresh buffer is used so the model's shared field array is read but never written.
        ByteBuffer buffer = ByteBuffer.allocate(cmd.length + 1);
        buffer.put(cmd);
        buffer.put((byte) feed);
        return buffer.array();
    }

    // 0: left, 1: center, 2: right, anything else: left
    public static byte[] buildAlignment(String model, int alignment) {
        // Each branch returns the looked-up field unchanged, so if the model lacks the chosen
        // alignment field the result is null, with no fallback to another alignment.
        switch (alignment) {
            case 1:
                return build(model, CMD_NAME_ALIGNMENT_CENTER);
            case 2:
                return build(model, CMD_NAME_ALIGNMENT_RIGHT);
            default:
                return build(model, CMD_NAME_ALIGNMENT_LEFT);
        }
    }

    // 0: font A, 1: font B, 2: font C, anything else: font A
    public static byte[] buildCharFont(String model, int font) {
        // If the model class has no SELECT_FONT_C field, font 2 returns null instead of falling
        // back to font A.
        switch (font) {
            case 1:
                return build(model, CMD_NAME_SELECT_FONT_B);
            case 2:
                return build(model, CMD_NAME_SELECT_FONT_C);
            default:
                return build(model, CMD_NAME_SELECT_FONT_A);
        }
    }

    // The size value goes into the last byte of the command
    public static byte[] buildCharSize(String model, int size) {
        // The CHARACTER_SIZE template must be at least one byte long, since the last-index write
        // below needs a valid index.
        byte[] cmd = build(model, CMD_NAME_CHARACTER_SIZE);
        if (cmd != null) {
            // build returns the model class's shared static field, so the size goes into a copy;
            // only the low 8 bits of size are kept.
            cmd = cmd.clone();
            // Only the final byte changes: size 0x11 ends the copy with 0x11, and size 300 ends it
            // with 44, that is 300 minus 256.
            cmd[cmd.length - 1] = (byte) size;
        }
        return cmd;
    }

    // 4: 1-dot underline, 8: 2-dot underline, anything else: off
    public static byte[] buildTextUnderline(String model, int underline) {
        // Values are matched exactly, so a combined value such as 12 is neither 4 nor 8 and turns
        // underline off.
        switch (underline) {
            case 4:
                return build(model, CMD_NAME_UNDERLINE_1DOT_THICK);
            case 8:
                return build(model, CMD_NAME_UNDERLINE_2DOT_THICK);
            default:
                return build(model, CMD_NAME_UNDERLINE_OFF);
        }
    }

    /**
     * Only exactly 16 turns emphasis on; any other value, including one with extra bits such as
     * 20, selects EMPHASIZED_OFF.
     */
    public static byte[] buildTextEmphasized(String model, int emphasized) {
        if (emphasized == 16) {
            return build(model, CMD_NAME_EMPHASIZED_ON);
        }
        return build(model, CMD_NAME_EMPHASIZED_OFF);
    }

    /**
     * The same exact-match rule applies with 32: reverse 32 selects REVERSE_ON, while 0, 33 or 48
     * select REVERSE_OFF.
     */
    public static byte[] buildTextReverseOnOff(String model, int reverse) {
        if (reverse == 32) {
            return build(model, CMD_NAME_REVERSE_ON);
        }
        return build(model, CMD_NAME_REVERSE_OFF);
    }

    //========== Begin of Model Parse Command ==========

    // Packet format
    public static final byte[] CMD_ACK = {0x06};

    /**
     * Plain string constants, not field names for build; no method in this class reads them.
     */
    public static final String SEARCH_REQUEST = "SEARCH_REQUEST";
    public static final String NETWORK_PORT = "NETWORK_PORT";

    /**
     * Method-name strings: build looks up fields only, so passing one of these to build finds
     * nothing and returns null.
     */
    public static final String METHOD_PARSE_PAYLOAD_LENGTH = "parsePayloadLength";

    //---------- Search Command ----------

    public static final String SEARCH_RESPONSE = "SEARCH_RESPONSE";
    /**
     * The value LOCAL_PORT differs from the constant's name SEARCH_LOCAL_PORT, and REMOTE_PORT
     * likewise, so any comparison must use the value.
     */
    public static final String SEARCH_LOCAL_PORT = "LOCAL_PORT";
    public static final String SEARCH_REMOTE_PORT = "REMOTE_PORT";

    public static final String METHOD_PARSE_IP_ADDRESS = "parseNetworkIPAddress";

    //---------- Network Setup Command ----------

    public static final String METHOD_PARSE_NETWORK_CONFIG_GENERIC_INFO  = "parseNetworkConfigGenericInfo";
    public static final String METHOD_PARSE_NETWORK_CONFIG_MODE = "parseNetworkConfigMode";
    public static final String METHOD_PARSE_NETWORK_CONFIG_STA_INFO = "parseNetworkConfigSTAModeInfo";
    public static final String METHOD_PARSE_NETWORK_CONFIG_AP_INFO = "parseNetworkConfigAPModeInfo";

    //---------- Common Command ----------

    public static final String METHOD_PARSE_DEVICE_NAME  = "parseDeviceName";

    //========== End of Model Parse Command ==========


    //========== Begin of Model Build Command ==========

    // Initialization
    public static final String CMD_NAME_INITIALIZATION = "INITIALIZATION";
    /**
     * These fixed bytes live on Builder itself; build cannot return this array, because it reads
     * fields only from the model class.
     */
    public static final byte[] CMD_INITIALIZATION = {0x1b, 0x40};

    /**
     * From here on, each CMD_NAME_ value is passed unchanged to getDeclaredField, so it must equal
     * the model class's field name letter for letter, case included. Changing a value without
     * renaming that field makes build return null.
     */
    public static final String CMD_NAME_PRINT_AREA = "PRINT_AREA";

    // Line Feed
    public static final String CMD_NAME_LINE_FEED = "LINE_FEED";

    // Horizontal Tab
    public static final String CMD_NAME_HORIZONTAL_TAB = "HORIZONTAL_TAB";
    public static final String CMD_NAME_SET_HORIZONTAL_TAB = "SET_HORIZONTAL_TAB";

    // Alignment
    public static final String CMD_NAME_ALIGNMENT_LEFT = "ALIGNMENT_LEFT";
    public static final String CMD_NAME_ALIGNMENT_CENTER = "ALIGNMENT_CENTER";
    public static final String CMD_NAME_ALIGNMENT_RIGHT = "ALIGNMENT_RIGHT";

    // Text
    public static final String CMD_NAME_SELECT_FONT_A = "SELECT_FONT_A";
    public static final String CMD_NAME_SELECT_FONT_B = "SELECT_FONT_B";
    public static final String CMD_NAME_SELECT_FONT_C = "SELECT_FONT_C";
    public static final String CMD_NAME_CHARACTER_SIZE = "CHARACTER_SIZE";
    public static final String CMD_NAME_UNDERLINE_OFF = "UNDERLINE_OFF";
    public static final String CMD_NAME_UNDERLINE_1DOT_THICK = "UNDERLINE_1DOT_THICK";
    public static final String CMD_NAME_UNDERLINE_2DOT_THICK  = "UNDERLINE_2DOT_THICK";
    public static final String CMD_NAME_EMPHASIZED_OFF = "EMPHASIZED_OFF";
    public static final String CMD_NAME_EMPHASIZED_ON = "EMPHASIZED_ON";
    public static final String CMD_NAME_DOUBLE_STRIKE_OFF = "DOUBLE_STRIKE_OFF";
    public static final String CMD_NAME_DOUBLE_STRIKE_ON = "DOUBLE_STRIKE_ON";
    public static final String CMD_NAME_REVERSE_OFF = "REVERSE_OFF";
    public static final String CMD_NAME_REVERSE_ON = "REVERSE_ON";
    public static final String CMD_NAME_UPSIDE_DOWN_OFF = "UPSIDE_DOWN_OFF";
    public static final String CMD_NAME_UPSIDE_DOWN_ON = "UPSIDE_DOWN_ON";

    public static final String CMD_NAME_SET_LEFT_MARGIN = "SET_LEFT_MARGIN";
    public static final String CMD_NAME_ABSOLUTE_POSITION = "ABSOLUTE_POSITION";
    public static final String CMD_NAME_RELATIVE_PRINT_POSITION = "RELATIVE_PRINT_POSITION";
    public static final String CMD_NAME_PRINT_MODE = "PRINT_MODE";
    public static final String CMD_NAME_SET_RIGHT_SIDE_CH_SPACING = "SET_RIGHT_SIDE_CH_SPACING";
    public static final String CMD_NAME_SET_LINE_SPACING = "SET_LINE_SPACING";
    public static final String CMD_NAME_SET_LINE_SPACING_DEFAULT = "SET_LINE_SPACING_DEFAULT";
    public static final String CMD_NAME_PRINT_COLOR_BLACK = "PRINT_COLOR_BLACK";
    public static final String CMD_NAME_PRINT_COLOR_RED = "PRINT_COLOR_RED";
    public static final String CMD_NAME_SELECT_BIT_IMAGE_MODE = "SELECT_BIT_IMAGE_MODE";
    public static final String CMD_NAME_RASTER_BIT_IMAGE_NORMAL = "RASTER_BIT_IMAGE_NORMAL";
    public static final String CMD_NAME_RASTER_BIT_IMAGE_DOUBLE_WIDTH = "RASTER_BIT_IMAGE_DOUBLE_WIDTH";
    public static final String CMD_NAME_RASTER_BIT_IMAGE_DOUBLE_HEIGHT = "RASTER_BIT_IMAGE_DOUBLE_HEIGHT";
    public static final String CMD_NAME_RASTER_BIT_IMAGE_QUADRUPLE = "RASTER_BIT_IMAGE_QUADRUPLE";
    public static final String CMD_NAME_SELECT_BIT_IMAGE_MODE_8DOT_SINGLE_DENSITY = "SELECT_BIT_IMAGE_MODE_8DOT_SINGLE_DENSITY";
    public static final String CMD_NAME_SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY = "SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY";
    public static final String CMD_NAME_SELECT_BIT_IMAGE_MODE_24DOT_SINGLE_DENSITY = "SELECT_BIT_IMAGE_MODE_24DOT_SINGLE_DENSITY";
    public static final String CMD_NAME_SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY  = "SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY";
    public static final String CMD_NAME_DOUBLE_BYTE_FONT = "DOUBLE_BYTE_FONT";
    public static final String CMD_NAME_SINGLE_BYTE_FONT = "SINGLE_BYTE_FONT";

    public static final String CMD_NAME_INTERNATIONAL_CHARACTER_SET = "INTERNATIONAL_CHARACTER_SET";
    /**
     * The value CHARACTER_CODE_PAGE, not the constant's own name, is the field name that build
     * looks up.
     */
    public static final String CMD_NAME_SET_CODE_PAGE = "CHARACTER_CODE_PAGE";
    public static final String CMD_NAME_PRINT_BOX = "PRINT_BOX";

    public static final String CMD_NAME_ABSOLUTE_VERTICAL_POSITION = "ABSOLUTE_VERTICAL_POSITION";

    public static final String CMD_NAME_PRINT_IN_PAGE_MODE = "PRINT_IN_PAGE_MODE";

    /**
     * Field names are matched letter for letter, so the spellings in these values must stay
     * identical to the field names on the model classes.
     */
    public static final String CMD_NAME_PRINT_DIRECION_LEFT_TO_RIGHT = "PRINT_DIRECION_LEFT_TO_RIGHT";
    public static final String CMD_NAME_PRINT_DIRECION_BOTTOM_TO_TOP = "PRINT_DIRECION_BOTTOM_TO_TOP";
    public static final String CMD_NAME_PRINT_DIRECION_RIGHT_TO_LEFT = "PRINT_DIRECION_RIGHT_TO_LEFT";
    public static final String CMD_NAME_PRINT_DIRECION_TOP_TO_BOTTOM = "PRINT_DIRECION_TOP_TO_BOTTOM";
    public static final String CMD_NAME_CARRIAGE_RETURN = "CARRIAGE_RETURN";
    public static final String CMD_NAME_FORM_FEED = "FORM_FEED";
    public static final String CMD_NAME_CODE_PAGE_437_USA = "CODE_PAGE_437_USA";
    public static final String CMD_NAME_CODE_PAGE_850_MULTILINGUAL = "CODE_PAGE_850_MULTILINGUAL";
    public static final String CMD_NAME_CODE_PAGE_852_LATIN2 = "CODE_PAGE_852_LATIN2";
    public static final String CMD_NAME_CODE_PAGE_860_PORTUGUESE = "CODE_PAGE_860_PORTUGUESE";
    public static final String CMD_NAME_CODE_PAGE_863_CCANADIAN_FRENCH = "CODE_PAGE_863_CCANADIAN_FRENCH";
    public static final String CMD_NAME_CODE_PAGE_865_NORDIC = "CODE_PAGE_865_NORDIC";
    public static final String CMD_NAME_CODE_PAGE_1251_CYRILLIC = "CODE_PAGE_1251_CYRILLIC";
    public static final String CMD_NAME_CODE_PAGE_1252_LATIN1 = "CODE_PAGE_1252_LATIN1";

    public static final String CMD_NAME_PRINTER_ID_MODEL_ID = "PRINTER_ID_MODEL_ID";
    /**
     * The PRINTER_ID arrays share their first two bytes and differ only in the last one; they are
     * held on Builder, while their CMD_NAME_ partners would be looked up on the model class.
     */
    public static final byte[] CMD_PRINTER_ID_MODEL_ID = {0x1d, 0x49, 0x01};
    public static final String CMD_NAME_PRINTER_ID_TYPE_ID  = "PRINTER_ID_TYPE_ID";
    public static final byte[] CMD_PRINTER_ID_TYPE_ID = {0x1d, 0x49, 0x02};
    public static final String CMD_NAME_PRINTER_ID_FEATURE_ID  = "PRINTER_ID_FEATURE_ID";
    public static final byte[] CMD_PRINTER_ID_FEATURE_ID = {0x1d, 0x49, 0x03};
    public static final String CMD_NAME_PRINTER_ID_FIRMWARE_VERSION  = "PRINTER_ID_FIRMWARE_VERSION";
    public static final byte[] CMD_PRINTER_ID_FIRMWARE_VERSION = {0x1d, 0x49, 0x41};
    public static final String CMD_NAME_PRINTER_ID_MANUFACTURER   = "PRINTER_ID_MANUFACTURER";
    public static final byte[] CMD_PRINTER_ID_MANUFACTURER = {0x1d, 0x49, 0x42};
    public static final String CMD_NAME_PRINTER_ID_PRINTER_MODEL   = "PRINTER_ID_PRINTER_MODEL";
    public static final byte[] CMD_PRINTER_ID_PRINTER_MODEL = {0x1d, 0x49, 0x43};
    public static final String CMD_NAME_PRINTER_ID_CODE_PAGE   = "PRINTER_ID_CODE_PAGE";
    public static final byte[] CMD_PRINTER_ID_CODE_PAGE = {0x1d, 0x49, 0x45};
    public static final String CMD_NAME_PRINTER_ID_PRODUCT_SERIAL = "PRINTER_ID_PRODUCT_SERIAL";
    public static final byte[] CMD_PRINTER_ID_PRODUCT_SERIAL = {0x1d, 0x49, 0x44};

    public static final String CMD_NAME_PDF417_HEIGHT = "PDF417_HEIGHT";
    public static final String CMD_NAME_PDF417_WIDTH = "PDF417_WIDTH";

    public static final String CMD_NAME_PDF417_PRINT = "PDF417_PRINT";

    public static final String CMD_NAME_PDF417_COLUMN_NUMBER_AUTO   = "PDF417_COLUMN_NUMBER_AUTO";

    public static final String CMD_NAME_PDF417_ROW_NUMBER_AUTO   = "PDF417_ROW_NUMBER_AUTO";

    public static final String CMD_NAME_PDF417_STORE = "PDF417_STORE";

    public static final String CMD_NAME_PDF417_STORE_PARAMETER = "PDF417_STORE_PARAMETER";

    public static final String CMD_NAME_QR_CODE_ERROR_CORRECTION_LEVEL = "QR_CODE_ERROR_CORRECTION_LEVEL";

    public static final String CMD_NAME_QR_CODE_MODEL1 = "QR_CODE_MODEL1";

    public static final String CMD_NAME_QR_CODE_MODEL2 = "QR_CODE_MODEL2";

    public static final String CMD_NAME_QR_CODE_SIZE = "QR_CODE_SIZE";

    public static final String CMD_NAME_QR_CODE_VERSION = "QR_CODE_VERSION";

    public static final String CMD_NAME_QR_CODE_STORE = "QR_CODE_STORE";

    public static final String CMD_NAME_QR_CODE_STORE_PARAMETER = "QR_CODE_STORE_PARAMETER";

    public static final String CMD_NAME_QR_CODE_PRINT = "QR_CODE_PRINT";

    public static final String CMD_NAME_BAR_CODE_HEIGHT = "BAR_CODE_HEIGHT";
    public static final String CMD_NAME_BAR_CODE_WIDTH = "BAR_CODE_WIDTH";
    public static final String CMD_NAME_HRI_CHARACTERS_NOT_PRINTED = "HRI_CHARACTERS_NOT_PRINTED";
    public static final String CMD_NAME_HRI_CHARACTERS_ABOVE_BAR_CODE = "HRI_CHARACTERS_ABOVE_BAR_CODE";
    public static final String CMD_NAME_HRI_CHARACTERS_BELOW_BAR_CODE = "HRI_CHARACTERS_BELOW_BAR_CODE";
    public static final String CMD_NAME_HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = "HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE";
    public static final String CMD_NAME_BAR_CODE_UPC_A = "BAR_CODE_UPC_A";
    public static final String CMD_NAME_BAR_CODE_UPC_E = "BAR_CODE_UPC_E";
    public static final String CMD_NAME_BAR_CODE_EAN13 = "BAR_CODE_EAN13";
    public static final String CMD_NAME_BAR_CODE_EAN8 = "BAR_CODE_EAN8";
    public static final String CMD_NAME_BAR_CODE_CODE39 = "BAR_CODE_CODE39";
    public static final String CMD_NAME_BAR_CODE_ITF = "BAR_CODE_ITF";
    public static final String CMD_NAME_BAR_CODE_CODABAR = "BAR_CODE_CODABAR";
    public static final String CMD_NAME_BAR_CODE_CODE93 = "BAR_CODE_CODE93";
    public static final String CMD_NAME_BAR_CODE_CODE128 = "BAR_CODE_CODE128";

    /**
     * buildASB passes one of these two names to build, depending on its enable flag.
     */
    public static final String CMD_NAME_ENABLE_ASB = "ENABLE_ASB";
    public static final String CMD_NAME_DISABLE_ASB = "DISABLE_ASB";

    public static final String CMD_NAME_REAL_TIME_PRINTER_STATUS = "REAL_TIME_PRINTER_STATUS";
    public static final String CMD_NAME_REAL_TIME_OFF_LINE_STATUS  = "REAL_TIME_OFF_LINE_STATUS";
    public static final String CMD_NAME_REAL_TIME_ERROR_STATUS  = "REAL_TIME_ERROR_STATUS";
    public static final String CMD_NAME_REAL_TIME_PAPER_ROLL_SENSOR_STATUS = "REAL_TIME_PAPER_ROLL_SENSOR_STATUS";
    /**
     * Of the real-time status commands, only this one has a byte array on Builder; the others are
     * names only.
     */
    public static final byte[] CMD_REAL_TIME_PAPER_ROLL_SENSOR_STATUS  = {0x10, 0x04, 0x04};
    public static final String CMD_NAME_REAL_TIME_TPH_POWER_STATUS  = "REAL_TIME_TPH_POWER_STATUS";
    public static final String CMD_NAME_REAL_TIME_RECEIVE_BUFFER_DATA_SIZE  = "REAL_TIME_RECEIVE_BUFFER_DATA_SIZE";


    public static final String CMD_NAME_SELF_TEST = "SELF_TEST";
    public static final String CMD_NAME_AUTOMATIC_CALIBRATION = "AUTOMATIC_CALIBRATION";

    public static final String CMD_NAME_BLACK_MARK_PAPER_FORMAT = "BLACK_MARK_PAPER_FORMAT";

    /**
     * PARTIAL_CUT is the prefix that buildCutPaper(model, feed) extends by one feed byte, while
     * PARTIAL_CUT_NO_FEED is returned as is by buildCutPaper(model).
     */
    public static final String CMD_NAME_PARTIAL_CUT = "PARTIAL_CUT";
    public static final String CMD_NAME_PARTIAL_CUT_NO_FEED  = "PARTIAL_CUT_NO_FEED";

    public static final String CMD_NAME_CANCEL = "CANCEL";

    public static final String CMD_NAME_DRAWER_CONNECTOR_PIN5 = "DRAWER_CONNECTOR_PIN5";
    public static final String CMD_NAME_DRAWER_CONNECTOR_PIN2 = "DRAWER_CONNECTOR_PIN2";
    public static final String CMD_NAME_DRAWER_CONNECTOR_PIN5_REALTIME = "DRAWER_CONNECTOR_PIN5_REALTIME";
    public static final String CMD_NAME_DRAWER_CONNECTOR_PIN2_REALTIME  = "DRAWER_CONNECTOR_PIN2_REALTIME";
    public static final String CMD_NAME_DRAWER_CONNECTOR_STATUS  = "DRAWER_CONNECTOR_STATUS";

    public static final String CMD_NAME_NV_IMAGE_DEFINITION = "NV_IMAGE_DEFINITION";
    public static final String CMD_NAME_FS_DEFINE_NV_IMAGE = "FS_DEFINE_NV_IMAGE";

    public static final String CMD_NAME_FS_PRINT_NV_IMAGE_NORMAL = "FS_PRINT_NV_IMAGE_NORMAL";
    public static final String CMD_NAME_FS_PRINT_NV_IMAGE_DOUBLE_WIDTH = "FS_PRINT_NV_IMAGE_DOUBLE_WIDTH";
    public static final String CMD_NAME_FS_PRINT_NV_IMAGE_DOUBLE_HEIGHT = "FS_PRINT_NV_IMAGE_DOUBLE_HEIGHT";
    public static final String CMD_NAME_FS_PRINT_NV_IMAGE_QUADRUPLE = "FS_PRINT_NV_IMAGE_QUADRUPLE";

    public static final String CMD_NAME_BPP_100_FIRMWARE_DOWNLOAD_OLD = "BPP_100_FIRMWARE_DOWNLOAD_OLD";
    public static final String CMD_NAME_BPP_100_FIRMWARE_DOWNLOAD_NEW = "BPP_100_FIRMWARE_DOWNLOAD_NEW";

    public static final String CMD_NAME_CODE_PAGE_928_GREEK = "CODE_PAGE_928_GREEK";
    public static final String CMD_NAME_CODE_PAGE_FARSI = "CODE_PAGE_FARSI";
    public static final String CMD_NAME_CODE_PAGE_862_HEBREW_DOS_CODE = "CODE_PAGE_862_HEBREW_DOS_CODE";
    public static final String CMD_NAME_CODE_PAGE_1255_HEBREW_NEW_CODE = "CODE_PAGE_1255_HEBREW_NEW_CODE";
    public static final String CMD_NAME_CODE_PAGE_HEBREW_OLD_CODE = "CODE_PAGE_HEBREW_OLD_CODE";
    public static final String CMD_NAME_CODE_PAGE_855_CYRILLIC = "CODE_PAGE_855_CYRILLIC";
    public static final String CMD_NAME_CODE_PAGE_775_BALTIC = "CODE_PAGE_775_BALTIC";
    public static final String CMD_NAME_CODE_PAGE_737_GREEK = "CODE_PAGE_737_GREEK";
    public static final String CMD_NAME_CODE_PAGE_857_TURKISH = "CODE_PAGE_857_TURKISH";
    public static final String CMD_NAME_CODE_PAGE_858_EURO = "CODE_PAGE_858_EURO";
    public static final String CMD_NAME_CODE_PAGE_864_ARABIC = "CODE_PAGE_864_ARABIC";
    public static final String CMD_NAME_CODE_PAGE_KHMER_CAMBODIA = "CODE_PAGE_KHMER_CAMBODIA";

    public static final String CMD_NAME_CODE_PAGE_KATAKANA  = "CODE_PAGE_KATAKANA";
    public static final String CMD_NAME_CODE_PAGE_THAI16 = "CODE_PAGE_THAI16";
    public static final String CMD_NAME_CODE_PAGE_THAI18 = "CODE_PAGE_THAI18";
    public static final String CMD_NAME_CODE_PAGE_THAI11 = "CODE_PAGE_THAI11";
    public static final String CMD_NAME_CODE_PAGE_THAI14 = "CODE_PAGE_THAI14";
    public static final String CMD_NAME_CODE_PAGE_THAI42 = "CODE_PAGE_THAI42";
    public static final String CMD_NAME_CODE_PAGE_1253_GREEK = "CODE_PAGE_1253_GREEK";
    public static final String CMD_NAME_CODE_PAGE_1254_TURKISH = "CODE_PAGE_1254_TURKISH";
    public static final String CMD_NAME_CODE_PAGE_1257_BALTIC = "CODE_PAGE_1257_BALTIC";
    public static final String CMD_NAME_CODE_PAGE_1258_VIETNAM = "CODE_PAGE_1258_VIETNAM";
    public static final String CMD_NAME_CODE_PAGE_1250_CZECH = "CODE_PAGE_1250_CZECH";
    public static final String CMD_NAME_CODE_PAGE_866_CYRILLIC2 = "CODE_PAGE_866_CYRILLIC2";
    public static final String CMD_NAME_CODE_PAGE_1256_ARB = "CODE_PAGE_1256_ARB";

    public static final String CMD_NAME_BIG5_GB2312 = "BIG5_GB2312";
    public static final String CMD_NAME_KS5601 = "KS5601";
    public static final String CMD_NAME_SHIFT_JIS = "SHIFT_JIS";

    public static final String CMD_NAME_ADJUSTMENT_STARTING_POSITION  = "ADJUSTMENT_STARTING_POSITION";
    public static final String CMD_NAME_ADJUSTMENT_CUTTING_POSITION  = "ADJUSTMENT_CUTTING_POSITION";

    public static final String CMD_NAME_NV_IMAGE_REMOVAL = "NV_IMAGE_REMOVAL";
    public static final String CMD_NAME_NV_IMAGE_ALL_REMOVAL = "NV_IMAGE_ALL_REMOVAL";
    public static final String CMD_NAME_NV_IMAGE_PRINT = "NV_IMAGE_PRINT";
    public static final String CMD_NAME_NV_IMAGE_DEFINITION_FUNCTION = "NV_IMAGE_DEFINITION_FUNCTION";
    public static final String CMD_NAME_NV_IMAGE_PRINT_FOOTER = "NV_IMAGE_PRINT_FOOTER";
    public static final String CMD_NAME_NV_IMAGE_KEY_CODE_LIST = "NV_IMAGE_KEY_CODE_LIST";
    /**
     * Holds the same value as CMD_ACK's single byte, kept as a plain byte rather than an array.
     */
    public static final byte NV_IMAGE_KEY_CODE_LIST_ACK = 0x06;

    public static final String CMD_NAME_BS_MEMORY_SWITCH_SETTING_FUNCTION1 = "BS_MEMORY_SWITCH_SETTING_FUNCTION1";
    public static final String CMD_NAME_BS_MEMORY_SWITCH_SETTING_FUNCTION2 = "BS_MEMORY_SWITCH_SETTING_FUNCTION2";

    public static final byte DRAWER_PIN3_HIGH = 1;

    public static final String CMD_NAME_LABEL_MODE = "LABEL_MODE";
    public static final String CMD_NAME_RECEIPT_MODE = "RECEIPT_MODE";
    public static final String CMD_NAME_STANDARD_MODE = "STANDARD_MODE";

    /**
     * As with the direction names above, these values must match the model fields exactly as
     * spelled.
     */
    public static final String CMD_NAME_KANJI_CHATACTER_OFF = "KANJI_CHATACTER_OFF";
    public static final String CMD_NAME_KANJI_CHATACTER_ON = "KANJI_CHATACTER_ON";

    public static final String CMD_NAME_PRINT_LINE = "PRINT_LINE";

    public static final String CMD_NAME_MEMORY_SWITCH_SETTING_FUNCTION1 = "MEMORY_SWITCH_SETTING_FUNCTION1";
    public static final String CMD_NAME_MEMORY_SWITCH_SETTING_FUNCTION2 = "MEMORY_SWITCH_SETTING_FUNCTION2";
    public static final String CMD_NAME_MEMORY_SWITCH_SETTING_FUNCTION3 = "MEMORY_SWITCH_SETTING_FUNCTION3";
    public static final String CMD_NAME_BS_MEMORY_SWITCH_SETTING_FUNCTION3 = "BS_MEMORY_SWITCH_SETTING_FUNCTION3";

    public static final String CMD_NAME_BS_MEMORY_SWITCH_SETTING_FUNCTION4_2 = "BS_MEMORY_SWITCH_SETTING_FUNCTION4_2";
    public static final String CMD_NAME_BS_MEMORY_SWITCH_SETTING_FUNCTION4_8 = "BS_MEMORY_SWITCH_SETTING_FUNCTION4_8";
    public static final String CMD_NAME_MEMORY_SWITCH_SETTING_FUNCTION4 = "MEMORY_SWITCH_SETTING_FUNCTION4";

    public static final String CMD_NAME_NV_IMAGE_REMAINING_CAPACITY = "NV_IMAGE_REMAINING_CAPACITY";

    /**
     * These are single bytes, not arrays, so build can never return them; no method in this class
     * reads them.
     */
    public static final byte NV_IMAGE_DEFINITION_COLORS_NUMBER = 0x01;
    public static final byte NV_IMAGE_DEFINITION_COLOR1 = 0x31;

    public static final String CMD_NAME_PAGE_MODE = "PAGE_MODE";

    public static final String CMD_NAME_PRINT_AND_FEED = "PRINT_AND_FEED";
    public static final String CMD_NAME_PRINT_AND_FEED_N = "PRINT_AND_FEED_N";

    public static final String CMD_NAME_DISABLE_PRINTER = "DISABLE_PRINTER";
    public static final String CMD_NAME_ENABLE_PRINTER = "ENABLE_PRINTER";
    public static final String CMD_NAME_ENABLE_POWER_SAVING_TIME = "ENABLE_POWER_SAVING_TIME";
    public static final String CMD_NAME_DISABLE_POWER_SAVING_TIME = "DISABLE_POWER_SAVING_TIME";
    public static final String CMD_NAME_GET_POWER_SAVING_TIME_STATUS= "GET_POWER_SAVING_TIME_STATUS";

    //========== End of Model Build Command ==========

    public static final byte[] CMD_ASB_DISABLE = {0x1d, 0x61, 0x00};
    /**
     * The two ASB arrays differ only in their last byte; buildASB does not read either of them.
     */
    public static final byte[] CMD_ASB_ENABLE = {0x1d, 0x61, 0x0f};


    /**
     * Lengths given as plain ints; no method in this class reads them, and nothing checks the
     * arrays that build returns against them.
     */
    public static final int CMD_SIZE_ALIGNMENT = 3;
    public static final int CMD_SIZE_BAR_CODE_PRINT = 3;
    public static final int CMD_SIZE_BAR_CODE_WIDTH = 2;
    public static final int CMD_SIZE_BAR_CODE_HEIGHT = 2;
    public static final int CMD_SIZE_QR_CODE_MODEL = 9;
    public static final int CMD_SIZE_HRI_CHARACTERS_POSITION  = 3;
    public static final int CMD_SIZE_DRAWER_CONNECTOR_PIN = 5;
    public static final int CMD_SIZE_DRAWER_CONNECTOR_PIN_REALTIME = 4;


}
