/*
 * Describes the tb_intestazioni SQLite table and maps it both ways. createTableScript builds its
 * DDL, select gives an unfiltered query, and cusor turns each cursor row into an Intestazione.
 * That Intestazione holds five PiePagina values, each pairing a pieN text with its behaviour_pieN
 * integer. During resync, createResyncContentValues fills a caller-supplied ContentValues from one
 * server JSON object, keeping the server id as primary key. createQueryDeleteWhereIdNotIn then
 * removes local rows missing from the server's id list.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.PiePagina;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

/**
 * Members are implicit public static final constants and static helpers, and the interface is
 * package-private, so only this package uses them.
 */
interface IntestazioniTable extends BaseColumns {
    //Costante nome della tabella
    String TABLE_NAME = "tb_intestazioni";

    // Colonne
    String CL_ROW1 = "row1";
    String CL_ROW2 = "row2";
    String CL_ROW3 = "row3";
    String CL_ROW4 = "row4";
    String CL_ROW5 = "row5";
    /**
     * Five footer texts, pie1 to pie5; each is read together with the behaviour column of the same
     * number.
     */
    String CL_PIE1 = "pie1";
    String CL_PIE2 = "pie2";
    String CL_PIE3 = "pie3";
    String CL_PIE4 = "pie4";
    String CL_PIE5 = "pie5";
    /**
     * Together with type, these are the only columns the DDL gives a default of 0; every other
     * column is NOT NULL with no default, so inserts must supply it.
     */
    String CL_ID_PUNTO_CASSA = "id_punto_cassa";
    String CL_TYPE = "type";
    String CL_INTE1 = "inte1";
    String CL_INTE2 = "inte2";
    /**
     * Integer flags paired one-to-one with pie1 to pie5; resync stores 0 when the server omits
     * them.
     */
    String CL_BEHAVIOUR_PIE1 = "behaviour_pie1";
    String CL_BEHAVIOUR_PIE2 = "behaviour_pie2";
    String CL_BEHAVIOUR_PIE3 = "behaviour_pie3";
    String CL_BEHAVIOUR_PIE4 = "behaviour_pie4";
    String CL_BEHAVIOUR_PIE5 = "behaviour_pie5";

    //Colonne tabella su array
    String[] COLUMNS = new String[]{
            _ID,
            CL_ROW1,
            CL_ROW2,
            CL_ROW3,
            CL_ROW4,
            CL_ROW5,
            CL_PIE1,
            CL_PIE2,
            CL_ID_PUNTO_CASSA,
            CL_TYPE,
            CL_INTE1,
            CL_INTE2,
            CL_BEHAVIOUR_PIE1,
            CL_BEHAVIOUR_PIE2,
            CL_BEHAVIOUR_PIE3,
            CL_BEHAVIOUR_PIE4,
            CL_BEHAVIOUR_PIE5,
            CL_PIE3,
            CL_PIE4,
            CL_PIE5
    };

    /**
     * Query per la creazione della tabella
     */
    static String createTableScript() {
        // Placeholder positions fix each column's type, so the arguments must stay in this order:
        // {9} and {10} are id_punto_cassa and type, {13} to {15} the text pie3 to pie5, and {16}
        // to {20} the integer behaviour columns. The text holds no single quotes, which
        // MessageFormat would treat as escapes.
        final String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL,{6} TEXT NOT NULL,{7} TEXT NOT NULL,{8} TEXT NOT NULL,{9} INTEGER NOT NULL DEFAULT 0,{10} INTEGER NOT NULL DEFAULT 0,{11} TEXT NOT NULL,{12} TEXT NOT NULL,{13} TEXT NOT NULL,{14} TEXT NOT NULL,{15} TEXT NOT NULL,{16} INTEGER NOT NULL,{17} INTEGER NOT NULL,{18} INTEGER NOT NULL,{19} INTEGER NOT NULL,{20} INTEGER NOT NULL);";
        //Popolo la query
        return MessageFormat.format(script, TABLE_NAME, _ID, CL_ROW1, CL_ROW2, CL_ROW3, CL_ROW4, CL_ROW5, CL_PIE1, CL_PIE2, CL_ID_PUNTO_CASSA, CL_TYPE, CL_INTE1, CL_INTE2, CL_PIE3, CL_PIE4, CL_PIE5, CL_BEHAVIOUR_PIE1, CL_BEHAVIOUR_PIE2, CL_BEHAVIOUR_PIE3, CL_BEHAVIOUR_PIE4, CL_BEHAVIOUR_PIE5);
    }

    /**
     * Metodo per il ritorno della lista intestazioni
     */
    static StringBuilder select() {
        return new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Cursore intestazioni
     *
     * @param cursor
     * @return intestazione
     */
    static Intestazione cusor(Cursor cursor) {
        // getColumnIndexOrThrow throws if a column is absent, so the cursor must return every
        // column, as select's SELECT * does; column order does not matter here.
        return new Intestazione(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW1)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW2)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW3)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW4)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ROW5)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PUNTO_CASSA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TYPE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_INTE1)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_INTE2)),
                new PiePagina(cursor.getString(cursor.getColumnIndexOrThrow(CL_PIE1)), cursor.getInt(cursor.getColumnIndexOrThrow(CL_BEHAVIOUR_PIE1))),
                new PiePagina(cursor.getString(cursor.getColumnIndexOrThrow(CL_PIE2)), cursor.getInt(cursor.getColumnIndexOrThrow(CL_BEHAVIOUR_PIE2))),
                new PiePagina(cursor.getString(cursor.getColumnIndexOrThrow(CL_PIE3)), cursor.getInt(cursor.getColumnIndexOrThrow(CL_BEHAVIOUR_PIE3))),
                new PiePagina(cursor.getString(cursor.getColumnIndexOrThrow(CL_PIE4)), cursor.getInt(cursor.getColumnIndexOrThrow(CL_BEHAVIOUR_PIE4))),
                new PiePagina(cursor.getString(cursor.getColumnIndexOrThrow(CL_PIE5)), cursor.getInt(cursor.getColumnIndexOrThrow(CL_BEHAVIOUR_PIE5)))
        );
    }

    /**
     * Content value da risultato resync
     *
     * @param cv
     * @param msg
     */
    static void createResyncContentValues(ContentValues cv, JsonObject msg) throws Exception {
        // The server id becomes _ID, which has no AUTOINCREMENT, so local rows keep the server
        // numbering that the delete query later matches.
        cv.put(_ID, msg.get("id").getAsInt());
        // These keys are required: a missing one makes get return null and the getAs call throw,
        // aborting the fill. Server keys rigoN map to rowN, and noteN map to pieN.
        cv.put(CL_ROW1, msg.get("rigo1").getAsString());
        cv.put(CL_ROW2, msg.get("rigo2").getAsString());
        cv.put(CL_ROW3, msg.get("rigo3").getAsString());
        cv.put(CL_ROW4, msg.get("rigo4").getAsString());
        cv.put(CL_ROW5, msg.get("rigo5").getAsString());
        cv.put(CL_PIE1, msg.get("note1").getAsString());
        cv.put(CL_PIE2, msg.get("note2").getAsString());
        cv.put(CL_ID_PUNTO_CASSA, msg.get("id_punto_cassa").getAsInt());
        cv.put(CL_TYPE, msg.get("type").getAsInt());
        cv.put(CL_INTE1, msg.get("inte1").getAsString());
        cv.put(CL_INTE2, msg.get("inte2").getAsString());
        cv.put(CL_PIE3, msg.get("note3").getAsString());
        cv.put(CL_PIE4, msg.get("note4").getAsString());
        cv.put(CL_PIE5, msg.get("note5").getAsString());
        // Behaviour keys are optional and default to 0, but a present key holding a non-numeric
        // value still throws.
        cv.put(CL_BEHAVIOUR_PIE1, msg.has("behaviour_note1") ? msg.get("behaviour_note1").getAsShort() : 0);
        cv.put(CL_BEHAVIOUR_PIE2, msg.has("behaviour_note2") ? msg.get("behaviour_note2").getAsShort() : 0);
        cv.put(CL_BEHAVIOUR_PIE3, msg.has("behaviour_note3") ? msg.get("behaviour_note3").getAsShort() : 0);
        cv.put(CL_BEHAVIOUR_PIE4, msg.has("behaviour_note4") ? msg.get("behaviour_note4").getAsShort() : 0);
        cv.put(CL_BEHAVIOUR_PIE5, msg.has("behaviour_note5") ? msg.get("behaviour_note5").getAsShort() : 0);
    }

    /**
     * Query per la cancellazione
     *
     * @param ids
     * @return Query
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray ids) {
        // Deletes every row whose _ID is not among the given ids; the text from
        // Utils.JSONArrayToJoinString goes verbatim inside the parentheses, so it must form a
        // valid SQL value list.
        return "delete from " + TABLE_NAME + " where " + IntestazioniTable._ID + " not in (" + Utils.JSONArrayToJoinString(ids) + ")";
    }

}
