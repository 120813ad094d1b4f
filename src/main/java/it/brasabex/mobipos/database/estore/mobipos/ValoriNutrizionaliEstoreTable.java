/*
 * Maps the nutritional values of e-store order lines between JSON, ContentValues, SQL text and the
 * OrdineValoreNutrizionale model. createTableScript builds the table and each statement from
 * createIndex adds an index. createResyncContentValues fills an insert row from one JSON entry
 * plus the order and line ids it belongs to. cursor turns a row read through select back into a
 * model.
 */
package it.brasabex.mobipos.database.estore.mobipos;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface ValoriNutrizionaliEstoreTable extends BaseColumns {
    String TABLE_NAME = "tb_valori_nutrizionali_ordini_estore";
    String CL_ID_ORDINE = "id_ordine";
    String CL_ID_RIGA = "id_riga";
    String CL_ID_VALORE_NUTRIZIONALE = "id_valore_nutrizionale";
    String CL_DESCRIZIONE_VALORE_NUTRIZIONALE = "descrizione_valore_nutrizionale";
    String CL_UOM = "uom";
    String CL_VALORE_SINGOLO = "valore_singolo";
    String CL_VALORE_TOTALE = "valore_totale";
    String CL_DECIMALI = "decimali";

    String[] COLUMNS = {
            _ID,
            CL_ID_ORDINE,
            CL_ID_RIGA,
            CL_ID_VALORE_NUTRIZIONALE,
            CL_DESCRIZIONE_VALORE_NUTRIZIONALE,
            CL_UOM,
            CL_VALORE_SINGOLO,
            CL_VALORE_TOTALE,
            CL_DECIMALI
    };

    /**
     * Placeholders run from {0} for the table and {1} for _ID through {9} for decimali, so the
     * argument order must match the types written in the pattern. Every column except _ID is NOT
     * NULL with no default, so each insert must supply all eight.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER NOT NULL, {3} INTEGER NOT NULL, {4} INTEGER NOT NULL, {5} TEXT NOT NULL, {6} TEXT NOT NULL, {7} DOUBLE NOT NULL, {8} DOUBLE NOT NULL,{9} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_ID_ORDINE, CL_ID_RIGA, CL_ID_VALORE_NUTRIZIONALE, CL_DESCRIZIONE_VALORE_NUTRIZIONALE, CL_UOM, CL_VALORE_SINGOLO, CL_VALORE_TOTALE, CL_DECIMALI);
    }

    /**
     * _ID is left out so SQLite assigns it through AUTOINCREMENT. The org.json getters throw a
     * JSONException when a key is missing or can't be converted, so one incomplete entry aborts
     * the whole call.
     */
    static void createResyncContentValues(ContentValues values, JSONObject object, long id_ordine, long id_riga) throws Exception {
        values.put(CL_ID_ORDINE, id_ordine);
        values.put(CL_ID_RIGA, id_riga);
        values.put(CL_ID_VALORE_NUTRIZIONALE, object.getInt("id"));
        values.put(CL_DESCRIZIONE_VALORE_NUTRIZIONALE, object.getString("testo"));
        values.put(CL_UOM, object.getString("um"));
        values.put(CL_VALORE_SINGOLO, object.getDouble("valore"));
        values.put(CL_VALORE_TOTALE, object.getDouble("totale"));
        values.put(CL_DECIMALI, object.getInt("decimali"));
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * The cursor must sit on a row that includes every column read here, since
     * getColumnIndexOrThrow throws for a missing one. The order, line and nutritional-value ids
     * are not carried into the model.
     */
    static OrdineValoreNutrizionale cursor(Cursor cursor) {
        return new OrdineValoreNutrizionale(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE_VALORE_NUTRIZIONALE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_UOM)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_VALORE_SINGOLO)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_VALORE_TOTALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_DECIMALI))
        );
    }

    /**
     * These statements assume the table from createTableScript already exists, and the index names
     * INDEM015 to INDEM018 must not already be in use.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDEM015 ON " + TABLE_NAME + "(_id);",
                "CREATE INDEX INDEM016 ON " + TABLE_NAME + "(" + CL_ID_ORDINE + ");",
                "CREATE INDEX INDEM017 ON " + TABLE_NAME + "(" + CL_ID_RIGA + ");",
                "CREATE INDEX INDEM018 ON " + TABLE_NAME + "(" + CL_DESCRIZIONE_VALORE_NUTRIZIONALE + ");"
        };
    }
}
