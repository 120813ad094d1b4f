package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.PagamentoFTPA;

import java.text.MessageFormat;

/**
 * Payment terms for electronic invoices, keyed by the server id.
 */
interface PagamentiFTPATable extends BaseColumns {

    //Costante nome tabella
    String TABLE_NAME = "tb_pagamenti_ftpa";

    // Colonne
    String CL_DESCRIZIONE = "descrizione";
    String CL_CONDIZIONE_PAGAMENTO = "condizione_pagamento";
    String CL_CODICE_PAGAMENTO = "codice_pagamento";

    // Colonne in array
    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_CONDIZIONE_PAGAMENTO,
            CL_CODICE_PAGAMENTO
    };

    /**
     * Statement per la creazione della tabella
     */
    static String createTableScript() {
        // This DDL order matches COLUMNS and the cursor() constructor order, but the resync insert
        // puts codice_pagamento before condizione_pagamento; binding is by name, so the order
        // there has no effect.
        final String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL);";
        return MessageFormat.format(script, TABLE_NAME, _ID, CL_DESCRIZIONE, CL_CONDIZIONE_PAGAMENTO, CL_CODICE_PAGAMENTO);
    }

    /**
     * Metodo per la creazione del ContentValues per il resync
     *
     * @param cv
     * @param msg
     */
    static void createResyncContentValues(ContentValues cv, JsonObject msg) throws Exception {
        // All four keys are required; a missing one throws, and the row is skipped by the caller's
        // exception handling.
        cv.put(_ID, msg.get("id").getAsInt());
        cv.put(CL_DESCRIZIONE, msg.get("descrizione").getAsString());
        cv.put(CL_CODICE_PAGAMENTO, msg.get("codice_pagamento").getAsString());
        cv.put(CL_CONDIZIONE_PAGAMENTO, msg.get("condizione_pagamento").getAsString());
    }

    /**
     * Metodo per prendere la select su tabella dei pagamenti FTPA
     */
    static StringBuilder select() {
        return new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME);
    }


    /**
     * Metodo per la restituzione del pagamento in base al cursore
     *
     * @param c
     */
    static PagamentoFTPA cursor(Cursor c) {
        // The constructor order is id, descrizione, condizione, codice, which differs from the
        // order the resync values are put in.
        return new PagamentoFTPA(
                c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getString(c.getColumnIndexOrThrow(CL_CONDIZIONE_PAGAMENTO)),
                c.getString(c.getColumnIndexOrThrow(CL_CODICE_PAGAMENTO))
        );
    }

}
