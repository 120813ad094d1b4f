/*
 * Defines the link table between variants and products, each link carrying a tipo value and no
 * primary key column. It also provides CREATE TABLE and index text, the resync mapping, two
 * cleanup queries and a SELECT prefix. createQueryDeleteWhere ties it to tb_varianti and
 * tb_prodotti by removing links to rows that are no longer there.
 */
package it.brasabex.mobipos.database.varianti;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface VariantiProdottiTable extends BaseColumns {
    String TABLE_NAME = "tb_varianti_prodotti";
    String CL_ID_VARIANTE = "id_variante";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_TIPO = "tipo";

    /**
     * Has no _ID because the table has none, and the schema does not stop the same link from being
     * stored twice.
     */
    String[] COLUMNS = new String[]{CL_ID_VARIANTE, CL_ID_PRODOTTO, CL_TIPO};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL)",
                TABLE_NAME,             //0
                CL_ID_VARIANTE,         //1
                CL_ID_PRODOTTO,         //2
                CL_TIPO);               //3
    }

    static void createResyncContentValues(ContentValues values, JsonObject j) throws Exception {
        values.put(CL_ID_VARIANTE, j.get("id_variante").getAsInt());
        values.put(CL_ID_PRODOTTO, j.get("id_prodotto").getAsInt());
        values.put(CL_TIPO, j.get("tipo").getAsInt());
    }

    /**
     * Deletes a link if its variant id is absent from tb_varianti or its product id is absent from
     * tb_prodotti. For example, link (variant 5, product 12) goes once variant 5 is gone, even if
     * product 12 remains.
     */
    static String createQueryDeleteWhere() {
        return "DELETE FROM " + TABLE_NAME +
                " WHERE " + TABLE_NAME + "." + CL_ID_VARIANTE + " NOT IN (SELECT " + VariantiTable.TABLE_NAME + "." + VariantiTable._ID + " FROM " + VariantiTable.TABLE_NAME + ")" +
                " OR " + TABLE_NAME + "." + CL_ID_PRODOTTO + " NOT IN (SELECT tb_prodotti._id FROM tb_prodotti)";
    }

    static String createQueryDeleteAll() {
        // Only rows with tipo above zero are removed; rows with tipo 0 or below survive.
        return "DELETE FROM " + TABLE_NAME + " WHERE " + TABLE_NAME + "." + CL_TIPO + " > 0";
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVR007 ON " + TABLE_NAME + '(' + CL_ID_VARIANTE + ");",
                "CREATE INDEX INDVR008 ON " + TABLE_NAME + '(' + CL_TIPO + ");",
                "CREATE INDEX INDVR009 ON " + TABLE_NAME + '(' + CL_ID_PRODOTTO + ");"
        };
    }
}
