/*
 * Defines the library's shared values as constants: result codes, connection types and states,
 * message and process codes, code-page and font selectors, barcode and QR parameters, bitmap
 * limits, and bit fields for text attributes and character size. Each value is a static final
 * field that callers compare or combine directly. The int, byte and String fields are compile-time
 * constants, so they are inlined into the code that uses them, and a changed value reaches that
 * code only after it is recompiled. Several groups are meant to line up with one another by number
 * or by index, as noted on each group.
 */
package com.pelribex.printer;

/**
 * Final, so no subclass can add or shadow constants; every member is static and is reached through
 * the class name, for example PrinterConstants.PRINTER_RESULT_OK.
 */
public final class PrinterConstants {

    /**
     * Each constant's ordinal equals the index of its display name in PRINTER_MODEL_NAME: UNKNOWN
     * is 0 and "Unknown", A11_STANDARD is 3 and "A11 Standard", and POS80FE is 5 and "POS80FE".
     * Inserting or reordering constants shifts the ordinals and breaks that match. Index 6 of the
     * name array has no enum constant.
     */
    public enum PRINTER_MODEL {
        UNKNOWN, A7_STANDARD, A8_STANDARD, A11_STANDARD, A11_PRIME, POS80FE
    }
    // *********************************************************************************************
    // General Constants
    // *********************************************************************************************
    public static final int PRINTER_RESULT_OK = 0;
    /**
     * Success is zero and each failure has its own non-zero value, so a test of result !=
     * PRINTER_RESULT_OK catches all four error kinds.
     */
    public static final int PRINTER_RESULT_ERR = 1;
    public static final int PRINTER_RESULT_ERR_NOT_SUPPORTED = 2;
    public static final int PRINTER_RESULT_ERR_INVALID_ARGUMENT = 3;
    public static final int PRINTER_RESULT_ERR_OUT_OF_MEMORY = 4;
    /**
     * Each known connection type is a single distinct bit (1, 2, 4, 8), so types can be OR-ed into
     * one mask and tested with AND without overlap. For example, BLUETOOTH | USB = 5, 5 & USB = 4
     * and 5 & NETWORK = 0. UNKNOWN is zero and sets no bit.
     */
    public static final int PRINTER_TYPE_UNKNOWN = 0;
    public static final int PRINTER_TYPE_BLUETOOTH = 1;
    public static final int PRINTER_TYPE_NETWORK = 2;
    public static final int PRINTER_TYPE_USB = 4;
    public static final int PRINTER_TYPE_SERIAL = 8;
    public static final int PRINTER_STATE_NONE = 0;
    public static final int PRINTER_STATE_CONNECTING = 1;
    public static final int PRINTER_STATE_CONNECTED = 2;
    public static final String PRINTER_USB_PERMISSION = "com.pelribex.printer.USB_PERMISSION";
    public static final String PRINTER_STR_UNKNOWN = "Unknown";
    public static final String PRINTER_MODEL_SERIES[] = { PRINTER_STR_UNKNOWN, "A7", "A8", "A11", "POS80FE", "TP80B" };
    /**
     * PRINTER_MODEL_ID and PRINTER_MODEL_NAME both have seven entries, so an index valid in one is
     * valid in the other, with 0x0000 at index 0 paired with "Unknown". In decimal the IDs are 0,
     * 100, 105, 111, 112, 113 and 114. As arrays, these fields are not compile-time constants, and
     * final fixes only the reference.
     */
    public static final int PRINTER_MODEL_ID[] = { 0x0000, 0x0064, 0x0069, 0x006F, 0x0070, 0x0071, 0x0072};
    /**
     * Entries are positional, and the trailing comments give each index. When adding a model,
     * append it so that existing indexes and the enum ordinals keep their match.
     */
    public static final String PRINTER_MODEL_NAME[] = {
            PRINTER_STR_UNKNOWN,        // 0
            "A7",               // 1
            "A8",               // 2
            "A11 Standard",     // 3
            "A11 PRIME",       // 4
            "POS80FE",          // 5
            "PRT TP80B"         // 6
    };
    
    // ---------------------------------------------------------------------------------------------
    // Send commands and receiving response result.
    // ---------------------------------------------------------------------------------------------
    public static final String PRINTER_KEY_STR_DIRECT_IO = "PRINTER.DIRECT_IO";
    /**
     * Every key starts with "PRINTER." and no two keys in this or the next group are equal, so
     * keys from both groups can share one key space without colliding.
     */
    public static final String PRINTER_KEY_STR_PRINTER_ID = "PRINTER.ID";
    public static final String PRINTER_KEY_STR_CODE_PAGE = "PRINTER.CODE_PAGE";
    public static final String PRINTER_KEY_STR_NV_IMAGE_KEY_CODES = "PRINTER.NV_IMAGE_KEY_CODES";

    // ---------------------------------------------------------------------------------------------
    // Delivery Messages with notifications and application lifecycle updates.
    // ---------------------------------------------------------------------------------------------
    public static final String PRINTER_KEY_STR_TOAST = "PRINTER.TOAST";
    public static final String PRINTER_KEY_STR_DEVICE_HASHCODE = "PRINTER.DEVICE.HASHCODE";
    public static final String PRINTER_KEY_STR_DEVICE_NAME = "PRINTER.DEVICE.NAME";
    public static final String PRINTER_KEY_STR_MONO_PIXELS = "PRINTER.MONO_PIXELS";
    /**
     * Negative, so it can never equal a message code below, since all of those are 0 or greater.
     */
    public static final int PRINTER_MSG_PARAM_UNKNOWN = -1;
    /**
     * Message codes are grouped by range. 0 to 5 are the response tail and connection events, 16
     * and 17 are data transfer, 32 to 49 are device name, toast and bitmap completion, 62 to 79
     * are discovery and device selection, and 95 is a response.
     */
    public static final int PRINTER_MSG_RESPONSE_TAIL = 0;
    public static final int PRINTER_MSG_STATE_CHANGED = 1;
    public static final int PRINTER_MSG_CONN_SUCCEEDED = 2;
    public static final int PRINTER_MSG_CONN_FAILED = 3;
    public static final int PRINTER_MSG_CONN_LOST = 4;
    public static final int PRINTER_MSG_CONN_CLOSED = 5;
    public static final int PRINTER_MSG_DATA_RECEIVED = 16;
    public static final int PRINTER_MSG_DATA_WRITE_COMPLETED = 17;
    public static final int PRINTER_MSG_DEVICE_NAME = 32;
    public static final int PRINTER_MSG_TOAST = 47;
    public static final int PRINTER_MSG_COMPLETE_PROCESS_BITMAP = 49;
    public static final int PRINTER_MSG_DISCOVERY_STARTED = 62;
    /**
     * The device-set codes run from a generic 64 through one code per transport: USB 65, USB
     * serial 66, serial 67, Bluetooth 68, network 69. These differ from the PRINTER_TYPE bit
     * values, so a type number can't be used directly as a message code.
     */
    public static final int PRINTER_MSG_DEVICE_SET = 64;
    public static final int PRINTER_MSG_USB_DEVICE_SET = 65;
    public static final int PRINTER_MSG_USB_SERIAL_DEVICE_SET = 66;
    public static final int PRINTER_MSG_SERIAL_DEVICE_SET = 67;
    public static final int PRINTER_MSG_BLUETOOTH_DEVICE_SET = 68;
    public static final int PRINTER_MSG_NETWORK_DEVICE_SET = 69;
    public static final int PRINTER_MSG_DISCOVERY_FINISHED = 79;
    public static final int PRINTER_MSG_RESPONSE = 95;
    // ---------------- Error messages ----------------
    public static final int PRINTER_MSG_ERROR_INVALID_ARGUMENT = 128;
    /**
     * Error codes run from 128 to 132, while every other message code is at most 95. A check of
     * msg >= PRINTER_MSG_ERROR_INVALID_ARGUMENT therefore separates errors from normal events.
     */
    public static final int PRINTER_MSG_ERROR_OUT_OF_MEMORY = 129;
    public static final int PRINTER_MSG_ERROR_NV_MEMORY_CAPACITY = 130;
    public static final int PRINTER_MSG_ERROR_CLASSES_NOT_FOUND = 131;
    public static final int PRINTER_MSG_ERROR_CMD_NOT_SUPPORTED = 132;

    // *********************************************************************************************
    // Configuration Constants
    // *********************************************************************************************
    public static final int DEFAULT_DISCOVERY_TIMEOUT = 3000;
    public static final int DEFAULT_BUFFER_CAPACITY = 1024;

    // *********************************************************************************************
    // Status Constants
    // *********************************************************************************************
    public static final int PRINTER_STATUS_NORMAL = 0;
    public static final int PRINTER_STATUS_TPH_OVEY_LOW_VOLTAGE = 32;
    public static final int PRINTER_STATUS_PAPER_FED_BY_BUTTON = 8;
    public static final int PRINTER_STATUS_PRINTING_STOPPED = 32;
    public static final int PRINTER_STATUS_PAPER_NEAR_END = 12;
    public static final int PRINTER_STATUS_ERROR_OCCURRED = 64;
    public static final int PRINTER_STATUS_COVER_OPEN = 4;
    public static final int PRINTER_STATUS_PAPER_FED = 64;
    public static final int PRINTER_STATUS_PAPER_NOT_PRESENT = 96;

    // *********************************************************************************************
    // Asynchronous Process Dispatch Constants
    // *********************************************************************************************
    public static final int PRINTER_PROC_NONE = 0;

    /**
     * Each process code from INITIALIZE through UPDATE_FIRMWARE equals the PRINTER_CMD constant of
     * the same name, with AUTO_STATUS_BACK matching SET_AUTO_STATUS_BACK; for example,
     * GET_CODE_PAGE is 8 in both groups. RESPONSE 2 and CONNECTED 22 have no command twin, so
     * change the two groups together.
     */
    public static final int PRINTER_PROC_INITIALIZE = 1;
    public static final int PRINTER_PROC_RESPONSE = 2;
    public static final int PRINTER_PROC_GET_STATUS = 3;
    public static final int PRINTER_PROC_GET_STATUS_OFF_LINE = 4;
    public static final int PRINTER_PROC_GET_STATUS_PAPER_ROLL_SENSOR = 5;
    public static final int PRINTER_PROC_GET_PRINTER_ID = 6;
    /**
     * 7 is given to AUTO_STATUS_BACK further down, so GET_CODE_PAGE jumps to 8. Values 12 to 17
     * and 23 to 31 are unassigned, so scan the whole group before picking a new value.
     */
    public static final int PRINTER_PROC_GET_CODE_PAGE = 8;
    public static final int PRINTER_PROC_EXECUTE_DIRECT_IO = 9;

    public static final int PRINTER_PROC_SET_SINGLE_BYTE_FONT = 10;
    public static final int PRINTER_PROC_SET_DOUBLE_BYTE_FONT = 11;
    public static final int PRINTER_PROC_KICK_OUT_CASH_DRAWER = 32;

    public static final int PRINTER_PROC_AUTO_STATUS_BACK = 7;
    public static final int PRINTER_PROC_GET_NV_IMAGE_KEY_CODES = 18;
    public static final int PRINTER_PROC_DEFINE_NV_IMAGE = 19;
    public static final int PRINTER_PROC_REMOVE_NV_IMAGE = 20;
    public static final int PRINTER_PROC_UPDATE_FIRMWARE = 21;

    public static final int PRINTER_PROC_CONNECTED = 22;


    // *********************************************************************************************
    // Low-Level Control Constants
    // *********************************************************************************************
    public static final int PRINTER_ID_MODEL                    = 0x01;
    public static final int PRINTER_ID_TYPE                     = 0x02;
    public static final int PRINTER_ID_FEATURE                  = 0x03;
    public static final int PRINTER_ID_FIRMWARE_VERSION         = 0x41;
    public static final int PRINTER_ID_MANUFACTURER             = 0x42;
    public static final int PRINTER_ID_PRINTER_MODEL            = 0x43;
    public static final int PRINTER_ID_PRODUCT_SERIAL           = 0x44;
    public static final int PRINTER_ID_CODE_PAGE                = 0x45;

    public static final int PRINTER_HRI_CHARACTER_NOT_PRINTED = 0;
    public static final int PRINTER_HRI_CHARACTERS_ABOVE_BAR_CODE = 1;
    public static final int PRINTER_HRI_CHARACTERS_BELOW_BAR_CODE = 2;
    /**
     * ABOVE_AND_BELOW is 3, the bitwise OR of ABOVE 1 and BELOW 2, while NOT_PRINTED 0 sets
     * neither bit.
     */
    public static final int PRINTER_HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = 3;

    public static final byte PRINTER_CODE_PAGE_437_USA                  = 0x00;
    public static final byte PRINTER_CODE_PAGE_KATAKANA                 = 0x01;
    public static final byte PRINTER_CODE_PAGE_850_MULTILINGUAL         = 0x02;
    public static final byte PRINTER_CODE_PAGE_860_PORTUGUESE           = 0x03;
    public static final byte PRINTER_CODE_PAGE_863_CANADIAN_FRENCH      = 0x04;
    public static final byte PRINTER_CODE_PAGE_865_NORDIC               = 0x05;
    /**
     * Values above 0x7F need the (byte) cast, and in a signed byte 0xfe is -2 and 0xff is -1.
     * Compare against these constants, or mask with & 0xFF, rather than against the int literal
     * 0xff, which a byte never equals.
     */
    public static final byte PRINTER_CODE_PAGE_TCVN3                    = (byte)0xfe;
    public static final byte PRINTER_CODE_PAGE_UNKNOWN                  = (byte)0xff;
    /*
     * Defines for International Character Set
     */
    //  Code Page
    public static final byte PRINTER_CODE_PAGE_852_LATIN2               = 0x12;
    public static final byte PRINTER_CODE_PAGE_858_EURO                 = 0x13;

    public static final byte PRINTER_CODE_PAGE_1252_LATIN1              = 0x10;
    public static final byte PRINTER_CODE_PAGE_866_CYRILLIC2            = 0x11;

    public static final byte PRINTER_CODE_PAGE_862_HEBREW_DOS_CODE      = 0x15;
    public static final byte PRINTER_CODE_PAGE_864_ARABIC               = 0x16;
    public static final byte PRINTER_CODE_PAGE_THAI42                   = 0x17;
    public static final byte PRINTER_CODE_PAGE_1253_GREEK               = 0x18;
    public static final byte PRINTER_CODE_PAGE_1254_TURKISH             = 0x19;
    public static final byte PRINTER_CODE_PAGE_1257_BALTIC              = 0x1A;
    public static final byte PRINTER_CODE_PAGE_FARSI                   = 0x1B;
    public static final byte PRINTER_CODE_PAGE_1251_CYRILLIC            = 0x1C;
    public static final byte PRINTER_CODE_PAGE_737_GREEK                = 0x1D;
    public static final byte PRINTER_CODE_PAGE_775_BALTIC               = 0x1E;
    public static final byte PRINTER_CODE_PAGE_THAI14                   = 0x1F;
    public static final byte PRINTER_CODE_PAGE_1255_HEBREW_NEW_CODE     = 0x21;
    public static final byte PRINTER_CODE_PAGE_THAI11                   = 0x22;
    public static final byte PRINTER_CODE_PAGE_THAI18                   = 0x23;
    public static final byte PRINTER_CODE_PAGE_855_CYRILLIC             = 0x24;
    public static final byte PRINTER_CODE_PAGE_857_TURKISH              = 0x25;
    public static final byte PRINTER_CODE_PAGE_928_GREEK                = 0x26;
    public static final byte PRINTER_CODE_PAGE_THAI16                   = 0x27;
    public static final byte PRINTER_CODE_PAGE_1256_ARABIC              = 0x28;
    public static final byte PRINTER_CODE_PAGE_1258_VIETNAM             = 0x29;
    public static final byte PRINTER_CODE_PAGE_1250_CZECH               = 0x2B;
    public static final byte PRINTER_CODE_PAGE_KHMER_CAMBODIA           = 0x2A;

    /*
     * Defines for DBCS Character Set
     */
    public static final byte PRINTER_FONT_DOUBLE_BYTE_SHIFT_JIS         = 0x7F;
    public static final byte PRINTER_FONT_DOUBLE_BYTE_GB2312             = 0x7E;
    public static final byte PRINTER_FONT_DOUBLE_BYTE_BIG5             = 0x7D;
    public static final byte PRINTER_FONT_DOUBLE_BYTE_KS5601             = 0x7C;

    // * Error Recovery Attributes
    public static final byte PRINTER_AUTO_STATUS_AUTO_RECOVERABLE_ERROR = 0x04;
    public static final byte PRINTER_AUTO_STATUS_COVER_OPEN             = 0x20;
    public static final byte PRINTER_AUTO_STATUS_PAPER_FED              = 0x40;
    public static final byte PRINTER_AUTO_STATUS_UNRECOVERABLE_ERROR    = 0x02;
    public static final byte PRINTER_AUTO_STATUS_NO_PAPER                = 0x0c;
    public static final byte PRINTER_AUTO_STATUS_PAPER_NEAR_END         = 0x03;
    public static final byte PRINTER_AUTO_STATUS_OFF_LINE                = 0x08;

    // Bar Code Definition
    public static final int PRINTER_BAR_CODE_UPC_A                       = 0x41;
    public static final int PRINTER_BAR_CODE_UPC_E                       = 0x42;
    public static final int PRINTER_BAR_CODE_EAN13                       = 0x43;
    public static final int PRINTER_BAR_CODE_EAN8                        = 0x44;
    public static final int PRINTER_BAR_CODE_CODE39                      = 0x45;
    public static final int PRINTER_BAR_CODE_ITF                         = 0x46;
    public static final int PRINTER_BAR_CODE_CODABAR                     = 0x47;
    public static final int PRINTER_BAR_CODE_CODE93                      = 0x48;
    public static final int PRINTER_BAR_CODE_CODE128                     = 0x49;

    // QR Code Definition
    public static final int PRINTER_QR_CODE_MODEL1                  = 0x31 ; // QR Code Model 1
    public static final int PRINTER_QR_CODE_MODEL2                  = 0x32 ; // QR Code Model 2
    public static final int PRINTER_QR_CODE_ERROR_CORRECTION_LEVEL_L    = 0x30 ; // QR Code Error Correction Level L
    public static final int PRINTER_QR_CODE_ERROR_CORRECTION_LEVEL_M    = 0x31 ; // QR Code Error Correction Level M
    public static final int PRINTER_QR_CODE_ERROR_CORRECTION_LEVEL_Q    = 0x32 ; // QR Code Error Correction Level Q
    public static final int PRINTER_QR_CODE_ERROR_CORRECTION_LEVEL_H    = 0x33 ; // QR Code Error Correction Level H


    /*
     * Defines for Cash Drawer
     */
    public static final int PRINTER_CASH_DRAWER_CONNECTOR_PIN_1  = 0x00;  // Position of Command Parameter(Direct I/O)
    public static final int PRINTER_CASH_DRAWER_CONNECTOR_PIN_2  = 0x01;  // Position of Command Parameter(Direct I/O)

    /*
     *  Printer Rendering Direction Defines
     */
    public static final int PRINTER_DIRECTION_0_DEGREE_ROTATION = 0;
    public static final int PRINTER_DIRECTION_90_DEGREE_ROTATION = 1;
    public static final int PRINTER_DIRECTION_180_DEGREE_ROTATION = 2;
    public static final int PRINTER_DIRECTION_270_DEGREE_ROTATION = 3;

    /*
     * Printer Alignment Defines
     */
    public static final int PRINTER_ALIGNMENT_LEFT = 0;
    public static final int PRINTER_ALIGNMENT_CENTER = 1;
    public static final int PRINTER_ALIGNMENT_RIGHT = 2;

    /*
     * Defines for Bitmap Printing
     */
    public static final int PRINTER_BITMAP_WIDTH_FULL = -1 ;
    public static final int PRINTER_BITMAP_WIDTH_NONE = 0 ;

    public static final int PRINTER_BITMAP_MAX_WIDTH = 512;
    public static final int PRINTER_BITMAP_MAX_HEIGHT = 1662;
    public static final int PRINTER_BITMAP_MAX_SIZE = 196480;

    /**
     * In the ESC modes the value equals the dot count in the name, 8 or 24, and GSV0 takes 0, so
     * the three values stay distinct.
     */
    public static final int PRINTER_BITMAP_MODE_GSV0 = 0;
    public static final int PRINTER_BITMAP_MODE_ESC_8DOT = 8;
    public static final int PRINTER_BITMAP_MODE_ESC_24DOT = 24;

    /*
     * Defines for Printer Characteristics
     */
    public static final int PRINTER_SPEED_LOW = 0;
    public static final int PRINTER_SPEED_MEDIUM = 1;
    public static final int PRINTER_SPEED_HIGH = 2;
    public static final int PRINTER_DENSITY_LIGHT = 0;
    public static final int PRINTER_DENSITY_DEFAULT = 1;
    public static final int PRINTER_DENSITY_DARK = 2;

    // Character and String Attribute
    public static final int PRINTER_TEXT_ATTRIBUTE_FONT_A                = 0x00;
    public static final int PRINTER_TEXT_ATTRIBUTE_FONT_B                = 0x01;
    public static final int PRINTER_TEXT_ATTRIBUTE_FONT_C                = 0x02;
    public static final int PRINTER_TEXT_ATTRIBUTE_FONT_MASK             = 0x03;
    public static final int PRINTER_TEXT_ATTRIBUTE_UNDERLINE_1DOT_THICK  = 0x04;
    public static final int PRINTER_TEXT_ATTRIBUTE_UNDERLINE_2DOT_THICK  = 0x08;
    /**
     * 0x04 and 0x08 are levels within one two-bit field, not separate flags. OR-ing both gives
     * 0x0c, the whole mask, which is neither defined thickness.
     */
    public static final int PRINTER_TEXT_ATTRIBUTE_UNDERLINE_MASK        = 0x0c;
    public static final int PRINTER_TEXT_ATTRIBUTE_EMPHASIZED            = 0x10;
    public static final int PRINTER_TEXT_ATTRIBUTE_REVERSE               = 0x20;
    public static final int PRINTER_TEXT_ATTRIBUTE_REVERSE_ORDER         = 0x40;

    // Symbol character font size
    public static final int PRINTER_CHAR_SIZE_HORIZONTAL1               = 0x00;
    public static final int PRINTER_CHAR_SIZE_HORIZONTAL2               = 0x10;
    public static final int PRINTER_CHAR_SIZE_HORIZONTAL3               = 0x20;
    public static final int PRINTER_CHAR_SIZE_HORIZONTAL4               = 0x30;
    public static final int PRINTER_CHAR_SIZE_HORIZONTAL5               = 0x40;
    public static final int PRINTER_CHAR_SIZE_HORIZONTAL6               = 0x50;
    public static final int PRINTER_CHAR_SIZE_HORIZONTAL7               = 0x60;
    public static final int PRINTER_CHAR_SIZE_HORIZONTAL8               = 0x70;
    public static final int PRINTER_CHAR_SIZE_VERTICAL1                 = 0x00;
    public static final int PRINTER_CHAR_SIZE_VERTICAL2                 = 0x01;
    public static final int PRINTER_CHAR_SIZE_VERTICAL3                 = 0x02;
    public static final int PRINTER_CHAR_SIZE_VERTICAL4                 = 0x03;
    public static final int PRINTER_CHAR_SIZE_VERTICAL5                 = 0x04;
    public static final int PRINTER_CHAR_SIZE_VERTICAL6                 = 0x05;
    public static final int PRINTER_CHAR_SIZE_VERTICAL7                 = 0x06;
    public static final int PRINTER_CHAR_SIZE_VERTICAL8                 = 0x07;

    /**
     * 65535 is 0xFFFF, the largest value an unsigned 16-bit count can hold.
     */
    public static final int PRINTER_NV_GRAPHIC_MAX_SIZE = 65535;

    public static final int PRINTER_CMD_INITIALIZE                      = 1;
    public static final int PRINTER_CMD_GET_STATUS                      = 3;
    public static final int PRINTER_CMD_GET_STATUS_OFF_LINE             = 4;
    public static final int PRINTER_CMD_GET_STATUS_PAPER_ROLL_SENSOR    = 5;
    public static final int PRINTER_CMD_GET_PRINTER_ID                  = 6;
    public static final int PRINTER_CMD_SET_AUTO_STATUS_BACK            = 7;
    public static final int PRINTER_CMD_GET_CODE_PAGE                   = 8;
    public static final int PRINTER_CMD_EXECUTE_DIRECT_IO               = 9;

    public static final int PRINTER_CMD_SET_SINGLE_BYTE_FONT            = 10;
    public static final int PRINTER_CMD_SET_DOUBLE_BYTE_FONT            = 11;
    public static final int PRINTER_CMD_KICK_OUT_CASH_DRAWER            = 32;

    public static final int PRINTER_CMD_GET_NV_IMAGE_KEY_CODES          = 18;
    public static final int PRINTER_CMD_DEFINE_NV_IMAGE                 = 19;
    public static final int PRINTER_CMD_REMOVE_NV_IMAGE                 = 20;
    public static final int PRINTER_CMD_UPDATE_FIRMWARE                 = 21;
}
