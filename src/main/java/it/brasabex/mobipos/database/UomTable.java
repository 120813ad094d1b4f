/*
 * Handles units of measure, each with a code, description and number of decimals. It supplies the
 * schema, server-row mapping, a pruning delete, a full select, cursor-to-Uom conversion and
 * indexes. Server ids are kept as _id, so the delete can match them against a JSON array of ids.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.products.Uom;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface UomTable extends BaseColumns {
    String TABLE_NAME = "tb_uom";

    String CL_CODICE = "codice";
    String CL_DESCRIZIONE = "descrizione";
    String CL_DECIMALI = "decimali";

    String[] COLUMNS = {_ID,CL_CODICE,CL_DESCRIZIONE,CL_DECIMALI};

    static String createTableScript(){
        // _id has no AUTOINCREMENT; the resync mapping fills it from the server's "id".
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL);",
                TABLE_NAME,_ID,CL_CODICE,CL_DESCRIZIONE,CL_DECIMALI);
    }

    /**
     * The server's "id" becomes _id. A missing key throws because Gson's get returns null.
     * decimali is read with getAsShort, so a non-numeric value also throws.
     */
    static void createResyncContentValues(ContentValues contentValues, JsonObject jRiga)throws Exception{
        contentValues.put(_ID,jRiga.get("id").getAsInt());
        contentValues.put(CL_CODICE,jRiga.get(CL_CODICE).getAsString());
        contentValues.put(CL_DESCRIZIONE,jRiga.get(CL_DESCRIZIONE).getAsString());
        contentValues.put(CL_DECIMALI,jRiga.get(CL_DECIMALI).getAsShort());
    }

    /**
     * Deletes every row whose _id is not in the text Utils.JSONArrayToJoinString makes from the
     * array. That text is inlined into the SQL.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray jsonArray){
        return "delete from "+TABLE_NAME+" where _id not in ("+Utils.JSONArrayToJoinString(jsonArray)+")";
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Builds a Uom from the current row, passing id, code, description and decimals in that order;
     * the cursor must already be on a row.
     */
    static Uom cursor(Cursor c){
        return new Uom(
                c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_CODICE)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getInt(c.getColumnIndexOrThrow(CL_DECIMALI))
        );
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDGE028 ON "+TABLE_NAME+"("+_ID+");",
                "CREATE INDEX INDGE029 ON "+TABLE_NAME+"("+CL_CODICE+");"
        };
    }
}
