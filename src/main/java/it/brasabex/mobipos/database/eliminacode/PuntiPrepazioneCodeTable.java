/*
 * Holds the SQL for the preparazione code table, whose rows belong to an elimina code entry, and
 * converts between server JSON, ContentValues and PreparazioneCode models.
 */
package it.brasabex.mobipos.database.eliminacode;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;

import java.text.MessageFormat;

public interface PuntiPrepazioneCodeTable extends BaseColumns {

    String TABLE_NAME = "tb_punti_preparazione_code";

    String CL_DESCRIZIONE = "descrizione";
    String CL_ID_ELIMINACODE = "id_elimina_code";


    String[] COLUMNS = {
            _ID,
            CL_DESCRIZIONE,
            CL_ID_ELIMINACODE
    };


    static String createTableScript() {
        // The DDL lists id_elimina_code before descrizione, the reverse of COLUMNS; reads and
        // writes go by column name, so the order only affects SELECT * output.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} INTEGER NOT NULL,{3} TEXT NOT NULL);",
                TABLE_NAME, _ID, CL_ID_ELIMINACODE, CL_DESCRIZIONE
        );
    }

    static StringBuilder select() {
        return new StringBuilder(
                "SELECT * FROM "
        ).append(TABLE_NAME);
    }

    /**
     * The row keeps the server's id as _ID, while the parent link comes from idEliminaCode rather
     * than from the JSON.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject objectMobiPOS, long idEliminaCode) throws Exception {
        cv.put(_ID, objectMobiPOS.get("id").getAsInt());
        cv.put(CL_ID_ELIMINACODE, idEliminaCode);
        cv.put(CL_DESCRIZIONE, objectMobiPOS.get("descrizione").getAsString());
    }

    /**
     * Constructor arguments are the id, the parent elimina code id, then descrizione.
     */
    static PreparazioneCode cursor(Cursor cursor) {
        return new PreparazioneCode(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_ELIMINACODE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE))
        );
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDEP005 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDEP006 ON " + TABLE_NAME + "(" + CL_ID_ELIMINACODE + ");"
        };
    }
}
