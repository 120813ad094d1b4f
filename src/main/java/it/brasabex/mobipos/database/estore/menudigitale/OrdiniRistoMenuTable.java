/*
 * Stores the headers of digital-menu orders in SQLite. A JSON payload is mapped into ContentValues
 * with the key taken from the payload and both printed flags reset to 0. cursor() rebuilds an
 * OrdineMenuDigitale from a row plus a table, a room and a list of body lines that the caller has
 * already loaded. select() gives the SELECT prefix to append clauses to, and createIndex must run
 * after createTableScript.
 */
package it.brasabex.mobipos.database.estore.menudigitale;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineBodyMenuDigitale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.tavoli.Tavolo;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public interface OrdiniRistoMenuTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_ristomenu";

    // COLUMNS
    String CL_DATA_ORDINE = "data_ordine";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_TOTALE = "totale";
    String CL_TOTALE_NETTO = "totale_netto";
    String CL_TOTALE_SCONTI = "totale_sconti";
    String CL_TOTALE_SERVIZIO = "totale_servizio";
    String CL_TIPO_PAGAMENTO = "tipo_pagamento";
    String CL_ORDINE_MODE = "ordine_mode";
    String CL_SOURCE = "source";
    String CL_LINGUA = "lingua";
    String CL_PIATTAFORMA = "piattaforma";
    /**
     * The column is created with the upper-case name NOTE, while the payload key read for it is
     * the lower-case "note".
     */
    String CL_NOTE = "NOTE";
    String CL_RIFERIMENTO = "riferimento";
    String CL_NUMERO = "numero";
    String CL_CREATED = "created";
    String CL_PRINTED = "printed";
    String CL_PRINTED_COMANDA = "printed_comanda";
    String CL_EMAIL = "email";

    static String createTableScript() {

        // Twenty arguments fill {0}..{19} with no slot comments, so insert any new column at the
        // same position in both the pattern and the argument list. {1} has no AUTOINCREMENT here;
        // the key always comes from the payload "id".
        return MessageFormat.format(
                "CREATE TABLE {0} ("
                        + "{1} INTEGER PRIMARY KEY,"
                        + "{2} DATETIME NOT NULL,"
                        + "{3} INTEGER NOT NULL,"
                        + "{4} DOUBLE NOT NULL,"
                        + "{5} DOUBLE NOT NULL,"
                        + "{6} DOUBLE NOT NULL,"
                        + "{7} DOUBLE NOT NULL,"
                        + "{8} INTEGER NOT NULL,"
                        + "{9} INTEGER NOT NULL,"
                        + "{10} INTEGER NOT NULL,"
                        + "{11} TEXT NOT NULL,"
                        + "{12} INTEGER NOT NULL,"
                        + "{13} TEXT NOT NULL,"
                        + "{14} TEXT NOT NULL,"
                        + "{15} INTEGER NOT NULL,"
                        + "{16} DATETIME NOT NULL,"
                        + "{17} INTEGER NOT NULL,"
                        + "{18} INTEGER NOT NULL,"
                        + "{19} TEXT NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_DATA_ORDINE,
                CL_ID_TAVOLO,
                CL_TOTALE,
                CL_TOTALE_NETTO,
                CL_TOTALE_SCONTI,
                CL_TOTALE_SERVIZIO,
                CL_TIPO_PAGAMENTO,
                CL_ORDINE_MODE,
                CL_SOURCE,
                CL_LINGUA,
                CL_PIATTAFORMA,
                CL_NOTE,
                CL_RIFERIMENTO,
                CL_NUMERO,
                CL_CREATED,
                CL_PRINTED,
                CL_PRINTED_COMANDA,
                CL_EMAIL
        );

    }

    /**
     * Every key except "email" is required, and a missing one throws a JSONException. printed and
     * printed_comanda are forced to 0, so any row written from this payload starts as not printed,
     * whatever was stored before.
     */
    static void createResyncContentValues(ContentValues contentValues, JSONObject obj) throws Exception {
        contentValues.put(_ID, obj.getLong("id"));
        contentValues.put(CL_DATA_ORDINE, obj.getString("data_ordine"));
        contentValues.put(CL_ID_TAVOLO, obj.getInt("id_tavolo"));
        contentValues.put(CL_TOTALE, obj.getDouble("totale"));
        contentValues.put(CL_TOTALE_NETTO, obj.getDouble("totale_netto"));
        contentValues.put(CL_TOTALE_SCONTI, obj.getDouble("totale_sconti"));
        contentValues.put(CL_TOTALE_SERVIZIO, obj.getDouble("totale_servizio"));
        contentValues.put(CL_TIPO_PAGAMENTO, obj.getInt("tipo_pagamento"));
        contentValues.put(CL_ORDINE_MODE, obj.getInt("ordine_mode"));
        contentValues.put(CL_SOURCE, obj.getInt("source"));
        contentValues.put(CL_LINGUA, obj.getString("lingua"));
        contentValues.put(CL_PIATTAFORMA, obj.getInt("piattaforma"));
        contentValues.put(CL_NOTE, obj.getString("note"));
        contentValues.put(CL_RIFERIMENTO, obj.getString("riferimento"));
        contentValues.put(CL_NUMERO, obj.getInt("numero"));
        contentValues.put(CL_CREATED, obj.getString("created"));
        // email is optional. An empty string is stored when the key is absent, which keeps the NOT
        // NULL constraint satisfied.
        contentValues.put(CL_EMAIL, obj.has("email") ? obj.getString("email") : "");
        contentValues.put(CL_PRINTED, 0);
        contentValues.put(CL_PRINTED_COMANDA, 0);
    }

    /**
     * A bare SELECT over all columns; the caller appends filters such as on source or printed,
     * which are indexed.
     */
    static StringBuilder select() {

        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append(TABLE_NAME);

        return builder;

    }

    /**
     * The table, room and body lines come from the caller; the id_tavolo column is not read here.
     * The cursor must be positioned on a row.
     */
    static OrdineMenuDigitale cursor(Cursor c, Tavolo tavoloOrdine, Sala salaOrdine, ArrayList<OrdineBodyMenuDigitale> mOrdineBody) {

        long id_ordine = c.getLong(c.getColumnIndexOrThrow(OrdiniRistoMenuTable._ID));
        String dataOrdine = c.getString(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_DATA_ORDINE));
        // When source is 20, the table is dropped even if the caller passed one.
        Tavolo tavolo = c.getInt(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_SOURCE)) == 20 ? null : tavoloOrdine;
        // The room is kept only when source is not 20 and a table was passed. For example, source
        // 5 with tavoloOrdine null gives a null room even if salaOrdine is set, while source 5
        // with both set keeps both.
        Sala sala = c.getInt(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_SOURCE)) == 20 || tavoloOrdine == null ? null : salaOrdine;
        double totale = c.getDouble(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_TOTALE));
        double totale_netto = c.getDouble(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_TOTALE_NETTO));
        double totale_sconti = c.getDouble(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_TOTALE_SCONTI));
        double totale_servizio = c.getDouble(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_TOTALE_SERVIZIO));
        int tipoPagamento = c.getInt(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_TIPO_PAGAMENTO));
        int ordine_mode = c.getInt(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_ORDINE_MODE));
        int source = c.getInt(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_SOURCE));
        int piattaforma = c.getInt(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_PIATTAFORMA));
        int numero = c.getInt(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_NUMERO));
        String lingua = c.getString(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_LINGUA));
        String note = c.getString(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_NOTE));
        String riferimento = c.getString(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_RIFERIMENTO));
        int printed = c.getInt(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_PRINTED));
        int printed_comanda = c.getInt(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_PRINTED_COMANDA));
        String email = c.getString(c.getColumnIndexOrThrow(OrdiniRistoMenuTable.CL_EMAIL));

        // The literal 10 is passed as the twentieth argument as-is; it is not read from the row.
        return new OrdineMenuDigitale(id_ordine, dataOrdine, tavolo, sala, totale, totale_netto, totale_sconti, totale_servizio, tipoPagamento, ordine_mode,
                source, piattaforma, numero, lingua, note, riferimento, printed, printed_comanda, mOrdineBody, 10, email);

    }

    /**
     * Six indexes on the key, the table, the payment type, the source, the printed flag and email.
     */
    static String[] createIndex() {

        return new String[]{
                "CREATE INDEX INDEME001 ON " + OrdiniRistoMenuTable.TABLE_NAME + "(" + OrdiniRistoMenuTable._ID + ");",
                "CREATE INDEX INDEME002 ON " + OrdiniRistoMenuTable.TABLE_NAME + "(" + OrdiniRistoMenuTable.CL_ID_TAVOLO + ");",
                "CREATE INDEX INDEME003 ON " + OrdiniRistoMenuTable.TABLE_NAME + "(" + OrdiniRistoMenuTable.CL_TIPO_PAGAMENTO + ");",
                "CREATE INDEX INDEME004 ON " + OrdiniRistoMenuTable.TABLE_NAME + "(" + OrdiniRistoMenuTable.CL_SOURCE + ");",
                "CREATE INDEX INDEME005 ON " + OrdiniRistoMenuTable.TABLE_NAME + "(" + OrdiniRistoMenuTable.CL_PRINTED + ");",
                "CREATE INDEX INDEME006 ON " + OrdiniRistoMenuTable.TABLE_NAME + "(" + OrdiniRistoMenuTable.CL_EMAIL + ");"
        };

    }

}
