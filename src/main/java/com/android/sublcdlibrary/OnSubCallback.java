package com.android.sublcdlibrary;

/**
 * Receives what the sub-LCD sends back, read from the device as text.
 */
public interface OnSubCallback {

  void onRecive(String data);
}
