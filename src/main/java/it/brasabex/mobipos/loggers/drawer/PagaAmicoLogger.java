/*
 * Implements IPagamicoLogger so it can be passed wherever that interface is expected. It appends
 * every message to its own log file after copying it to DebugLogger. A single instance is created
 * lazily and held in a static field.
 */
package it.brasabex.mobipos.loggers.drawer;

import android.content.Context;

import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.pagaamicolibrary.protocol.IPagamicoLogger;
import it.brasabex.utilslibrary.DateController;

import java.io.File;
import java.io.FileWriter;

public class PagaAmicoLogger extends Logger implements IPagamicoLogger {

    public static final String LOG_FILE = "paga_amico.log";
    private static PagaAmicoLogger instance;

    protected PagaAmicoLogger(Context ctx) {
        super(ctx);
    }

    public static PagaAmicoLogger getInstance(Context ctx) {
        if (instance == null)
            instance = new PagaAmicoLogger(ctx);
        return instance;
    }

    /**
     * Declared before the single-argument override, which only forwards here with a null cashier.
     */
    public void writeLog(Cassiere cassiere, String message) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, message);
            File file = checkFile(LOG_FILE);

            FileWriter writer = new FileWriter(file, true);
            // A null cashier yields "<internToday>;;message". Otherwise the middle field is
            // "getNominativo() - getId()".
            writer.write(String.format("%s;%s;%s\n", DateController.internToday(), (cassiere != null ? cassiere.getNominativo() + " - " + cassiere.getId() : ""), message));
            writer.flush();
            writer.close();
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
    }

    @Override
    public void writeLog(String message) {
        writeLog(null, message);
    }
}
