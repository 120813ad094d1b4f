/*
 * Defines the SQLite table of cloud orders and moves each order between the table, CloudOrdini
 * objects and JSON. createTableScript and createIndex create the table and its indexes. A row read
 * through the select() query can be turned into a CloudOrdini with cursor or into a JSONObject
 * with cursorJson. traduceJson turns such a JSONObject back into a CloudOrdini. All three
 * conversions use the same sixteen column names, and _ID takes part in none of them.
 */
package it.brasabex.mobipos.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.CloudOrdini;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public interface CloudOrdiniTable extends BaseColumns {
    String TABLE_NAME = "tb_ordini_cloud";

    String CL_ID_ORDINE = "id_ordine";
    String CL_TIPO = "tipo";
    String CL_CONTO = "conto";
    String CL_IDTAVOLO = "id_tavolo";
    String CL_PUNTI_USATI_ORDINE = "punti_usati_ordine";
    String CL_DATA_MONTIOR_PROD = "data_monitor_prod";
    String CL_NOMINATIVO_ORDINE = "nominativo_ordine";
    String CL_NOTE = "note";
    String CL_NUMERO = "numero";
    String CL_SOURCE = "source";
    String CL_PAGATO = "pagato";
    String CL_CONSEGNA = "consegna";
    String CL_TIPO_PAGAMENTO = "tipo_pagamento";
    String CL_INDIRIZZO = "indirizzo";
    String CL_EMAIL = "email";
    String CL_PHONE = "phone";

    /**
     * Lists all seventeen columns, but not in the order of the CREATE TABLE placeholders. Code
     * that needs the table layout should use createTableScript.
     */
    String[] COLUMNS = new String[]{_ID, CL_TIPO, CL_ID_ORDINE, CL_CONTO, CL_IDTAVOLO,
            CL_PUNTI_USATI_ORDINE, CL_DATA_MONTIOR_PROD, CL_NOMINATIVO_ORDINE, CL_NOTE,
            CL_TIPO_PAGAMENTO, CL_NUMERO, CL_SOURCE, CL_PAGATO, CL_CONSEGNA, CL_INDIRIZZO,
            CL_EMAIL, CL_PHONE
    };

    /**
     * The placeholders map in argument order. {1} is the autoincrement _ID, {2} to {6} are the
     * integer order, type, bill, table and used-points fields, and {7} to {9} are the text monitor
     * date, name and note. {10} to {12} are payment type, number and source. Paid and delivery
     * ({13}, {14}) default to 0, and address, email and phone ({15} to {17}) default to the empty
     * string.
     */
    static String createTableScript() {
        // MessageFormat turns each '''' into an empty SQL string literal ''
        return MessageFormat.format("CREATE TABLE {0} " +
                        "({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} INTEGER NOT NULL," +
                        "{6} INTEGER NOT NULL," +
                        "{7} TEXT NOT NULL," +
                        "{8} TEXT NOT NULL," +
                        "{9} TEXT NOT NULL," +
                        "{10} INTEGER NOT NULL," +
                        "{11} INTEGER NOT NULL," +
                        "{12} INTEGER NOT NULL," +
                        "{13} INTEGER NOT NULL DEFAULT 0," +
                        "{14} INTEGER NOT NULL DEFAULT 0," +
                        "{15} TEXT NOT NULL DEFAULT ''''," +
                        "{16} TEXT NOT NULL DEFAULT ''''," +
                        "{17} TEXT NOT NULL DEFAULT '''');", TABLE_NAME, _ID,
                CL_ID_ORDINE, CL_TIPO, CL_CONTO, CL_IDTAVOLO,
                CL_PUNTI_USATI_ORDINE, CL_DATA_MONTIOR_PROD, CL_NOMINATIVO_ORDINE,
                CL_NOTE, CL_TIPO_PAGAMENTO, CL_NUMERO, CL_SOURCE, CL_PAGATO, CL_CONSEGNA, CL_INDIRIZZO,
                CL_EMAIL, CL_PHONE);
    }

    /**
     * Names the sixteen data columns explicitly and leaves out _ID. The last column is followed by
     * a space, so "FROM" does not run into it.
     */
    static StringBuilder select() {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT ");
        builder.append(CL_ID_ORDINE).append(",");
        builder.append(CL_TIPO).append(",");
        builder.append(CL_CONTO).append(",");
        builder.append(CL_IDTAVOLO).append(",");
        builder.append(CL_PUNTI_USATI_ORDINE).append(",");
        builder.append(CL_DATA_MONTIOR_PROD).append(",");
        builder.append(CL_NOMINATIVO_ORDINE).append(",");
        builder.append(CL_NOTE).append(",");
        builder.append(CL_TIPO_PAGAMENTO).append(",");
        builder.append(CL_NUMERO).append(",");
        builder.append(CL_SOURCE).append(",");
        builder.append(CL_PAGATO).append(",");
        builder.append(CL_CONSEGNA).append(",");
        builder.append(CL_INDIRIZZO).append(",");
        builder.append(CL_EMAIL).append(",");
        builder.append(CL_PHONE).append(" ");

        builder.append("FROM ").append(TABLE_NAME);

        return builder;
    }

    /**
     * Reads the current row by column name. The constructor takes id_tavolo before conto and email
     * before indirizzo, which differs from the column order, so arguments must be matched by name,
     * not by position.
     */
    static CloudOrdini cursor(Cursor cursor) {
        return new CloudOrdini(cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_ID_ORDINE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_TIPO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_IDTAVOLO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_CONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_PUNTI_USATI_ORDINE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_DATA_MONTIOR_PROD)),
                cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_NOMINATIVO_ORDINE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_NOTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_TIPO_PAGAMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_NUMERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_SOURCE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_PAGATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_CONSEGNA)),
                cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_EMAIL)),
                cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_INDIRIZZO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_PHONE))
        );
    }

    /**
     * Writes each column under a key equal to its column name. The result has the shape
     * traduceJson reads, so a row can travel as JSON and be rebuilt elsewhere.
     */
    static JSONObject cursorJson(Cursor cursor) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("id_ordine", cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_ID_ORDINE)));
        jSONObject.put("tipo", cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_TIPO)));
        jSONObject.put("id_tavolo", cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_IDTAVOLO)));
        jSONObject.put("conto", cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_CONTO)));
        jSONObject.put("punti_usati_ordine", cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_PUNTI_USATI_ORDINE)));
        jSONObject.put("data_monitor_prod", cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_DATA_MONTIOR_PROD)));
        jSONObject.put("nominativo_ordine", cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_NOMINATIVO_ORDINE)));
        jSONObject.put("note", cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_NOTE)));
        jSONObject.put("tipo_pagamento", cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_TIPO_PAGAMENTO)));
        jSONObject.put("numero", cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_NUMERO)));
        jSONObject.put("source", cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_SOURCE)));
        jSONObject.put("pagato", cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_PAGATO)));
        jSONObject.put("consegna", cursor.getInt(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_CONSEGNA)));
        jSONObject.put("indirizzo", cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_INDIRIZZO)));
        jSONObject.put("email", cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_EMAIL)));
        jSONObject.put("phone", cursor.getString(cursor.getColumnIndexOrThrow(CloudOrdiniTable.CL_PHONE)));

        return jSONObject;
    }

    /**
     * Rebuilds a CloudOrdini from a JSONObject. The first thirteen keys are required, and getInt
     * or getString throws JSONException if one is missing. Email, address and phone are optional
     * and default to "", which matches the column defaults.
     */
    static CloudOrdini traduceJson(JSONObject object) throws JSONException {
        return new CloudOrdini(object.getInt("id_ordine"),
                object.getInt("tipo"),
                object.getInt("id_tavolo"),
                object.getInt("conto"),
                object.getInt("punti_usati_ordine"),
                object.getString("data_monitor_prod"),
                object.getString("nominativo_ordine"),
                object.getString("note"),
                object.getInt("tipo_pagamento"),
                object.getInt("numero"),
                object.getInt("source"),
                object.getInt("pagato"),
                object.getInt("consegna"),
                object.optString("email", ""),
                object.optString("indirizzo", ""),
                object.optString("phone", "")
        );
    }

    /**
     * Returns three CREATE INDEX statements, on type, order id and table id, for the caller to run
     * after the table exists.
     */
    static String[] createIndex() {
        String indTipo = "CREATE INDEX INDGE010 ON " + TABLE_NAME + "(" + CL_TIPO + ");";
        String indIdOrdine = "CREATE INDEX INDGE011 ON " + TABLE_NAME + "(" + CL_ID_ORDINE + ");";
        String indIdTavolo = "CREATE INDEX INDGE012 ON " + TABLE_NAME + "(" + CL_IDTAVOLO + ");";

        return new String[]{indTipo, indIdOrdine, indIdTavolo};
    }
}
