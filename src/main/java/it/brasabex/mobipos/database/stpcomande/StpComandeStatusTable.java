/*
 * Defines a status table keyed by the stp comanda id, so it holds at most one status row per
 * comanda, with created and modified timestamps and the cashier's id and name. It extends
 * BaseColumns but has no _id column, and COLUMNS lists only the six declared columns.
 */
package it.brasabex.mobipos.database.stpcomande;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface StpComandeStatusTable extends BaseColumns {
    String TABLE_NAME = "tb_stp_comande_status";
    String CL_ID_STP = "id_stp_comanda";
    String CL_STATUS = "status";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_NOMINATIVO_CASSIERE = "nominativo_cassiere";

    String[] COLUMNS = {CL_ID_STP, CL_STATUS, CL_CREATED, CL_MODIFIED, CL_ID_CASSIERE, CL_NOMINATIVO_CASSIERE};

    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ("
                        + "{1} INTEGER NOT NULL PRIMARY KEY,"
                        + "{2} INTEGER NOT NULL,"
                        + "{3} DATETIME NOT NULL,"
                        + "{4} DATETIME NOT NULL,"
                        + "{5} INTEGER NOT NULL,"
                        + "{6} TEXT NOT NULL"
                        + ");",
                TABLE_NAME,
                CL_ID_STP,
                CL_STATUS,
                CL_CREATED,
                CL_MODIFIED,
                CL_ID_CASSIERE,
                CL_NOMINATIVO_CASSIERE);
    }

    /**
     * The table and column names are written as literals here, so renaming TABLE_NAME or a column
     * without editing these strings makes the scripts fail. Index names must stay unique across
     * the whole database.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDST008 ON tb_stp_comande_status(id_stp_comanda);",
                "CREATE INDEX INDST009 ON tb_stp_comande_status(status);",
                "CREATE INDEX INDST010 ON tb_stp_comande_status(id_cassiere);"
        };
    }
}
