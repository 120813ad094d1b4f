/*
 * Defines the table that assigns products to stp comande, with each row linking one product id to
 * one comanda id taken from resync JSON. It also provides a plain select and indexes on both id
 * columns, so lookups work in either direction.
 */
package it.brasabex.mobipos.database.stpcomande;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface StpProdottiTable extends BaseColumns {
    String TABLE_NAME = "tb_stp_prodotti";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_ID_STP_COMANDA = "id_stp_comanda";
    String[] COLUMNS = {_ID, CL_ID_PRODOTTO, CL_ID_STP_COMANDA};

    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ("
                        + "{1} INTEGER PRIMARY KEY,"
                        + "{2} INTEGER NOT NULL,"
                        + "{3} INTEGER NOT NULL"
                        + ");",
                TABLE_NAME,
                _ID,
                CL_ID_PRODOTTO,
                CL_ID_STP_COMANDA);
    }

    /**
     * The row id comes from the JSON "id" because _ID has no AUTOINCREMENT. Any missing key makes
     * Gson's get return null and the call throw.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject jsonObject) throws Exception {
        cv.put(_ID, jsonObject.get("id").getAsInt());
        cv.put(CL_ID_PRODOTTO, jsonObject.get("id_prodotto").getAsInt());
        cv.put(CL_ID_STP_COMANDA, jsonObject.get("id_stp_comanda").getAsInt());
    }

    /**
     * An unqualified select of every column. Callers can append a WHERE clause, for example on
     * id_stp_comanda, which INDST005 indexes.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT ")
                .append("* FROM ")
                .append(TABLE_NAME);
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDST004 ON tb_stp_prodotti(id_prodotto);",
                "CREATE INDEX INDST005 ON tb_stp_prodotti(id_stp_comanda);"
        };
    }

}
