/*
 * Packs a string of hex digits into bytes, two nibbles per byte, padded to a fixed field size
 * counted in nibbles, and unpacks it again. The int and string constructors pass through
 * buildBcdBufferFromStringValue, which left-pads with zero nibbles up to the field size. When that
 * size is odd, it also adds one filler nibble at the tail (left justified) or at the head (right
 * justified). The byte-array constructors only wrap existing bytes, and getStringValue reverses
 * the packing and drops the filler nibble on the side that justification selects. justification
 * and filler must be set before the build runs, which every constructor does in that order.
 */
package com.velbelio.mpos.common;

import com.pax.gl.commhelper.impl.d;
import com.pax.gl.commhelper.impl.h;

public class BcdBuffer {

	public static final int LEFT_JUSTIFIED = 0;
	public static final int RIGHT_JUSTIFIED = 1;

	byte[] bcdBuffer;
	int fieldSize;
	int justification = LEFT_JUSTIFIED;
	/**
	 * The filler is formatted with %1X, so only values 0 to 15 yield the single character the
	 * packing loop expects.
	 */
	byte filler = 0;

	private String addNibblesToHead(int count, String s, byte b) {
		for (int i = 0; i < count; i++) {
			s = nibbleToString(b).concat(s);
		}
		return s;
	}

	private String addOneNibbleToHead(String s, byte fill) {
		return addNibblesToHead(1, s, fill);
	}

	private String addOneNibblesToTail(String s, byte fill) {
		return s.concat(nibbleToString(fill));
	}

	private void buildBcdBufferFromIntegerValue(int size, int value) {
		// The int path only turns the value into a string with d.a and then follows the string
		// path.
		String str = d.a("", value);
		buildBcdBufferFromStringValue(size, str);
	}

	private void buildBcdBufferFromStringValue(int fieldSize, String str) {

		this.fieldSize = fieldSize;

		int bcdBufferSize = calculateBufferSizeFromFieldSize(fieldSize);

		bcdBuffer = new byte[bcdBufferSize];

		int k = 0;

		// Shorter values get zero nibbles in front: field size 3 and value "12" give "012".
		if (fieldSize > str.length()) {
			str = addNibblesToHead(fieldSize - str.length(), str, (byte) 0);
		}

		// An odd field size leaves one spare nibble in the last byte: left justified "012" with
		// filler 0x0F becomes "012F", and right justified becomes "F012".
		if (isOddNibbleAligned(fieldSize)) {
			if (justification == LEFT_JUSTIFIED) {
				str = addOneNibblesToTail(str, filler);
			} else {
				str = addOneNibbleToHead(str, filler);
			}
		}

		// Each pair of characters is parsed in base 16, and the first is shifted into the high
		// nibble, so "012F" packs to 0x01 0x2F; only the first 2 * bcdBufferSize characters are
		// packed.
		for (int i = 0; i < bcdBufferSize; i++) {
			bcdBuffer[i] = 0;
			for (int j = 0; j < 2; j++) {
				bcdBuffer[i] = (byte) (bcdBuffer[i] + (Integer.parseInt(str.substring(k + j, k + j + 1), 16) << ((j == 0) ? 4 : 0)));
			}
			k += 2;
		}
	}

	/**
	 * Rounds the nibble count up to whole bytes: 3 gives 2, and 4 gives 2.
	 */
	public static int calculateBufferSizeFromFieldSize(int fieldSize) {
		return (fieldSize / 2) + (fieldSize % 2);
	}

	/**
	 * This is the number of padding nibbles in the last or first byte: 2 bytes for a field of 3
	 * gives 1.
	 */
	private int decimalsToRemove() {
		return bcdBuffer.length * 2 - fieldSize;
	}

	public byte[] getBcdBuffer() {
		return bcdBuffer;
	}

	/**
	 * Parsed as decimal, so a buffer holding nibbles 10 to 15 throws NumberFormatException.
	 */
	public int getIntValue() {
		return Integer.parseInt(getStringValue());
	}

	public String getStringValue() {

		String str = "";
		for (int i = 0; i < bcdBuffer.length; i++) {
			for (int j = 0; j < 2; j++) {
				// The mask removes the sign extension that a negative byte brings into the high
				// nibble.
				int nibble = (bcdBuffer[i] >> ((j == 0) ? 4 : 0)) & 0x0F;
				
				// The format becomes %1X for nibbles above 9 and %1d otherwise, so each nibble
				// adds exactly one character.
				str = h.a(str).append(String.format(h.a("%1").append(nibble > 9 ? "X" : "d").toString(), nibble)).toString();
			}
		}

		return trimNotMeaningfulDigits(str);
	}

	/**
	 * Is the last field nibble a chunk fill?
	 * 
	 * @param i
	 *            the field length (in nibbles)
	 * @return true if there is a last odd nibble, false otherwise
	 */
	private boolean isOddNibbleAligned(int i) {
		return (i % 2) == 1;
	}

	private String nibbleToString(byte b) {
		return String.format("%1X", b);
	}

	public BcdBuffer(int size, int value) {
		buildBcdBufferFromIntegerValue(size, value);
	}

	public BcdBuffer(int size, int value, int justification) {
		this.justification = justification;
		buildBcdBufferFromIntegerValue(size, value);
	}

	public BcdBuffer(int size, int value, int justification, byte fill) {
		this.justification = justification;
		this.filler = fill;
		buildBcdBufferFromIntegerValue(size, value);
	}

	public BcdBuffer(int size, String value) {
		buildBcdBufferFromStringValue(size, value);
	}

	public BcdBuffer(int size, String value, int justification) {
		this.justification = justification;
		buildBcdBufferFromStringValue(size, value);
	}

	public BcdBuffer(int size, String value, int justification, byte fill) {
		this.justification = justification;
		this.filler = fill;
		buildBcdBufferFromStringValue(size, value);
	}

	/**
	 * Keeps the given array itself with no copy, and no size check is made against its length.
	 */
	public BcdBuffer(int size, byte[] buffer) {
		this.fieldSize = size;
		this.bcdBuffer = buffer;
	}

	public BcdBuffer(int size, byte[] buffer, int justification) {

		this(size, buffer);

		this.justification = justification;

	}

	private String trimLeadingDigits(String value, int dim) {
		return value.substring(dim, value.length());
	}

	/**
	 * Trims from the side where the build step put the filler: left justified "012F" returns
	 * "012", and right justified "F012" also returns "012".
	 */
	private String trimNotMeaningfulDigits(String str) {
		if (justification == LEFT_JUSTIFIED) {
			return trimTrailingDigits(str, decimalsToRemove());
		} else {
			return trimLeadingDigits(str, decimalsToRemove());
		}

	}

	private String trimTrailingDigits(String value, int dim) {
		return value.substring(0, value.length() - dim);
	}
}
