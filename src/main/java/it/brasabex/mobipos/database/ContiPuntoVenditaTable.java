/*
 * Stores the shop's conti, each with a description, an id_cassiere and the stampato_preconto flag.
 * Server JSON is mapped into rows, and rows are mapped back into ContiPuntoVendita objects.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.ContiPuntoVendita;

import java.text.MessageFormat;

interface ContiPuntoVenditaTable extends BaseColumns {
    String TABLE_NAME = "tb_conti_shop";
    String CL_DESCRIZIONE = "descrizione";
    String CL_CHIUSI_PRECONTO = "stampato_preconto";
    String CL_ID_CASSIERE = "id_cassiere";
    String[] COLUMNS = {_ID, CL_DESCRIZIONE, CL_ID_CASSIERE, CL_CHIUSI_PRECONTO,};


    static String createTableScript() {
        // Placeholders follow the argument order below, not COLUMNS: {2} is id_cassiere, {3}
        // descrizione and {4} the flag, which defaults to 0.
        final MessageFormat schemaCreator = new MessageFormat("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} INTEGER NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL DEFAULT 0);");

        return schemaCreator.format(new Object[]{TABLE_NAME, _ID, CL_ID_CASSIERE, CL_DESCRIZIONE, CL_CHIUSI_PRECONTO});
    }

    static void createResyncContentValues(ContentValues cv, JsonObject conto) throws Exception {
        cv.put(_ID, conto.get("id").getAsInt());
        cv.put(CL_ID_CASSIERE, conto.get(CL_ID_CASSIERE).getAsInt());
        cv.put(CL_DESCRIZIONE, conto.get(CL_DESCRIZIONE).getAsString());
        // Every resync writes the flag as false, stored as 0, so a row rewritten from the server
        // loses its earlier stampato_preconto state.
        cv.put(CL_CHIUSI_PRECONTO, false);
    }

    static StringBuilder select() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(TABLE_NAME);
        return sb;
    }

    static ContiPuntoVendita cursor(Cursor cur) {
        // The flag reads true only when the stored value is exactly 1; 0 or any other number gives
        // false.
        return new ContiPuntoVendita(
                cur.getInt(cur.getColumnIndexOrThrow(_ID)),
                cur.getInt(cur.getColumnIndexOrThrow(CL_ID_CASSIERE)),
                cur.getString(cur.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cur.getInt(cur.getColumnIndexOrThrow(CL_CHIUSI_PRECONTO)) == 1
        );
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDGE013 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDGE014 ON " + TABLE_NAME + "(" + CL_ID_CASSIERE + ");",
                "CREATE INDEX INDGE015 ON " + TABLE_NAME + "(" + CL_CHIUSI_PRECONTO + ");"
        };
    }
}
