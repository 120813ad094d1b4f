/*
 * Defines the SQLite schema for nutritional values per product. It has the same shape as the
 * menu-product table minus the menu column: names, CREATE TABLE text, two single-column indexes
 * and the JSON-to-ContentValues mapping used on resync.
 */
package it.brasabex.mobipos.database.valorinutrizionali;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface ValoriNutrizionaliProdottoTable extends BaseColumns {
    String TABLE_NAME = "tb_valori_nutrizionali_prodotto";

    String CL_ID_VALORE_NUTRIZIONALE = "id_valore_nutrizionale";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_VALORE = "valore";

    String[] COLUMNS = new String[]{_ID, CL_ID_VALORE_NUTRIZIONALE, CL_ID_PRODOTTO, CL_VALORE};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} DOUBLE NOT NULL);",
                TABLE_NAME,        //0
                _ID,               //1
                CL_ID_VALORE_NUTRIZIONALE, //2
                CL_ID_PRODOTTO,            //3
                CL_VALORE                  //4
        );
    }

    /**
     * Fills the three data columns from a server JSON row. _ID is not set, so SQLite assigns it.
     * Any absent key throws, because j.get returns null for it.
     */
    static void createResyncContentValues(ContentValues values, JsonObject j) throws Exception {
        values.put(CL_ID_VALORE_NUTRIZIONALE, j.get("id_valore_nutrizionale").getAsInt());
        values.put(CL_ID_PRODOTTO, j.get("id_prodotto").getAsLong());
        values.put(CL_VALORE, j.get("valore").getAsDouble());
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVN007 ON " + TABLE_NAME + '(' + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDVN008 ON " + TABLE_NAME + '(' + CL_ID_VALORE_NUTRIZIONALE + ");"
        };
    }
}
