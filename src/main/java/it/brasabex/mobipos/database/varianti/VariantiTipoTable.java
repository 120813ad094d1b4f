/*
 * Defines a table of per-type amounts for variants, keyed by variant id and tipo with no primary
 * key column. It provides CREATE TABLE and index text, the resync mapping, two cleanup queries, a
 * SELECT prefix and a Cursor-to-JSONObject converter.
 */
package it.brasabex.mobipos.database.varianti;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface VariantiTipoTable extends BaseColumns {
    String TABLE_NAME = "tb_varianti_tipo";
    String CL_ID_VARIANTE = "id_variante";
    String CL_TIPO = "tipo";
    String CL_IMPORTO = "importo";

    String[] COLUMNS = new String[]{CL_ID_VARIANTE, CL_TIPO, CL_IMPORTO};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL,{2} INTEGER NOT NULL,{3} DOUBLE NOT NULL)",
                TABLE_NAME,          //0
                CL_ID_VARIANTE,      //1
                CL_TIPO,             //2
                CL_IMPORTO);         //3
    }

    static void createResyncContentValues(ContentValues values, JsonObject j) throws Exception {
        values.put(CL_ID_VARIANTE, j.get("id_variante").getAsInt());
        // tipo is read from JSON as a short, stored in an INTEGER column and read back with
        // getInt.
        values.put(CL_TIPO, j.get("tipo").getAsShort());
        values.put(CL_IMPORTO, j.get("importo").getAsDouble());
    }

    static String createQueryDeleteWhere() {
        // Removes rows whose variant id is absent from tb_varianti, judged against the rows
        // present in that table at the moment the statement runs.
        return "DELETE FROM " + TABLE_NAME + " WHERE " + TABLE_NAME + "." + CL_ID_VARIANTE + " NOT IN (SELECT " + VariantiTable.TABLE_NAME + "." + VariantiTable._ID + " FROM " + VariantiTable.TABLE_NAME + ")";
    }

    static String createQueryDeleteAll() {
        // Clears rows with a positive variant id; rows with id 0 or below remain.
        return "DELETE FROM " + TABLE_NAME + " WHERE " + TABLE_NAME + "." + CL_ID_VARIANTE + " > 0";
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Reads the current cursor row. All three columns must be in the cursor's projection, or
     * getColumnIndexOrThrow throws.
     */
    static JSONObject cursorToJson(Cursor cursor) throws Exception {
        JSONObject j = new JSONObject();
        j.put("IdVariante", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_VARIANTE)));
        j.put("Tipo", cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO)));
        j.put("Importo", cursor.getDouble(cursor.getColumnIndexOrThrow(CL_IMPORTO)));
        return j;
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVR004 ON " + TABLE_NAME + '(' + CL_ID_VARIANTE + ");",
                "CREATE INDEX INDVR005 ON " + TABLE_NAME + '(' + CL_TIPO + ");",
                "CREATE INDEX INDVR006 ON " + TABLE_NAME + '(' + CL_IMPORTO + ");"
        };
    }
}
