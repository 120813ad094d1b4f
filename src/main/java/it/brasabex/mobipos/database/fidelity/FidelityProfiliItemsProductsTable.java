/*
 * Stores, for each fidelity profile, the rule that pairs a product quantity with a value, and
 * reads each rule back as a ProfiloFidelityCalcValItem. It follows the category table:
 * createTableScript and createIndex build the schema, createResyncContentValues and
 * createQueryDeleteWhereIdNotIn apply a resync, and cursor reads the rows returned by select.
 */
package it.brasabex.mobipos.database.fidelity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.cards.fidelity.ProfiloFidelityCalcValItem;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

public interface FidelityProfiliItemsProductsTable extends BaseColumns {
    String TABLE_NAME = "tb_fidelity_profili_items_prodotti";
    String CL_SPENDI_QTA = "qta";
    String CL_PRENDI_VALORE = "valore";
    String CL_ID_PRODOOTTO = "id_prodotto";
    String CL_ID_PROFILO_FIDELITY = "id_profilo_fidelity";

    String[] COLUMNS = {
            _ID,
            CL_SPENDI_QTA,
            CL_PRENDI_VALORE,
            CL_ID_PRODOOTTO,
            CL_ID_PROFILO_FIDELITY
    };

    /**
     * qta and valore are DOUBLE, so fractional quantities are stored as given. id_profilo_fidelity
     * alone has no default and must always be supplied.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY,{2} DOUBLE NOT NULL DEFAULT 0,{3} DOUBLE NOT NULL DEFAULT 0,{4} INTEGER NOT NULL DEFAULT 0,{5} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_SPENDI_QTA, CL_PRENDI_VALORE, CL_ID_PRODOOTTO, CL_ID_PROFILO_FIDELITY);
    }

    static void createResyncContentValues(ContentValues values, JsonObject object) throws Exception {
        values.put(_ID, object.get("id").getAsInt());
        values.put(CL_SPENDI_QTA, object.get("qta").getAsDouble());
        values.put(CL_PRENDI_VALORE, object.get("valore").getAsDouble());
        values.put(CL_ID_PRODOOTTO, object.get("id_prodotto").getAsInt());
        values.put(CL_ID_PROFILO_FIDELITY, object.get("id_profilo_fidelity").getAsInt());
    }

    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        return "delete from " + TABLE_NAME + " where " + _ID + " not in (" + Utils.JSONArrayToJoinString(array) + ")";
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * valore (the prendi column) is passed before qta (the spendi column), as in the category
     * table where prendi_punti comes before spendi_euro; swapping them would invert the rule. For
     * example, a row with qta 3 and valore 1.5 gives a model with 1.5 in second place and 3 in
     * third.
     */
    static ProfiloFidelityCalcValItem cursor(Cursor cursor) {
        return new ProfiloFidelityCalcValItem(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PRENDI_VALORE)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_SPENDI_QTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PRODOOTTO))
        );
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDF026 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDF027 ON " + TABLE_NAME + "(" + CL_ID_PROFILO_FIDELITY + ");"
        };
    }
}
