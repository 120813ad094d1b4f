/*
 * Holds the schema, resync mapping and indexes for per-language descriptions of menu sections,
 * with one row per section and language.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

interface SezioniMenuTraduzioniTable extends BaseColumns {
    String TABLE_NAME = "tb_sezioni_menu_traduzioni";

    String CL_ID_SEZIONE = "id_sezione";
    String CL_DESCRIZIONE = "descrizione";
    String CL_LINGUA = "lingua";

    String[] COLUMNS = new String[]{_ID,CL_ID_SEZIONE,CL_DESCRIZIONE,CL_LINGUA};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL);",
                TABLE_NAME,_ID,CL_ID_SEZIONE,CL_DESCRIZIONE,CL_LINGUA);
    }

    /**
     * Fills only id_sezione, descrizione and lingua. _id is left out, so each insert gets a fresh
     * autoincrement key rather than the server's id. A missing key throws because Gson's get
     * returns null.
     */
    static void createResyncContentValues(ContentValues contentValues, JsonObject jRiga)throws Exception{
        contentValues.put(CL_ID_SEZIONE,jRiga.get(CL_ID_SEZIONE).getAsInt());
        contentValues.put(CL_DESCRIZIONE,jRiga.get(CL_DESCRIZIONE).getAsString());
        contentValues.put(CL_LINGUA,jRiga.get(CL_LINGUA).getAsString());
    }

    /**
     * Builds two separate single-column indexes, one on id_sezione and one on lingua, not a
     * composite index.
     */
    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDPR059 ON "+TABLE_NAME+"("+CL_ID_SEZIONE+");",
                "CREATE INDEX INDPR060 ON "+TABLE_NAME+"("+CL_LINGUA+");"
        };
    }
}
