/*
 * Defines the SQLite table of nutritional values per variant and product, with an extra tipo
 * column. It also provides the CREATE TABLE text, three single-column indexes and the mapping from
 * server JSON used on resync.
 */
package it.brasabex.mobipos.database.valorinutrizionali;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface ValoriNutrizionaliVariantiProdottiTable extends BaseColumns {
    String TABLE_NAME = "tb_valori_nutrizionali_varianti_prodotti";

    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_VALORE_NUTRIZIONALE = "id_valore_nutrizionale";
    String CL_ID_VARIANTE = "id_variante";
    String CL_TIPO = "tipo";
    String CL_VALORE = "valore";

    /**
     * Matches the placeholder order of createTableScript: variante, prodotto, valore_nutrizionale,
     * valore, then tipo.
     */
    String[] COLUMNS = new String[]{_ID, CL_ID_VARIANTE, CL_ID_PRODOTTO, CL_ID_VALORE_NUTRIZIONALE, CL_VALORE, CL_TIPO};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL, {5} DOUBLE NOT NULL, {6} INTEGER NOT NULL);",
                TABLE_NAME,                //0
                _ID,                       //1
                CL_ID_VARIANTE,            //2
                CL_ID_PRODOTTO,            //3
                CL_ID_VALORE_NUTRIZIONALE, //4
                CL_VALORE,                 //5
                CL_TIPO);                  //6
    }

    /**
     * Sets all five data columns from the JSON row and leaves _ID to SQLite. id_prodotto is read
     * as a long and the other ids as int. A missing key throws, since j.get returns null.
     */
    static void createResyncContentValues(ContentValues values, JsonObject j) throws Exception {
        values.put(CL_ID_VARIANTE, j.get("id_variante").getAsInt());
        values.put(CL_ID_PRODOTTO, j.get("id_prodotto").getAsLong());
        values.put(CL_ID_VALORE_NUTRIZIONALE, j.get("id_valore_nutrizionale").getAsInt());
        values.put(CL_VALORE, j.get("valore").getAsDouble());
        values.put(CL_TIPO, j.get("tipo").getAsInt());
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVN004 ON " + TABLE_NAME + '(' + CL_ID_VARIANTE + ");",
                "CREATE INDEX INDVN005 ON " + TABLE_NAME + '(' + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDVN006 ON " + TABLE_NAME + '(' + CL_ID_VALORE_NUTRIZIONALE + ");"
        };
    }
}
