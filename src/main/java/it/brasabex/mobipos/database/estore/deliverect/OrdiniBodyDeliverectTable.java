/*
 * Maps each line of a Deliverect order between server JSON, a SQLite row and an
 * OrdineBodyDeliverect model, and supplies the table's DDL, select and index SQL. Lines point to
 * their order through id_ordine_deliverect, which the caller passes in when copying from JSON.
 * Unlike the Gson-based mappers, it reads org.json's JSONObject.
 */
package it.brasabex.mobipos.database.estore.deliverect;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.estore.deliverect.OrdineBodyDeliverect;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface OrdiniBodyDeliverectTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_body_deliverect";
    String CL_ID_ORDINE_DELIVERECT = "id_ordine_deliverect";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_SEZIONE = "id_sezione";
    String CL_DESCRIZIONE_PRODOTTO = "descrizione_prodotto";
    String CL_QTY = "qty";
    String CL_PRICE = "price";
    String CL_REMARK = "remark";
    String CL_PRODUCT_TYPE = "product_type";

    String[] COLUMNS = {
            _ID,
            CL_ID_ORDINE_DELIVERECT,
            CL_ID_PRODOTTO,
            CL_DESCRIZIONE_PRODOTTO,
            CL_QTY,
            CL_PRICE,
            CL_REMARK,
            CL_PRODUCT_TYPE,
            CL_ID_SEZIONE
    };

    static String createTableScript() {
        // DOUBLE gets REAL affinity in SQLite, so price is stored as a floating value; every
        // column besides _ID is NOT NULL, so an insert must supply all eight.
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} INTEGER NOT NULL,{6} DOUBLE NOT NULL,{7} TEXT NOT NULL,{8} INTEGER NOT NULL,{9} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_ID_ORDINE_DELIVERECT, CL_ID_PRODOTTO, CL_DESCRIZIONE_PRODOTTO, CL_QTY, CL_PRICE, CL_REMARK, CL_PRODUCT_TYPE, CL_ID_SEZIONE
        );
    }

    /**
     * org.json getters throw JSONException when a key is missing, so every key except
     * id_sezione_menu is required; puts run in order, so a failure leaves cv partly filled. An
     * explicit id overrides AUTOINCREMENT numbering.
     */
    static void createResyncContentValues(ContentValues cv, JSONObject objectMobiPOS, long idOrdineDeliverect) throws Exception {
        cv.put(_ID, objectMobiPOS.getLong("id"));
        cv.put(CL_ID_ORDINE_DELIVERECT, idOrdineDeliverect);
        cv.put(CL_QTY, objectMobiPOS.getInt("qty"));
        cv.put(CL_PRICE, objectMobiPOS.getDouble("price"));
        cv.put(CL_ID_PRODOTTO, objectMobiPOS.getLong("id_prodotto"));
        cv.put(CL_DESCRIZIONE_PRODOTTO, objectMobiPOS.getString("descrizione_prodotto"));
        cv.put(CL_REMARK, objectMobiPOS.getString("remark"));
        cv.put(CL_PRODUCT_TYPE, objectMobiPOS.getInt("product_type"));
        // The menu section is optional and its JSON key differs from the column: a record without
        // id_sezione_menu stores 0, one with "id_sezione_menu": 4 stores 4.
        cv.put(CL_ID_SEZIONE, objectMobiPOS.has("id_sezione_menu") ? objectMobiPOS.getInt("id_sezione_menu") : 0);
    }

    static StringBuilder select() {
        return new StringBuilder(
                "SELECT * FROM "
        ).append(TABLE_NAME);
    }

    /**
     * The row must be current in the cursor; ids are read as long, quantity and product type as
     * int and price as double, in the constructor's argument order.
     */
    static OrdineBodyDeliverect cursor(Cursor cursor) {
        return new OrdineBodyDeliverect(
                cursor.getLong(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_ORDINE_DELIVERECT)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_PRODOTTO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE_PRODOTTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_QTY)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PRICE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_REMARK)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRODUCT_TYPE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_SEZIONE))
        );
    }

    /**
     * These continue the INDED numbering after OrdiniDeliverectTable's INDED001 to INDED006, since
     * SQLite index names must be unique within a database.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDED007 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDED008 ON " + TABLE_NAME + "(" + CL_QTY + ");",
                "CREATE INDEX INDED009 ON " + TABLE_NAME + "(" + CL_PRODUCT_TYPE + ");",
                "CREATE INDEX INDED010 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDED011 ON " + TABLE_NAME + "(" + CL_ID_ORDINE_DELIVERECT + ");",
        };
    }
}
