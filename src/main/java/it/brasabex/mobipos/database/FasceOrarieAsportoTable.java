/*
 * Stores per-day time slots, each with fromTime, toTime, massimoOrdinabile and disabled. Server
 * JSON rows are inserted through createResyncContentValues, with AUTOINCREMENT assigning _ID. They
 * are read back through select and cursor, which depend on each other's column order.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.FasceAsporto;

import java.text.MessageFormat;

interface FasceOrarieAsportoTable extends BaseColumns {
    String TABLE_NAME = "tb_fasce_orarie_asporto";
    String CL_GIORNO = "day";
    String CL_ORA_INIZIO = "fromTime";
    String CL_ORA_FINE = "toTime";
    String CL_MAX_ORDINABILE = "massimoOrdinabile";
    String CL_DISABILITATO = "disabled";

    String[] COLUMNS = {_ID, CL_GIORNO, CL_ORA_INIZIO, CL_ORA_FINE, CL_MAX_ORDINABILE, CL_DISABILITATO};

    static String createTableScript() {
        // massimoOrdinabile and disabled both default to 1 when an insert leaves them out.
        final MessageFormat schemaCreator = new MessageFormat("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL,{5} INTEGER NOT NULL DEFAULT 1,{6} INTEGER NOT NULL DEFAULT 1);");
        return schemaCreator.format(new Object[]{TABLE_NAME, _ID, CL_GIORNO, CL_ORA_INIZIO, CL_ORA_FINE, CL_MAX_ORDINABILE, CL_DISABILITATO});
    }

    static StringBuilder select() {
        final StringBuilder sb = new StringBuilder();
        // DISTINCT over four columns that exclude day collapses slots that match across days into
        // one row. For example, 12:00 to 14:00 stored for two different days comes back once when
        // no day filter is added.
        sb.append("SELECT DISTINCT ");
        sb.append(CL_ORA_INIZIO).append(",");
        sb.append(CL_ORA_FINE).append(",");
        sb.append(CL_MAX_ORDINABILE).append(",");
        sb.append(CL_DISABILITATO);
        sb.append(" FROM ").append(TABLE_NAME);
        return sb;
    }

    // Reads columns by position, in the order selected by select()
    static FasceAsporto cursor(Cursor cur) {
        // Index 0 is fromTime, 1 is toTime, 2 is massimoOrdinabile and 3 is disabled, matching the
        // FasceAsporto argument order.
        return new FasceAsporto(
                cur.getString(0),
                cur.getString(1),
                cur.getInt(2),
                cur.getInt(3)
        );
    }

    static void createResyncContentValues(ContentValues cv, JsonObject obj) throws Exception {
        // No _ID is put, so each resync insert gets a fresh autoincremented id; day,
        // massimoOrdinabile and disabled are read as shorts.
        cv.put(CL_GIORNO, obj.get(CL_GIORNO).getAsShort());
        cv.put(CL_MAX_ORDINABILE, obj.get(CL_MAX_ORDINABILE).getAsShort());
        cv.put(CL_DISABILITATO, obj.get(CL_DISABILITATO).getAsShort());
        cv.put(CL_ORA_INIZIO, obj.get(CL_ORA_INIZIO).getAsString());
        cv.put(CL_ORA_FINE, obj.get(CL_ORA_FINE).getAsString());
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDASP012 ON " + TABLE_NAME + "(" + CL_GIORNO + ");",
                "CREATE INDEX INDASP013 ON " + TABLE_NAME + "(" + CL_MAX_ORDINABILE + ");",
                "CREATE INDEX INDASP014 ON " + TABLE_NAME + "(" + CL_DISABILITATO + ");",
                "CREATE INDEX INDASP015 ON " + TABLE_NAME + "(" + CL_ORA_INIZIO + ");",
                "CREATE INDEX INDASP016 ON " + TABLE_NAME + "(" + CL_ORA_FINE + ");"
        };
    }
}
