/*
 * Stores fromTime and toTime slots keyed by id_cassa and day. Rows are filled from server JSON and
 * read back as FasceCondSale objects that carry only the two times.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.FasceCondSale;

import java.text.MessageFormat;

interface FasceSaleOpTable extends BaseColumns {
    String TABLE_NAME = "tb_fasce_cond_sale";
    String CL_ID_CASSA = "id_cassa";
    String CL_GIORNO = "day";
    String CL_ORA_INIZIO = "fromTime";
    String CL_ORA_FINE = "toTime";

    String[] COLUMNS = {_ID, CL_ID_CASSA, CL_GIORNO, CL_ORA_INIZIO, CL_ORA_FINE};

    static String createTableScript() {
        // _ID autoincrements, and createResyncContentValues never sets it, so each inserted slot
        // gets a new id.
        final MessageFormat schemaCreator = new MessageFormat("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL);");
        return schemaCreator.format(new Object[]{TABLE_NAME, _ID, CL_ID_CASSA, CL_GIORNO, CL_ORA_INIZIO, CL_ORA_FINE});
    }
    static void createResyncContentValues(ContentValues cv, int idCassa, JsonObject obj) throws Exception {
        // The cassa id comes from the caller rather than the record, so a JSON slot is stored
        // under whichever idCassa is passed.
        cv.put(CL_ID_CASSA, idCassa);
        cv.put(CL_GIORNO, obj.get(CL_GIORNO).getAsShort());
        cv.put(CL_ORA_INIZIO, obj.get(CL_ORA_INIZIO).getAsString());
        cv.put(CL_ORA_FINE, obj.get(CL_ORA_FINE).getAsString());
    }

    /**
     * Returns every row for every cassa and day; cursor keeps neither column, so any narrowing
     * must be appended to this builder.
     */
    static StringBuilder select() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(TABLE_NAME);
        return sb;
    }

    static FasceCondSale cursor(Cursor cur) {
        return new FasceCondSale(
                cur.getString(cur.getColumnIndexOrThrow(CL_ORA_INIZIO)),
                cur.getString(cur.getColumnIndexOrThrow(CL_ORA_FINE))
        );
    }

    /**
     * These index names share the database's namespace and must not repeat names used by other
     * tables.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDSA004 ON " + TABLE_NAME + "(" + CL_ID_CASSA + ");",
                "CREATE INDEX INDSA005 ON " + TABLE_NAME + "(" + CL_GIORNO + ");",
                "CREATE INDEX INDSA006 ON " + TABLE_NAME + "(" + CL_ORA_INIZIO + ");",
                "CREATE INDEX INDSA007 ON " + TABLE_NAME + "(" + CL_ORA_FINE + ");"
        };
    }
}
