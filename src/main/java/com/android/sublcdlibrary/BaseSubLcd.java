/*
 * Builds framed packets for a secondary display, writes them to the /dev/ak_spi2.0 device node,
 * and reads reply frames back from that node. doSendDataToSubLcd wraps a payload in a six-byte
 * header from doGeneralStartBytes and a three-byte trailer from doGeneralStopBytes. The trailer
 * holds a CRC of the payload from doGetModBusCRC, and writeToFile sends the whole frame in one
 * write. The output stream is shared state: it is opened lazily, then closed and cleared after
 * every write, so each frame reopens the device. The bitmap helpers letterbox an image onto a
 * white 480x800 canvas and JPEG-encode it into a byte array.
 */
package com.android.sublcdlibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * APIs for SubLCD
 */
public class BaseSubLcd implements SubLcdCommon {

  private static final String TAG = BaseSubLcd.class.getName();

  /**
   * Static, so one callback is shared by every instance, and the latest addOnSubCallback call
   * replaces it.
   */
  private static OnSubCallback callback;

  /**
   * Null whenever no frame is being written; openFileOutputStream sets it, and writeToFile and
   * closeFileOutputStream reset it to null.
   */
  private FileOutputStream output;

  /**
   * The frame for an N-byte payload is 6 + N + 3 bytes, so 100 bytes of payload gives a 109-byte
   * write. Errors while building or writing the frame are logged and swallowed, not rethrown.
   */
  @Override public synchronized void doSendDataToSubLcd(byte mCmd, byte[] mBytes)
      throws SubLcdException {
    //some checks before send data
    if (mBytes == null) {
      Log.e(TAG, "doSendDataToSubLCD NoData");
      return;
    }
    openFileOutputStream();

    int size = mBytes.length;
    try {
      byte[] head_bytes = doGeneralStartBytes(mCmd, size);
      byte[] all_tx = {};
      // The CRC covers only the payload, not the header. doGetModBusCRC reverses the payload bits
      // in place and then restores them, so mBytes is unchanged when it is merged below.
      String hex = doGetModBusCRC(mBytes);
      byte[] end_bytes = doGeneralStopBytes(hex);
      Log.d(TAG, "doSendDataToSubLCD hex = " + hex);
      Log.d(TAG, "doSendDataToSubLCD size = " + size);
      all_tx = byteMerger(all_tx, head_bytes);
      all_tx = byteMerger(all_tx, mBytes);
      all_tx = byteMerger(all_tx, end_bytes);
      Log.d(TAG, "doSendDataToSubLCD all_tx size = " + all_tx.length);
      writeToFile(all_tx);
      closeFileOutputStream();
      Log.d(TAG, "doSendDataToSubLCD tail = " + Arrays.toString(end_bytes));
    } catch (Exception e) {
      // Exceptions reaching this catch come from building the frame before writeToFile runs, so
      // the stream opened above is still open and has to be closed here.
      closeFileOutputStream();
      Log.i(TAG, "doSendDataToSubLCD e:" + e.toString());
    }
  }

  public void addOnSubCallback(OnSubCallback call) {
    this.callback = call;
  }

  public void removeSubCallback() {
  }

  /**
   * Reads one frame from the device whenever a broadcast arrives and hands the decoded text to the
   * shared callback. The callback must already be set, because it is called directly.
   */
  private class MyReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      String sb = doReadDataFromSubLCD();
      Log.d(TAG, "doReadDataFromSubLCD sb = " + sb);
      callback.onRecive(sb);
    }
  }

  /**
   * Opens the device only when no stream is held. If opening fails, output stays null and the
   * failure is only printed.
   */
  private void openFileOutputStream() {
    try {
      if (output == null) {
        String url = "/dev/ak_spi2.0";
        output = new FileOutputStream(new File(url));
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  private void closeFileOutputStream() {
    if (output != null) {
      try {
        output.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
      output = null;
    }
  }

  /**
   * Returns a new array holding byte_1 followed by byte_2; neither input is modified.
   */
  private byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
    byte[] byte_3 = new byte[byte_1.length + byte_2.length];
    System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
    System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
    return byte_3;
  }

  private int COMMON_CODE = 0b10101010; // 0xAA is COMMON_CODE

  /**
   * Header: COMMON_CODE, cmd, then the payload size as four bytes.
   */
  private byte[] doGeneralStartBytes(byte cmd, int size) {
    // Example: size 300 is 0x0000012C, so bytes 2 to 5 are 00 00 01 2C, following 0xAA and the
    // command byte.
    byte[] mBytes = new byte[6];
    mBytes[0] = (byte) COMMON_CODE;
    mBytes[1] = cmd;
    int temp = size;
    //Big end mode
    mBytes[2] = (byte) ((temp >> 24) & 0xff);
    mBytes[3] = (byte) ((temp >> 16) & 0xff);
    mBytes[4] = (byte) ((temp >> 8) & 0xff);
    mBytes[5] = (byte) ((temp & 0xff));
    return mBytes;
  }

  //ModBus_CRC
  private String doGetModBusCRC(byte[] mBytes) {
    // Computes a CRC-16 with initial value 0xFFFF and polynomial 0x8005, shifting MSB-first over
    // bit-reversed input bytes, which is equivalent to the reflected Modbus form.
    int temp1 = 0xffff;
    for (int i = 0; i < mBytes.length; i++) {
      mBytes[i] = this.doReverseByte(mBytes[i]);
      temp1 ^= mBytes[i] << 8;
      for (int z = 0; z < 8; z++) {
        // The mask on the next line keeps the register at 16 bits, because both the shift and the
        // sign-extended byte above can set higher bits.
        temp1 = (0x8000 & temp1) != 0 ? (temp1 = temp1 << 1 ^ 0x8005) : temp1 << 1;
        temp1 &= 0xffff;
      }
    }
    // Puts the caller's payload back into its original bit order, undoing the reversal done in the
    // first loop.
    for (int currcode = 0; currcode < mBytes.length; currcode++) {
      mBytes[currcode] = this.doReverseByte(mBytes[currcode]);
    }
    // Reversing each byte and swapping the two bytes reverses all 16 bits of the register, so
    // 0x0001 becomes 0x8000.
    int h = temp1 & 0xff00;
    h >>= 8;
    h = this.doReverseByte((byte) h) & 0xff;
    int l = temp1 & 0x00ff;
    l = this.doReverseByte((byte) l);
    l <<= 8; //Left shift bit
    l |= h;
    // The hex string has no leading zeros, so a CRC of 0x00F2 comes out as "f2";
    // doGeneralStopBytes pads it back to four digits.
    String modbusCRC = Integer.toHexString(l & 0xffff);
    return modbusCRC;
  }

  /**
   * @param: hex
   * @return: the two CRC bytes followed by 0x0A; the hex string is padded with leading zeros
   * @description: General End
   */
  private byte[] doGeneralStopBytes(String hex) {
    // Example: "f2" is padded to "00f2" and becomes 0x00, 0xF2, 0x0A, with the high CRC byte
    // first.
    byte[] general_stop_buf = new byte[3];
    String end = hex;
    while (end.length() < 4) {
      end = "0" + end;
    }
    byte[] end_bytes = doHexStrToBytes(end);
    general_stop_buf[0] = end_bytes[0];
    general_stop_buf[1] = end_bytes[1];
    general_stop_buf[2] = 0x0A;
    return general_stop_buf;
  }

  //Convert HexString to Byte, such as "00F2" to [00,F2]
  private byte[] doHexStrToBytes(String hex) {
    if (hex == null || hex.trim().equals("")) {
      return new byte[0];
    }
    // Expects an even number of hex digits: an odd trailing digit is dropped, and a non-hex pair
    // makes parseInt throw NumberFormatException.
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < hex.length() / 2; i++) {
      String subStr = hex.substring(i * 2, i * 2 + 2);
      bytes[i] = (byte) Integer.parseInt(subStr, 16);
    }
    return bytes;
  }

  /**
   * The stream is closed and cleared after every write, so the next frame reopens the device; on
   * any failure the stream is closed as well.
   */
  private synchronized void writeToFile(byte[] bytes) {
    try {
      if (output == null) {
        openFileOutputStream();
      }
      Log.d(TAG, "writeFile start");
      output.write(bytes);
      Log.d(TAG, "writeFile flush");
      output.flush();
      Log.d(TAG, "writeFile close");
      output.close();
      output = null;
      Log.d(TAG, "writeFile release");
    } catch (Exception e) {
      Log.d(TAG, "writeFile error = " + e);
      closeFileOutputStream();
      e.printStackTrace();
    }
  }

  //Convert Bitmap to Bytes and resize to 480*800
  public byte[] doBitmapToByte(Bitmap bitmap) {
    // Example: a 960x800 bitmap is scaled by 0.5 to 480x400 and centred, with 200 white pixels
    // above and below.
    bitmap = doResizeBitmap(bitmap, 480, 800);
    return doReadBitmatToBytes(bitmap);
  }

  /**
   * bitmapWidth is used as the height of the bitmap. The text is centred horizontally from its
   * measured bounds. Vertically, the baseline is placed so that the middle of the font's
   * top-to-bottom extent lands on the bitmap's centre.
   */
  public static Bitmap doCreateBitmap(String text, int paintWidth, int bitmapWidth, int textSize) {
    TextPaint paint = new TextPaint();
    paint.setTextSize(textSize);
    Paint.FontMetricsInt fm = paint.getFontMetricsInt();
    int text_height = fm.bottom - fm.top;
    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    int text_width = bounds.right - bounds.left;
    Bitmap bitmapText = Bitmap.createBitmap(paintWidth, bitmapWidth, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmapText);
    canvas.drawColor(Color.WHITE);
    canvas.save();
    int x = paintWidth / 2 - text_width / 2;
    int y = bitmapWidth / 2 - (fm.top + fm.bottom) / 2;
    canvas.drawText(text, x, y, paint);
    canvas.restore();
    return bitmapText;
  }

  //fixed Width and Height,Scale the bitmap to show fully
  public Bitmap doResizeBitmap(Bitmap bitmap, int w, int h) {
    Bitmap cur = bitmap;
    int width = cur.getWidth();
    int height = cur.getHeight();
    float wx = (float) w / width;
    float hx = (float) h / height;
    float realS;
    // Taking the smaller ratio makes the whole image fit inside w by h; the other axis gets white
    // padding.
    if (wx > hx) {
      realS = hx;
    } else {
      realS = wx;
    }
    float left = w / 2 - (width * realS) / 2;
    float top = h / 2 - (height * realS) / 2;

    bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(Color.WHITE);
    canvas.save();
    canvas.drawBitmap(doResizeBitmap(cur, realS), left, top, null);
    canvas.restore();
    return bitmap;
  }

  //fixed ratio to scale
  public Bitmap doResizeBitmap(Bitmap bitmap, float s2) {
    Matrix matrix = new Matrix();
    Bitmap cur = bitmap;
    int width = cur.getWidth();
    int height = cur.getHeight();
    matrix.postScale(s2, s2);
    // Passing true asks Android to filter the pixels while scaling.
    bitmap = Bitmap.createBitmap(cur, 0, 0, width, height, matrix, true);
    return bitmap;
  }

  //Convert bitmap to bytes
  public byte[] doReadBitmatToBytes(Bitmap bitmap) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Quality 100 is the highest JPEG setting, but the output is still lossily compressed.
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    return baos.toByteArray();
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
      // Only the bytes returned by this single read are examined, up to 1024.
      len = in.read(b);
      if (len > 0) {
        int receive_start = byteToInteger(b[0]);
        // 0xA1 read as unsigned is 161, and it is compared against the first byte, which is also
        // read as unsigned.
        int SUBLCD_START = byteToInteger((byte) 0xa1);
        Log.e(TAG, "doReadDataFromSubLCD receive_start = " + receive_start);
        Log.e(TAG, "doReadDataFromSubLCD SUBLCD_START = " + SUBLCD_START);
        if (receive_start == SUBLCD_START) {
          // Frame layout: byte 0 is 0xA1, byte 4 is the payload length, and the payload starts at
          // byte 5. Byte 4 is read as unsigned, so lengths of 128 to 255 are kept.
          int data_len = b[4] & 0xFF;
          byte[] data_b = new byte[data_len];
          System.arraycopy(b, 5, data_b, 0, data_len);
          // The payload is decoded with the platform default charset.
          sb.append(new String(data_b, 0, data_len));
        } else {
          Log.e(TAG, "doReadDataFromSubLCD data is incorrect,drop it!");
          // When the start byte does not match, this fixed text is returned in place of a payload.
          sb.append(new String(" data is incorrect"));
        }
      } else {
        Log.e(TAG, "doReadDataFromSubLCD len = " + len);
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
    // Reached only when opening or reading the device throws.
    return "";
  }

  private Integer byteToInteger(Byte b) {
    // Masks the value to 0..255, so (byte) 0xA1, which is -95 as a byte, becomes 161.
    return b & 0xFF;
  }

  // 读取流
  public byte[] doReadByteFromStream(InputStream is) {
    // Reads until end of stream and then closes both streams, including the one the caller passed
    // in. Returns null if anything throws.
    try {
      byte[] temp = new byte[1024];
      int size = 0;
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      while ((size = is.read(temp)) != -1) {
        bos.write(temp, 0, size);
      }
      byte[] usb_byte = bos.toByteArray();
      bos.close();
      is.close();
      return usb_byte;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  // Reverses the bit order of a byte: bit i moves to bit 7 - i
  private byte doReverseByte(byte put) {
    int fin;
    fin = 0;
    // Bits 0 to 3 shift left by 7, 5, 3 and 1, and bits 4 to 7 shift right by 1, 3, 5 and 7. For
    // example, 0x0B (00001011) becomes 0xD0 (11010000).
    for (int i = 0; i < 8; i++) {
      if (i > 3) { // upper bits move down
        fin |= ((1 << i) & put) >> (2 * i - 7);
      } else { // lower bits move up
        fin |= ((1 << i) & put) << (7 - 2 * i);
      }
    }
    return (byte) fin;
  }
}
