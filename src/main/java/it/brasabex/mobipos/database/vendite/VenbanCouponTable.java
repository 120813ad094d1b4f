/*
 * Holds the SQLite table name, column names and DDL for coupons attached to a sale, plus query
 * text and a mapper from a cursor row to a Coupon. select and selectTransmitt return SELECT *
 * statements as StringBuilders so callers can append clauses, and cursor reads the rows those
 * statements return. selectTransmitt keeps only rows with tipo_movimento 0.
 */
package it.brasabex.mobipos.database.vendite;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.coupons.Coupon;

import java.text.MessageFormat;

public interface VenbanCouponTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_coupons";

    String CL_ID_VENBAN = "id_venban";
    String CL_ID_VENBAN_ROW = "id_venban_row";
    String CL_COUPON = "coupon";
    String CL_TIPO = "tipo";
    String CL_VALORE = "valore";
    String CL_SPESA_MINIMA = "spesa_minima";
    String CL_FIDELIZZATO = "fidelizzato";
    String CL_CREATED = "creato";
    String CL_MODIFIED = "modificato";
    String CL_TIPO_MOVIMENTO = "tipo_movimento";
    String CL_METODO_FAT_FRANCHISOR = "metodo_fatturazione_franchisor";
    String CL_IMPORTO = "importo";

    String[] COLUMNS = {
            _ID,
            CL_ID_VENBAN,
            CL_ID_VENBAN_ROW,
            CL_COUPON,
            CL_FIDELIZZATO,
            CL_TIPO,
            CL_VALORE,
            CL_SPESA_MINIMA,
            CL_CREATED,
            CL_MODIFIED,
            CL_TIPO_MOVIMENTO,
            CL_METODO_FAT_FRANCHISOR
    };

    static String createTableScript() {
        // Placeholders {1} to {13} follow the argument list below, not COLUMNS.
        // metodo_fatturazione_franchisor and importo have DEFAULT 0 and the timestamps default to
        // CURRENT_TIMESTAMP, so an insert may omit those. Every other non-key column must be
        // supplied.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} TEXT NOT NULL," +
                        "{5} INTEGER NOT NULL," +
                        "{6} DOUBLE NOT NULL," +
                        "{7} DOUBLE NOT NULL," +
                        "{8} INTEGER NOT NULL," +
                        "{9} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{10} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{11} INTEGER NOT NULL," +
                        "{12} INTEGER NOT NULL DEFAULT 0," +
                        "{13} DOUBLE NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_ID_VENBAN_ROW,
                CL_COUPON,
                CL_TIPO,
                CL_VALORE,
                CL_SPESA_MINIMA,
                CL_FIDELIZZATO,
                CL_CREATED,
                CL_MODIFIED,
                CL_TIPO_MOVIMENTO,
                CL_METODO_FAT_FRANCHISOR,
                CL_IMPORTO);
    }

    /**
     * Example: id_venban 7 yields SELECT * FROM tb_venban_coupons WHERE id_venban = 7 AND
     * tipo_movimento = 0.
     */
    static StringBuilder selectTransmitt(long id_venban) {
        return select()
                .append(" WHERE ").append(CL_ID_VENBAN)
                .append(" = ").append(id_venban)
                .append(" AND ")
                .append(CL_TIPO_MOVIMENTO)
                .append(" = ")
                .append(0);
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Reads nine columns by name, importo among them, so the cursor must come from a query
     * returning all of them, such as select(). A missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException. The argument order must match the Coupon constructor: tipo,
     * fidelizzato and the billing method are read as int, and valore, spesa_minima and importo as
     * double.
     */
    static Coupon cursor(Cursor c) {
        return new Coupon(
                c.getString(c.getColumnIndexOrThrow(CL_COUPON)),
                c.getInt(c.getColumnIndexOrThrow(CL_TIPO)),
                c.getDouble(c.getColumnIndexOrThrow(CL_VALORE)),
                c.getDouble(c.getColumnIndexOrThrow(CL_SPESA_MINIMA)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_VENBAN)),
                c.getLong(c.getColumnIndexOrThrow(CL_ID_VENBAN_ROW)),
                c.getInt(c.getColumnIndexOrThrow(CL_FIDELIZZATO)),
                c.getInt(c.getColumnIndexOrThrow(CL_METODO_FAT_FRANCHISOR)),
                c.getDouble(c.getColumnIndexOrThrow(CL_IMPORTO))
        );
    }
}
