/*
 * Keeps per-client destination rows, linked by id_cliente. Server JSON and Destinazione objects
 * both become ContentValues, through createResyncContentValues and cv respectively; cursor
 * rebuilds a Destinazione from a row. Both writers stamp created and modified with
 * DateController.internToday() at write time. cursor reads neither timestamp, nor id_cliente.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.customer.Destinazione;
import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

interface DestinazioniClientiTable extends BaseColumns {
    String TABLE_NAME = "tb_destinazioni_clienti";
    String CL_ID_CLIENTE = "id_cliente";
    String CL_RAGIONE_SOCIALE = "ragione_sociale";
    String CL_INDIRIZZO = "indirizzo";
    String CL_CAP = "cap";
    String CL_PROVINCIA = "provincia";
    String CL_CITTA = "city";
    String CL_NOTE = "note";
    String CL_PREDEFINITO = "predefinito";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";

    String[] COLUMNS = {_ID, CL_ID_CLIENTE, CL_RAGIONE_SOCIALE, CL_INDIRIZZO, CL_CAP, CL_PROVINCIA, CL_CITTA, CL_NOTE, CL_PREDEFINITO, CL_CREATED, CL_MODIFIED};

    static String createTableScript() {
        // No column is declared PRIMARY KEY or UNIQUE, so the table itself accepts repeated _ID
        // values. _ID is NOT NULL with no default or autoincrement, so every insert must supply
        // it.
        final MessageFormat schemaCreator = new MessageFormat("CREATE TABLE {0} ({1} INTEGER NOT NULL,{2} INTEGER NOT NULL, {3} TEXT NOT NULL,{4} TEXT NOT NULL, {5} TEXT NOT NULL, {6} TEXT NOT NULL, {7} TEXT NOT NULL,{8} TEXT NOT NULL,{9} INTEGER NOT NULL DEFAULT 0, {10} DATETIME NOT NULL, {11} DATETIME NOT NULL);");
        // Twelve arguments fill {0} to {11}; predefinito is the only column with a default, which
        // is 0.
        return schemaCreator.format(new Object[]{TABLE_NAME, _ID, CL_ID_CLIENTE, CL_RAGIONE_SOCIALE, CL_INDIRIZZO, CL_CAP, CL_PROVINCIA, CL_CITTA, CL_NOTE, CL_PREDEFINITO, CL_CREATED, CL_MODIFIED});
    }
    static void createResyncContentValues(ContentValues cv, JsonObject obj, long id_cliente) throws Exception {
        // The id is read as a string and put into an INTEGER column, where SQLite's integer
        // affinity stores numeric text such as "12" as the number 12.
        cv.put(_ID, obj.get("id").getAsString());
        // id_cliente comes from the caller, not from the JSON record.
        cv.put(CL_ID_CLIENTE, id_cliente);
        cv.put(CL_RAGIONE_SOCIALE,obj.get(CL_RAGIONE_SOCIALE).getAsString());
        cv.put(CL_INDIRIZZO,obj.get(CL_INDIRIZZO).getAsString());
        cv.put(CL_CAP,obj.get(CL_CAP).getAsString());
        cv.put(CL_PROVINCIA,obj.get(CL_PROVINCIA).getAsString());
        cv.put(CL_CITTA,obj.get(CL_CITTA).getAsString());
        cv.put(CL_NOTE,obj.get(CL_NOTE).getAsString());
        cv.put(CL_PREDEFINITO,obj.get(CL_PREDEFINITO).getAsShort());
        // Both timestamps are set to today on every resync, so created does not keep its first
        // value when a row is rewritten.
        cv.put(CL_CREATED,DateController.internToday());
        cv.put(CL_MODIFIED,DateController.internToday());
    }

    static StringBuilder select() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(TABLE_NAME);

        return sb;
    }


    static Destinazione cursor(Cursor cur) {

        return new Destinazione(
                cur.getInt(cur.getColumnIndexOrThrow(_ID)),
                cur.getShort(cur.getColumnIndexOrThrow(CL_PREDEFINITO)) == 1,
                cur.getString(cur.getColumnIndexOrThrow(CL_RAGIONE_SOCIALE)),
                cur.getString(cur.getColumnIndexOrThrow(CL_INDIRIZZO)),
                cur.getString(cur.getColumnIndexOrThrow(CL_CAP)),
                cur.getString(cur.getColumnIndexOrThrow(CL_PROVINCIA)),
                cur.getString(cur.getColumnIndexOrThrow(CL_CITTA)),
                cur.getString(cur.getColumnIndexOrThrow(CL_NOTE))
        );
    }

    static ContentValues cv(long idCliente, Destinazione destinazione) {
        final ContentValues vals = new ContentValues();
        vals.put(CL_ID_CLIENTE, idCliente);
        vals.put(_ID, destinazione.getId());
        vals.put(CL_RAGIONE_SOCIALE, destinazione.getDescrizione());
        vals.put(CL_INDIRIZZO, destinazione.getIndirizzo());
        vals.put(CL_CAP, destinazione.getCap());
        vals.put(CL_PROVINCIA, destinazione.getProvincia());
        vals.put(CL_CITTA,destinazione.getCitta());
        vals.put(CL_NOTE, destinazione.getNote());
        // Writing 1 or 0 lets cursor's comparison with 1 read the boolean back unchanged.
        vals.put(CL_PREDEFINITO, destinazione.isPredefinito() ? 1 : 0);
        vals.put(CL_MODIFIED, DateController.internToday());
        vals.put(CL_CREATED, DateController.internToday());
        return vals;
    }
}
