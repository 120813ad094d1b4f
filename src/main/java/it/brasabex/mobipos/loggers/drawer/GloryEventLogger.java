/*
 * Appends each message to its own log file as a two-field line, after sending it to DebugLogger.
 * The one instance is created on first use and kept in a static field. Unlike the cashier-aware
 * loggers, it has only the single-argument writeLog.
 */
package it.brasabex.mobipos.loggers.drawer;

import android.content.Context;

import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class GloryEventLogger extends Logger {

    public static final String LOG_FILE = "glory_event_logger.log";
    private static GloryEventLogger instance;

    protected GloryEventLogger(Context ctx) {
        super(ctx);
    }

    public static GloryEventLogger getInstance(Context ctx) {
        if (instance == null)
            instance = new GloryEventLogger(ctx);
        return instance;
    }

    @Override
    public void writeLog(String message) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, message);
            File file = checkFile(LOG_FILE);

            FileWriter writer = new FileWriter(file, true);
            // The line shape is "<internToday>;message" plus "\n", with no cashier field and no
            // trimming.
            writer.write(String.format("%s;%s\n", DateController.internToday(), message));
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
