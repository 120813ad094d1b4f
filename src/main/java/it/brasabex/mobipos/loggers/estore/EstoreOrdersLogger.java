/*
 * Keeps the e-store service log: each message goes to DebugLogger, then is appended as one line,
 * today's date and the message joined by a semicolon, to the file checkFile returns. One lazily
 * built instance serves all callers.
 */
package it.brasabex.mobipos.loggers.estore;

import android.content.Context;

import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class EstoreOrdersLogger extends Logger {
    public static final String LOG_FILE = "estore_service.log";
    private static EstoreOrdersLogger instance;

    protected EstoreOrdersLogger(Context c) {
        super(c);
    }

    public static EstoreOrdersLogger getInstance(Context c) {
        if (instance == null)
            instance = new EstoreOrdersLogger(c);

        return instance;
    }

    /**
     * Any Exception raised while writing is reported to DebugLogger and swallowed, so callers
     * never see a failure.
     */
    @Override
    public void writeLog(String content) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, content);
            File logFile = checkFile(LOG_FILE);

            //true to set append to file flag
            FileWriter buf = new FileWriter(logFile, true);
            buf.write(String.format("%s;%s\n", DateController.internToday(), content));
            buf.flush();
            buf.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
