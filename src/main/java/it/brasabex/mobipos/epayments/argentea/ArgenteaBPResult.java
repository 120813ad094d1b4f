package it.brasabex.mobipos.epayments.argentea;

/**
 * Outcome of an Argentea meal-voucher (BP) request: the result code ("OK" or "KO"), the message to
 * show and, on success, the data of the acknowledgement.
 */
public class ArgenteaBPResult {
    private final String result;
    private final String message;
    private final Object data;

    public ArgenteaBPResult(String result, String message, Object data) {
        this.result = result;
        this.message = message;
        this.data = data;
    }

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
