/*
 * Describes the tb_movimenti_cassa SQLite table. createTableScript and createIndex build the
 * schema, and select gives an unfiltered query. cv builds the row for a new movement from a
 * MovimentiCassa, leaving _ID unset so AUTOINCREMENT assigns it, and starts the movement unprinted
 * and unsynced.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.MovimentiCassa;

import java.text.MessageFormat;

interface MovimentiCassaTable extends BaseColumns {
    // Costanti
    String TABLE_NAME = "tb_movimenti_cassa";

    String CL_OPERAZIONE = "operazione";
    String CL_VALORE = "valore";
    String CL_DATA = "data";
    String CL_ORA = "ora";
    String CL_TIPO = "tipo";
    String CL_RF_PRINTED = "rf_printed";
    String CL_SYNC = "sync";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_SYNC_CLOUD = "sync_cloud";
    String CL_COMPLETED = "completed";

    //Colonne in array
    String[] COLUMNS = new String[]{
            _ID,
            CL_OPERAZIONE,
            CL_VALORE,
            CL_DATA,
            CL_ORA,
            CL_TIPO,
            CL_RF_PRINTED,
            CL_SYNC,
            CL_ID_CASSIERE,
            CL_SYNC_CLOUD,
            CL_COMPLETED
    };

    /**
     * Statement per la creazione della tabella
     */
    static String createTableScript() {
        // The DDL order differs from COLUMNS: ora is {11}, the last TEXT column, so adding a
        // column means renumbering the placeholders and the argument list together.
        final String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} DOUBLE NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL,{6} INTEGER NOT NULL,{7} INTEGER NOT NULL,{8} INTEGER NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL,{11} TEXT NOT NULL);";
        return MessageFormat.format(script, TABLE_NAME, _ID, CL_OPERAZIONE, CL_VALORE, CL_DATA, CL_TIPO, CL_RF_PRINTED, CL_SYNC, CL_ID_CASSIERE, CL_SYNC_CLOUD, CL_COMPLETED, CL_ORA);
    }

    /**
     * Metodo per la restituzione del content value per l'inserimento
     *
     * @param movimentoCassa
     * @param completa
     */
    static ContentValues cv(MovimentiCassa movimentoCassa, boolean completa) {
        //Content value
        ContentValues cv = new ContentValues();
        //Inserisco i valori
        cv.put(CL_OPERAZIONE, movimentoCassa.getOperazione());
        // Every column is NOT NULL with no default, so each value put here must be non-null or the
        // insert fails.
        cv.put(CL_VALORE, movimentoCassa.getValore());
        cv.put(CL_DATA, movimentoCassa.getData());
        cv.put(CL_ORA, movimentoCassa.getOra());
        cv.put(CL_TIPO, movimentoCassa.getTipo());
        cv.put(CL_ID_CASSIERE, movimentoCassa.getIdCassiere());
        // cv clears the printed flag and both sync flags on every new movement; ContentValues
        // stores these Booleans as 1 or 0.
        cv.put(CL_RF_PRINTED, false);
        cv.put(CL_SYNC, false);
        cv.put(CL_SYNC_CLOUD, false);
        // completed is the only flag taken from the caller.
        cv.put(CL_COMPLETED, completa);
        return cv;
    }

    /**
     * Metodo per la restituzione dell'SQL statement per la tabella MOVIMENTI CASSA
     */
    static StringBuilder select() {
        return new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Metodo per la creazione degli indici
     *
     * @return array di statment
     */
    static String[] createIndex() {
        // Six fixed-name indexes with no IF NOT EXISTS; run them once, after the table exists, or
        // CREATE INDEX fails.
        return new String[]{
                "CREATE INDEX INDGE017 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDGE018 ON " + TABLE_NAME + "(" + CL_OPERAZIONE + ");",
                "CREATE INDEX INDGE019 ON " + TABLE_NAME + "(" + CL_DATA + ");",
                "CREATE INDEX INDGE020 ON " + TABLE_NAME + "(" + CL_COMPLETED + ");",
                "CREATE INDEX INDGE021 ON " + TABLE_NAME + "(" + CL_ORA + ");",
                "CREATE INDEX INDGE022 ON " + TABLE_NAME + "(" + CL_ID_CASSIERE + ");"};
    }
}
