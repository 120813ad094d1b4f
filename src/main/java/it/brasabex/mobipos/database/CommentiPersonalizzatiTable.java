/*
 * Holds the DDL for a two-column table of custom comment texts, with an autoincrement _ID and a
 * NOT NULL description.
 */
package it.brasabex.mobipos.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface CommentiPersonalizzatiTable extends BaseColumns {
    String TABLE_NAME = "tb_commenti_personalizzati";
    String CL_DESCRIZIONE = "descrizione";

    String[] COLUMNS = new String[]{_ID, CL_DESCRIZIONE};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} " +
                "({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} TEXT NOT NULL);", TABLE_NAME, _ID, CL_DESCRIZIONE);
    }
}
