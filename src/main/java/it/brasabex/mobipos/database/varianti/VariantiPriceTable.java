/*
 * Defines the SQLite table of variant prices per price list, with an updated timestamp. Around it
 * sit CREATE TABLE and index text, the resync mapping from server JSON, a delete-all query, a
 * SELECT prefix and a Cursor-to-JSONObject converter. Rows enter through createResyncContentValues
 * and leave through select plus cursorToJson.
 */
package it.brasabex.mobipos.database.varianti;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public interface VariantiPriceTable extends BaseColumns {
    String TABLE_NAME = "tb_prezzi_varianti";

    String CL_ID_VARIANTE = "id_variante";
    String CL_ID_LISTINO = "id_listino";
    String CL_IMPORTO = "importo";
    String CL_UPDATED = "updated";

    String[] COLUMNS = {_ID, CL_ID_VARIANTE, CL_ID_LISTINO, CL_IMPORTO, CL_UPDATED};

    static String createTableScript() {
        // _ID is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the ids of deleted
        // rows. updated falls back to CURRENT_TIMESTAMP only when an insert omits it.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} DOUBLE NOT NULL,{5} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP);",
                TABLE_NAME,
                _ID,
                CL_ID_VARIANTE,
                CL_ID_LISTINO,
                CL_IMPORTO,
                CL_UPDATED
        );
    }

    static void createResyncContentValues(ContentValues values, JsonObject j) throws Exception {
        values.put(CL_ID_VARIANTE, j.get("id_variante").getAsInt());
        values.put(CL_ID_LISTINO, j.get("id_listino").getAsInt());
        values.put(CL_IMPORTO, j.get("importo").getAsDouble());
        // The resync always sets updated from DateController.internToday(), so the column default
        // is not used on this path.
        values.put(CL_UPDATED, DateController.internToday());
    }

    static String createQueryDeleteAll() {
        // Matches each row with a positive _ID, which covers every id SQLite assigns on its own.
        return "DELETE FROM " + TABLE_NAME + " WHERE " + TABLE_NAME + "." + _ID + " > 0";
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Reads the cursor's current row using PascalCase keys. Updated is returned as text, in
     * whatever form it was stored.
     */
    static JSONObject cursorToJson(Cursor cursor) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("Id", cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
        jsonObject.put("IdVariante", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_VARIANTE)));
        jsonObject.put("IdListino", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_LISTINO)));
        jsonObject.put("Importo", cursor.getDouble(cursor.getColumnIndexOrThrow(CL_IMPORTO)));
        jsonObject.put("Updated", cursor.getString(cursor.getColumnIndexOrThrow(CL_UPDATED)));

        return jsonObject;
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVR010 ON " + TABLE_NAME + '(' + CL_ID_VARIANTE + ");",
                "CREATE INDEX INDVR011 ON " + TABLE_NAME + '(' + CL_ID_LISTINO + ");",
        };
    }
}
