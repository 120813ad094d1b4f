/*
 * Keeps per-language product texts, including a receipt text and an order-ticket text, with the
 * create script, the server-row mapping and three indexes.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

interface TraduzioniProdottiTable extends BaseColumns {
    String TABLE_NAME = "tb_traduzioni_prodotti";

    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_LINGUA = "id_lingua";
    String CL_DESCRIZIONE = "descrizione";
    String CL_DESCRIZIONE_SCONTRINO = "descrizione_scontrino";
    String CL_DESC_COMANDA = "descrizione_comanda";
    String CL_LINGUA = "lingua";

    String[] COLUMNS = new String[]{_ID,CL_ID_PRODOTTO,CL_ID_LINGUA,CL_DESCRIZIONE,CL_DESCRIZIONE_SCONTRINO,CL_LINGUA};

    static String createTableScript(){
        // Placeholders {6} and {7} put lingua before descrizione_comanda, so the table's column
        // order differs from the order in which the constants are declared.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL,{6} TEXT NOT NULL,{7} TEXT NOT NULL);",
                TABLE_NAME,_ID,CL_ID_PRODOTTO,CL_ID_LINGUA,CL_DESCRIZIONE,CL_DESCRIZIONE_SCONTRINO,CL_LINGUA,CL_DESC_COMANDA);
    }

    /**
     * id_lingua defaults to -1 when absent, and _id is left to autoincrement. descrizione_comanda
     * is used only when present and non-empty; otherwise the receipt text is copied. For example,
     * {"descrizione_comanda":"","descrizione_scontrino":"Acqua"} stores "Acqua" in both columns.
     */
    static void createResyncContentValues(ContentValues contentValues, JsonObject jRiga)throws Exception{
        contentValues.put(CL_ID_LINGUA,jRiga.has(CL_ID_LINGUA)?jRiga.get(CL_ID_LINGUA).getAsInt():-1);
        contentValues.put(CL_ID_PRODOTTO,jRiga.get(CL_ID_PRODOTTO).getAsInt());
        contentValues.put(CL_LINGUA,jRiga.get(CL_LINGUA).getAsString());
        contentValues.put(CL_DESCRIZIONE,jRiga.get(CL_DESCRIZIONE).getAsString());
        contentValues.put(CL_DESCRIZIONE_SCONTRINO,jRiga.get(CL_DESCRIZIONE_SCONTRINO).getAsString());
        contentValues.put(CL_DESC_COMANDA,jRiga.has(CL_DESC_COMANDA) && !jRiga.get(CL_DESC_COMANDA).getAsString().isEmpty()
                ? jRiga.get(CL_DESC_COMANDA).getAsString() : jRiga.get(CL_DESCRIZIONE_SCONTRINO).getAsString());
    }

    static String[] createIndex(){
        return new String[]{
            "CREATE INDEX INDPR061 ON "+TABLE_NAME+"("+CL_ID_LINGUA+");",
            "CREATE INDEX INDPR062 ON "+TABLE_NAME+"("+CL_ID_PRODOTTO+");",
            "CREATE INDEX INDPR063 ON "+TABLE_NAME+"("+CL_LINGUA+");"
        };
    }
}
