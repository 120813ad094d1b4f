/*
 * Holds the SQL for a link table between categories and a preparazione code entry, plus the
 * mapping from a category JSON record to one link row.
 */
package it.brasabex.mobipos.database.eliminacode;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

public interface PreparazioneCodeCategorieTable extends BaseColumns {

    String TABLE_NAME = "tb_preparazione_code_categorie";

    String CL_ID_CATEGORIE = "id_categorie";
    String CL_ID_PUNTI_PREPARAZIONE = "id_preparazione_code";


    String[] COLUMNS = {
            _ID,
            CL_ID_CATEGORIE,
            CL_ID_PUNTI_PREPARAZIONE,
    };


    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_ID_CATEGORIE, CL_ID_PUNTI_PREPARAZIONE
        );
    }

    /**
     * _ID is left out, so SQLite assigns it as the rowid; the JSON's id is the category id and the
     * parent id comes from the caller.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject objectMobiPOS, long idPreparazioneCode) throws Exception {
        cv.put(CL_ID_CATEGORIE, objectMobiPOS.get("id").getAsInt());
        cv.put(CL_ID_PUNTI_PREPARAZIONE, idPreparazioneCode);
    }

    /**
     * Index names share one namespace per database; these continue the INDEP numbering after
     * EliminaCodeTable's INDEP001.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDEP002 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDEP003 ON " + TABLE_NAME + "(" + CL_ID_CATEGORIE + ");",
                "CREATE INDEX INDEP004 ON " + TABLE_NAME + "(" + CL_ID_PUNTI_PREPARAZIONE + ");"
        };
    }
}
