/*
 * Appends each trimmed message as a two-field line to its own log file after copying it to
 * DebugLogger. One instance is created lazily in a protected static field.
 */
package it.brasabex.mobipos.loggers.drawer;

import android.content.Context;

import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class SafeMoneyLogger extends Logger {
    public static final String LOG_FILE = "safemoney.log";
    protected static SafeMoneyLogger instance;

    protected SafeMoneyLogger(Context ctx) {
        super(ctx);
    }

    public static SafeMoneyLogger getInstance(Context ctx) {
        if (instance == null)
            instance = new SafeMoneyLogger(ctx);
        return instance;
    }

    @Override
    public void writeLog(String message) {
        try {
            // The trimmed text is what both DebugLogger and the file receive. Trimming a null
            // message throws and is caught below.
            DebugLogger.getInstance().write(LOG_FILE, message.trim());

            File file = checkFile(LOG_FILE);
            FileWriter writer = new FileWriter(file, true);
            // The separator is "; " with a space, and lines end in "\r\n".
            writer.write(DateController.internToday() + "; " + message.trim() + "\r\n");
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
