/*
 * Appends a line per message to a dedicated log file, holding the DateController.internToday()
 * value, an optional cashier and the text. It mirrors the message to DebugLogger first and
 * swallows any exception into DebugLogger.writeException.
 */
package it.brasabex.mobipos.loggers.drawer;

import android.content.Context;

import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class GloryLogger extends Logger {

    public static final String LOG_FILE = "glory_logger.log";
    private static GloryLogger instance;

    protected GloryLogger(Context ctx) {
        super(ctx);
    }

    public static GloryLogger getInstance(Context ctx) {
        // The first caller's Context builds the instance, and later arguments have no effect.
        if (instance == null)
            instance = new GloryLogger(ctx);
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
            // A cashier with getNominativo() "Rossi" and getId() 7 gives "<internToday>;Rossi -
            // 7;message". A null cashier leaves that field empty.
            writer.write(String.format("%s;%s;%s\n", DateController.internToday(), (cassiere != null ? cassiere.getNominativo() + " - " + cassiere.getId() : ""), message));
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
