/*
 * Document subtype for voiding a fiscal document, adding a free-text description to the inherited
 * type, number, date and serial number, all fixed at construction.
 */
package it.brasabex.library.printerlibrary.olivetti.models;

import it.brasabex.library.printerlibrary.olivetti.interfaces.Document;

public class VoidFiscalDocument extends Document {
    private final String description;

    public VoidFiscalDocument(int opType, String docNumber, String date, String serialNumber, String description) {
        super(opType, docNumber, date, serialNumber);
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
