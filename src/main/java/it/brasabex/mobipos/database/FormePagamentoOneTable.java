/*
 * Defines the payment-form table, with a SELECT builder that names every column and a mapper from
 * one JSON object to ContentValues. createResyncContentValues fills a ContentValues the caller
 * owns, and select returns a builder that callers extend with further clauses.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

interface FormePagamentoOneTable extends BaseColumns {
    String TABLE_NAME = "tb_forme_pagamento_one";

    String CL_DESCRIZIONE = "descrizione";
    String CL_CODICE_ECR = "codice_ecr";
    String CL_RESTO = "resto";
    String CL_NON_RISCOSSO = "non_riscosso";
    String CL_TIPO = "tipo";
    String CL_TAGLIO_MINIMO = "taglio_minimo";
    String CL_ESCLUDI_PE = "escludi_pe";
    String CL_ESCLUDI_CASSETTO_AUTOMATICO = "escludi_cassetto_automatico";
    String CL_SATISPAY = "satispay";

    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_CODICE_ECR,
            CL_RESTO,
            CL_NON_RISCOSSO,
            CL_TIPO,
            CL_TAGLIO_MINIMO,
            CL_ESCLUDI_PE,
            CL_ESCLUDI_CASSETTO_AUTOMATICO,
            CL_SATISPAY
    };

    /**
     * Placeholder order matches COLUMNS and select; taglio_minimo is the only DOUBLE column, and
     * every column is NOT NULL with no default.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} INTEGER NOT NULL," +
                        "{6} INTEGER NOT NULL," +
                        "{7} DOUBLE NOT NULL," +
                        "{8} INTEGER NOT NULL," +
                        "{9} INTEGER NOT NULL," +
                        "{10} INTEGER NOT NULL" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_CODICE_ECR,
                CL_RESTO,
                CL_NON_RISCOSSO,
                CL_TIPO,
                CL_TAGLIO_MINIMO,
                CL_ESCLUDI_PE,
                CL_ESCLUDI_CASSETTO_AUTOMATICO,
                CL_SATISPAY
        );
    }

    /**
     * Names each column explicitly instead of using *, in COLUMNS order, so a column added to the
     * table is not returned until it is also listed here; the builder is returned for callers to
     * append clauses.
     */
    static StringBuilder select() {
        StringBuilder s = new StringBuilder("SELECT ");
        s.append(_ID + "," +
                CL_DESCRIZIONE + "," +
                CL_CODICE_ECR + "," +
                CL_RESTO + "," +
                CL_NON_RISCOSSO + "," +
                CL_TIPO + "," +
                CL_TAGLIO_MINIMO + "," +
                CL_ESCLUDI_PE + "," +
                CL_ESCLUDI_CASSETTO_AUTOMATICO + "," +
                CL_SATISPAY
        );
        s.append(" FROM ");
        s.append(TABLE_NAME);
        return s;
    }

    /**
     * The JSON id becomes _ID, overriding AUTOINCREMENT. Every key other than satispay must be
     * present, or get returns null and the call throws NullPointerException.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject fp) throws Exception {
        cv.put(_ID, fp.get("id").getAsInt());
        cv.put(CL_DESCRIZIONE, fp.get("descrizione").getAsString());
        // Numeric codes are read with getAsShort and stored as integers.
        cv.put(CL_CODICE_ECR, fp.get("codice_ecr").getAsShort());
        cv.put(CL_RESTO, fp.get("resto").getAsShort());
        cv.put(CL_NON_RISCOSSO, fp.get("non_riscosso").getAsShort());
        cv.put(CL_TIPO, fp.get("tipo").getAsShort());
        cv.put(CL_TAGLIO_MINIMO, fp.get("taglio_minimo").getAsDouble());
        // A flag counts as set only when the JSON value is exactly 1: escludi_pe of 2 gives false,
        // stored as 0.
        cv.put(CL_ESCLUDI_PE, fp.get("escludi_pe").getAsInt() == 1);
        cv.put(CL_ESCLUDI_CASSETTO_AUTOMATICO, fp.get("escludi_cassetto_automatico").getAsInt() == 1);
        // satispay is optional: when the key is absent the column gets 0, which keeps its NOT NULL
        // constraint satisfied; the short and int branches of the ternary are promoted to int.
        cv.put(CL_SATISPAY, fp.has("satispay") ? fp.get("satispay").getAsShort() : 0);
    }
}
