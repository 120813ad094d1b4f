/*
 * Maps the variants attached to digital-menu order lines onto a SQLite table. It gives the column
 * names, the creation script, a JSON-to-ContentValues mapper that takes the parent order and line
 * ids from the caller, a SELECT prefix, a cursor mapper producing OrdineRowVariantiMenuDigitale,
 * and the index statements. A row is written from one payload object plus the two parent keys, and
 * read back through select() and cursor().
 */
package it.brasabex.mobipos.database.estore.menudigitale;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.estore.menudigitale.OrdineRowVariantiMenuDigitale;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface OrdiniRistoMenuMenuBodyVariantiTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_ristomenu_body_varianti";

    // COLUMNS
    String CL_ID_RIGA = "id_riga";
    String CL_ID_VARIANTE = "id_variante";
    String CL_TIPO = "tipo";
    String CL_QTY = "qty";
    String CL_PREZZO_SINGOLO = "prezzo_singolo";
    String CL_TOTALE = "totale";
    String CL_CREATED = "created";
    String CL_ID_ORDINE = "id_ordine";
    String CL_DESCRIZIONE = "descrizione";

    static String createTableScript() {

        // Eleven arguments fill {0}..{10}; tipo sits in slot {4} and the description last, in slot
        // {10}.
        return MessageFormat.format(
                "CREATE TABLE {0} ("
                        + "{1} INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "{2} INTEGER NOT NULL,"
                        + "{3} INTEGER NOT NULL,"
                        + "{4} INTEGER NOT NULL,"
                        + "{5} INTEGER NOT NULL,"
                        + "{6} DOUBLE NOT NULL,"
                        + "{7} DOUBLE NOT NULL,"
                        + "{8} DATETIME NOT NULL,"
                        + "{9} INTEGER NOT NULL,"
                        + "{10} TEXT NOT NULL);",
                TABLE_NAME,
                _ID,               // 1
                CL_ID_RIGA,        // 2
                CL_ID_VARIANTE,    // 3
                CL_TIPO,           // 4
                CL_QTY,            // 5
                CL_PREZZO_SINGOLO, // 6
                CL_TOTALE,         // 7
                CL_CREATED,        // 8
                CL_ID_ORDINE,      // 9
                CL_DESCRIZIONE     // 10
        );

    }

    /**
     * _ID is filled from the payload "id" and id_variante from the payload "id_variante", so the
     * same variant can be stored for several lines and orders.
     */
    static void createResyncContentValues(ContentValues contentValues, JSONObject obj, long id_ordine, long id_riga) throws Exception {
        // Both parent keys come from the arguments rather than the JSON. The puts run in order, so
        // if a later key is missing and a JSONException is thrown, contentValues is left partly
        // filled and should not be inserted.
        contentValues.put(_ID, obj.getLong("id"));
        contentValues.put(CL_ID_RIGA, id_riga);
        contentValues.put(CL_ID_ORDINE, id_ordine);
        // The payload key is read through the column constant, so renaming CL_ID_VARIANTE also
        // changes which JSON key is expected.
        contentValues.put(CL_ID_VARIANTE, obj.getLong(CL_ID_VARIANTE));
        contentValues.put(CL_TIPO, obj.getInt("tipo"));
        contentValues.put(CL_QTY, obj.getInt("qty"));
        contentValues.put(CL_PREZZO_SINGOLO, obj.getDouble("prezzo_singolo"));
        contentValues.put(CL_TOTALE, obj.getDouble("totale"));
        contentValues.put(CL_CREATED, obj.getString("created"));
        contentValues.put(CL_DESCRIZIONE, obj.getString("descrizione"));
    }

    /**
     * Returns a builder rather than a String so a caller can append a WHERE clause, for example on
     * id_riga or id_ordine, which both have indexes.
     */
    static StringBuilder select() {

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append(TABLE_NAME);

        return builder;

    }

    /**
     * Only six of the ten columns are read: _ID, id_riga, id_ordine and created are not part of
     * the result. The cursor must be positioned on a row.
     */
    static OrdineRowVariantiMenuDigitale cursor(Cursor c) {
        long id_variante = c.getLong(c.getColumnIndexOrThrow(OrdiniRistoMenuMenuBodyVariantiTable.CL_ID_VARIANTE));
        String descrizione = c.getString(c.getColumnIndexOrThrow(OrdiniRistoMenuMenuBodyVariantiTable.CL_DESCRIZIONE));
        int tipo = c.getInt(c.getColumnIndexOrThrow(OrdiniRistoMenuMenuBodyVariantiTable.CL_TIPO));
        int qty = c.getInt(c.getColumnIndexOrThrow(OrdiniRistoMenuMenuBodyVariantiTable.CL_QTY));
        double prezzo_singolo = c.getDouble(c.getColumnIndexOrThrow(OrdiniRistoMenuMenuBodyVariantiTable.CL_PREZZO_SINGOLO));
        double totale = c.getDouble(c.getColumnIndexOrThrow(OrdiniRistoMenuMenuBodyVariantiTable.CL_TOTALE));

        return new OrdineRowVariantiMenuDigitale(id_variante, descrizione, tipo, qty, prezzo_singolo, totale);

    }

    /**
     * Indexes the key and the two parent links used to find a line's or an order's variants;
     * id_variante has no index.
     */
    static String[] createIndex() {

        return new String[]{
                "CREATE INDEX INDEME007 ON " + OrdiniRistoMenuMenuBodyVariantiTable.TABLE_NAME + "(" + OrdiniRistoMenuMenuBodyVariantiTable._ID + ");",
                "CREATE INDEX INDEME008 ON " + OrdiniRistoMenuMenuBodyVariantiTable.TABLE_NAME + "(" + OrdiniRistoMenuMenuBodyVariantiTable.CL_ID_RIGA + ");",
                "CREATE INDEX INDEME009 ON " + OrdiniRistoMenuMenuBodyVariantiTable.TABLE_NAME + "(" + OrdiniRistoMenuMenuBodyVariantiTable.CL_ID_ORDINE + ");"
        };

    }

}
