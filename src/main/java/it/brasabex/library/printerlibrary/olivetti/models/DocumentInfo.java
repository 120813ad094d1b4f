/*
 * Immutable holder of the current Z number and current document number, stored exactly as given
 * with no range check.
 */
package it.brasabex.library.printerlibrary.olivetti.models;

public class DocumentInfo {
    private final int currentZNumber;
    private final int currentDocumentNumber;

    public DocumentInfo(int zNumber, int docNumber) {
        this.currentZNumber = zNumber;
        this.currentDocumentNumber = docNumber;
    }

    public int getCurrentZNumber() {
        return currentZNumber;
    }

    public int getCurrentDocumentNumber() {
        return currentDocumentNumber;
    }
}
