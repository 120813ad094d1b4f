package com.android.sublcdlibrary;

/**
 * Sends one command with its payload to the sub-LCD.
 */
public interface SubLcdCommon {

  void doSendDataToSubLcd(byte mCmd, byte[] mBytes) throws SubLcdException;
}
