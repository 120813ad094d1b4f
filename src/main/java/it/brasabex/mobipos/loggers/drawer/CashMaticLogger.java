/*
 * Appends three-field lines to its own log file after copying each message to DebugLogger. One
 * instance is created lazily and kept in a static field.
 */
package it.brasabex.mobipos.loggers.drawer;

import android.content.Context;

import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class CashMaticLogger extends Logger {

    public static final String LOG_FILE = "cash_matic.log";
    private static CashMaticLogger instance;

    protected CashMaticLogger(Context ctx) {
        super(ctx);
    }

    public static CashMaticLogger getInstance(Context ctx) {
        if (instance == null)
            instance = new CashMaticLogger(ctx);
        return instance;
    }

    @Override
    public void writeLog(String message) {
        writeLog(null, message);
    }

    public void writeLog(Cassiere cassiere, String message) {
        try {
            // The debug copy is written before the file is touched, so it still exists if
            // checkFile or the FileWriter fails.
            DebugLogger.getInstance().write(LOG_FILE, message);
            File file = checkFile(LOG_FILE);

            // The true flag opens the file in append mode, so earlier entries are kept.
            FileWriter writer = new FileWriter(file, true);
            writer.write(String.format("%s;%s;%s\n", DateController.internToday(), (cassiere != null ? cassiere.getNominativo() + " - " + cassiere.getId() : ""), message));
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
