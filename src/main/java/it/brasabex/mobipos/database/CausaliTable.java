/*
 * Describes tb_causali, whose rows hold a descrizione, a tipo and an integer paga_prelievo, and
 * turns those rows into Causale models. select gives the base query and cursor reads the current
 * row of its result.
 */
package it.brasabex.mobipos.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.Causale;

import java.text.MessageFormat;

interface CausaliTable extends BaseColumns {
    String TABLE_NAME = "tb_causali";

    String CL_DESCRIZIONE = "descrizione";
    String CL_TIPO = "tipo";
    String CL_PAGA_PRELIEVO = "paga_prelievo";

    String[] COLUMNS = new String[] {_ID, CL_DESCRIZIONE, CL_TIPO};

    static String createTableScript(){
        // paga_prelievo defaults to 0, so an insert that leaves it out still meets NOT NULL;
        // descrizione and tipo have no default and must be supplied.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME, _ID, CL_DESCRIZIONE, CL_TIPO, CL_PAGA_PRELIEVO);
    }

    static StringBuilder select(){
        return new StringBuilder()
                .append("SELECT * FROM ")
                .append(TABLE_NAME);
    }

    static Causale cursor(Cursor c){
        // Columns are looked up by name, so the query's column order does not matter here; tipo is
        // passed before descrizione, the reverse of the table order, and that order must stay
        // matched to the Causale constructor.
        return new Causale(
                c.getLong(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_TIPO)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getInt(c.getColumnIndexOrThrow(CL_PAGA_PRELIEVO))
        );
    }

    static String[] createIndex(){
        String[] query = new String[3];

        query[0] = "CREATE INDEX INDGE007 ON tb_causali(tipo);";
        query[1] = "CREATE INDEX INDGE008 ON tb_causali(descrizione);";
        query[2] = "CREATE INDEX INDGE009 ON tb_causali(paga_prelievo);";

        return query;
    }
}
