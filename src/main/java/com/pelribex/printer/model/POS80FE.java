/*
 * Holds the raw command bytes and reply bit masks used to drive a POS80FE printer, with no state
 * and no methods, only public static final fields. Many arrays are complete ESC/POS-style commands
 * starting with ESC (0x1B), GS (0x1D), FS (0x1C), DLE (0x10) or BS (0x08) and can be written to
 * the printer as they are. Others stop right after their command letters or declare more bytes
 * than they hold, so the sender must append parameter or data bytes. The single-byte constants are
 * either values to append to such a prefix (character set, code page, character size) or masks to
 * AND with status bytes read back from the printer. The final modifier fixes only each array
 * reference, so writing into an array's elements would change that command for every later sender.
 */
package com.pelribex.printer.model;

/**
 * Command byte sequences and status bit masks for the POS80FE printer.
 */
public final class POS80FE {

	/**
	 * HT, LF, FF, CR and CAN are single ASCII control bytes sent alone, with no ESC or GS prefix
	 * and no parameters.
	 */
	public static final byte[] HORIZONTAL_TAB = { 0x09 };

	public static final byte[] LINE_FEED = { 0x0A };

	public static final byte[] FORM_FEED = { 0x0C };

	public static final byte[] CARRIAGE_RETURN = { 0x0D };

	public static final byte[] CANCEL = { 0x18 };

	/**
	 * These are DLE EOT n real-time status requests, where the trailing n picks which status byte
	 * the printer returns (2 and 4 here); a reply byte can be tested with the masks at the end of
	 * the class.
	 */
	public static final byte[] REAL_TIME_OFF_LINE_STATUS = { 0x10, 0x04, 0x02 };

	public static final byte[] REAL_TIME_PAPER_ROLL_SENSOR_STATUS = { 0x10, 0x04, 0x04 };

	public static final byte[] PRINT_IN_PAGE_MODE = { 0x1B, 0x0C };

	/**
	 * This is a prefix only: ESC SP needs one spacing byte appended before it is sent.
	 */
	public static final byte[] SET_RIGHT_SIDE_CH_SPACING = { 0x1B, 0x20 };

	/**
	 * This is the ESC ! prefix with no mode byte; the three SELECT_FONT arrays below are the same
	 * prefix with mode 0, 1 and 2 already appended.
	 */
	public static final byte[] PRINT_MODE = { 0x1B, 0x21 };

	public static final byte[] SELECT_FONT_A = { 0x1B, 0x21, 0x00 };

	public static final byte[] SELECT_FONT_B = { 0x1B, 0x21, 0x01 };

	public static final byte[] SELECT_FONT_C = { 0x1B, 0x21, 0x02 };

	/**
	 * These start with BS (0x08) rather than ESC and differ only in their last byte, the ASCII
	 * letters 'A', 'B' and 'C' (0x41 to 0x43).
	 */
	public static final byte[] DEVICE_FONT_A = { 0x08, 0x4D, 0x00, 0x41 };

	public static final byte[] DEVICE_FONT_B = { 0x08, 0x4D, 0x00, 0x42 };

	public static final byte[] DEVICE_FONT_C = { 0x08, 0x4D, 0x00, 0x43 };

	/**
	 * For the ESC $ prefix the caller appends the position as two bytes, low byte first, so 300
	 * becomes 0x2C, 0x01 because 300 = 1 * 256 + 44.
	 */
	public static final byte[] ABSOLUTE_POSITION = { 0x1B, 0x24 };

	/**
	 * This is the ESC * prefix without a mode; the four constants after it add mode 0, 1, 32 or
	 * 33, and each still needs the column count bytes and the image columns appended.
	 */
	public static final byte[] SELECT_BIT_IMAGE_MODE = { 0x1B, 0x2A };

	public static final byte[] SELECT_BIT_IMAGE_MODE_8DOT_SINGLE_DENSITY = { 0x1B, 0x2A, 0x00 };

	public static final byte[] SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY = { 0x1B, 0x2A, 0x01 };

	public static final byte[] SELECT_BIT_IMAGE_MODE_24DOT_SINGLE_DENSITY = { 0x1B, 0x2A, 0x20 };

	public static final byte[] SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY = { 0x1B, 0x2A, 0x21 };

	/**
	 * Underline takes ASCII '0', '1', '2' (0x30 to 0x32) as its argument, while emphasized and
	 * double-strike below take binary 0 and 1.
	 */
	public static final byte[] UNDERLINE_OFF = { 0x1B, 0x2D, 0x30 };

	public static final byte[] UNDERLINE_1DOT_THICK = { 0x1B, 0x2D, 0x31 };

	public static final byte[] UNDERLINE_2DOT_THICK = { 0x1B, 0x2D, 0x32 };

	/**
	 * Init Setting Line Spacing<br>
	 * <font color='red'>ESC 2(27,050)</font>
	 */
	public static final byte[] SET_LINE_SPACING_DEFAULT = { 0x1B, 0x32 };

	/**
	 * Setup Line Spacing<br>
	 * <font color='red'>ESC 3 n(27,051,n)</font>
	 */
	public static final byte[] SET_LINE_SPACING = { 0x1B, 0x33 };

	/**
	 * Unlike most toggles here, enable and disable differ in a last byte of 1 and 2 rather than 1
	 * and 0.
	 */
	public static final byte[] ENABLE_PRINTER = { 0x1B, 0x3D, 0x01 };

	public static final byte[] DISABLE_PRINTER = { 0x1B, 0x3D, 0x02 };

	public static final byte[] INITIALIZATION = { 0x1B, 0x40 };

	/**
	 * For the ESC D prefix, tab stop column bytes follow, and in ESC/POS the list is closed by a
	 * 0x00 byte.
	 */
	public static final byte[] SET_HORIZONTAL_TAB = { 0x1B, 0x44 };

	public static final byte[] EMPHASIZED_OFF = { 0x1B, 0x45, 0x00 };

	public static final byte[] EMPHASIZED_ON = { 0x1B, 0x45, 0x01 };

	public static final byte[] DOUBLE_STRIKE_OFF = { 0x1B, 0x47, 0x00 };

	public static final byte[] DOUBLE_STRIKE_ON = { 0x1B, 0x47, 0x01 };

	/**
	 * ESC J needs one feed amount byte after it; PRINT_AND_FEED_N further down already carries a
	 * zero count in its last position.
	 */
	public static final byte[] PRINT_AND_FEED = { 0x1B, 0x4A };

	public static final byte[] PAGE_MODE = { 0x1B, 0x4C };

	/**
	 * This is ESC R with USA (0) already in its last position; the INTERNATIONAL_CHARACTER_SET_
	 * bytes near the end give the other values for that position.
	 */
	public static final byte[] INTERNATIONAL_CHARACTER_SET = { 0x1B, 0x52, 0x00 };

	public static final byte[] STANDARD_MODE = { 0x1B, 0x53 };

	/**
	 * The four ESC T direction arrays share the prefix and differ only in the last byte, 0 to 3.
	 */
	public static final byte[] PRINT_DIRECION_LEFT_TO_RIGHT = { 0x1B, 0x54, 0x00 };

	public static final byte[] PRINT_DIRECION_BOTTOM_TO_TOP = { 0x1B, 0x54, 0x01 };

	public static final byte[] PRINT_DIRECION_RIGHT_TO_LEFT = { 0x1B, 0x54, 0x02 };

	public static final byte[] PRINT_DIRECION_TOP_TO_BOTTOM = { 0x1B, 0x54, 0x03 };

	/**
	 * For the ESC W prefix, eight bytes follow: the x, y, width and height of the area, each as a
	 * low/high byte pair.
	 */
	public static final byte[] PRINT_AREA = { 0x1B, 0x57 };

	/** Set Relative Text Position - Move. */
	public static final byte[] RELATIVE_PRINT_POSITION = { 0x1B, 0x5C, 0x00, 0x00 };

	/** Set Align Left */
	public static final byte[] ALIGNMENT_LEFT = { 0x1B, 0x61, 0x00 };

	/**
	 * Center (1) and right (2) share the ESC a prefix of the left variant above, which uses 0.
	 */
	public static final byte[] ALIGNMENT_CENTER = { 0x1B, 0x61, 0x01 };

	public static final byte[] ALIGNMENT_RIGHT = { 0x1B, 0x61, 0x02 };

	public static final byte[] PRINT_AND_FEED_N = { 0x1B, 0x64, 0x00 };

	/**
	 * In ESC p m t1 t2, m chooses connector pin 2 (0) or pin 5 (1), and both arrays use 0x7F for
	 * the two pulse times t1 and t2.
	 */
	public static final byte[] DRAWER_CONNECTOR_PIN2 = { 0x1B, 0x70, 0x00, 0x7F, 0x7F };

	public static final byte[] DRAWER_CONNECTOR_PIN5 = { 0x1B, 0x70, 0x01, 0x7F, 0x7F };

	/**
	 * The DLE DC4 real-time drawer forms carry function 1 and then the pin choice as their last
	 * byte, with no pulse times.
	 */
	public static final byte[] DRAWER_CONNECTOR_PIN2_REALTIME = { 0x10, 0x14, 0x01, 0x00 };

	public static final byte[] DRAWER_CONNECTOR_PIN5_REALTIME = { 0x10, 0x14, 0x01, 0x01 };

	/**
	 * For the ESC t prefix, append one of the CHARACTER_CODE_PAGE_ bytes defined lower down, for
	 * example 0x10 for the 1252 Latin1 table.
	 */
	public static final byte[] CHARACTER_CODE_PAGE = { 0x1B, 0x74 };

	public static final byte[] UPSIDE_DOWN_OFF = { 0x1B, 0x7B, 0x00 };

	public static final byte[] UPSIDE_DOWN_ON = { 0x1B, 0x7B, 0x01 };

	/**
	 * These are further DLE EOT real-time queries, with n of 5 and 6.
	 */
	public static final byte[] REAL_TIME_TPH_POWER_STATUS = { 0x10, 0x04, 0x05 };

	public static final byte[] REAL_TIME_RECEIVE_BUFFER_DATA_SIZE = { 0x10, 0x04, 0x06 };

	/**
	 * This is GS ! with size 0, normal width and height. The size byte is the OR of one horizontal
	 * and one vertical constant from the end of the class; for example, 3x wide and 2x tall gives
	 * 0x20 | 0x01 = 0x21.
	 */
	public static final byte[] CHARACTER_SIZE = { 0x1D, 0x21, 0x00 };

	public static final byte[] ABSOLUTE_VERTICAL_POSITION = { 0x1D, 0x24 };

	/**
	 * The 0x02, 0x00 pair is the parameter count, low byte first, and it counts exactly the two
	 * bytes 0x01, 0x02 that follow, so the command is complete.
	 */
	public static final byte[] SELF_TEST = { 0x1D, 0x28, 0x41, 0x02, 0x00, 0x01, 0x02 };

	/**
	 * Each GS ( E array carries its own length pair after 0x45: 0x03, 0x00 counts the three bytes
	 * 0x01, 0x49, 0x4E here, and FUNCTION2's 0x04 counts its four, so both are complete.
	 */
	public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION1 = { 0x1D, 0x28, 0x45, 0x03, 0x00,
			0x01, 0x49, 0x4E };

	public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION2 = { 0x1D, 0x28, 0x45, 0x04, 0x00,
			0x02, 0x4F, 0x55, 0x54 };

	/**
	 * FUNCTION3 declares ten bytes (0x0A, 0x00) but holds only the function byte 0x03, so nine
	 * more must be appended before it is sent.
	 */
	public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION3 = { 0x1D, 0x28, 0x45, 0x0A, 0x00,
			0x03 };

	/**
	 * The font and code page selectors are nine bytes each: a lead byte followed by eight ASCII
	 * '0' or '1' characters (0x30, 0x31).
	 */
	public static final byte[] DOUBLE_BYTE_FONT = { 0x02, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
			0x31 };

	public static final byte[] KS5601 = { 0x0C, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31 };

	public static final byte[] BIG5_GB2312 = { 0x0C, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31,
			0x30 };

	public static final byte[] SHIFT_JIS = { 0x0C, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x31, 0x31 };

	public static final byte[] SINGLE_BYTE_FONT = { 0x0C, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
			0x30 };

	/**
	 * These selectors all lead with 0x02 and differ only in which of the eight digit characters
	 * are '1'. They are a separate encoding from the single CHARACTER_CODE_PAGE_ bytes that follow
	 * ESC t.
	 */
	public static final byte[] CODE_PAGE_437_USA = { 0x02, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_KATAKANA = { 0x02, 0x30, 0x30, 0x30, 0x30, 0x31, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_850_MULTILINGUAL = { 0x02, 0x30, 0x30, 0x30, 0x31, 0x30,
			0x30, 0x30, 0x30 };

	public static final byte[] CODE_PAGE_860_PORTUGUESE = { 0x02, 0x30, 0x30, 0x30, 0x31, 0x31,
			0x30, 0x30, 0x30 };

	public static final byte[] CODE_PAGE_863_CCANADIAN_FRENCH = { 0x02, 0x30, 0x30, 0x31, 0x30,
			0x30, 0x30, 0x30, 0x30 };

	public static final byte[] CODE_PAGE_865_NORDIC = { 0x02, 0x30, 0x30, 0x31, 0x30, 0x31, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_1252_LATIN1 = { 0x02, 0x30, 0x30, 0x31, 0x31, 0x30, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_866_CYRILLIC2 = { 0x02, 0x30, 0x30, 0x31, 0x31, 0x31,
			0x30, 0x30, 0x30 };

	public static final byte[] CODE_PAGE_852_LATIN2 = { 0x02, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_858_EURO = { 0x02, 0x30, 0x31, 0x30, 0x30, 0x31, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_862_HEBREW_DOS_CODE = { 0x02, 0x30, 0x31, 0x30, 0x31,
			0x30, 0x30, 0x30, 0x30 };

	public static final byte[] CODE_PAGE_864_ARABIC = { 0x02, 0x30, 0x31, 0x30, 0x31, 0x31, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_THAI42 = { 0x02, 0x30, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30,
			0x30 };

	public static final byte[] CODE_PAGE_1253_GREEK = { 0x02, 0x30, 0x31, 0x31, 0x30, 0x31, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_1254_TURKISH = { 0x02, 0x30, 0x31, 0x31, 0x31, 0x30, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_1257_BALTIC = { 0x02, 0x30, 0x31, 0x31, 0x31, 0x31, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_FARSI = { 0x02, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
			0x30 };

	public static final byte[] CODE_PAGE_1251_CYRILLIC = { 0x02, 0x31, 0x30, 0x30, 0x30, 0x31,
			0x30, 0x30, 0x30 };

	public static final byte[] CODE_PAGE_737_GREEK = { 0x02, 0x31, 0x30, 0x30, 0x31, 0x30, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_775_BALTIC = { 0x02, 0x31, 0x30, 0x30, 0x31, 0x31, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_THAI14 = { 0x02, 0x31, 0x30, 0x31, 0x30, 0x30, 0x30, 0x30,
			0x30 };

	public static final byte[] CODE_PAGE_HEBREW_OLD_CODE = { 0x02, 0x31, 0x30, 0x31, 0x30, 0x31,
			0x30, 0x30, 0x30 };

	public static final byte[] CODE_PAGE_1255_HEBREW_NEW_CODE = { 0x02, 0x31, 0x30, 0x31, 0x31,
			0x30, 0x30, 0x30, 0x30 };

	public static final byte[] CODE_PAGE_THAI11 = { 0x02, 0x31, 0x30, 0x31, 0x31, 0x31, 0x30, 0x30,
			0x30 };

	public static final byte[] CODE_PAGE_THAI18 = { 0x02, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30, 0x30,
			0x30 };

	public static final byte[] CODE_PAGE_855_CYRILLIC = { 0x02, 0x31, 0x31, 0x30, 0x30, 0x31, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_857_TURKISH = { 0x02, 0x31, 0x31, 0x30, 0x31, 0x30, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_928_GREEK = { 0x02, 0x31, 0x31, 0x30, 0x31, 0x31, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_THAI16 = { 0x02, 0x31, 0x31, 0x31, 0x30, 0x30, 0x30, 0x30,
			0x30 };

	public static final byte[] CODE_PAGE_1256_ARB = { 0x02, 0x31, 0x31, 0x31, 0x30, 0x31, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_1258_VIETNAM = { 0x02, 0x31, 0x31, 0x31, 0x31, 0x30, 0x30,
			0x30, 0x30 };

	public static final byte[] CODE_PAGE_KHMER_CAMBODIA = { 0x02, 0x31, 0x31, 0x31, 0x31, 0x31,
			0x30, 0x30, 0x30 };

	/**
	 * The 1250 entry sits apart from the table above and is the only one with a '1' in the sixth
	 * digit position.
	 */
	public static final byte[] CODE_PAGE_1250_CZECH = { 0x02, 0x30, 0x30, 0x31, 0x30, 0x30, 0x31,
			0x30, 0x30 };

	/**
	 * With length 2, this holds the function byte 0x04 plus one value byte that the caller
	 * appends.
	 */
	public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION4 = { 0x1D, 0x28, 0x45, 0x02, 0x00,
			0x04 };

	/**
	 * The GS ( L NV image queries give 0x30 and then a function code; here length 2 covers 0x30,
	 * 0x33 and nothing more is needed.
	 */
	public static final byte[] NV_IMAGE_REMAINING_CAPACITY = { 0x1D, 0x28, 0x4C, 0x02, 0x00, 0x30,
			0x33 };
	/**
	 * Length 4 covers 0x30, 0x40 and the two ASCII letters 'K', 'C' already present, so this is
	 * complete as is.
	 */
	public static final byte[] NV_IMAGE_KEY_CODE_LIST = { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x40,
			0x4B, 0x43 };

	/**
	 * Length 5 counts 0x30, 0x41 and the three bytes after them, so this is complete.
	 */
	public static final byte[] NV_IMAGE_ALL_REMOVAL = { 0x1D, 0x28, 0x4C, 0x05, 0x00, 0x30, 0x41,
			0x43, 0x4C, 0x52 };

	/**
	 * This declares four bytes but holds only two after the length, so the two key code bytes must
	 * be appended.
	 */
	public static final byte[] NV_IMAGE_REMOVAL = { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x42 };

	/**
	 * This bare GS ( L prefix has no length pair, so the sender must compute one from the image
	 * size; the three constants below are values placed after it.
	 */
	public static final byte[] NV_IMAGE_DEFINITION = { 0x1D, 0x28, 0x4C };

	public static final byte NV_IMAGE_DEFINITION_COLORS_NUMBER = 0x01;
	public static final byte NV_IMAGE_DEFINITION_COLOR1 = 0x31;
	public static final byte[] NV_IMAGE_DEFINITION_FUNCTION = { 0x30, 0x43, 0x30 };

	/**
	 * Length 6 counts the 0x30, 0x45 here plus four more bytes the sender appends.
	 */
	public static final byte[] NV_IMAGE_PRINT = { 0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45 };

	/**
	 * This is a single reply byte value, ASCII ACK (0x06), not a command.
	 */
	public static final byte NV_IMAGE_KEY_CODE_LIST_ACK = 0x06;

	public static final byte[] NV_IMAGE_PRINT_FOOTER = { 0x01, 0x01 };

	/**
	 * The PDF417 settings use cn 0x30 and declare length 3, meaning cn, fn and one parameter. The
	 * AUTO pair already ends in parameter 0, while WIDTH and HEIGHT stop after fn and need their
	 * value byte appended.
	 */
	public static final byte[] PDF417_COLUMN_NUMBER_AUTO = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30,
			0x41, 0x00 };

	public static final byte[] PDF417_ROW_NUMBER_AUTO = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x42,
			0x00 };

	public static final byte[] PDF417_WIDTH = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x43 };

	public static final byte[] PDF417_HEIGHT = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x44 };

	/**
	 * For this bare GS ( k store prefix, the length pair is data length + 3 to cover the three
	 * PDF417_STORE_PARAMETER bytes; for example, 20 data bytes give 23, sent as 0x17, 0x00.
	 */
	public static final byte[] PDF417_STORE = { 0x1D, 0x28, 0x6B };

	public static final byte[] PDF417_STORE_PARAMETER = { 0x30, 0x50, 0x30 };

	/**
	 * These print commands are complete: length 3 counts cn, fn 0x51 and the trailing 0x30. Only
	 * cn differs, 0x30 for PDF417 and 0x33 for Data Matrix.
	 */
	public static final byte[] PDF417_PRINT = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x30, 0x51, 0x30 };

	public static final byte[] DATA_MATRIX_PRINT = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x33, 0x51, 0x30 };

	/**
	 * The QR model select has length 4, covering cn 0x31, fn 0x41, the model digit ('1' or '2')
	 * and a final 0, all present.
	 */
	public static final byte[] QR_CODE_MODEL1 = { 0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x31,
			0x00 };

	public static final byte[] QR_CODE_MODEL2 = { 0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32,
			0x00 };

	/**
	 * Size and error correction stop after fn, so each needs one more byte to match its declared
	 * length 3.
	 */
	public static final byte[] QR_CODE_SIZE = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43 };

	public static final byte[] QR_CODE_ERROR_CORRECTION_LEVEL = { 0x1D, 0x28, 0x6B, 0x03, 0x00,
			0x31, 0x45 };

	/**
	 * This is the same bare prefix as PDF417_STORE; the symbol is chosen by
	 * QR_CODE_STORE_PARAMETER's first byte 0x31, and the length is again data length + 3.
	 */
	public static final byte[] QR_CODE_STORE = { 0x1D, 0x28, 0x6B };

	public static final byte[] QR_CODE_STORE_PARAMETER = { 0x31, 0x50, 0x30 };

	public static final byte[] QR_CODE_PRINT = { 0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30 };

	/**
	 * This uses a 0x1F 0x1F lead instead of GS and has no length pair.
	 */
	public static final byte[] QR_CODE_VERSION = { 0x1F, 0x1F, 0x62 };

	public static final byte[] REVERSE_OFF = { 0x1D, 0x42, 0x00 };

	public static final byte[] REVERSE_ON = { 0x1D, 0x42, 0x01 };

	/**
	 * The HRI position values are 0 to 3 in the last byte.
	 */
	public static final byte[] HRI_CHARACTERS_NOT_PRINTED = { 0x1D, 0x48, 0x00 };

	public static final byte[] HRI_CHARACTERS_ABOVE_BAR_CODE = { 0x1D, 0x48, 0x01 };

	public static final byte[] HRI_CHARACTERS_BELOW_BAR_CODE = { 0x1D, 0x48, 0x02 };

	public static final byte[] HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = { 0x1D, 0x48, 0x03 };

	public static final byte[] PRINTER_ID_MODEL_ID = { 0x1D, 0x49, 0x01 };

	public static final byte[] PRINTER_ID_TYPE_ID = { 0x1D, 0x49, 0x02 };

	public static final byte[] PRINTER_ID_FEATURE_ID = { 0x1D, 0x49, 0x03 };

	public static final byte[] PRINTER_ID_FIRMWARE_VERSION = { 0x1D, 0x49, 0x41 };

	public static final byte[] PRINTER_ID_MANUFACTURER = { 0x1D, 0x49, 0x42 };

	public static final byte[] PRINTER_ID_PRINTER_MODEL = { 0x1D, 0x49, 0x43 };

	public static final byte[] PRINTER_ID_CODE_PAGE = { 0x1D, 0x49, 0x45 };

	public static final byte[] PRINTER_ID_PRODUCT_SERIAL = { 0x1D, 0x49, 0x44 };

	/**
	 * For the GS L prefix, the left margin follows as a low byte and then a high byte.
	 */
	public static final byte[] SET_LEFT_MARGIN = { 0x1D, 0x4C };

	/**
	 * This is GS V with function 0x42 (ASCII 'B'), which in ESC/POS expects one more byte giving
	 * the feed before the cut.
	 */
	public static final byte[] PARTIAL_CUT = { 0x1D, 0x56, 0x42 };

	/**
	 * In GS a n, n = 0 switches automatic status back off and n = 1 turns it on.
	 */
	public static final byte[] DISABLE_ASB = { 0x1D, 0x61, 0x00 };

	public static final byte[] ENABLE_ASB = { 0x1D, 0x61, 0x01 };

	/**
	 * <font color='red'>GS h(29,104) [n=height]</font>
	 */
	public static final byte[] BAR_CODE_HEIGHT = { 0x1D, 0x68 };

	/**
	 * These are GS k m barcode prefixes with m from 0x41 to 0x49; in that form ESC/POS expects a
	 * data length byte and then the data.
	 */
	public static final byte[] BAR_CODE_UPC_A = { 0x1D, 0x6B, 0x41 };

	public static final byte[] BAR_CODE_UPC_E = { 0x1D, 0x6B, 0x42 };

	public static final byte[] BAR_CODE_EAN13 = { 0x1D, 0x6B, 0x43 };

	public static final byte[] BAR_CODE_EAN8 = { 0x1D, 0x6B, 0x44 };

	public static final byte[] BAR_CODE_CODE39 = { 0x1D, 0x6B, 0x45 };

	public static final byte[] BAR_CODE_ITF = { 0x1D, 0x6B, 0x46 };

	public static final byte[] BAR_CODE_CODABAR = { 0x1D, 0x6B, 0x47 };

	public static final byte[] BAR_CODE_CODE93 = { 0x1D, 0x6B, 0x48 };

	public static final byte[] BAR_CODE_CODE128 = { 0x1D, 0x6B, 0x49 };

	/**
	 * GS r with n = 2 is a transmit request, so the result is a reply status byte rather than
	 * printed output.
	 */
	public static final byte[] DRAWER_CONNECTOR_STATUS = { 0x1D, 0x72, 0x02 };

	/**
	 * <font color='red'>GS w(29,119) n</font>
	 */
	public static final byte[] BAR_CODE_WIDTH = { 0x1D, 0x77 };

	/**
	 * <font color='red'>FS &(28,038)</font>
	 */
	public static final byte[] KANJI_CHATACTER_ON = { 0x1C, 0x26 };

	/**
	 * FS . pairs with KANJI_CHATACTER_ON above to leave the two-byte mode.
	 */
	public static final byte[] KANJI_CHATACTER_OFF = { 0x1C, 0x2E };

	/**
	 * <font color='red'>ESC i(27,105)</font>
	 */
	public static final byte[] PARTIAL_CUT_NO_FEED = { 0x1B, 0x69 };

	/**
	 * In FS p n m, n is 0x01 and m is ASCII '0' to '3' for normal, double width, double height and
	 * quadruple scale.
	 */
	public static final byte[] FS_PRINT_NV_IMAGE_NORMAL = { 0x1C, 0x70, 0x01, 0x30 };

	public static final byte[] FS_PRINT_NV_IMAGE_DOUBLE_WIDTH = { 0x1C, 0x70, 0x01, 0x31 };

	public static final byte[] FS_PRINT_NV_IMAGE_DOUBLE_HEIGHT = { 0x1C, 0x70, 0x01, 0x32 };

	public static final byte[] FS_PRINT_NV_IMAGE_QUADRUPLE = { 0x1C, 0x70, 0x01, 0x33 };

	/**
	 * This is the FS q prefix with n = 1; the image width, height and data follow.
	 */
	public static final byte[] FS_DEFINE_NV_IMAGE = { 0x1C, 0x71, 0x01 };

	/**
	 * The GS v 0 raster prefixes give the scale mode as binary 0 to 3 in the last byte, unlike FS
	 * p's ASCII digits, and the width bytes, height bytes and rows follow.
	 */
	public static final byte[] RASTER_BIT_IMAGE_NORMAL = { 0x1D, 0x76, 0x30, 0x00 };

	public static final byte[] RASTER_BIT_IMAGE_DOUBLE_WIDTH = { 0x1D, 0x76, 0x30, 0x01 };

	public static final byte[] RASTER_BIT_IMAGE_DOUBLE_HEIGHT = { 0x1D, 0x76, 0x30, 0x02 };

	public static final byte[] RASTER_BIT_IMAGE_QUADRUPLE = { 0x1D, 0x76, 0x30, 0x03 };

	/**
	 * These BS L commands end in the ASCII letters 'A', 'L' and 'R'.
	 */
	public static final byte[] AUTOMATIC_CALIBRATION = { 0x08, 0x4C, 0x41 };
	public static final byte[] LABEL_MODE = { 0x08, 0x4C, 0x4C };
	public static final byte[] RECEIPT_MODE = { 0x08, 0x4C, 0x52 };
	/**
	 * ESC r selects color with ASCII '0' and '1', not binary 0 and 1.
	 */
	public static final byte[] PRINT_COLOR_BLACK = { 0x1B, 0x72, 0x30 };
	public static final byte[] PRINT_COLOR_RED = { 0x1B, 0x72, 0x31 };

	public static final byte[] PRINT_LINE = { 0x1C, 0x44, 0x4C, 0x49, 0x4E, 0x45 }; // "DLINE"

	public static final byte[] PRINT_BOX = { 0x1C, 0x44, 0x42, 0x4F, 0x58 }; // "DBOX"

	/**
	 * Length 4 counts the function byte (1 or 2) and three zero bytes, so both arrays are complete
	 * and send zero values.
	 */
	public static final byte[] ADJUSTMENT_STARTING_POSITION = { 0x1D, 0x28, 0x46, 0x04, 0x00, 0x01,
			0x00, 0x00, 0x00 };

	public static final byte[] ADJUSTMENT_CUTTING_POSITION = { 0x1D, 0x28, 0x46, 0x04, 0x00, 0x02,
			0x00, 0x00, 0x00 };

	/**
	 * This declares length 5 but holds only four bytes after it, so one byte must be appended.
	 */
	public static final byte[] BLACK_MARK_PAPER_FORMAT = { 0x1D, 0x28, 0x46, 0x05, 0x00, 0x70,
			0x00, 0x00, 0x00 };

	/**
	 * These have a BS # lead followed by ASCII letters, and the two variants differ only in that
	 * text.
	 */
	public static final byte[] BPP_100_FIRMWARE_DOWNLOAD_OLD = { 0x08, 0x23, 0x6D, 0x74, 0x6D, 0x73 };

	public static final byte[] BPP_100_FIRMWARE_DOWNLOAD_NEW = { 0x08, 0x23, 0x6D, 0x50, 0x4F, 0x53,
			0x30, 0x30, 0x32 };

	/**
	 * The disable form carries two zero bytes after ASCII '0', while the enable form carries a
	 * single byte 1.
	 */
	public static final byte[] DISABLE_POWER_SAVING_TIME = { 0x08, 0x5E, 0x50, 0x30, 0x00, 0x00 };

	public static final byte[] ENABLE_POWER_SAVING_TIME = { 0x08, 0x5E, 0x50, 0x30,
			(byte) 0x01 };

	public static final byte[] GET_POWER_SAVING_TIME_STATUS = { 0x08, 0x5E, 0x50, 0x31 };

	/**
	 * BS ^ E carries its own length pair. FUNCTION1 and FUNCTION2 declare 1 and are complete;
	 * FUNCTION3 declares 17 (0x11) with one byte present, so 16 must be appended.
	 */
	public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION1 = { 0x08, 0x5E, 0x45, 0x01, 0x00,
			0x01 };

	public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION2 = { 0x08, 0x5E, 0x45, 0x01, 0x00,
			0x02 };

	public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION3 = { 0x08, 0x5E, 0x45, 0x11, 0x00,
			0x03 };

	/**
	 * These declare length 2 and carry both the function byte 4 and its value, 2 or 8.
	 */
	public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_2 = { 0x08, 0x5E, 0x45, 0x02,
			0x00, 0x04, 0x02 };

	public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_8 = { 0x08, 0x5E, 0x45, 0x02,
			0x00, 0x04, 0x08 };

	/**
	 * These are status bit masks to AND with bytes the printer returns. Several share a value:
	 * 0x40 is ASB_PAPER_FED, ASB_AUTOMATICALLY_RECOVERABLE_ERROR, ERROR_OCCURRED and SMPS_MODE, so
	 * which meaning applies depends on which status byte was read.
	 */
	public static final byte ASB_PAPER_FED = (byte) 0x40;
	public static final byte TPH_OVER_HEATING = (byte) 0x04;
	/**
	 * This two-bit mask is 0x20 | 0x40. Testing (b & 0x60) != 0 fires if either bit is set, while
	 * == 0x60 needs both, so the chosen test changes the result.
	 */
	public static final byte PAPER_NOT_PRESENT = (byte) 0x60;
	public static final byte PRINTING_STOPPED = (byte) 0x20;
	/**
	 * These equal the lead byte of the code page selector arrays (0x02) and of the KS5601,
	 * BIG5_GB2312, SHIFT_JIS and SINGLE_BYTE_FONT arrays (0x0C).
	 */
	public static final byte SELECT_SINGLE_BYTE_FONT = (byte) 0x02;
	public static final byte SELECT_DOUBLE_BYTE_FONT = (byte) 0x0C;
	/**
	 * 0x02 + 0x04 + 0x08 + 0x01 = 0x0F, the low four bits; because the terms share no bits, the
	 * sum equals their OR.
	 */
	public static final byte ASB_FIXED = (byte) (0x02 + 0x04 + 0x08 + 0x01);

	public static final byte ASB_AUTOMATICALLY_RECOVERABLE_ERROR = (byte) 0x40;
	public static final byte ASB_UNRECOVERABLE_ERROR = (byte) 0x20;
	public static final byte PRINT_SPEED_DENSITY = (byte) 0x01;

	/**
	 * These are values for the last byte of INTERNATIONAL_CHARACTER_SET (ESC R), running from 0x00
	 * to 0x11 with no gaps.
	 */
	public static final byte INTERNATIONAL_CHARACTER_SET_FRANCE = 0x01;

	public static final byte INTERNATIONAL_CHARACTER_SET_GERMANY = 0x02;

	public static final byte INTERNATIONAL_CHARACTER_SET_UK = 0x03;

	public static final byte INTERNATIONAL_CHARACTER_SET_DENMARK1 = 0x04;

	public static final byte INTERNATIONAL_CHARACTER_SET_USA = 0x00;

	public static final byte INTERNATIONAL_CHARACTER_SET_SWEDEN = 0x05;

	public static final byte INTERNATIONAL_CHARACTER_SET_ITALY = 0x06;

	public static final byte INTERNATIONAL_CHARACTER_SET_SPAIN1 = 0x07;

	public static final byte INTERNATIONAL_CHARACTER_SET_JAPAN = 0x08;

	public static final byte INTERNATIONAL_CHARACTER_SET_NORWAY = 0x09;

	public static final byte INTERNATIONAL_CHARACTER_SET_DENMARK2 = 0x0A;

	public static final byte INTERNATIONAL_CHARACTER_SET_SPAIN2 = 0x0B;

	public static final byte INTERNATIONAL_CHARACTER_SET_LATIN_AMERICA = 0x0C;

	public static final byte INTERNATIONAL_CHARACTER_SET_KOREA = 0x0D;

	public static final byte INTERNATIONAL_CHARACTER_SET_SLOVENIA_CROATIA = 0x0E;

	public static final byte INTERNATIONAL_CHARACTER_SET_CHINA = 0x0F;

	public static final byte INTERNATIONAL_CHARACTER_SET_VIETNAM = 0x10;

	public static final byte INTERNATIONAL_CHARACTER_SET_ARABIA = 0x11;

	/**
	 * These are values for the byte after CHARACTER_CODE_PAGE (ESC t). 0x2F for 1250 sits above
	 * the 0x00 to 0x2A block, and no constant here uses 0x06 to 0x0F, 0x14, 0x20 or 0x2B to 0x2E.
	 */
	public static final byte CHARACTER_CODE_PAGE_1250_CZECH = 0x2F;

	public static final byte CHARACTER_CODE_PAGE_437_USA = 0x00;

	public static final byte CHARACTER_CODE_PAGE_KATAKANA = 0x01;

	public static final byte CHARACTER_CODE_PAGE_850_MULTILINGUAL = 0x02;

	public static final byte CHARACTER_CODE_PAGE_860_PORTUGUESE = 0x03;

	public static final byte CHARACTER_CODE_PAGE_863_CANADIAN_FRENCH = 0x04;

	public static final byte CHARACTER_CODE_PAGE_865_NORDIC = 0x05;

	public static final byte CHARACTER_CODE_PAGE_1252_LATIN1 = 0x10;

	public static final byte CHARACTER_CODE_PAGE_866_CYRILLIC2 = 0x11;

	public static final byte CHARACTER_CODE_PAGE_852_LATIN2 = 0x12;

	public static final byte CHARACTER_CODE_PAGE_858_EURO = 0x13;

	public static final byte CHARACTER_CODE_PAGE_862_HEBREW_DOS_CODE = 0x15;

	public static final byte CHARACTER_CODE_PAGE_864_ARABIC = 0x16;

	public static final byte CHARACTER_CODE_PAGE_THAI42 = 0x17;

	public static final byte CHARACTER_CODE_PAGE_1253_GREEK = 0x18;

	public static final byte CHARACTER_CODE_PAGE_1254_TURKISH = 0x19;

	public static final byte CHARACTER_CODE_PAGE_1257_BALTIC = 0x1A;

	public static final byte CHARACTER_CODE_PAGE_FARSI = 0x1B;

	public static final byte CHARACTER_CODE_PAGE_1251_CYRILLIC = 0x1C;

	public static final byte CHARACTER_CODE_PAGE_737_GREEK = 0x1D;

	public static final byte CHARACTER_CODE_PAGE_775_BALTIC = 0x1E;

	public static final byte CHARACTER_CODE_PAGE_THAI14 = 0x1F;

	public static final byte CHARACTER_CODE_PAGE_1255_HEBREW_NEW_CODE = 0x21;

	public static final byte CHARACTER_CODE_PAGE_THAI11 = 0x22;

	public static final byte CHARACTER_CODE_PAGE_THAI18 = 0x23;

	public static final byte CHARACTER_CODE_PAGE_855_CYRILLIC = 0x24;

	public static final byte CHARACTER_CODE_PAGE_857_TURKISH = 0x25;

	public static final byte CHARACTER_CODE_PAGE_928_GREEK = 0x26;

	public static final byte CHARACTER_CODE_PAGE_THAI16 = 0x27;

	public static final byte CHARACTER_CODE_PAGE_1256_ARABIC = 0x28;

	public static final byte CHARACTER_CODE_PAGE_1258_VIETNAM = 0x29;

	public static final byte CHARACTER_CODE_PAGE_KHMER_CAMBODIA = 0x2A;

	/**
	 * 0xFE and 0xFF need the (byte) cast because they exceed 127, and they read back as -2 and -1,
	 * so compare against the constant rather than an int literal such as 0xFE.
	 */
	public static final byte CHARACTER_CODE_PAGE_TCVN3 = (byte) 0XFE;

	public static final byte USER_CODE_PAGE = (byte) 0xFF;

	public static final byte ERROR_OCCURRED = (byte) 0x40;

	/**
	 * Horizontal factors live in the high nibble as (factor - 1) << 4; for example, 3 times is 2
	 * << 4 = 0x20.
	 */
	public static final byte CHARACTER_SIZE_HORIZONTAL_1TIME = 0x00;

	public static final byte CHARACTER_SIZE_HORIZONTAL_2TIMES = 0x10;

	public static final byte CHARACTER_SIZE_HORIZONTAL_3TIMES = 0x20;

	public static final byte CHARACTER_SIZE_HORIZONTAL_4TIMES = 0x30;

	public static final byte CHARACTER_SIZE_HORIZONTAL_5TIMES = 0x40;

	public static final byte CHARACTER_SIZE_HORIZONTAL_6TIMES = 0x50;

	public static final byte CHARACTER_SIZE_HORIZONTAL_7TIMES = 0x60;

	public static final byte CHARACTER_SIZE_HORIZONTAL_8TIMES = 0x70;

	/**
	 * Vertical factors use the low nibble as factor - 1, so any horizontal and vertical constant
	 * can be ORed without overlap.
	 */
	public static final byte CHARACTER_SIZE_VERTICCAL_1TIME = 0x00;

	public static final byte CHARACTER_SIZE_VERTICCAL_2TIMES = 0x01;

	public static final byte CHARACTER_SIZE_VERTICCAL_3TIMES = 0x02;

	public static final byte CHARACTER_SIZE_VERTICCAL_4TIMES = 0x03;

	public static final byte CHARACTER_SIZE_VERTICCAL_5TIMES = 0x04;

	public static final byte CHARACTER_SIZE_VERTICCAL_6TIMES = 0x05;

	public static final byte CHARACTER_SIZE_VERTICCAL_7TIMES = 0x06;

	public static final byte CHARACTER_SIZE_VERTICCAL_8TIMES = 0x07;

	/**
	 * PAPER_NEAR_END and ASB_NO_PAPER are both 0x0C, bits 2 and 3, which contain COVER_OPEN (0x04)
	 * and PAPER_FED (0x08), so COVER_OPEN's bit alone makes (b & 0x0C) nonzero.
	 */
	public static final byte SMPS_MODE = (byte) 0x40;
	public static final byte DRAWER_PIN3_HIGH = (byte) 0x01;
	public static final byte PAPER_FED = (byte) 0x08;
	public static final byte COVER_OPEN = (byte) 0x04;
	public static final byte PAPER_NEAR_END = (byte) 0x0C;
	public static final byte ASB_COVER_OPEN = (byte) 0x20;
	public static final byte ASB_OFF_LINE = (byte) 0x08;
	public static final byte ASB_NO_PAPER = (byte) 0x0C;
	/**
	 * LOW_VOLTAGE shares 0x20 with ASB_COVER_OPEN, PRINTING_STOPPED and ASB_UNRECOVERABLE_ERROR.
	 */
	public static final byte LOW_VOLTAGE = (byte) 0x20;

}
