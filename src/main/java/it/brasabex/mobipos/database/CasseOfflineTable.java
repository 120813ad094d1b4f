/*
 * Defines the SQLite table of offline cassa records: each row holds an id_cassa and a force_online
 * integer, and two indexes are created alongside the table.
 */
package it.brasabex.mobipos.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

@SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
interface CasseOfflineTable extends BaseColumns {

    String TABLE_NAME = "tb_cassa_offline";

    //Nome Colonne
    String CL_ID_CASSA = "id_cassa";
    // Inserts may omit this column, since the schema gives it DEFAULT 0.
    String CL_FORCE_ONLINE = "force_online";

    //Colonne Interessate
    String[] COLUMNS = new String[]{ _ID, CL_ID_CASSA };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_ID_CASSA,
                CL_FORCE_ONLINE
        );
    }

    // Returns two separate statements, one index per column, each to be executed on its own.
    static String[] createIndex() {
        return new String[]{"CREATE INDEX INDGE001 ON " + TABLE_NAME + "(" + CL_ID_CASSA + ");",
                "CREATE INDEX INDGE002 ON " + TABLE_NAME + "(" + CL_FORCE_ONLINE + ");"};
    }
}
