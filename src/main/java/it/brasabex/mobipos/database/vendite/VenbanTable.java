/*
 * Describes the SQLite table tb_venban and converts between its rows and model objects; each row
 * carries a sale's punto_vendita and punto_cassa ids, cashier id, payment amounts, totals,
 * fidelity points, print flags and sync state. createTableScript and createIndex return the DDL.
 * select and selectTransmitt build query text, and the two cursor methods map the resulting rows,
 * by column name, into a Venban or a VenbanToTransmitt. cv goes the other way, turning a Venban
 * into ContentValues for an insert or an update. All of these share the column constants, so a new
 * column has to be added to COLUMNS, the create script and cv alike.
 */
package it.brasabex.mobipos.database.vendite;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanFidelity;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.models.vendite.VenbanToTransmitt;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extending BaseColumns supplies _ID, which the create script makes the INTEGER PRIMARY KEY
 * AUTOINCREMENT column.
 */
public interface VenbanTable extends BaseColumns {
    String TABLE_NAME = "tb_venban";
    String CL_ID_PUNTO_VENDITA = "punto_vendita";
    String CL_ID_PUNTO_CASSA = "punto_cassa";
    String CL_NUMERO = "numero";
    String CL_TIPO_PAGAMENTO = "tipo_pagamento";
    /**
     * paga1 to paga10 are all DOUBLE NOT NULL, but only paga1–4, paga9 and paga10 carry model
     * values; cv always writes 0 to paga5–8, and neither cursor method reads them.
     */
    String CL_PAGA1 = "paga1";
    String CL_PAGA2 = "paga2";
    String CL_PAGA3 = "paga3";
    String CL_PAGA4 = "paga4";
    String CL_PAGA5 = "paga5";
    String CL_PAGA6 = "paga6";
    String CL_PAGA7 = "paga7";
    String CL_PAGA8 = "paga8";
    String CL_PAGA9 = "paga9";
    String CL_PAGA10 = "paga10";
    String CL_ID_CASSIERE = "id_cassiere";
    /**
     * cv also copies this value into data_monitor_produzione when the sale has neither a
     * getIdOrdineEstore nor a getIdOrdineDeliverect order id.
     */
    String CL_DATA = "data";
    String CL_FIDELITY = "fidelity";
    String CL_DATAINS = "datains";
    String CL_DATAVAR = "datavar";
    String CL_TOTALE_PEZZI = "totale_pezzi";
    String CL_TOTALE = "totale";
    String CL_NCONTO = "nconto";
    /**
     * selectTransmitt picks up a row only while sync = 0, completed = 1 and resync = 0.
     */
    String CL_SYNC = "sync";
    String CL_COMPLETED = "completed";
    String CL_TIPO_MOVIMENTO = "tipo_movimento";
    /**
     * cv replaces any value whose trimmed length is exactly 8 with an empty string; every other
     * value is stored untrimmed.
     */
    String CL_SCONTRINO_PARLANTE = "scontrino_parlante";
    String CL_TOTALE_SCONTATO = "totale_scontato";
    String CL_FISCALE_STAMPATO = "fiscale_stampato";
    String CL_ID_CLIENTE = "id_cliente";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_ID_SALA = "id_sala";
    String CL_NUMERO_TICKET = "numero_ticket";
    /**
     * cv writes 0 here on every insert and update, so saving a Venban resets this flag whatever
     * the model holds.
     */
    String CL_RF_PRINTED = "rf_printed";
    String CL_RISTAMPA_FISCALE = "ristampa_fiscale";
    String CL_OLD_NUMBER = "old_numero";
    String CL_OLD_DATA = "old_data";
    /**
     * Integer flag that cursor(Cursor) reads back; the transmit mapper does not read it.
     */
    String CL_LOCKED = "locked";
    /**
     * cv writes 0 on every save, so saving a completed, unsynced row makes it eligible for
     * selectTransmitt again.
     */
    String CL_RESYNC = "resync";
    String CL_MATRICOLA = "matricola";
    String CL_ZCLOSURE = "zclosure";
    String CL_PAGA_RESO_MERCE = "paga_reso_merce";
    String CL_INVOICED = "invoiced";
    String CL_ID_ORDINE_ESTORE = "id_ordine_estore";
    String CL_SEGUE_FATTURA = "segue_fattura";
    /**
     * The stored column name differs from the constant's identifier, so any raw SQL must use the
     * string value, not the identifier.
     */
    String CL_ID_ORDINE_DELIVERECT = "id_ordine_glovo";
    String CL_PUNTI_PRESI = "punti_presi";
    String CL_PUNTI_USATI = "punti_usati";
    /**
     * One of three columns with a DEFAULT in the create script; id_booking and counter_retry
     * default to 0.
     */
    String CL_FISCAL_VOID_DATE = "fiscal_void_date";
    String CL_DATA_MONITOR_PRODUZIONE = "data_monitor_produzione";
    String CL_ID_FIDELITY = "id_fidelity";
    String CL_ID_ORDINE_MENU_DIGITALE = "id_ordine_menu_digitale";
    String CL_STAMPATO_DA_FISCALE_ORDINI = "stampato_da_fiscale_ordini";
    String CL_ID_BOOKING = "id_booking";
    String CL_SERIE_SCONTRINO = "serie_scontrino";
    String CL_COUNTER_RETRY = "counter_retry";

    /**
     * _ID followed by every column constant, in the same order as the arguments of
     * createTableScript; 56 names in total.
     */
    String[] COLUMNS = {
            _ID,
            CL_ID_PUNTO_VENDITA,
            CL_ID_PUNTO_CASSA,
            CL_NUMERO,
            CL_DATA,
            CL_FIDELITY,
            CL_TOTALE_PEZZI,
            CL_TOTALE,
            CL_PUNTI_PRESI,
            CL_PUNTI_USATI,
            CL_TIPO_PAGAMENTO,
            CL_PAGA1,
            CL_PAGA2,
            CL_PAGA3,
            CL_PAGA4,
            CL_PAGA5,
            CL_PAGA6,
            CL_PAGA7,
            CL_PAGA8,
            CL_PAGA9,
            CL_PAGA10,
            CL_ID_CASSIERE,
            CL_DATAINS,
            CL_DATAVAR,
            CL_SYNC,
            CL_NCONTO,
            CL_COMPLETED,
            CL_TIPO_MOVIMENTO,
            CL_SCONTRINO_PARLANTE,
            CL_TOTALE_SCONTATO,
            CL_FISCALE_STAMPATO,
            CL_ID_CLIENTE,
            CL_ID_TAVOLO,
            CL_ID_SALA,
            CL_NUMERO_TICKET,
            CL_RF_PRINTED,
            CL_RISTAMPA_FISCALE,
            CL_OLD_NUMBER,
            CL_OLD_DATA,
            CL_LOCKED,
            CL_RESYNC,
            CL_MATRICOLA,
            CL_ZCLOSURE,
            CL_PAGA_RESO_MERCE,
            CL_INVOICED,
            CL_ID_ORDINE_ESTORE,
            CL_SEGUE_FATTURA,
            CL_ID_ORDINE_DELIVERECT,
            CL_FISCAL_VOID_DATE,
            CL_DATA_MONITOR_PRODUZIONE,
            CL_ID_FIDELITY,
            CL_ID_ORDINE_MENU_DIGITALE,
            CL_STAMPATO_DA_FISCALE_ORDINI,
            CL_ID_BOOKING,
            CL_SERIE_SCONTRINO,
            CL_COUNTER_RETRY
    };

    /**
     * Builds the CREATE TABLE statement with MessageFormat. {0} is the table name and {n} is the
     * n-th argument after it, so {1} is _ID, {5} is data (DATETIME) and {56} is counter_retry.
     * Inserting a column in the middle means renumbering every later placeholder and argument
     * together. Every column is NOT NULL, so an insert must supply every column except _ID and the
     * three that have defaults; cv's insert branch supplies all of them.
     */
    static String createTableScript() {
        // MessageFormat treats single quotes and braces in the pattern as syntax, so a quoted SQL
        // literal added here would need doubled apostrophes to come through.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL,{5} DATETIME NOT NULL,{6} TEXT NOT NULL,{7} DOUBLE NOT NULL,{8} DOUBLE NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL,{11} INTEGER NOT NULL,{12} DOUBLE NOT NULL,{13} DOUBLE NOT NULL,{14} DOUBLE NOT NULL,{15} DOUBLE NOT NULL,{16} DOUBLE NOT NULL,{17} DOUBLE NOT NULL,{18} DOUBLE NOT NULL,{19} DOUBLE NOT NULL,{20} DOUBLE NOT NULL,{21} DOUBLE NOT NULL,{22} INTEGER NOT NULL,{23} DATETIME NOT NULL,{24} DATETIME NOT NULL,{25} INTEGER NOT NULL,{26} INTEGER NOT NULL,{27} INTEGER NOT NULL,{28} TEXT NOT NULL,{29} TEXT NOT NULL,{30} DOUBLE NOT NULL,{31} INTEGER NOT NULL,{32} INTEGER NOT NULL,{33} INTEGER NOT NULL,{34} INTEGER NOT NULL,{35} INTEGER NOT NULL,{36} INTEGER NOT NULL,{37} INTEGER NOT NULL,{38} INTEGER NOT NULL,{39} TEXT NOT NULL,{40} INTEGER NOT NULL,{41} INTEGER NOT NULL,{42} TEXT NOT NULL,{43} INTEGER NOT NULL,{44} DOUBLE NOT NULL,{45} INTEGER NOT NULL,{46} INTEGER NOT NULL,{47} INTEGER NOT NULL,{48} INTEGER NOT NULL,{49} TEXT NOT NULL DEFAULT \"\",{50} DATETIME NOT NULL,{51} INTEGER NOT NULL,{52} INTEGER NOT NULL,{53} INTEGER NOT NULL,{54} INTEGER NOT NULL DEFAULT 0,{55} TEXT NOT NULL,{56} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_ID_PUNTO_VENDITA,
                CL_ID_PUNTO_CASSA,
                CL_NUMERO,
                CL_DATA,
                CL_FIDELITY,
                CL_TOTALE_PEZZI,
                CL_TOTALE,
                CL_PUNTI_PRESI,
                CL_PUNTI_USATI,
                CL_TIPO_PAGAMENTO,
                CL_PAGA1,
                CL_PAGA2,
                CL_PAGA3,
                CL_PAGA4,
                CL_PAGA5,
                CL_PAGA6,
                CL_PAGA7,
                CL_PAGA8,
                CL_PAGA9,
                CL_PAGA10,
                CL_ID_CASSIERE,
                CL_DATAINS,
                CL_DATAVAR,
                CL_SYNC,
                CL_NCONTO,
                CL_COMPLETED,
                CL_TIPO_MOVIMENTO,
                CL_SCONTRINO_PARLANTE,
                CL_TOTALE_SCONTATO,
                CL_FISCALE_STAMPATO,
                CL_ID_CLIENTE,
                CL_ID_TAVOLO,
                CL_ID_SALA,
                CL_NUMERO_TICKET,
                CL_RF_PRINTED,
                CL_RISTAMPA_FISCALE,
                CL_OLD_NUMBER,
                CL_OLD_DATA,
                CL_LOCKED,
                CL_RESYNC,
                CL_MATRICOLA,
                CL_ZCLOSURE,
                CL_PAGA_RESO_MERCE,
                CL_INVOICED,
                CL_ID_ORDINE_ESTORE,
                CL_SEGUE_FATTURA,
                CL_ID_ORDINE_DELIVERECT,
                CL_FISCAL_VOID_DATE,
                CL_DATA_MONITOR_PRODUZIONE,
                CL_ID_FIDELITY,
                CL_ID_ORDINE_MENU_DIGITALE,
                CL_STAMPATO_DA_FISCALE_ORDINI,
                CL_ID_BOOKING,
                CL_SERIE_SCONTRINO,
                CL_COUNTER_RETRY);
    }


    /**
     * Returns the newest five rows (highest _id first) that are completed but neither synced nor
     * flagged for resync. For example, if rows 7 to 15 all qualify, rows 15, 14, 13, 12 and 11
     * come back and the rest wait for a later call. The text already ends in ORDER BY and LIMIT,
     * so callers run it as is.
     */
    static StringBuilder selectTransmitt() {
        return select()
                .append(" WHERE ")
                .append(CL_SYNC)
                .append(" = 0 AND ")
                .append(CL_COMPLETED)
                .append(" = 1 AND ")
                .append(CL_RESYNC)
                .append(" = 0")
                .append(" ORDER BY ")
                .append(_ID)
                .append(" DESC LIMIT 5");
    }

    /**
     * Creates a new builder on every call, so callers can append a WHERE clause without affecting
     * one another; SELECT * returns every column that both cursor methods look up.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Maps the cursor's current row to a Venban, so the cursor must already be positioned on a
     * row. Columns are found by name with getColumnIndexOrThrow, so a projection missing any of
     * them throws IllegalArgumentException. The payment list starts empty, and the four fidelity
     * columns are grouped into a VenbanFidelity. segue_fattura becomes true only for the stored
     * value 1; a stored 2 would read as false.
     */
    static Venban cursor(Cursor cursor) {
        return new Venban(cursor.getLong(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PUNTO_VENDITA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PUNTO_CASSA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUMERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO_PAGAMENTO)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA1)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA2)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA3)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA4)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA9)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA10)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_CASSIERE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DATA)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DATAINS)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DATAVAR)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE_PEZZI)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SYNC)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_NCONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COMPLETED)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_TIPO_MOVIMENTO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_SCONTRINO_PARLANTE)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE_SCONTATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FISCALE_STAMPATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_CLIENTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_TAVOLO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_SALA)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_NUMERO_TICKET)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_RF_PRINTED)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTAMPA_FISCALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_OLD_NUMBER)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_OLD_DATA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOCKED)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_RESYNC)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_MATRICOLA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ZCLOSURE)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA_RESO_MERCE)),
                new ArrayList<VenbanPayment>(),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_INVOICED)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_ORDINE_ESTORE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SEGUE_FATTURA)) == 1,
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_ORDINE_DELIVERECT)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_FISCAL_VOID_DATE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DATA_MONITOR_PRODUZIONE)),
                new VenbanFidelity(
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_FIDELITY)),
                        cursor.getString(cursor.getColumnIndexOrThrow(CL_FIDELITY)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_PUNTI_PRESI)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(CL_PUNTI_USATI))),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_ORDINE_MENU_DIGITALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPATO_DA_FISCALE_ORDINI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_BOOKING)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_SERIE_SCONTRINO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COUNTER_RETRY))
        );
    }

    /**
     * Maps the current row to a VenbanToTransmitt, passing the ten JSON arguments through
     * unchanged alongside a subset of the row's columns. sync, completed, locked, resync, the
     * print flags, numero_ticket and data_monitor_produzione are not read.
     */
    static VenbanToTransmitt cursor(Cursor cursor,
                                    JSONObject venbanJson,
                                    JSONArray venpag,
                                    JSONArray venriga,
                                    JSONArray venivaTotale,
                                    JSONArray jsonArrayVenbanIva,
                                    JSONArray jsonArrayVentest,
                                    JSONArray jsonArrayVendetAll,
                                    JSONArray jsonArrayVendetDel,
                                    JSONObject venbanCommands,
                                    JSONArray paymentVouchers) {
        // Arguments are positional and follow a different order from the Venban constructor; here
        // fiscal_void_date comes before the CL_ID_ORDINE_DELIVERECT value. Each argument must
        // therefore line up with VenbanToTransmitt's parameter list.
        VenbanToTransmitt venbanToTransmitt = new VenbanToTransmitt(cursor.getLong(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PUNTO_VENDITA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_PUNTO_CASSA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUMERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PUNTI_PRESI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PUNTI_USATI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO_PAGAMENTO)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA1)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA2)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA3)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA4)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA9)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA10)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_CASSIERE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DATA)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_FIDELITY)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DATAINS)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DATAVAR)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE_PEZZI)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_NCONTO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_TIPO_MOVIMENTO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_SCONTRINO_PARLANTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_TAVOLO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_SALA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTAMPA_FISCALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_OLD_NUMBER)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_OLD_DATA)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_MATRICOLA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ZCLOSURE)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGA_RESO_MERCE)),
                venpag,
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_ORDINE_ESTORE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SEGUE_FATTURA)) == 1,
                cursor.getString(cursor.getColumnIndexOrThrow(CL_FISCAL_VOID_DATE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_ORDINE_DELIVERECT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_FIDELITY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_CLIENTE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_ORDINE_MENU_DIGITALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_BOOKING)),
                venbanJson,
                venriga,
                venivaTotale,
                jsonArrayVenbanIva,
                jsonArrayVentest,
                jsonArrayVendetAll,
                jsonArrayVendetDel,
                venbanCommands,
                paymentVouchers,
                cursor.getString(cursor.getColumnIndexOrThrow(CL_SERIE_SCONTRINO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COUNTER_RETRY))
        );
        return venbanToTransmitt;
    }

    /**
     * Builds the values for writing a Venban. With isUpdate false it is an insert row that sets
     * every column except _ID. With isUpdate true it omits punto_vendita and punto_cassa, so an
     * update leaves them as stored. getScontrinoParlante and getVenbanFidelity must not return
     * null, since both are dereferenced.
     */
    static ContentValues cv(Venban venban, boolean isUpdate) {
        ContentValues contentValues = new ContentValues();
        // An update copies locked from the model; an insert writes both punto ids instead and
        // forces locked to false, so new rows start unlocked.
        if (isUpdate) {
            contentValues.put(CL_LOCKED, venban.getLocked());
        } else {
            contentValues.put(CL_ID_PUNTO_VENDITA, venban.getIdPuntoVendita());
            contentValues.put(CL_ID_PUNTO_CASSA, venban.getIdPuntoCassa());
            contentValues.put(CL_LOCKED, false);
        }
        // numero and every field below are written on both insert and update, overwriting whatever
        // the row held.
        contentValues.put(CL_NUMERO, venban.getNumero());
        // Points taken, points used, the card code and the card id all come from the
        // VenbanFidelity object, the same grouping cursor(Cursor) rebuilds on read.
        contentValues.put(CL_PUNTI_PRESI, venban.getVenbanFidelity().getPuntiPresi());
        contentValues.put(CL_PUNTI_USATI, venban.getVenbanFidelity().getPuntiUsati());
        contentValues.put(CL_TIPO_PAGAMENTO, venban.getTipoPagamento());
        contentValues.put(CL_PAGA1, venban.getPaga1());
        contentValues.put(CL_PAGA2, venban.getPaga2());
        contentValues.put(CL_PAGA3, venban.getPaga3());
        contentValues.put(CL_PAGA4, venban.getPaga4());
        contentValues.put(CL_PAGA5, 0);
        contentValues.put(CL_PAGA6, 0);
        contentValues.put(CL_PAGA7, 0);
        contentValues.put(CL_PAGA8, 0);
        contentValues.put(CL_PAGA9, venban.getPaga9());
        contentValues.put(CL_PAGA10, venban.getPaga10());
        contentValues.put(CL_ID_CASSIERE, venban.getIdCassiere());
        contentValues.put(CL_DATA, venban.getData());
        contentValues.put(CL_FIDELITY, venban.getVenbanFidelity().getFidelity());
        contentValues.put(CL_ID_FIDELITY, venban.getVenbanFidelity().getIdFidelity());
        contentValues.put(CL_DATAINS, venban.getDataIns());
        contentValues.put(CL_DATAVAR, venban.getDataVar());
        contentValues.put(CL_TOTALE_PEZZI, venban.getTotalePezzi());
        contentValues.put(CL_TOTALE, venban.getTotale());
        // sync and completed come from the model, so the caller decides when a row becomes
        // eligible for selectTransmitt.
        contentValues.put(CL_SYNC, venban.getSync());
        contentValues.put(CL_NCONTO, venban.getNConto());
        contentValues.put(CL_COMPLETED, venban.getCompleted());
        contentValues.put(CL_TIPO_MOVIMENTO, venban.getTipoMovimento());
        // For example, 12345678 is stored as an empty string, while a value with surrounding
        // spaces and a trimmed length of 4 is stored with its spaces.
        if (venban.getScontrinoParlante().trim().length() != 8)
            contentValues.put(CL_SCONTRINO_PARLANTE, venban.getScontrinoParlante());
        else {
            contentValues.put(CL_SCONTRINO_PARLANTE, "");
        }
        contentValues.put(CL_TOTALE_SCONTATO, venban.getTotaleScontato());
        contentValues.put(CL_FISCALE_STAMPATO, venban.getFiscaleStampato());
        contentValues.put(CL_ID_CLIENTE, venban.getIdCliente());
        contentValues.put(CL_ID_TAVOLO, venban.getIdTavolo());
        contentValues.put(CL_ID_SALA, venban.getIdSala());
        // cursor(Cursor) reads numero_ticket back with getLong; it is not passed to
        // VenbanToTransmitt.
        contentValues.put(CL_NUMERO_TICKET, venban.getNumeroTicket());
        contentValues.put(CL_RF_PRINTED, 0);
        contentValues.put(CL_RISTAMPA_FISCALE, venban.getRistampaFiscale());
        contentValues.put(CL_OLD_NUMBER, venban.getOldNumero());
        contentValues.put(CL_OLD_DATA, venban.getOldData());
        contentValues.put(CL_RESYNC, 0);
        contentValues.put(CL_MATRICOLA, venban.getMatricola());
        contentValues.put(CL_ZCLOSURE, venban.getzClosure());
        contentValues.put(CL_PAGA_RESO_MERCE, venban.getPagaResoMerce());
        contentValues.put(CL_INVOICED, venban.getInvoiced());
        contentValues.put(CL_ID_ORDINE_ESTORE, venban.getIdOrdineEstore());
        // ContentValues keeps the boolean and SQLite stores it as 1 or 0; both cursor methods read
        // it back as getInt(...) == 1.
        contentValues.put(CL_SEGUE_FATTURA, venban.isSegueFattura());
        contentValues.put(CL_ID_ORDINE_DELIVERECT, venban.getIdOrdineDeliverect());
        contentValues.put(CL_ID_ORDINE_MENU_DIGITALE, venban.getIdOrdineMenuDigitale());
        // Written from a boolean getter, but cursor(Cursor) reads it back as a plain int.
        contentValues.put(CL_STAMPATO_DA_FISCALE_ORDINI, venban.isStampatoDaFiscaleOrdini());
        contentValues.put(CL_ID_BOOKING, venban.getBookingId());
        // cv always writes this value, so the column's DEFAULT does not apply to rows it inserts.
        contentValues.put(CL_FISCAL_VOID_DATE, venban.getFiscalVoidDate());
        // Sales with both order ids at 0L get data copied here. If getIdOrdineEstore() returns 42,
        // for example, the model's own dataMonitorProduzione is kept instead.
        contentValues.put(CL_DATA_MONITOR_PRODUZIONE, venban.getIdOrdineDeliverect() == 0L && venban.getIdOrdineEstore() == 0L ? venban.getData() : venban.getDataMonitorProduzione());
        contentValues.put(CL_SERIE_SCONTRINO, venban.getSerie());
        // The model's sender retry count is stored in counter_retry, which the create script
        // defaults to 0.
        contentValues.put(CL_COUNTER_RETRY, venban.getSenderRetry());

        return contentValues;
    }

    /**
     * Returns one CREATE INDEX statement per indexed column, to run after createTableScript. Table
     * and column names are literals rather than the constants, so renaming a column means editing
     * them here too. SQLite index names are database-wide, so these INDVE names must not collide
     * with those of other tables.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDVE001 ON tb_venban(_id);",
                "CREATE INDEX INDVE002 ON tb_venban(punto_cassa);",
                "CREATE INDEX INDVE003 ON tb_venban(punto_vendita);",
                "CREATE INDEX INDVE004 ON tb_venban(numero);",
                "CREATE INDEX INDVE005 ON tb_venban(fidelity);",
                "CREATE INDEX INDVE006 ON tb_venban(id_cassiere);",
                "CREATE INDEX INDVE007 ON tb_venban(sync);",
                "CREATE INDEX INDVE008 ON tb_venban(nconto);",
                "CREATE INDEX INDVE009 ON tb_venban(completed);",
                "CREATE INDEX INDVE010 ON tb_venban(tipo_movimento);",
                "CREATE INDEX INDVE011 ON tb_venban(scontrino_parlante);",
                "CREATE INDEX INDVE012 ON tb_venban(data);",
                "CREATE INDEX INDVE013 ON tb_venban(id_sala);",
                "CREATE INDEX INDVE014 ON tb_venban(id_tavolo);",
                "CREATE INDEX INDVE015 ON tb_venban(id_fidelity);",
                "CREATE INDEX INDVE016 ON tb_venban(id_ordine_menu_digitale);",
                "CREATE INDEX INDVE017 ON tb_venban(id_cliente);",
                "CREATE INDEX INDVE018 ON tb_venban(data_monitor_produzione);"
        };
    }
}
