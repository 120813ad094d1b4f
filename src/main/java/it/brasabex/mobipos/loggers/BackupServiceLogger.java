package it.brasabex.mobipos.loggers;

import android.content.Context;

import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

/**
 * Singleton writer for backup_service.log, with lines in date;message form. The file lives in the
 * backup folder, beside the backups it reports on.
 */
public class BackupServiceLogger extends Logger {
    public static final String LOG_FILE = "backup_service.log";

    private static BackupServiceLogger instance;

    protected BackupServiceLogger(Context context) {
        super(context);
    }

    public static BackupServiceLogger getInstance(Context context) {
        if (instance == null) {
            instance = new BackupServiceLogger(context);
        }
        return instance;
    }

    @Override
    protected String basePath() {
        return fileManagerController.getBackupDir();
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
