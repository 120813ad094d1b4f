/*
 * Stores, for each fidelity profile, the points-per-amount rule of each merchandise category and
 * reads it back as a ProfiloFidelityCalcValItem. Rows arrive as Gson objects through
 * createResyncContentValues, stale ids are pruned with createQueryDeleteWhereIdNotIn, and cursor
 * converts rows fetched with select.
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

public interface FidelityProfiliItemsCategorieTable extends BaseColumns {
    String TABLE_NAME = "tb_fidelity_profili_items_categorie";
    String CL_PRENDI_PUNTI = "prendi_punti";
    String CL_SPENDI_EURO = "spendi_euro";
    String CL_ID_CATEGORIA = "id_categoria_merceologica";
    String CL_ID_PROFILO_FIDELITY = "id_profilo_fidelity";

    String[] COLUMNS = {
            _ID,
            CL_PRENDI_PUNTI,
            CL_SPENDI_EURO,
            CL_ID_CATEGORIA,
            CL_ID_PROFILO_FIDELITY
    };

    /**
     * id_profilo_fidelity is the only column that is NOT NULL with no default, so an insert that
     * omits it fails, while the other columns fall back to 0.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY,{2} INTEGER NOT NULL DEFAULT 0,{3} DOUBLE NOT NULL DEFAULT 0,{4} INTEGER NOT NULL DEFAULT 0,{5} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_PRENDI_PUNTI, CL_SPENDI_EURO, CL_ID_CATEGORIA, CL_ID_PROFILO_FIDELITY);
    }

    /**
     * The JSON key "id_categoria" feeds the column id_categoria_merceologica, and prendi_punti is
     * read through getAsShort before it is stored. A missing key makes get return null and throws
     * a NullPointerException.
     */
    static void createResyncContentValues(ContentValues values, JsonObject object) throws Exception {
        values.put(_ID, object.get("id").getAsInt());
        values.put(CL_PRENDI_PUNTI, object.get("prendi_punti").getAsShort());
        values.put(CL_SPENDI_EURO, object.get("spendi_euro").getAsDouble());
        values.put(CL_ID_CATEGORIA, object.get("id_categoria").getAsInt());
        values.put(CL_ID_PROFILO_FIDELITY, object.get("id_profilo_fidelity").getAsInt());
    }

    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        return "delete from " + TABLE_NAME + " where " + _ID + " not in (" + Utils.JSONArrayToJoinString(array) + ")";
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Arguments go in the order id, points (prendi), euro amount (spendi), category id, and the
     * products table fills the same positions with its value and quantity. The profile id is not
     * read, so any filtering by profile has to be done in the SQL appended to select().
     */
    static ProfiloFidelityCalcValItem cursor(Cursor cursor) {
        return new ProfiloFidelityCalcValItem(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRENDI_PUNTI)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_SPENDI_EURO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_CATEGORIA))
        );
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDF022 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDF023 ON " + TABLE_NAME + "(" + CL_ID_PROFILO_FIDELITY + ");"
        };
    }
}
