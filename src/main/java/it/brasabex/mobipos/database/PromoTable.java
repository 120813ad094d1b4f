/*
 * Describes the SQLite promotions table. Its constants build the CREATE TABLE and index scripts.
 * createResyncContentValues maps one server JSON promotion into ContentValues, and
 * createQueryDeleteWhereIdNotIn drops rows that the received id list no longer contains.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface PromoTable extends BaseColumns {

    String TABLE_NAME = "tb_promo";
    String CL_DESCRIZIONE = "descrizione";
    String CL_INIZIO = "inizio";
    String CL_FINE = "fine";
    String CL_ABILITATO = "abilitato";
    String CL_FIDELIZZATI = "fidelizzati";

    String[] COLUMNS = {_ID, CL_DESCRIZIONE, CL_INIZIO, CL_FINE, CL_ABILITATO, CL_FIDELIZZATI};

    static String createTableScript() {
        // _ID is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT, and the resync fills it from
        // the JSON "id"; inizio and fine are kept as TEXT exactly as received.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL,{5} INTEGER NOT NULL,{6} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_DESCRIZIONE, CL_INIZIO, CL_FINE, CL_ABILITATO, CL_FIDELIZZATI);
    }

    static void createResyncContentValues(ContentValues values, JsonObject obj) throws Exception {
        values.put(_ID, obj.get("id").getAsInt());
        values.put(CL_DESCRIZIONE, obj.get("descrizione").getAsString());
        values.put(CL_INIZIO, obj.get("inizio").getAsString());
        values.put(CL_FINE, obj.get("fine").getAsString());
        // The JSON 0/1 flags become Booleans, which SQLite stores as 1 or 0, so any value other
        // than 1 (for example 2) is saved as 0; the column fidelizzati is filled from the JSON key
        // "fidelity", not from a key of the same name.
        values.put(CL_ABILITATO, obj.get("abilitato").getAsInt() == 1);
        values.put(CL_FIDELIZZATI, obj.get("fidelity").getAsInt() == 1);
    }

    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        return "delete from " + TABLE_NAME + " where " + _ID + " not in (" + Utils.JSONArrayToJoinString(array) + ")";
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX " + "INDPR047" + " ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX " + "INDPR048" + " ON " + TABLE_NAME + "(" + CL_INIZIO + ");",
                "CREATE INDEX " + "INDPR049" + " ON " + TABLE_NAME + "(" + CL_FINE + ");",
                "CREATE INDEX " + "INDPR050" + " ON " + TABLE_NAME + "(" + CL_ABILITATO + ");",
                "CREATE INDEX " + "INDPR051" + " ON " + TABLE_NAME + "(" + CL_FIDELIZZATI + ");"
        };
    }
}
