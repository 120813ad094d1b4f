/*
 * Order log in order.log: writeLog mirrors the message to DebugLogger, then checkFile prepares the
 * file and one "timestamp;message" line is appended.
 */
package it.brasabex.mobipos.loggers;

import android.content.Context;

import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class MobiposOrderLogger extends Logger {
    public static final String LOG_FILE = "order.log";

    private static MobiposOrderLogger instance;

    protected MobiposOrderLogger(Context context) {
        super(context);
    }

    /**
     * Lazily built shared instance; later contexts are ignored.
     */
    public static MobiposOrderLogger getInstance(Context context) {
        if (instance == null) {
            instance = new MobiposOrderLogger(context);
        }
        return instance;
    }

    @Override
    public void writeLog(String data) {
        // Exceptions are handed to DebugLogger, so a failed write never reaches the caller.
        try {
            DebugLogger.getInstance().write(LOG_FILE, data);
            File main = checkFile(LOG_FILE);

            FileWriter fileWriter = new FileWriter(main, true);

            fileWriter.write(String.format(
                    BASE_LOG,
                    DateController.internToday(),
                    data
            ));

            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
