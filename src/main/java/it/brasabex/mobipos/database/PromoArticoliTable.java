/*
 * Describes the SQLite table that links promotions to articles. Its column constants feed the
 * CREATE TABLE script, the index scripts and the server resync. During a resync,
 * createResyncContentValues copies each incoming JSON object into ContentValues.
 * createQueryDeleteWhereIdNotIn builds a statement that removes rows whose id is not in the
 * received list.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface PromoArticoliTable extends BaseColumns {

    String TABLE_NAME = "tb_promo_articoli";
    String CL_ID_PROMO = "id_promo";
    String CL_ID_ARTICOLO = "id_articolo";
    String CL_PREZZO_OFF = "prezzo_off";
    String CL_PRENDI = "prendi";
    String CL_PAGHI = "paghi";
    String CL_TIPO = "tipo";
    String CL_PERC_SCONTO = "perc_sconto";

    String[] COLUMNS = {_ID, CL_ID_PROMO, CL_ID_ARTICOLO, CL_PREZZO_OFF, CL_PRENDI, CL_PAGHI, CL_TIPO, CL_PERC_SCONTO};

    static String createTableScript() {
        // _ID is declared AUTOINCREMENT, yet the resync writes it explicitly from the JSON "id",
        // so synced rows keep the server's ids; prendi and paghi are stored as DOUBLE, not
        // INTEGER.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} DOUBLE NOT NULL,{5} DOUBLE NOT NULL,{6} DOUBLE NOT NULL,{7} INTEGER NOT NULL,{8} DOUBLE NOT NULL);",
                TABLE_NAME, _ID, CL_ID_PROMO, CL_ID_ARTICOLO, CL_PREZZO_OFF, CL_PRENDI, CL_PAGHI, CL_TIPO, CL_PERC_SCONTO);
    }

    /**
     * Every key is read with obj.get(...), which returns null for an absent key, so a missing
     * field throws NullPointerException; tipo is narrowed with getAsShort before going into its
     * INTEGER column.
     */
    static void createResyncContentValues(ContentValues values, JsonObject obj) throws Exception {
        values.put(_ID, obj.get("id").getAsInt());
        values.put(CL_ID_PROMO, obj.get("id_promo").getAsInt());
        values.put(CL_ID_ARTICOLO, obj.get("id_articolo").getAsInt());
        values.put(CL_PREZZO_OFF, obj.get("prezzo_off").getAsDouble());
        values.put(CL_PRENDI, obj.get("prendi").getAsDouble());
        values.put(CL_PAGHI, obj.get("paghi").getAsDouble());
        values.put(CL_TIPO, obj.get("tipo").getAsShort());
        values.put(CL_PERC_SCONTO, obj.get("perc_sconto").getAsDouble());
    }

    /**
     * Utils.JSONArrayToJoinString supplies the NOT IN list, and every row whose _ID is absent from
     * the received array is deleted.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        return "delete from " + TABLE_NAME + " where " + _ID + " not in (" + Utils.JSONArrayToJoinString(array) + ")";
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX " + "INDPR044" + " ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX " + "INDPR045" + " ON " + TABLE_NAME + "(" + CL_ID_PROMO + ");",
                "CREATE INDEX " + "INDPR046" + " ON " + TABLE_NAME + "(" + CL_ID_ARTICOLO + ");"
        };
    }
}
