/*
 * Immutable pair of a message and the raw string received with it; the one-argument constructor
 * sets the received string to empty.
 */
package it.brasabex.mobipos.models.waage;

public class WaageResponse {

    private final String message;
    private final String receivedString;

    public WaageResponse(String message) {
        this(message, "");
    }

    public WaageResponse(String message, String receivedString) {
        this.message = message;
        this.receivedString = receivedString;
    }

    public String getMessage() {
        return message;
    }

    public String getReceivedString() {
        return receivedString;
    }
}
