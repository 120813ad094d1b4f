/*
 * Defines the main variants table: description, order-ticket description, negativo flag, amount
 * and nine category ids. Around it sit its CREATE TABLE and index text, the resync mapping from
 * server JSON, a delete that keeps only a given list of ids, a SELECT prefix and a
 * Cursor-to-JSONObject converter. Both the resync mapping and the converter fall back to
 * descrizione when descrizione_comanda is empty.
 */
package it.brasabex.mobipos.database.varianti;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface VariantiTable extends BaseColumns {
    String TABLE_NAME = "tb_varianti";

    String CL_DESCRIZIONE = "descrizione";
    String CL_DESC_COMANDA = "descrizione_comanda";
    String CL_NEGATIVO = "negativo";
    String CL_IMPORTO = "importo";
    String CL_ID_CATEGORIA = "id_categoria";
    String CL_ID_CATEGORIA2 = "id_categoria2";
    String CL_ID_CATEGORIA3 = "id_categoria3";
    String CL_ID_CATEGORIA4 = "id_categoria4";
    String CL_ID_CATEGORIA5 = "id_categoria5";
    String CL_ID_CATEGORIA6 = "id_categoria6";
    String CL_ID_CATEGORIA7 = "id_categoria7";
    String CL_ID_CATEGORIA8 = "id_categoria8";
    String CL_ID_CATEGORIA9 = "id_categoria9";

    /**
     * Same order as placeholders {1} to {14} in createTableScript.
     */
    String[] COLUMNS = new String[]{_ID, CL_DESCRIZIONE, CL_DESC_COMANDA, CL_NEGATIVO, CL_IMPORTO, CL_ID_CATEGORIA, CL_ID_CATEGORIA2, CL_ID_CATEGORIA3, CL_ID_CATEGORIA4, CL_ID_CATEGORIA5, CL_ID_CATEGORIA6, CL_ID_CATEGORIA7, CL_ID_CATEGORIA8, CL_ID_CATEGORIA9};

    static String createTableScript() {
        // Placeholders {4} to {14}, from negativo through id_categoria9, are INTEGER NOT NULL
        // DEFAULT 0, so any insert that omits them stores 0.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL DEFAULT 0,{5} INTEGER NOT NULL DEFAULT 0,{6} INTEGER NOT NULL DEFAULT 0,{7} INTEGER NOT NULL DEFAULT 0," +
                        "{8} INTEGER NOT NULL DEFAULT 0,{9} INTEGER NOT NULL DEFAULT 0,{10} INTEGER NOT NULL DEFAULT 0,{11} INTEGER NOT NULL DEFAULT 0," +
                        "{12} INTEGER NOT NULL DEFAULT 0,{13} INTEGER NOT NULL DEFAULT 0,{14} INTEGER NOT NULL DEFAULT 0)",
                TABLE_NAME,               //0
                _ID,                      //1
                CL_DESCRIZIONE,           //2
                CL_DESC_COMANDA,          //3
                CL_NEGATIVO,              //4
                CL_IMPORTO,               //5
                CL_ID_CATEGORIA,          //6
                CL_ID_CATEGORIA2,         //7
                CL_ID_CATEGORIA3,         //8
                CL_ID_CATEGORIA4,         //9
                CL_ID_CATEGORIA5,         //10
                CL_ID_CATEGORIA6,         //11
                CL_ID_CATEGORIA7,         //12
                CL_ID_CATEGORIA8,         //13
                CL_ID_CATEGORIA9);        //14
    }

    static void createResyncContentValues(ContentValues values, JsonObject j) throws Exception {
        // The server id becomes _ID, so the local ids are the server's own.
        // createQueryDeleteWhereIdNotIn compares against these same ids.
        values.put(_ID, j.get("id").getAsInt());
        values.put(CL_DESCRIZIONE, j.get("descrizione").getAsString());
        // Uses descrizione_comanda only when the key exists and its string is non-empty; otherwise
        // descrizione is copied. Example: descrizione "Onions" with descrizione_comanda "" stores
        // "Onions" in both columns.
        values.put(CL_DESC_COMANDA,
                (j.has("descrizione_comanda") && !j.get("descrizione_comanda").getAsString().isEmpty()
                        ? j.get("descrizione_comanda")
                        : j.get("descrizione")).getAsString()
        );
        // Only the first category is set. negativo, importo and id_categoria2 to id_categoria9 are
        // not put, so they take their DEFAULT 0 on insert.
        values.put(CL_ID_CATEGORIA, j.get("id_categoria").getAsInt());
    }

    /**
     * Keeps only the rows whose _ID is in the array and deletes all others. The ids are joined by
     * Utils.JSONArrayToJoinString and written into the SQL text, not bound as arguments.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        return "DELETE FROM " + TABLE_NAME + " WHERE " + _ID + " NOT IN (" + Utils.JSONArrayToJoinString(array) + ")";
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Reads the cursor's current row into PascalCase keys. Every column is looked up by name with
     * getColumnIndexOrThrow, so the cursor must select all fourteen columns, as select() does, or
     * the lookup throws.
     */
    static JSONObject cursotoJson(Cursor cursor) throws JSONException {
        JSONObject jVariante = new JSONObject();
        jVariante.put("IdVariante", cursor.getInt(cursor.getColumnIndexOrThrow(VariantiTable._ID)));
        jVariante.put("Descrizione", cursor.getString(cursor.getColumnIndexOrThrow(VariantiTable.CL_DESCRIZIONE)));
        // Picks which column index to read. If descrizione_comanda is empty, the descrizione
        // column is read instead, the same fallback as in createResyncContentValues.
        jVariante.put("DescComanda", cursor.getString(
                cursor.getString(cursor.getColumnIndexOrThrow(VariantiTable.CL_DESC_COMANDA)).isEmpty()
                        ? cursor.getColumnIndexOrThrow(VariantiTable.CL_DESCRIZIONE)
                        : cursor.getColumnIndexOrThrow(VariantiTable.CL_DESC_COMANDA)
        ));
        jVariante.put("Negativo", cursor.getInt(cursor.getColumnIndexOrThrow(VariantiTable.CL_NEGATIVO)));
        jVariante.put("Importo", cursor.getDouble(cursor.getColumnIndexOrThrow(VariantiTable.CL_IMPORTO)));
        jVariante.put("IdCategoria", cursor.getInt(cursor.getColumnIndexOrThrow(VariantiTable.CL_ID_CATEGORIA)));
        jVariante.put("IdCategoria2", cursor.getInt(cursor.getColumnIndexOrThrow(VariantiTable.CL_ID_CATEGORIA2)));
        jVariante.put("IdCategoria3", cursor.getInt(cursor.getColumnIndexOrThrow(VariantiTable.CL_ID_CATEGORIA3)));
        jVariante.put("IdCategoria4", cursor.getInt(cursor.getColumnIndexOrThrow(VariantiTable.CL_ID_CATEGORIA4)));
        jVariante.put("IdCategoria5", cursor.getInt(cursor.getColumnIndexOrThrow(VariantiTable.CL_ID_CATEGORIA5)));
        jVariante.put("IdCategoria6", cursor.getInt(cursor.getColumnIndexOrThrow(VariantiTable.CL_ID_CATEGORIA6)));
        jVariante.put("IdCategoria7", cursor.getInt(cursor.getColumnIndexOrThrow(VariantiTable.CL_ID_CATEGORIA7)));
        jVariante.put("IdCategoria8", cursor.getInt(cursor.getColumnIndexOrThrow(VariantiTable.CL_ID_CATEGORIA8)));
        jVariante.put("IdCategoria9", cursor.getInt(cursor.getColumnIndexOrThrow(VariantiTable.CL_ID_CATEGORIA9)));
        return jVariante;
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVR001 ON " + TABLE_NAME + '(' + _ID + ");",
                "CREATE INDEX INDVR002 ON " + TABLE_NAME + '(' + CL_ID_CATEGORIA + ");",
                "CREATE INDEX INDVR003 ON " + TABLE_NAME + '(' + CL_DESCRIZIONE + ");",
        };
    }
}
