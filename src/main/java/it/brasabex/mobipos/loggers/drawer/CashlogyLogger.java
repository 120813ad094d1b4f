/*
 * Appends each message, trimmed, as a two-field line to its own log file. One instance is created
 * lazily and kept in a protected static field.
 */
package it.brasabex.mobipos.loggers.drawer;

import android.content.Context;

import it.brasabex.cashlogy.CashLogyProtocolLogger;
import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class CashlogyLogger extends Logger implements CashLogyProtocolLogger {
    public static final String LOG_FILE = "cash_logy.log";
    protected static CashlogyLogger instance;

    protected CashlogyLogger(Context ctx) {
        super(ctx);
    }

    public static CashlogyLogger getInstance(Context ctx) {
        if (instance == null)
            instance = new CashlogyLogger(ctx);
        return instance;
    }

    @Override
    public void writeLog(String message) {
        try {
            // Trimming happens before anything is written. A null message throws here, inside the
            // try, and ends in DebugLogger.writeException with nothing added to the file.
            DebugLogger.getInstance().write(LOG_FILE, message.trim());

            File file = checkFile(LOG_FILE);
            FileWriter writer = new FileWriter(file, true);
            // A message "  abc " becomes "<internToday>; abc" followed by CRLF rather than a bare
            // newline.
            writer.write(DateController.internToday() + "; " + message.trim() + "\r\n");
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
