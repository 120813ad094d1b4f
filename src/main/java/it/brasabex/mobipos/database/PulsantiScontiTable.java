/*
 * Maps the discount-button table in both directions. createResyncContentValues writes a server
 * JSON object into ContentValues, while select and cursor read rows back as PulsantiSconti
 * objects.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.PulsantiSconti;

import java.text.MessageFormat;

interface PulsantiScontiTable extends BaseColumns {

    String TABLE_NAME = "tb_pulsanti_sconti";
    String CL_DESCRIZIONE = "descrizione";
    String CL_SCONTO = "sconto";
    String CL_TIPO = "tipo";

    String[] COLUMNS = {_ID, CL_DESCRIZIONE, CL_SCONTO, CL_TIPO};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} DOUBLE NOT NULL,{4} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_DESCRIZIONE, CL_SCONTO, CL_TIPO);
    }

    static void createResyncContentValues(ContentValues values, JsonObject obj) throws Exception {
        values.put(_ID, obj.get("id").getAsInt());
        values.put(CL_DESCRIZIONE, obj.get("descrizione").getAsString());
        values.put(CL_SCONTO, obj.get("sconto").getAsDouble());
        values.put(CL_TIPO, obj.get("tipo").getAsShort());
    }

    /**
     * Returned as a StringBuilder so callers can append WHERE or ORDER BY clauses before running
     * it.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Reads only the current row, so the caller must already have moved the cursor onto one;
     * columns are looked up by name, and getColumnIndexOrThrow throws IllegalArgumentException if
     * the query omitted one.
     */
    static PulsantiSconti cursor(Cursor c) {
        return new PulsantiSconti(
                c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getDouble(c.getColumnIndexOrThrow(CL_SCONTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_TIPO))
        );
    }
}
