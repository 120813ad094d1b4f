/*
 * Sink for the text the protocol layer logs on each send, receive and connection error.
 */
package it.brasabex.pagaamicolibrary.protocol;

public interface IPagamicoLogger {
    void writeLog(String text);
}
