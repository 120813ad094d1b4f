/*
 * Defines the SQLite table of product prices per price list, with an amount, four discount fields,
 * an ivato flag and creation and modification timestamps. createResyncContentValues fills
 * ContentValues from a Gson object whose keys match the column names. cv fills them from an
 * org.json object, with the product id passed in separately. Neither sets _ID, the discounts or
 * ivato, so on insert those take the column defaults.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface PriceTable extends BaseColumns {

    String TABLE_NAME = "cl_prezzi";

    String CL_ID_LISTINO = "id_listino";
    String CL_IMPORTO = "importo";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";
    String CL_IVATO = "ivato";

    String CL_SCONTO1 = "sconto1";
    String CL_SCONTO2 = "sconto2";
    String CL_SCONTO3 = "sconto3";
    String CL_SCONTO4 = "sconto4";

    String[] COLUMNS = {_ID, CL_ID_PRODOTTO, CL_ID_LISTINO, CL_IMPORTO, CL_SCONTO1, CL_SCONTO2, CL_SCONTO3, CL_SCONTO4, CL_IVATO, CL_CREATED, CL_MODIFIED};

    static String createTableScript() {

        // Twelve placeholders are filled in argument order. ivato defaults to 1, while the amount
        // and the discounts default to 0.
        String sql = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} INTEGER NOT NULL DEFAULT 0,{3} INTEGER NOT NULL DEFAULT 0,{4} DOUBLE NOT NULL DEFAULT 0,{5} DOUBLE NOT NULL DEFAULT 0,{6} DOUBLE NOT NULL DEFAULT 0,{7} DOUBLE NOT NULL DEFAULT 0,{8} DOUBLE NOT NULL DEFAULT 0,{9} INTEGER NOT NULL DEFAULT 1,{10} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,{11} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP);";
        return MessageFormat.format(sql,
                TABLE_NAME,
                _ID,
                CL_ID_PRODOTTO,
                CL_ID_LISTINO,
                CL_IMPORTO,
                CL_SCONTO1,
                CL_SCONTO2,
                CL_SCONTO3,
                CL_SCONTO4,
                CL_IVATO,
                CL_CREATED,
                CL_MODIFIED
        );
    }

    static String[] createIndex() {

        return new String[]{
                "CREATE INDEX INDLI008 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDLI009 ON " + TABLE_NAME + "(" + CL_ID_LISTINO + ");",
                "CREATE INDEX INDLI010 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDLI011 ON " + TABLE_NAME + "(" + CL_IMPORTO + ");",
                "CREATE INDEX INDLI012 ON " + TABLE_NAME + "(" + CL_MODIFIED + ");"
        };
    }

    /**
     * Keys in row must equal the column names. A missing key makes get return null, and then
     * getAsInt or getAsDouble throws. modified takes the caller's now string, and created is left
     * to its default.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject row, String now) throws Exception {

        cv.put(CL_ID_PRODOTTO, row.get(CL_ID_PRODOTTO).getAsInt());
        cv.put(CL_ID_LISTINO, row.get(CL_ID_LISTINO).getAsInt());
        cv.put(CL_IMPORTO, row.get(CL_IMPORTO).getAsDouble());
        cv.put(CL_MODIFIED, now);
    }


    /**
     * id_prodotto comes from idLoc, not from row, and modified is stamped by
     * DateController.internToday(). getInt and getDouble throw JSONException when id_listino or
     * importo is missing.
     */
    static void cv(ContentValues cv, JSONObject row, long idLoc) throws JSONException {

        cv.put(PriceTable.CL_ID_LISTINO, row.getInt("id_listino"));
        cv.put(PriceTable.CL_ID_PRODOTTO, idLoc);
        cv.put(PriceTable.CL_IMPORTO, row.getDouble("importo"));
        cv.put(PriceTable.CL_MODIFIED, DateController.internToday());
    }

}
