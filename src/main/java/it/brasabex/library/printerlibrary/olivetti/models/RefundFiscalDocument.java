/*
 * Document subtype for refunds that declares its own operation type constants; it passes every
 * field unchanged to Document and adds no state.
 */
package it.brasabex.library.printerlibrary.olivetti.models;

import it.brasabex.library.printerlibrary.olivetti.interfaces.Document;

public class RefundFiscalDocument extends Document {
    public static final int OPTYPE_POS = 5;
    public static final int OPTYPE_VUOTI = 6;
    public static final int OPTYPE_ND = 7;

    public RefundFiscalDocument(int opType, String docNumber, String date, String serialNumber) {
        super(opType, docNumber, date, serialNumber);
    }
}
