/*
 * Appends entries to its own log file through the Logger base class, keeping one lazily created
 * instance in a static field. Each writeLog call first passes the raw message to DebugLogger, then
 * gets the File from checkFile and appends one semicolon-separated line. Any exception is caught
 * and handed to DebugLogger.writeException, so callers never see it.
 */
package it.brasabex.mobipos.loggers.drawer;

import android.content.Context;

import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class AutomaticCashLogger extends Logger {

    public static final String LOG_FILE = "vne.log";
    private static AutomaticCashLogger instance;

    protected AutomaticCashLogger(Context ctx) {
        super(ctx);
    }

    public static AutomaticCashLogger getInstance(Context ctx) {
        // The instance is built only on the first call, and the ctx passed on any later call is
        // ignored.
        if (instance == null)
            instance = new AutomaticCashLogger(ctx);
        return instance;
    }

    @Override
    public void writeLog(String message) {
        writeLog(null, message);
    }

    public void writeLog(Cassiere cassiere, String message) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, message);
            File file = checkFile(LOG_FILE);

            FileWriter writer = new FileWriter(file, true);
            writer.write(String.format("%s;%s;%s\n", DateController.internToday(), (cassiere != null ? cassiere.getNominativo() + " - " + cassiere.getId() : ""), message));
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
