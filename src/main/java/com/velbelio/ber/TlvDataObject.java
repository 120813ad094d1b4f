/*
 * Holds one BER-TLV element, which is either primitive, with a byte value, or constructed, with
 * child elements. Which of the two it is depends only on whether children were supplied, and the
 * encoder in BerTlv relies on this. The tag and value arrays are stored by reference, not copied.
 * Equality and hashing compare the children, tag and value by content, so whole trees compare
 * structurally.
 */
package com.velbelio.ber;

import com.velbelio.mpos.common.BcdBuffer;
import com.velbelio.mpos.common.Utility;

import java.util.Arrays;

public class TlvDataObject
{
	private TlvDataObject[]	childrenTlvDataObject;
	private final byte[]	tag;
	private byte[]			value;

	public TlvDataObject(byte[] tag, byte[] value)
	{
		this.tag = tag;
		this.value = value;
	}

	/**
	 * The value is stored as the BCD bytes that BcdBuffer produces for the number at the given
	 * length.
	 */
	public TlvDataObject(byte[] tag, int value, int length)
	{
		this.tag = tag;
		BcdBuffer buffer = new BcdBuffer(length, value);
		this.value = buffer.getBcdBuffer();
	}

	public TlvDataObject(byte[] tag, String value)
	{
		// The string is encoded with the platform default charset, and getAnsValue decodes with it
		// too.
		this(tag, value.getBytes());
	}

	/**
	 * This constructor leaves value null, so isCompound returns true.
	 */
	public TlvDataObject(byte[] tag, TlvDataObject[] childrenTlvDataObject)
	{
		this.tag = tag;
		this.childrenTlvDataObject = childrenTlvDataObject;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		TlvDataObject other = (TlvDataObject) obj;

		// Arrays.equals calls equals on each child, so the comparison recurses through the whole
		// tree.
		if (!Arrays.equals(childrenTlvDataObject, other.childrenTlvDataObject))
			return false;

		if (!Arrays.equals(tag, other.tag))
			return false;

		if (!Arrays.equals(value, other.value))
			return false;

		return true;
	}

	public Object getAnsValue()
	{
		return new String(value);
	}

	public TlvDataObject[] getChildrenTlvDataObject()
	{
		return childrenTlvDataObject;
	}

	public int getNumericValue(int decimals)
	{
		BcdBuffer buffer = new BcdBuffer(decimals, value);

		return buffer.getIntValue();
	}

	public byte[] getTag()
	{
		return tag;
	}

	public byte[] getValue()
	{
		return value;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;

		// The same three fields as equals go into the hash, which keeps the two consistent.
		result = prime * result + Arrays.hashCode(childrenTlvDataObject);
		result = prime * result + Arrays.hashCode(tag);
		result = prime * result + Arrays.hashCode(value);

		return result;
	}

	public boolean isCompound()
	{
		return childrenTlvDataObject != null;
	}

	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder();

		str.append("TlvDataObject [tag=");
		str.append(Utility.byteArrayToHexString(tag));
		str.append(", value=");
		str.append(Utility.byteArrayToHexString(value));
		str.append(", childrenTlvDataObject=");
		str.append(Arrays.toString(childrenTlvDataObject));
		str.append("]");

		return str.toString();
	}
}
