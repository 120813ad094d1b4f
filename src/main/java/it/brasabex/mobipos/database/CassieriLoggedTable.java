/*
 * Defines the SQLite table that links a Cassiere id to a Tavolo's id, sala id and nconto. It
 * supplies the CREATE statement, the index statements and a ContentValues builder for inserts. The
 * createIndex statements name tb_cassieri_logged directly, so they can only run after
 * createTableScript has created it.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;

import java.text.MessageFormat;

interface CassieriLoggedTable extends BaseColumns {
    String TABLE_NAME = "tb_cassieri_logged";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_ID_SALA = "id_sala";
    String CL_NCONTO = "nconto";

    String[] COLUMNS = new String[] {_ID, CL_ID_CASSIERE, CL_ID_TAVOLO, CL_ID_SALA, CL_NCONTO};

    static String createTableScript(){
        // MessageFormat fills {0} with TABLE_NAME, {1} with _ID and {2} to {5} with the four CL_
        // columns in argument order, so the four data columns are INTEGER NOT NULL and SQLite
        // assigns _id.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_CASSIERE,
                CL_ID_TAVOLO,
                CL_ID_SALA,
                CL_NCONTO);
    }

    static ContentValues createContentValues(Cassiere c, Tavolo t){
        ContentValues cv = new ContentValues();
        cv.put(CL_ID_CASSIERE, c.getId());
        // With no Tavolo, -1 is written to id_tavolo, id_sala and nconto alike, because those NOT
        // NULL columns cannot take null; c has no such guard.
        cv.put(CL_ID_TAVOLO, t != null ? t.getId() : -1);
        cv.put(CL_ID_SALA, t != null ? t.getIdSala() : -1);
        cv.put(CL_NCONTO, t != null ? t.getnConto() : -1);

        return cv;
    }

    static String[] createIndex(){
        String[] query = new String[4];
        query[0] = "CREATE INDEX INDGE003 ON tb_cassieri_logged(id_cassiere);";
        query[1] = "CREATE INDEX INDGE004 ON tb_cassieri_logged(id_tavolo);";
        query[2] = "CREATE INDEX INDGE005 ON tb_cassieri_logged(id_sala);";
        query[3] = "CREATE INDEX INDGE006 ON tb_cassieri_logged(nconto);";
        return query;
    }
}
