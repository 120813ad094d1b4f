/*
 * Receipt event built row by row in same-package code and read back by row number.
 */
package com.velbelio.mpos.connectionlayer;

import java.util.ArrayList;

public class Receipt extends GenericEventResult  {
	final protected ArrayList<ReceiptRow> rows = new ArrayList<ReceiptRow>();
	
	void addReceiptRow(ReceiptRow row) {
		rows.add(row);
	}
	
	public int getNumReceiptRows() {
		return rows.size();
	}
	
	// row numbers start at 1
	public ReceiptRow getReceiptRowByRowNumber(int rowNumber) {
		return rows.get(rowNumber-1);
	}
	
	public boolean isSignatureRequired() {
		for (ReceiptRow r : rows) {
			// Attribute 0x0C has the 0x04 bit set, so it returns true.
			if((r.getAttribute() & ReceiptRow.ROW_ATTRIBUTE_SIGNATURE) != 0)
				return true;
		}
	return false;
	}
}
