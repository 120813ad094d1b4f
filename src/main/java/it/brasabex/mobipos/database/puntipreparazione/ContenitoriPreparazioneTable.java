/*
 * Defines the SQLite table of preparation containers and fills its rows from server JSON.
 * PreparazioneStatoTable reuses the table name and column constants when it joins containers to
 * their state.
 */
package it.brasabex.mobipos.database.puntipreparazione;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface ContenitoriPreparazioneTable extends BaseColumns {
    String TABLE_NAME = "tb_contenitori_preparazione";
    String CL_DESCRIZIONE = "descrizione";
    String CL_BARCODE = "barcode";
    String[] COLUMNS = {_ID, CL_DESCRIZIONE, CL_BARCODE};

    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ("
                        + "{1} INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "{2} TEXT NOT NULL,"
                        + "{3} TEXT NOT NULL"
                        + ");",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_BARCODE);
    }

    /**
     * Fills the caller's ContentValues in place, and the id comes from the JSON rather than from
     * AUTOINCREMENT. If "id", "descrizione" or "barcode" is missing, Gson's get returns null and
     * the call throws.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject jsonObject) throws Exception {
        cv.put(_ID, jsonObject.get("id").getAsInt());
        cv.put(CL_DESCRIZIONE, jsonObject.get("descrizione").getAsString());
        cv.put(CL_BARCODE, jsonObject.get("barcode").getAsString());
    }
}
