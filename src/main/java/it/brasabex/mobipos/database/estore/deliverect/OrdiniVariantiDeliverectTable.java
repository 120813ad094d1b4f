/*
 * Defines the local SQLite table for the variant lines of Deliverect orders. It provides the
 * column names, the CREATE TABLE script, the CREATE INDEX statements, a mapper from one JSON
 * payload object into ContentValues for insertion, and a mapper from a cursor row back into an
 * OrdineBodyVarianteDeliverect. Setup runs createTableScript and then every createIndex statement;
 * resync fills one ContentValues per payload row. Reads start from select(), which returns a
 * StringBuilder so a caller can append clauses, and each resulting row goes through cursor(). All
 * these steps use the same column constants, so renaming one changes the schema, the inserts and
 * the reads together.
 */
package it.brasabex.mobipos.database.estore.deliverect;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.estore.deliverect.OrdineBodyVarianteDeliverect;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface OrdiniVariantiDeliverectTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_varianti_deliverect";

    // COLUMNS
    String CL_ID_RIGA = "id_riga";
    String CL_ID_ORDINE_DELIVERECT = "id_ordine_deliverect";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_DESCRIZIONE_PRODOTTO = "descrizione_prodotto";
    String CL_QTY = "qty";
    String CL_PRICE = "price";
    String CL_ID_VARIANTE = "id_variante";

    /**
     * All eight column names, in the same order as the CREATE TABLE script.
     */
    String[] COLUMNS = {
            _ID,
            CL_ID_RIGA,
            CL_ID_ORDINE_DELIVERECT,
            CL_ID_PRODOTTO,
            CL_DESCRIZIONE_PRODOTTO,
            CL_QTY,
            CL_PRICE,
            CL_ID_VARIANTE
    };

    static String createTableScript() {

        // MessageFormat fills {0}..{8} by position from the arguments after the pattern, so the
        // argument order must match the column list. Single quotes are special in a MessageFormat
        // pattern, so a quoted SQL literal added here, such as a DEFAULT 'x', would need its
        // quotes doubled.
        return MessageFormat.format(
                "CREATE TABLE {0} ("
                        + "{1} INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "{2} INTEGER NOT NULL,"
                        + "{3} INTEGER NOT NULL,"
                        + "{4} INTEGER NOT NULL,"
                        + "{5} TEXT NOT NULL,"
                        + "{6} INTEGER NOT NULL,"
                        + "{7} DOUBLE NOT NULL,"
                        + "{8} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,               // 1
                CL_ID_RIGA,        // 2
                CL_ID_ORDINE_DELIVERECT,      // 3
                CL_ID_PRODOTTO,    // 4
                CL_DESCRIZIONE_PRODOTTO, // 5
                CL_QTY,            // 6
                CL_PRICE,          // 7
                CL_ID_VARIANTE     // 8
        );

    }

    /**
     * _ID is never put, so SQLite's AUTOINCREMENT assigns it on insert. The order id comes from
     * the caller, not the JSON. Each getLong, getString, getInt and getDouble throws a
     * JSONException when its key is missing, and the puts already done stay in contentValues.
     */
    static void createResyncContentValues(ContentValues contentValues, JSONObject obj, long id_ordine_deliverect) throws Exception {
        contentValues.put(CL_ID_ORDINE_DELIVERECT, id_ordine_deliverect);
        contentValues.put(CL_ID_PRODOTTO, obj.getLong("id_prodotto"));
        contentValues.put(CL_DESCRIZIONE_PRODOTTO, obj.getString("descrizione_prodotto"));
        contentValues.put(CL_QTY, obj.getInt("qty"));
        contentValues.put(CL_PRICE, obj.getDouble("price"));
        contentValues.put(CL_ID_RIGA, obj.getLong("id_riga"));
        // id_variante is the only optional key; when it is absent, 0 is stored to satisfy NOT
        // NULL. For example, a payload with id_riga 3 and no id_variante is written with
        // id_variante 0.
        contentValues.put(CL_ID_VARIANTE, obj.has("id_variante") ? obj.getLong("id_variante") : 0);
    }

    static StringBuilder select() {

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append(TABLE_NAME);

        return builder;

    }

    /**
     * id_ordine and id_riga are taken from the arguments; the row's own id_ordine_deliverect and
     * id_riga columns are not read. The cursor must already sit on a row, and
     * getColumnIndexOrThrow throws IllegalArgumentException when a column is missing from the
     * query's projection.
     */
    static OrdineBodyVarianteDeliverect cursor(Cursor c, long id_ordine, long id_riga) {

        long _id = c.getLong(c.getColumnIndexOrThrow(OrdiniVariantiDeliverectTable._ID));

        long id_prodotto = c.getLong(c.getColumnIndexOrThrow(OrdiniVariantiDeliverectTable.CL_ID_PRODOTTO));
        long id_variante = c.getLong(c.getColumnIndexOrThrow(OrdiniVariantiDeliverectTable.CL_ID_VARIANTE));
        String descrizione = c.getString(c.getColumnIndexOrThrow(OrdiniVariantiDeliverectTable.CL_DESCRIZIONE_PRODOTTO));
        int qty = c.getInt(c.getColumnIndexOrThrow(OrdiniVariantiDeliverectTable.CL_QTY));
        double price = c.getDouble(c.getColumnIndexOrThrow(OrdiniVariantiDeliverectTable.CL_PRICE));

        return new OrdineBodyVarianteDeliverect(_id, id_ordine, id_riga, id_prodotto, id_variante, descrizione, qty, price);

    }

    /**
     * Run only after the table exists. Each index name must be unique across the whole database,
     * so new indexes need fresh names.
     */
    static String[] createIndex() {

        return new String[]{
                "CREATE INDEX INDED012 ON " + OrdiniVariantiDeliverectTable.TABLE_NAME + "(" + OrdiniVariantiDeliverectTable._ID + ");",
                "CREATE INDEX INDED013 ON " + OrdiniVariantiDeliverectTable.TABLE_NAME + "(" + OrdiniVariantiDeliverectTable.CL_ID_RIGA + ");",
                "CREATE INDEX INDED014 ON " + OrdiniVariantiDeliverectTable.TABLE_NAME + "(" + OrdiniVariantiDeliverectTable.CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDED015 ON " + OrdiniVariantiDeliverectTable.TABLE_NAME + "(" + OrdiniVariantiDeliverectTable.CL_ID_ORDINE_DELIVERECT + ");"
        };

    }

}
