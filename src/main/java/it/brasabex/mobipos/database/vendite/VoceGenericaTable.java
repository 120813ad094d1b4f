/*
 * Defines the SQLite table tb_voce_generica: an autoincrement id, a required text descrizione and
 * a required integer id_iva, plus the statements that index all three columns.
 */
package it.brasabex.mobipos.database.vendite;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface VoceGenericaTable extends BaseColumns {
    String TABLE_NAME = "tb_voce_generica";
    String CL_DESCRIZIONE = "descrizione";
    String CL_ID_IVA = "id_iva";

    String[] COLLUMS = {
            _ID,
            CL_DESCRIZIONE,
            CL_ID_IVA
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_ID_IVA);
    }

    /**
     * SQLite index names are database-wide, so INDVE045–047 must stay distinct from every other
     * table's index names.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVE045 ON tb_voce_generica(_id);",
                "CREATE INDEX INDVE046 ON tb_voce_generica(descrizione);",
                "CREATE INDEX INDVE047 ON tb_voce_generica(id_iva);"
        };
    }
}
