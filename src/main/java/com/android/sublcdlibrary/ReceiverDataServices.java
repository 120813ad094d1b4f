/*
 * Android service that watches kernel uevents matching AK_SPI_RX. When one reports READY, it reads
 * the /dev/ak_spi2.0 device node and passes the raw text to a static callback. The observer is
 * registered in onCreate and unregistered in onDestroy. The LocalBinder lets a client in the same
 * process reach the service instance.
 */
package com.android.sublcdlibrary;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.UEventObserver;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Subscribe and process the returned data from the Small Screen
 */
public class ReceiverDataServices extends Service {

  private static final String TAG = ReceiverDataServices.class.getName();

  /**
   * Static and shared by all instances. It is set through setOnSubCallback, and events that arrive
   * while it is null are ignored.
   */
  private static OnSubCallback call;

  public class LocalBinder extends Binder {
    ReceiverDataServices getService() {
      return ReceiverDataServices.this;
    }
  }

  private final IBinder mBinder = new LocalBinder();

  private UEventObserver mEvent;

  @Override public IBinder onBind(Intent intent) {
    return mBinder;
  }

  public static void setOnSubCallback(OnSubCallback callback) {
    call = callback;
  }

  @Override public void onCreate() {
    super.onCreate();
    // The observer keeps running after onCreate returns, because startObserving registers it; it
    // is stopped in onDestroy.
    mEvent = new UEventObserver() {
      @Override public void onUEvent(UEvent event) {
        Log.e(TAG,"onUEvent mEvent");
        final String state = event.get("AK_SPI_RX");
        Log.e(TAG,"onUEvent state = "+state);
        // Any other AK_SPI_RX value, or a missing one that reads as null, is ignored.
        if ("READY".equals(state) && call != null) {
          call.onRecive(doReadDataFromSubLCD());
        }
      }
    };
    mEvent.startObserving("AK_SPI_RX");
  }

  @Override public void onDestroy() {
    if (mEvent != null) {
      mEvent.stopObserving();
      mEvent = null;
    }
    super.onDestroy();
  }

  public static void startCallback() {
  }

  public static void removeCallback() {
  }

  //Read data from SUBLCD
  private synchronized String doReadDataFromSubLCD() {
    FileInputStream in = null;
    String filePath = "/dev/ak_spi2.0";
    StringBuilder sb = new StringBuilder();
    try {
      in = new FileInputStream(filePath);
      int len = 0;
      byte[] b = new byte[1024];
      // Unlike the reader in BaseSubLcd, this one decodes the whole read as text with no
      // start-byte check or length field, using the default charset.
      len = in.read(b);
      if (len > 0) {
        sb.append(new String(b, 0, len));
      } else {
        Log.d(TAG, "doReadDataFromSubLCD len = " + len);
      }
      Log.d(TAG, "doReadDataFromSubLCD sb = " + sb.toString());
      return sb.toString();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return "";
  }
}
