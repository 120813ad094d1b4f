package com.jalmetro.AP80.printerlibrary;

/**
 * Stand-in for the binding error of the Kozen AP80 printer SDK.
 */
public class InnerPrinterException extends Exception {

    public InnerPrinterException(String message) {
        super(message);
    }
}
