package it.brasabex.mobipos.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

/**
 * Split-bill ("alla romana") movements per table and bill number; only the schema and indexes are
 * defined here.
 */
interface MovimentoContoRomanaTable extends BaseColumns {
    //Costanti nomi e colonne

    String TABLE_NAME = "tb_movimenti_conto_romana";

    // Colonne
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_N_CONTO = "nconto";
    String CL_COPERTI_CHIUSI = "coperti_chiusi";
    String CL_TOTALE = "totale";

    //Colonne in array
    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_TAVOLO,
            CL_N_CONTO,
            CL_COPERTI_CHIUSI,
            CL_TOTALE
    };

    /**
     * Query per la creazione della tabella
     *
     * @return query create table
     */
    static String createTableScript() {
        // coperti_chiusi and totale default to 0, so an insert may leave them out.
        final String script = "CREATE TABLE {0}({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL DEFAULT 0,{5} DOUBLE NOT NULL DEFAULT 0);";

        return MessageFormat.format(script, TABLE_NAME, _ID, CL_ID_TAVOLO, CL_N_CONTO, CL_COPERTI_CHIUSI, CL_TOTALE);
    }

    /**
     * Fornisce le query per la creazione degli
     * indici
     *
     * @return query index
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDMV016 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDMV017 ON " + TABLE_NAME + "(" + CL_N_CONTO + ");",
                "CREATE INDEX INDMV018 ON " + TABLE_NAME + "(" + CL_COPERTI_CHIUSI + ");",
                "CREATE INDEX INDMV019 ON " + TABLE_NAME + "(" + CL_ID_TAVOLO + ");"
        };
    }
}
