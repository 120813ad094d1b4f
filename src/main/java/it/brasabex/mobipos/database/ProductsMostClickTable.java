/*
 * Defines the SQLite table that keeps a click count per product id, plus its indexes.
 */
package it.brasabex.mobipos.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface ProductsMostClickTable extends BaseColumns {

    String TABLE_NAME = "tb_click_prodotti";

    String CL_ID_PRODUCT = "id_product";
    String CL_COUNTER_CLICK = "counter_click";

    String[] COLUMNS = {CL_ID_PRODUCT,CL_COUNTER_CLICK};

    static String createTableScript() {

        // No primary key or _ID column is declared even though the interface extends BaseColumns,
        // and nothing makes id_product unique, so one product can appear in several rows. The
        // counter starts at 0.
        String sql = "CREATE TABLE {0} ({1} INTEGER NOT NULL ,{2} INTEGER NOT NULL DEFAULT 0);";
        return MessageFormat.format(sql,
                TABLE_NAME,
                CL_ID_PRODUCT,
                CL_COUNTER_CLICK
        );
    }

    static String[] createIndex() {

        return new String[]{
                "CREATE INDEX INDPR039 ON "+TABLE_NAME+"("+CL_ID_PRODUCT+");",
                "CREATE INDEX INDPR040 ON "+TABLE_NAME+"("+CL_COUNTER_CLICK+");"
        };
    }
}
