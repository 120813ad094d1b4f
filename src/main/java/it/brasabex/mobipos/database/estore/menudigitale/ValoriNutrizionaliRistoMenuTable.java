/*
 * Defines the SQLite table for nutritional values attached to digital-menu order lines. It gives
 * the column names, the creation script, a mapper from a JSON value object plus caller-supplied
 * order and line ids into ContentValues, a SELECT prefix, a cursor mapper returning
 * OrdineValoreNutrizionale, and the index statements. Rows are written from the payload on resync
 * and read back through select() and cursor(), usually filtered by order or line, which both have
 * indexes.
 */
package it.brasabex.mobipos.database.estore.menudigitale;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface ValoriNutrizionaliRistoMenuTable extends BaseColumns {

    String TABLE_NAME = "tb_valori_nutrizionali_ordini_ristomenu";

    // COLUMNS
    String CL_ID_ORDINE = "id_ordine";
    String CL_ID_RIGA = "id_riga";
    String CL_ID_VALORE_NUTRIZIONALE = "id_valore_nutrizionale";
    String CL_DESCRIZIONE_VALORE_NUTRIZIONALE = "descrizione_valore_nutrizionale";
    String CL_UOM = "uom";
    String CL_VALORE_SINGOLO = "valore_singolo";
    String CL_VALORE_TOTALE = "valore_totale";
    String CL_DECIMALI = "decimali";

    /**
     * All nine column names, in the same order as the CREATE TABLE script.
     */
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

    static String createTableScript() {

        // Ten arguments fill {0}..{9}. The unit of measure is TEXT and both values are DOUBLE;
        // decimali is kept as a separate INTEGER rather than being applied to the stored numbers.
        return MessageFormat.format(
                "CREATE TABLE {0} ("
                        + "{1} INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "{2} INTEGER NOT NULL, "
                        + "{3} INTEGER NOT NULL, "
                        + "{4} INTEGER NOT NULL, "
                        + "{5} TEXT NOT NULL, "
                        + "{6} TEXT NOT NULL, "
                        + "{7} DOUBLE NOT NULL, "
                        + "{8} DOUBLE NOT NULL,"
                        + "{9} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,                                      // 1
                CL_ID_ORDINE,                             // 2
                CL_ID_RIGA,                               // 3
                CL_ID_VALORE_NUTRIZIONALE,                // 4
                CL_DESCRIZIONE_VALORE_NUTRIZIONALE,       // 5
                CL_UOM,                                   // 6
                CL_VALORE_SINGOLO,                        // 7
                CL_VALORE_TOTALE,                         // 8
                CL_DECIMALI                               // 9
        );

    }

    /**
     * The JSON keys differ from the column names: "id" goes to id_valore_nutrizionale, "testo" to
     * the description, "um" to uom, "valore" to valore_singolo and "totale" to valore_totale. _ID
     * is left to AUTOINCREMENT, and every key is required.
     */
    static void createResyncContentValues(ContentValues contentValues, JSONObject obj, long id_ordine, long id_riga) throws Exception {
        contentValues.put(CL_ID_ORDINE, id_ordine);
        contentValues.put(CL_ID_RIGA, id_riga);
        contentValues.put(CL_ID_VALORE_NUTRIZIONALE, obj.getInt("id"));
        contentValues.put(CL_DESCRIZIONE_VALORE_NUTRIZIONALE, obj.getString("testo"));
        contentValues.put(CL_UOM, obj.getString("um"));
        contentValues.put(CL_VALORE_SINGOLO, obj.getDouble("valore"));
        contentValues.put(CL_VALORE_TOTALE, obj.getDouble("totale"));
        contentValues.put(CL_DECIMALI, obj.getInt("decimali"));
    }

    static StringBuilder select() {

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append(TABLE_NAME);

        return builder;

    }

    /**
     * The id given to OrdineValoreNutrizionale is the row's own _ID, not id_valore_nutrizionale,
     * and the order and line ids are not read. The values are returned unrounded, with decimali
     * passed alongside them. The cursor must be positioned on a row.
     */
    static OrdineValoreNutrizionale cursor(Cursor c) {

        int id = c.getInt(c.getColumnIndexOrThrow(ValoriNutrizionaliRistoMenuTable._ID));
        String descrizione = c.getString(c.getColumnIndexOrThrow(ValoriNutrizionaliRistoMenuTable.CL_DESCRIZIONE_VALORE_NUTRIZIONALE));
        String uom = c.getString(c.getColumnIndexOrThrow(ValoriNutrizionaliRistoMenuTable.CL_UOM));
        double valore_singolo = c.getDouble(c.getColumnIndexOrThrow(ValoriNutrizionaliRistoMenuTable.CL_VALORE_SINGOLO));
        double valore_totale = c.getDouble(c.getColumnIndexOrThrow(ValoriNutrizionaliRistoMenuTable.CL_VALORE_TOTALE));
        int decimali = c.getInt(c.getColumnIndexOrThrow(ValoriNutrizionaliRistoMenuTable.CL_DECIMALI));

        return new OrdineValoreNutrizionale(id, descrizione, uom, valore_singolo, valore_totale, decimali);

    }

    /**
     * Indexes the key, the parent order and the parent line, so selects filtered by either parent
     * can use an index.
     */
    static String[] createIndex() {

        return new String[]{
                "CREATE INDEX INDEME013 ON " + ValoriNutrizionaliRistoMenuTable.TABLE_NAME + "(" + ValoriNutrizionaliRistoMenuTable._ID + ");",
                "CREATE INDEX INDEME014 ON " + ValoriNutrizionaliRistoMenuTable.TABLE_NAME + "(" + ValoriNutrizionaliRistoMenuTable.CL_ID_ORDINE + ");",
                "CREATE INDEX INDEME015 ON " + ValoriNutrizionaliRistoMenuTable.TABLE_NAME + "(" + ValoriNutrizionaliRistoMenuTable.CL_ID_RIGA + ");"
        };

    }

}
