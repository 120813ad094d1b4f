/*
 * Writes each message twice: once through DebugLogger under the same file name, then appended as a
 * dated line to the file that the inherited checkFile returns. A single lazily created instance is
 * shared by all callers.
 */
package it.brasabex.mobipos.loggers.estore;

import android.content.Context;

import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class DeliverectOrdersLogger extends Logger {
    public static final String LOG_FILE = "deliverect_service.log";
    private static DeliverectOrdersLogger instance;

    protected DeliverectOrdersLogger(Context c) {
        super(c);
    }

    /**
     * The Context of the first call builds the instance; later calls return that same object and
     * ignore their argument.
     */
    public static DeliverectOrdersLogger getInstance(Context c) {
        if (instance == null)
            instance = new DeliverectOrdersLogger(c);

        return instance;
    }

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
