/*
 * Defines the SQLite table that links a sale and one of its rows to an id_mov_cassa value with a
 * tipo_movimento. It gives the DDL, a SELECT * query and three indexes, but no mapper or transmit
 * query.
 */
package it.brasabex.mobipos.database.vendite;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface VenbanOpCassaTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_op_cassa";

    String CL_ID_VENBAN = "id_venban";
    String CL_ID_VENBAN_ROW = "id_venban_row";
    String CL_ID_MOV_CASSA = "id_mov_cassa";
    String CL_TIPO_MOVIMENTO = "tipo_movimento";

    String[] COLUMNS = {
            _ID,
            CL_ID_MOV_CASSA,
            CL_ID_VENBAN,
            CL_TIPO_MOVIMENTO,
            CL_ID_VENBAN_ROW
    };

    static String createTableScript() {
        // Placeholders follow the argument order, so {3} is id_mov_cassa and {5} is id_venban_row,
        // which differs from the order of COLUMNS. All four data columns are NOT NULL with no
        // default, so each insert must set every one of them.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_ID_MOV_CASSA,
                CL_TIPO_MOVIMENTO,
                CL_ID_VENBAN_ROW
        );
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Indexes each lookup column separately. The names continue the database-wide INDVE numbering
     * and must not repeat.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVE034 ON " + TABLE_NAME + "(" + CL_ID_VENBAN + ");",
                "CREATE INDEX INDVE035 ON " + TABLE_NAME + "(" + CL_ID_VENBAN_ROW + ");",
                "CREATE INDEX INDVE036 ON " + TABLE_NAME + "(" + CL_TIPO_MOVIMENTO + ");"
        };
    }

}
