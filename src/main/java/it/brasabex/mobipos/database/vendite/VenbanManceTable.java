/*
 * Describes the SQLite table of mance rows attached to a sale, with DDL, indexes, query text and
 * three mappers that turn a cursor row into JSON, a VenbanExtraPrint or a VenbanRow. The mappers
 * read descrizione, descrizione_scontrino or tipo_mancia by name, so they need a cursor from
 * select(), which returns every column. selectTransmitt limits a sale's rows to those with
 * tipo_movimento 0.
 */
package it.brasabex.mobipos.database.vendite;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanRow;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public interface VenbanManceTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_mance";

    String CL_ID_VENBAN = "id_venban";
    String CL_ID_VENBAN_ROW = "id_venban_row";
    String CL_DESCRIZIONE = "descrizione";
    String CL_DESCRIZIONE_SCONTRINO = "descrizione_scontrino";
    String CL_ID_IVA = "id_iva";
    String CL_TOTALE = "totale";
    String CL_CREATED = "creato";
    String CL_MODIFIED = "modificato";
    String CL_TIPO_MOVIMENTO = "tipo_movimento";
    String CL_TIPO_MANCIA = "tipo_mancia";

    String[] COLUMNS = {
            _ID,
            CL_ID_VENBAN,
            CL_ID_VENBAN_ROW,
            CL_ID_IVA,
            CL_TOTALE,
            CL_CREATED,
            CL_MODIFIED,
            CL_TIPO_MOVIMENTO,
    };

    static String createTableScript() {
        // Placeholders {9} to {11} add descrizione, descrizione_scontrino and tipo_mancia after
        // tipo_movimento. Only tipo_mancia has a default (0), so inserts must supply both text
        // columns.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} DOUBLE NOT NULL," +
                        "{6} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{7} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{8} INTEGER NOT NULL," +
                        "{9} TEXT NOT NULL," +
                        "{10} TEXT NOT NULL," +
                        "{11} INTEGER NOT NULL DEFAULT 0" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_ID_VENBAN_ROW,
                CL_ID_IVA,
                CL_TOTALE,
                CL_CREATED,
                CL_MODIFIED,
                CL_TIPO_MOVIMENTO,
                CL_DESCRIZIONE,
                CL_DESCRIZIONE_SCONTRINO,
                CL_TIPO_MANCIA
        );
    }

    /**
     * Example: id_venban 5 gives SELECT * FROM tb_venban_mance WHERE id_venban = 5 AND
     * tipo_movimento = 0.
     */
    static StringBuilder selectTransmitt(long id_venban) {
        return select()
                .append(" WHERE ")
                .append(CL_ID_VENBAN).append(" = ").append(id_venban)
                .append(" AND ")
                .append(CL_TIPO_MOVIMENTO).append(" = ").append(0);
    }

    /**
     * Unlike the acconto JSON, no IdVenban is written here. The item carries both descriptions and
     * tipo_mancia, with qty fixed at 1 and id_iva read as int.
     */
    static JSONObject cursorJs(Cursor c) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("qty", 1);
        js.put("totale", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE)));
        js.put("id_iva", c.getInt(c.getColumnIndexOrThrow(CL_ID_IVA)));
        js.put("descrizione", c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        js.put("descrizione_scontrino", c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE_SCONTRINO)));
        js.put("tipo_mancia", c.getInt(c.getColumnIndexOrThrow(CL_TIPO_MANCIA)));
        return js;
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Uses descrizione_scontrino rather than descrizione as the printed text, tagged
     * TypeExtra.MANCE.
     */
    static VenbanExtraPrint cursorExtraPrint(Cursor c) {
        return new VenbanExtraPrint(
                c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_IVA)),
                VenbanExtraPrint.TypeExtra.MANCE,
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE_SCONTRINO))
        );
    }

    /**
     * Follows the same fixed layout as an acconto row but with code MN. totale fills three
     * positions, and the two description positions take descrizione and then
     * descrizione_scontrino.
     */
    static VenbanRow cursorRow(Cursor c) {
        return new VenbanRow(
                0,
                c.getLong(c.getColumnIndexOrThrow(CL_ID_VENBAN)),
                "MN",
                -1L,
                c.getInt(c.getColumnIndexOrThrow(CL_ID_IVA)),
                0,
                0,
                0,
                0,
                "",
                "",
                c.getString(c.getColumnIndexOrThrow(CL_CREATED)),
                c.getString(c.getColumnIndexOrThrow(CL_MODIFIED)),
                0,
                1,
                c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE)),
                c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE)),
                c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE_SCONTRINO)),
                0,
                0,
                0,
                0,
                0,
                "",
                0,
                "",
                0,
                0,
                0,
                0,
                false,
                0
        );
    }

    /**
     * Indexes the three columns that queries filter on. The names must stay unique across the
     * database.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVE037 ON " + TABLE_NAME + "(" + CL_ID_VENBAN + ");",
                "CREATE INDEX INDVE038 ON " + TABLE_NAME + "(" + CL_ID_VENBAN_ROW + ");",
                "CREATE INDEX INDVE039 ON " + TABLE_NAME + "(" + CL_TIPO_MOVIMENTO + ");"
        };
    }
}
