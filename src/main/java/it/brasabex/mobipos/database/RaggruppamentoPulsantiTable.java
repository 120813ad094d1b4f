/*
 * Maps RaggruppamentoPulsante records to the SQLite table tb_categorie. It builds the table's
 * CREATE TABLE and index statements, and turns a Gson object from a resync into ContentValues. It
 * also builds a delete that keeps only a given list of ids, and rebuilds a RaggruppamentoPulsante
 * from a cursor row. Resync and delete both work on server ids stored in _id, and cursor() reads
 * back the same columns that resync writes.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface RaggruppamentoPulsantiTable extends BaseColumns {
    String TABLE_NAME = "tb_categorie";
    String CL_DESCRIZIONE = "descrizione";
    String CL_BUTTON_TEMPLATE = "button_template";
    String CL_ORDINAMENTO = "ordinamento";
    String CL_BACKGROUND_COLOR = "hex_backcolor";
    String CL_FOREGROUND_COLOR = "hex_forecolor";
    String CL_ID_PADRE = "id_padre";

    /**
     * Here ordinamento comes after the two colors, unlike in the CREATE statement. cursor() looks
     * columns up by name, so its reads do not depend on this order.
     */
    String[] COLUMNS = {
            _ID,
            CL_DESCRIZIONE,
            CL_BUTTON_TEMPLATE,
            CL_BACKGROUND_COLOR,
            CL_FOREGROUND_COLOR,
            CL_ORDINAMENTO,
            CL_ID_PADRE};

    static String createTableScript() {
        // The literal 0 is joined into the pattern text before MessageFormat runs, so id_padre
        // defaults to 0. _id is a plain INTEGER PRIMARY KEY, so ids written by a resync are kept
        // as given.
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY," +
                        "{2} TEXT NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL DEFAULT 99999," +
                        "{5} TEXT NOT NULL," +
                        "{6} TEXT NOT NULL," +
                        "{7} INTEGER NOT NULL DEFAULT " + 0 +
                        ");",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_BUTTON_TEMPLATE,
                CL_ORDINAMENTO,
                CL_BACKGROUND_COLOR,
                CL_FOREGROUND_COLOR,
                CL_ID_PADRE);
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX " + "INDCAT006" + " ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX " + "INDCAT007" + " ON " + TABLE_NAME + "(" + CL_ID_PADRE + ");",
                "CREATE INDEX " + "INDCAT008" + " ON " + TABLE_NAME + "(" + CL_ID_PADRE + ");",
                "CREATE INDEX " + "INDCAT009" + " ON " + TABLE_NAME + "(" + CL_ORDINAMENTO + ");"
        };
    }

    /**
     * The keys id, descrizione, button_template and ordinamento must be present and non-null.
     * Gson's get returns null for a missing key, the getAs call then throws, and the exception
     * reaches the caller. The colors fall back to an empty string and id_padre to 0, which
     * satisfies the NOT NULL columns. For example, an object with only those four keys gives hex
     * colors "" and id_padre 0.
     */
    static void createResyncContentValues(ContentValues values,
                                          JsonObject jCategoria) throws Exception {
        values.put(_ID, jCategoria.get("id").getAsInt());
        values.put(CL_DESCRIZIONE, jCategoria.get("descrizione").getAsString());
        values.put(CL_BUTTON_TEMPLATE, jCategoria.get("button_template").getAsString());
        values.put(CL_ORDINAMENTO, jCategoria.get("ordinamento").getAsInt());
        values.put(CL_BACKGROUND_COLOR,
                jCategoria.has("hex_backcolor") ? jCategoria.get("hex_backcolor").getAsString() : "");
        values.put(CL_FOREGROUND_COLOR,
                jCategoria.has("hex_forecolor") ? jCategoria.get("hex_forecolor").getAsString() : "");
        values.put(CL_ID_PADRE,
                jCategoria.has("id_padre") ? jCategoria.get("id_padre").getAsLong() : 0L);
    }

    /**
     * The ids are joined by Utils.JSONArrayToJoinString and placed as-is between the parentheses.
     * If that yields 3,7, the statement is delete from tb_categorie where _id not in (3,7), which
     * removes every row whose id is not in the list.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray ids){
        return ("delete from " + TABLE_NAME + " where " + _ID + " not in (") + Utils.JSONArrayToJoinString(ids) + ")";
    }

    /**
     * Returned as a StringBuilder so a caller can append WHERE or ORDER BY clauses before running
     * the query.
     */
    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Columns are fetched by name with getColumnIndexOrThrow, so the cursor must contain all
     * seven; select() returns every column. If one is missing, the lookup throws
     * IllegalArgumentException.
     */
    static RaggruppamentoPulsante cursor(Cursor cursor){
        return new RaggruppamentoPulsante(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_BUTTON_TEMPLATE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_BACKGROUND_COLOR)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_FOREGROUND_COLOR)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ORDINAMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PADRE)));
    }

}
