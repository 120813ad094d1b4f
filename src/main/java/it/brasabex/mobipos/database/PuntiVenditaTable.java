/*
 * Describes the SQLite table of points of sale, with one settings row per store synced from the
 * server. createResyncContentValues turns each JSON object into ContentValues, filling optional
 * keys with defaults. createQueryDeleteWhereIdNotIn drops stores missing from the received list.
 * select and cursor rebuild PuntoVendita objects. Adding a column means editing the constants, the
 * CREATE TABLE pattern and its argument list, createResyncContentValues and, if the column is
 * read, cursor together with the PuntoVendita constructor order.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;

interface PuntiVenditaTable extends BaseColumns {
    String TABLE_NAME = "tb_puntivendita";
    String CL_DESCRIZIONE = "descrizione";
    String CL_CONDIVIDI_CONTI = "condividi_conti";
    String CL_IP_RETE = "ip_rete";
    String CL_SHARED_AUTH = "shared_auth";
    String CL_SHARED_USERNAME = "shared_username";
    String CL_SHARED_PASSWORD = "shared_password";
    String CL_NUM_CONTI = "num_conti";
    String CL_USA_CONTO = "usa_conto";
    String CL_TIPO_IMPORTAZIONE_CONTI = "tipo_importazione_conti";
    String CL_COUNTRY_ID = "country_id";
    String CL_FLAG_BHF = "flag_bhf";
    String CL_ESTORE = "estore";
    String CL_DESCRIZIONE_SEGUE_TURNO_COMANDA = "descrizione_segue_turno_comanda";
    String CL_STAMPA_TURNO_NO_CONTENUTO = "stampa_turno_no_contenuto";
    String CL_REPORT_TURNO = "stampa_turno_con_riepilogo";
    /**
     * The column "glovo" is filled from the JSON key "deliverect", and listino_deliverect from
     * "listino_deliverect".
     */
    String CL_DELIVERECT = "glovo";
    String CL_ID_LISTINO_DELIVERECT = "listino_deliverect";
    String CL_CONDIVIDI_SALE = "condividi_sale";
    String CL_TIPO_GENERAZIONE_FIDELITY = "tipo_generazione_fidelity";
    String CL_TIPO_GENERAZIONE_FIDELITY_DEFAULT = "tipo_generazione_fidelity_default";
    String CL_LASAGNA_MARKETING = "lasagna_marketing";
    String CL_DESCRIZIONE_ACCONTO = "descrizione_acconto";
    String CL_RICHIESTA_MANCIA = "richiesta_mancia_chiusura_conto";
    String CL_RAGGRUPPA_VARIANTI_SCONTRINO = "raggruppa_varianti_scontrino";
    String CL_SHOW_COPERTI_SALA = "stat_coperti_chiusi_sale";
    /**
     * CL_RICHIESTA_CASHIER_OP maps to the column logout_operatori, which is written and read as a
     * string.
     */
    String CL_RICHIESTA_CASHIER_OP = "logout_operatori";
    String CL_GESTIONE_OPERATORI = "gestione_operatori";
    String CL_MENU_MIX_ARROTONDAMENTO = "menu_mix_arrotondamento";
    String CL_MENU_MIX_VARIANTI = "menu_mix_varianti";

    String[] COLUMNS = {
            _ID,
            CL_DESCRIZIONE,
            CL_CONDIVIDI_CONTI,
            CL_IP_RETE,
            CL_SHARED_AUTH,
            CL_SHARED_USERNAME,
            CL_SHARED_PASSWORD,
            CL_NUM_CONTI,
            CL_USA_CONTO,
            CL_TIPO_IMPORTAZIONE_CONTI,
            CL_COUNTRY_ID,
            CL_FLAG_BHF,
            CL_ESTORE,
            CL_DESCRIZIONE_SEGUE_TURNO_COMANDA,
            CL_STAMPA_TURNO_NO_CONTENUTO,
            CL_REPORT_TURNO,
            CL_DELIVERECT,
            CL_ID_LISTINO_DELIVERECT,
            CL_CONDIVIDI_SALE,
            CL_TIPO_GENERAZIONE_FIDELITY,
            CL_TIPO_GENERAZIONE_FIDELITY_DEFAULT,
            CL_LASAGNA_MARKETING,
            CL_DESCRIZIONE_ACCONTO,
            CL_RICHIESTA_MANCIA,
            CL_RAGGRUPPA_VARIANTI_SCONTRINO,
            CL_SHOW_COPERTI_SALA,
            CL_RICHIESTA_CASHIER_OP,
            CL_MENU_MIX_ARROTONDAMENTO,
            CL_MENU_MIX_VARIANTI
    };

    static String createTableScript() {
        // Placeholders follow the argument list, not the order the constants are declared in: {12}
        // is gestione_operatori, placed before flag_bhf. The six columns from {25} onward carry
        // DEFAULT clauses, so an INSERT that omits them still meets NOT NULL.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} INTEGER NOT NULL,{6} TEXT NOT NULL,{7} TEXT NOT NULL,{8} INTEGER NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL,{11} INTEGER NOT NULL,{12} INTEGER NOT NULL,{13} INTEGER NOT NULL,{14} INTEGER NOT NULL,{15} TEXT NOT NULL,{16} INTEGER NOT NULL,{17} INTEGER NOT NULL,{18} INTEGER NOT NULL,{19} INTEGER NOT NULL,{20} INTEGER NOT NULL,{21} INTEGER NOT NULL,{22} INTEGER NOT NULL,{23} INTEGER NOT NULL,{24} TEXT NOT NULL,{25} INTEGER NOT NULL DEFAULT 0,{26} INTEGER NOT NULL DEFAULT 0,{27} INTEGER NOT NULL DEFAULT 0,{28} TEXT NOT NULL DEFAULT '0000',{29} INTEGER NOT NULL DEFAULT 0,{30} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME, _ID, CL_DESCRIZIONE, CL_CONDIVIDI_CONTI, CL_IP_RETE, CL_SHARED_AUTH, CL_SHARED_USERNAME, CL_SHARED_PASSWORD, CL_NUM_CONTI, CL_USA_CONTO, CL_TIPO_IMPORTAZIONE_CONTI, CL_COUNTRY_ID, CL_GESTIONE_OPERATORI, CL_FLAG_BHF, CL_ESTORE, CL_DESCRIZIONE_SEGUE_TURNO_COMANDA, CL_STAMPA_TURNO_NO_CONTENUTO, CL_REPORT_TURNO, CL_DELIVERECT, CL_ID_LISTINO_DELIVERECT, CL_CONDIVIDI_SALE, CL_TIPO_GENERAZIONE_FIDELITY, CL_TIPO_GENERAZIONE_FIDELITY_DEFAULT, CL_LASAGNA_MARKETING, CL_DESCRIZIONE_ACCONTO, CL_RICHIESTA_MANCIA, CL_RAGGRUPPA_VARIANTI_SCONTRINO, CL_SHOW_COPERTI_SALA, CL_RICHIESTA_CASHIER_OP, CL_MENU_MIX_ARROTONDAMENTO, CL_MENU_MIX_VARIANTI);
    }

    static void createResyncContentValues(ContentValues values, JsonObject obj) throws Exception {
        // Keys read without a has() check (id through stampa_turno_con_riepilogo, except
        // descrizione_segue_turno_comanda) are required. For an absent key obj.get returns null
        // and the chained call throws NullPointerException. Flags sent as 0/1 become Booleans,
        // stored as 1 or 0.
        values.put(_ID, obj.get("id").getAsInt());
        values.put(CL_DESCRIZIONE, obj.get("descrizione").getAsString());
        values.put(CL_CONDIVIDI_CONTI, obj.get("condividi_conti").getAsInt() == 1);
        values.put(CL_IP_RETE, obj.get("ip_rete").getAsString());
        // shared_auth, num_conti and tipo_importazione_conti are narrowed with getAsShort before
        // going into INTEGER columns.
        values.put(CL_SHARED_AUTH, obj.get("shared_auth").getAsShort());
        values.put(CL_SHARED_USERNAME, obj.get("shared_username").getAsString());
        values.put(CL_SHARED_PASSWORD, obj.get("shared_password").getAsString());
        values.put(CL_NUM_CONTI, obj.get("num_conti").getAsShort());
        // usa_conto does not come from the JSON; every resync writes false.
        values.put(CL_USA_CONTO, false);
        values.put(CL_TIPO_IMPORTAZIONE_CONTI, obj.get("tipo_importazione_conti").getAsShort());
        values.put(CL_COUNTRY_ID, obj.get("country_id").getAsInt());
        values.put(CL_GESTIONE_OPERATORI, obj.get("gestione_operatori").getAsInt() == 1);
        values.put(CL_FLAG_BHF, obj.get("flag_bhf").getAsInt() == 1);
        values.put(CL_ESTORE, obj.get("estore").getAsInt() == 1);
        // A missing key stores the label "Turno".
        values.put(CL_DESCRIZIONE_SEGUE_TURNO_COMANDA, obj.has("descrizione_segue_turno_comanda") ? obj.get("descrizione_segue_turno_comanda").getAsString() : "Turno");
        values.put(CL_STAMPA_TURNO_NO_CONTENUTO, obj.get("stampa_turno_no_contenuto").getAsInt() == 1);
        values.put(CL_REPORT_TURNO, obj.get("stampa_turno_con_riepilogo").getAsInt() == 1);
        // From here on every key is checked with has() first, so a missing flag becomes false and
        // a missing number falls back to the literal shown: 5 for both fidelity generation types,
        // 0 for the others.
        values.put(CL_DELIVERECT, obj.has("deliverect") && obj.get("deliverect").getAsInt() == 1);
        values.put(CL_ID_LISTINO_DELIVERECT, obj.has("listino_deliverect") ? obj.get("listino_deliverect").getAsInt() : 0);
        values.put(CL_CONDIVIDI_SALE, obj.has("condividi_sale") && obj.get("condividi_sale").getAsInt() == 1);
        values.put(CL_TIPO_GENERAZIONE_FIDELITY, obj.has("tipo_generazione_fidelity") ? obj.get("tipo_generazione_fidelity").getAsShort() : 5);
        values.put(CL_TIPO_GENERAZIONE_FIDELITY_DEFAULT, obj.has("tipo_generazione_fidelity_default") ? obj.get("tipo_generazione_fidelity_default").getAsShort() : 5);
        values.put(CL_LASAGNA_MARKETING, obj.has("lasagna_marketing") && obj.get("lasagna_marketing").getAsInt() == 1);
        // The acconto label also falls back to "ACCONTO" when the key is present but empty: ""
        // gives "ACCONTO", while any non-empty text is kept as is.
        values.put(CL_DESCRIZIONE_ACCONTO, obj.has("descrizione_acconto") && !obj.get("descrizione_acconto").getAsString().isEmpty() ? obj.get("descrizione_acconto").getAsString() : "ACCONTO");
        values.put(CL_RICHIESTA_MANCIA, obj.has("richiesta_mancia_chiusura_conto") && obj.get("richiesta_mancia_chiusura_conto").getAsInt() == 1);
        values.put(CL_RAGGRUPPA_VARIANTI_SCONTRINO, obj.has("raggruppa_varianti_scontrino") && obj.get("raggruppa_varianti_scontrino").getAsInt() == 1);
        values.put(CL_SHOW_COPERTI_SALA, obj.has("stat_coperti_chiusi_sale") && obj.get("stat_coperti_chiusi_sale").getAsInt() == 1);
        // A missing logout_operatori key stores the string "0000".
        values.put(CL_RICHIESTA_CASHIER_OP, obj.has("logout_operatori") ? obj.get("logout_operatori").getAsString() : "0000");
        values.put(CL_MENU_MIX_ARROTONDAMENTO, obj.has("menu_mix_arrotondamento") ? obj.get("menu_mix_arrotondamento").getAsInt() : 0);
        values.put(CL_MENU_MIX_VARIANTI, obj.has("menu_mix_varianti") ? obj.get("menu_mix_varianti").getAsInt() : 0);
    }

    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        // Every row whose _ID is not in the received array is deleted, leaving only the stores
        // listed in that array.
        return "DELETE FROM " + TABLE_NAME + " WHERE " + _ID + " NOT IN (" + Utils.JSONArrayToJoinString(array) + ")";
    }

    static StringBuilder select() {
        // Selects tb_puntivendita.* rather than *, so a JOIN appended by the caller still returns
        // only this table's columns, which cursor then finds by name.
        return new StringBuilder("SELECT ")
                .append(TABLE_NAME).append(".* ")
                .append("FROM ").append(TABLE_NAME);
    }

    /**
     * Values are looked up by column name and passed in the order of PuntoVendita's constructor;
     * flag columns come back through getInt as 1 or 0. ip_rete, shared_auth, shared_username,
     * shared_password and usa_conto are stored by the resync but not read here.
     */
    static PuntoVendita cursor(Cursor c) {
        PuntoVendita puntoVendita;
        puntoVendita = new PuntoVendita(
                c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                c.getInt(c.getColumnIndexOrThrow(CL_CONDIVIDI_CONTI)),
                c.getInt(c.getColumnIndexOrThrow(CL_NUM_CONTI)),
                c.getInt(c.getColumnIndexOrThrow(CL_TIPO_IMPORTAZIONE_CONTI)),
                c.getInt(c.getColumnIndexOrThrow(CL_COUNTRY_ID)),
                c.getInt(c.getColumnIndexOrThrow(CL_GESTIONE_OPERATORI)),
                c.getInt(c.getColumnIndexOrThrow(CL_FLAG_BHF)),
                c.getInt(c.getColumnIndexOrThrow(CL_ESTORE)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE_SEGUE_TURNO_COMANDA)),
                c.getInt(c.getColumnIndexOrThrow(CL_STAMPA_TURNO_NO_CONTENUTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_REPORT_TURNO)),
                c.getInt(c.getColumnIndexOrThrow(CL_DELIVERECT)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_LISTINO_DELIVERECT)),
                c.getInt(c.getColumnIndexOrThrow(CL_CONDIVIDI_SALE)),
                c.getInt(c.getColumnIndexOrThrow(CL_TIPO_GENERAZIONE_FIDELITY)),
                c.getInt(c.getColumnIndexOrThrow(CL_TIPO_GENERAZIONE_FIDELITY_DEFAULT)),
                c.getInt(c.getColumnIndexOrThrow(CL_LASAGNA_MARKETING)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE_ACCONTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_RICHIESTA_MANCIA)),
                c.getInt(c.getColumnIndexOrThrow(CL_RAGGRUPPA_VARIANTI_SCONTRINO)),
                c.getInt(c.getColumnIndexOrThrow(CL_SHOW_COPERTI_SALA)),
                c.getString(c.getColumnIndexOrThrow(CL_RICHIESTA_CASHIER_OP)),
                c.getInt(c.getColumnIndexOrThrow(CL_MENU_MIX_ARROTONDAMENTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_MENU_MIX_VARIANTI))
        );
        return puntoVendita;
    }

    static String[] createIndex() {
        return new String[]{"CREATE INDEX " + "INDCF004" + " ON " + TABLE_NAME + "(" + _ID + ");"};
    }
}
