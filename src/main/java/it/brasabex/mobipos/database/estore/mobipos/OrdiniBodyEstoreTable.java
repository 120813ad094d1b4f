/*
 * Defines the local SQLite table that holds the product lines of each e-store order. It provides
 * the table name, the column names, the CREATE TABLE and index statements, the mapping from a
 * server JSON line into ContentValues for a resync insert, and the mapping from a cursor row back
 * into an OrdineBodyEstore. Columns are matched by name everywhere, so renaming a constant changes
 * the schema, the insert keys and the cursor lookups together. The parent order id is passed in by
 * the caller rather than read from the JSON.
 */
package it.brasabex.mobipos.database.estore.mobipos;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.estore.mobipos.OrdineBodyEstore;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface OrdiniBodyEstoreTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_body_estore";

    String CL_ID_ORDINE = "id_ordine";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_PRODOTTO_ASSOCIATO = "id_prodotto_associato";
    String CL_QTY = "qty";
    String CL_ID_LISTINO = "id_listino";
    String CL_PREZZO_SINGOLO = "prezzo_singolo";
    String CL_TOTALE = "totale";
    String CL_DESCRIZIONE_PRODOTTO = "descrizione_prodotto";
    String CL_ID_SEZIONE_MENU = "id_sezione_menu";
    String CL_ID_MENU = "id_menu";

    /**
     * Lists the same columns in the same order as the CREATE TABLE script, so it can serve as a
     * full projection for queries.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_ORDINE,
            CL_ID_PRODOTTO,
            CL_ID_PRODOTTO_ASSOCIATO,
            CL_QTY,
            CL_ID_LISTINO,
            CL_PREZZO_SINGOLO,
            CL_TOTALE,
            CL_DESCRIZIONE_PRODOTTO,
            CL_ID_SEZIONE_MENU,
            CL_ID_MENU
    };

    /**
     * Each {n} placeholder takes the argument at that position, so {0} is TABLE_NAME and {1} is
     * _ID. Both id_sezione_menu and id_menu default to 0, so an insert that omits them still
     * satisfies NOT NULL.
     */
    static String createTableScript(){
        return  MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL,{6} INTEGER NOT NULL,{7} DOUBLE NOT NULL,{8} DOUBLE NOT NULL,{9} TEXT NOT NULL,{10} INTEGER NOT NULL DEFAULT 0, {11} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_ID_ORDINE,
                CL_ID_PRODOTTO,
                CL_ID_PRODOTTO_ASSOCIATO,
                CL_QTY,
                CL_ID_LISTINO,
                CL_PREZZO_SINGOLO,
                CL_TOTALE,
                CL_DESCRIZIONE_PRODOTTO,
                CL_ID_SEZIONE_MENU,
                CL_ID_MENU
        );
    }

    /**
     * Returns statements meant to run after the table exists. Index names share one namespace in
     * the database, and the other tables here use INDEM001–007, 011–014 and 019–022, so a new
     * index needs an unused number.
     */
    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDEM008 ON "+TABLE_NAME + "(" +_ID + ");",
                "CREATE INDEX INDEM009 ON "+TABLE_NAME + "(" +CL_ID_ORDINE + ");",
                "CREATE INDEX INDEM010 ON "+TABLE_NAME + "(" +CL_ID_PRODOTTO_ASSOCIATO + ");"
        };
    }

    /**
     * The row keeps the server's "id" as its primary key, so inserting the same line twice hits
     * the key constraint. Each required key that is missing makes a getX call throw JSONException,
     * which propagates through the throws clause.
     */
    static void createResyncContentValues(ContentValues values, JSONObject o, long idOrdine) throws Exception {
        values.put(_ID, o.getLong("id"));
        values.put(CL_ID_ORDINE, idOrdine);
        values.put(CL_ID_PRODOTTO, o.getLong("id_prodotto"));
        values.put(CL_ID_PRODOTTO_ASSOCIATO, o.getLong("id_prodotto_associato"));
        values.put(CL_QTY, o.getInt("qty"));
        values.put(CL_ID_LISTINO, o.getInt("id_listino"));
        values.put(CL_PREZZO_SINGOLO, o.getDouble("prezzo_singolo"));
        values.put(CL_TOTALE, o.getDouble("totale"));
        values.put(CL_DESCRIZIONE_PRODOTTO, o.getString("descrizione_prodotto"));
        // Older payloads may lack these keys, so they fall back to 0, matching the column
        // defaults.
        values.put(CL_ID_SEZIONE_MENU, o.has("id_sezione_menu") ? o.getInt("id_sezione_menu") : 0);
        values.put(CL_ID_MENU, o.has("id_menu") ? o.getLong("id_menu") : 0);
    }

    /**
     * Returns a builder so callers can append WHERE or ORDER BY clauses. There is no trailing
     * space, so appended text must start with one.
     */
    static StringBuilder select(){
        return new StringBuilder()
                .append("SELECT * FROM ")
                .append(TABLE_NAME);

    }

    /**
     * The cursor must already be positioned on a row. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is missing from the projection, so the query must
     * include every column, as the SELECT * from select() does.
     */
    static OrdineBodyEstore cursor(Cursor cursor){
        OrdineBodyEstore ordineBodyEstore;
        ordineBodyEstore = new OrdineBodyEstore(
                cursor.getLong(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_ORDINE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_PRODOTTO)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_PRODOTTO_ASSOCIATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_QTY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_LISTINO)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PREZZO_SINGOLO)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE_PRODOTTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_SEZIONE_MENU)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_MENU))
        );
        return ordineBodyEstore;
    }

}
