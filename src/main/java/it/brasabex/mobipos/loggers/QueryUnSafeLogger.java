/*
 * Log in unsafequery.log, kept under the internal logs directory through the basePath override,
 * with one "timestamp;message" line per call.
 */
package it.brasabex.mobipos.loggers;

import android.content.Context;

import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class QueryUnSafeLogger extends Logger {
    public static final String LOG_FILE = "unsafequery.log";

    private static QueryUnSafeLogger instance;

    protected QueryUnSafeLogger(Context context) {
        super(context);
    }

    public static QueryUnSafeLogger getInstance(Context context) {
        if (instance == null) {
            instance = new QueryUnSafeLogger(context);
        }
        return instance;
    }

    /**
     * checkFile uses this prefix, while its migration check still looks in the root directory.
     */
    @Override
    protected String basePath() {
        return fileManagerController.getLogsInternalDir();
    }

    @Override
    public void writeLog(String data) {
        // checkFile runs before the DebugLogger mirror, so if it throws, the message reaches
        // neither log.
        try {
            File main = checkFile(LOG_FILE);
            DebugLogger.getInstance().write(LOG_FILE, data);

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
