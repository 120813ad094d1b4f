/*
 * Defines the SQLite table of payments recorded for a sale and moves rows both ways: cursor builds
 * a VenbanPayment from a query row, and cv writes a VenbanPayment into ContentValues for a write.
 * selectTransmit lists one sale's payments ordered by forma_pagamento. createIndex supplies four
 * indexes to run after the table DDL.
 */
package it.brasabex.mobipos.database.vendite;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.vendite.VenbanPayment;

import java.text.MessageFormat;

public interface VenbanPaymentsTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_payments";

    String CL_ID_VENBAN = "id_venban";
    String CL_FORMA_PAGAMENTO = "forma_pagamento";
    String CL_IMPORTO = "importo";
    String CL_CODICE_ECR = "codice_ecr";
    String CL_FORMA_PAGAMENTO_PRIMARIA = "forma_pagamento_primaria";
    String CL_CORRISPETTIVO_NON_PAGATO = "corrispettivo_non_pagato";
    String CL_QTY = "qty";
    String CL_TAGLIO_MINIMO = "taglio_minimo";
    String CL_TIPO_PAGAMENTO = "tipo_pagamento";

    String[] COLUMNS = {
            _ID,
            CL_ID_VENBAN,
            CL_FORMA_PAGAMENTO,
            CL_IMPORTO,
            CL_CODICE_ECR,
            CL_FORMA_PAGAMENTO_PRIMARIA,
            CL_CORRISPETTIVO_NON_PAGATO,
            CL_QTY,
            CL_TAGLIO_MINIMO,
            CL_TIPO_PAGAMENTO
    };

    static String createTableScript() {
        // Types follow the placeholder order. forma_pagamento and forma_pagamento_primaria are
        // TEXT, importo and taglio_minimo are DOUBLE, and the rest are INTEGER. No column has a
        // default, so every column but _id must be set on insert.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} DOUBLE NOT NULL," +
                        "{5} INTEGER NOT NULL," +
                        "{6} TEXT NOT NULL," +
                        "{7} INTEGER NOT NULL," +
                        "{8} INTEGER NOT NULL," +
                        "{9} DOUBLE NOT NULL," +
                        "{10} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_FORMA_PAGAMENTO,
                CL_IMPORTO,
                CL_CODICE_ECR,
                CL_FORMA_PAGAMENTO_PRIMARIA,
                CL_CORRISPETTIVO_NON_PAGATO,
                CL_QTY,
                CL_TAGLIO_MINIMO,
                CL_TIPO_PAGAMENTO
        );
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Example: id_venban 3 gives SELECT * FROM tb_venban_payments WHERE id_venban = 3 ORDER BY
     * forma_pagamento. The column is TEXT, so the order is by text, and this table has no
     * tipo_movimento to filter on.
     */
    static StringBuilder selectTransmit(long id_venban) {
        return select().append(" WHERE ").append(CL_ID_VENBAN).append(" = ").append(id_venban).append(" ORDER BY ").append(CL_FORMA_PAGAMENTO);
    }

    /**
     * Also reads _id, so the payment keeps its row id. All ten columns must be present in the
     * cursor, which select() ensures.
     */
    static VenbanPayment cursor(Cursor c) {
        return new VenbanPayment(
                c.getLong(c.getColumnIndexOrThrow(_ID)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_VENBAN)),
                c.getString(c.getColumnIndexOrThrow(CL_FORMA_PAGAMENTO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_IMPORTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_CODICE_ECR)),
                c.getString(c.getColumnIndexOrThrow(CL_FORMA_PAGAMENTO_PRIMARIA)),
                c.getInt(c.getColumnIndexOrThrow(CL_CORRISPETTIVO_NON_PAGATO)),
                c.getInt(c.getColumnIndexOrThrow(CL_QTY)),
                c.getDouble(c.getColumnIndexOrThrow(CL_TAGLIO_MINIMO)),
                c.getInt(c.getColumnIndexOrThrow(CL_TIPO_PAGAMENTO))
        );
    }

    /**
     * Clears the passed ContentValues first, so one instance can be reused across several payments
     * without values from the previous one carrying over; the same instance is returned. _id is
     * never put, so an insert lets AUTOINCREMENT assign it.
     */
    static ContentValues cv(ContentValues cv, VenbanPayment payment) {
        cv.clear();

        cv.put(CL_ID_VENBAN, payment.getIdVenban());
        cv.put(CL_FORMA_PAGAMENTO, payment.getFormaPagamento());
        cv.put(CL_IMPORTO, payment.getImporto());
        cv.put(CL_CODICE_ECR, payment.getCodiceEcr());
        cv.put(CL_FORMA_PAGAMENTO_PRIMARIA, payment.getFormaPagamentoPrimaria());
        cv.put(CL_CORRISPETTIVO_NON_PAGATO, payment.getCorrispettivoNonRiscosso());
        cv.put(CL_QTY, payment.getQty());
        cv.put(CL_TAGLIO_MINIMO, payment.getTaglioMinimo());
        cv.put(CL_TIPO_PAGAMENTO, payment.getTipoPagamento());

        return cv;
    }

    /**
     * Adds separate indexes on _id, the sale id and both payment-form columns. The names must stay
     * unique among all INDVE indexes in the database.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVE030 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDVE031 ON " + TABLE_NAME + "(" + CL_ID_VENBAN + ");",
                "CREATE INDEX INDVE032 ON " + TABLE_NAME + "(" + CL_FORMA_PAGAMENTO + ");",
                "CREATE INDEX INDVE033 ON " + TABLE_NAME + "(" + CL_FORMA_PAGAMENTO_PRIMARIA + ");"
        };
    }
}
