/*
 * Holds invoice counters, one row per counter with its date and series, and converts between rows
 * and Contatore objects. The cv overloads build insert values from loose fields or from a
 * Contatore, and cursor rebuilds a Contatore from the current row.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.Contatore;

import java.text.MessageFormat;

interface ContatoriTable extends BaseColumns {

    String TABLE_NAME = "tb_contatori";
    String CL_CONTATORE = "contatore_fattura";
    String CL_DATA_CONTATORE = "data_contatore_fattura";
    String CL_SERIE = "serie_fattura";


    String[] COLUMNS = {_ID, CL_CONTATORE, CL_DATA_CONTATORE,CL_SERIE};

    static String createTableScript() {
        // contatore_fattura is declared TEXT even though cv writes a long. Under TEXT affinity
        // SQLite stores the number as text, and cursor's getInt converts it back.
        final MessageFormat schemaCreator = new MessageFormat("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL);");

        return schemaCreator.format(new Object[]{TABLE_NAME, _ID, CL_CONTATORE, CL_DATA_CONTATORE,CL_SERIE});

    }

    static ContentValues cv(long contatore, String dataContatore,String serie) {
        final ContentValues vals = new ContentValues();
        vals.put(CL_CONTATORE, contatore);
        vals.put(CL_DATA_CONTATORE, dataContatore);
        vals.put(CL_SERIE, serie);
        return vals;
    }

    /**
     * Same mapping as the field-based overload, taking the number, date and series from the
     * Contatore.
     */
    static ContentValues cv(Contatore contatore) {
        final ContentValues vals = new ContentValues();
        vals.put(CL_CONTATORE, contatore.getNumero());
        vals.put(CL_DATA_CONTATORE, contatore.getData());
        vals.put(CL_SERIE, contatore.getSerie());
        return vals;
    }

    static StringBuilder select() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(TABLE_NAME);
        return sb;
    }

    static Contatore cursor(Cursor cur) {
        return new Contatore(cur.getInt(cur.getColumnIndexOrThrow(ContatoriTable.CL_CONTATORE)),cur.getString(cur.getColumnIndexOrThrow(ContatoriTable.CL_DATA_CONTATORE)),cur.getString(cur.getColumnIndexOrThrow(ContatoriTable.CL_SERIE)));
    }
}
