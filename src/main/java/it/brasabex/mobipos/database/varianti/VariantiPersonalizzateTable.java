/*
 * Defines the SQLite table for custom variants: description, negativo flag, amount and category,
 * with its CREATE TABLE text and two indexes. Unlike the other variant tables, it has no JSON
 * resync mapping.
 */
package it.brasabex.mobipos.database.varianti;

import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface VariantiPersonalizzateTable extends BaseColumns {
    String TABLE_NAME = "tb_varianti_personalizzate";

    String CL_DESCRIZIONE = "descrizione";
    String CL_IMPORTO = "importo";
    String CL_NEGATIVO = "negativo";
    String CL_ID_CATEGORIA = "id_categoria";

    String[] COLUMNS = new String[]{_ID, CL_DESCRIZIONE, CL_NEGATIVO, CL_IMPORTO, CL_ID_CATEGORIA};

    /**
     * The CL_ constants are declared in a different order from the columns; the numbered
     * placeholders fix the actual column order.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} DOUBLE NOT NULL,{5} INTEGER NOT NULL);",
                TABLE_NAME,        //0
                _ID,               //1
                CL_DESCRIZIONE,    //2
                CL_NEGATIVO,       //3
                CL_IMPORTO,        //4
                CL_ID_CATEGORIA    //5
        );
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVR012 ON " + TABLE_NAME + '(' + _ID + ");",
                "CREATE INDEX INDVR013 ON " + TABLE_NAME + '(' + CL_DESCRIZIONE + ");"
        };
    }
}
