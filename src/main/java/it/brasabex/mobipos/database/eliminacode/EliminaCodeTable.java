/*
 * Builds the SQL for the elimina code table, copies a server JSON record into ContentValues and
 * turns a queried row into an EliminaCode model.
 */
package it.brasabex.mobipos.database.eliminacode;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.eliminacode.EliminaCode;

import java.text.MessageFormat;

public interface EliminaCodeTable extends BaseColumns {

    String TABLE_NAME = "tb_elimina_code";

    String CL_DESCRIZIONE = "descrizione";
    String CL_IP_ADDRESS = "indirizzo_ip";
    String CL_PORTA = "porta";

    String[] COLUMNS = {
            _ID,
            CL_DESCRIZIONE,
            CL_IP_ADDRESS,
            CL_PORTA
    };

    static String createTableScript() {
        // _ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases the rowid and holds the
        // id copied from the server record.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_DESCRIZIONE, CL_IP_ADDRESS, CL_PORTA
        );
    }

    static StringBuilder select() {
        return new StringBuilder(
                "SELECT DISTINCT * FROM "
        ).append(TABLE_NAME);
    }

    /**
     * Every key read here must be present, since Gson's get returns null for an absent key; the
     * JSON key names match the column names.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject objectMobiPOS) throws Exception {
        cv.put(_ID, objectMobiPOS.get("id").getAsInt());
        cv.put(CL_DESCRIZIONE, objectMobiPOS.get("descrizione").getAsString());
        cv.put(CL_IP_ADDRESS, objectMobiPOS.get("indirizzo_ip").getAsString());
        cv.put(CL_PORTA, objectMobiPOS.get("porta").getAsInt());
    }

    /**
     * Columns are looked up by name, so the select's column order does not matter, but the
     * constructor takes id, descrizione, indirizzo_ip and porta in that order.
     */
    static EliminaCode cursor(Cursor cursor) {
        return new EliminaCode(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_ADDRESS)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA))
        );
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDEP001 ON " + TABLE_NAME + "(" + _ID + ");"
        };
    }
}
