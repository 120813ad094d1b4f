package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

/**
 * Outcome of an invoice call: a success flag, a status code and a message (or the recover code).
 */
public class GYBInvoiceResponse {
    private final boolean success;
    private final int code;
    private final String message;

    public GYBInvoiceResponse(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }
}
