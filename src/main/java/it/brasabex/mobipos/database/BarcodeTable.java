/*
 * Holds the schema and conversion helpers for barcode rows, each tying a barcode string and a
 * quantity to a product id. It builds the table and index scripts, fills ContentValues from Gson
 * or org.json objects before writes, and turns cursor rows into Barcode models or JSONObjects.
 * Reads go through select(), which returns every column, and both mappers look columns up by name,
 * so they do not depend on column order.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.products.Barcode;
import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface BarcodeTable extends BaseColumns {
    String TABLE_NAME = "tb_barcode";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_BARCODE = "barcode";
    String CL_QTY = "qty";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";
    String[] COLUMNS = {_ID, CL_ID_PRODOTTO, CL_BARCODE, CL_QTY, CL_CREATED, CL_MODIFIED};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} INTEGER NOT NULL,{3} TEXT NOT NULL,{4} DOUBLE NOT NULL,{5} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,{6} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP);",
                TABLE_NAME,
                _ID,
                CL_ID_PRODOTTO,
                CL_BARCODE,
                CL_QTY,
                CL_CREATED,
                CL_MODIFIED);
    }

    /**
     * Fills a complete row from a Gson object with keys id, id_prodotto, barcode and qty, keeping
     * the incoming id as _ID. Both timestamps are set to today instead of being read from the
     * object. A missing key makes get return null, so the following getAs call throws.
     */
    static void createResyncContentValues(ContentValues values, JsonObject barcode) throws Exception {
        values.put(_ID, barcode.get("id").getAsInt());
        values.put(CL_ID_PRODOTTO, barcode.get("id_prodotto").getAsInt());
        values.put(CL_BARCODE, barcode.get("barcode").getAsString());
        values.put(CL_QTY, barcode.get("qty").getAsDouble());
        values.put(CL_CREATED, DateController.internToday());
        values.put(CL_MODIFIED, DateController.internToday());
    }

    /**
     * Keys in the result are the column names, so the id comes out under _id, not the id key that
     * createResyncContentValues reads.
     */
    static JSONObject cursorToJSobj(Cursor data) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put(_ID, data.getInt(data.getColumnIndexOrThrow(_ID)));
        obj.put(CL_ID_PRODOTTO, data.getInt(data.getColumnIndexOrThrow(CL_ID_PRODOTTO)));
        obj.put(CL_BARCODE, data.getString(data.getColumnIndexOrThrow(CL_BARCODE)));
        obj.put(CL_QTY, data.getDouble(data.getColumnIndexOrThrow(CL_QTY)));
        return obj;
    }

    /**
     * Leaves out _ID and created: on insert SQLite supplies the primary key and the created
     * default, and on update those columns stay as they were. The product id comes from the caller
     * rather than from the JSON.
     */
    static void cv(ContentValues values, JSONObject barcode, long _id_prodotto) throws JSONException {
        values.put(CL_BARCODE, barcode.getString("barcode"));
        values.put(CL_QTY, barcode.getDouble("qty"));
        values.put(CL_ID_PRODOTTO, _id_prodotto);
        values.put(CL_MODIFIED, DateController.internToday());
    }

    static StringBuilder select() {
        // Selects every column so cursor() and cursorToJSobj() can each find theirs by name.
        StringBuilder select = new StringBuilder("SELECT * ");
        select.append("FROM ").append(TABLE_NAME);
        return select;
    }

    static Barcode cursor(Cursor cursor) {
        return new Barcode(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PRODOTTO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_BARCODE)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_QTY))
        );
    }

    static String[] createIndex() {
        // Gives barcode, product id and _ID one separate index each; the table must already exist.
        return new String[]{"CREATE INDEX INDBC001 ON " + TABLE_NAME + "(" + CL_BARCODE + ");",
                "CREATE INDEX INDBC002 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDBC003 ON " + TABLE_NAME + "(" + _ID + ");"};
    }
}
