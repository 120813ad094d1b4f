/*
 * Holds the thresholds of each fidelity profile, each row pairing a reached value with a discount
 * and a prize. Besides the resync helpers, createQueryUpdate copies rows from a tmp_ copy of the
 * table whose points column is named punti_assegnati.
 */
package it.brasabex.mobipos.database.fidelity;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

public interface FidelityProfiliItemsTable extends BaseColumns {
    String TABLE_NAME = "tb_fidelity_profili_items";
    String CL_VAL_RAGGIUNTI = "punti_raggiunti";
    /**
     * This is not a column of this table; it names the source column that createQueryUpdate reads
     * from the tmp_ table.
     */
    String CL_PUNTI_OLD_ASSEGNATI = "punti_assegnati";
    String CL_ID_PROFILO_FIDELITY = "id_profilo_fidelity";
    String CL_SCONTO = "sconto";
    String CL_PREMIO = "premio";

    String[] COLUMNS = {
            _ID,
            CL_VAL_RAGGIUNTI,
            CL_ID_PROFILO_FIDELITY,
            CL_SCONTO,
            CL_PREMIO
    };

    /**
     * The placeholder order differs from COLUMNS: {3} is sconto, {4} is premio and {5} is
     * id_profilo_fidelity, the only column without a default.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY,{2} DOUBLE NOT NULL DEFAULT 0,{3} DOUBLE NOT NULL DEFAULT 0,{4} INTEGER NOT NULL DEFAULT 0,{5} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_VAL_RAGGIUNTI, CL_SCONTO, CL_PREMIO, CL_ID_PROFILO_FIDELITY);
    }

    static void createResyncContentValues(ContentValues values, JsonObject object) throws Exception {
        values.put(_ID, object.get("id").getAsInt());
        values.put(CL_VAL_RAGGIUNTI, object.get("punti_raggiunti").getAsDouble());
        values.put(CL_SCONTO, object.get("sconto").getAsDouble());
        values.put(CL_PREMIO, object.get("premio").getAsInt());
        values.put(CL_ID_PROFILO_FIDELITY, object.get("id_profilo_fidelity").getAsInt());
    }

    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        return "delete from " + TABLE_NAME + " where " + _ID + " not in (" + Utils.JSONArrayToJoinString(array) + ")";
    }

    /**
     * Columns are listed explicitly rather than with *, and a builder is returned so that a WHERE
     * or ORDER BY clause can be appended.
     */
    static StringBuilder select() {
        return new StringBuilder().append("SELECT ")
                .append(_ID)
                .append(",")
                .append(CL_ID_PROFILO_FIDELITY)
                .append(",")
                .append(CL_VAL_RAGGIUNTI)
                .append(",")
                .append(CL_SCONTO)
                .append(",")
                .append(CL_PREMIO)
                .append("  FROM ")
                .append(TABLE_NAME);
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDF018 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDF019 ON " + TABLE_NAME + "(" + CL_ID_PROFILO_FIDELITY + ");",
                "CREATE INDEX INDF020 ON " + TABLE_NAME + "(" + CL_PREMIO + ");",
                "CREATE INDEX INDF021 ON " + TABLE_NAME + "(" + CL_SCONTO + ");"
        };
    }

    /**
     * This INSERT ... SELECT copies every row of tmp_tb_fidelity_profili_items into this table,
     * putting its punti_assegnati into punti_raggiunti. Both tables must exist first. Ids are
     * copied as they are, so a row that already holds one of them makes the insert fail on the
     * primary key.
     */
    static String createQueryUpdate() {
        return "INSERT INTO " + TABLE_NAME + " (" + _ID + "," + CL_ID_PROFILO_FIDELITY + "," + CL_VAL_RAGGIUNTI + "," + CL_SCONTO + "," + CL_PREMIO + ") "
                + "SELECT " + _ID + "," + CL_ID_PROFILO_FIDELITY + "," + CL_PUNTI_OLD_ASSEGNATI + "," + CL_SCONTO + "," + CL_PREMIO + " "
                + "FROM tmp_" + TABLE_NAME;
    }
}
