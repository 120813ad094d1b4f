/*
 * Declares the table that records a sync flag per communication and cashier, with its create
 * script and a base select.
 */
package it.brasabex.mobipos.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface StatoComunicazioniTable extends BaseColumns {
    String TABLE_NAME = "tb_stato_comunicazioni";

    String CL_ID_COMUNICAZIONE = "id_comunicazione";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_SYNC = "sync";

    String[] COLUMNS = new String[]{_ID,CL_ID_COMUNICAZIONE,CL_ID_CASSIERE,CL_SYNC};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY NOT NULL,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL);",
                TABLE_NAME,_ID,CL_ID_COMUNICAZIONE,CL_ID_CASSIERE,CL_SYNC);
    }

    /**
     * Names the four columns explicitly and returns a builder with no WHERE clause, so callers can
     * append their own filter. The result reads "SELECT _id,id_comunicazione,id_cassiere,sync FROM
     * tb_stato_comunicazioni".
     */
    static StringBuilder select() {
        StringBuilder query = new StringBuilder();
        query.append("SELECT ").append(_ID).append(",").append(CL_ID_COMUNICAZIONE).append(",")
                .append(CL_ID_CASSIERE).append(",").append(CL_SYNC).append(" FROM ").append(TABLE_NAME);
        return query;
    }
}
