package it.brasabex.utilslibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.ByteBuffer;

/**
 * Converts an Android Bitmap into printer image bytes, either column slices or raster rows.
 */
final class BitmapManager {

	private static final String TAG = "BitmapManager";

	/**
	 * Header of the raster bit image command, followed by width in bytes and height as
	 * little-endian pairs.
	 */
	public static final byte[] RESTER_BIT_NORMAL = { 0x1d, 0x76, 0x30, 0x00 };
	public static final byte[] ALLIGNAMENT_CENTER = { 0x1B, 0x61, 0x01 };

	/**
	 * Returns 1 (print) unless all three channels exceed grayLevel percent of 255. Example:
	 * grayLevel 50 gives threshold 127.
	 */
	private static byte getMonoDot(byte R, byte G, byte B, int grayLevel) {

		int value = grayLevel*255/100;

		if (byteToInt(R) > value && byteToInt(G) > value
				&& byteToInt(B) > value)
			return 0;
		else
			return 1;
	}
	
	private static byte[] bitmapToBytes(Bitmap bitmap, int widthBmp,
			int heightBmp, boolean isBWDither) {

		// Scaled and drawn over a white RGB_565 canvas so transparent areas come out white rather
		// than black.
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, widthBmp, heightBmp, isBWDither);
		Bitmap rgb565Bitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
				Bitmap.Config.RGB_565);

		Paint paint = new Paint();
		paint.setDither(false);
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		Canvas canvas = new Canvas();
		canvas.setBitmap(rgb565Bitmap);
		canvas.drawRect(0.0F, 0.0F, widthBmp, heightBmp, backgroundPaint);
		canvas.drawBitmap(scaledBitmap, 0, 0, paint);

		if (scaledBitmap.hashCode() != bitmap.hashCode()) {
			scaledBitmap.recycle();
		}

		// Two bytes per pixel because the target bitmap is RGB_565.
		ByteBuffer byteBuffer = ByteBuffer.allocate(widthBmp * heightBmp * 2);
		rgb565Bitmap.copyPixelsToBuffer(byteBuffer);

		if (bitmap.hashCode() != rgb565Bitmap.hashCode()) {
			rgb565Bitmap.recycle();
		}

		byteBuffer.position(0);
		// Expands to four bytes per pixel (R, G, B, 255) so later stages can index pixels as k*4.
		byte data[] = byteBufferToBytes(byteBuffer, byteBuffer.remaining(),
				widthBmp, heightBmp);
		byteBuffer.clear();

		return data;
	}

	private static int byteToInt(byte b) {
		return b & 0xff;
	}

	private static int word(byte byte2, byte byte1) {
		return ((byte2 & 0xff) << 8) | (byte1 & 0xff);
	}

	private static int colorR(int word) {
		// Rebuilds 8-bit channels from 565 fields; the small added constant centres the value
		// inside the lost low bits.
		return 4 + ((word & 63488) >> 8);
	}

	private static int colorG(int word) {
		return 2 + ((word & 2016) >> 3);
	}

	private static int colorB(int word) {
		return 4 + ((word & 31) << 3);
	}

	private static byte[] byteBufferToBytes(ByteBuffer byteBuffer, int length,
			int widthBmp, int heightBmp) {
		byte data[] = new byte[widthBmp * heightBmp * 4];
		int index = 0; // index of byte[] data
		for (int index2 = 0; index2 < length; index2 += 2) {
			// Pixels are read little-endian: the second byte holds the high part of the 565 word.
			int word = word(byteBuffer.get(index2 + 1), byteBuffer.get(index2));
			data[index] = (byte) colorR(word);
			data[index + 1] = (byte) colorG(word);
			data[index + 2] = (byte) colorB(word);
			data[index + 3] = (byte) -1;
			index += 4;
		}
		return data;
	}

	/**
	 * Mode 2 quantizes to 4 levels (32, 96, ...), mode 3 to 8 levels, anything else to black or
	 * white at 128.
	 */
	private static int getNearest(int intArg, int color) {
		switch (color) {
		case 2:
			return (byte) (intArg / 64) * 64 + 32;
		case 3:
			return (byte) (intArg / 32) * 32 + 16;
		default:
			if (intArg < 128)
				return 0;
			return 255;
		}
	}

	/**
	 * Converts RGBA pixel data to grayscale, optionally equalizing the
	 * histogram.
	 *
	 * @param data
	 * @param widthBmp
	 * @param heightBmp
	 * @param equalize  true to apply histogram equalization
	 */
	private static void convertToGray(byte data[], int widthBmp, int heightBmp,
			boolean equalize) {
		int histo[] = new int[256];
		for (int y = 0; y < heightBmp; y++) {
			for (int x = 0; x < widthBmp; x++) {
				int index = (y * widthBmp + x) * 4;
				// Weighted luminance; the result is written back into R, G and B so later stages
				// may read any channel.
				int gray = (int) (byteToInt(data[index]) * 0.2125
						+ byteToInt(data[index + 1]) * 0.7154 + byteToInt(data[index + 2]) * 0.0721);
				data[index + 1] = (data[index] = (byte) gray);
				data[index + 2] = data[index];
				histo[gray & 0xff]++;
			}
		}
		if (!equalize)
			return;

		// Scales the cumulative histogram into 0..255. Example: 100x100 pixels gives 255/10000 per
		// count.
		float scale = (float) (255.0 / (widthBmp * heightBmp));
		for (int i = 1; i < 256; i++)
			histo[i] = (histo[i] + histo[i - 1]);

		for (int m = 0; m < heightBmp; m++) {
			for (int n = 0; n < widthBmp; n++) {
				int index = (m * widthBmp + n) * 4;
				byte level = (byte) Math.round(histo[data[index] & 0xff] * scale);
				if (level > 255)
					level = -1;
				data[index] = level;
				data[index + 1] = level;
				data[index + 2] = data[index];
			}
		}
	}

	/**
	 * Applies error diffusion dithering to grayscale pixel data.
	 *
	 * @param data
	 *                        The grayscale RGBA data, modified in place.
	 * @param widthBmp
	 *                       The bitmap width
	 * @param heightBmp
	 *                      The bitmap height
	 * @param used
	 *                       The quantization mode passed to getNearest.
	 * 
	 */
	private static void makeDiffusionImageData(byte[] data, int widthBmp,
			int heightBmp, int used) {
		double d = 0.0;
		byte nearest = 0;
		int index = 0;
		int gray = 0;
		// Error is spread right, below-left, below and below-right; each neighbour is clamped to
		// 0..255 before storing.
		for (int y = 0; y < heightBmp; y++) {
			for (int x = 0; x < widthBmp; x++) {
				int pixel = (y * widthBmp + x) * 4;
				gray = byteToInt(data[pixel]);
				nearest = (byte) getNearest(gray, used);
				int error = gray - byteToInt(nearest);
				data[pixel] = nearest;
				if (x + 1 < widthBmp) {
					index = (y * widthBmp + (x + 1)) * 4;
					d = byteToInt(data[index]) + error * 0.5375;
					if (d < 0)
						data[index] = 0;
					else if (d >= 0 && d < 255) {
						data[index] = (byte) Math.round(d);
					} else {
						data[index] = -1;
					}
				}
				// The condition x - 1 > 0 skips column 0 as well, so pixels at x = 1 never pass
				// error to the lower-left.
				if (y + 1 < heightBmp && x - 1 > 0) {
					index = ((y + 1) * widthBmp + (x - 1)) * 4;
					d = byteToInt(data[index]) + error * 0.1875;
					if (d < 0)
						data[index] = 0;
					else if (d >= 0 && d < 255)
						data[index] = (byte) Math.round(d);
					else
						data[index] = -1;
				}
				if (y + 1 < heightBmp) {
					index = ((y + 1) * widthBmp + x) * 4;
					d = byteToInt(data[index]) + error * 0.3125;
					if (d < 0)
						data[index] = 0;
					else if (d >= 0 && d < 255)
						data[index] = (byte) Math.round(d);
					else
						data[index] = -1;
				}
				if (y + 1 < heightBmp && x + 1 < widthBmp) {
					index = ((y + 1) * widthBmp + (x + 1)) * 4;
					d = byteToInt(data[index]) + error * 0.0625;
					if (d < 0)
						data[index] = 0;
					else if (d >= 0 && d < 255)
						data[index] = (byte) Math.round(d);
					else
						data[index] = -1;
				}
				data[pixel] = nearest;
				data[pixel + 1] = nearest;
				data[pixel + 2] = nearest;
			}

		}
	}

	/**
	 * Height of the bitmap once scaled to the printer width.
	 *
	 * @return bitmap height
	 */
	public static int getBitmapHeight(Bitmap bitmap, int printerWidth) {
		// Keeps the aspect ratio. Example: 384 printer width, 200x100 bitmap gives height 192.
		return (int) ((double) printerWidth / (double) bitmap.getWidth() * bitmap
				.getHeight());
	}

	/**
	 * Get the number of bytes when use mono picture command
	 *
	 * @param width
	 * @return number of bytes to fill the specified width for the purpose of
	 *         using mono picture command to print
	 */
	public static int bytesOfWidth(int width) {
		// Rounds up to whole bytes. Example: 385 dots need 49 bytes.
		return width / 8 + (width % 8 == 0 ? 0 : 1);
	}

	/**
	 * Set image to monochrome
	 *
	 * @param printerName
	 * @param data
	 * @param widthBmp
	 * @param heightBmp
	 * @param grayLevel
	 * @param slice
	 * @return
	 */
	public static byte[] makeMonoImageData(String printerName, byte data[],
			int widthBmp, int heightBmp, int grayLevel, int slice) {

		// Number of slices, rounded up. Example: height 50, slice 24 gives 3 slices.
		int count = heightBmp / slice + (heightBmp % slice != 0 ? 1 : 0);
		int nWidthBytes = slice / 8;
		// Each slice carries a 3-byte command, 2 width bytes and a 3-byte feed after the pixel
		// columns.
		byte[] pixelData = new byte[(widthBmp * nWidthBytes + (3 + 3 + 2))
				* count];

		int index = 0;
		int x, y = 0;
		byte temp[] = new byte[slice];

		byte cmd[] = null;

		if (slice == 8) {
			cmd = PrinterCommands.SET_LINE_SPACING_30;
		} else {
			cmd = PrinterCommands.SET_LINE_SPACING_24;
		}

		if (cmd == null)
			return null;

		for (y = 0; y < heightBmp; y += slice) {
			pixelData[index++] = cmd[0];
			pixelData[index++] = cmd[1];
			pixelData[index++] = cmd[2];
			// Width as a little-endian pair. Example: 384 gives 128, 1.
			pixelData[index++] = (byte) (widthBmp % 256);
			pixelData[index++] = (byte) (widthBmp / 256);

			for (x = 0; x < widthBmp; x++) {
				for (int i = 0; i < slice; i++) {
					if (y + i < heightBmp) {
						int k = (y + i) * widthBmp + x;
						int x4 = k * 4;
						temp[i] = getMonoDot(data[x4], data[x4 + 1],
								data[x4 + 2], grayLevel);
					} else {
						// Rows below the image pad the last slice with white.
						temp[i] = 0x00;
					}
				}

				// Packs eight vertical dots per byte, top dot in the highest bit.
				for (int i = 0; i < nWidthBytes; i++) {
					byte value = 0x00;
					int k = i * 8;
					if (temp[k] == 1)
						value |= 0x80; // 1000 0000
					if (temp[k + 1] == 1)
						value |= 0x40; // 0100 0000
					if (temp[k + 2] == 1)
						value |= 0x20; // 0010 0000
					if (temp[k + 3] == 1)
						value |= 0x10; // 0001 0000
					if (temp[k + 4] == 1)
						value |= 0x08; // 0000 1000
					if (temp[k + 5] == 1)
						value |= 0x04; // 0000 0100
					if (temp[k + 6] == 1)
						value |= 0x02; // 0000 0010
					if (temp[k + 7] == 1)
						value |= 0x01; // 0000 0001
					pixelData[index] = value;
					index++;
				}
			}

			pixelData[index++] = PrinterCommands.PRINT_AND_FEED_PAPER[0];
			pixelData[index++] = PrinterCommands.PRINT_AND_FEED_PAPER[1];
			// Feeds by the slice height so consecutive slices line up.
			pixelData[index++] = (byte) slice;
		}

		return pixelData;
	}

	/**
	 * Get monochrome raster image data
	 *
	 * @param printerName    Unused
	 * @param data
	 * @param widthBmp
	 * @param heightBmp
	 * @param grayLevel
	 * @param wrap           true to prepend the raster bit image header
	 * @return
	 */
	public static byte[] makeMonoGsvData(String printerName, byte data[],
			int widthBmp, int heightBmp, int grayLevel, boolean wrap) {
		int widthBytes = bytesOfWidth(widthBmp);
		int total = widthBytes * heightBmp;

		// Eight extra bytes hold the four-byte command and the width and height pairs.
		if (wrap)
			total += 8;
		byte pixelData[] = new byte[total];
		if (wrap) {
			pixelData[0] = RESTER_BIT_NORMAL[0];
			pixelData[1] = RESTER_BIT_NORMAL[1];
			pixelData[2] = RESTER_BIT_NORMAL[2];
			pixelData[3] = RESTER_BIT_NORMAL[3];
			pixelData[4] = (byte) (widthBytes % 256);
			pixelData[5] = (byte) (widthBytes / 256);
			pixelData[6] = (byte) (heightBmp % 256);
			pixelData[7] = (byte) (heightBmp / 256);
		}
		int obit = 7;
		int dest = 0;
		if (wrap)
			dest = 8;
		for (int y = 0; y < heightBmp; y++) {
			obit = 7;
			for (int x = 0; x < widthBmp; x++) {
				int k = (y * widthBmp + x) * 4;
				int color = 0;
				int r = byteToInt(data[k]);
				int g = byteToInt(data[k + 1]);
				int b = byteToInt(data[k + 2]);
				int threshold = (int) (grayLevel * 255.0 / 100.0);
				// A grayLevel of 0 prints every pixel as black.
				if (grayLevel == 0 || r < threshold || g < threshold || b < threshold) {
					color = 1; // print for black dot
				}

				// Adds into a zeroed byte, so each bit is set once; the bit position comes from x
				// % 8.
				pixelData[dest] = (byte) (byteToInt(pixelData[dest]) + (color << (7 - x % 8)));
				if (obit == 0) {
					obit = 7;
					dest++;
				} else {
					obit--;
				}
			}
			// A partly filled last byte of a row is closed so every row starts on a byte boundary.
			if (obit != 7)
				dest++;
		}
		return pixelData;
	}

	/**
	 * Get the data to send to the printer image
	 *
	 * @param bitmap
	 * 
	 * @param printerName    Passed through, unused
	 * @param printerWidth
	 * @param grayLevel      Gray level; 10000 added enables histogram equalization
	 * @param slice          Slice height: 8 or 24 for bit image mode, otherwise raster mode
	 * @param isBWDither
	 * 
	 * @return byte[] data
	 */
	public static byte[] bitmapToPrinterData(String printerName,
			Bitmap bitmap, int printerWidth, int grayLevel, int slice,
			boolean isBWDither) {
		// Adding 10000 to the gray level turns on histogram equalization and
		// switches dithering to plain black or white.
		boolean equalize = false;
		int color = 2;
		if (grayLevel >= 10000) {
			equalize = true;
			color = 1;
			grayLevel -= 10000;

		}
		// A gray level of 0 is raised to 1, so the all-black case in makeMonoGsvData is never
		// reached from here.
		if (grayLevel == 0)
			grayLevel = 1;

		int printerHeight = getBitmapHeight(bitmap, printerWidth);

		byte[] bitmapData;
		if (isBWDither) {
			bitmapData = bitmapToBytes(bitmap, printerWidth, printerHeight,
					true);
			convertToGray(bitmapData, printerWidth, printerHeight, equalize);
			makeDiffusionImageData(bitmapData, printerWidth,
					printerHeight, color);
		} else {
			bitmapData = bitmapToBytes(bitmap, printerWidth, printerHeight,
					false);
		}

		// Only a slice height of 8 or 24 selects column mode, every other value
		// raster mode without header.
		if (slice == 8 || slice == 24) {
			bitmapData = BitmapManager.makeMonoImageData(printerName,
					bitmapData, printerWidth, printerHeight, grayLevel,
					slice);
		} else {
			bitmapData = BitmapManager.makeMonoGsvData(printerName, bitmapData,
					printerWidth, printerHeight, grayLevel, false);
		}
		return bitmapData;
	}

}
