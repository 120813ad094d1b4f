/*
 * Gathers static helpers that convert between byte arrays, ints, longs and hex or ASCII strings,
 * and that pad or trim buffers and strings. Multi-byte numbers are read and written in big-endian
 * order, most significant byte first. resizeBuffer combines addLeadingZeroesToBuffer and
 * suppressLeadingZeroesFromBuffer, which both rely on actualLengthOfBuffer and work at the front
 * of the array. HexBuffer uses resizeBuffer and suppressLeadingZeroesFromBuffer.
 */
package com.velbelio.mpos.common;

import com.pax.gl.commhelper.impl.h;

import java.util.Arrays;

public class Utility {

	/**
	 * Returns the length left after skipping the leading bytes equal to c: {0, 0, 5, 0} with c = 0
	 * gives 2, and a buffer made only of c gives 0.
	 */
	private static int actualLengthOfBuffer(byte[] buffer, byte c) {
		int len = buffer.length;
		for (; len > 0; len--) {
			if (buffer[buffer.length - len] != c)
				break;
		}

		return len;
	}

	/**
	 * Fills the front with c; size must be at least buffer.length, or the negative copy offset
	 * throws.
	 */
	public static byte[] addLeadingZeroesToBuffer(byte[] buffer, int size,
			byte c) {
		byte[] output = new byte[size];
		Arrays.fill(output, c);

		System.arraycopy(buffer, 0, output, size - buffer.length,
				buffer.length);
		return output;
	}

	public static byte[] asciiToHexArray(byte[] buffer) {
		if (buffer != null && buffer.length > 0) {
			// An odd trailing character is ignored, and characters that are not hex digits become
			// 0 through asciiToHexByte.
			byte[] output = new byte[buffer.length / 2];
			for (int i = 0, j = 0; i < output.length; i++, j = j + 2) {
          output[i] = (byte) ((asciiToHexByte(buffer[j]) << 4) | (asciiToHexByte(buffer[j + 1])));
			}
			return output;
		} else {
        return new byte[]{};
		}
	}

	public static byte[] buildByteArrayFromAsciiHexValue(String value) {
		Buffer loBuffer = new Buffer(16384);
		StringBuffer loStringBuffer = new StringBuffer();

		if (value.length() > 0) {
			for (int i = 0; i < value.length(); i++) {
				// Collects two characters at a time, and a pair that does not parse becomes 0x00;
				// a trailing odd character never becomes a byte.
				if (i % 2 == 0) {
					loStringBuffer.delete(0, loStringBuffer.length());
				}

				try {
					loStringBuffer.append(value.charAt(i));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (i % 2 == 1) {
					try {
						loBuffer.appendByte((byte) (Integer.parseInt(loStringBuffer.toString(), 16)));
					} catch (Exception e) {
						e.printStackTrace();
						loBuffer.appendByte((byte) (Integer.parseInt("00", 16)));
					}
				}
			}
		}

		return loBuffer.getDataBuffer();
	}

	public static byte[] buildByteArrayFromNumericValue(int value, int bytes) {
		byte[] buffer = new byte[bytes];
		int scale = 1;

		for (int i = bytes - 1; i >= 0; i--) {
			// Takes base-256 digits from the right: 300 in 2 bytes gives 01 2C.
			buffer[i] = (byte) ((value / scale) % 256);
			scale = scale * 256;
		}

		return buffer;
	}

	public static int buildIntegerValueFromByteArray(byte[] buffer) {
		int value = 0;
		final int length = buffer.length;
		int multiplier = 1;
		
		for (int i = 0; i < length; i++){
  			final int index = length - i -1;
			final int val = buffer[index];
			// Reads each byte as unsigned in big-endian order: 01 2C gives 300.
			value += (val >= 0 ? val : (256+val)) * multiplier;
  			multiplier *= 256;
		}

		return value;
	}

	public static String buildNumericStringValueFromByteArray(byte[] buffer,
			int base) {
		return buildNumericStringValueFromIntegerValue(
				buildIntegerValueFromByteArray(buffer), base);
	}

	public static String buildNumericStringValueFromIntegerValue(int value,
			int base) {
		// Base 16 gives uppercase hex, and any other base gives decimal.
		return String.format((base == 16) ? "%X" : "%d", value);
	}

	public static String buildNumericStringValueFromLongValue(long value,
			int base) {
		return String.format((base == 16) ? "%X" : "%d", value);
	}

	public static String byteArrayToAsciiHex(byte[] byteBuffer) {
		if (byteBuffer != null) {
			return byteArrayToAsciiHex(byteBuffer, 0, byteBuffer.length);
		} else {
			return "";
		}
	}

	/**
	 * Covers the range from inclusive to exclusive, using uppercase digits.
	 */
	public static String byteArrayToAsciiHex(byte[] byteBuffer, int from, int to) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = from; i < to; i++) {
			stringBuffer.append(byteToHighNibble(byteBuffer[i]));
			stringBuffer.append(byteToLowNibble(byteBuffer[i]));
		}

		return stringBuffer.toString();
	}

	public static String byteArrayToHexString(byte[] byteBuffer) {
		String str = "";

		if (byteBuffer != null) {
			str = StringConcatHelper.concatenate(str, "[");
			for (int i = 0; i < byteBuffer.length; i++) {
				
				// Gives lowercase pairs, each with a leading space, framed as "[ 01 ab ]".
				str = h.a(str).append(String.format(" %02x", byteBuffer[i])).toString();
			}
			str = StringConcatHelper.concatenate(str, " ]");
		} else {
			str = StringConcatHelper.concatenate(str, "null");
		}

		return str;
	}

	public static String byteArrayToHexString(byte[] byteBuffer, int offset, int length) {
		if (byteBuffer == null) {
			return "null";
		}
		if (offset > byteBuffer.length) {
			return "null";
		}
		// A length past the end is clamped: 10 bytes at offset 8 with length 5 give 4 characters.
		if (byteBuffer.length - offset < length) {
			length = byteBuffer.length - offset;
		}

		byte[] output = new byte[length * 2];
		int j = 0;
		for (int i = offset; i < offset + length; i++) {
			// Sign extension from >> 4 does no harm, because hexToAscii keeps only the low nibble.
			output[j] = hexToAscii(byteBuffer[i] >> 4);
			output[j + 1] = hexToAscii(byteBuffer[i]);
			j += 2;
		}

		return new String(output);
	}

	public static long byteArrayToUnsigned(byte[] bytes) {
		long ret = 0l;

		if (bytes == null) {
			return ret;
		}

		for (int i = 0; i < bytes.length; i++) {
			// More than 8 bytes shift the first ones out, so only the last 8 remain in the long.
			ret <<= 8;
			ret |= bytes[i] & 0xff;
		}

		return ret;
	}

	public static char byteToHighNibble(byte b) {
		return nibbleToChar((b & 0xF0) >> 4);
	}

	public static char byteToLowNibble(byte b) {
		return nibbleToChar(b & 0x0F);
	}

	/**
	 * Expects an even number of digits, since an odd one makes substring throw; "4142" gives "AB".
	 */
	public static String hexToAscii(String hex) {
		StringBuilder result = new StringBuilder("");
		for (int i = 0; i < hex.length(); i += 2) {
			String output = hex.substring(i, i + 2);

			char ascii = (char) Integer.parseInt(output, 16);
			result.append(ascii);
		}
		return result.toString();
	}

	/**
	 * Pads on the right with spaces and never shortens a longer value.
	 */
	public static String padStringToLength(String strValue, int fieldLength) {
		for (int i = strValue.length(); i < fieldLength; i++) {
			strValue = StringConcatHelper.concatenate(strValue, " ");
		}

		return strValue;
	}

	/**
	 * Pads or trims at the front: {00, 00, 12, 34} with maxLength 3 gives 00 12 34. When the
	 * significant bytes exceed maxLength, the result stays longer than maxLength.
	 */
	public static byte[] resizeBuffer(byte[] buffer, int maxLength, byte c) {
		if (buffer.length < maxLength) {
			return Utility.addLeadingZeroesToBuffer(buffer, maxLength, c);
		} else if (buffer.length > maxLength) {
			return Utility.suppressLeadingZeroesFromBuffer(buffer, maxLength,
					c);
		} else {
			return buffer;
		}
	}

	public static byte[] suppressLeadingZeroesFromBuffer(byte[] buffer,
			int minLength, byte c) {
		// Keeps the last max(significant, minLength) bytes; minLength must not exceed
		// buffer.length.
		int sigBytes = Math.max(actualLengthOfBuffer(buffer, c), minLength);

		byte[] output = new byte[sigBytes];

		System.arraycopy(buffer, buffer.length - sigBytes, output, 0, sigBytes);

		return output;
	}

	public static byte asciiToHexByte(byte b) {
		// Maps ASCII '0'-'9', 'A'-'F' and 'a'-'f' to 0 to 15, and any other byte to 0.
		if (b >= 0x30 && b <= 0x39) {
			return (byte) (b - 0x30);
		} else if (b >= 0x41 && b <= 0x46) {
			return (byte) (b - 0x37);
		} else if (b >= 0x61 && b <= 0x66) {
			return (byte) (b - 0x57);
		}
		return 0x00;
	}

    public static byte booleanToByte(boolean b)
    {
        return (byte) (b ? 0x01 : 0x00);
    }
	
	/**
	 * Pads on the left with '0' characters: "42" with length 5 gives "00042".
	 */
	public static String padNumericStringToLength(String strValue, int fieldLength) {
		String firstPart = "";
		for (int i = strValue.length(); i < fieldLength; i++) {
			firstPart = StringConcatHelper.concatenate(firstPart, "0");
		}

		return StringConcatHelper.concatenate(firstPart, strValue);
	}

    public static boolean byteToBoolean(int val)
    {
        return (val != 0);
    }

	public static byte hexToAscii(int b) {
		b &= 0x0F;
		if (b >= 0 && b <= 9) {
			b += 0x30;
		} else {
			// 10 + 0x37 = 0x41 is 'A', so values 10 to 15 give 'A' to 'F'.
			b += 0x37;
		}

		return (byte) b;
	}

	public static char nibbleToChar(int value) {
		return (char) ((value > 9) ? (value + 'A' - 10) : (value + '0'));
	}
}
