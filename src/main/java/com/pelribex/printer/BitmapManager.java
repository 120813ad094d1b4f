/*
 * Turns an Android Bitmap into printer image bytes. bitmapToPrinterData is the entry point. It
 * scales the bitmap to the target width, keeping the aspect ratio, and flattens it over white into
 * a buffer of 4 bytes per pixel (R, G, B, 0xFF). If dithering is on, it converts that buffer to
 * gray and error-diffuses it in place. It then packs the buffer to 1 bit per dot, either as
 * vertical bands of 8 or 24 dots wrapped in command bytes from Builder, or as plain raster rows.
 * Each helper takes the same width, height and 4-byte pixel layout, so those values must agree
 * across the chain.
 */
package com.pelribex.printer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pelribex.printer.command.Builder;

import java.nio.ByteBuffer;

public final class BitmapManager {

    private static final String TAG = "BitmapManager";


    /**
     * 1도트의 Mono 데이터를 계산한다.
     */
    private static byte getMonoDot(byte r, byte g, byte b, int threshold) {
        boolean isBlack = false;

        // The threshold arrives as a percent and is scaled to 0..255 with integer math; for
        // example, 50 becomes 12750 / 100 = 127.
        threshold = threshold * 255 / 100;

        // A dot is black when any one channel is at or below the scaled threshold, so a strong
        // single colour such as pure red also prints.
        if (byteToInt(r) <= threshold ||
            byteToInt(g) <= threshold ||
            byteToInt(b) <= threshold) {
            isBlack = true;
        }

        return (isBlack) ? (byte) 0x01 : (byte) 0x00;
    }

    /**
     * 비트맵 이미지를 바이트 배열로 변환한다.
     */
    private static byte[] bitmapToBytes(Bitmap src, int width, int height, boolean dither) {
        // Scales to the exact target size. The dither flag is passed through as the filter
        // argument of createScaledBitmap.
        Bitmap scaledSrc = Bitmap.createScaledBitmap(src, width, height, dither);
        // RGB_565 stores 2 bytes per pixel, which the buffer size and the 16-bit decoding further
        // down rely on.
        Bitmap dstBitmap = Bitmap.createBitmap(scaledSrc.getWidth(), scaledSrc.getHeight(), Bitmap.Config.RGB_565);
        Paint drawPaint = new Paint();
        drawPaint.setDither(false);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        Canvas canvas = new Canvas();
        canvas.setBitmap(dstBitmap);
        // Fills the target with white first, so transparent areas of the source come out white and
        // are not treated as black.
        canvas.drawRect(0, 0, width, height, paint);
        canvas.drawBitmap(scaledSrc, 0, 0, drawPaint);

        // createScaledBitmap can hand back the source itself. The scaled bitmap is recycled only
        // when its hashCode differs from the source's.
        if (scaledSrc.hashCode() != src.hashCode()) {
            scaledSrc.recycle();
        }

        // Sized at 2 bytes per pixel to hold exactly the RGB_565 copy.
        ByteBuffer byteBuffer = ByteBuffer.allocate(width * height * 2);
        dstBitmap.copyPixelsToBuffer(byteBuffer);
        if (src.hashCode() != dstBitmap.hashCode()) {
            dstBitmap.recycle();
        }

        // Rewinds after the copy so that remaining() reports the full pixel byte count to
        // byteBufferToBytes.
        byteBuffer.position(0);
        byte[] array = byteBufferToBytes(byteBuffer, byteBuffer.remaining(), width, height);
        byteBuffer.clear();

        return array;
    }

    /**
     * Quantizes a 0..255 gray value. Level 1 and unknown levels give 0 or 255, split at 128. Level
     * 2 snaps to the midpoints 32, 96, 160 and 224 (200 becomes 3 * 64 + 32 = 224). Level 3 snaps
     * to eight midpoints (200 becomes 6 * 32 + 16 = 208).
     */
    private static int getNearest(int c, int maxLevel) {
        int n;
        int s;

        switch (maxLevel) {
            case 1:
                c = ((c < 128) ? 0 : 255);
                break;
            case 2:
                n = (byte) (c / 64);
                s = (n * 64 + 32);
                c = (s < 0) ? (s + 256) : s;
                break;
            case 3:
                n = (byte) (c / 32);
                s = (n * 32 + 16);
                c = (s < 0) ? (s + 256) : s;
                break;
            default:
                c = (c < 128) ? 0 : 255;
                break;
        }

        // Masks the result to the unsigned 0..255 range that callers store back into bytes.
        return c & 0x0ff;
    }

    /**
     * ByteBuffer 를 Byte 배열로 변환한다.
     */
    private static byte[] byteBufferToBytes(ByteBuffer buffer, int length, int width, int height) {
        // Expands each 2-byte RGB_565 pixel into 4 output bytes. The output array is sized width *
        // height * 4, so length must be width * height * 2.
        int p = 0;
        int rgb;
        byte[] srcBuf = new byte[width * height * 4];

        for (int i = 0; i < length; i += 2) {
            // Reads each pixel with the byte at i + 1 as the high byte, so the low byte comes
            // first in the buffer.
            rgb = word(buffer.get(i + 1), buffer.get(i));
            srcBuf[p++] = (byte) colorR(rgb);    // R
            srcBuf[p++] = (byte) colorG(rgb);    // G
            srcBuf[p++] = (byte) colorB(rgb);    // B
            // The fourth byte is a constant 0xFF. The converters below skip it and read only the
            // first three bytes.
            srcBuf[p++] = (byte) 0xFF;
        }

        return srcBuf;
    }

    private static void convertToGray(byte[] buffer, int width, int height, boolean histogram) {
        int y;
        int i;
        int j;
        int v;
        int index = 0;
        int[] hist = new int[256];

        for (i = 0; i < height; i++) {
            for (j = 0; j < width; j++) {
                index = (i * width + j) * 4;
                // Weighted luminance of R, G and B. The weights add up to 1, so the result stays
                // within 0..255.
                v = (int) (byteToInt(buffer[index]) * 0.2125 +
                           byteToInt(buffer[index + 1]) * 0.7154 +
                           byteToInt(buffer[index + 2]) * 0.0721);
                buffer[index + 1] = buffer[index] = (byte) v;
                buffer[index + 2] = buffer[index];
                // Counts how often each gray value occurs, for the optional equalization pass.
                hist[buffer[index] & 0xFF]++;
            }
        }

        if (histogram) {
            // Equalization turns the histogram into a running total and maps each value to
            // round(255 / pixelCount * total). With 100 pixels and a running total of 50, a value
            // becomes round(127.5) = 128.
            float n = (float) (255.0 / (width * height));
            for (i = 1; i < 256; i++) {
                hist[i] += hist[i - 1];
            }

            for (i = 0; i < height; i++) {
                for (j = 0; j < width; j++) {
                    index = (i * width + j) * 4;
                    y = Math.round(n * hist[buffer[index] & 0xFF]);
                    if (y > 255) {
                        y = 255;
                    }
                    buffer[index + 2] = buffer[index + 1] = buffer[index] = (byte) y;
                }
            }
        }
    }

    /**
     * Error diffusion runs only on the first byte of each pixel, which the gray pass has made
     * equal to G and B. Each pixel is quantized with getNearest, and the difference between its
     * value and the quantized one is pushed onto neighbours that are not yet processed. Every
     * neighbour's new value is clamped to 0..255.
     */
    private static void makeDiffusionImageData(byte[] buffer, int width, int height, int maxLevel) {
        int x;
        int c;
        int i;
        int j;
        double d;

        for (i = 0; i < height; i++) {
            for (j = 0; j < width; j++) {
                int index = (i * width + j) * 4;

                // 가장 가까운 레벨로 양자화하고 오차를 구한다.
                c = getNearest(byteToInt(buffer[index]), maxLevel);

                // The error is taken from the value before quantizing. For example, 100 at level 1
                // becomes 0, so the error is +100 and the right neighbour gains 53.75.
                x = byteToInt(buffer[index]) - c;

                buffer[index] = (byte) c;

                // 오른쪽
                if (j + 1 < width) {
                    // Weights used: 0.5375 to the right, 0.1875 down-left, 0.3125 straight down
                    // and 0.0625 down-right. A neighbour of 150 receiving +53.75 ends up at
                    // round(203.75) = 204.
                    index = (i * width + (j + 1)) * 4;
                    d = byteToInt(buffer[index]) + x * 0.5375;
                    if (d < 0) {
                        buffer[index] = 0;
                    } else if (d >= 0 && d < 255) {
                        buffer[index] = (byte) Math.round(d);
                    } else {
                        buffer[index] = (byte) 255;
                    }
                }

                if (i + 1 < height) {
                    // 왼쪽 아래
                    if (j - 1 > 0) {
                        // The down-left target is written only when j - 1 > 0, that is for columns
                        // 2 and up.
                        index = ((i + 1) * width + (j - 1)) * 4;
                        d = byteToInt(buffer[index]) + x * 0.1875;
                        if (d < 0) {
                            buffer[index] = 0;
                        } else if (d >= 0 && d < 255) {
                            buffer[index] = (byte) Math.round(d);
                        } else {
                            buffer[index] = (byte) 255;
                        }
                    }

                    // 아래
                    index = ((i + 1) * width + j) * 4;
                    d = byteToInt(buffer[index]) + x * 0.3125;
                    if (d < 0) {
                        buffer[index] = 0;
                    } else if (d >= 0 && d < 255) {
                        buffer[index] = (byte) Math.round(d);
                    } else {
                        buffer[index] = (byte) 255;
                    }

                    // 오른쪽 아래
                    if (j + 1 < width) {
                        index = ((i + 1) * width + (j + 1)) * 4;
                        d = byteToInt(buffer[index]) + x * 0.0625;
                        if (d < 0) {
                            buffer[index] = 0;
                        } else if (d >= 0 && d < 255) {
                            buffer[index] = (byte) Math.round(d);
                        } else {
                            buffer[index] = (byte) 255;
                        }
                    }
                }

                // 양자화된 값을 R, G, B 에 기록한다.
                index = (i * width + j) * 4;
                // A neighbour's G and B keep stale values until that pixel's own turn comes, when
                // all three are overwritten with its quantized level here.
                buffer[index] = (byte) c;
                buffer[index + 1] = (byte) c;
                buffer[index + 2] = (byte) c;
            }
        }
    }

    /**
     * Height that keeps the aspect ratio at the target width, with the fraction truncated. A
     * 400x300 bitmap at width 576 gives 1.44 * 300 = 432.
     */
    public static int getBitmapHeight(Bitmap btMap, int targetWidth) {
        double xzoom = (double) targetWidth / btMap.getWidth();
        return (int) (xzoom * btMap.getHeight());
    }

    /**
     * Rounds up to whole bytes: 576 gives 72 and 580 gives 73.
     */
    public static int bytesOfWidth(int targetWidth) {
        return (targetWidth / 8) + ((targetWidth % 8 != 0) ? 1 : 0);
    }


    /**
     * Expects srcData laid out as 4 bytes per pixel over targetWidth x height. It returns null if
     * Builder yields no bytes for either command name.
     */
    public static byte[] makeMonoImageData(String makeName, byte[] srcData, int targetWidth, int height, int threshold, int nSlice) {
        // Number of bands, rounded up. For example, height 50 with nSlice 24 gives 3 bands.
        int slice = height / nSlice + ((height % nSlice == 0) ? 0 : 1);
        int bytePerSlice = (nSlice / 8);

        // Each band holds 5 header bytes, targetWidth * bytePerSlice data bytes and 3 trailer
        // bytes, which makes the +8.
        byte[] dest = new byte[(targetWidth * bytePerSlice + 8) * slice];

        byte[] dotData = new byte[nSlice];    // 1도트 정보를 저장할 버퍼
        byte[] header = null;

        switch (nSlice) {
            case 8:
                header = Builder.build(makeName, "SELECT_BIT_IMAGE_MODE_8DOT_DOUBLE_DENSITY");
                break;
            case 24:
                header = Builder.build(makeName, "SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY");
                break;
            default:
                header = Builder.build(makeName, "SELECT_BIT_IMAGE_MODE_24DOT_DOUBLE_DENSITY");
                break;
        }

        if (header == null) {
            return null;
        }

        byte[] restore = Builder.build(makeName, "PRINT_AND_FEED");
        if (restore == null) {
            return null;
        }

        int p = 0;
        for (int y = 0; y < height; y += nSlice) {
            dest[p++] = header[0];
            dest[p++] = header[1];
            dest[p++] = header[2];
            // After the first 3 header bytes comes the dot width as a low byte then a high byte.
            // For example, 576 is written as 64 and then 2.
            dest[p++] = (byte) (targetWidth % 256);
            dest[p++] = (byte) (targetWidth / 256);

            for (int x = 0; x < targetWidth; x++) {
                int offset, pos;

                // 1도트 정보를 생성한다.
                for (int n = 0; n < nSlice; n++) {
                    // Rows past the image bottom in the last band are filled with white (0) dots.
                    if ((y + n) < height) {
                        offset = ((y + n) * targetWidth + x) * 4;
                        dotData[n] = getMonoDot(srcData[offset], srcData[offset + 1], srcData[offset + 2], threshold);
                    } else {
                        dotData[n] = (byte) 0x00;
                    }
                }

                // 1bit 타입으로 변환한다.
                for (int bit = 0; bit < bytePerSlice; bit++) {
                    pos = bit * 8;
                    // Packs 8 vertically adjacent dots into one byte, with the topmost dot in the
                    // most significant bit.
                    dest[p++] = (byte) ((dotData[pos + 0] == 0x01 ?
                            0x80 : 0x00) |
                                                ((dotData[pos + 1] == 0x01) ?
                                                        0x40 : 0x00) |
                                                ((dotData[pos + 2] == 0x01) ?
                                                        0x20 : 0x00) |
                                                ((dotData[pos + 3] == 0x01) ?
                                                        0x10 : 0x00) |
                                                ((dotData[pos + 4] == 0x01) ?
                                                        0x08 : 0x00) |
                                                ((dotData[pos + 5] == 0x01) ?
                                                        0x04 : 0x00) |
                                                ((dotData[pos + 6] == 0x01) ?
                                                        0x02 : 0x00) |
                                                ((dotData[pos + 7] == 0x01) ?
                                                        0x01 : 0x00));
                }
            }

            // Each band ends with the first two bytes of the PRINT_AND_FEED command, followed by
            // nSlice.
            dest[p++] = restore[0];
            dest[p++] = restore[1];
            dest[p++] = (byte) nSlice;
        }

        return dest;
    }

    /**
     * Mono 모드로 출력할 Gsv 데이터를 생성한다.
     */
    public static byte[] makeMonoGsvData(String makeName, byte[] pixelsBuffer, int width, int height, int threshold, boolean headerGenerate) {
        byte monoBuffer[];
        boolean isBlack;
        // Each row is padded to whole bytes, so the buffer is bytes-per-row times height, plus an
        // 8-byte header when one is requested.
        int nbytes = bytesOfWidth(width);            // 가로 1라인의 byte 수
        int align = nbytes * height;

        if (headerGenerate) {
            monoBuffer = new byte[align + 8];

            byte[] image = Builder.build(makeName, "RASTER_BIT_IMAGE_NORMAL");

            monoBuffer[0] = image[0];
            monoBuffer[1] = image[1];
            monoBuffer[2] = image[2];
            monoBuffer[3] = image[3];

            // The header is 4 command bytes from Builder, then the bytes per row and the height,
            // each written as a low byte then a high byte.
            monoBuffer[4] = (byte) (nbytes % 256);
            monoBuffer[5] = (byte) (nbytes / 256);
            monoBuffer[6] = (byte) (height % 256);
            monoBuffer[7] = (byte) (height / 256);

        } else {
            monoBuffer = new byte[align];
        }

        int p = (headerGenerate) ? 8 : 0;
        int bits = 0;
        for (int y = 0; y < height; y++) {
            bits = 0;
            for (int x = 0; x < width; x++) {
                int offset = (y * width + x) * 4;

                int r = byteToInt(pixelsBuffer[offset]);
                int g = byteToInt(pixelsBuffer[offset + 1]);
                int b = byteToInt(pixelsBuffer[offset + 2]);

                isBlack = false; /* 기본적으로 흰색으로 인식한다. */

                // Unlike getMonoDot, a channel here counts as black only when it is strictly below
                // the scaled level. A threshold of 0 makes every pixel black.
                int level = (int) (threshold * 255.0 / 100.0);        // 임계치를 255 값에 대한 상대 값으로 계산한다.
                if ((threshold == 0) || (r < level) || (g < level) || (b < level)) {
                    isBlack = true;
                }

                // The buffer starts zeroed and each bit is set at most once, so adding here has
                // the same effect as OR. Pixel x lands in bit 7 - x % 8.
                monoBuffer[p] = (byte) (byteToInt(monoBuffer[p]) + ((isBlack ? 1 : 0) << (7 - (x % 8))));
                if (bits == 7) {
                    bits = 0;
                    p++;
                } else {
                    bits++;
                }
            }

            // Skips the rest of a partly filled last byte. For width 10, a row uses 2 bytes and
            // the next row starts on a fresh byte.
            if (bits != 0) {
                p++;
            }
        }

        return monoBuffer;
    }

    public static byte[] bitmapToPrinterData(String makeName, Bitmap srcBmp, int targetWidth, int threshold, int nSlice, boolean dither) {
        boolean gray = false;
        int nLevels = 2;

        // A threshold of 10000 or more is a flag. It turns on histogram equalization and two-level
        // quantization, and the remainder is the real threshold: 10050 means equalization with a
        // threshold of 50.
        if (threshold >= 10000) {
            gray = true;
            nLevels = 1;
            threshold -= 10000;
        }

        // A threshold of 0 is raised to 1, so makeMonoGsvData never takes its all-black branch
        // when called from here.
        if (threshold == 0) {
            threshold = 1;
        }

        int height = getBitmapHeight(srcBmp, targetWidth);

        byte[] buffer;

        // Without dithering, the scaled RGB values go straight to thresholding. With dithering,
        // nLevels 2 leaves four gray levels, which the threshold then splits into black and white.
        if (dither) {
            buffer = bitmapToBytes(srcBmp, targetWidth, height, true);
            convertToGray(buffer, targetWidth, height, gray);
            makeDiffusionImageData(buffer, targetWidth, height, nLevels);
        } else {
            buffer = bitmapToBytes(srcBmp, targetWidth, height, false);
        }

        byte[] dataBuff;
        // A slice of 8 or 24 selects banded output. Any other value, including 0, selects raster
        // rows with no header.
        if (nSlice == 0) {
            dataBuff = makeMonoGsvData(makeName, buffer, targetWidth, height, threshold, false);
        } else {
            switch (nSlice) {
                case 8:
                case 24:
                    dataBuff = makeMonoImageData(makeName, buffer, targetWidth, height, threshold, nSlice);
                    break;

                default:
                    dataBuff = makeMonoGsvData(makeName, buffer, targetWidth, height, threshold, false);
                    break;
            }
        }

        return dataBuff;

    }

    /**
     * Reads a signed Java byte as unsigned 0..255.
     */
    private static int byteToInt(byte b) {
        return b & 0x0ff;
    }

    /**
     * Moves the 5-bit blue value to the top of a byte and adds 4, so the range runs from 4 to 252.
     */
    private static int colorB(int rgb) {
        return ((rgb & 0x001f) << 3) + 4;
    }

    /**
     * Moves the 6-bit green value to the top of a byte and adds 2, so the range runs from 2 to
     * 254.
     */
    private static int colorG(int rgb) {
        return ((rgb & 0x07e0) >> 3) + 2;
    }

    /**
     * Moves the 5-bit red value to the top of a byte and adds 4. Black therefore decodes to 4, 2,
     * 4 and not to 0.
     */
    private static int colorR(int rgb) {
        return ((rgb & 0xf800) >> 8) + 4;
    }

    /**
     * Joins two bytes into an unsigned 16-bit value, with the high byte first in the argument
     * list.
     */
    private static int word(byte indexHi, byte indexLo) {
        return ((indexHi & 0x000000FF) << 8) | (indexLo & 0x000000FF);
    }
}
