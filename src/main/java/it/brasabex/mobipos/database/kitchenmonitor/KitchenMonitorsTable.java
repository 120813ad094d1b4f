/*
 * Defines the SQLite table of kitchen monitors (description, IP address and port). It covers the
 * table and index scripts, filling ContentValues from a server record, reading a cursor row into a
 * KitchenMonitor, and a delete that drops monitors absent from the last import.
 */
package it.brasabex.mobipos.database.kitchenmonitor;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.comanda.kitchenmonitors.KitchenMonitor;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

public interface KitchenMonitorsTable extends BaseColumns {
    String TABLE_NAME = "tb_kitchen_monitors";

    String CL_DESCRIZIONE = "descrizione";
    String CL_IP_ADDRESS = "ip_address";
    String CL_PORTA = "porta";

    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_IP_ADDRESS,
            CL_PORTA
    };

    static String createTableScript() {
        return MessageFormat.format("" +
                        "CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_IP_ADDRESS,
                CL_PORTA
        );
    }

    static void createResyncContentValues(ContentValues cv, JsonObject kitchenMonitor) throws Exception {
        cv.put(_ID, kitchenMonitor.get("id").getAsInt());
        cv.put(CL_DESCRIZIONE, kitchenMonitor.get("descrizione").getAsString());
        cv.put(CL_IP_ADDRESS, kitchenMonitor.get("ip_address").getAsString());
        // The server sends the port under "port", while the column is "porta".
        cv.put(CL_PORTA, kitchenMonitor.get("port").getAsInt());
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ")
                .append(TABLE_NAME);
    }

    /**
     * Keeps only the rows whose _id appears in lastImportId. If the join gives "2,5", the
     * statement is "delete from tb_kitchen_monitors where _id not in (2,5)", which removes every
     * other monitor.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray lastImportId) {
        return "delete from " + TABLE_NAME + " where " + _ID + " not in (" + Utils.JSONArrayToJoinString(lastImportId) + ")";
    }

    /**
     * Reads the current row by column name with getColumnIndexOrThrow, so the column order of the
     * query does not matter. A cursor lacking any of the four columns throws
     * IllegalArgumentException. The cursor must already be positioned on a row.
     */
    static KitchenMonitor cursor(Cursor c) {
        return new KitchenMonitor(c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getString(c.getColumnIndexOrThrow(CL_IP_ADDRESS)),
                c.getInt(c.getColumnIndexOrThrow(CL_PORTA))
        );
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDKT001 ON " + TABLE_NAME + "(" + _ID + ");"
        };
    }
}
