/*
 * Describes the tb_listini SQLite table and converts its rows. createTableScript and createIndex
 * build the schema, and select gives an unfiltered query. cursor maps a row to a Listino, while
 * cursorJs maps it to a four-field JSONObject. For resync, createResyncContentValues fills a
 * caller-supplied ContentValues from a server object, keeping the server id as _ID.
 * createQueryDeleteWhereIdNotIn then drops local rows the server no longer lists.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.Listino;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

interface ListiniTable extends BaseColumns {
    //Costante del nome della tabella
    String TABLE_NAME = "tb_listini";

    // Colonne
    String CL_DESCRIZIONE = "descrizione";
    /**
     * sconto1 to sconto4 are DOUBLE columns, written with getAsDouble and read back with
     * getDouble.
     */
    String CL_SCONTO1 = "sconto1";
    String CL_SCONTO2 = "sconto2";
    String CL_SCONTO3 = "sconto3";
    String CL_SCONTO4 = "sconto4";
    String CL_IVATO = "ivato";
    String CL_DECIMALI = "decimali";
    String CL_ID_VALUTA = "id_valuta";
    /**
     * The column name is listino_scalare, which is also the resync JSON key; resync stores it as 1
     * or 0.
     */
    String CL_SCALARE = "listino_scalare";

    //Colonne in array
    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_SCONTO1,
            CL_SCONTO2,
            CL_SCONTO3,
            CL_SCONTO4,
            CL_IVATO,
            CL_DECIMALI,
            CL_ID_VALUTA,
            CL_SCALARE
    };

    /**
     * Query per la creazione della tabella
     */
    static String createTableScript() {
        // Here the placeholders follow the COLUMNS order, so {3} to {6} are the DOUBLE sconto
        // columns and {7} to {10} the integer ones.
        final String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL,{3} DOUBLE NOT NULL,{4} DOUBLE NOT NULL,{5} DOUBLE NOT NULL,{6} DOUBLE NOT NULL,{7} INTEGER NOT NULL,{8} INTEGER NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL);";
        return MessageFormat.format(script, TABLE_NAME, _ID, CL_DESCRIZIONE, CL_SCONTO1, CL_SCONTO2, CL_SCONTO3, CL_SCONTO4, CL_IVATO, CL_DECIMALI, CL_ID_VALUTA, CL_SCALARE);
    }

    /**
     * Metodo per la restituzione dello statement per il recupero dei listini
     */
    static StringBuilder select() {
        return new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Metodo per la restituzione del listino dal cursore
     *
     * @param c
     * @return listino
     */
    static Listino cursor(Cursor c) {
        // Reads by column name, so any cursor holding all ten columns works; a missing one throws.
        return new Listino(
                c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getDouble(c.getColumnIndexOrThrow(CL_SCONTO1)),
                c.getDouble(c.getColumnIndexOrThrow(CL_SCONTO2)),
                c.getDouble(c.getColumnIndexOrThrow(CL_SCONTO3)),
                c.getDouble(c.getColumnIndexOrThrow(CL_SCONTO4)),
                c.getInt(c.getColumnIndexOrThrow(CL_IVATO)),
                c.getInt(c.getColumnIndexOrThrow(CL_DECIMALI)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_VALUTA)),
                c.getInt(c.getColumnIndexOrThrow(CL_SCALARE))
        );
    }

    /**
     * Metodo per la restituzione dell'oggetto JSON in base al cursore
     *
     * @param c
     * @return jo
     * @throws JSONException
     */
    static JSONObject cursorJs(Cursor c) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("Id", c.getInt(c.getColumnIndexOrThrow(_ID)));
        jo.put("Descrizione", c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        // Decimali is read with getString, so SQLite hands back the stored integer as text and the
        // JSON value is a string such as "2", while Id and Scalare are numbers.
        jo.put("Decimali", c.getString(c.getColumnIndexOrThrow(CL_DECIMALI)));
        jo.put("Scalare", c.getInt(c.getColumnIndexOrThrow(CL_SCALARE)));
        return jo;
    }

    /**
     * Query per la creazione dell'indice
     *
     * @return Query indice
     */
    static String[] createIndex() {
        // Index names are fixed and there is no IF NOT EXISTS, so running these twice on the same
        // database fails; they also need the table to exist first.
        return new String[]{"CREATE INDEX INDLI001 ON " + TABLE_NAME + "(" + _ID + ");", "CREATE INDEX INDLI002 ON " + TABLE_NAME + "(" + CL_ID_VALUTA + ");"};
    }

    /**
     * Content value per il resync
     *
     * @param cv
     * @param msg
     */
    static void createResyncContentValues(ContentValues cv, JsonObject msg) throws Exception {
        cv.put(ListiniTable._ID, msg.get("id").getAsInt());
        cv.put(ListiniTable.CL_DESCRIZIONE, msg.get("descrizione").getAsString());
        cv.put(ListiniTable.CL_SCONTO1, msg.get("sconto1").getAsDouble());
        cv.put(ListiniTable.CL_SCONTO2, msg.get("sconto2").getAsDouble());
        cv.put(ListiniTable.CL_SCONTO3, msg.get("sconto3").getAsDouble());
        cv.put(ListiniTable.CL_SCONTO4, msg.get("sconto4").getAsDouble());
        // ivato and decimali are read with getAsShort; like the other keys above, a missing one
        // throws.
        cv.put(ListiniTable.CL_IVATO, msg.get("ivato").getAsShort());
        cv.put(ListiniTable.CL_DECIMALI, msg.get("decimali").getAsShort());
        cv.put(ListiniTable.CL_ID_VALUTA, msg.get("id_valuta").getAsInt());
        // listino_scalare is optional, and the stored Boolean is true only when the value is
        // exactly 1: for example 1 gives 1, 2 gives 0, and absent gives 0.
        cv.put(ListiniTable.CL_SCALARE, msg.has("listino_scalare") ? msg.get("listino_scalare").getAsShort() == 1 : false);
    }

    /**
     * Metodo per la creazione della query di delete
     *
     * @param idListini lista di Id
     * @return Query
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray idListini) {
        // The joined id text goes verbatim into the NOT IN list, so every row whose _ID is absent
        // from it is deleted.
        return "DELETE FROM " + TABLE_NAME + " WHERE " + _ID + " NOT IN (" + Utils.JSONArrayToJoinString(idListini) + ")";
    }
}
