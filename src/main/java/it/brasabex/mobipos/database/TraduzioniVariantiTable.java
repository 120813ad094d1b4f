/*
 * Keeps per-language descriptions of variants, laid out like the product translations but with a
 * single description plus an order-ticket text.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

interface TraduzioniVariantiTable extends BaseColumns {
    String TABLE_NAME = "tb_traduzioni_varianti";

    String CL_ID_VARIANTE = "id_variante";
    String CL_ID_LINGUA = "id_lingua";
    String CL_DESCRIZIONE = "descrizione";
    String CL_DESC_COMANDA = "descrizione_comanda";
    String CL_LINGUA = "lingua";

    String[] COLUMNS = new String[]{_ID,CL_ID_VARIANTE,CL_ID_LINGUA,CL_DESCRIZIONE,CL_LINGUA};

    static String createTableScript(){
        // descrizione_comanda is the last table column, filled by placeholder {6} after lingua.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL,{6} TEXT NOT NULL);",
                TABLE_NAME,_ID,CL_ID_VARIANTE,CL_ID_LINGUA,CL_DESCRIZIONE,CL_LINGUA,CL_DESC_COMANDA);
    }

    /**
     * A missing id_lingua becomes -1, and _id autoincrements. The ticket text falls back to
     * descrizione when descrizione_comanda is absent or empty, so {"descrizione":"Senza sale"}
     * with no ticket key stores "Senza sale" twice. id_variante, lingua and descrizione must be
     * present, or the getAs call throws.
     */
    static void createResyncContentValues(ContentValues contentValues, JsonObject jRiga)throws Exception{
        contentValues.put(CL_ID_LINGUA,jRiga.has(CL_ID_LINGUA)?jRiga.get(CL_ID_LINGUA).getAsInt():-1);
        contentValues.put(CL_ID_VARIANTE,jRiga.get(CL_ID_VARIANTE).getAsInt());
        contentValues.put(CL_LINGUA,jRiga.get(CL_LINGUA).getAsString());
        contentValues.put(CL_DESCRIZIONE,jRiga.get(CL_DESCRIZIONE).getAsString());
        contentValues.put(CL_DESC_COMANDA,jRiga.has(CL_DESC_COMANDA) && !jRiga.get(CL_DESC_COMANDA).getAsString().isEmpty()
                ? jRiga.get(CL_DESC_COMANDA).getAsString() : jRiga.get(CL_DESCRIZIONE).getAsString());
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDVR014 ON "+TABLE_NAME+"("+CL_ID_LINGUA+");",
                "CREATE INDEX INDVR015 ON "+TABLE_NAME+"("+CL_ID_VARIANTE+");",
                "CREATE INDEX INDVR016 ON "+TABLE_NAME+"("+CL_LINGUA+");"
        };
    }
}
