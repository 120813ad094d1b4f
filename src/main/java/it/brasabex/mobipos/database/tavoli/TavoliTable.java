/*
 * Defines the SQLite table of tavoli rows and converts between those rows, server JSON, Tavolo
 * objects and outgoing JSON. A row mixes two kinds of field. descrizione, forma, id_sala,
 * ordinamento and four optional keys come from the server. stato, num_conti, id_unito_sorgente and
 * id_unito_destinatario are kept locally. createResyncContentValues takes the server fields from
 * JSON and keeps the local ones from an existing Tavolo, while cv builds a row with the local
 * state reset. cursor and cursorJson read rows fetched through select, and
 * createQueryDeleteWhereIdNotIn removes rows not in a given id list.
 */
package it.brasabex.mobipos.database.tavoli;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.tavoli.ContoTavolo;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface TavoliTable extends BaseColumns {
    String TABLE_NAME = "tb_tavoli";
    String CL_DESCRIZIONE = "descrizione", CL_FORMA = "forma", CL_STATO = "stato", CL_ID_SALA = "id_sala",
            CL_NUM_CONTI = "num_conti", CL_ID_UNITO_SORGENTE = "id_unito_sorgente", CL_ID_UNITO_DESTINATARIO = "id_unito_destinatario",
            CL_ORDINAMENTO = "ordinamento", CL_NUM_COPERTI_MAX = "numero_coperti", CL_ID_ZONA = "id_zona",
            CL_SLOW_TIME = "slow_time", CL_SELF_ORDER_MODE = "ordine_mode";

    String[] COLUMNS = new String[]{
            _ID,
            CL_DESCRIZIONE,
            CL_FORMA,
            CL_STATO,
            CL_ID_SALA,
            CL_NUM_CONTI,
            CL_ID_UNITO_SORGENTE,
            CL_ID_UNITO_DESTINATARIO,
            CL_ORDINAMENTO,
            CL_NUM_COPERTI_MAX,
            CL_ID_ZONA,
            CL_SLOW_TIME,
            CL_SELF_ORDER_MODE
    };

    /**
     * Placeholders {0} to {13} match the arguments positionally. The defaults are num_conti 1,
     * ordinamento 99999 and 0 for every other defaulted column. descrizione, forma, stato and
     * id_sala have no default and must be supplied on insert. Although _ID is AUTOINCREMENT, both
     * row builders here put an explicit id, which SQLite accepts.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL,{6} INTEGER NOT NULL DEFAULT 1,{7} INTEGER NOT NULL DEFAULT 0,{8} INTEGER NOT NULL DEFAULT 0,{9} INTEGER NOT NULL DEFAULT 99999,{10} INTEGER NOT NULL DEFAULT 0, {11} INTEGER NOT NULL DEFAULT 0, {12} INTEGER NOT NULL DEFAULT 0, {13} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_FORMA,
                CL_STATO,
                CL_ID_SALA,
                CL_NUM_CONTI,
                CL_ID_UNITO_SORGENTE,
                CL_ID_UNITO_DESTINATARIO,
                CL_ORDINAMENTO,
                CL_NUM_COPERTI_MAX,
                CL_ID_ZONA,
                CL_SLOW_TIME,
                CL_SELF_ORDER_MODE);
    }

    /**
     * The required keys id, descrizione, forma, id_sala and ordinamento throw if missing or of the
     * wrong type. For a missing key, Gson's get returns null and the chained call throws
     * NullPointerException.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject object, Tavolo localTavolo) throws Exception {
        cv.put(_ID, object.get("id").getAsInt());
        cv.put(CL_DESCRIZIONE, object.get("descrizione").getAsString());
        cv.put(CL_FORMA, object.get("forma").getAsShort());
        cv.put(CL_ID_SALA, object.get("id_sala").getAsInt());
        // When a local row exists, its stato, num_conti and merge ids are carried over, so a
        // resync does not reset them. Without one, the values match the fresh state that cv
        // writes: stato 0, num_conti 1 and both merge ids 0.
        if (localTavolo != null) {
            cv.put(CL_STATO, localTavolo.getStato());
            cv.put(CL_NUM_CONTI, localTavolo.getnConto());
            cv.put(CL_ID_UNITO_SORGENTE, localTavolo.getIdUnitoSorgente());
            cv.put(CL_ID_UNITO_DESTINATARIO, localTavolo.getIdUnitoDestinatario());
        } else {
            cv.put(CL_STATO, 0);
            cv.put(CL_NUM_CONTI, 1);
            cv.put(CL_ID_UNITO_SORGENTE, 0);
            cv.put(CL_ID_UNITO_DESTINATARIO, 0);
        }
        cv.put(CL_ORDINAMENTO, object.get("ordinamento").getAsInt());
        // For optional keys, an absent key or a JSON null becomes 0. An object without
        // numero_coperti and one with {"numero_coperti": null} both store 0, while
        // {"numero_coperti": 6} stores 6. has() guards against get returning null, and
        // isJsonNull() guards against getAsInt on JsonNull, which throws.
        cv.put(CL_NUM_COPERTI_MAX, object.has("numero_coperti") && !object.get("numero_coperti").isJsonNull() ? object.get("numero_coperti").getAsInt() : 0);
        cv.put(CL_ID_ZONA, object.has("id_zona") && !object.get("id_zona").isJsonNull() ? object.get("id_zona").getAsInt() : 0);
        cv.put(CL_SLOW_TIME, object.has("slow_time") && !object.get("slow_time").isJsonNull() ? object.get("slow_time").getAsInt() : 0);
        cv.put(CL_SELF_ORDER_MODE, object.has("ordine_mode") && !object.get("ordine_mode").isJsonNull() ? object.get("ordine_mode").getAsInt() : 0);
    }

    /**
     * Builds a row from a Tavolo with forma 0 and fresh local state: stato 0, num_conti 1, merge
     * ids 0, slow_time and ordine_mode 0. numero_coperti is not put, so on insert it takes the
     * column default 0 and on update the stored value stays.
     */
    static ContentValues cv(Tavolo tavolo) {
        ContentValues cv = new ContentValues();
        cv.put(CL_DESCRIZIONE, tavolo.getDescrizione());
        cv.put(_ID, tavolo.getId());
        cv.put(CL_FORMA, 0);
        cv.put(CL_ID_SALA, tavolo.getIdSala());
        cv.put(CL_ID_UNITO_DESTINATARIO, 0);
        cv.put(CL_ID_UNITO_SORGENTE, 0);
        cv.put(CL_NUM_CONTI, 1);
        cv.put(CL_ORDINAMENTO, tavolo.getOrdinamento());
        cv.put(CL_STATO, 0);
        cv.put(CL_ID_ZONA, tavolo.getIdZona());
        cv.put(CL_SLOW_TIME, 0);
        cv.put(CL_SELF_ORDER_MODE, 0);
        return cv;
    }

    /**
     * Removes every row whose _ID is not among the array's values. The list text comes from
     * Utils.JSONArrayToJoinString and is concatenated into the SQL as-is.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray jsonArray) {
        return "delete from " + TABLE_NAME + " where " + _ID + " not in (" + Utils.JSONArrayToJoinString(jsonArray) + ")";
    }

    /**
     * Returned as a StringBuilder so the caller can append a WHERE or ORDER BY clause before
     * running it.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Keys here are PascalCase rather than column names. forma and id_zona are left out, and the
     * caller's array is attached unchanged under AvanzamentoTurno.
     */
    static JSONObject cursorJson(Cursor cursor, JSONArray jsonArray) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("IdTavolo", cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
        obj.put("Descrizione", cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        obj.put("Stato", cursor.getInt(cursor.getColumnIndexOrThrow(CL_STATO)));
        obj.put("IdSala", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_SALA)));
        obj.put("NumeroConti", cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUM_CONTI)));
        obj.put("IdUnitoSorgente", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_UNITO_SORGENTE)));
        obj.put("IdUnitoDestinatario", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_UNITO_DESTINATARIO)));
        obj.put("Ordinamento", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ORDINAMENTO)));
        obj.put("SlowTime", cursor.getInt(cursor.getColumnIndexOrThrow(CL_SLOW_TIME)));
        obj.put("MaxCoperti", cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUM_COPERTI_MAX)));
        obj.put("SelfOrderMode", cursor.getInt(cursor.getColumnIndexOrThrow(CL_SELF_ORDER_MODE)));
        obj.put("AvanzamentoTurno", jsonArray);
        return obj;
    }

    /**
     * Arguments are positional and must follow the Tavolo constructor order, with the caller-built
     * conti list placed after ordinamento. Swapping two int columns would still compile and would
     * silently exchange the fields.
     */
    static Tavolo cursor(Cursor cursor, ArrayList<ContoTavolo> listContoTavolo) {
        return new Tavolo(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FORMA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_SALA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUM_CONTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_UNITO_SORGENTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_UNITO_DESTINATARIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ORDINAMENTO)),
                listContoTavolo,
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUM_COPERTI_MAX)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_ZONA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SLOW_TIME)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SELF_ORDER_MODE))
        );
    }

    /**
     * Index names INDT001 to INDT005 continue in TavoloContiTable from INDT006 onward, because
     * SQLite index names must be unique across the database.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDT001 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDT002 ON " + TABLE_NAME + "(" + CL_ID_SALA + ");",
                "CREATE INDEX INDT003 ON " + TABLE_NAME + "(" + CL_ID_UNITO_SORGENTE + ");",
                "CREATE INDEX INDT004 ON " + TABLE_NAME + "(" + CL_ID_UNITO_DESTINATARIO + ");",
                "CREATE INDEX INDT005 ON " + TABLE_NAME + "(" + CL_NUM_CONTI + ");"
        };
    }
}
