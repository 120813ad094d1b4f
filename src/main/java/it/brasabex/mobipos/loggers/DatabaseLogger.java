package it.brasabex.mobipos.loggers;

import android.content.Context;

import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

/**
 * Singleton writer for database.log, with lines in date;message form.
 */
public class DatabaseLogger extends Logger {
    public static final String LOG_FILE = "database.log";

    private static DatabaseLogger instance;

    protected DatabaseLogger(Context context) {
        super(context);
    }

    public static DatabaseLogger getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseLogger(context);
        }
        return instance;
    }

    @Override
    public void writeLog(String data) {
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
