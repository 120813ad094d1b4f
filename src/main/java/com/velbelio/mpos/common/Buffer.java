/*
 * Keeps a growable byte array with a logical size and one cursor, dataBlockPointer, where inserts,
 * overwrites and reads take place. An insert shifts the bytes from the cursor onward and reuses
 * spare room when it fits; otherwise it allocates a new array with initialCapacity extra bytes.
 * Each write and read moves the cursor past the bytes it touched, so successive calls build or
 * consume data in order, and setDataBlockPointer or clear repositions it. delete and deleteBefore
 * cut the content at the cursor.
 */
package com.velbelio.mpos.common;

import java.util.Arrays;

public class Buffer {
	private byte[] dataBuffer;
	private int size;
	private int dataBlockPointer;
	/**
	 * This is the spare growth added whenever an insert needs a larger array.
	 */
	private int initialCapacity;

	public Buffer() {
		this.initialize(new byte[0], 0);
	}

	public Buffer(int initialSize) {
		this.initialize(new byte[0], initialSize);
	}

	public Buffer(byte[] buffer) {
		this.initialize(buffer, 0);
	}

	public Buffer(byte[] buffer, int initialSize) {
		this.initialize(buffer, initialSize);
	}

	private void initialize(byte[] buffer, int initialSize) {
		this.initialCapacity = initialSize;
		this.dataBuffer = new byte[initialSize];
		this.size = 0;
		this.dataBlockPointer = 0;

		insertDataBlock(buffer);

		// The initial block is inserted through the cursor, which is then rewound so that reads
		// start at byte 0.
		this.dataBlockPointer = 0;
	}

    public void appendByte(byte b)
    {
        byte[] bb = {b};
        appendDataBlock(bb);
    }
	
	public void appendDataBlock(byte[] buffer) {
		appendDataBlock(buffer, buffer.length);
	}

	public void appendDataBlock(byte[] buffer, int bufferLength) {
		// Moves the cursor to the end first, so the block lands after the existing data and the
		// cursor ends at the new end.
		setDataBlockPointer(size());
		insertDataBlock(buffer, bufferLength);
	}

	public int capacity() {
		return dataBuffer.length - size;
	}

	public void clear() {
		setDataBlockPointer(0);
		delete();
	}

	/**
	 * Drops everything from the cursor onward and shrinks the array to exactly the kept length,
	 * leaving no spare room.
	 */
	public void delete() {
		byte[] buffer = new byte[dataBlockPointer];
		System.arraycopy(dataBuffer, 0, buffer, 0, dataBlockPointer);
		dataBuffer = buffer;
		size = dataBlockPointer;
	}

	/**
	 * Drops the bytes before the cursor: size 10 with the cursor at 4 keeps 6 bytes and rewinds
	 * the cursor to 0.
	 */
	public void deleteBefore() {
		byte[] buffer = new byte[size() - dataBlockPointer];
		System.arraycopy(dataBuffer, dataBlockPointer, buffer, 0, size()
				- dataBlockPointer);
		dataBuffer = buffer;
		size = size() - dataBlockPointer;
		dataBlockPointer = 0;
	}
	
    public void fill(byte b, int length)
    {
        byte[] bb = new byte[length];
        Arrays.fill(bb, b);
        appendDataBlock(bb);
    }

	public int getDataBlockPointer() {
		return dataBlockPointer;
	}

	public byte[] getDataBuffer() {
		// Returns a copy of only the used part, so spare capacity never leaks out.
		byte[] buffer = new byte[size()];
		System.arraycopy(dataBuffer, 0, buffer, 0, size());
		return buffer;
	}

	public void insertDataBlock(byte[] buffer) {
		insertDataBlock(buffer, buffer.length);
	}

	public void insertDataBlock(byte[] buffer, int bufferLength) {
		int newSize = size() + bufferLength;

		// When the new block fits in the spare room, the tail moves in place; for example, size 5,
		// cursor 2 and 3 new bytes move the old bytes 2 to 4 to 5 to 7.
		if (capacity() >= buffer.length) {
			// shift the bytes after the pointer to make room for the new block
			if (size() > dataBlockPointer) {
				System.arraycopy(dataBuffer, dataBlockPointer, dataBuffer,
						dataBlockPointer + bufferLength, size() - dataBlockPointer);
			}
			System.arraycopy(buffer, 0, dataBuffer, dataBlockPointer,
					bufferLength);
		} else {
			// Otherwise it builds head, block and tail into a fresh array with initialCapacity
			// bytes of room to spare.
			byte[] newBuffer = new byte[newSize + initialCapacity];
			System.arraycopy(dataBuffer, 0, newBuffer, 0, dataBlockPointer);
			System.arraycopy(buffer, 0, newBuffer, dataBlockPointer,
					bufferLength);
			System.arraycopy(dataBuffer, dataBlockPointer, newBuffer,
					dataBlockPointer + bufferLength, size() - dataBlockPointer);
			dataBuffer = newBuffer;
		}

		size = newSize;
		dataBlockPointer += bufferLength;
	}

	public int leftDataBytes() {
		return size() - dataBlockPointer;
	}

	/**
	 * Always reallocates to exactly max(size, cursor + length), so writing past the end extends
	 * the content.
	 */
	public void overwriteDataBlock(byte[] buffer) {
		int newSize = Math.max(size(), dataBlockPointer + buffer.length);

		byte[] newBuffer = new byte[newSize];
		System.arraycopy(dataBuffer, 0, newBuffer, 0, size());
		System.arraycopy(buffer, 0, newBuffer, dataBlockPointer, buffer.length);
		dataBuffer = newBuffer;

		size = newSize;
		dataBlockPointer += buffer.length;
	}

	public byte[] readDataBlock() {
		return readDataBlock(size() - dataBlockPointer);
	}

	public byte[] readDataBlock(int bufferLength) {
		if (dataBlockPointer == size()) {
			return new byte[0];
		}

		// Clamps the request to the bytes left: size 10, cursor 8 and a request of 5 return 2
		// bytes and leave the cursor at 10.
		int nIOBytes = (dataBlockPointer + bufferLength) > size() ? (size() - dataBlockPointer)
				: bufferLength;
		byte[] buffer = Arrays.copyOfRange(dataBuffer, dataBlockPointer,
				dataBlockPointer + nIOBytes);
		dataBlockPointer += nIOBytes;

		return buffer;
	}

	/**
	 * There is no range check here, and the other methods assume 0 <= offset <= size.
	 */
	public void setDataBlockPointer(int offset) {
		dataBlockPointer = offset;
	}

	public int size() {
		return size;
	}
}
