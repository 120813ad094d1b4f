/*
 * Defines the SQLite table for communications synced from the server. It has a creation script, a
 * mapper from a server JSON record to ContentValues, and a delete that drops rows whose ids the
 * server no longer lists. The server's id is the primary key, so both resync and delete key on it.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface ComunicazioniTable extends BaseColumns {

    String TABLE_NAME = "tb_comunicazioni";
    String CL_TITOLO = "titolo";
    String CL_DESCRIZIONE = "descrizione";
    String CL_DATA_VISUALIZZAZIONE = "data_visualizzazione";

    String[] COLUMNS = {_ID, CL_TITOLO, CL_DESCRIZIONE, CL_DATA_VISUALIZZAZIONE};

    static String createTableScript() {
        // Every argument is a string, and the pattern has no apostrophes, so MessageFormat
        // substitutes the names verbatim.
        final MessageFormat schemaCreator = new MessageFormat("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY NOT NULL,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL);");
        return schemaCreator.format(new Object[]{TABLE_NAME, _ID, CL_TITOLO, CL_DESCRIZIONE, CL_DATA_VISUALIZZAZIONE});

    }

    static void createResyncContentValues(ContentValues cv, JsonObject comunicazioni) throws Exception {
        cv.put(_ID, comunicazioni.get("id").getAsInt());
        cv.put(CL_TITOLO, comunicazioni.get(CL_TITOLO).getAsString());
        cv.put(CL_DESCRIZIONE, comunicazioni.get(CL_DESCRIZIONE).getAsString());
        cv.put(CL_DATA_VISUALIZZAZIONE, comunicazioni.get(CL_DATA_VISUALIZZAZIONE).getAsString());

    }

    /**
     * The ids are spliced into the SQL text as Utils.JSONArrayToJoinString joins them, so the
     * result is a finished statement with no placeholders to bind.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        return "delete from " + TABLE_NAME +
                " where " + _ID +
                " not in (" + Utils.JSONArrayToJoinString(array) + ")";
    }
}
