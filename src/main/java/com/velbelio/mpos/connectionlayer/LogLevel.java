/*
 * Orders log severities from TRACE (1) to NONE (6). getLevelValue exposes the number, and Logger
 * compares these numbers to filter messages.
 */
package com.velbelio.mpos.connectionlayer;

public enum   LogLevel {
    LOGGER_LEVEL_TRACE(1),
    LOGGER_LEVEL_DEBUG(2),
    LOGGER_LEVEL_INFO(3),
    LOGGER_LEVEL_WARNING(4),
    LOGGER_LEVEL_ERROR(5),
    LOGGER_LEVEL_NONE(6);

    private final int levelValue;

    LogLevel(int i) {
        levelValue = i;
    }

    public int getLevelValue() {
        return levelValue;
    }


    /**
     * Reverses getLevelValue for 1 to 5. Both 6 and any other number give LOGGER_LEVEL_NONE; for
     * example, 0 gives NONE.
     */
    public static LogLevel getLogLevel(int i) {
        LogLevel l;
        switch (i) {
            case 1:
                l = LOGGER_LEVEL_TRACE;
                break;
            case 2:
                l = LOGGER_LEVEL_DEBUG;
                break;
            case 3:
                l = LOGGER_LEVEL_INFO;
                break;
            case 4:
                l = LOGGER_LEVEL_WARNING;
                break;
            case 5:
                l = LOGGER_LEVEL_ERROR;
                break;

            case 6:
            default:
                l = LOGGER_LEVEL_NONE;
        }

        return l;
    }

}
