package it.brasabex.mobipos.loggers;

import android.content.Context;

import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

/**
 * Singleton writer for generazione_coupons.log, with lines in date;message form.
 */
public class GenerazioneCouponsLogger extends Logger {
    public static final String LOG_FILE = "generazione_coupons.log";

    private static GenerazioneCouponsLogger instance;

    protected GenerazioneCouponsLogger(Context context) {
        super(context);
    }

    public static GenerazioneCouponsLogger getInstance(Context context) {
        if (instance == null) {
            instance = new GenerazioneCouponsLogger(context);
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
