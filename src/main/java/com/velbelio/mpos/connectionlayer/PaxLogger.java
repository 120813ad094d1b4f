/*
 * Wraps the single java.util.logging logger named "ConnectionLayer". Each instance holds only a
 * tag that it puts in front of its messages, while the level and any file output are static and
 * shared by every instance. A message is filtered first by checkLevel against the shared LogLevel,
 * then by the JUL logger's own level, which only setLoggerLevel changes. Until setLoggerLevel
 * runs, the JUL logger keeps the level it inherits, so FINER debug records may be dropped even
 * though loggerLevel starts at DEBUG.
 */
package com.velbelio.mpos.connectionlayer;

import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * questa classe serve per tenere traccia di eventuali errori con la diagnostica sui log.
 */


public class PaxLogger {

    /**
     * Shared by all instances and changed only by setLoggerLevel, so one call changes filtering
     * for every tag.
     */
    private static LogLevel loggerLevel = LogLevel.LOGGER_LEVEL_DEBUG;
    private static final Logger logger = Logger.getLogger("ConnectionLayer");
    private final String logTag;
    private static FileHandler logFileHandler;
    private static SimpleFormatter simpleFormatter;

    public PaxLogger(String logTag) {
        this.logTag = logTag;
    }

    /**
     * Returns true when the message must be dropped. A message passes only if its level value is
     * at least the configured one, so raising the configured level silences the lower ones.
     */
    private boolean checkLevel(LogLevel loggerLevel4Message) {
        // true -> exclude message
        return PaxLogger.loggerLevel.getLevelValue() > loggerLevel4Message.getLevelValue();
    }

    public static LogLevel getLoggerLevel() {
        return loggerLevel;
    }

    /**
     * Set the logger output file.
     * @param logFile full pathname of the file
     * @return  true if the logFile is correctly set, false otherwise
     */
    public static boolean setLogFile(String logFile){
        // A null or empty path is rejected before any handler is created, leaving the current
        // outputs unchanged.
        if (logFile==null||logFile.length()<=0) return false;
        try {

            // Handlers are only ever added and never replaced: after two successful calls, each
            // record is written to both files.
            logFileHandler=new FileHandler(logFile);
            logFileHandler.setFormatter(new SimpleFormatter());
        }
        catch (Exception e){
            // On failure, such as a path that cannot be opened, the error goes through the same
            // logger and no handler is added.
            logger.log(Level.SEVERE,e.getMessage());
            return false;
        }
        logger.addHandler(logFileHandler);
        return true;
    }

    /**
     * Set the level of logging
     * @param level
     */
    public static void setLoggerLevel(LogLevel level) {
        loggerLevel = level;
        // INFO is the fallback when the switch matches none of the listed constants. A null level
        // is already stored in loggerLevel before the switch throws a NullPointerException.
        Level loggerlev=Level.INFO;
        //join logLevel with Logger Level
        switch (loggerLevel){
            // TRACE maps to FINEST, one step below DEBUG's FINER, so choosing TRACE also lets
            // everything logDebug writes pass the JUL level.
            case LOGGER_LEVEL_DEBUG: loggerlev=Level.FINER; break;
            case LOGGER_LEVEL_TRACE: loggerlev=Level.FINEST; break;
            case LOGGER_LEVEL_INFO: loggerlev=Level.FINE; break;
            case LOGGER_LEVEL_WARNING: loggerlev=Level.WARNING; break;
            case LOGGER_LEVEL_ERROR: loggerlev=Level.SEVERE; break;
            case LOGGER_LEVEL_NONE: loggerlev=Level.OFF; break;
        }
        logger.setLevel(loggerlev);

    }

    public void logDebug(String message) {
        if (checkLevel(LogLevel.LOGGER_LEVEL_DEBUG)) return;
        // Written at FINER, the same JUL level that LOGGER_LEVEL_DEBUG sets, so it passes the JUL
        // filter under DEBUG or TRACE but not under INFO, which sets FINE.
        logger.log(Level.FINER,logTag + ": " + message);
    }

    public void logError(String message) {
        if (checkLevel(LogLevel.LOGGER_LEVEL_ERROR)) return;
        logger.log(Level.SEVERE,logTag + ": " + message);
    }

    public void logInfo(String message) {
        if (checkLevel(LogLevel.LOGGER_LEVEL_INFO)) return;
        // Recorded at INFO, above the FINE threshold that LOGGER_LEVEL_INFO sets, so the JUL level
        // never blocks it when loggerLevel is INFO, DEBUG or TRACE.
        logger.log(Level.INFO,logTag + ": " + message);
    }

    public void logWarning(String message) {
        if (checkLevel(LogLevel.LOGGER_LEVEL_WARNING)) return;
        logger.log(Level.WARNING,logTag + ": " + message);
    }
}
