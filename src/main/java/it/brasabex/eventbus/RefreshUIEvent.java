/*
 * Immutable event object carrying one text message, set once at construction and never changed.
 */
package it.brasabex.eventbus;

public class RefreshUIEvent {
    private final String message;

    public RefreshUIEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
