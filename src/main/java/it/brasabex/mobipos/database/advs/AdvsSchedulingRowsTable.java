/*
 * Defines the SQLite schema for links between a schedule (id_advs_scheduling), an advertisement
 * (id_advs) and a day value (sday). It provides the CREATE TABLE script, a resync mapper from a
 * Gson JsonObject and the index statements, and the table must be created before its indexes. The
 * created and modified timestamps are filled by the mapper rather than by the column defaults.
 */
package it.brasabex.mobipos.database.advs;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

public interface AdvsSchedulingRowsTable extends BaseColumns {
    String TABLE_NAME = "tb_advs_scheduling_rows";
    String CL_ID_ADVS_SCHEDULING = "id_advs_scheduling";
    String CL_ID_ADVS = "id_advs";
    String CL_SDAY = "sday";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";

    String[] COLUMNS = {
            _ID,
            CL_ID_ADVS_SCHEDULING,
            CL_ID_ADVS,
            CL_SDAY,
            CL_CREATED,
            CL_MODIFIED
    };

    static String createTableScript() {
        // Placeholders {0} to {6} follow the argument order: {2} is CL_ID_ADVS_SCHEDULING and {3}
        // is CL_ID_ADVS, so any change must reorder the template and the arguments together.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{6} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP);",
                TABLE_NAME,
                _ID,
                CL_ID_ADVS_SCHEDULING,
                CL_ID_ADVS,
                CL_SDAY,
                CL_CREATED,
                CL_MODIFIED
        );
    }

    /**
     * Every numeric field is read with getAsInt, and each JSON key matches its column name except
     * "id", which maps to _ID. A missing key makes Gson's get return null, and the mapping stops
     * with an exception.
     */
    static void createResyncContentValues(final ContentValues contentValues, final JsonObject js) throws Exception {
        contentValues.put(_ID, js.get("id").getAsInt());
        contentValues.put(CL_ID_ADVS, js.get("id_advs").getAsInt());
        contentValues.put(CL_ID_ADVS_SCHEDULING, js.get("id_advs_scheduling").getAsInt());
        contentValues.put(CL_SDAY, js.get("sday").getAsInt());

        // Giving explicit values here overrides the DEFAULT CURRENT_TIMESTAMP clauses for rows
        // coming from a resync.
        contentValues.put(CL_CREATED, DateController.internToday());
        contentValues.put(CL_MODIFIED, DateController.internToday());
    }

    /**
     * Index names INDADV005 to INDADV009 continue the numbering used by AdvsRowsTable, which keeps
     * them unique within the database.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDADV005 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDADV006 ON " + TABLE_NAME + "(" + CL_ID_ADVS + ");",
                "CREATE INDEX INDADV007 ON " + TABLE_NAME + "(" + CL_ID_ADVS_SCHEDULING + ");",
                "CREATE INDEX INDADV008 ON " + TABLE_NAME + "(" + CL_SDAY + ");",
                "CREATE INDEX INDADV009 ON " + TABLE_NAME + "(" + CL_MODIFIED + ");"
        };
    }
}
