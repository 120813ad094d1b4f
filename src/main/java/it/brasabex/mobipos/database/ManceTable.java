package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.Mancia;

import java.text.MessageFormat;

/**
 * Tip definitions. Note that the Java constant CL_VALORE maps to the column "sconto".
 */
interface ManceTable extends BaseColumns {
    //Nome costante della tabella
    String TABLE_NAME = "tb_mance";

    // Colonne
    String CL_DESCRIZIONE = "descrizione";
    String CL_DESCRIZIONE_SCONTRINO = "descrizione_scontrino";
    String CL_ID_IVA = "id_iva";
    String CL_VALORE = "sconto";
    String CL_TIPO_SCONTO = "tipo_sconto";

    //Colonne in array
    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_DESCRIZIONE_SCONTRINO,
            CL_ID_IVA,
            CL_VALORE,
            CL_TIPO_SCONTO
    };

    /**
     * Query per la creazione della tabella
     */
    static String createTableScript() {
        // {5} is tipo_sconto (INTEGER) and {6} is the value (DOUBLE), matching the argument order
        // and not the COLUMNS order.
        final String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL,{6} DOUBLE NOT NULL);";
        return MessageFormat.format(script, TABLE_NAME, _ID, CL_DESCRIZIONE, CL_DESCRIZIONE_SCONTRINO, CL_ID_IVA, CL_TIPO_SCONTO, CL_VALORE);
    }

    /**
     * Creazione del content value per il resync
     *
     * @param cv
     * @param msg
     */
    static void createResyncContentValues(ContentValues cv, JsonObject msg) throws Exception {
        // _ID is set explicitly from the server even though the column is AUTOINCREMENT, so local
        // ids mirror remote ids.
        cv.put(_ID, msg.get("id").getAsInt());
        cv.put(CL_DESCRIZIONE, msg.get("descrizione").getAsString());
        cv.put(CL_DESCRIZIONE_SCONTRINO, msg.get("descrizione_scontrino").getAsString());
        cv.put(CL_ID_IVA, msg.get("id_iva").getAsInt());
        cv.put(CL_VALORE, msg.get("sconto").getAsDouble());
        cv.put(CL_TIPO_SCONTO, msg.get("tipo_sconto").getAsShort());
    }

    /**
     * Metodo di conversione cursore in mancia
     *
     * @param c cursore db
     * @return mancia creata dal cursore
     */
    static Mancia cursor(Cursor c) {
        return new Mancia(
                c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE_SCONTRINO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_IVA)),
                c.getDouble(c.getColumnIndexOrThrow(CL_VALORE)),
                c.getInt(c.getColumnIndexOrThrow(CL_TIPO_SCONTO))
        );
    }

    /**
     * Metodo per la restituzione della select SQL per la tabella
     */
    static StringBuilder select() {
        return new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME);
    }
}
