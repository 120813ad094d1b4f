/*
 * Keeps ScartoCausale records (an id and a description) in tb_scarto_causali, refreshed from the
 * server. createResyncContentValues writes the server id into _id, and
 * createQueryDeleteWhereIdNotIn drops records the server no longer sends. cursor() rebuilds a
 * ScartoCausale from a row.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.gestmag.scarto.ScartoCausale;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface ScartoCausaliTable extends BaseColumns {
    String TABLE_NAME = "tb_scarto_causali";
    String CL_DESCRIZIONE = "descrizione";

    String[] COLUMNS = {
            _ID,
            CL_DESCRIZIONE
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE
        );
    }

    /**
     * Putting _id explicitly overrides AUTOINCREMENT, so local ids equal the server's. Both keys
     * are required, or the getAs call throws.
     */
    static void createResyncContentValues(ContentValues values, JsonObject jObject) throws Exception{
        values.put(_ID, jObject.get("id").getAsInt());
        values.put(CL_DESCRIZIONE, jObject.get("descrizione").getAsString());
    }

    /**
     * The ids are joined by Utils.JSONArrayToJoinString and placed verbatim between the
     * parentheses. If that yields 2,5, every row with another id is deleted.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray ids){
        return ("delete from " + TABLE_NAME + " where " + _ID + " not in (") + Utils.JSONArrayToJoinString(ids) + ")";
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    static ScartoCausale cursor(Cursor cursor){
        return new ScartoCausale(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE))
        );
    }
}
