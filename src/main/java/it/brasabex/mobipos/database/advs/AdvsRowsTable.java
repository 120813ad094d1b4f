/*
 * Defines the SQLite schema for the individual items of an advertisement: the file name, the
 * duration, the transition and a sort position, each linked to a parent through id_advs. It builds
 * the CREATE TABLE and CREATE INDEX statements and fills ContentValues from a Gson JsonObject
 * during a resync. The index statements need the table to exist, so createTableScript must be
 * executed before any of them.
 */
package it.brasabex.mobipos.database.advs;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

public interface AdvsRowsTable extends BaseColumns {
    String TABLE_NAME = "tb_advs_rows";
    String CL_ID_ADVS = "id_advs";
    String CL_FILENAME = "filename";
    String CL_DURATION = "duration";
    String CL_TRANSITION = "transition";
    String CL_MYSORT = "mysort";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";

    String[] COLUMNS = {
            _ID,
            CL_ID_ADVS,
            CL_FILENAME,
            CL_DURATION,
            CL_TRANSITION,
            CL_MYSORT,
            CL_CREATED,
            CL_MODIFIED
    };

    static String createTableScript() {
        // MessageFormat replaces each {n} with argument n in order: {0} is TABLE_NAME, {1} is _ID
        // and {8} is CL_MODIFIED. Every argument is a String, so no locale number formatting is
        // applied.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY," +
                        "{2} INTEGER NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} INTEGER NOT NULL," +
                        "{6} INTEGER NOT NULL," +
                        "{7} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{8} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP);",
                TABLE_NAME,
                _ID,
                CL_ID_ADVS,
                CL_FILENAME,
                CL_DURATION,
                CL_TRANSITION,
                CL_MYSORT,
                CL_CREATED,
                CL_MODIFIED
        );
    }

    /**
     * The JSON key "id" goes into _ID, and every other key matches its column name. Gson's
     * JsonObject.get returns null for a missing key, so an absent field fails in the getAs call
     * and no partial row is returned.
     */
    static void createResyncContentValues(final ContentValues contentValues, final JsonObject js) throws Exception {
        contentValues.put(_ID, js.get("id").getAsLong());
        contentValues.put(CL_FILENAME, js.get("filename").getAsString());
        contentValues.put(CL_DURATION, js.get("duration").getAsInt());
        contentValues.put(CL_TRANSITION, js.get("transition").getAsInt());
        contentValues.put(CL_ID_ADVS, js.get("id_advs").getAsLong());
        contentValues.put(CL_MYSORT, js.get("mysort").getAsInt());

        // Setting these explicitly means the CURRENT_TIMESTAMP defaults from createTableScript
        // never apply to resynced rows.
        contentValues.put(CL_CREATED, DateController.internToday());
        contentValues.put(CL_MODIFIED, DateController.internToday());
    }

    /**
     * The INDADV names keep counting across the advs tables (005 onward in the other files),
     * because SQLite index names must be unique in the whole database.
     */
    static String[] createIndex() {
        return new String[]{
            "CREATE INDEX INDADV001 ON " + TABLE_NAME + "(" + _ID + ");",
            "CREATE INDEX INDADV002 ON " + TABLE_NAME + "(" + CL_ID_ADVS + ");",
            "CREATE INDEX INDADV003 ON " + TABLE_NAME + "(" + CL_MYSORT + ");",
            "CREATE INDEX INDADV004 ON " + TABLE_NAME + "(" + CL_MODIFIED + ");"
        };
    }
}
