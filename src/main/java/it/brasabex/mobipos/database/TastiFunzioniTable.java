/*
 * Stores the function keys assigned to each cashier. Rows come in through
 * createResyncContentValues, are trimmed to the server's id list with
 * createQueryDeleteWhereIdNotIn, and are read back per cashier, in key order, through select and
 * cursor as TastoFunzione models. Five single-column indexes support those lookups.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.users.TastoFunzione;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface TastiFunzioniTable extends BaseColumns {
    String TABLE_NAME = "tb_tasti_funzioni";

    String CL_ID_CASSIERE = "id_cassiere";
    String CL_OPERAZIONE = "operazione";
    String CL_ORDINAMENTO = "ordinamento";
    String CL_TOOLBAR = "toolbar";

    String[] COLUMNS = new String[]{_ID,CL_ID_CASSIERE,CL_OPERAZIONE};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL);",
                TABLE_NAME,_ID,CL_ID_CASSIERE,CL_OPERAZIONE,CL_ORDINAMENTO,CL_TOOLBAR);
    }

    /**
     * Optional fields get defaults. Without ordinamento the key's own id is used, so {"id":12,...}
     * sorts at position 12. Without toolbar the value is 0. id, id_cassiere and operazione are
     * required, and a missing one throws. Unlike the sibling tables, this method declares no
     * checked exception.
     */
    static void createResyncContentValues(ContentValues contentValues, JsonObject jRiga){
        contentValues.put(_ID,jRiga.get("id").getAsInt());
        contentValues.put(CL_ID_CASSIERE,jRiga.get(CL_ID_CASSIERE).getAsInt());
        contentValues.put(CL_OPERAZIONE,jRiga.get(CL_OPERAZIONE).getAsString());
        contentValues.put(CL_ORDINAMENTO,jRiga.has(CL_ORDINAMENTO)?jRiga.get(CL_ORDINAMENTO).getAsInt():jRiga.get("id").getAsInt());
        contentValues.put(CL_TOOLBAR,jRiga.has(CL_TOOLBAR)?jRiga.get(CL_TOOLBAR).getAsShort():0);
    }

    /**
     * The cashier id is concatenated straight into the SQL. For 7 the query reads "SELECT * FROM
     * tb_tasti_funzioni WHERE id_cassiere = 7 ORDER BY ordinamento".
     */
    static StringBuilder select(long identificativoCassiere){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ")
                .append(CL_ID_CASSIERE).append(" = ").append(identificativoCassiere)
                .append(" ORDER BY ").append(CL_ORDINAMENTO);
    }

    /**
     * Deletes every row whose _id is not in the text Utils.JSONArrayToJoinString produces from the
     * array.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray jsonArray){
        return "DELETE FROM "+TABLE_NAME+" WHERE "+_ID+" NOT IN ("+Utils.JSONArrayToJoinString(jsonArray)+")";
    }

    /**
     * Reads _id, id_cassiere, operazione and toolbar. ordinamento only takes effect through the
     * ORDER BY in select.
     */
    static TastoFunzione cursor(Cursor c){
        return new TastoFunzione(
                c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_CASSIERE)),
                c.getString(c.getColumnIndexOrThrow(CL_OPERAZIONE)),
                c.getInt(c.getColumnIndexOrThrow(CL_TOOLBAR))
        );
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDGE023 ON "+TABLE_NAME+"("+_ID+");",
                "CREATE INDEX INDGE024 ON "+TABLE_NAME+"("+CL_OPERAZIONE+");",
                "CREATE INDEX INDGE025 ON "+TABLE_NAME+"("+CL_ID_CASSIERE+");",
                "CREATE INDEX INDGE026 ON "+TABLE_NAME+"("+CL_ORDINAMENTO+");",
                "CREATE INDEX INDGE027 ON "+TABLE_NAME+"("+CL_TOOLBAR+");"
        };
    }
}
