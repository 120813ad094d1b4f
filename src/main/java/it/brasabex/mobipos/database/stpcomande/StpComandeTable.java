/*
 * Defines the printer-station table for stp comande and maps it both ways: resync JSON becomes
 * ContentValues, and cursor rows become StpComanda objects. createResyncContentValues handles a
 * normal station record. createResyncContentValuesPreconto builds a synthetic "Preconto" row with
 * an id chosen by the caller. cursor reads rows fetched with select and looks columns up by name.
 * The CREATE script, COLUMNS and both JSON mappings cover the same twenty columns and must be kept
 * in step.
 */
package it.brasabex.mobipos.database.stpcomande;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.configurazione.printers.LayoutTestoStp;
import it.brasabex.mobipos.models.model.ModelloBasePrinter;
import it.brasabex.mobipos.models.model.ModelloComanda;
import it.brasabex.mobipos.models.model.ModelloPreconto;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;

public interface StpComandeTable extends BaseColumns {
    String TABLE_NAME = "tb_stp_comande";
    String CL_DESCRIZIONE = "descrizione";
    String CL_ID_MODELLO_COMANDA = "id_modello_comanda";
    String CL_IP_ADDRESS = "ip_address";
    String CL_ID_PUNTO_CASSA = "id_punto_cassa";
    String CL_REPORT_TYPE = "report_type";
    /**
     * The column keeps its place in the schema and is filled during resync, but cursor never reads
     * it.
     */
    String CL_TEXT_SIZE_NOT_USED = "text_size";
    String CL_BEEP = "beep";
    String CL_COPIE = "copie";
    String CL_TURNO_NEL_RIEPILOGO = "turno_riepilogo";
    String CL_RIGA_VUOTA = "riga_vuota";
    String CL_TOTALE_PEZZI = "totale_pezzi";
    String CL_RAGGRUPPA_MOVIMENTI = "raggruppa_movimenti";
    String CL_STAMPA_PREZZI = "stampa_prezzi";
    String CL_SPACE_START = "space_start";
    String CL_SPACE_END = "space_end";
    String CL_IMAGE_INTESTAZIONE = "image_id_intestazione";
    String CL_IMAGE_PIEPAGINA = "image_id_pie_pagina";
    String CL_STAMPA_NUMERO_COMANDA = "stampaNumeroComanda";
    String CL_TIPO_RIEPILOGO = "tipo_riepilogo";

    /**
     * Same order as the placeholders {1} to {20} in createTableScript.
     */
    String[] COLUMNS = {
            _ID,
            CL_DESCRIZIONE,
            CL_ID_MODELLO_COMANDA,
            CL_IP_ADDRESS,
            CL_ID_PUNTO_CASSA,
            CL_REPORT_TYPE,
            CL_TEXT_SIZE_NOT_USED,
            CL_BEEP,
            CL_COPIE,
            CL_TURNO_NEL_RIEPILOGO,
            CL_RIGA_VUOTA,
            CL_TOTALE_PEZZI,
            CL_RAGGRUPPA_MOVIMENTI,
            CL_STAMPA_PREZZI,
            CL_SPACE_START,
            CL_SPACE_END,
            CL_IMAGE_INTESTAZIONE,
            CL_IMAGE_PIEPAGINA,
            CL_STAMPA_NUMERO_COMANDA,
            CL_TIPO_RIEPILOGO
    };

    /**
     * _ID has no AUTOINCREMENT, so ids come from the resync JSON or from the caller. Columns {10}
     * to {20} default to 0, so an insert that leaves one out still meets NOT NULL. An example is
     * stampaNumeroComanda when the JSON has no layout. MessageFormat only substitutes the names
     * here, and the template holds no quote characters, which MessageFormat would treat specially.
     */
    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ("
                        + "{1} INTEGER PRIMARY KEY,"
                        + "{2} TEXT NOT NULL,"
                        + "{3} INTEGER NOT NULL,"
                        + "{4} TEXT NOT NULL,"
                        + "{5} INTEGER NOT NULL,"
                        + "{6} INTEGER NOT NULL,"
                        + "{7} INTEGER NOT NULL,"
                        + "{8} INTEGER NOT NULL,"
                        + "{9} INTEGER NOT NULL,"
                        + "{10} INTEGER NOT NULL DEFAULT 0, "
                        + "{11} INTEGER NOT NULL DEFAULT 0, "
                        + "{12} INTEGER NOT NULL DEFAULT 0, "
                        + "{13} INTEGER NOT NULL DEFAULT 0, "
                        + "{14} INTEGER NOT NULL DEFAULT 0, "
                        + "{15} INTEGER NOT NULL DEFAULT 0, "
                        + "{16} INTEGER NOT NULL DEFAULT 0, "
                        + "{17} INTEGER NOT NULL DEFAULT 0, "
                        + "{18} INTEGER NOT NULL DEFAULT 0 ,"
                        + "{19} INTEGER NOT NULL DEFAULT 0, "
                        + "{20} INTEGER NOT NULL DEFAULT 0 "
                        + ");",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_ID_MODELLO_COMANDA,
                CL_IP_ADDRESS,
                CL_ID_PUNTO_CASSA,
                CL_REPORT_TYPE,
                CL_TEXT_SIZE_NOT_USED,
                CL_BEEP,
                CL_COPIE,
                CL_TURNO_NEL_RIEPILOGO,
                CL_RIGA_VUOTA,
                CL_TOTALE_PEZZI,
                CL_RAGGRUPPA_MOVIMENTI,
                CL_STAMPA_PREZZI,
                CL_SPACE_START,
                CL_SPACE_END,
                CL_IMAGE_INTESTAZIONE,
                CL_IMAGE_PIEPAGINA,
                CL_STAMPA_NUMERO_COMANDA,
                CL_TIPO_RIEPILOGO);
    }

    /**
     * Selects every column with the table prefix. Because it returns a StringBuilder, joins or a
     * WHERE clause can be appended before the query runs.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT ")
                .append(TABLE_NAME).append(".*")
                .append(" FROM ")
                .append(TABLE_NAME);
    }

    /**
     * Picks the model source from the first argument. Only a value equal to PRECONTO's tipo loads
     * from ModelloPreconto; any other value loads from ModelloComanda.
     */
    private static ModelloBasePrinter getModelloBaseByID(int typeComanda, int idModelloComanda) {
        if (typeComanda == StpComanda.TypeComanda.PRECONTO.getTipo())
            return ModelloPreconto.getModelloByID(idModelloComanda);
        return ModelloComanda.getModelloByID(idModelloComanda);
    }

    /**
     * Looks each column up by name with getColumnIndexOrThrow, so it works on any query that
     * includes these columns, in any order. It throws IllegalArgumentException if a column is
     * absent. The layout list goes straight into the StpComanda constructor.
     */
    static StpComanda cursor(Cursor c, ArrayList<LayoutTestoStp> layoutTestoStps) {
        return new StpComanda(
                c.getLong(c.getColumnIndexOrThrow(_ID)),
                c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                getModelloBaseByID(
                        c.getInt(c.getColumnIndexOrThrow(_ID)),
                        c.getInt(c.getColumnIndexOrThrow(CL_ID_MODELLO_COMANDA))),
                c.getInt(c.getColumnIndexOrThrow(CL_REPORT_TYPE)),
                c.getInt(c.getColumnIndexOrThrow(CL_COPIE)),
                c.getString(c.getColumnIndexOrThrow(CL_IP_ADDRESS)),
                c.getInt(c.getColumnIndexOrThrow(CL_BEEP)),
                c.getInt(c.getColumnIndexOrThrow(CL_TURNO_NEL_RIEPILOGO)),
                c.getInt(c.getColumnIndexOrThrow(CL_IMAGE_INTESTAZIONE)),
                c.getInt(c.getColumnIndexOrThrow(CL_IMAGE_PIEPAGINA)),
                c.getInt(c.getColumnIndexOrThrow(CL_SPACE_START)),
                c.getInt(c.getColumnIndexOrThrow(CL_SPACE_END)),
                c.getInt(c.getColumnIndexOrThrow(CL_RIGA_VUOTA)),
                c.getInt(c.getColumnIndexOrThrow(CL_RAGGRUPPA_MOVIMENTI)),
                c.getInt(c.getColumnIndexOrThrow(CL_TOTALE_PEZZI)),
                c.getInt(c.getColumnIndexOrThrow(CL_STAMPA_PREZZI)),
                c.getInt(c.getColumnIndexOrThrow(CL_STAMPA_NUMERO_COMANDA)),
                layoutTestoStps, c.getInt(c.getColumnIndexOrThrow(CL_TIPO_RIEPILOGO)));
    }

    /**
     * Fills the caller's ContentValues from one station record. Every value read through
     * get(...).getAs... is required: a missing key makes Gson's get return null and the call
     * throw, so one incomplete record stops the whole mapping.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject jsonObject) throws Exception {
        cv.put(_ID, jsonObject.get("id").getAsInt());
        cv.put(CL_DESCRIZIONE, jsonObject.get("descrizione").getAsString());
        cv.put(CL_ID_MODELLO_COMANDA, jsonObject.get("id_modello_comanda").getAsShort());
        cv.put(CL_IP_ADDRESS, jsonObject.get("ip_address").getAsString());
        cv.put(CL_ID_PUNTO_CASSA, jsonObject.get("id_punto_cassa").getAsInt());
        cv.put(CL_REPORT_TYPE, jsonObject.get("report_type").getAsShort());
        cv.put(CL_TEXT_SIZE_NOT_USED, jsonObject.get("text_size").getAsShort());
        cv.put(CL_BEEP, jsonObject.get("beep").getAsShort());
        cv.put(CL_COPIE, jsonObject.get("copie").getAsShort());
        cv.put(CL_TURNO_NEL_RIEPILOGO, jsonObject.get("turno_riepilogo").getAsShort());

        //postazioni vecchie nuove
        cv.put(CL_RIGA_VUOTA, false);
        cv.put(CL_TOTALE_PEZZI, false);
        cv.put(CL_RAGGRUPPA_MOVIMENTI, false);
        cv.put(CL_STAMPA_PREZZI, false);
        cv.put(CL_SPACE_START, 0);
        cv.put(CL_SPACE_END, 0);
        // tipo_riepilogo is optional. If absent it stores 0; for example {"tipo_riepilogo": 2}
        // stores 2.
        cv.put(CL_TIPO_RIEPILOGO, (!jsonObject.has("tipo_riepilogo")) ? 0 : jsonObject.get("tipo_riepilogo").getAsInt());

        // The layout object is optional. Without it, the four flags stay false (stored as 0), both
        // spacing values stay 0, and stampaNumeroComanda is not put at all. With it, every layout
        // key except stampaNumeroComanda is required, and each put replaces the default already
        // stored under that key.
        if (jsonObject.get("json_layout") != null && !jsonObject.get("json_layout").isJsonNull()) {
            JsonObject jsonObjectLayout = jsonObject.get("json_layout").getAsJsonObject();
            cv.put(CL_RIGA_VUOTA, jsonObjectLayout.get("rigaVuotaTraProdotti").getAsInt());
            cv.put(CL_TOTALE_PEZZI, jsonObjectLayout.get("totalePrezzi").getAsInt());
            cv.put(CL_RAGGRUPPA_MOVIMENTI, jsonObjectLayout.get("raggruppaPietanze").getAsInt());
            cv.put(CL_STAMPA_PREZZI, jsonObjectLayout.get("stampaPrezzi").getAsInt());
            cv.put(CL_SPACE_START, Utils.zeroIfNullOrEmptyToInt(jsonObjectLayout.get("righeSaltoIniziale").getAsString()));
            cv.put(CL_SPACE_END, Utils.zeroIfNullOrEmptyToInt(jsonObjectLayout.get("righeSaltoFinale").getAsString()));
            // A layout without stampaNumeroComanda stores 1. When the whole layout is missing, the
            // column is instead left out of the values.
            cv.put(CL_STAMPA_NUMERO_COMANDA, jsonObjectLayout.has("stampaNumeroComanda") ? Utils.zeroIfNullOrEmptyToInt(jsonObjectLayout.get("stampaNumeroComanda").getAsString()) : 1);
        }

        //postazioni vecchie nuove
        cv.put(CL_IMAGE_INTESTAZIONE, 0);
        cv.put(CL_IMAGE_PIEPAGINA, 0);

        // Each logo code is kept only when its flag equals 1, where the code string goes through
        // Utils.zeroIfNullOrEmptyToInt. A flag of 0 stores 0 whatever the code. Without
        // json_loghi, both columns keep the 0 set above.
        if (jsonObject.get("json_loghi") != null && !jsonObject.get("json_loghi").isJsonNull()) {
            JsonObject jsonObjectLoghi = jsonObject.get("json_loghi").getAsJsonObject();
            cv.put(CL_IMAGE_INTESTAZIONE, jsonObjectLoghi.get("logoIntestazione").getAsInt() == 1 ?
                    Utils.zeroIfNullOrEmptyToInt(jsonObjectLoghi.get("codiceLogoIntestazione").getAsString()) : 0);
            cv.put(CL_IMAGE_PIEPAGINA, jsonObjectLoghi.get("logoPiePagina").getAsInt() == 1 ?
                    Utils.zeroIfNullOrEmptyToInt(jsonObjectLoghi.get("codiceLogoPiePagina").getAsString()) : 0);
        }
    }

    /**
     * Builds a "Preconto" row with a fixed description from a record whose "id" becomes the cash
     * point id. The row's own _ID is the id argument, and since _ID is the primary key, it must
     * not collide with a station id from createResyncContentValues. Copies are fixed at 1, beep,
     * turno and grouping are off, and prices are printed. tipo_riepilogo is not put, so an insert
     * takes its default of 0.
     */
    static void createResyncContentValuesPreconto(ContentValues cv, JsonObject jsonObject, int id) throws Exception {
        // json_layout_preconto may be missing or JSON null. Either way it becomes null, and the
        // layout-driven columns below fall back to 0.
        JsonObject jsonLayoutPreconto = jsonObject.get("json_layout_preconto") != null && !jsonObject.get("json_layout_preconto").isJsonNull()
                ? jsonObject.get("json_layout_preconto").getAsJsonObject() : null;
        cv.put(_ID, id);
        cv.put(CL_DESCRIZIONE, "Preconto");
        cv.put(CL_ID_MODELLO_COMANDA, jsonObject.get("id_modello_preconto").getAsInt());
        cv.put(CL_IP_ADDRESS, jsonObject.get("ip_address_preconto").getAsString());
        cv.put(CL_ID_PUNTO_CASSA, jsonObject.get("id").getAsInt());
        cv.put(CL_REPORT_TYPE, 0);
        cv.put(CL_TEXT_SIZE_NOT_USED, 0);
        cv.put(CL_BEEP, false);
        cv.put(CL_COPIE, 1);
        cv.put(CL_TURNO_NEL_RIEPILOGO, false);
        cv.put(CL_STAMPA_PREZZI, true);
        cv.put(CL_RIGA_VUOTA, jsonLayoutPreconto != null ? jsonLayoutPreconto.get("rigaVuotaTraProdotti").getAsShort() : 0);
        cv.put(CL_TOTALE_PEZZI, jsonLayoutPreconto != null ? jsonLayoutPreconto.get("totalePrezzi").getAsShort() : 0);
        cv.put(CL_RAGGRUPPA_MOVIMENTI, false);
        cv.put(CL_SPACE_START, jsonLayoutPreconto != null ? Utils.zeroIfNullOrEmptyToInt(jsonLayoutPreconto.get("righeSaltoIniziale").getAsString()) : 0);
        cv.put(CL_SPACE_END, jsonLayoutPreconto != null ? Utils.zeroIfNullOrEmptyToInt(jsonLayoutPreconto.get("righeSaltoFinale").getAsString()) : 0);

        cv.put(CL_IMAGE_INTESTAZIONE, 0);
        cv.put(CL_IMAGE_PIEPAGINA, 0);
        // Unlike the station mapping, this value is always 0 and is never read from a layout.
        cv.put(CL_STAMPA_NUMERO_COMANDA, 0);

        // Same logo rule as in createResyncContentValues: a flag other than 1 stores 0, and
        // without json_loghi both columns stay 0.
        if (jsonObject.has("json_loghi") && jsonObject.get("json_loghi") != null && !jsonObject.get("json_loghi").isJsonNull()) {
            JsonObject jsonObjectLoghi = jsonObject.get("json_loghi").getAsJsonObject();
            cv.put(CL_IMAGE_INTESTAZIONE, jsonObjectLoghi.get("logoIntestazione").getAsInt() == 1 ?
                    Utils.zeroIfNullOrEmptyToInt(jsonObjectLoghi.get("codiceLogoIntestazione").getAsString()) : 0);
            cv.put(CL_IMAGE_PIEPAGINA, jsonObjectLoghi.get("logoPiePagina").getAsInt() == 1 ?
                    Utils.zeroIfNullOrEmptyToInt(jsonObjectLoghi.get("codiceLogoPiePagina").getAsString()) : 0);
        }
    }

    /**
     * Table and column names are literals here, so any change to TABLE_NAME or to a column
     * constant must be copied into these scripts.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDST001 ON tb_stp_comande(_id);",
                "CREATE INDEX INDST002 ON tb_stp_comande(id_modello_comanda);",
                "CREATE INDEX INDST003 ON tb_stp_comande(id_punto_cassa);"
        };
    }
}
