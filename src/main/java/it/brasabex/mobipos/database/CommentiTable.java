/*
 * Defines the SQLite comment table and the two steps of a resync. createResyncContentValues fills
 * the values for one server record, and createQueryDeleteWhereIdNotIn builds a DELETE for local
 * rows whose ids are absent from a given array. The server's own ids are stored as _ID.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface CommentiTable extends BaseColumns {
    String TABLE_NAME = "tb_commenti";
    String CL_DESCRIZIONE = "descrizione";

    String[] COLUMNS = new String[]{_ID, CL_DESCRIZIONE};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} " +
                "({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} TEXT NOT NULL);", TABLE_NAME, _ID, CL_DESCRIZIONE);
    }

    /**
     * Requires both "id" and "descrizione". If either is missing, json.get returns null and the
     * getAs call throws.
     */
    static void createResyncContentValues(ContentValues contentValues, JsonObject json) throws Exception {
        contentValues.put(_ID, json.get("id").getAsInt());
        contentValues.put(CL_DESCRIZIONE, json.get("descrizione").getAsString());
    }

    /**
     * Puts whatever Utils.JSONArrayToJoinString returns for the array inside the NOT IN
     * parentheses, so the array must hold the ids to keep; every other row is deleted.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        return "delete from " + CommentiTable.TABLE_NAME + " where " + CommentiTable._ID + " not in (" + Utils.JSONArrayToJoinString(array) + ")";
    }
}
