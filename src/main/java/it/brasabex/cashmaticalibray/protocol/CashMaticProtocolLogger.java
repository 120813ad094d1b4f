/*
 * Sink for text log lines, including every sent and received packet.
 */
package it.brasabex.cashmaticalibray.protocol;

public interface CashMaticProtocolLogger {

    void writeLog(String message);
}
