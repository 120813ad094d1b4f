/*
 * Describes the SQLite table that stores print styling for each text section of a comanda. Each
 * row pairs a comanda id with the ordinal of a LayoutTestoStp.TestoValue constant and holds the
 * active, bold, underline, alignment and dimension values. createTableScript and createIndex give
 * the schema statements. createResyncContentValues fills one row from a server JSON object. cursor
 * turns a row fetched through select back into a LayoutTestoStp. Columns are always looked up by
 * name, so the column order of the SELECT does not matter.
 */
package it.brasabex.mobipos.database.stpcomande;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.configurazione.printers.LayoutTestoStp;

import java.text.MessageFormat;

public interface StpTestoLayoutTable extends BaseColumns {
    String TABLE_NAME = "tb_stp_comande_layout";
    String CL_ID_COMANDA = "id_comanda", CL_ID_TESTO = "id_valore_testo", CL_ACTIVE = "active", CL_BOLD = "bold",
            CL_UNDERLINE = "underLine", CL_ALLINEAMENTO = "allineamento", CL_DIMENSION = "dimension";

    /**
     * Same order as the CREATE TABLE columns, with _ID first.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_COMANDA,
            CL_ID_TESTO,
            CL_ACTIVE,
            CL_BOLD,
            CL_UNDERLINE,
            CL_ALLINEAMENTO,
            CL_DIMENSION
    };

    static String createTableScript() {
        // Placeholders {0} to {8} are filled positionally by the arguments below, so a new column
        // needs a placeholder and an argument at the same position. MessageFormat treats a single
        // quote in the pattern as an escape, so none can be written into this text.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} INTEGER NOT NULL,{6} INTEGER NOT NULL,{7} INTEGER NOT NULL,{8} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_COMANDA,
                CL_ID_TESTO,
                CL_ACTIVE,
                CL_BOLD,
                CL_UNDERLINE,
                CL_ALLINEAMENTO,
                CL_DIMENSION);
    }

    /**
     * The query has no WHERE clause, so rows of every comanda come back together.
     */
    static String select() {
        return "SELECT * FROM " + TABLE_NAME;
    }

    /**
     * Reads the section ordinal and the five style values of the current row. _ID and id_comanda
     * are not read, so the result does not carry which comanda it came from. getColumnIndexOrThrow
     * throws IllegalArgumentException if a named column is absent from the cursor.
     */
    static LayoutTestoStp cursor(Cursor cursor) {
        return new LayoutTestoStp(
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_TESTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ACTIVE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_BOLD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_UNDERLINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ALLINEAMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_DIMENSION))
        );
    }

    /**
     * The section is stored by its enum ordinal, so reordering the TestoValue constants changes
     * the meaning of rows already stored. Each case reads five section-specific keys. A missing
     * key makes Gson's get return null, so the chained call throws NullPointerException. A
     * non-numeric value makes getAsInt or getAsShort throw. Both exceptions reach the caller. A
     * constant with no case here leaves the five style columns unset.
     */
    static void createResyncContentValues(ContentValues cv, LayoutTestoStp.TestoValue valore, long id_padre, JsonObject json) throws Exception {
        cv.put(CL_ID_COMANDA, id_padre);
        cv.put(CL_ID_TESTO, valore.ordinal());
        switch (valore) {
            case INTESTAZIONE:
                // Flags become booleans by comparing with 1: a boldIntestazione of 1 gives true,
                // while 0 or 2 both give false. Dimension and alignment are passed through as
                // shorts.
                cv.put(CL_BOLD, json.get("boldIntestazione").getAsInt() == 1);
                cv.put(CL_UNDERLINE, json.get("underlineIntestazione").getAsInt() == 1);
                cv.put(CL_DIMENSION, json.get("salaIntestazioneDimensione").getAsShort());
                cv.put(CL_ALLINEAMENTO, json.get("salaIntestazioneAllineamento").getAsShort());
                cv.put(CL_ACTIVE, json.get("salaIntestazioneAttivo").getAsInt() == 1);
                break;
            case COPERTO:
                cv.put(CL_BOLD, json.get("boldCoperto").getAsInt() == 1);
                cv.put(CL_UNDERLINE, json.get("underlineCoperto").getAsInt() == 1);
                cv.put(CL_DIMENSION, json.get("copertoDimensione").getAsShort());
                cv.put(CL_ALLINEAMENTO, json.get("copertoAllineamento").getAsShort());
                cv.put(CL_ACTIVE, json.get("copertoAttivo").getAsInt() == 1);
                break;
            case PIETANZE:
                cv.put(CL_BOLD, json.get("boldPietanze").getAsInt() == 1);
                cv.put(CL_UNDERLINE, json.get("underlinePietanze").getAsInt() == 1);
                cv.put(CL_DIMENSION, json.get("pietanzeDimensione").getAsShort());
                cv.put(CL_ALLINEAMENTO, json.get("pietanzeAllineamento").getAsShort());
                cv.put(CL_ACTIVE, json.get("pietanzeAttivo").getAsInt() == 1);
                break;
            case VARECOM:
                cv.put(CL_BOLD, json.get("boldVarianti").getAsInt() == 1);
                cv.put(CL_UNDERLINE, json.get("underlineVarianti").getAsInt() == 1);
                cv.put(CL_DIMENSION, json.get("variantiDimensione").getAsShort());
                cv.put(CL_ALLINEAMENTO, json.get("variantiAllineamento").getAsShort());
                cv.put(CL_ACTIVE, json.get("variantiAttivo").getAsInt() == 1);
                break;
            case OPERATORI:
                cv.put(CL_BOLD, json.get("boldOperatore").getAsInt() == 1);
                cv.put(CL_UNDERLINE, json.get("underlineOperatore").getAsInt() == 1);
                cv.put(CL_DIMENSION, json.get("operatoreDimensione").getAsShort());
                cv.put(CL_ALLINEAMENTO, json.get("operatoreAllineamento").getAsShort());
                cv.put(CL_ACTIVE, json.get("operatoreAttivo").getAsInt() == 1);
                break;
            case TURNO:
                cv.put(CL_BOLD, json.get("boldTurno").getAsInt() == 1);
                cv.put(CL_UNDERLINE, json.get("underlineTurno").getAsInt() == 1);
                cv.put(CL_DIMENSION, json.get("turnoDimensione").getAsShort());
                cv.put(CL_ALLINEAMENTO, json.get("turnoAllineamento").getAsShort());
                cv.put(CL_ACTIVE, json.get("turnoAttivo").getAsInt() == 1);
                break;
            case DATAEPEZZI:
                cv.put(CL_BOLD, json.get("boldData").getAsInt() == 1);
                cv.put(CL_UNDERLINE, json.get("underlineData").getAsInt() == 1);
                cv.put(CL_DIMENSION, json.get("dataDimensione").getAsShort());
                cv.put(CL_ALLINEAMENTO, json.get("dataAllineamento").getAsShort());
                cv.put(CL_ACTIVE, json.get("dataAttivo").getAsInt() == 1);
                break;
            case ASPORTO:
                cv.put(CL_BOLD, json.get("boldAsporto").getAsInt() == 1);
                cv.put(CL_UNDERLINE, json.get("underlineAsporto").getAsInt() == 1);
                cv.put(CL_DIMENSION, json.get("asportoDimensione").getAsShort());
                cv.put(CL_ALLINEAMENTO, json.get("asportoAllineamento").getAsShort());
                cv.put(CL_ACTIVE, json.get("asportoAttivo").getAsInt() == 1);
                break;
            case SALAETAV:
                cv.put(CL_BOLD, json.get("boldTavolo").getAsInt() == 1);
                cv.put(CL_UNDERLINE, json.get("underlineTavolo").getAsInt() == 1);
                cv.put(CL_DIMENSION, json.get("salaTavoloDimensione").getAsShort());
                cv.put(CL_ALLINEAMENTO, json.get("salaTavoloAllineamento").getAsShort());
                cv.put(CL_ACTIVE, json.get("salaTavoloAttivo").getAsInt() == 1);
                break;
        }
    }

    /**
     * SQLite index names share one namespace across the whole database, so INDST006 and INDST007
     * cannot be reused by another table's indexes.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDST006 ON " + TABLE_NAME + "(" + CL_ID_COMANDA + ");",
                "CREATE INDEX INDST007 ON " + TABLE_NAME + "(" + CL_ID_TESTO + ");"
        };
    }
}
