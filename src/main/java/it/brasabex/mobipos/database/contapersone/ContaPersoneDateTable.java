/*
 * Defines the SQLite table that pairs a conta persone id with a date, and returns its DDL, a
 * select-all query and its index statement as strings for a caller to run.
 */
package it.brasabex.mobipos.database.contapersone;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface ContaPersoneDateTable extends BaseColumns {
    String TABLE_NAME = "tb_contapersone_date";
    String CL_ID_CONTA_PERSONE = "id_conta_persone";
    String CL_DATA = "data";

    String[] COLUMNS = {
            CL_ID_CONTA_PERSONE,
            CL_DATA
    };

    static String createTableScript() {
        // ON CONFLICT REPLACE makes a second insert of the same (id, date) pair replace the old
        // row rather than fail, so each pair is stored at most once.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER NOT NULL,{2} DATE NOT NULL, UNIQUE({1}, {2}) ON CONFLICT REPLACE);",
                TABLE_NAME, CL_ID_CONTA_PERSONE, CL_DATA
        );
    }
    static String select(){
        return "SELECT * FROM " + TABLE_NAME;
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INCC002 ON " + TABLE_NAME + "(" + CL_ID_CONTA_PERSONE + ","+ CL_DATA + ");"
        };
    }

}
