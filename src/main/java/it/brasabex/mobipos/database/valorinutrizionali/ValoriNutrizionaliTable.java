/*
 * Defines the SQLite table of nutritional value definitions, each a text label with a
 * unit-of-measure id. It also provides the CREATE TABLE and index statements and the resync
 * mapping from server JSON.
 */
package it.brasabex.mobipos.database.valorinutrizionali;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface ValoriNutrizionaliTable extends BaseColumns {
    String TABLE_NAME = "tb_valori_nutrizionali";

    String CL_TESTO = "testo";
    String CL_ID_UOM = "id_uom";

    String[] COLUMNS = new String[]{_ID, CL_TESTO, CL_ID_UOM};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL);",
                TABLE_NAME,       //0
                _ID,              //1
                CL_TESTO,         //2
                CL_ID_UOM         //3
        );
    }

    /**
     * Unlike the value tables, this one copies the server id into _ID, so the local key equals the
     * server's id. Inserting a row whose id already exists violates the primary key.
     */
    static void createResyncContentValues(ContentValues values, JsonObject j) throws Exception {
        values.put(_ID, j.get("id").getAsInt());
        values.put(CL_TESTO, j.get("testo").getAsString());
        // id_uom is read as a short from JSON and stored in an INTEGER column.
        values.put(CL_ID_UOM, j.get("id_uom").getAsShort());
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVN001 ON " + TABLE_NAME + '(' + _ID + ");",
                "CREATE INDEX INDVN002 ON " + TABLE_NAME + '(' + CL_TESTO + ");",
                "CREATE INDEX INDVN003 ON " + TABLE_NAME + '(' + CL_ID_UOM + ");"
        };
    }
}
