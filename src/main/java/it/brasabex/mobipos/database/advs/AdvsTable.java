/*
 * Defines the SQLite schema for advertisement headers, each holding only an id and a description
 * plus created and modified timestamps. It provides the CREATE TABLE script, a mapper from a
 * resync Gson JsonObject and the index statements, run in that order.
 */
package it.brasabex.mobipos.database.advs;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

public interface AdvsTable extends BaseColumns {
    String TABLE_NAME = "tb_advs";
    String CL_DESCRIZIONE = "descrizione";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";

    String[] COLUMNS = {
            _ID,
            CL_DESCRIZIONE,
            CL_CREATED,
            CL_MODIFIED
    };

    static String createTableScript() {
        // The arguments fill {0} to {4} in order: the table name, then _ID, CL_DESCRIZIONE,
        // CL_CREATED and CL_MODIFIED.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY," +
                        "{2} TEXT NOT NULL," +
                        "{3} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{4} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP);",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_CREATED,
                CL_MODIFIED
        );
    }

    /**
     * Only "id" and "descrizione" are read from the JSON, and a missing key makes Gson's get
     * return null and fails the call. The two timestamps are set from
     * DateController.internToday().
     */
    static void createResyncContentValues(final ContentValues contentValues, final JsonObject js) throws Exception {
        contentValues.put(_ID, js.get("id").getAsInt());
        contentValues.put(CL_DESCRIZIONE, js.get("descrizione").getAsString());

        contentValues.put(CL_CREATED, DateController.internToday());
        contentValues.put(CL_MODIFIED, DateController.internToday());
    }

    /**
     * INDADV014 and INDADV015 close the numbering shared with the other advs tables.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDADV014 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDADV015 ON " + TABLE_NAME + "(" + CL_MODIFIED + ");"
        };
    }
}
