/*
 * Defines the SQLite link table between products and kitchen monitors. Each row pairs one product
 * id with one monitor id, so a product can appear under several monitors. The file supplies the
 * table script, two lookup indexes and the mapping of a server record into ContentValues.
 */
package it.brasabex.mobipos.database.kitchenmonitor;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface KitchenMonitorProdottiTable extends BaseColumns {
    String TABLE_NAME = "tb_kitchen_monitor_prodotti";

    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_KITCHEN_MONITOR = "id_kitchen_monitor";

    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_PRODOTTO,
            CL_ID_KITCHEN_MONITOR
    };

    static String createTableScript() {
        return MessageFormat.format("" +
                        "CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_ID_PRODOTTO,
                CL_ID_KITCHEN_MONITOR
        );
    }

    /**
     * Copies the server id into _ID, so AUTOINCREMENT is used only when cv carries no id. The
     * server key "id_monitor_comande" fills id_kitchen_monitor. A missing key makes get return
     * null and throws NullPointerException.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject kitchenMonitorProduct) throws Exception {
        cv.put(_ID, kitchenMonitorProduct.get("id").getAsInt());
        cv.put(CL_ID_KITCHEN_MONITOR, kitchenMonitorProduct.get("id_monitor_comande").getAsInt());
        cv.put(CL_ID_PRODOTTO, kitchenMonitorProduct.get("id_prodotto").getAsInt());
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDKT002 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDKT003 ON " + TABLE_NAME + "(" + CL_ID_KITCHEN_MONITOR + ");"
        };
    }
}
