/*
 * Defines the SQLite table linking a sale id to a unique id and an email address, with its DDL,
 * two indexes, query text and a mapper to ItemDigitalVenban. Both unique_id and email are NOT NULL
 * TEXT without defaults, so each insert must set them.
 */
package it.brasabex.mobipos.database.vendite;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.ItemDigitalVenban;

import java.text.MessageFormat;

public interface VenbanDigitalTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_scontrino_digitale";
    String CL_ID_VENBAN = "id_venban";
    String CL_UNIQUE_ID = "unique_id";
    String CL_EMAIL_SEND = "email";
    String[] COLUMNS = {
            _ID,
            CL_ID_VENBAN,
            CL_UNIQUE_ID,
            CL_EMAIL_SEND
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} TEXT NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_UNIQUE_ID,
                CL_EMAIL_SEND);
    }

    /**
     * Index names must stay unique across the whole database, alongside the INDVE03x and INDVE04x
     * names used by the other tables.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVE040 ON " + TABLE_NAME + "(" + CL_ID_VENBAN + ");",
                "CREATE INDEX INDVE041 ON " + TABLE_NAME + "(" + CL_UNIQUE_ID + ");"
        };
    }

    /**
     * Returns only the email and unique_id columns, so its cursor cannot go to cursor(), which
     * also reads id_venban and would throw IllegalArgumentException. Use select() for that. Unlike
     * the other tables, no tipo_movimento filter applies.
     */
    static StringBuilder selectTransmitt(long id_venban) {
        return new StringBuilder("SELECT ")
                .append(CL_EMAIL_SEND).append(",").append(CL_UNIQUE_ID)
                .append(" FROM ").append(TABLE_NAME)
                .append(" WHERE ").append(CL_ID_VENBAN)
                .append(" = ").append(id_venban);
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Needs a cursor carrying id_venban, unique_id and email, in the order the ItemDigitalVenban
     * constructor takes them.
     */
    static ItemDigitalVenban cursor(Cursor c) {
        return new ItemDigitalVenban(
                c.getLong(c.getColumnIndexOrThrow(CL_ID_VENBAN)),
                c.getString(c.getColumnIndexOrThrow(CL_UNIQUE_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_EMAIL_SEND))
        );
    }
}
