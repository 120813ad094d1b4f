/*
 * Defines the subcategory table, which keeps the server's ids as its primary key, together with
 * the resync mapping, a pruning delete and its indexes.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface SottoCategoriaMerceologicaTable extends BaseColumns {
    String TABLE_NAME = "tb_sottocategorie_merceologiche";

    String CL_ID_CATMER = "id_catmer";
    String CL_DESCRIZIONE = "descrizione";

    String[] COLUMNS = {_ID,CL_ID_CATMER,CL_DESCRIZIONE};

    static String createTableScript(){
        // _id is a plain INTEGER PRIMARY KEY without AUTOINCREMENT. The resync mapping below sets
        // it from the server's "id" field.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} INTEGER NOT NULL,{3} TEXT NOT NULL);",
                TABLE_NAME,_ID,CL_ID_CATMER,CL_DESCRIZIONE);
    }

    static void createResyncContentValues(ContentValues contentValues, JsonObject jRiga)throws Exception{
        contentValues.put(_ID,jRiga.get("id").getAsInt());
        contentValues.put(CL_ID_CATMER,jRiga.get(CL_ID_CATMER).getAsInt());
        contentValues.put(CL_DESCRIZIONE,jRiga.get(CL_DESCRIZIONE).getAsString());
    }

    /**
     * Builds a delete that drops every row whose _id is absent from the text
     * Utils.JSONArrayToJoinString makes from the array. That text is inlined into the SQL rather
     * than bound as arguments.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray jsonArray){
        return "delete from "+TABLE_NAME+" where _id not in ("+ Utils.JSONArrayToJoinString(jsonArray)+")";
    }

    static String[] createIndex(){
        return new String[]{
            "CREATE INDEX INDCAT003 ON "+TABLE_NAME+"("+_ID+");",
            "CREATE INDEX INDCAT004 ON "+TABLE_NAME+"("+CL_DESCRIZIONE+");",
            "CREATE INDEX INDCAT005 ON "+TABLE_NAME+"("+CL_ID_CATMER+");"
        };
    }
}
