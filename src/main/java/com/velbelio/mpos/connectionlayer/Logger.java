/*
 * Wraps android.util.Log with a per-instance tag and one threshold shared by all instances. Each
 * log method drops the message when its severity is below that threshold.
 */
package com.velbelio.mpos.connectionlayer;

import android.util.Log;

public class Logger {

    private final String logTag;

    /**
     * Static, so setLoggerLevel changes filtering for every Logger at once. It starts at TRACE,
     * which lets everything through.
     */
    private static LogLevel loggerLevel = LogLevel.LOGGER_LEVEL_TRACE;

    /**
     * Returns true when the message should be skipped. With the threshold at INFO (3), a debug
     * message (2) gives 3 > 2 and is dropped, while an error (5) gives 3 > 5, false, and is
     * logged. NONE (6) drops all levels.
     */
    private boolean checkLevel(LogLevel level) {
        return loggerLevel.getLevelValue() > level.getLevelValue();
    }

    public static void  setLoggerLevel(LogLevel level) {
        loggerLevel = level;
    }

    public void logDebug(String logMessage) {
        if (checkLevel(LogLevel.LOGGER_LEVEL_DEBUG)) {
            return;
        }
        Log.d(logTag, logMessage);
    }

    public void logError(String logMessage) {
        if (checkLevel(LogLevel.LOGGER_LEVEL_ERROR)) {
            return;
        }
        Log.e(logTag, logMessage);
    }

    public void logInfo(String logMessage) {
        if (checkLevel(LogLevel.LOGGER_LEVEL_INFO)) {
            return;
        }
        Log.i(logTag, logMessage);
    }

    /**
     * Logs the message followed by the exception's own message, with the stack trace when asked.
     */
    public void logException(Exception e, String logMessage, boolean withStackTrace) {
        if (checkLevel(LogLevel.LOGGER_LEVEL_ERROR)) {
            return;
        }
        if (withStackTrace) {
            Log.e(logTag, logMessage + e.getMessage(), e);
        } else {
            Log.e(logTag, logMessage + e.getMessage());
        }
    }

    public void logWarning(String logMessage) {
        if (checkLevel(LogLevel.LOGGER_LEVEL_WARNING)) {
            return;
        }
        Log.w(logTag, logMessage);
    }


    public Logger(String tag) {
        logTag = tag;
    }
}
