/*
 * Maps the menu-section table: SQL for the table and its two indexes, conversion of a server JSON
 * row into ContentValues for resync, and two ways of reading a cursor row back, as an org.json
 * object or as a Sezione model. The column-name constants also serve as the JSON keys, so the sync
 * payload, the table and the export all rely on the same strings.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.products.menu.Sezione;
import it.brasabex.mobipos.models.products.menu.SezioneProdotto;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONObject;

interface SezioniMenuTable extends BaseColumns {
    String TABLE_NAME = "tb_sezioni_menu";

    String CL_ID_MENU = "id_menu";
    String CL_DESCRIZIONE = "descrizione";
    String CL_ORDINAMENTO = "ordinamento";
    String CL_MIN_PRODOTTI = "min_prodotti";
    String CL_MAX_PRODOTTI = "max_prodotti";

    /**
     * Lists every column in the same order as the create script, with _ID first.
     */
    String[] COLUMNS = new String[]{_ID, CL_ID_MENU, CL_DESCRIZIONE, CL_ORDINAMENTO, CL_MIN_PRODOTTI, CL_MAX_PRODOTTI};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL,{6} INTEGER NOT NULL);",
                TABLE_NAME,_ID,CL_ID_MENU,CL_DESCRIZIONE,CL_ORDINAMENTO,CL_MIN_PRODOTTI,CL_MAX_PRODOTTI);
    }

    /**
     * Copies one server row into the given ContentValues. The server id arrives under "id" and is
     * stored as _id, so the local key matches the remote one. A missing key makes Gson's get
     * return null, and the getAs call on it then throws.
     */
    static void createResyncContentValues(ContentValues contentValues, JsonObject jRiga)throws Exception{
        contentValues.put(_ID,jRiga.get("id").getAsInt());
        contentValues.put(CL_ID_MENU,jRiga.get(CL_ID_MENU).getAsInt());
        contentValues.put(CL_DESCRIZIONE,jRiga.get(CL_DESCRIZIONE).getAsString());
        contentValues.put(CL_ORDINAMENTO,jRiga.get(CL_ORDINAMENTO).getAsInt());
        contentValues.put(CL_MAX_PRODOTTI,jRiga.get(CL_MAX_PRODOTTI).getAsShort());
        contentValues.put(CL_MIN_PRODOTTI,jRiga.get(CL_MIN_PRODOTTI).getAsShort());
    }

    /**
     * Reads the current cursor row into JSON keyed by column name, so the id comes out under "_id"
     * rather than the "id" read on resync. The cursor must already be positioned on a row.
     */
    static JSONObject cursorToJSobj(Cursor c)throws Exception{
        JSONObject obj = new JSONObject();
        obj.put(_ID, c.getInt(c.getColumnIndexOrThrow(_ID)));
        obj.put(CL_ID_MENU, c.getInt(c.getColumnIndexOrThrow(CL_ID_MENU)));
        obj.put(CL_DESCRIZIONE, c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        obj.put(CL_ORDINAMENTO, c.getShort(c.getColumnIndexOrThrow(CL_ORDINAMENTO)));
        obj.put(CL_MAX_PRODOTTI, c.getShort(c.getColumnIndexOrThrow(CL_MAX_PRODOTTI)));
        obj.put(CL_MIN_PRODOTTI, c.getShort(c.getColumnIndexOrThrow(CL_MIN_PRODOTTI)));
        return obj;
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Builds a Sezione from the current row together with the two product lists the caller
     * supplies. id_menu is read by neither this method nor the model.
     */
    static Sezione cursor(Cursor c, ArrayList<SezioneProdotto> prodotti, ArrayList<SezioneProdotto> prodottiAggiuntivi){
        return new Sezione(c.getLong(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getInt(c.getColumnIndexOrThrow(CL_ORDINAMENTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_MIN_PRODOTTI)),
                c.getInt(c.getColumnIndexOrThrow(CL_MAX_PRODOTTI)),prodotti,prodottiAggiuntivi);
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDPR057 ON "+TABLE_NAME+"("+CL_ID_MENU+");",
                "CREATE INDEX INDPR058 ON "+TABLE_NAME+"("+CL_ORDINAMENTO+");",
        };
    }
}
