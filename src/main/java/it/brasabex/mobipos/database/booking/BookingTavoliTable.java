/*
 * Defines the SQLite link table that assigns table ids to bookings, allowing several rows per
 * booking. It provides the CREATE TABLE script, a mapper for one link, a base SELECT and a reader
 * that gathers the table ids from a cursor into the list that BookingTable's cursor and cursorJs
 * take.
 */
package it.brasabex.mobipos.database.booking;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;

public interface BookingTavoliTable extends BaseColumns {
    String TABLE_NAME = "tb_booking_tavoli";
    String CL_ID_BOOKING = "id_booking";
    String CL_ID_TAVOLO = "id_tavolo";

    String[] COLUMNS = {
            _ID,
            CL_ID_BOOKING,
            CL_ID_TAVOLO
    };

    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_BOOKING,
                CL_ID_TAVOLO
        );
    }

    /**
     * Only the two foreign ids are set, so _ID comes from AUTOINCREMENT on insert. idTavolo is
     * boxed and its column is NOT NULL, so a null id would fail at insert time.
     */
    static void createResyncContentValues(final ContentValues contentValues, final Long idTavolo, final long idBooking) throws JSONException {
        contentValues.put(CL_ID_BOOKING, idBooking);
        contentValues.put(CL_ID_TAVOLO, idTavolo);
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ")
                .append(TABLE_NAME);
    }

    /**
     * Advances with moveToNext from the cursor's current position. A fresh cursor, positioned
     * before the first row, yields every row, and an empty result gives an empty list. The cursor
     * is left open for the caller to close.
     */
    static ArrayList<Long> cursor(final Cursor c) {
        final ArrayList<Long> retval = new ArrayList<>();
        while (c.moveToNext()) {
            retval.add(c.getLong(c.getColumnIndexOrThrow(CL_ID_TAVOLO)));
        }
        return retval;
    }

    /**
     * Indexes both foreign keys, so lookups by booking or by table each use an index.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDBK008 ON " + TABLE_NAME + "(" + CL_ID_BOOKING + ");",
                "CREATE INDEX INDBK009 ON " + TABLE_NAME + "(" + CL_ID_TAVOLO + ");"
        };
    }
}
