/*
 * Builds the message for using a serial port before it is opened.
 */
package com.pelribex.hardware.serial;

import java.util.Locale;

public class SerialPortNotOpenedException extends IllegalStateException
{
    /**
     * Appends the caller's frame to the message, e.g. "read" with Foo.bar at Foo.java:42 gives
     * "read. (Foo.bar @ Foo.java:42)".
     */
    static final String formatMessage(String message, StackTraceElement caller) {
        return String.format(
                Locale.getDefault(),
                "%s. (%s.%s @ %s:%d)",
                message,
                caller.getClassName(),
                caller.getMethodName(),
                caller.getFileName(),
                caller.getLineNumber()
        );
    }

    public SerialPortNotOpenedException(String functionName, StackTraceElement caller)
    {
        super(formatMessage(functionName, caller));
    }
}
