/*
 * Main application log in mobi.log: each record holds timestamp, optional operator, optional table
 * and message, separated by semicolons. Every writeLog overload ends in the three-argument form,
 * which mirrors the message to DebugLogger, lets checkFile prepare the file and appends the line.
 * The banner methods write several fixed lines through writeLog(String).
 */
package it.brasabex.mobipos.loggers;

import android.content.Context;
import android.os.Build;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.io.FileWriter;
import java.util.Locale;

public class MainLogger extends Logger implements LoggerDefault {
    public static final String LOG_FILE = "mobi.log";

    private static MainLogger instance;

    protected MainLogger(Context context) {
        super(context);
    }

    /**
     * Lazily creates one shared instance; the first context is kept and later ones are ignored.
     */
    public static MainLogger getInstance(Context context) {
        if (instance == null) {
            instance = new MainLogger(context);
        }

        return instance;
    }

    @Override
    public void writeLog(String data) {
        writeLog(null, null, data);
    }

    public void writeLog(OperatoreAbstract operatore, String data) {
        writeLog(operatore, null, data);
    }

    public void writeLog(Tavolo tavolo, String data) {
        writeLog(null, tavolo, data);
    }

    /**
     * Missing operator or table leaves its field empty, so a plain message gives "date;;;text". A
     * table with id 5, sala 2, conto 1 renders as "TAV-SALA : 5 - 2 | (1)", or with " ASPORTO : "
     * for an Asporto. Failures go to DebugLogger and are not rethrown.
     */
    public void writeLog(OperatoreAbstract operator, Tavolo tavolo, String data) {
        try {
            DebugLogger.getInstance().write(LOG_FILE, data);

            File file = checkFile(LOG_FILE);
            FileWriter fileWriter = new FileWriter(file, true);

            fileWriter.write(String.format(
                    MAIN_LOG,
                    DateController.internToday(),
                    operator != null ? operator.getNominativo() + " - " + operator.getId() : "",
                    tavolo != null ? (
                            tavolo instanceof Asporto ? " ASPORTO : " : "TAV-SALA : "
                    ) + tavolo.getId() +
                            " - " +
                            tavolo.getIdSala() +
                            " | " +
                            "(" + tavolo.getnConto() + ")" : "",
                    data
            ));

            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Each line is a separate record with its own timestamp; centring uses width 42 to match the
     * 42-asterisk rule.
     */
    public void writeVersion() {
        writeLog("******************************************");
        writeLog(Utils.centerString(mContext.getResources().getString(R.string.app_name) + " Versione 2.0.3.8", 42));
        writeLog("******************************************");
        writeLog("Compilata : 260403.0308");
        writeLog("Lingua : " + Locale.getDefault().getCountry() + " - " + Locale.getDefault().getLanguage());
        writeLog("Versione Android : " + Build.VERSION.RELEASE);
    }

    public void avviatoPos() {
        writeLog("******************************************");
        writeLog(Utils.centerString("DISPOSITIVO AVVIATO", 42));
        writeLog(Utils.centerString("AVVIO DEI SERVIZI", 42));
        writeLog("******************************************");
    }

    /**
     * pv and pc are dereferenced before writeLog runs, so a null one throws to the caller instead
     * of being caught.
     */
    public void writePostazione(PuntoCassa pc, PuntoVendita pv) {
        writeLog("******************************************");
        writeLog(Utils.centerString("PV : " + pv.getId() + " - " + pv.getDescrizione(), 42));
        writeLog(Utils.centerString("PC : " + pc.getId() + " - " + pc.getDescrizione(), 42));
        writeLog("******************************************");
    }
}
