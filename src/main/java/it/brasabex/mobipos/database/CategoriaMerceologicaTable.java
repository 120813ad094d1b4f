/*
 * Maps tb_categorie_merceologiche, a table of id and descrizione pairs, between SQLite rows, Gson
 * JSON objects and CategoriaMerceologica models. createResyncContentValues fills ContentValues
 * from an incoming JSON object, and createQueryDeleteWhereIdNotIn builds a delete of rows whose
 * ids are absent from an org.json array. select and cursor read rows back as models.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface CategoriaMerceologicaTable extends BaseColumns {
    String TABLE_NAME = "tb_categorie_merceologiche";
    String CL_DESCRIZIONE = "descrizione";

    String[] COLUMNS = new String[] {_ID, CL_DESCRIZIONE};


    static String createTableScript(){
        // _id has no AUTOINCREMENT here, so the id taken from the JSON object becomes the row key
        // as it is.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL);",
                TABLE_NAME, _ID, CL_DESCRIZIONE);
    }

    static void createResyncContentValues(ContentValues cv, JsonObject obj) throws Exception{
        // If the "id" or "descrizione" key is missing, Gson's get returns null and the call
        // throws; the caller owns cv and receives both values in it.
        cv.put(_ID, obj.get("id").getAsInt());
        cv.put(CL_DESCRIZIONE, obj.get("descrizione").getAsString());
    }

    static String createQueryDeleteWhereIdNotIn(JSONArray arr){
        // The id list is spliced straight into the SQL text, so whatever JSONArrayToJoinString
        // returns becomes the body of the NOT IN clause.
        return "delete from " + TABLE_NAME + " where " + _ID + " not in (" + Utils.JSONArrayToJoinString(arr) + ")";
    }

    static StringBuilder select(){
        return new StringBuilder()
                .append("SELECT * FROM ")
                .append(TABLE_NAME);
    }

    /**
     * Reads the cursor's current row by column name, so a query must include both _id and
     * descrizione or getColumnIndexOrThrow throws.
     */
    static CategoriaMerceologica cursor(Cursor c){
        return new CategoriaMerceologica(
                c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE))
        );
    }

    static String[] createIndex(){
        String[] query = new String[2];

        query[0] = "CREATE INDEX INDCAT001 ON tb_categorie_merceologiche(_id);";
        query[1] = "CREATE INDEX INDCAT002 ON tb_categorie_merceologiche(descrizione);";

        return query;
    }
}
