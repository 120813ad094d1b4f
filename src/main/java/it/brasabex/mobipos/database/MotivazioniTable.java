package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.text.MessageFormat;

/**
 * Free-text reason list. Only the descrizione value is ever mapped out of a row.
 */
interface MotivazioniTable extends BaseColumns {
    // Costanti
    String TABLE_NAME = "tb_motivazioni";

    String CL_DESCRIZIONE = "descrizione";

    // Colonne in array
    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE
    };

    /**
     * Statement per la creazione della tabella
     */

    static String createTableScript() {
        // AUTOINCREMENT means the ids of deleted rows are never reused.
        final String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL);";

        return MessageFormat.format(script, TABLE_NAME, _ID, CL_DESCRIZIONE);
    }

    /**
     * Metodo per la restituzione del content value per l'inserimento
     *
     * @param motivazione
     */
    static ContentValues cv(String motivazione) {
        //Content value
        ContentValues cv = new ContentValues();
        //Inserisco i valori
        cv.put(CL_DESCRIZIONE, motivazione);
        return cv;
    }

    /**
     * Metodo per la restituzione dell'SQL statement per la tabella MOTIVAZIONI
     */
    static StringBuilder select() {
        return new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Metodo per la restituzione della descrizione di ogni riga della tabella motivazioni
     *
     * @param c
     * @return stringa della sola descrizione
     */
    static String cursor(Cursor c) {
        // This returns just the text; the row id is dropped.
        return c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE));
    }
}
