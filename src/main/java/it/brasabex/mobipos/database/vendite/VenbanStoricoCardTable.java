/*
 * Defines the SQLite schema for card operations recorded against a sale, along with the queries
 * and row mappers that read it. The create script and index statements build the table. select and
 * selectTransmitt produce the query text. cursor turns a row into an ItemStoricoPayedCard, and
 * cursorJs turns a selectTransmitt row into JSON.
 */
package it.brasabex.mobipos.database.vendite;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.cards.payment.ItemStoricoPayedCard;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public interface VenbanStoricoCardTable extends BaseColumns {
    String TABLE_NAME = "tb_venban_storico_card";
    String CL_ID_VENBAN = "id_venban";
    String CL_OPERAZIONE = "operazione";
    String CL_ID_CARD = "id_card";
    String CL_IMPORTO = "importo_operazione";
    String CL_TIPO_CARD = "tipo_card";

    String[] COLUMNS = {_ID, CL_ID_VENBAN, CL_OPERAZIONE, CL_ID_CARD, CL_IMPORTO, CL_TIPO_CARD};

    static String createTableScript() {
        // The placeholders {0} to {6} map in order to the arguments below; amounts are stored as
        // DOUBLE.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} DOUBLE NOT NULL," +
                        "{6} TEXT NOT NULL" +
                        ");",
                TABLE_NAME,_ID,CL_ID_VENBAN,CL_OPERAZIONE,
                CL_ID_CARD,CL_IMPORTO,CL_TIPO_CARD);
    }

    static String[] createIndex(){
        // These plain CREATE INDEX statements run only after the table exists, and only once,
        // because they have no IF NOT EXISTS.
        return new String[]{"CREATE INDEX INDVE048 ON " + TABLE_NAME + "(_id);",
                "CREATE INDEX INDVE049 ON " + TABLE_NAME + "("+CL_ID_VENBAN+");",
                "CREATE INDEX INDVE050 ON " + TABLE_NAME + "("+CL_OPERAZIONE+");",
                "CREATE INDEX INDVE051 ON " + TABLE_NAME + "("+CL_ID_CARD+");",
                "CREATE INDEX INDVE052 ON " + TABLE_NAME + "("+CL_TIPO_CARD+");"};
    }

    /**
     * Reads the amount and operation from the cursor's current row; the sale id comes from the
     * caller, not the row. getColumnIndexOrThrow throws if the query did not select these columns.
     */
    static ItemStoricoPayedCard cursor(Cursor cursor, long idVenban){
        return new ItemStoricoPayedCard(
                idVenban,
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_IMPORTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_OPERAZIONE))
        );
    }

    /**
     * Returns a builder so callers can append WHERE or ORDER BY clauses.
     */
    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Selects exactly the three columns that cursorJs reads, so its cursor can feed that method.
     * The id is a long appended as a number, so it needs no quoting.
     */
    static StringBuilder selectTransmitt(long idVenban){
        return new StringBuilder("SELECT ")
                .append(CL_OPERAZIONE)
                .append(",")
                .append(CL_ID_CARD)
                .append(",")
                .append(CL_IMPORTO)
                .append(" FROM ")
                .append(TABLE_NAME)
                .append(" WHERE ")
                .append(CL_ID_VENBAN)
                .append(" = ")
                .append(idVenban);
    }

    static JSONObject cursorJs(Cursor cursor) throws JSONException {
        JSONObject object = new JSONObject();
        // The JSON keys differ from the column names: id_card becomes idGiftPrepagata and
        // operazione becomes tipo.
        object.put("idGiftPrepagata", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_CARD)));
        object.put("tipo", cursor.getInt(cursor.getColumnIndexOrThrow(CL_OPERAZIONE)));
        object.put("importo", cursor.getDouble(cursor.getColumnIndexOrThrow(CL_IMPORTO)));
        return object;
    }
}
