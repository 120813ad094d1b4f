/*
 * Defines a second payment-form table whose rows also carry id_forma_pagamento, with a
 * JSON-to-ContentValues mapper and a SELECT builder that names every column, both working from the
 * same column constants.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

interface FormePagamentoTwoTable extends BaseColumns {
    String TABLE_NAME = "tb_forme_pagamento_two";

    String CL_ID_FORMA_PAGAMENTO = "id_forma_pagamento";
    String CL_DESCRIZIONE = "descrizione";
    String CL_CODICE_ECR = "codice_ecr";
    String CL_TAGLIO_MINIMO = "taglio_minimo";
    String CL_ESCLUDI_PE = "escludi_pe";
    String CL_ESCLUDI_CASSETTO_AUTOMATICO = "escludi_cassetto_automatico";
    String CL_SATISPAY = "satispay";

    String[] COLUMNS = new String[] {
            _ID,
            CL_ID_FORMA_PAGAMENTO,
            CL_DESCRIZIONE,
            CL_CODICE_ECR,
            CL_TAGLIO_MINIMO,
            CL_ESCLUDI_PE,
            CL_ESCLUDI_CASSETTO_AUTOMATICO,
            CL_SATISPAY
    };

    /**
     * Placeholder order matches COLUMNS and select; every column is NOT NULL with no default, so
     * each insert must supply all of them.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} DOUBLE NOT NULL," +
                        "{6} INTEGER NOT NULL," +
                        "{7} INTEGER NOT NULL," +
                        "{8} INTEGER NOT NULL" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_ID_FORMA_PAGAMENTO,
                CL_DESCRIZIONE,
                CL_CODICE_ECR,
                CL_TAGLIO_MINIMO,
                CL_ESCLUDI_PE,
                CL_ESCLUDI_CASSETTO_AUTOMATICO,
                CL_SATISPAY
        );
    }

    /**
     * Fills the caller's ContentValues from one JSON object, using its id as _ID. Every key but
     * satispay is required; an absent one makes get return null and the call throw
     * NullPointerException.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject fp) throws Exception {
        cv.put(_ID, fp.get("id").getAsInt());
        cv.put(CL_ID_FORMA_PAGAMENTO, fp.get("id_forma_pagamento").getAsInt());
        cv.put(CL_DESCRIZIONE, fp.get("descrizione").getAsString());
        cv.put(CL_CODICE_ECR, fp.get("codice_ecr").getAsShort());
        cv.put(CL_TAGLIO_MINIMO, fp.get("taglio_minimo").getAsDouble());
        // Flags are true only for the value 1, so 0 and 2 both store 0.
        cv.put(CL_ESCLUDI_PE, fp.get("escludi_pe").getAsInt() == 1);
        cv.put(CL_ESCLUDI_CASSETTO_AUTOMATICO, fp.get("escludi_cassetto_automatico").getAsInt() == 1);
        // A missing satispay key stores 0, keeping the NOT NULL column filled.
        cv.put(CL_SATISPAY, fp.has("satispay") ? fp.get("satispay").getAsShort() : 0);
    }

    /**
     * Lists the columns explicitly in COLUMNS order and returns the builder so callers can append
     * WHERE or ORDER BY clauses.
     */
    static StringBuilder select() {
        StringBuilder s = new StringBuilder("SELECT ");
        s.append(_ID + "," +
                CL_ID_FORMA_PAGAMENTO + "," +
                CL_DESCRIZIONE + "," +
                CL_CODICE_ECR + "," +
                CL_TAGLIO_MINIMO + "," +
                CL_ESCLUDI_PE + "," +
                CL_ESCLUDI_CASSETTO_AUTOMATICO + "," +
                CL_SATISPAY

        );
        s.append(" FROM ");
        s.append(TABLE_NAME);
        return s;
    }
}
