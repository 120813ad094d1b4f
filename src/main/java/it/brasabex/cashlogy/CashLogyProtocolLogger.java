/*
 * Callback that CashlogyProtocol uses to write its send, receive and error log lines.
 */
package it.brasabex.cashlogy;

public interface CashLogyProtocolLogger {
    void writeLog(String message);
}
