/*
 * Maps rows of tb_sezioni_prodotti_menu. Each row links an id_sezione to an id_prodotto, with a
 * sovraprezzo, an extra amount, a minimum sale quantity and a quantity multiplier. Rows arrive
 * from a server resync through createResyncContentValues. cursorToJSobj turns a stored row into an
 * org.json object keyed by column name rather than into a model class.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

import org.json.JSONObject;

interface SezioneProdottiMenuTable extends BaseColumns {
    String TABLE_NAME = "tb_sezioni_prodotti_menu";

    String CL_ID_SEZIONE = "id_sezione";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_SOVRAPREZZO = "sovraprezzo";
    String CL_EXTRA = "extra";
    String CL_QTA_MIN_VENDITA = "qta_min_vendita";
    String CL_QTA_MULTY = "moltiplicatore_qta";

    String[] COLUMNS = {_ID,
                        CL_ID_SEZIONE,
                        CL_ID_PRODOTTO,
                        CL_SOVRAPREZZO,
                        CL_EXTRA,
                        CL_QTA_MIN_VENDITA};

    static String createTableScript() {
        // The last two columns default to 0 and 1, so a row inserted without them gets a minimum
        // quantity of 0 and a multiplier of 1.
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} DOUBLE NOT NULL," +
                        "{5} DOUBLE NOT NULL," +
                        "{6} INTEGER NOT NULL DEFAULT 0," +
                        "{7} INTEGER NOT NULL DEFAULT 1" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_ID_SEZIONE,
                CL_ID_PRODOTTO,
                CL_SOVRAPREZZO,
                CL_EXTRA,
                CL_QTA_MIN_VENDITA,
                CL_QTA_MULTY);
    }

    /**
     * Both indexes are on the two link columns, so lookups by product or by section can use them.
     */
    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX " + "INDPR055" + " ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");",
                "CREATE INDEX " + "INDPR056" + " ON " + TABLE_NAME + "(" + CL_ID_SEZIONE + ");"
        };
    }

    /**
     * All seven keys are required. A missing one makes Gson's get return null and the getAs call
     * throw, and the exception propagates to the caller. The server id is written into _id, which
     * overrides AUTOINCREMENT.
     */
    static void createResyncContentValues(ContentValues values,
                                          JsonObject jProdotto) throws Exception {
        values.put(_ID, jProdotto.get("id").getAsInt());
        values.put(CL_ID_SEZIONE, jProdotto.get("id_sezione").getAsInt());
        values.put(CL_ID_PRODOTTO, jProdotto.get("id_prodotto").getAsInt());
        values.put(CL_SOVRAPREZZO, jProdotto.get("sovraprezzo").getAsDouble());
        values.put(CL_EXTRA, jProdotto.get("extra").getAsDouble());
        values.put(CL_QTA_MIN_VENDITA, jProdotto.get("qta_min_vendita").getAsInt());
        values.put(CL_QTA_MULTY, jProdotto.get("moltiplicatore_qta").getAsInt());
    }

    /**
     * Qualifying the star with the table name keeps the selected columns to this table, even if a
     * caller appends a JOIN to the returned builder.
     */
    static StringBuilder select(){
        return new StringBuilder("SELECT ")
                .append(TABLE_NAME).append(".* FROM ").append(TABLE_NAME);
    }

    /**
     * The keys are the column names, such as _id and id_sezione. qta_min_vendita and
     * moltiplicatore_qta are read with getDouble, so they are put as doubles; for example, 2
     * becomes 2.0. The cursor must contain all seven columns, or getColumnIndexOrThrow throws.
     */
    static JSONObject cursorToJSobj(Cursor cursor) throws Exception {
        JSONObject jSezione = new JSONObject();
        jSezione.put(_ID, cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
        jSezione.put(CL_ID_SEZIONE, cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_SEZIONE)));
        jSezione.put(CL_ID_PRODOTTO, cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PRODOTTO)));
        jSezione.put(CL_SOVRAPREZZO, cursor.getDouble(cursor.getColumnIndexOrThrow(CL_SOVRAPREZZO)));
        jSezione.put(CL_EXTRA, cursor.getDouble(cursor.getColumnIndexOrThrow(CL_EXTRA)));
        jSezione.put(CL_QTA_MIN_VENDITA, cursor.getDouble(cursor.getColumnIndexOrThrow(CL_QTA_MIN_VENDITA)));
        jSezione.put(CL_QTA_MULTY, cursor.getDouble(cursor.getColumnIndexOrThrow(CL_QTA_MULTY)));
        return jSezione;
    }
}
