/*
 * Maps fidelity profiles between Gson objects, SQL text and the ProfiloFidelity model.
 * createResyncContentValues fills an insert row from one JSON object and gives optional keys
 * fallbacks, so every NOT NULL column gets a value. createQueryDeleteWhereIdNotIn prunes ids that
 * are missing from a resync array. cursor rebuilds a profile from a row returned by select and
 * joins it with item and calculation lists the caller has already loaded.
 */
package it.brasabex.mobipos.database.fidelity;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.ProfiloFidelityCalcValItem;
import it.brasabex.mobipos.models.cards.fidelity.ProfiloFidelityItem;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;

public interface FidelityProfiliTable extends BaseColumns {
    String TABLE_NAME = "tb_fidelity_profili";
    String CL_DESCRIZIONE = "descrizione";
    String CL_TIPO_RACCOLTA = "tipo_raccolta";
    String CL_PRENDI_PUNTI = "prendi_punti";
    String CL_SPENDI_EURO = "spendi_euro";
    String CL_METODO_APPLICATO = "metodo_applicato";
    String CL_SCONTO_APPLICATO = "sconto_applicato";
    String CL_APPLICA_PROMO = "applica_promo";
    String CL_VENDITA_CORRENTE_RISCATTO_PUNTI = "vendita_corrente_riscatto_punti";
    String CL_PREFIX = "prefix";
    String CL_WALLET = "wallet";
    String CL_STAMPA_NUMERO_CARD = "stampa_numero_card";
    String CL_STAMPA_RIEPILOGO = "stampa_riepilogo_scontrino";
    String CL_SCADENZA = "scadenza";
    String CL_TIPO_UTILIZZO = "tipo_utilizzo";
    String CL_ID_IVA = "id_iva";
    String CL_UTILIZZO_FREQUENZA = "utilizzo_frequenza";
    String CL_SOGLIA_MINIMA_UTILIZZO = "soglia_minima_utilizzo";

    String[] COLUMNS = {
            _ID,
            CL_DESCRIZIONE,
            CL_TIPO_RACCOLTA,
            CL_PRENDI_PUNTI,
            CL_SPENDI_EURO,
            CL_METODO_APPLICATO,
            CL_SCONTO_APPLICATO,
            CL_APPLICA_PROMO,
            CL_VENDITA_CORRENTE_RISCATTO_PUNTI,
            CL_PREFIX,
            CL_WALLET,
            CL_STAMPA_NUMERO_CARD,
            CL_STAMPA_RIEPILOGO,
            CL_SCADENZA,
            CL_TIPO_UTILIZZO,
            CL_ID_IVA,
            CL_UTILIZZO_FREQUENZA,
            CL_SOGLIA_MINIMA_UTILIZZO
    };

    /**
     * The placeholders pair {6} with metodo_applicato, {7} with applica_promo and {8} with
     * sconto_applicato, an order unlike COLUMNS. prefix and utilizzo_frequenza are NOT NULL with
     * no default, so every insert must set them. soglia_minima_utilizzo has INTEGER affinity, so
     * SQLite keeps a fractional threshold such as 12.5 as REAL, and cursor reads it back with
     * getDouble.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER NOT NULL PRIMARY KEY,{2} TEXT NOT NULL,{3} INTEGER NOT NULL DEFAULT 0,{4} INTEGER NOT NULL DEFAULT 0,{5} DOUBLE NOT NULL DEFAULT 0,{6} INTEGER NOT NULL DEFAULT 0,{7} INTEGER NOT NULL DEFAULT 0,{8} DOUBLE NOT NULL DEFAULT 0,{9} INTEGER NOT NULL DEFAULT 0,{10} TEXT NOT NULL,{11} INTEGER NOT NULL DEFAULT 0,{12} INTEGER NOT NULL DEFAULT 0,{13} INTEGER NOT NULL DEFAULT 0,{14} INTEGER NOT NULL DEFAULT 0,{15} INTEGER NOT NULL DEFAULT 0,{16} INTEGER NOT NULL DEFAULT 0,{17} INTEGER NOT NULL,{18} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME, _ID, CL_DESCRIZIONE, CL_TIPO_RACCOLTA, CL_PRENDI_PUNTI, CL_SPENDI_EURO, CL_METODO_APPLICATO, CL_APPLICA_PROMO, CL_SCONTO_APPLICATO, CL_VENDITA_CORRENTE_RISCATTO_PUNTI, CL_PREFIX, CL_WALLET, CL_STAMPA_NUMERO_CARD, CL_STAMPA_RIEPILOGO, CL_SCADENZA, CL_TIPO_UTILIZZO, CL_ID_IVA, CL_UTILIZZO_FREQUENZA, CL_SOGLIA_MINIMA_UTILIZZO);
    }

    /**
     * The first eight keys are required: Gson's get returns null for a missing key, and the getAs
     * call then throws a NullPointerException. The later keys are optional and fall back to 0,
     * false or an empty prefix, which also satisfies the NOT NULL columns.
     */
    static void createResyncContentValues(ContentValues values, JsonObject object) throws Exception {
        values.put(_ID, object.get("id").getAsInt());
        values.put(CL_DESCRIZIONE, object.get("descrizione").getAsString());
        values.put(CL_TIPO_RACCOLTA, object.get("tipo_raccolta").getAsShort());
        values.put(CL_PRENDI_PUNTI, object.get("prendi_punti").getAsShort());
        values.put(CL_SPENDI_EURO, object.get("spendi_euro").getAsDouble());
        values.put(CL_METODO_APPLICATO, object.get("metodo_applicato").getAsShort());
        values.put(CL_APPLICA_PROMO, object.get("applica_promo").getAsShort());
        values.put(CL_SCONTO_APPLICATO, object.get("sconto_applicato").getAsDouble());
        // Each flag becomes a Boolean that is true only when the value is exactly 1, and
        // ContentValues stores it as 1 or 0; for example, "wallet": 2 and a missing key both give
        // 0. has() is also true for an explicit JSON null, and getAsInt on that null throws.
        values.put(CL_VENDITA_CORRENTE_RISCATTO_PUNTI, object.has("vendita_corrente_riscatto_punti") && object.get("vendita_corrente_riscatto_punti").getAsInt() == 1);
        values.put(CL_PREFIX, object.has("prefix") ? object.get("prefix").getAsString() : "");
        values.put(CL_WALLET, object.has("wallet") && object.get("wallet").getAsInt() == 1);
        values.put(CL_STAMPA_NUMERO_CARD, object.has("stampa_numero_card") && object.get("stampa_numero_card").getAsInt() == 1);
        values.put(CL_STAMPA_RIEPILOGO, object.has("stampa_riepilogo_scontrino") && object.get("stampa_riepilogo_scontrino").getAsInt() == 1);
        values.put(CL_SCADENZA, object.has("scadenza") ? object.get("scadenza").getAsInt() : 0);
        values.put(CL_TIPO_UTILIZZO, object.has("tipo_utilizzo") ? object.get("tipo_utilizzo").getAsShort() : 0);
        values.put(CL_ID_IVA, object.has("id_iva") ? object.get("id_iva").getAsInt() : 0);
        values.put(CL_UTILIZZO_FREQUENZA, object.has("utilizzo_frequenza") ? object.get("utilizzo_frequenza").getAsInt() : 0);
        // The ternary promotes the int 0 fallback to double, so an absent key stores 0.0.
        values.put(CL_SOGLIA_MINIMA_UTILIZZO, object.has("soglia_minima_utilizzo") ? object.get("soglia_minima_utilizzo").getAsDouble() : 0);
    }

    /**
     * This prunes like the other fidelity tables but adds a trailing semicolon: every row whose
     * _ID is not among the ids joined by Utils.JSONArrayToJoinString is deleted.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        return new StringBuilder().append("delete from ")
                .append(TABLE_NAME)
                .append(" where ")
                .append(_ID)
                .append(" not in (")
                .append(Utils.JSONArrayToJoinString(array))
                .append(");")
                .toString();
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * The two lists go straight into the ProfiloFidelity constructor, between the redemption flag
     * and prefix; this method does not query them. The cursor must sit on a row that holds every
     * column read, as select() gives, since getColumnIndexOrThrow throws for a missing one. The
     * stored flags come back as int 1 or 0.
     */
    static ProfiloFidelity cursor(Cursor cursor, ArrayList<ProfiloFidelityItem> profiliFidelityItems, ArrayList<ProfiloFidelityCalcValItem> profiliFidelityCalcVals) {
        return new ProfiloFidelity(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO_RACCOLTA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRENDI_PUNTI)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_SPENDI_EURO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_METODO_APPLICATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_APPLICA_PROMO)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_SCONTO_APPLICATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VENDITA_CORRENTE_RISCATTO_PUNTI)),
                profiliFidelityItems,
                profiliFidelityCalcVals,
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PREFIX)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_WALLET)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_NUMERO_CARD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_RIEPILOGO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SCADENZA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO_UTILIZZO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_IVA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_UTILIZZO_FREQUENZA)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_SOGLIA_MINIMA_UTILIZZO))
        );
    }

    /**
     * Each index gets its own statement. These statements assume the table from createTableScript
     * exists and that the names INDF015 to INDF017 are not already in use.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDF015 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDF016 ON " + TABLE_NAME + "(" + CL_TIPO_RACCOLTA + ");",
                "CREATE INDEX INDF017 ON " + TABLE_NAME + "(" + CL_DESCRIZIONE + ");"
        };
    }
}
