/*
 * Appends dated lines to the menu digitale service log and mirrors every message to DebugLogger;
 * getInstance hands out one shared instance, creating it on first use.
 */
package it.brasabex.mobipos.loggers.menudigitale;

import android.content.Context;

import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class MenuDigitaleOrdersLogger extends Logger {
    public static final String LOG_FILE = "menu_digitale_service.log";
    private static MenuDigitaleOrdersLogger instance;

    protected MenuDigitaleOrdersLogger(Context c) {
        super(c);
    }

    public static MenuDigitaleOrdersLogger getInstance(Context c) {
        if (instance == null)
            instance = new MenuDigitaleOrdersLogger(c);

        return instance;
    }

    @Override
    public void writeLog(String content) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, content);
            File logFile = checkFile(LOG_FILE);

            //true to set append to file flag
            FileWriter buf = new FileWriter(logFile, true);
            // The trailing newline keeps one record per line, e.g. "<date>;text", with internToday
            // supplying the date part.
            buf.write(String.format("%s;%s\n", DateController.internToday(), content));
            buf.flush();
            buf.close();
        } catch (Exception e) {
            // Errors are only logged here, never rethrown.
            DebugLogger.getInstance().writeException(e);
        }
    }
}
