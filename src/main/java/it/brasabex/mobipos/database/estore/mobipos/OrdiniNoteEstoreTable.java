/*
 * Defines the local SQLite table of notes attached to e-store orders through id_ordine. Each note
 * carries a printed flag, and the class supplies the schema, its indexes and a resync mapping from
 * server JSON.
 */
package it.brasabex.mobipos.database.estore.mobipos;

import android.content.ContentValues;
import android.provider.BaseColumns;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface OrdiniNoteEstoreTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_estore_note";

    String CL_ID_ORDINE = "id_ordine";
    String CL_NOTA = "nota";
    String CL_PRINTED = "printed";

    String[] COLUMNS = new String[]{
            _ID,
            CL_ID_ORDINE,
            CL_NOTA,
            CL_PRINTED
    };

    static String createTableScript(){
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_ID_ORDINE,
                CL_NOTA,
                CL_PRINTED
        );
    }

    /**
     * _ID is left out so AUTOINCREMENT assigns it. The text comes from the JSON key "note", and
     * printed starts at 0. A missing key throws JSONException.
     */
    static void createResyncContentValues(ContentValues values, JSONObject o) throws Exception {
        values.put(CL_ID_ORDINE, o.getLong("id_ordine"));
        values.put(CL_NOTA, o.getString("note"));
        values.put(CL_PRINTED, 0);
    }

    /**
     * Uses index numbers 019–022, which are distinct from the other order tables' INDEM names.
     */
    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDEM019 ON "+TABLE_NAME+"("+_ID+");",
                "CREATE INDEX INDEM020 ON "+TABLE_NAME+"("+CL_ID_ORDINE+");",
                "CREATE INDEX INDEM021 ON "+TABLE_NAME+"("+CL_NOTA+");",
                "CREATE INDEX INDEM022 ON "+TABLE_NAME+"("+CL_PRINTED+");"
        };
    }

}
