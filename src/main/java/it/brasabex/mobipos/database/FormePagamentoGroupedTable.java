/*
 * Defines a table of grouped payment forms, each a description plus a TEXT forme_pagamento column,
 * and fills its rows from JSON objects.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

interface FormePagamentoGroupedTable extends BaseColumns {
    String TABLE_NAME = "forme_pagamento_grouped";

    String CL_DESCRIZIONE = "descrizione";
    String CL_FORME_PAGAMENTO = "forme_pagamento";

    String[] COLUMNS = new String[] {
            _ID,
            CL_DESCRIZIONE,
            CL_FORME_PAGAMENTO
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL," +
                        "{3} TEXT NOT NULL" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_FORME_PAGAMENTO
        );
    }

    /**
     * Copies one JSON object into the caller's ContentValues, putting its id into _ID so the row
     * keeps that id instead of an AUTOINCREMENT one. A missing key makes get return null and the
     * call throw NullPointerException; a JSON null throws from getAsString.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject fpg) throws Exception {
        cv.put(_ID, fpg.get("id").getAsInt());
        cv.put(CL_DESCRIZIONE, fpg.get("descrizione").getAsString());
        cv.put(CL_FORME_PAGAMENTO, fpg.get("forme_pagamento").getAsString());
    }
}
