/*
 * Describes a SQLite table of id and description pairs, and copies one JSON record into
 * ContentValues for a resync. The DDL and the JSON mapping use the same column constants.
 */
package it.brasabex.mobipos.database.monitorproduzione;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface TipologieTable extends BaseColumns {

    String TABLE_NAME = "tb_tipologie";

    String CL_DESCRIZIONE = "descrizione";

    String[] COLUMNS = {_ID, CL_DESCRIZIONE};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL);", TABLE_NAME, _ID, CL_DESCRIZIONE);
    }

    /**
     * Keeps the JSON "id" as the row id instead of letting AUTOINCREMENT assign one. A missing key
     * makes Gson's get return null, so the call below throws.
     */
    static void createResyncContentValues(ContentValues values, JsonObject mJsonObject) throws Exception {
        values.put(_ID, mJsonObject.get("id").getAsInt());
        values.put(CL_DESCRIZIONE, mJsonObject.get("descrizione").getAsString());
    }
}
