package it.brasabex.mobipos.loggers;

import android.content.Context;

import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

/**
 * Singleton writer for kitchen_monitor.log, with lines in date;operator;message form.
 */
public class KitchenLogger extends Logger {
    public static final String LOG_FILE = "kitchen_monitor.log";

    private static KitchenLogger instance;

    protected KitchenLogger(Context context) {
        super(context);
    }

    public static KitchenLogger getInstance(Context context) {
        if (instance == null) {
            instance = new KitchenLogger(context);
        }
        return instance;
    }

    @Override
    public void writeLog(String data) {
        writeLog(null, data);
    }

    public void writeLog(OperatoreAbstract operatore, String data) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, data);
            File main = checkFile(LOG_FILE);

            FileWriter fileWriter = new FileWriter(main, true);

            fileWriter.write(String.format(
                    CASSIERE_LOG,
                    DateController.internToday(),
                    operatore != null ? operatore.getNominativo() + " - " + operatore.getId() : "",
                    data
            ));

            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }
}
