/*
 * Appends three-field lines, holding the DateController.internToday() value, an optional cashier
 * and the message, to a dedicated log file. Each message is mirrored to DebugLogger first, and one
 * instance lives in a static field.
 */
package it.brasabex.mobipos.loggers.drawer;

import android.content.Context;

import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class CimaLogger extends Logger {

    public static final String LOG_FILE = "cima.log";
    private static CimaLogger instance;

    protected CimaLogger(Context ctx) {
        super(ctx);
    }

    public static CimaLogger getInstance(Context ctx) {
        if (instance == null)
            instance = new CimaLogger(ctx);
        return instance;
    }

    @Override
    public void writeLog(String message) {
        // Delegates with a null cashier, so both overloads share the same file and the same line
        // format.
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
            // Any failure, including one from checkFile, is recorded through DebugLogger and is
            // not rethrown.
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
