/*
 * Keeps the excluded merchandise categories of each fidelity profile in step with JSON.
 * createResyncContentValues turns one Gson object into an insert row, and
 * createQueryDeleteWhereIdNotIn removes rows whose id is absent from a given array.
 */
package it.brasabex.mobipos.database.fidelity;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

public interface FidelityCategorieEscluseTable extends BaseColumns {
    String TABLE_NAME = "tb_fidelity_categorie_escluse";
    String CL_ID_PROFILO_FIDELITY = "id_profilo_fidelity";
    String CL_ID_CATMER = "id_catmer";

    String[] COLUMNS = {
            _ID,
            CL_ID_PROFILO_FIDELITY,
            CL_ID_CATMER
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY,{2} INTEGER NOT NULL DEFAULT 0,{3} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME, _ID, CL_ID_PROFILO_FIDELITY, CL_ID_CATMER);
    }

    /**
     * Unlike an AUTOINCREMENT table, _ID is taken from the JSON "id". Gson's get returns null for
     * a missing key, so any absent field ends in a NullPointerException.
     */
    static void createResyncContentValues(ContentValues values, JsonObject object) throws Exception {
        values.put(_ID, object.get("id").getAsInt());
        values.put(CL_ID_PROFILO_FIDELITY, object.get("id_profilo_fidelity").getAsInt());
        values.put(CL_ID_CATMER, object.get("id_catmer").getAsInt());
    }

    /**
     * The array is joined by Utils.JSONArrayToJoinString and placed verbatim inside NOT IN (...),
     * so every row whose _ID is not listed is deleted.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        return "delete from " + TABLE_NAME + " where " + _ID + " not in (" + Utils.JSONArrayToJoinString(array) + ")";
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDF024 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDF025 ON " + TABLE_NAME + "(" + CL_ID_PROFILO_FIDELITY + ");"
        };
    }
}
