/*
 * Immutable receipt line: text plus an int whose bits, the flags below, combine with OR, such as
 * 0x14 for a merchant signature row.
 */
package com.velbelio.mpos.connectionlayer;

public class ReceiptRow {

	public final static int ROW_ATTRIBUTE_DOUBLE_HEIGHT = 0x01;
	public final static int ROW_ATTRIBUTE_COMPRESSED = 0x02;
	/**
	 * Signature is required
	 */
	public final static int ROW_ATTRIBUTE_SIGNATURE = 0x04;
	public final static int ROW_ATTRIBUTE_CLIENT = 0x08;
	public final static int ROW_ATTRIBUTE_MERCHANT = 0x10;
	
	private final String text;
	private final int attribute;
	
	public ReceiptRow(String text, int attribute) {
		this.text = text;
		this.attribute = attribute;
	}
	
	/**
	 * @return the attribute
	 */
	public int getAttribute() {
		return attribute;
	}
	
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	
	@Override
	public String toString() {
		// Prints the attribute in decimal, so attribute 5 with text TOTAL gives [5] TOTAL.
		return new StringBuilder("[").append(attribute).append("] ").append(text).toString();
	}
}
