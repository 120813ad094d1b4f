/*
 * Declares the fiscal-closure status table and its create script. No mapping or query helpers
 * exist here, so callers build ContentValues and queries from the column constants.
 */
package it.brasabex.mobipos.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface StatoChiusureFiscaliTable extends BaseColumns {
    String TABLE_NAME = "tb_chiusure_fiscali";

    String CL_DATA = "data";
    String CL_ZCLOSURE = "zclosure";
    String CL_STATUS = "status";
    String CL_DATA_TRASMISSIONE = "data_trasmissione";
    String CL_ID_TRAMISSIONE = "id_trasmissione";

    String[] COLUMNS = new String[]{_ID,CL_DATA,CL_ZCLOSURE,CL_STATUS,CL_DATA_TRASMISSIONE,CL_ID_TRAMISSIONE};

    static String createTableScript(){
        // Every column is NOT NULL, so an insert must supply data, zclosure, status,
        // data_trasmissione and id_trasmissione.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL,{5} TEXT NOT NULL,{6} INTEGER NOT NULL);",
                TABLE_NAME,_ID,CL_DATA,CL_ZCLOSURE,CL_STATUS,CL_DATA_TRASMISSIONE,CL_ID_TRAMISSIONE);
    }
}
