/*
 * Abstract base for fiscal documents, holding an operation type code with the document's number,
 * date and serial number, all fixed at construction. Subclasses add their own type codes and
 * fields.
 */
package it.brasabex.library.printerlibrary.olivetti.interfaces;

public abstract class Document {
    public static final int OPTYPE_EXECUTE = 1;
    public static final int OPTYPE_CHECK = 4;

    private final int opType;
    private final String documentNumber;
    private final String documentDate;
    private final String serialNumber;

    /**
     * Values are stored as passed, with no validation, so opType may be any int, including codes
     * outside the constants declared here.
     */
    public Document(int opType, String docNumber, String date, String serialNumber) {
        this.opType = opType;
        this.documentNumber = docNumber;
        this.documentDate = date;
        this.serialNumber = serialNumber;
    }

    public int getOpType() {
        return opType;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }

    public String getDocumentDate() {
        return documentDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
