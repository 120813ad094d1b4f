/*
 * Records messages arriving through the CashMaticProtocolLogger interface, or from app code, into
 * a dedicated log file, with a single instance kept in a static field. Every message goes to
 * DebugLogger first and is then appended as one line to the file that checkFile returns.
 */
package it.brasabex.mobipos.loggers.drawer;

import android.content.Context;

import it.brasabex.cashmaticalibray.protocol.CashMaticProtocolLogger;
import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class CMProtocolLogger extends Logger implements CashMaticProtocolLogger {

    public static final String LOG_FILE = "cash_matic_protocol.log";
    private static CMProtocolLogger instance;

    protected CMProtocolLogger(Context ctx) {
        super(ctx);
    }

    public static CMProtocolLogger getInstance(Context ctx) {
        if (instance == null)
            instance = new CMProtocolLogger(ctx);
        return instance;
    }

    @Override
    public void writeLog(String message) {
        // With no cashier the middle field stays empty, giving a line such as
        // "<internToday>;;message".
        writeLog(null, message);
    }

    public void writeLog(Cassiere cassiere, String message) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, message);
            File file = checkFile(LOG_FILE);

            FileWriter writer = new FileWriter(file, true);
            // With a cashier the middle field is getNominativo() + " - " + getId(). A null message
            // is printed as the text "null" by %s.
            writer.write(String.format("%s;%s;%s\n", DateController.internToday(), (cassiere != null ? cassiere.getNominativo() + " - " + cassiere.getId() : ""), message));
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }
}
