/*
 * Defines the SQLite table for the lines of an annulled bill and maps rows to and from
 * AnnulloContoRiga. cv builds insert values and takes the parent id as a separate argument. cursor
 * reads a row back by column name. select gives a SELECT * prefix that callers extend. The
 * placeholders in createTableScript follow the order of its format arguments, not the order of
 * COLUMNS.
 */
package it.brasabex.mobipos.database.opannullate;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.opannullate.AnnulloContoRiga;

import java.text.MessageFormat;

public interface ContiAnnullatiRighiTable extends BaseColumns {

    String TABLE_NAME = "tb_conti_annullati_righi";

    String CL_ID_ANNULLO_CONTO = "id_annullo_conto";

    String CL_ID_PRODOTTO = "id_prodotto";

    String CL_QTY = "qty";

    String CL_PREZZO_SINGOLO = "prezzo_singolo";

    String CL_PREZZO_SCONTATO = "prezzo_scontato";

    String CL_SCONTO = "sconto";

    String CL_PREZZO_TOTALE = "totale";

    String CL_TIPO_VENDITA = "tipo_vendita";

    String[] COLUMNS = {
            BaseColumns._ID,
            CL_ID_ANNULLO_CONTO,
            CL_ID_PRODOTTO,
            CL_QTY,
            CL_PREZZO_SINGOLO,
            CL_PREZZO_SCONTATO,
            CL_SCONTO,
            CL_PREZZO_TOTALE,
            CL_TIPO_VENDITA
    };

    static String createTableScript() {
        // {4} to {8} are the five numeric columns, stored as DOUBLE with default 0, and {9} is
        // required TEXT. {2} and {3} are INTEGER NOT NULL with no default, so every insert must
        // supply them.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} DOUBLE NOT NULL DEFAULT 0,{5} DOUBLE NOT NULL DEFAULT 0,{6} DOUBLE NOT NULL DEFAULT 0,{7} DOUBLE NOT NULL DEFAULT 0,{8} DOUBLE NOT NULL DEFAULT 0,{9} TEXT NOT NULL);",
                TABLE_NAME, _ID, CL_ID_ANNULLO_CONTO, CL_ID_PRODOTTO, CL_QTY, CL_PREZZO_SINGOLO, CL_PREZZO_SCONTATO, CL_SCONTO, CL_PREZZO_TOTALE, CL_TIPO_VENDITA);
    }

    static StringBuilder select() {
        // Returned as a StringBuilder so a caller can append WHERE or ORDER BY clauses before
        // running the query.
        return new StringBuilder(MessageFormat.format("SELECT * FROM {0}", TABLE_NAME));
    }

    /**
     * Looks columns up by name, so column order in the query does not matter, but
     * getColumnIndexOrThrow throws IllegalArgumentException if one is absent. The row's own _ID is
     * not read.
     */
    static AnnulloContoRiga cursor(Cursor c) {
        return new AnnulloContoRiga(
                c.getLong(c.getColumnIndexOrThrow(CL_ID_ANNULLO_CONTO)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_PRODOTTO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_QTY)),
                c.getDouble(c.getColumnIndexOrThrow(CL_PREZZO_SINGOLO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_PREZZO_SCONTATO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_SCONTO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_PREZZO_TOTALE)),
                c.getString(c.getColumnIndexOrThrow(CL_TIPO_VENDITA))
        );
    }

    /**
     * The id_annullo_conto value comes from idConto rather than from riga, so the caller must
     * already hold that id. _ID is left out so SQLite assigns it on insert.
     */
    static ContentValues cv(AnnulloContoRiga riga, long idConto) {
        ContentValues values = new ContentValues();
        values.put(CL_ID_ANNULLO_CONTO, idConto);
        values.put(CL_ID_PRODOTTO, riga.getIdProdotto());
        values.put(CL_QTY, riga.getQty());
        values.put(CL_PREZZO_SCONTATO, riga.getPrezzoScontato());
        values.put(CL_PREZZO_SINGOLO, riga.getPrezzoSingolo());
        values.put(CL_PREZZO_TOTALE, riga.getPrezzoTotale());
        values.put(CL_SCONTO, riga.getSconto());
        values.put(CL_TIPO_VENDITA, riga.getTipoVendita());
        return values;
    }

}
