/*
 * Describes the ticket-counter table: its creation script and indexes, a base SELECT, and a mapper
 * that turns the current cursor row into a ContatoreTicket with its counter and timestamp.
 */
package it.brasabex.mobipos.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.ContatoreTicket;

import java.text.MessageFormat;

interface ContatoreTicketTable extends BaseColumns {
    String TABLE_NAME = "tb_contatore_ticket";
    String CL_COUNTER = "counter";
    String CL_TIMESTAMP = "timestamp";
    String[] COLUMNS = {_ID, CL_COUNTER, CL_TIMESTAMP};


    static String createTableScript() {
        // The counter is an INTEGER that cursor reads back with getLong; the timestamp is stored
        // as text.
        final MessageFormat schemaCreator = new MessageFormat("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} TEXT NOT NULL);");

        return schemaCreator.format(new Object[]{TABLE_NAME, _ID, CL_COUNTER, CL_TIMESTAMP});
    }

    static StringBuilder select() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(TABLE_NAME);
        return sb;
    }

    static ContatoreTicket cursor(Cursor cur){
        // Only counter and timestamp are read; the row's _ID is not part of the result.
        return new ContatoreTicket(cur.getLong(cur.getColumnIndexOrThrow(CL_COUNTER)),cur.getString(cur.getColumnIndexOrThrow(CL_TIMESTAMP)));
    }

    /**
     * These index names must not clash with indexes created for other tables in the same database.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDGE034 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDGE035 ON " + TABLE_NAME + "(" + CL_TIMESTAMP + ");",
                "CREATE INDEX INDGE036 ON " + TABLE_NAME + "(" + CL_COUNTER + ");"

        };
    }
}
