package com.pelribex.printer.model;

/**
 * Byte sequences to be written to the printer as they are. Every array is a single shared
 * instance, so code must copy a sequence before changing it or appending to it. Otherwise the
 * change alters the command for all later callers.
 */
public final class PrinterCommands {

  //--------------------------------------------------------------------------------------------------
  // Printer Commands
  //--------------------------------------------------------------------------------------------------
  public static final byte[] HORIZONTAL_TAB = {0x09};
  public static final byte[] LINE_FEED = {0x0A};
  public static final byte[] FORM_FEED = {0x0C};
  public static final byte[] CARRIAGE_RETURN = {0x0D};
  public static final byte[] CANCEL = {0x18};

  public static final byte[] REAL_TIME_OFF_LINE_STATUS = {0x10, 0x04, 0x02};
  public static final byte[] REAL_TIME_PAPER_ROLL_SENSOR_STATUS = {0x10, 0x04, 0x04};

  public static final byte[] PRINT_IN_PAGE_MODE = {0x1B, 0x0C};
  public static final byte[] SET_RIGHT_SIDE_CH_SPACING = {0x1B, 0x20};
  /**
   * Prefix only: the caller must append the mode byte. SELECT_FONT_A to SELECT_FONT_C are this
   * prefix with the byte already added.
   */
  public static final byte[] PRINT_MODE = {0x1B, 0x21};
  public static final byte[] SELECT_FONT_A = {0x1B, 0x21, 0x00};
  public static final byte[] SELECT_FONT_B = {0x1B, 0x21, 0x01};
  public static final byte[] SELECT_FONT_C = {0x1B, 0x21, 0x02};
  /**
   * Prefix only: the position bytes the caller supplies are not part of this array.
   */
  public static final byte[] ABSOLUTE_POSITION = {0x1B, 0x24};
  /**
   * Prefix only. The SELECT_BIT_IMAGE_MODE_* arrays below add the mode byte, and the caller still
   * supplies the image header and data.
   */
  public static final byte[] SELECT_BIT_IMAGE_MODE = {0x1B, 0x2A};
  public static final byte[] SELECT_BIT_IMAGE_MODE_8DOT_SINGLE_DENSITY = {0x1B, 0x2A, 0x00};
  public static final byte[] SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY = {0x1B, 0x2A, 0x01};
  public static final byte[] SELECT_BIT_IMAGE_MODE_24DOT_SINGLE_DENSITY = {0x1B, 0x2A, 0x20};
  public static final byte[] SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY = {0x1B, 0x2A, 0x21};
  public static final byte[] UNDERLINE_OFF = {0x1B, 0x2D, 0x30};
  public static final byte[] UNDERLINE_1DOT_THICK = {0x1B, 0x2D, 0x31};
  public static final byte[] UNDERLINE_2DOT_THICK = {0x1B, 0x2D, 0x32};
  /**
   * Unlike SET_LINE_SPACING, this sequence is complete and takes no further byte.
   */
  public static final byte[] SET_LINE_SPACING_DEFAULT = {0x1B, 0x32};
  /**
   * Prefix only: the caller appends the spacing byte.
   */
  public static final byte[] SET_LINE_SPACING = {0x1B, 0x33};
  public static final byte[] ENABLE_PRINTER = {0x1B, 0x3D, 0x01};
  public static final byte[] DISABLE_PRINTER = {0x1B, 0x3D, 0x02};
  public static final byte[] INITIALIZATION = {0x1B, 0x40};
  public static final byte[] SET_HORIZONTAL_TAB = {0x1B, 0x44};
  public static final byte[] EMPHASIZED_OFF = {0x1B, 0x45, 0x00};
  public static final byte[] EMPHASIZED_ON = {0x1B, 0x45, 0x01};
  public static final byte[] DOUBLE_STRIKE_OFF = {0x1B, 0x47, 0x00};
  public static final byte[] DOUBLE_STRIKE_ON = {0x1B, 0x47, 0x01};
  /**
   * Prefix only: the caller appends the feed amount.
   */
  public static final byte[] PRINT_AND_FEED = {0x1B, 0x4A};
  public static final byte[] PAGE_MODE = {0x1B, 0x4C};
  public static final byte[] INTERNATIONAL_CHARACTER_SET = {0x1B, 0x52, 0x00};
  public static final byte[] STANDARD_MODE = {0x1B, 0x53};
  public static final byte[] PRINT_DIRECION_LEFT_TO_RIGHT = {0x1B, 0x54, 0x00};
  public static final byte[] PRINT_DIRECION_BOTTOM_TO_TOP = {0x1B, 0x54, 0x01};
  public static final byte[] PRINT_DIRECION_RIGHT_TO_LEFT = {0x1B, 0x54, 0x02};
  public static final byte[] PRINT_DIRECION_TOP_TO_BOTTOM = {0x1B, 0x54, 0x03};
  public static final byte[] PRINT_AREA = {0x1B, 0x57};
  /**
   * Carries two trailing zero bytes. A caller that sets a real offset must overwrite them in a
   * copy, not in this shared array.
   */
  public static final byte[] RELATIVE_PRINT_POSITION = {0x1B, 0x5C, 0x00, 0x00};
  public static final byte[] ALIGNMENT_LEFT = {0x1B, 0x61, 0x00};
  public static final byte[] ALIGNMENT_CENTER = {0x1B, 0x61, 0x01};
  public static final byte[] ALIGNMENT_RIGHT = {0x1B, 0x61, 0x02};
  /**
   * The last byte is a zero count. To feed n lines, copy the array and change that byte.
   */
  public static final byte[] PRINT_AND_FEED_N = {0x1B, 0x64, 0x00};
  public static final byte[] PARTIAL_CUT_NO_FEED = {0x1B, 0x69};
  public static final byte[] DRAWER_CONNECTOR_PIN2 = {0x1B, 0x70, 0x00, 0x7F, 0x7F};
  public static final byte[] DRAWER_CONNECTOR_PIN5 = {0x1B, 0x70, 0x01, 0x7F, 0x7F};
  public static final byte[] DRAWER_CONNECTOR_PIN2_REALTIME = {0x10, 0x14, 0x01, 0x00};
  public static final byte[] DRAWER_CONNECTOR_PIN5_REALTIME = {0x10, 0x14, 0x01, 0x01};
  public static final byte[] UPSIDE_DOWN_OFF = {0x1B, 0x7B, 0x00};
  public static final byte[] UPSIDE_DOWN_ON = {0x1B, 0x7B, 0x01};
  public static final byte[] FS_PRINT_NV_IMAGE_NORMAL = {0x1C, 0x70, 0x01, 0x30};
  public static final byte[] FS_PRINT_NV_IMAGE_DOUBLE_WIDTH = {0x1C, 0x70, 0x01, 0x31};
  public static final byte[] FS_PRINT_NV_IMAGE_DOUBLE_HEIGHT = {0x1C, 0x70, 0x01, 0x32};
  public static final byte[] FS_PRINT_NV_IMAGE_QUADRUPLE = {0x1C, 0x70, 0x01, 0x33};
  public static final byte[] FS_DEFINE_NV_IMAGE = {0x1C, 0x71, 0x01};
  /**
   * Prefix only. The caller appends one size byte built from the CHARACTER_SIZE_HORIZONTAL_* and
   * CHARACTER_SIZE_VERTICCAL_* values joined with a bitwise OR.
   */
  public static final byte[] CHARACTER_SIZE = {0x1D, 0x21};
  public static final byte[] ABSOLUTE_VERTICAL_POSITION = {0x1D, 0x24};
  public static final byte[] REVERSE_OFF = {0x1D, 0x42, 0x00};
  public static final byte[] REVERSE_ON = {0x1D, 0x42, 0x01};
  public static final byte[] HRI_CHARACTERS_NOT_PRINTED = {0x1D, 0x48, 0x00};
  public static final byte[] HRI_CHARACTERS_ABOVE_BAR_CODE = {0x1D, 0x48, 0x01};
  public static final byte[] HRI_CHARACTERS_BELOW_BAR_CODE = {0x1D, 0x48, 0x02};
  public static final byte[] HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = {0x1D, 0x48, 0x03};
  public static final byte[] PRINTER_ID_MODEL_ID = {0x1D, 0x49, 0x01};
  public static final byte[] PRINTER_ID_TYPE_ID = {0x1D, 0x49, 0x02};
  public static final byte[] PRINTER_ID_FEATURE_ID = {0x1D, 0x49, 0x03};
  public static final byte[] PRINTER_ID_FIRMWARE_VERSION = {0x1D, 0x49, 0x41};
  public static final byte[] PRINTER_ID_MANUFACTURER = {0x1D, 0x49, 0x42};
  public static final byte[] PRINTER_ID_PRINTER_MODEL = {0x1D, 0x49, 0x43};
  public static final byte[] PRINTER_ID_PRODUCT_SERIAL = {0x1D, 0x49, 0x44};
  public static final byte[] SET_LEFT_MARGIN = {0x1D, 0x4C};
  public static final byte[] PARTIAL_CUT = {0x1D, 0x56, 0x42};
  /**
   * Prefix only: the caller appends the height byte. BAR_CODE_WIDTH follows the same rule.
   */
  public static final byte[] BAR_CODE_HEIGHT = {0x1D, 0x68};
  /**
   * Each BAR_CODE_* array already holds the symbology byte. The caller appends the data that
   * follows.
   */
  public static final byte[] BAR_CODE_UPC_A = {0x1D, 0x6B, 0x41};
  public static final byte[] BAR_CODE_UPC_E = {0x1D, 0x6B, 0x42};
  public static final byte[] BAR_CODE_EAN13 = {0x1D, 0x6B, 0x43};
  public static final byte[] BAR_CODE_EAN8 = {0x1D, 0x6B, 0x44};
  public static final byte[] BAR_CODE_CODE39 = {0x1D, 0x6B, 0x45};
  public static final byte[] BAR_CODE_ITF = {0x1D, 0x6B, 0x46};
  public static final byte[] BAR_CODE_CODABAR = {0x1D, 0x6B, 0x47};
  public static final byte[] BAR_CODE_CODE93 = {0x1D, 0x6B, 0x48};
  public static final byte[] BAR_CODE_CODE128 = {0x1D, 0x6B, 0x49};
  public static final byte[] DRAWER_CONNECTOR_STATUS = {0x1D, 0x72, 0x02};
  public static final byte[] RASTER_BIT_IMAGE_NORMAL = {0x1D, 0x76, 0x30, 0x00};
  public static final byte[] RASTER_BIT_IMAGE_DOUBLE_WIDTH = {0x1D, 0x76, 0x30, 0x01};
  public static final byte[] RASTER_BIT_IMAGE_DOUBLE_HEIGHT = {0x1D, 0x76, 0x30, 0x02};
  public static final byte[] RASTER_BIT_IMAGE_QUADRUPLE = {0x1D, 0x76, 0x30, 0x03};
  public static final byte[] AUTOMATIC_CALIBRATION = {0x08, 0x4C, 0x41};
  public static final byte[] LABEL_MODE = {0x08, 0x4C, 0x4C};
  public static final byte[] RECEIPT_MODE = {0x08, 0x4C, 0x52};
  public static final byte[] BAR_CODE_WIDTH = {0x1D, 0x77};
  public static final byte[] PRINT_COLOR_BLACK = {0x1B, 0x72, 0x30};
  public static final byte[] PRINT_COLOR_RED = {0x1B, 0x72, 0x31};
  public static final byte[] PRINT_LINE = {0x1C, 0x44, 0x4C, 0x49, 0x4E, 0x45};
  public static final byte[] PRINT_BOX = {0x1C, 0x44, 0x42, 0x4F, 0x58};

  /**
   * The fourth and fifth bytes, 0x04 0x00, match the four bytes that follow (01 00 00 00) when
   * read as a low-byte-first count. Keep that count in step if the tail changes.
   */
  public static final byte[] ADJUSTMENT_STARTING_POSITION = {0x1D, 0x28, 0x46, 0x04, 0x00, 0x01, 0x00, 0x00, 0x00};
  public static final byte[] ADJUSTMENT_CUTTING_POSITION = {0x1D, 0x28, 0x46, 0x04, 0x00, 0x02, 0x00, 0x00, 0x00};
  public static final byte[] BLACK_MARK_PAPER_FORMAT = {0x1D, 0x28, 0x46, 0x05, 0x00, 0x70, 0x00, 0x00, 0x00};
  public static final byte[] BPP_100_FIRMWARE_DOWNLOAD_OLD = {0x08, 0x23, 0x6D, 0x74, 0x6D, 0x73};
  public static final byte[] BPP_100_FIRMWARE_DOWNLOAD_NEW = {0x08, 0x23, 0x6D, 0x50, 0x4F, 0x53, 0x30, 0x30, 0x32};
  public static final byte[] DISABLE_POWER_SAVING_TIME = {0x08, 0x5E, 0x50, 0x30, 0x00, 0x00};
  public static final byte[] ENABLE_POWER_SAVING_TIME = {0x08, 0x5E, 0x50, 0x30, 0x01};
  public static final byte[] GET_POWER_SAVING_TIME_STATUS = {0x08, 0x5E, 0x50, 0x31};

  public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION1 = {0x08, 0x5E, 0x45, 0x01, 0x00, 0x01};
  public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION2 = {0x08, 0x5E, 0x45, 0x01, 0x00, 0x02};
  public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION3 = {0x08, 0x5E, 0x45, 0x11, 0x00, 0x03};
  public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_2 = {0x08, 0x5E, 0x45, 0x02, 0x00, 0x04, 0x02};
  public static final byte[] BS_MEMORY_SWITCH_SETTING_FUNCTION4_8 = {0x08, 0x5E, 0x45, 0x02, 0x00, 0x04, 0x08};

  //--------------------------------------------------------------------------------------------------
  // Character Size (Horizontal)
  //--------------------------------------------------------------------------------------------------
  public static final byte CHARACTER_SIZE_HORIZONTAL_1TIME = 0x00;
  /**
   * The horizontal factor lives in the high nibble. Combine it with a vertical value, for example
   * 2 times wide (0x10) OR 3 times tall (0x02) gives 0x12.
   */
  public static final byte CHARACTER_SIZE_HORIZONTAL_2TIMES = 0x10;
  public static final byte CHARACTER_SIZE_HORIZONTAL_3TIMES = 0x20;
  public static final byte CHARACTER_SIZE_HORIZONTAL_4TIMES = 0x30;
  public static final byte CHARACTER_SIZE_HORIZONTAL_5TIMES = 0x40;
  public static final byte CHARACTER_SIZE_HORIZONTAL_6TIMES = 0x50;
  public static final byte CHARACTER_SIZE_HORIZONTAL_7TIMES = 0x60;
  public static final byte CHARACTER_SIZE_HORIZONTAL_8TIMES = 0x70;

  //--------------------------------------------------------------------------------------------------
  // Character Size (Vertical)
  //--------------------------------------------------------------------------------------------------
  public static final byte CHARACTER_SIZE_VERTICCAL_1TIME = 0x00;
  /**
   * The vertical factor lives in the low nibble, 0 to 7 for 1 to 8 times. This is why it does not
   * clash with the horizontal values.
   */
  public static final byte CHARACTER_SIZE_VERTICCAL_2TIMES = 0x01;
  public static final byte CHARACTER_SIZE_VERTICCAL_3TIMES = 0x02;
  public static final byte CHARACTER_SIZE_VERTICCAL_4TIMES = 0x03;
  public static final byte CHARACTER_SIZE_VERTICCAL_5TIMES = 0x04;
  public static final byte CHARACTER_SIZE_VERTICCAL_6TIMES = 0x05;
  public static final byte CHARACTER_SIZE_VERTICCAL_7TIMES = 0x06;
  public static final byte CHARACTER_SIZE_VERTICCAL_8TIMES = 0x07;

  //--------------------------------------------------------------------------------------------------
  // Status Information (Cash drawer)
  //--------------------------------------------------------------------------------------------------
  public static final byte DRAWER_PIN3_HIGH = 0x01;

  //--------------------------------------------------------------------------------------------------
  // Status Information (Printer Status)
  //--------------------------------------------------------------------------------------------------
  public static final byte COVER_OPEN = 0x04;
  /**
   * The masks in this group are tested against the same status byte with a bitwise AND.
   */
  public static final byte PAPER_FED = 0x08;
  /**
   * 0x0C is 0x04 | 0x08, so it overlaps both masks above. Use (b & PAPER_NEAR_END) ==
   * PAPER_NEAR_END when both bits must be set. A plain non-zero test also matches when only one
   * bit is set.
   */
  public static final byte PAPER_NEAR_END = 0x0C;

  //--------------------------------------------------------------------------------------------------
  // Status Information (Error Information)
  //--------------------------------------------------------------------------------------------------
  public static final byte ERROR_OCCURRED = 0x40;

  //--------------------------------------------------------------------------------------------------
  // Status Information (Error Information for AutoRecovery)
  //--------------------------------------------------------------------------------------------------
  public static final byte PRINTING_STOPPED = 0x20;
  /**
   * 0x60 is 0x40 | 0x20, so it overlaps PRINTING_STOPPED and ERROR_OCCURRED. Test with (b & mask)
   * == mask when both bits must be set.
   */
  public static final byte PAPER_NOT_PRESENT = 0x60;

  //--------------------------------------------------------------------------------------------------
  // Status Information (Sensor Information)
  //--------------------------------------------------------------------------------------------------
  public static final byte TPH_OVER_HEATING = 0x04;
  public static final byte LOW_VOLTAGE = 0x20;
  public static final byte SMPS_MODE = 0x40;

  //--------------------------------------------------------------------------------------------------
  // International Character Sets
  //--------------------------------------------------------------------------------------------------
  public static final byte INTERNATIONAL_CHARACTER_SET_USA = 0x00;
  public static final byte INTERNATIONAL_CHARACTER_SET_FRANCE = 0x01;
  public static final byte INTERNATIONAL_CHARACTER_SET_GERMANY = 0x02;
  public static final byte INTERNATIONAL_CHARACTER_SET_UK = 0x03;
  public static final byte INTERNATIONAL_CHARACTER_SET_DENMARK1 = 0x04;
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
}
