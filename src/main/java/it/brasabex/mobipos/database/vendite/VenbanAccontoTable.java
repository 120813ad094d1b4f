/*
 * Describes the SQLite table of acconto rows tied to a sale through its name and column constants,
 * and turns its rows into other forms. createTableScript and createIndex give the DDL to run when
 * the database is built. select and selectTransmitt give query text whose cursors feed cursorJs,
 * cursorExtraPrint and cursorRow. Rows built from remote data by
 * createResyncRemoteRowsContentValues carry tipo_movimento 1, while selectTransmitt picks only
 * rows with tipo_movimento 0, so resynced rows never show up in that query.
 */
package it.brasabex.mobipos.database.vendite;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanRow;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public interface VenbanAccontoTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_acconto";

    String CL_ID_VENBAN = "id_venban";
    String CL_ID_VENBAN_ROW = "id_venban_row";
    String CL_DESCRIZIONE = "descrizione";
    String CL_TOTALE = "totale";
    String CL_CREATED = "creato";
    String CL_MODIFIED = "modificato";
    String CL_TIPO_MOVIMENTO = "tipo_movimento";
    String CL_ID_IVA = "id_iva";

    /**
     * The order here differs from the column order in createTableScript: id_iva comes before the
     * timestamps here but last in the table. The placeholders, not this array, decide the table
     * layout.
     */
    String[] COLUMNS = {
            _ID,
            CL_ID_VENBAN,
            CL_ID_VENBAN_ROW,
            CL_DESCRIZIONE,
            CL_TOTALE,
            CL_ID_IVA,
            CL_CREATED,
            CL_MODIFIED,
            CL_TIPO_MOVIMENTO
    };

    static String createTableScript() {
        // Placeholders are filled by position, so {8} is tipo_movimento and {9} is id_iva. Adding
        // a column means extending the template and the argument list in step. The template holds
        // no single quotes, which MessageFormat would treat as quoting.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} TEXT NOT NULL," +
                        "{5} DOUBLE NOT NULL," +
                        "{6} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{7} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{8} INTEGER NOT NULL," +
                        "{9} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_VENBAN,
                CL_ID_VENBAN_ROW,
                CL_DESCRIZIONE,
                CL_TOTALE,
                CL_CREATED,
                CL_MODIFIED,
                CL_TIPO_MOVIMENTO,
                CL_ID_IVA
        );
    }

    /**
     * Example: id_venban 42 gives SELECT * FROM tb_venban_acconto WHERE id_venban = 42 AND
     * tipo_movimento = 0. The id is appended as a long, so no quoting is involved. The returned
     * builder lets callers append further clauses.
     */
    static StringBuilder selectTransmitt(long id_venban) {
        return select()
                .append(" WHERE ")
                .append(CL_ID_VENBAN).append(" = ").append(id_venban)
                .append(" AND ")
                .append(CL_TIPO_MOVIMENTO).append(" = ").append(0);
    }

    /**
     * Builds one JSON item per row with qty fixed at 1. getColumnIndexOrThrow throws
     * IllegalArgumentException if the cursor lacks any of the four columns read, so the query must
     * return them, as select() does.
     */
    static JSONObject cursorJs(Cursor c) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("qty", 1);
        js.put("totale", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE)));
        js.put("IdVenban", c.getLong(c.getColumnIndexOrThrow(CL_ID_VENBAN)));
        js.put("id_iva", c.getDouble(c.getColumnIndexOrThrow(CL_ID_IVA)));
        js.put("descrizione", c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        return js;
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Turns the row into a print extra tagged TypeExtra.ACCONTO, using descrizione as its text.
     */
    static VenbanExtraPrint cursorExtraPrint(Cursor c) {
        return new VenbanExtraPrint(
                c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_IVA)),
                VenbanExtraPrint.TypeExtra.ACCONTO,
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE))
        );
    }

    /**
     * Fills a VenbanRow with the constant code AC, -1, and zeros, empty strings and false in the
     * other fixed positions. totale goes into three positions and descrizione into two. The
     * created and modified timestamps are copied from the row as text.
     */
    static VenbanRow cursorRow(Cursor c) {
        return new VenbanRow(
                0L,
                c.getLong(c.getColumnIndexOrThrow(CL_ID_VENBAN)),
                "AC",
                -1,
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
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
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
     * Leaves out creato and modificato, so the DEFAULT CURRENT_TIMESTAMP clauses fill them on
     * insert. Sets tipo_movimento to 1, which keeps these rows out of selectTransmitt. getDouble,
     * getInt and getString throw JSONException when Totale, IdIva or Descrizione is missing or
     * cannot be coerced.
     */
    static ContentValues createResyncRemoteRowsContentValues(JSONObject accontoRow, final long id_venban) throws JSONException{
        final ContentValues cv = new ContentValues();

        cv.put(VenbanAccontoTable.CL_ID_VENBAN, id_venban);
        cv.put(VenbanAccontoTable.CL_ID_VENBAN_ROW, id_venban);
        cv.put(VenbanAccontoTable.CL_TOTALE, accontoRow.getDouble("Totale"));
        cv.put(VenbanAccontoTable.CL_ID_IVA, accontoRow.getInt("IdIva"));
        cv.put(VenbanAccontoTable.CL_DESCRIZIONE, accontoRow.getString("Descrizione"));
        cv.put(VenbanAccontoTable.CL_TIPO_MOVIMENTO, 1);
        return cv;
    }

    /**
     * Index names share one namespace per SQLite database, so these numbered names must not clash
     * with those of the other tables, such as INDVE037 to INDVE039 in the mance table.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVE042 ON " + TABLE_NAME + "(" + CL_ID_VENBAN + ");",
                "CREATE INDEX INDVE043 ON " + TABLE_NAME + "(" + CL_ID_VENBAN_ROW + ");",
                "CREATE INDEX INDVE044 ON " + TABLE_NAME + "(" + CL_TIPO_MOVIMENTO + ");"
        };
    }
}
