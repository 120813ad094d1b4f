/*
 * Defines the header table tb_scarto_t only by its name, its columns and its CREATE TABLE
 * statement.
 */
package it.brasabex.mobipos.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface ScartoTestataTable extends BaseColumns {
    String TABLE_NAME = "tb_scarto_t";

    String CL_DATA = "data";
    String CL_CASSIERE = "id_cassiere";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";
    String CL_SYNC = "sync";
    String CL_ID_CAUSALE = "id_causale";

    String[] COLUMNS = {
            _ID,
            CL_DATA,
            CL_CASSIERE,
            CL_CREATED,
            CL_MODIFIED,
            CL_SYNC,
            CL_ID_CAUSALE
    };

    static String createTableScript() {
        // No column has a default, so an insert must give data, id_cassiere, created, modified,
        // sync and id_causale. id_causale is an integer with no declared foreign-key constraint;
        // data, created and modified are stored as TEXT.
        return MessageFormat.format("CREATE TABLE {0} (" +
                "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} TEXT NOT NULL," +
                "{3} INTEGER NOT NULL," +
                "{4} TEXT NOT NULL," +
                "{5} TEXT NOT NULL," +
                "{6} INTEGER NOT NULL," +
                "{7} INTEGER NOT NULL" +
                ");",
            TABLE_NAME,
            _ID,
            CL_DATA,
            CL_CASSIERE,
            CL_CREATED,
            CL_MODIFIED,
            CL_SYNC,
            CL_ID_CAUSALE);
    }
}
