/*
 * Defines the SQLite table of AliquotaIva rows: its create script, a filler from JSON into
 * ContentValues, a delete for rows absent from an id list, a select builder, a Cursor mapper and
 * the index statements. The primary key is not autoincrement and is taken from the JSON id, so
 * local rows keep those ids and the delete query can compare against them.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface AliquoteTable extends BaseColumns{
    final String TABLE_NAME = "tb_aliquote";

    final String CL_DESCRIZIONE = "descrizione";
    final String CL_ALIQUOTA = "aliquota";
    final String CL_REPARTO = "reparto";
    final String CL_CODICE_ALPHA = "codice_alpha";
    final String CL_CLASSIFICAZIONE = "classificazione";
    final String CL_NATURA = "natura";
    final String[] COLUMNS = {_ID,CL_DESCRIZIONE,CL_ALIQUOTA,CL_REPARTO,CL_CODICE_ALPHA,CL_CLASSIFICAZIONE,CL_NATURA};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY," + //0,1
                        "{2} TEXT NOT NULL," + //2
                        "{3} INTEGER NOT NULL," + //3
                        "{4} INTEGER NOT NULL," + //4
                        "{5} TEXT NOT NULL," + //5
                        "{6} INTEGER NOT NULL," + //6
                        "{7} TEXT NOT NULL);", //7
                TABLE_NAME, //0
                _ID, //1
                CL_DESCRIZIONE, //2
                CL_ALIQUOTA, //3
                CL_REPARTO, //4
                CL_CODICE_ALPHA, //5
                CL_CLASSIFICAZIONE, //6
                CL_NATURA); //7
    }

    /**
     * Fills the caller's ContentValues from one JSON object; the classification is read from the
     * key classificazione_rt. natura is optional and becomes an empty string when absent, because
     * its column is NOT NULL; every other key is required, and a missing one throws
     * NullPointerException.
     */
    static void createResyncContentValues(ContentValues contentValues, JsonObject jsonArray) throws Exception{
        contentValues.put(_ID,jsonArray.get("id").getAsInt());
        contentValues.put(CL_DESCRIZIONE,jsonArray.get("descrizione").getAsString());
        // The rate is put as a double into a column declared INTEGER. SQLite integer affinity
        // stores a whole value like 22.0 as 22 but keeps 5.5 as a real, and cursor reads it back
        // with getDouble either way.
        contentValues.put(CL_ALIQUOTA,jsonArray.get("aliquota").getAsDouble());
        contentValues.put(CL_REPARTO,jsonArray.get("reparto").getAsShort());
        contentValues.put(CL_CODICE_ALPHA,jsonArray.get("codice_alpha").getAsString());
        contentValues.put(CL_CLASSIFICAZIONE,jsonArray.get("classificazione_rt").getAsShort());
        contentValues.put(CL_NATURA,(jsonArray.has("natura")) ? jsonArray.get("natura").getAsString() : "");
    }

    /**
     * Deletes every row whose _ID is not in the list text from Utils.JSONArrayToJoinString, which
     * is placed into the SQL unchanged.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray array){
        return "delete from "+TABLE_NAME+" where "+_ID+" not in (" + Utils.JSONArrayToJoinString(array) + ")";
    }

    /**
     * Returns a StringBuilder so callers can append conditions before running the query.
     */
    static StringBuilder select() {
        return new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME);
    }

    static AliquotaIva cursor(Cursor cursor){
        return new AliquotaIva(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_ALIQUOTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_REPARTO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_CODICE_ALPHA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CLASSIFICAZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_NATURA)));
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDIVA004 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDIVA005 ON " + TABLE_NAME + "(" + CL_ALIQUOTA + ");",
                "CREATE INDEX INDIVA006 ON " + TABLE_NAME + "(" + CL_REPARTO + ");"
        };
    }
}
