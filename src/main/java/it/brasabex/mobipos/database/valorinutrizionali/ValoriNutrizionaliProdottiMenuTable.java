/*
 * Defines the SQLite schema for nutritional values tied to menu products: the table and column
 * names, the CREATE TABLE and index statements, and the mapping from a server JSON row to
 * ContentValues. Callers build the table with createTableScript, run each statement returned by
 * createIndex, and fill rows through createResyncContentValues.
 */
package it.brasabex.mobipos.database.valorinutrizionali;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface ValoriNutrizionaliProdottiMenuTable extends BaseColumns {
    String TABLE_NAME = "tb_valori_nutrizionali_prodotti_menu";

    String CL_ID_VALORE_NUTRIZIONALE = "id_valore_nutrizionale";
    String CL_ID_MENU = "id_prodotto";
    String CL_ID_PRODOTTO = "id_prodotto_menu";
    String CL_VALORE = "valore";

    /**
     * Projection for queries, in the same order as the columns in createTableScript.
     */
    String[] COLUMNS = new String[]{_ID, CL_ID_VALORE_NUTRIZIONALE, CL_ID_MENU, CL_ID_PRODOTTO, CL_VALORE};

    static String createTableScript() {
        // MessageFormat substitutes the string constants as given, but a single quote added to the
        // template would start a quoted section and break the placeholders.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL,{5} DOUBLE NOT NULL);",
                TABLE_NAME,           //0
                _ID,                  //1
                CL_ID_VALORE_NUTRIZIONALE, //2
                CL_ID_MENU,                //3
                CL_ID_PRODOTTO,            //4
                CL_VALORE);                //5
    }

    /**
     * Copies the four data columns from the JSON row and leaves _ID for SQLite to assign. Every
     * key is required: for a missing key, j.get returns null and the chained getAs call throws.
     */
    static void createResyncContentValues(ContentValues values, JsonObject j) throws Exception {
        values.put(CL_ID_VALORE_NUTRIZIONALE, j.get("id_valore_nutrizionale").getAsInt());
        values.put(CL_ID_MENU, j.get("id_prodotto").getAsLong());
        values.put(CL_ID_PRODOTTO, j.get("id_prodotto_menu").getAsLong());
        values.put(CL_VALORE, j.get("valore").getAsDouble());
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVN009 ON " + TABLE_NAME + '(' + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDVN010 ON " + TABLE_NAME + '(' + CL_ID_VALORE_NUTRIZIONALE + ");",
                "CREATE INDEX INDVN011 ON " + TABLE_NAME + '(' + CL_ID_MENU + ");"
        };
    }
}
