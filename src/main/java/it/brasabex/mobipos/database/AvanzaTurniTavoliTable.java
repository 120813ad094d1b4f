/*
 * Defines the table holding three integer columns, id_tavolo, nconto and turno, with its creation
 * script, three single-column indexes, a base SELECT and a mapper from cursor rows to
 * AvanzaTurnoTavolo.
 */
package it.brasabex.mobipos.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.AvanzaTurnoTavolo;

import java.text.MessageFormat;

interface AvanzaTurniTavoliTable extends BaseColumns {
    String TABLE_NAME = "tb_avanza_turni_tavoli";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_NCONTO = "nconto";
    String CL_TURNO = "turno";

    String[] COLUMNS = {_ID, CL_ID_TAVOLO, CL_NCONTO, CL_TURNO};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL, {2} INTEGER NOT NULL, {3} INTEGER NOT NULL);",
                TABLE_NAME,
                CL_ID_TAVOLO,
                CL_NCONTO,
                CL_TURNO);
    }

    /**
     * Returned as a StringBuilder so callers can append WHERE or ORDER BY clauses; cursor()
     * depends on the column order written here.
     */
    static StringBuilder select() {
        StringBuilder select = new StringBuilder("SELECT ");

        select.append(CL_ID_TAVOLO)
                .append(",")
                .append(CL_NCONTO)
                .append(",")
                .append(CL_TURNO)
                .append(" ")
                .append("FROM ")
                .append(TABLE_NAME);

        return select;
    }

    static AvanzaTurnoTavolo cursor(Cursor cursor) {
        // Reads by position, so the row must list id_tavolo, nconto and turno in that order, as
        // select() does.
        return new AvanzaTurnoTavolo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
    }

    /**
     * Run after createTableScript, since each statement needs the table to exist.
     */
    static String[] createIndex() {
        return new String[]{"CREATE INDEX INDAVT001 ON " + TABLE_NAME + "(" + CL_NCONTO + ");",
                "CREATE INDEX INDAVT002 ON " + TABLE_NAME + "(" + CL_ID_TAVOLO + ");",
                "CREATE INDEX INDAVT003 ON " + TABLE_NAME + "(" + CL_TURNO + ");"};
    }
}
