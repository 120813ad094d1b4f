package com.android.sublcdlibrary;

/**
 * Checked exception that doSendDataToSubLcd declares. The shown code never throws it; failures are
 * logged instead.
 */
public class SubLcdException extends Exception {

  /**
   * Constructs a new com.android.sublcdlibrary.SubLcdException instance.
   */
  public SubLcdException() {
    super();
  }

  /**
   * Constructs a new com.android.sublcdlibrary.SubLcdException instance with the given detail message.
   *
   * @param detailMessage the detail message for this exception
   */
  public SubLcdException(String detailMessage) {
    super(detailMessage);
  }

  /**
   * Constructs a new com.android.sublcdlibrary.SubLcdException instance with the given detail message and cause.
   *
   * @param detailMessage the detail message for this exception
   * @param throwable the cause for this exception
   */
  public SubLcdException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  /**
   * Constructs a new com.android.sublcdlibrary.SubLcdException instance with the given cause and its detail
   * message.
   *
   * @param throwable the cause for this exception
   */
  public SubLcdException(Throwable throwable) {
    super(throwable);
  }
}
