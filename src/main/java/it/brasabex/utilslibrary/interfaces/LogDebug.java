package it.brasabex.utilslibrary.interfaces;

/**
 * Debug log that the libraries write to; the app hands in its own logger.
 */
public interface LogDebug {

    void write(String tag, String message);

    void writeException(Throwable e);
}
