/*
 * Defines the columns and CREATE TABLE statement of a table storing, per device, a value and a
 * piece count with creation and modification times.
 */
package it.brasabex.mobipos.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface FondoCassaCassettoTable extends BaseColumns {
    String TABLE_NAME = "fondo_cassa_cassetto_table";
    String CL_DEVICE = "device_id";
    String CL_VALUE = "valore";
    String CL_PIECE = "pezzi";
    String CL_CREATED = "data_creazione";
    String CL_MODIFIED = "data_modifica";

    /**
     * The order here differs from the table definition (value before device); lookups by name are
     * unaffected.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_VALUE,
            CL_DEVICE,
            CL_PIECE,
            CL_CREATED,
            CL_MODIFIED
    };

    /**
     * Both timestamps default to CURRENT_TIMESTAMP, which SQLite fills as UTC text only on insert;
     * an update must set data_modifica itself.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{6} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_DEVICE,
                CL_VALUE,
                CL_PIECE,
                CL_CREATED,
                CL_MODIFIED
        );
    }
}
