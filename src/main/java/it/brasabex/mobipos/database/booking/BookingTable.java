/*
 * Defines the SQLite schema for bookings and converts booking data between server JSON, the
 * BookingOnline model, a Cursor and an outgoing JSONObject. A booking holds a customer id, a start
 * and end time and date, a phone number, a color, a party size, a note, a source ordinal, a
 * deposit and a status from other platforms. Rows enter through createResyncContentValues from
 * server JSON or through cv from the model. They leave through cursor or cursorJs, which take the
 * customer and the list of table ids from the caller, because those live outside this table (table
 * ids in BookingTavoliTable).
 */
package it.brasabex.mobipos.database.booking;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.evalue.SorgeteBooking;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.customer.Cliente;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface BookingTable extends BaseColumns {
    String TABLE_NAME = "tb_booking";
    String CL_ID_CLIENTE = "id_cliente";
    String CL_DA_ORA = "from_ora";
    String CL_A_ORA = "to_ora";
    String CL_DA_DATA = "from_data";
    String CL_A_DATA = "to_data";
    String CL_CELLULARE = "phone";
    String CL_COLOR = "color";
    String CL_NUM_PERSONE = "num_persone";
    String CL_NOTE = "note";
    String CL_SORGENTE = "sorgente";
    String CL_ACCONTO = "acconto";
    String CL_STATO_ALTRE_PIATTAFORME = "ext_stato";

    /**
     * Time and date columns alternate here (from_ora, from_data, to_ora, to_data), and
     * createTableScript passes its arguments in this same order.
     */
    String[] COLUMNS = {
            _ID,
            CL_ID_CLIENTE,
            CL_DA_ORA,
            CL_DA_DATA,
            CL_A_ORA,
            CL_A_DATA,
            CL_CELLULARE,
            CL_COLOR,
            CL_NUM_PERSONE,
            CL_NOTE,
            CL_SORGENTE,
            CL_ACCONTO,
            CL_STATO_ALTRE_PIATTAFORME
    };

    static String createTableScript() {
        // Placeholder numbers follow argument positions, not the order the constants are declared
        // in: {3} is CL_DA_ORA, {4} is CL_DA_DATA and {13} is CL_STATO_ALTRE_PIATTAFORME. The last
        // three columns (source, deposit, external status) default to 0 when an insert omits them.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} TEXT NOT NULL," +
                        "{5} TEXT NOT NULL," +
                        "{6} TEXT NOT NULL," +
                        "{7} TEXT NOT NULL," +
                        "{8} TEXT NOT NULL," +
                        "{9} INTEGER NOT NULL," +
                        "{10} TEXT NOT NULL," +
                        "{11} INTEGER NOT NULL DEFAULT 0," +
                        "{12} DOUBLE NOT NULL DEFAULT 0," +
                        "{13} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_ID_CLIENTE,
                CL_DA_ORA,
                CL_DA_DATA,
                CL_A_ORA,
                CL_A_DATA,
                CL_CELLULARE,
                CL_COLOR,
                CL_NUM_PERSONE,
                CL_NOTE,
                CL_SORGENTE,
                CL_ACCONTO,
                CL_STATO_ALTRE_PIATTAFORME
        );
    }

    /**
     * The server keys differ from the column names: "from_hour" goes into from_ora, "to_hour" into
     * to_ora, "hex_color" into color and "coperti" into num_persone. An explicit "id" is also
     * written into the AUTOINCREMENT key. org.json's getX methods throw JSONException when a key
     * is missing, so every field except ext_stato is required.
     */
    static void createResyncContentValues(final ContentValues contentValues, final JSONObject js) throws JSONException {
        contentValues.put(_ID, js.getLong("id"));
        contentValues.put(CL_ID_CLIENTE, js.getLong("id_cliente"));
        contentValues.put(CL_DA_ORA, js.getString("from_hour"));
        contentValues.put(CL_DA_DATA, js.getString("from_date"));
        contentValues.put(CL_A_ORA, js.getString("to_hour"));
        contentValues.put(CL_A_DATA, js.getString("to_date"));
        contentValues.put(CL_COLOR, js.getString("hex_color"));
        contentValues.put(CL_NUM_PERSONE, js.getInt("coperti"));
        contentValues.put(CL_CELLULARE, js.getString("phone"));
        contentValues.put(CL_NOTE, js.getString("note"));
        contentValues.put(CL_SORGENTE, js.getInt("sorgente"));
        contentValues.put(CL_ACCONTO, js.getDouble("acconto"));
        // ext_stato is the only optional field: when it is absent the value is 0, which matches
        // the column default.
        contentValues.put(CL_STATO_ALTRE_PIATTAFORME, js.has("ext_stato") ? js.getInt("ext_stato") : 0);
    }

    /**
     * The source is stored as the enum ordinal. cursor decodes it with SorgeteBooking.values()[n],
     * so reordering or inserting enum constants would change the meaning of rows already stored.
     */
    static void cv(final ContentValues contentValues, final BookingOnline bookingOnline) throws JSONException {
        contentValues.put(_ID, bookingOnline.getId());
        contentValues.put(CL_ID_CLIENTE, bookingOnline.getIdCliente());
        contentValues.put(CL_DA_ORA, bookingOnline.getOraInizio());
        contentValues.put(CL_DA_DATA, bookingOnline.getDataInizio());
        contentValues.put(CL_A_ORA, bookingOnline.getOraFine());
        contentValues.put(CL_A_DATA, bookingOnline.getDataFine());
        contentValues.put(CL_COLOR, bookingOnline.getColor());
        contentValues.put(CL_NUM_PERSONE, bookingOnline.getCoperti());
        contentValues.put(CL_CELLULARE, bookingOnline.getCellulare());
        contentValues.put(CL_NOTE, bookingOnline.getNote());
        contentValues.put(CL_SORGENTE, bookingOnline.getSorgente().ordinal());
        contentValues.put(CL_ACCONTO, bookingOnline.getAcconto());
        contentValues.put(CL_STATO_ALTRE_PIATTAFORME, bookingOnline.getStatoExtVal());
    }

    /**
     * Returns a StringBuilder so callers can append WHERE or ORDER BY clauses before running the
     * query.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ")
                .append(TABLE_NAME);
    }

    /**
     * Reads only the cursor's current row and never moves it, so the caller must position the
     * cursor first. getColumnIndexOrThrow throws when a column is missing from the projection, so
     * the query must include every column used here, as select() does. A stored source outside the
     * SorgeteBooking range makes the values() lookup throw ArrayIndexOutOfBoundsException.
     */
    static BookingOnline cursor(final Cursor c, final Cliente cliente, final ArrayList<Long> tavoli) {
        return new BookingOnline(
                c.getLong(c.getColumnIndexOrThrow(_ID)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_CLIENTE)),
                c.getInt(c.getColumnIndexOrThrow(CL_NUM_PERSONE)),
                c.getString(c.getColumnIndexOrThrow(CL_DA_ORA)),
                c.getString(c.getColumnIndexOrThrow(CL_A_ORA)),
                c.getString(c.getColumnIndexOrThrow(CL_DA_DATA)),
                c.getString(c.getColumnIndexOrThrow(CL_A_DATA)),
                c.getString(c.getColumnIndexOrThrow(CL_NOTE)),
                c.getString(c.getColumnIndexOrThrow(CL_CELLULARE)),
                c.getString(c.getColumnIndexOrThrow(CL_COLOR)),
                SorgeteBooking.values()[c.getInt(c.getColumnIndexOrThrow(CL_SORGENTE))],
                tavoli,
                cliente,
                c.getDouble(c.getColumnIndexOrThrow(CL_ACCONTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_STATO_ALTRE_PIATTAFORME))
        );
    }

    /**
     * The JSON keys are the column names (for example "from_ora" and "num_persone"), not the
     * server keys read by createResyncContentValues, so the output does not have the same shape as
     * the resync input. The source stays a raw int here.
     */
    static JSONObject cursorJs(final Cursor c, final Cliente cliente, final ArrayList<Long> tavoli) throws JSONException {
        final JSONObject js = new JSONObject();
        js.put(_ID, c.getLong(c.getColumnIndexOrThrow(_ID)));
        js.put(CL_ID_CLIENTE, c.getLong(c.getColumnIndexOrThrow(CL_ID_CLIENTE)));
        js.put(CL_DA_ORA, c.getString(c.getColumnIndexOrThrow(CL_DA_ORA)));
        js.put(CL_DA_DATA, c.getString(c.getColumnIndexOrThrow(CL_DA_DATA)));
        js.put(CL_A_ORA, c.getString(c.getColumnIndexOrThrow(CL_A_ORA)));
        js.put(CL_A_DATA, c.getString(c.getColumnIndexOrThrow(CL_A_DATA)));
        js.put(CL_COLOR, c.getString(c.getColumnIndexOrThrow(CL_COLOR)));
        js.put(CL_NUM_PERSONE, c.getInt(c.getColumnIndexOrThrow(CL_NUM_PERSONE)));
        js.put(CL_CELLULARE, c.getString(c.getColumnIndexOrThrow(CL_CELLULARE)));
        js.put(CL_NOTE, c.getString(c.getColumnIndexOrThrow(CL_NOTE)));
        js.put(CL_SORGENTE, c.getInt(c.getColumnIndexOrThrow(CL_SORGENTE)));
        js.put(CL_ACCONTO, c.getDouble(c.getColumnIndexOrThrow(CL_ACCONTO)));
        js.put(CL_STATO_ALTRE_PIATTAFORME, c.getInt(c.getColumnIndexOrThrow(CL_STATO_ALTRE_PIATTAFORME)));

        // Table ids are written in list order under "Tavoli". An empty list gives an empty array,
        // but tavoli must not be null because the loop dereferences it.
        final JSONArray jsTables = new JSONArray();
        for (final Long table : tavoli)
            jsTables.put(table);
        js.put("Tavoli", jsTables);
        // The customer's description is written under "prenotazione", so cliente must be non-null.
        js.put("prenotazione", cliente.getDescrizione());

        return js;
    }

    /**
     * INDBK001 to INDBK007 cover the key, the customer, each time and date bound and the external
     * status, and BookingTavoliTable continues the numbering at INDBK008.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDBK001 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDBK002 ON " + TABLE_NAME + "(" + CL_ID_CLIENTE + ");",
                "CREATE INDEX INDBK003 ON " + TABLE_NAME + "(" + CL_DA_ORA + ");",
                "CREATE INDEX INDBK004 ON " + TABLE_NAME + "(" + CL_DA_DATA + ");",
                "CREATE INDEX INDBK005 ON " + TABLE_NAME + "(" + CL_A_ORA + ");",
                "CREATE INDEX INDBK006 ON " + TABLE_NAME + "(" + CL_A_DATA + ");",
                "CREATE INDEX INDBK007 ON " + TABLE_NAME + "(" + CL_STATO_ALTRE_PIATTAFORME + ");"
        };
    }
}
