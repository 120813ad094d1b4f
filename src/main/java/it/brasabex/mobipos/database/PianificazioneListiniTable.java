/*
 * Defines the SQLite table of schedules, each holding a description, a price-list id and a
 * comma-separated list of codes, and maps rows to and from JSON and the PianificazioneListini
 * model. createResyncContentValues flattens a server JSON object into ContentValues. cursor builds
 * the model from a query row, and createJson produces JSON keyed by column name. The time-band
 * table above refers back to this table's _ID through its id_pianificazione column.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import it.brasabex.mobipos.models.PianificazioneListini;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

interface PianificazioneListiniTable extends BaseColumns {

    String TABLE_NAME = "tb_pianificazione_listini";

    String CL_DESCRIZIONE = "descrizione";
    String CL_ID_LISTINO = "id_listino";
    String CL_ID_SALE = "id_sale";

    String[] COLUMNS = {_ID, CL_DESCRIZIONE, CL_ID_LISTINO, CL_ID_SALE};

    static String createTableScript() {

        // id_sale is TEXT because it holds a joined list of codes, not a single integer.
        String sql = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL);";
        return MessageFormat.format(sql,
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_ID_LISTINO,
                CL_ID_SALE
        );
    }

    static StringBuilder select() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT ").append("* FROM ").append(TABLE_NAME);
        return stringBuilder;
    }

    /**
     * The cursor must contain all four columns, otherwise getColumnIndexOrThrow throws. The id is
     * read as a long and the price-list id as an int.
     */
    static PianificazioneListini cursor(Cursor c) {

        long idPianificazione = c.getLong(c.getColumnIndexOrThrow(_ID));
        int idListino = c.getInt(c.getColumnIndexOrThrow(CL_ID_LISTINO));
        String descrizione = c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE));
        String sale = c.getString(c.getColumnIndexOrThrow(CL_ID_SALE));

        return new PianificazioneListini(idPianificazione,idListino,descrizione,sale);
    }

    /**
     * Fills the caller's values and returns that same object. The server id is written into _ID,
     * so unlike the time-band table this row keeps the remote key. descrizione falls back to
     * "PIANIFICAZIONE" when the key is absent.
     */
    static ContentValues createResyncContentValues(ContentValues values, JSONObject row) throws JSONException {

        int id = row.getInt("id");

        values.put(_ID, id);
        values.put(CL_DESCRIZIONE, row.has("descrizione") ? row.getString("descrizione") : "PIANIFICAZIONE");
        values.put(CL_ID_LISTINO, row.getInt("idListino"));

        // Each platform entry becomes a code, compared case-insensitively: "C" maps to 0, "A" maps
        // to -1, and any other platform is skipped. A missing applicazione or sale array throws
        // JSONException.
        JSONArray jsonApp = row.getJSONArray("applicazione");
        List<Integer> integers = new ArrayList<>();
        for (int j = 0; j < jsonApp.length(); j++) {
            if (jsonApp.getJSONObject(j).getString("platform").equalsIgnoreCase("C"))
                integers.add(0);
            else if (jsonApp.getJSONObject(j).getString("platform").equalsIgnoreCase("A"))
                integers.add(-1);
        }


        // Room ids are appended after the platform codes in the same list. Example: applicazione
        // [{platform:"c"},{platform:"A"}] with sale [{id_sala:5},{id_sala:7}] gives "0,-1,5,7".
        // Two empty arrays give an empty string, which still satisfies NOT NULL.
        JSONArray jsonArray = row.getJSONArray("sale");
        for (int j = 0; j < jsonArray.length(); j++) {
            JSONObject s = jsonArray.getJSONObject(j);
            integers.add(s.getInt("id_sala"));
        }

        values.put(CL_ID_SALE, TextUtils.join(",", integers));

        return values;
    }

    /**
     * Here id_listino is read as a long, while cursor reads it as an int. id_sale is emitted as
     * the stored comma-separated string, not as a JSON array.
     */
    static JSONObject createJson(Cursor cursor) throws JSONException {

        JSONObject json = new JSONObject();

        long idPianificazione = cursor.getLong(cursor.getColumnIndexOrThrow(_ID));
        long idListino = cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_LISTINO));
        String descrizione = cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE));
        String sale = cursor.getString(cursor.getColumnIndexOrThrow(CL_ID_SALE));

        json.put(_ID, idPianificazione);
        json.put(CL_ID_LISTINO, idListino);
        json.put(CL_DESCRIZIONE, descrizione);
        json.put(CL_ID_SALE, sale);

        return json;
    }

    static String[] createIndex() {

        return new String[]{
                "CREATE INDEX INDLI006 ON "+TABLE_NAME+"("+CL_ID_LISTINO+");",
                "CREATE INDEX INDLI007 ON "+TABLE_NAME+"("+CL_ID_SALE+");"
        };
    }
}
