/*
 * Describes the SQLite table that links a zone, a product category and an id_stp value, all stored
 * as integers. It has the same shape as the kitchen-monitor zone table: a creation script, a
 * mapping from JSON to ContentValues, and one index per id column.
 */
package it.brasabex.mobipos.database.zone;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface StpZoneTable extends BaseColumns {

    String CL_ID_ZONA = "id_zona";
    String CL_ID_STP = "id_stp";
    String CL_ID_CATMER = "id_catmer";

    String TABLE_NAME = "tb_stp_zone";
    String[] COLUMNS = {_ID, CL_ID_ZONA, CL_ID_CATMER, CL_ID_STP};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL, {4} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_ZONA,
                CL_ID_CATMER,
                CL_ID_STP);
    }

    /**
     * All three JSON keys must be present with integer values, otherwise getAsInt fails and the
     * exception propagates to the caller.
     */
    static void createResyncContentValues(ContentValues vals, JsonObject value) throws Exception{
        vals.put(CL_ID_STP, value.get(CL_ID_STP).getAsInt());
        vals.put(CL_ID_CATMER, value.get(CL_ID_CATMER).getAsInt());
        vals.put(CL_ID_ZONA, value.get(CL_ID_ZONA).getAsInt());
    }

    static String[] createIndex(){
        // The names INDZN004 to INDZN006 follow on from the kitchen zone indexes, so the two
        // tables' indexes never collide.
        return new String[]{
            "CREATE INDEX INDZN004 ON " + TABLE_NAME + "(" + CL_ID_CATMER + ");",
            "CREATE INDEX INDZN005 ON " + TABLE_NAME + "(" + CL_ID_STP + ");",
            "CREATE INDEX INDZN006 ON " + TABLE_NAME + "(" + CL_ID_ZONA + ");",
        };
    }

}
