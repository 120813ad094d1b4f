/*
 * Defines the SQLite link table between menus and products, one row per pair, and fills its
 * ContentValues from a Gson object during resync.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

interface ProductsMenuTable extends BaseColumns {

    String TABLE_NAME = "tb_prodotti_menu";
    String CL_ID_MENU = "id_menu";
    String CL_ID_PRODOTTO = "id_prodotto";
    String[] COLUMNS = {_ID,CL_ID_MENU, CL_ID_PRODOTTO};

    static String createTableScript() {

        String sql = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL);";
        return MessageFormat.format(sql,
                TABLE_NAME,
                _ID,
                CL_ID_MENU,
                CL_ID_PRODOTTO
        );
    }

    /**
     * _ID is set from the incoming "id", so the server key replaces AUTOINCREMENT, and inserting
     * the same id twice conflicts on the primary key. Gson's get returns null for a missing key,
     * so all three keys must be present.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject jobj) throws Exception {

        cv.put(_ID, jobj.get("id").getAsInt());
        cv.put(CL_ID_MENU, jobj.get(CL_ID_MENU).getAsInt());
        cv.put(CL_ID_PRODOTTO, jobj.get(CL_ID_PRODOTTO).getAsInt());

    }

    static String[] createIndex() {

        // No unique constraint covers the menu-product pair, so the same pair can be stored under
        // different ids.
        return new String[]{
                "CREATE INDEX INDPR037 ON "+ TABLE_NAME +"("+CL_ID_MENU+");",
                "CREATE INDEX INDPR038 ON "+ TABLE_NAME +"("+CL_ID_PRODOTTO+");"
        };
    }
}
