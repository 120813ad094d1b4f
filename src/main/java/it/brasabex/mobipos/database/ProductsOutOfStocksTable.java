/*
 * Defines the SQLite table that records an out-of-stock value and its modification time for each
 * product, plus the parameterised insert used to fill it.
 */
package it.brasabex.mobipos.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface ProductsOutOfStocksTable  extends BaseColumns {

    String TABLE_NAME = "tb_products_outofstocks";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_OUTOFSTOCK_PRESA_COMANDA = "outofstock_presa_comanda";
    String CL_MODIFIED_OUTOFSTOCK_PRESA_COMANDA = "modified_outofstock_presa_comanda";

    String[] COLUMNS = {_ID,CL_ID_PRODOTTO, CL_OUTOFSTOCK_PRESA_COMANDA, CL_MODIFIED_OUTOFSTOCK_PRESA_COMANDA};

    static String createTableScript() {

        // All three data columns are NOT NULL with no defaults, so every insert must supply each
        // of them.
        String sql = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER NOT NULL,{3} INTEGER NOT NULL, {4} DATETIME NOT NULL);";
        return MessageFormat.format(sql,
                TABLE_NAME,
                _ID,
                CL_ID_PRODOTTO,
                CL_OUTOFSTOCK_PRESA_COMANDA,
                CL_MODIFIED_OUTOFSTOCK_PRESA_COMANDA
        );
    }

    /**
     * Callers bind, in order, id_prodotto, the out-of-stock value and its modification time; _ID
     * is omitted so AUTOINCREMENT assigns it. This is a plain INSERT and id_prodotto has no unique
     * constraint, so inserting twice for one product adds a second row instead of replacing the
     * first.
     */
    static String createQueryMultiInsert(){
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ");
        sb.append(TABLE_NAME);
        sb.append(" (");
        sb.append(ProductsOutOfStocksTable.CL_ID_PRODOTTO);
        sb.append(",");
        sb.append(ProductsOutOfStocksTable.CL_OUTOFSTOCK_PRESA_COMANDA);
        sb.append(",");
        sb.append(ProductsOutOfStocksTable.CL_MODIFIED_OUTOFSTOCK_PRESA_COMANDA);
        sb.append(") VALUES(?,?,?)");
        return sb.toString();
    }

    static String[] createIndex() {

        return new String[]{
                "CREATE INDEX INDPR041 ON "+TABLE_NAME+"("+CL_ID_PRODOTTO+");",
                "CREATE INDEX INDPR042 ON "+TABLE_NAME+"("+CL_OUTOFSTOCK_PRESA_COMANDA+");",
                "CREATE INDEX INDPR043 ON "+TABLE_NAME+"("+CL_MODIFIED_OUTOFSTOCK_PRESA_COMANDA+");"
        };
    }
}
