/*
 * Defines the local SQLite table for e-store order headers: customer data, delivery, totals,
 * discounts, rider and fidelity fields, and print flags. createTableScript builds the schema from
 * the column constants, createIndex adds lookups on state, print flags and dates, and
 * createResyncContentValues turns one server order JSON into a complete row. Each resynced row
 * keeps the server id as its key, starts as unprinted, and takes its created and modified values
 * from DateController.internToday(). The body, variant and note tables link to this one through
 * their id_ordine columns.
 */
package it.brasabex.mobipos.database.estore.mobipos;

import android.content.ContentValues;
import android.provider.BaseColumns;

import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface OrdiniEstoreTable extends BaseColumns {

    String TABLE_NAME = "tb_ordini_estore";

    String CL_STATO = "stato";
    String CL_ID_FIDELITY = "id_fidelity";
    String CL_NOME = "nome";
    String CL_COGNOME = "cognome";
    String CL_EMAIL = "email";
    String CL_TELEFONO = "telefono";
    String CL_INDIRIZZO_CONSEGNA = "indirizzo_consegna";
    String CL_DATA_CONSEGNA = "data_consegna";
    String CL_ORA_CONSEGNA = "ora_consegna";
    String CL_IMPORTO_CONSEGNA = "importo_consegna";
    String CL_TOTALE_NETTO = "totale_netto";
    String CL_TOTALE = "totale";
    String CL_IMPORTO_SCONTO_COUPON = "importo_sconto_coupon";
    String CL_TIPO_CONSEGNA = "tipo_consegna";
    String CL_TIPO_PAGAMENTO = "tipo_pagamento";
    String CL_CODICE_COUPON = "codice_coupon";
    String CL_NOTE = "note";
    String CL_NOME_CONSEGNA = "nome_consegna";
    String CL_COGNOME_CONSEGNA = "cognome_consegna";
    String CL_LATITUDINE_COSEGNA = "latitudine_consegna";
    String CL_LONGITUDINE_CONSEGNA = "longitudine_consegna";
    String CL_INDIRIZZO_TWO_CONSEGNA = "indirizzo_two_consegna";
    String CL_SCONTO_PERC_SERVIZIO = "sconto_perc_servizio";
    String CL_IMPORTO_SCONTO_SERVIZIO = "importo_sconto_servizio";
    String CL_PRINTED = "printed";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";
    String CL_DATA_ORDINE = "data_ordine";
    String CL_ORA_RITIRO_RIDER = "ora_ritiro_rider";
    String CL_ALVOLANTE = "alvolante";
    String CL_ALVOLANTE_NOTE = "alvolante_note";
    String CL_TIPO_RIDER = "tipo_rider";
    String CL_TRACKING_NUMBER_RIDER = "tracking_number_rider";
    String CL_PRINTED_COMANDA = "printed_comanda";
    String CL_PUNTI_CONSUMATI = "punti_consumati";
    String CL_SCONTO_FIDELITY = "sconto_fidelity";
    String CL_TIPO_RACCOLTA = "tipo_raccolta";
    String CL_PUNTI_VIRTUALI_GUADAGNATI = "punti_virtuali_guadagnati";


    /**
     * Holds 39 names in the same order as placeholders {1} to {39} in the create script. Adding a
     * column means updating this array, the format string, the argument list and the resync
     * mapping together.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_STATO,
            CL_ID_FIDELITY,
            CL_NOME,
            CL_COGNOME,
            CL_EMAIL,
            CL_TELEFONO,
            CL_INDIRIZZO_CONSEGNA,
            CL_DATA_CONSEGNA,
            CL_ORA_CONSEGNA,
            CL_IMPORTO_CONSEGNA,
            CL_TOTALE_NETTO,
            CL_TOTALE,
            CL_IMPORTO_SCONTO_COUPON,
            CL_TIPO_CONSEGNA,
            CL_TIPO_PAGAMENTO,
            CL_CODICE_COUPON,
            CL_NOTE,
            CL_NOME_CONSEGNA,
            CL_COGNOME_CONSEGNA,
            CL_LATITUDINE_COSEGNA,
            CL_LONGITUDINE_CONSEGNA,
            CL_INDIRIZZO_TWO_CONSEGNA,
            CL_SCONTO_PERC_SERVIZIO,
            CL_IMPORTO_SCONTO_SERVIZIO,
            CL_PRINTED,
            CL_CREATED,
            CL_MODIFIED,
            CL_DATA_ORDINE,
            CL_ORA_RITIRO_RIDER,
            CL_ALVOLANTE,
            CL_ALVOLANTE_NOTE,
            CL_TIPO_RIDER,
            CL_TRACKING_NUMBER_RIDER,
            CL_PRINTED_COMANDA,
            CL_PUNTI_CONSUMATI,
            CL_SCONTO_FIDELITY,
            CL_TIPO_RACCOLTA,
            CL_PUNTI_VIRTUALI_GUADAGNATI
    };

    /**
     * _ID is INTEGER PRIMARY KEY without AUTOINCREMENT because rows take the server's id. Only
     * created and modified have defaults. Every other column is NOT NULL, so each insert must
     * supply 37 values. For example, {9} is data_consegna (DATE) and {10} is ora_consegna (TIME).
     */
    static String createTableScript(){
        return MessageFormat.format(
                "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} TEXT NOT NULL,{5} TEXT NOT NULL,{6} TEXT NOT NULL,{7} TEXT NOT NULL,{8} TEXT NOT NULL,{9} DATE NOT NULL,{10} TIME NOT NULL,{11} DOUBLE NOT NULL,{12} DOUBLE NOT NULL,{13} DOUBLE NOT NULL,{14} DOUBLE NOT NULL,{15} INTEGER NOT NULL,{16} INTEGER NOT NULL,{17} TEXT NOT NULL,{18} TEXT NOT NULL,{19} TEXT NOT NULL,{20} TEXT NOT NULL,{21} DOUBLE NOT NULL,{22} DOUBLE NOT NULL,{23} TEXT NOT NULL,{24} DOUBLE NOT NULL,{25} DOUBLE NOT NULL,{26} INTEGER NOT NULL,{27} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,{28} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,{29} TEXT NOT NULL,{30} TEXT NOT NULL,{31} INTEGER NOT NULL,{32} TEXT NOT NULL,{33} INTEGER NOT NULL,{34} TEXT NOT NULL,{35} INTEGER NOT NULL,{36} INTEGER NOT NULL,{37} DOUBLE NOT NULL,{38} INTEGER NOT NULL,{39} INTEGER NOT NULL);",
                TABLE_NAME,
                _ID,
                CL_STATO,
                CL_ID_FIDELITY,
                CL_NOME,
                CL_COGNOME,
                CL_EMAIL,
                CL_TELEFONO,
                CL_INDIRIZZO_CONSEGNA,
                CL_DATA_CONSEGNA,
                CL_ORA_CONSEGNA,
                CL_IMPORTO_CONSEGNA,
                CL_TOTALE_NETTO,
                CL_TOTALE,
                CL_IMPORTO_SCONTO_COUPON,
                CL_TIPO_CONSEGNA,
                CL_TIPO_PAGAMENTO,
                CL_CODICE_COUPON,
                CL_NOTE,
                CL_NOME_CONSEGNA,
                CL_COGNOME_CONSEGNA,
                CL_LATITUDINE_COSEGNA,
                CL_LONGITUDINE_CONSEGNA,
                CL_INDIRIZZO_TWO_CONSEGNA,
                CL_SCONTO_PERC_SERVIZIO,
                CL_IMPORTO_SCONTO_SERVIZIO,
                CL_PRINTED,
                CL_CREATED,
                CL_MODIFIED,
                CL_DATA_ORDINE,
                CL_ORA_RITIRO_RIDER,
                CL_ALVOLANTE,
                CL_ALVOLANTE_NOTE,
                CL_TIPO_RIDER,
                CL_TRACKING_NUMBER_RIDER,
                CL_PRINTED_COMANDA,
                CL_PUNTI_CONSUMATI,
                CL_SCONTO_FIDELITY,
                CL_TIPO_RACCOLTA,
                CL_PUNTI_VIRTUALI_GUADAGNATI
        );
    }

    /**
     * Fills all 39 columns, so the NOT NULL constraints hold without relying on defaults. Any
     * missing key, including the nested "customer" object, throws JSONException before a single
     * value is usable.
     */
    static void createResyncContentValues(ContentValues values, JSONObject o) throws Exception {
        values.put(_ID, o.getLong("id"));
        // state given to every resynced order
        values.put(CL_STATO, 8);
        values.put(CL_ID_FIDELITY, o.getLong("id_fidelity"));
        // Customer fields come from the nested "customer" object, and the phone number is read
        // from its key "phone".
        values.put(CL_NOME, o.getJSONObject("customer").getString("nome"));
        values.put(CL_COGNOME, o.getJSONObject("customer").getString("cognome"));
        values.put(CL_EMAIL, o.getJSONObject("customer").getString("email"));
        values.put(CL_TELEFONO, o.getJSONObject("customer").getString("phone"));
        values.put(CL_INDIRIZZO_CONSEGNA, o.getString("indirizzo_consegna"));
        values.put(CL_DATA_CONSEGNA, o.getString("data_consegna"));
        values.put(CL_ORA_CONSEGNA, o.getString("ora_consegna"));
        values.put(CL_IMPORTO_CONSEGNA, o.getDouble("importo_consegna"));
        values.put(CL_TOTALE_NETTO, o.getDouble("totale_netto"));
        values.put(CL_TOTALE, o.getDouble("totale"));
        values.put(CL_IMPORTO_SCONTO_COUPON, o.getDouble("importo_sconto_coupon"));
        values.put(CL_TIPO_CONSEGNA, o.getInt("tipo_consegna"));
        values.put(CL_TIPO_PAGAMENTO, o.getInt("tipo_pagamento"));
        values.put(CL_CODICE_COUPON, o.getString("codice_coupon"));
        values.put(CL_NOTE, o.getString("note"));
        values.put(CL_NOME_CONSEGNA, o.getString("nome_consegna"));
        values.put(CL_COGNOME_CONSEGNA, o.getString("cognome_consegna"));
        values.put(CL_LATITUDINE_COSEGNA, o.getDouble("latitudine_consegna"));
        values.put(CL_LONGITUDINE_CONSEGNA, o.getDouble("longitudine_consegna"));
        values.put(CL_INDIRIZZO_TWO_CONSEGNA, o.getString("indirizzo_two_consegna"));
        values.put(CL_SCONTO_PERC_SERVIZIO, o.getDouble("sconto_perc_servizio"));
        values.put(CL_IMPORTO_SCONTO_SERVIZIO, o.getDouble("importo_sconto_servizio"));
        // A Boolean in ContentValues is stored by SQLite as 0 or 1, so a resynced order starts
        // unprinted.
        values.put(CL_PRINTED, false);
        // Both timestamps are set explicitly, so the CURRENT_TIMESTAMP defaults do not apply to
        // resynced rows.
        values.put(CL_CREATED, DateController.internToday());
        values.put(CL_MODIFIED, DateController.internToday());
        values.put(CL_DATA_ORDINE, o.getString("data_ordine"));
        values.put(CL_ORA_RITIRO_RIDER, o.getString("ora_ritiro_rider"));
        values.put(CL_ALVOLANTE, o.getInt("alvolante"));
        values.put(CL_ALVOLANTE_NOTE, o.getString("alvolante_note"));
        values.put(CL_TIPO_RIDER, o.getInt("tipo_rider"));
        values.put(CL_TRACKING_NUMBER_RIDER, o.getString("tracking_number_rider"));
        values.put(CL_PRINTED_COMANDA, false);
        // Unlike the snake_case keys above, these four JSON keys are camelCase, while their
        // columns stay snake_case.
        values.put(CL_PUNTI_CONSUMATI, o.getInt("puntiConsumati"));
        values.put(CL_SCONTO_FIDELITY, o.getDouble("scontoFidelity"));
        values.put(CL_TIPO_RACCOLTA, o.getInt("tipoRaccolta"));
        values.put(CL_PUNTI_VIRTUALI_GUADAGNATI, o.getInt("puntiVirtualiGuadagnati"));
    }

    /**
     * Indexes the columns used to filter orders by state, print status, creation time and delivery
     * slot. Numbers 001–007 must stay unique across the other tables' INDEM names.
     */
    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDEM001 ON "+TABLE_NAME + "(" + _ID +");",
                "CREATE INDEX INDEM002 ON "+TABLE_NAME + "(" + CL_STATO +");",
                "CREATE INDEX INDEM003 ON "+TABLE_NAME + "(" + CL_PRINTED_COMANDA +");",
                "CREATE INDEX INDEM004 ON "+TABLE_NAME + "(" + CL_PRINTED +");",
                "CREATE INDEX INDEM005 ON "+TABLE_NAME + "(" + CL_CREATED +");",
                "CREATE INDEX INDEM006 ON "+TABLE_NAME + "(" + CL_ORA_CONSEGNA +");",
                "CREATE INDEX INDEM007 ON "+TABLE_NAME + "(" + CL_DATA_CONSEGNA +");"
        };
    }

}
