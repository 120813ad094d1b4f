/*
 * Cash-machine operation log in glory_op.log: every record is timestamp, optional cashier and
 * message, separated by semicolons. writeLog(String) passes no cashier, and the two-argument form
 * mirrors to DebugLogger, prepares the file with checkFile and appends the line.
 */
package it.brasabex.mobipos.loggers;

import android.content.Context;

import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class OperationGloryLogger extends Logger {
    public static String LOG_FILE = "glory_op.log";

    private static OperationGloryLogger instance;

    protected OperationGloryLogger(Context context) {
        super(context);
    }

    /**
     * Lazily created shared instance tied to the first context.
     */
    public static OperationGloryLogger getInstance(Context context) {
        if (instance == null) {
            instance = new OperationGloryLogger(context);
        }

        return instance;
    }

    @Override
    public void writeLog(String data) {
        writeLog(null, data);
    }

    /**
     * A null cashier leaves the middle field empty, giving "date;;text"; otherwise it reads "name
     * - id". Errors go to DebugLogger.
     */
    public void writeLog(Cassiere cassiere, String data) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, data);
            File main = checkFile(LOG_FILE);

            FileWriter fileWriter = new FileWriter(main, true);

            fileWriter.write(String.format(
                    CASSIERE_LOG,
                    DateController.internToday(),
                    cassiere != null ? cassiere.getNominativo() + " - " + cassiere.getId() : "",
                    data
            ));

            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

}
