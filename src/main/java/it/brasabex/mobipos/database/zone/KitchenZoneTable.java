/*
 * Describes the SQLite table that links a zone, a product category and a kitchen monitor by their
 * integer ids. createTableScript builds the table, createIndex adds one index per id column, and
 * createResyncContentValues copies those three ids from a JSON record into a row.
 */
package it.brasabex.mobipos.database.zone;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface KitchenZoneTable extends BaseColumns {

    String CL_ID_ZONA = "id_zona";
    String CL_ID_KITCHEN_MONITOR = "id_kitchen_monitor";
    String CL_ID_CATMER = "id_catmer";

    String TABLE_NAME = "tb_kitchen_zone";
    String[] COLUMNS = {_ID, CL_ID_ZONA, CL_ID_CATMER, CL_ID_KITCHEN_MONITOR};

    static String createTableScript() {
        // MessageFormat fills {0} to {4} in argument order, so the column order here follows the
        // argument list below, not COLUMNS.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL, {3} INTEGER NOT NULL, {4} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_ZONA,
                CL_ID_CATMER,
                CL_ID_KITCHEN_MONITOR);
    }

    static void createResyncContentValues(ContentValues vals, JsonObject value) throws Exception{
        // Each key must be present and numeric: Gson's get returns null for a missing member, so
        // getAsInt would throw.
        vals.put(CL_ID_KITCHEN_MONITOR, value.get(CL_ID_KITCHEN_MONITOR).getAsInt());
        vals.put(CL_ID_CATMER, value.get(CL_ID_CATMER).getAsInt());
        vals.put(CL_ID_ZONA, value.get(CL_ID_ZONA).getAsInt());
    }

    static String[] createIndex(){
        // The index names continue in StpZoneTable as INDZN004 to INDZN006, because SQLite index
        // names must be unique across the whole database.
        return new String[]{
            "CREATE INDEX INDZN001 ON " + TABLE_NAME + "(" + CL_ID_CATMER + ");",
            "CREATE INDEX INDZN002 ON " + TABLE_NAME + "(" + CL_ID_KITCHEN_MONITOR + ");",
            "CREATE INDEX INDZN003 ON " + TABLE_NAME + "(" + CL_ID_ZONA + ");",
        };
    }

}
