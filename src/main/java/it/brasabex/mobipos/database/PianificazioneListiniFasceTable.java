/*
 * Defines the SQLite table of time bands, each with a start and an end time, linked to a parent
 * row through id_pianificazione. It also converts between rows, cursors and JSON.
 * createTableScript and createIndex build the schema, createResyncContentValues fills a row from a
 * server JSON object, and createJson turns a cursor row back into JSON keyed by column name.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface PianificazioneListiniFasceTable extends BaseColumns {


    String TABLE_NAME = "tb_fasce_pianificazione_listini";

    String CL_ID_PIANIFICAZIONE = "id_pianificazione";
    String CL_DALLE_ORE = "ore_inizio";
    String CL_ALLE_ORE = "ore_fine";

    String[] COLUMNS = {_ID, CL_ID_PIANIFICAZIONE, CL_DALLE_ORE, CL_ALLE_ORE};

    static String createTableScript() {

        // Placeholders {0} to {4} are filled in argument order. The parent id is an INTEGER, while
        // both times are stored as TEXT exactly as received.
        String sql = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL);";
        return MessageFormat.format(sql,
                TABLE_NAME,
                _ID,
                CL_ID_PIANIFICAZIONE,
                CL_DALLE_ORE,
                CL_ALLE_ORE
        );
    }

    /**
     * Returns the builder rather than a String so callers can append clauses; with nothing
     * appended it selects every column of every row.
     */
    static StringBuilder select() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ").append("* FROM ").append(TABLE_NAME);
        return stringBuilder;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks a column, so the
     * query feeding this must include all four.
     */
    static JSONObject createJson(Cursor c) throws JSONException {

        JSONObject jobj = new JSONObject();
        jobj.put(_ID, c.getInt(c.getColumnIndexOrThrow(_ID)));
        jobj.put(CL_ID_PIANIFICAZIONE, c.getInt(c.getColumnIndexOrThrow(CL_ID_PIANIFICAZIONE)));
        jobj.put(CL_DALLE_ORE, c.getString(c.getColumnIndexOrThrow(CL_DALLE_ORE)));
        jobj.put(CL_ALLE_ORE, c.getString(c.getColumnIndexOrThrow(CL_ALLE_ORE)));

        return jobj;
    }


    /**
     * _ID is left unset so AUTOINCREMENT assigns it, and the parent id comes from idRemoto rather
     * than from row. getString throws JSONException if fromTime or toTime is absent.
     */
    static void createResyncContentValues(ContentValues values, JSONObject row, int idRemoto) throws JSONException {

        values.put(CL_ID_PIANIFICAZIONE, idRemoto);
        values.put(CL_DALLE_ORE, row.getString("fromTime"));
        values.put(CL_ALLE_ORE, row.getString("toTime"));
    }

    static String[] createIndex() {

        // Index names must be unique across the whole database, and CREATE INDEX without IF NOT
        // EXISTS fails if these scripts run twice.
        return new String[]{
                "CREATE INDEX INDLI003 ON "+TABLE_NAME+"("+CL_ID_PIANIFICAZIONE+");",
                "CREATE INDEX INDLI004 ON "+TABLE_NAME+"("+CL_DALLE_ORE+");",
                "CREATE INDEX INDLI005 ON "+TABLE_NAME+"("+CL_ALLE_ORE+");"
        };
    }
}
