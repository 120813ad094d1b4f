/*
 * Defines the local SQLite table for the variants attached to order lines, alongside the order
 * body table. It provides the column names, the CREATE TABLE and index statements, the mapping
 * from a server JSON variant into ContentValues, and the mapping from a cursor row into an
 * OrdineRowVarianteEstore. On resync the caller supplies the order and product ids, and the JSON
 * supplies the rest, including id_riga, which ties the variant to a row.
 */
package it.brasabex.mobipos.database.estore.mobipos;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.estore.mobipos.OrdineRowVarianteEstore;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface OrdiniBodyVariantiEstoreTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_body_varianti_estore";

    String CL_ID_ORDINE = "id_ordine";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_VARIANTE = "id_variante";
    String CL_QTY = "qty";
    String CL_PREZZO_SINGOLO = "prezzo_singolo";
    String CL_TOTALE = "totale";
    String CL_DESCRIZIONE_VARIANTE = "descrizione_variante";
    String CL_ID_RIGA = "id_riga";
    String CL_TIPO = "tipo";

    /**
     * Same order as the CREATE TABLE placeholders {1} to {10}, so it can serve as a full query
     * projection.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_ORDINE,
            CL_ID_PRODOTTO,
            CL_ID_VARIANTE,
            CL_QTY,
            CL_PREZZO_SINGOLO,
            CL_TOTALE,
            CL_DESCRIZIONE_VARIANTE,
            CL_ID_RIGA,
            CL_TIPO
    };

    /**
     * Only tipo has a default (10). Every other column is NOT NULL without a default, so an insert
     * must supply all of them except _ID.
     */
    static String createTableScript(){
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL,{6} DOUBLE NOT NULL,{7} DOUBLE NOT NULL,{8} TEXT NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL DEFAULT 10);",
                TABLE_NAME,
                _ID,
                CL_ID_ORDINE,
                CL_ID_PRODOTTO,
                CL_ID_VARIANTE,
                CL_QTY,
                CL_PREZZO_SINGOLO,
                CL_TOTALE,
                CL_DESCRIZIONE_VARIANTE,
                CL_ID_RIGA,
                CL_TIPO
        );
    }

    /**
     * _ID is not set, so AUTOINCREMENT assigns a local id. idOrdine and idProdotto come from the
     * caller, not from the JSON object. Any required key that is missing throws JSONException.
     */
    static void createResyncContentValues(ContentValues values, JSONObject o, long idOrdine, long idProdotto) throws Exception {
        values.put(CL_ID_ORDINE, idOrdine);
        values.put(CL_ID_PRODOTTO, idProdotto);
        values.put(CL_ID_VARIANTE, o.getLong("id_variante"));
        values.put(CL_QTY, o.getInt("qty"));
        values.put(CL_PREZZO_SINGOLO, o.getDouble("prezzo_singolo"));
        values.put(CL_TOTALE, o.getDouble("totale"));
        values.put(CL_DESCRIZIONE_VARIANTE, o.getString("descrizione_variante"));
        values.put(CL_ID_RIGA, o.getLong("id_riga"));
        values.put(CL_ID_RIGA, o.getLong("id_riga"));
        // A payload without "tipo" gets 10, the same value as the column default.
        values.put(CL_TIPO, o.has("tipo") ? o.getInt("tipo") : 10);
    }

    /**
     * These statements must run after createTableScript(). Their numbers 011–014 sit between the
     * body table's 008–010 and the notes table's 019–022.
     */
    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDEM011 ON "+TABLE_NAME+"("+_ID+");",
                "CREATE INDEX INDEM012 ON "+TABLE_NAME+"("+CL_ID_ORDINE+");",
                "CREATE INDEX INDEM013 ON "+TABLE_NAME+"("+CL_ID_PRODOTTO+");",
                "CREATE INDEX INDEM014 ON "+TABLE_NAME+"("+CL_ID_RIGA+");"
        };
    }

    /**
     * Has no trailing space, so any appended clause must begin with one.
     */
    static StringBuilder select(){
        return new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Needs a cursor positioned on a row whose projection contains every column. Otherwise
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    static OrdineRowVarianteEstore cursor(Cursor cursor){
        return new OrdineRowVarianteEstore(
                cursor.getLong(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_ORDINE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_PRODOTTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_VARIANTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_QTY)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PREZZO_SINGOLO)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE_VARIANTE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_RIGA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO))
        );
    }

}
