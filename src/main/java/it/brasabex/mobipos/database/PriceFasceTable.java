/*
 * Defines the SQLite table of quantity-based prices, each holding an amount and a minimum quantity
 * per product and price list, and the prepared-statement helpers used to bulk load it.
 * insertScript builds an INSERT OR REPLACE with one placeholder per COLUMNS entry. createStatment
 * binds one Gson object into a reused statement in that same column order, so the two must change
 * together with COLUMNS.
 */
package it.brasabex.mobipos.database;

import android.database.sqlite.SQLiteStatement;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

import org.apache.commons.lang3.StringUtils;

interface PriceFasceTable extends BaseColumns {

    String TABLE_NAME = "cl_fasce_prezzi";

    String CL_ID_LISTINO = "id_listino";
    String CL_IMPORTO = "importo";
    String CL_QTA_MIN = "qta_min";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";

    String[] COLUMNS = {_ID, CL_ID_PRODOTTO, CL_ID_LISTINO, CL_IMPORTO, CL_QTA_MIN, CL_MODIFIED};

    static String createTableScript() {

        // created and modified default to CURRENT_TIMESTAMP. _ID is a plain INTEGER PRIMARY KEY,
        // so the id supplied on insert is stored as given.
        String sql = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} INTEGER NOT NULL DEFAULT 0,{3} INTEGER NOT NULL DEFAULT 0,{4} DOUBLE NOT NULL DEFAULT 0,{5} DOUBLE NOT NULL DEFAULT 0,{6} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,{7} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        return MessageFormat.format(sql,
                TABLE_NAME,
                _ID,
                CL_ID_PRODOTTO,
                CL_ID_LISTINO,
                CL_IMPORTO,
                CL_QTA_MIN,
                CL_CREATED,
                CL_MODIFIED
        );
    }

    static String[] createIndex() {

        return new String[]{
                "CREATE INDEX INDLI013 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDLI014 ON " + TABLE_NAME + "(" + CL_ID_LISTINO + ");",
                "CREATE INDEX INDLI015 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDLI016 ON " + TABLE_NAME + "(" + CL_IMPORTO + ");",
                "CREATE INDEX INDLI017 ON " + TABLE_NAME + "(" + CL_MODIFIED + ");"
        };
    }

    static String insertScript() {

        String[] insertArray = COLUMNS;
        // With the six names in COLUMNS, repeat yields five "?," and the trailing "?" makes six
        // placeholders. created is not listed, and REPLACE deletes a conflicting row before
        // inserting. As a result, a replaced row gets a fresh created default.
        return "INSERT OR REPLACE INTO " + PriceFasceTable.TABLE_NAME + " (" + TextUtils.join(",", insertArray) + ") VALUES(" + StringUtils.repeat("?,", insertArray.length - 1) + "?);";
    }

    static void createStatment(SQLiteStatement stmt, JsonObject j, String today) {

        // Clearing first ensures no value from the previous row survives when the statement is
        // reused; positions 1 to 6 follow COLUMNS. Gson's get returns null for a missing key, so
        // an absent field throws NullPointerException. modified takes the caller's today string
        // rather than the column default.
        stmt.clearBindings();
        stmt.bindLong(1, j.get("id").getAsLong());
        stmt.bindLong(2, j.get(CL_ID_PRODOTTO).getAsLong());
        stmt.bindLong(3, j.get(CL_ID_LISTINO).getAsLong());
        stmt.bindDouble(4, j.get(CL_IMPORTO).getAsDouble());
        stmt.bindDouble(5, j.get(CL_QTA_MIN).getAsDouble());
        stmt.bindString(6, today);
    }
}
