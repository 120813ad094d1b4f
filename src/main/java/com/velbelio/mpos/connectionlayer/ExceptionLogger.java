/*
 * Logs, as an error, the builder's text with the exception's message appended to it.
 */
package com.velbelio.mpos.connectionlayer;

public final class ExceptionLogger {
    public static void logException(final Exception e, final StringBuilder builder
            , final Logger logger) {
        logger.logError(builder.append(e.getMessage())
                .toString());
    }
}
