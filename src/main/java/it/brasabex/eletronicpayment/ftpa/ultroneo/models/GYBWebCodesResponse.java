package it.brasabex.eletronicpayment.ftpa.ultroneo.models;

/**
 * Outcome of the printable web codes call: a success flag, a status code, a message and, on
 * success, the codes.
 */
public class GYBWebCodesResponse {
    private final boolean success;
    private final int code;
    private final String message;
    private GYBWebCodes gybWebCodes;

    public GYBWebCodesResponse(boolean success, int code, String message) {
        this.success = success;
        this.code = code;
        this.message = message;
    }

    public void setGybWebCodes(GYBWebCodes gybWebCodes) {
        this.gybWebCodes = gybWebCodes;
    }
}
