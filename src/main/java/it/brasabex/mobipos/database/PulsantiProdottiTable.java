/*
 * Describes the SQLite table of product buttons and fills its rows from two sources.
 * createResyncContentValues copies a server JSON button, while cv builds a default button for a
 * local Prodotto. Both write the same columns except _ID: only the resync sets it, so rows built
 * by cv get an AUTOINCREMENT id on insert.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.products.Prodotto;

import java.text.MessageFormat;

interface PulsantiProdottiTable extends BaseColumns {

    String TABLE_NAME = "tb_pulsanti_prodotti";
    String CL_ID_PRODOTTO = "id_prodotto";
    String CL_TEMPLATE = "template";
    String CL_ORDINAMENTO = "ordinamento";
    String CL_ID_CATEGORIA = "id_categoria";
    String CL_RIGA_VUOTA = "riga_vuota";
    String CL_FOREGROUND_COLOUR = "foreground_colour";
    String CL_TIPO_PERSONALIZZAZIONE = "tipo_personalizzazione";

    String[] COLUMNS = {_ID, CL_ID_PRODOTTO, CL_TEMPLATE, CL_ORDINAMENTO, CL_ID_CATEGORIA, CL_RIGA_VUOTA, CL_FOREGROUND_COLOUR, CL_TIPO_PERSONALIZZAZIONE};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL,{6} INTEGER NOT NULL,{7} TEXT NOT NULL,{8} INTEGER NOT NULL);",
                TABLE_NAME, _ID, CL_ID_PRODOTTO, CL_TEMPLATE, CL_ORDINAMENTO, CL_ID_CATEGORIA, CL_RIGA_VUOTA, CL_FOREGROUND_COLOUR, CL_TIPO_PERSONALIZZAZIONE);
    }

    static void createResyncContentValues(ContentValues values, JsonObject obj) throws Exception {
        values.put(_ID, obj.get("id").getAsInt());
        values.put(CL_ID_PRODOTTO, obj.get("id_prodotto").getAsInt());
        // id_categoria is read as a string although its column is INTEGER; SQLite's integer
        // affinity converts numeric text such as "12" to the integer 12.
        values.put(CL_ID_CATEGORIA, obj.get("id_categoria").getAsString());
        values.put(CL_TEMPLATE, obj.get("template").getAsString());
        values.put(CL_ORDINAMENTO, obj.get("ordinamento").getAsInt());
        values.put(CL_RIGA_VUOTA, obj.get("riga_vuota").getAsInt() == 1);
        values.put(CL_FOREGROUND_COLOUR, obj.get("hex_foreground").getAsString());
        // tipo_personalizzazione is optional in the JSON and falls back to 0, the same value cv
        // writes.
        values.put(CL_TIPO_PERSONALIZZAZIONE, obj.has("tipo_personalizzazione") ? obj.get("tipo_personalizzazione").getAsShort() : 0);
    }

    /**
     * i is the product's zero-based position, and ordinamento stores i + 1, so i = 0 gives order
     * 1. The text colour, template "D", the empty-row flag and the customisation type get fixed
     * defaults. The category comes from getIdRaggruppamentoPulsante.
     */
    static ContentValues cv(Prodotto prodotto, int i) {
        ContentValues values = new ContentValues();
        values.put(CL_ID_PRODOTTO, prodotto.getId());
        values.put(CL_FOREGROUND_COLOUR, "#000000");
        values.put(CL_ID_CATEGORIA, prodotto.getIdRaggruppamentoPulsante());
        values.put(CL_ORDINAMENTO, i + 1);
        values.put(CL_RIGA_VUOTA, false);
        values.put(CL_TEMPLATE, "D");
        values.put(CL_TIPO_PERSONALIZZAZIONE, 0);
        return values;
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX " + "INDPR052" + " ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");",
                "CREATE INDEX " + "INDPR053" + " ON " + TABLE_NAME + "(" + CL_ID_CATEGORIA + ");",
                "CREATE INDEX " + "INDPR054" + " ON " + TABLE_NAME + "(" + CL_ORDINAMENTO + ");"
        };
    }
}
