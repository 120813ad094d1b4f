/*
 * Keeps per-language descriptions of categories: the create script, the server-row mapping, and
 * indexes on language id, language and category.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

interface TraduzioniCategorieTable extends BaseColumns {
    String TABLE_NAME = "tb_traduzioni_categorie";

    String CL_ID_CATEGORIA = "id_categoria";
    String CL_ID_LINGUA = "id_lingua";
    String CL_DESCRIZIONE = "descrizione";
    String CL_LINGUA = "lingua";

    String [] COLUMNS = new String[]{_ID,CL_ID_CATEGORIA,CL_ID_LINGUA,CL_DESCRIZIONE,CL_LINGUA};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL);",
                TABLE_NAME,_ID,CL_ID_CATEGORIA,CL_ID_LINGUA,CL_DESCRIZIONE,CL_LINGUA);
    }

    /**
     * id_lingua falls back to -1 when the server row lacks it, so the NOT NULL column is still
     * filled. For example, {"lingua":"en","id_categoria":3,"descrizione":"Drinks"} stores
     * id_lingua -1. _id is not copied, so the local key autoincrements. The other keys are
     * required and throw if absent.
     */
    static void createResyncContentValues(ContentValues contentValues, JsonObject jRiga)throws Exception{
        contentValues.put(CL_ID_LINGUA,jRiga.has(CL_ID_LINGUA)?jRiga.get(CL_ID_LINGUA).getAsInt():-1);
        contentValues.put(CL_LINGUA,jRiga.get(CL_LINGUA).getAsString());
        contentValues.put(CL_ID_CATEGORIA,jRiga.get(CL_ID_CATEGORIA).getAsInt());
        contentValues.put(CL_DESCRIZIONE,jRiga.get(CL_DESCRIZIONE).getAsString());
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDCAT010 ON "+TABLE_NAME+"("+CL_ID_LINGUA+");",
                "CREATE INDEX INDCAT011 ON "+TABLE_NAME+"("+CL_LINGUA+");",
                "CREATE INDEX INDCAT012 ON "+TABLE_NAME+"("+CL_ID_CATEGORIA+");"
        };
    }
}
