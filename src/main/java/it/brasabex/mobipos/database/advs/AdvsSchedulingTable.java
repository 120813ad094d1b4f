/*
 * Defines the SQLite schema for advertising schedules, each holding a description and a from/to
 * date range. It offers the CREATE TABLE script, a mapper from a resync Gson JsonObject into
 * ContentValues and index statements on the date bounds, and the indexes can only be created after
 * the table.
 */
package it.brasabex.mobipos.database.advs;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

public interface AdvsSchedulingTable extends BaseColumns {
    String TABLE_NAME = "tb_advs_scheduling";
    String CL_DESCRIZIONE = "descrizione";
    String CL_FROM_DATE = "from_date";
    String CL_TO_DATE = "to_date";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";

    String[] COLUMNS = {
            _ID,
            CL_DESCRIZIONE,
            CL_FROM_DATE,
            CL_TO_DATE,
            CL_CREATED,
            CL_MODIFIED
    };

    static String createTableScript() {
        // {3} and {4} are the from and to dates, declared DATE NOT NULL, so a resync row must
        // carry both values.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY," +
                        "{2} TEXT NOT NULL," +
                        "{3} DATE NOT NULL," +
                        "{4} DATE NOT NULL," +
                        "{5} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{6} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP);",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_FROM_DATE,
                CL_TO_DATE,
                CL_CREATED,
                CL_MODIFIED
        );
    }

    /**
     * The dates are copied as the strings received in the JSON, without parsing or validation. A
     * missing key makes Gson's get return null, so the call fails before the row is complete.
     */
    static void createResyncContentValues(final ContentValues contentValues, final JsonObject js) throws Exception {
        contentValues.put(_ID, js.get("id").getAsInt());
        contentValues.put(CL_DESCRIZIONE, js.get("descrizione").getAsString());
        contentValues.put(CL_FROM_DATE, js.get("from_date").getAsString());
        contentValues.put(CL_TO_DATE, js.get("to_date").getAsString());

        // The timestamps come from DateController.internToday() instead of the SQL defaults, so
        // resynced rows use that helper's value.
        contentValues.put(CL_CREATED, DateController.internToday());
        contentValues.put(CL_MODIFIED, DateController.internToday());
    }

    /**
     * Separate indexes on from_date and to_date back lookups on either end of the range, and they
     * continue the shared INDADV numbering at 010 to 013.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDADV010 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDADV011 ON " + TABLE_NAME + "(" + CL_FROM_DATE + ");",
                "CREATE INDEX INDADV012 ON " + TABLE_NAME + "(" + CL_TO_DATE + ");",
                "CREATE INDEX INDADV013 ON " + TABLE_NAME + "(" + CL_MODIFIED + ");"
        };
    }
}
