/*
 * Describes the SQLite table for product lines of digital-menu orders: its column names, its
 * creation script, a JSON-to-ContentValues mapper and its index statements. Unlike the Deliverect
 * variant table, each row's key is copied from the payload. The parent order id is passed in by
 * the caller, which links every line to its order row. There is no select builder or cursor mapper
 * here, so reading these rows happens elsewhere.
 */
package it.brasabex.mobipos.database.estore.menudigitale;

import android.content.ContentValues;
import android.provider.BaseColumns;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface OrdiniRistoMenuBodyTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_ristomenu_body";

    // COLUMNS
    String CL_ID_ORDINE = "id_ordine";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_PRODOTTO_ASSOCIATO = "id_prodotto_associato";
    String CL_QTY = "qty";
    String CL_ID_LISTINO = "id_listino";
    String CL_PREZZO_SINGOLO = "prezzo_singolo";
    String CL_TOTALE = "totale";
    String CL_ID_SEZIONE_MENU = "id_sezione_menu";
    String CL_COTTURA = "tipo_cottura";
    String CL_CREATED = "created";
    String CL_ID_MENU = "id_menu";

    static String createTableScript() {

        // Thirteen arguments fill {0}..{12}: the table name, then the twelve columns in the listed
        // order. The created column is declared DATETIME, while the value written into it is the
        // payload string unchanged.
        return MessageFormat.format(
                "CREATE TABLE {0} ("
                        + "{1} INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "{2} INTEGER NOT NULL, "
                        + "{3} INTEGER NOT NULL,"
                        + "{4} INTEGER NOT NULL,"
                        + "{5} INTEGER NOT NULL,"
                        + "{6} INTEGER NOT NULL,"
                        + "{7} DOUBLE NOT NULL,"
                        + "{8} DOUBLE NOT NULL,"
                        + "{9} INTEGER NOT NULL,"
                        + "{10} TEXT NOT NULL,"
                        + "{11} DATETIME NOT NULL,"
                        + "{12} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,                  // 1
                CL_ID_ORDINE,         // 2
                CL_ID_PRODOTTO,       // 3
                CL_ID_PRODOTTO_ASSOCIATO, // 4
                CL_QTY,               // 5
                CL_ID_LISTINO,        // 6
                CL_PREZZO_SINGOLO,    // 7
                CL_TOTALE,            // 8
                CL_ID_SEZIONE_MENU,   // 9
                CL_COTTURA,           // 10
                CL_CREATED,           // 11
                CL_ID_MENU            // 12
        );

    }

    /**
     * _ID is set explicitly from "id", so AUTOINCREMENT does not choose the key. A repeated id
     * collides with the primary key, and the outcome depends on the conflict algorithm of the
     * caller's insert. Every key is required; a missing one throws a JSONException.
     */
    static void createResyncContentValues(ContentValues contentValues, JSONObject obj, long id_ordine) throws Exception {
        contentValues.put(_ID, obj.getLong("id"));
        contentValues.put(CL_ID_ORDINE, id_ordine);
        contentValues.put(CL_ID_PRODOTTO, obj.getLong("id_prodotto"));
        contentValues.put(CL_ID_PRODOTTO_ASSOCIATO, obj.getLong("id_prodotto_associato"));
        contentValues.put(CL_QTY, obj.getInt("qty"));
        contentValues.put(CL_ID_LISTINO, obj.getInt("id_listino"));
        contentValues.put(CL_PREZZO_SINGOLO, obj.getDouble("prezzo_singolo"));
        contentValues.put(CL_TOTALE, obj.getDouble("totale"));
        contentValues.put(CL_ID_SEZIONE_MENU, obj.getInt("id_sezione_menu"));
        contentValues.put(CL_CREATED, obj.getString("created"));
        // The JSON key "cottura" is stored in the column named tipo_cottura.
        contentValues.put(CL_COTTURA, obj.getString("cottura"));
        contentValues.put(CL_ID_MENU, obj.getLong("id_menu"));
    }

    /**
     * Three indexes, on the key, the parent order and the associated product; lookups by
     * id_prodotto have no index of their own here.
     */
    static String[] createIndex() {

        return new String[]{
                "CREATE INDEX INDEME010 ON " + OrdiniRistoMenuBodyTable.TABLE_NAME + "(" + OrdiniRistoMenuBodyTable._ID + ");",
                "CREATE INDEX INDEME011 ON " + OrdiniRistoMenuBodyTable.TABLE_NAME + "(" + OrdiniRistoMenuBodyTable.CL_ID_ORDINE + ");",
                "CREATE INDEX INDEME012 ON " + OrdiniRistoMenuBodyTable.TABLE_NAME + "(" + OrdiniRistoMenuBodyTable.CL_ID_PRODOTTO_ASSOCIATO + ");"
        };

    }
}
