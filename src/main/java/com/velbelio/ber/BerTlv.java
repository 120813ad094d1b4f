/*
 * Encodes TlvDataObject trees into BER-TLV bytes and parses such bytes back into trees. The append
 * path writes each object as tag, length and value, where a constructed object's value is first
 * encoded recursively into the compoundValue field, which valueOf then reads for both the length
 * and the value. The parse path reads the tag, the length and the value in turn until the input is
 * used up, recursing into constructed tags. Every read goes through readDataBlock, which rejects
 * lengths that overrun the input.
 */
package com.velbelio.ber;

import com.velbelio.mpos.common.Buffer;
import com.velbelio.mpos.common.HexBuffer;

import java.util.ArrayList;
import java.util.Arrays;

public class BerTlv
{
	/**
	 * Encoded children of the constructed object currently being appended; it is valid only
	 * between buildCompoundValue and appendValue within one append call.
	 */
	private byte[] compoundValue;

	private void appendLength(Buffer buffer, TlvDataObject object)
	{
		// A value of 127 bytes or fewer gets a single length byte; longer values get a count byte
		// followed by the length bytes.
		buffer.appendDataBlock(isAppendingLongFormLength(object) ? buildLongFormLength(object) : buildShortFormLength(object));
	}

	private void appendTag(Buffer buffer, TlvDataObject object)
	{
		buffer.appendDataBlock(object.getTag());
	}

	private void appendValue(Buffer buffer, TlvDataObject object)
	{
		buffer.appendDataBlock(valueOf(object));
	}

	/**
	 * A separate BerTlv encodes the children, so their own nested compound values cannot overwrite
	 * this instance's compoundValue before the parent's length and value are written.
	 */
	private void buildCompoundValue(TlvDataObject object)
	{
		BerTlv berTlv = new BerTlv();
		Buffer buffer = new Buffer();

		for (int i = 0; i < object.getChildrenTlvDataObject().length; i++)
		{
			berTlv.append(buffer, object.getChildrenTlvDataObject()[i]);
		}

		compoundValue = buffer.getDataBuffer();
	}

	private byte[] buildLongFormLength(TlvDataObject object)
	{
		HexBuffer hexBuffer = new HexBuffer(valueOf(object).length);
		byte[] longFormLengthBuffer = new byte[hexBuffer.getHexBuffer().length + 1];

		// The first byte sets the high bit plus the number of length bytes that follow, e.g. 129
		// when HexBuffer yields one byte.
		longFormLengthBuffer[0] = (byte) (hexBuffer.getHexBuffer().length + 128);

		System.arraycopy(hexBuffer.getHexBuffer(), 0, longFormLengthBuffer, 1, hexBuffer.getHexBuffer().length);

		return longFormLengthBuffer;
	}

	private byte[] buildShortFormLength(TlvDataObject object)
	{
		// The cast is exact because the length is at most 127 on this path.
		return new byte[] { (byte) valueOf(object).length };
	}

	private boolean isAppendingLongFormLength(TlvDataObject object)
	{
		return valueOf(object).length > 127;
	}

	private boolean isCompoundTag(byte[] tag)
	{
		// Bit 32 of the first tag byte marks a constructed tag, whose value holds nested TLVs.
		return (tag[0] & 32) != 0;
	}

	private boolean isParsingLongFormLength(byte[] length)
	{
		return (length[0] & 128) == 128;
	}

	private int parseLength(Buffer buffer)
	{
		byte[] length = readDataBlock(buffer, 1);

		return isParsingLongFormLength(length) ? parseLongFormLength(buffer, length) : parseShortFormLength(length);
	}

	private int parseLongFormLength(Buffer buffer, byte[] length)
	{
		// The low seven bits give how many length bytes follow.
		int hexBufferLength = length[0] & 127;

		byte[] hexBuffer = readDataBlock(buffer, hexBufferLength);

		return new HexBuffer(hexBuffer).getIntValue();
	}

	private int parseShortFormLength(byte[] length)
	{
		return new HexBuffer(length).getIntValue();
	}

	private byte[] parseTag(Buffer buffer)
	{
		Buffer tagId = new Buffer();

		tagId.insertDataBlock(readDataBlock(buffer, 1));

		// Low five bits all set mean the tag continues into the next bytes.
		if ((tagId.getDataBuffer()[0] & 31) == 31)
		{
			tagId.appendDataBlock(readDataBlock(buffer, 1));

			// Each subsequent tag byte with its high bit set is followed by another tag byte.
			while ((tagId.getDataBuffer()[tagId.size() - 1] & 128) != 0)
			{
				tagId.appendDataBlock(readDataBlock(buffer, 1));
			}
		}

		return tagId.getDataBuffer();
	}

	private byte[] parseValue(Buffer buffer, int valueLength)
	{
		return readDataBlock(buffer, valueLength);
	}

	private byte[] readDataBlock(Buffer buffer, int length)
	{
		// Negative or overrunning lengths from malformed input raise IllegalArgumentException.
		if (length < 0 || length > buffer.leftDataBytes())
			throw new IllegalArgumentException("Invalid BER-TLV length: " + length);

		return buffer.readDataBlock(length);
	}

	private byte[] valueOf(TlvDataObject object)
	{
		return object.isCompound() ? compoundValue : object.getValue();
	}

	public void append(Buffer buffer, TlvDataObject object)
	{
		// This must run before the tag, length and value are written, because valueOf reads
		// compoundValue for a constructed object.
		if (object.isCompound())
			buildCompoundValue(object);

		appendTag(buffer, object);
		appendLength(buffer, object);
		appendValue(buffer, object);
	}

	public void append(Buffer buffer, TlvDataObject[] object)
	{
		for (int i = 0; i < object.length; i++)
		{
			append(buffer, object[i]);
		}
	}

	/**
	 * Searches only the top level of the array and returns the first match, or null.
	 */
	public TlvDataObject lookForTag(TlvDataObject[] stream, byte[] itemTag)
	{
		for (int i = 0; i < stream.length; i++)
		{
			if (Arrays.equals(stream[i].getTag(), itemTag))
				return stream[i];
		}

		return null;
	}

	/**
	 * Empty input yields an empty array.
	 */
	public TlvDataObject[] parse(byte[] ber)
	{
		ArrayList<TlvDataObject> elementsArray = new ArrayList<TlvDataObject>();

		Buffer buffer = new Buffer(ber);

		while (buffer.leftDataBytes() > 0)
		{
			byte[] tag = parseTag(buffer);
			int valueLength = parseLength(buffer);

			if (isCompoundTag(tag))
			{
				BerTlv berTlv = new BerTlv();
				// The constructed value is parsed as its own TLV stream, so nesting depth follows
				// the data.
				TlvDataObject[] parseArray = berTlv.parse(readDataBlock(buffer, valueLength));
				elementsArray.add(new TlvDataObject(tag, parseArray));
			}
			else
			{
				byte[] value = parseValue(buffer, valueLength);
				elementsArray.add(new TlvDataObject(tag, value));
			}
		}

		return elementsArray.toArray(new TlvDataObject[elementsArray.size()]);
	}

	/**
	 * The size comes from encoding the stream into a scratch buffer and counting the bytes.
	 */
	public int sizeOf(TlvDataObject[] stream)
	{
		Buffer buffer = new Buffer();
		append(buffer, stream);
		return buffer.size();
	}
}
