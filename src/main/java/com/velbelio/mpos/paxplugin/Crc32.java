package com.velbelio.mpos.paxplugin;

import java.util.zip.CRC32;

/**
 * CRC-32 of a message body, as the four bytes that close a Pax message before ETX.
 */
final class Crc32 {

	private Crc32() {
	}

	/** The CRC-32 of data, most significant byte first. */
	static byte[] calculate(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		long value = crc.getValue();
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
