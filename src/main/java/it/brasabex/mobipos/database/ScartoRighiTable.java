/*
 * Defines the row table tb_scarto_r: its name, its column names and its CREATE TABLE statement,
 * with no read or write helpers. Each row carries id_scarto, an integer with no declared
 * foreign-key constraint. The row also holds product, unit, quantity, total and type fields.
 */
package it.brasabex.mobipos.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface ScartoRighiTable extends BaseColumns {
    String TABLE_NAME = "tb_scarto_r";
    String CL_ID_SCARTO = "id_scarto";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_UOM = "uom";
    String CL_ID_UOM = "id_uom";
    String CL_QTY = "qty";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";
    String CL_TOTALE = "totale";
    String CL_TIPO = "tipo";

    String[] COLUMNS = {
            _ID,
            CL_ID_SCARTO,
            CL_ID_PRODOTTO,
            CL_UOM,
            CL_ID_UOM,
            CL_QTY,
            CL_CREATED,
            CL_MODIFIED,
            CL_TOTALE,
            CL_TIPO
    };

    static String createTableScript() {
        // Every column except _id is NOT NULL with no default, so an insert must supply all nine
        // values. qty and totale are DOUBLE, while created, modified and tipo are TEXT.
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +  //CL_ID_SCARTO
                        "{3} INTEGER NOT NULL," +  //CL_ID_PRODOTTO
                        "{4} INTEGER NOT NULL," +  //CL_UOM
                        "{5} TEXT NOT NULL," +  //CL_ID_UOM
                        "{6} DOUBLE NOT NULL," +  //CL_QTY
                        "{7} TEXT NOT NULL," +  //CL_CREATED
                        "{8} TEXT NOT NULL," +  //CL_MODIFIED
                        "{9} DOUBLE NOT NULL," +  //CL_TOTALE
                        "{10} TEXT NOT NULL" + //CL_TIPO
                    ");",
                TABLE_NAME,
                _ID,
                CL_ID_SCARTO,
                CL_ID_PRODOTTO,
                CL_UOM,
                CL_ID_UOM,
                CL_QTY,
                CL_CREATED,
                CL_MODIFIED,
                CL_TOTALE,
                CL_TIPO
        );
    }
}
