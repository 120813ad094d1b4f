/*
 * Describes the SQLite table of conti rows, each linked to a TavoliTable row through id_tavolo,
 * and converts its rows into ContoTavolo objects or JSON. createTableScript and createIndex give
 * the schema. select and cursor yield the ContoTavolo objects of the kind that TavoliTable.cursor
 * takes in its list. createQueryDeleteWhereIdNotIn clears the conti of tables that are not in a
 * given list.
 */
package it.brasabex.mobipos.database.tavoli;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.tavoli.ContoTavolo;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface TavoloContiTable extends BaseColumns {
    String TABLE_NAME = "tb_tavolo_conti";
    String CL_ID_TAVOLO = "id_tavolo", CL_TOTALE = "totale", CL_TIMESTAMP_ULTIMA_OPERAZIONE = "timestamp_ultima_operazione",
            CL_TIMESTAMP_APERTURA = "timpestamp_apertura", CL_COPERTI = "coperti", CL_CONTO = "conto",
            CL_DESCRIZIONE_CONTO = "descrizione_conto", CL_LOCKED = "locked", CL_STATO = "stato",
            CL_TOTALE_COPERTI = "totale_coperti", CL_ID_BOOKING = "id_booking", CL_NUM_TURNI = "num_turni",
            CL_CURRENT_TURNO = "current_turno", CL_PRECONTO_PRINTED = "preconto_printed";

    /**
     * Lists the fourteen data columns. Unlike the COLUMNS arrays of the other tables, it does not
     * include _ID.
     */
    String[] COLUMNS = new String[]{
            CL_ID_TAVOLO,
            CL_TOTALE,
            CL_TIMESTAMP_ULTIMA_OPERAZIONE,
            CL_TIMESTAMP_APERTURA,
            CL_COPERTI,
            CL_CONTO,
            CL_DESCRIZIONE_CONTO,
            CL_LOCKED,
            CL_STATO,
            CL_TOTALE_COPERTI,
            CL_ID_BOOKING,
            CL_NUM_TURNI,
            CL_CURRENT_TURNO,
            CL_PRECONTO_PRINTED
    };

    static String createTableScript() {
        // Placeholders {0} to {15} match the arguments positionally. Only id_booking and
        // preconto_printed have a default (0), so an insert must supply every other column,
        // num_turni and current_turno included. The two timestamp columns are declared DATETIME
        // but are read back with getString, so they return whatever text was stored.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} DOUBLE NOT NULL,{4} DATETIME NOT NULL,{5} DATETIME NOT NULL,{6} INTEGER NOT NULL,{7} INTEGER NOT NULL,{8} TEXT NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL,{11} DOUBLE NOT NULL,{12} INTEGER NOT NULL DEFAULT 0,{13} INTEGER NOT NULL,{14} INTEGER NOT NULL,{15} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_ID_TAVOLO,
                CL_TOTALE,
                CL_TIMESTAMP_ULTIMA_OPERAZIONE,
                CL_TIMESTAMP_APERTURA,
                CL_COPERTI,
                CL_CONTO,
                CL_DESCRIZIONE_CONTO,
                CL_LOCKED,
                CL_STATO,
                CL_TOTALE_COPERTI,
                CL_ID_BOOKING,
                CL_NUM_TURNI,
                CL_CURRENT_TURNO,
                CL_PRECONTO_PRINTED);
    }

    /**
     * Matches on id_tavolo, not _ID. Given an array holding table ids 3 and 5, every conto
     * belonging to any other table is deleted. The list text comes from
     * Utils.JSONArrayToJoinString and is concatenated into the SQL.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray jsonArray) {
        return "DELETE from " + TABLE_NAME + " where " + CL_ID_TAVOLO + " not in (" + Utils.JSONArrayToJoinString(jsonArray) + ")";
    }

    /**
     * Returned as a StringBuilder so the caller can append a WHERE clause before running it.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Positional arguments must follow the ContoTavolo constructor order. totale and
     * totale_coperti are read as doubles, the timestamps and descrizione_conto as strings, and _ID
     * is not read.
     */
    static ContoTavolo cursor(Cursor cursor) {
        return new ContoTavolo(
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_TAVOLO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPERTI)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_TIMESTAMP_ULTIMA_OPERAZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_TIMESTAMP_APERTURA)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE_CONTO)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOCKED)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE_COPERTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_BOOKING)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUM_TURNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CURRENT_TURNO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRECONTO_PRINTED))
        );
    }

    /**
     * Unlike TavoliTable.cursorJson, this uses the column names themselves as keys. _ID and locked
     * are left out. id_booking is read with getDouble, so the JSON holds it as a Double rather
     * than an integer.
     */
    static JSONObject cursorJson(Cursor cursor) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(CL_STATO, cursor.getInt(cursor.getColumnIndexOrThrow(CL_STATO)));
        obj.put(CL_ID_TAVOLO, cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_TAVOLO)));
        obj.put(CL_TOTALE, cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE)));
        obj.put(CL_CONTO, cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONTO)));
        obj.put(CL_COPERTI, cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPERTI)));
        obj.put(CL_TIMESTAMP_ULTIMA_OPERAZIONE, cursor.getString(cursor.getColumnIndexOrThrow(CL_TIMESTAMP_ULTIMA_OPERAZIONE)));
        obj.put(CL_DESCRIZIONE_CONTO, cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE_CONTO)));
        obj.put(CL_TIMESTAMP_APERTURA, cursor.getString(cursor.getColumnIndexOrThrow(CL_TIMESTAMP_APERTURA)));
        obj.put(CL_TOTALE_COPERTI, cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE_COPERTI)));
        obj.put(CL_ID_BOOKING, cursor.getDouble(cursor.getColumnIndexOrThrow(CL_ID_BOOKING)));
        obj.put(CL_NUM_TURNI, cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUM_TURNI)));
        obj.put(CL_CURRENT_TURNO, cursor.getInt(cursor.getColumnIndexOrThrow(CL_CURRENT_TURNO)));
        obj.put(CL_PRECONTO_PRINTED, cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRECONTO_PRINTED)));
        return obj;
    }

    /**
     * INDT006 to INDT009 follow TavoliTable's INDT001 to INDT005, so no index name repeats in the
     * database.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDT006 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDT007 ON " + TABLE_NAME + "(" + CL_ID_TAVOLO + ");",
                "CREATE INDEX INDT008 ON " + TABLE_NAME + "(" + CL_STATO + ");",
                "CREATE INDEX INDT009 ON " + TABLE_NAME + "(" + CL_ID_BOOKING + ");"
        };
    }
}
