/*
 * Maps a server JSON record of a conta persone device to a SQLite row and a row back to a
 * ContaPersone, and supplies the table's DDL, select and index SQL as strings.
 */
package it.brasabex.mobipos.database.contapersone;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.ContaPersone;

import java.text.MessageFormat;

public interface ContaPersoneTable extends BaseColumns {

    String TABLE_NAME = "tb_contapersone";
    String CL_DESCRIZIONE = "descrizione";
    String CL_IP = "ip";
    String CL_MODELLO = "modello";

    String[] COLUMNS = {
            _ID,
            CL_DESCRIZIONE,
            CL_MODELLO,
            CL_IP
    };

    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL);",
                TABLE_NAME, _ID, CL_DESCRIZIONE, CL_MODELLO, CL_IP
        );
    }

    /**
     * Gson's get returns null for an absent key, so a missing id, descrizione, ip or modello field
     * ends in an exception, leaving cv holding only the keys put before it.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject objectMobiPOS) throws Exception {
        cv.put(_ID, objectMobiPOS.get("id").getAsInt());
        cv.put(CL_DESCRIZIONE, objectMobiPOS.get("descrizione").getAsString());
        cv.put(CL_IP, objectMobiPOS.get("ip").getAsString());
        cv.put(CL_MODELLO, objectMobiPOS.get("modello").getAsInt());
    }

    /**
     * The cursor must already sit on a row; columns are found by name, so a query lacking any of
     * the four throws IllegalArgumentException.
     */
    static ContaPersone cursor(Cursor cursor) {
        return  new ContaPersone(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODELLO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP))
        );
    }

    /**
     * A StringBuilder lets callers append WHERE or ORDER BY clauses before turning it into a
     * string.
     */
    static StringBuilder select() {
        return new StringBuilder(
                "SELECT * FROM "
        ).append(TABLE_NAME);
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INCC001 ON " + TABLE_NAME + "(" + _ID + ");"
        };
    }
}
