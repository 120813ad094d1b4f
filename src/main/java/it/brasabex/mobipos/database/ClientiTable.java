/*
 * Defines the SQLite customer table and converts its rows to and from JSON records, Cliente
 * objects and cursors. createTableScript and createIndex produce the DDL. The two
 * createResyncContentValues overloads fill a ContentValues from a server JSON record, one for Gson
 * and one for org.json. cv builds a ContentValues from a Cliente, and cursor rebuilds a Cliente
 * from a row of the select() query. Every method addresses columns through the shared name
 * constants, so renaming a constant changes the schema and every mapping together.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.customer.Destinazione;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Extends BaseColumns to inherit the _ID column name, which is used here as the customer's INTEGER
 * primary key.
 */
interface ClientiTable extends BaseColumns {
    String TABLE_NAME = "tb_clienti";

    String CL_RAGIONE_SOCIALE = "ragione_sociale";
    String CL_INDIRIZZO = "indirizzo";
    String CL_ZONA = "zona";
    String CL_CAP = "cap";
    String CL_PROVINCIA = "provincia";
    String CL_CITY = "city";
    String CL_PHONE = "phone";
    String CL_FAX = "fax";
    String CL_COUNTRY_ID = "country_id";
    String CL_PIVA = "piva";
    String CL_CF = "cf";
    String CL_NOTE = "note";
    String CL_EMAIL = "email";
    String CL_ID_PUNTO_VENDITA = "id_punto_vendita";
    String CL_ID_PUNTO_CASSA = "id_punto_cassa";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_TIPO_SOGGETTO = "tipo_soggetto";
    String CL_PEC = "pec";
    String CL_CODICE_DESTINATARIO = "codice_destinatario";
    String CL_NOME = "nome";
    String CL_COGNOME = "cognome";
    String CL_ID_LISTINO = "id_listino";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";
    String CL_DEFAULT_PAYMENT = "default_paymemt";
    String CL_SPLIT_PAYMENT = "split_payment";
    String CL_NUM_PRENOTAZIONI_NO_SHOW = "prenotazioniNoShow";
    String CL_NUM_PRENOTAZIONI_ANNULLATE = "prenotazioniAnnullate";
    String CL_NUM_PRENOTAZIONI_CHIUSE = "prenotazioniChiuse";

    /**
     * Holds 28 names: _ID and the other columns except the default-payment and split-payment ones.
     * cursor() reads those two columns by name, so it needs a cursor from select(), which uses
     * SELECT *.
     */
    String[] COLUMNS = new String[]{_ID, CL_RAGIONE_SOCIALE, CL_INDIRIZZO, CL_ZONA,
            CL_CAP, CL_PROVINCIA, CL_CITY, CL_PHONE, CL_FAX, CL_COUNTRY_ID,
            CL_PIVA, CL_CF, CL_NOTE, CL_EMAIL, CL_ID_PUNTO_VENDITA, CL_ID_PUNTO_CASSA,
            CL_ID_CASSIERE, CL_TIPO_SOGGETTO, CL_PEC, CL_CODICE_DESTINATARIO, CL_NOME,
            CL_COGNOME, CL_ID_LISTINO, CL_CREATED, CL_MODIFIED, CL_NUM_PRENOTAZIONI_NO_SHOW,
            CL_NUM_PRENOTAZIONI_ANNULLATE, CL_NUM_PRENOTAZIONI_CHIUSE};

    /**
     * MessageFormat fills each {n} with the n-th argument, counting TABLE_NAME as {0}. For
     * example, {10} is CL_COUNTRY_ID (INTEGER). {23} and {24} are created and modified, which
     * default to CURRENT_TIMESTAMP. {25} to {30} are default payment, split payment, price list id
     * and the three booking counters, each defaulting to 0. Every argument is a plain String, so
     * it is inserted unchanged. A new column needs its placeholder and its argument at the same
     * position.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} " +
                        "({1} INTEGER NOT NULL PRIMARY KEY," +
                        "{2} TEXT NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} TEXT NOT NULL," +
                        "{5} TEXT NOT NULL," +
                        "{6} TEXT NOT NULL," +
                        "{7} TEXT NOT NULL," +
                        "{8} TEXT NOT NULL," +
                        "{9} TEXT NOT NULL," +
                        "{10} INTEGER NOT NULL," +
                        "{11} TEXT NOT NULL," +
                        "{12} TEXT NOT NULL," +
                        "{13} TEXT NOT NULL," +
                        "{14} TEXT NOT NULL," +
                        "{15} INTEGER NOT NULL," +
                        "{16} INTEGER NOT NULL," +
                        "{17} INTEGER NOT NULL," +
                        "{18} INTEGER NOT NULL," +
                        "{19} TEXT NOT NULL," +
                        "{20} TEXT NOT NULL," +
                        "{21} TEXT NOT NULL," +
                        "{22} TEXT NOT NULL," +
                        "{23} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{24} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{25} INTEGER NOT NULL DEFAULT 0," +
                        "{26} INTEGER NOT NULL DEFAULT 0," +
                        "{27} INTEGER NOT NULL DEFAULT 0," +
                        "{28} INTEGER NOT NULL DEFAULT 0," +
                        "{29} INTEGER NOT NULL DEFAULT 0," +
                        "{30} INTEGER NOT NULL DEFAULT 0);", TABLE_NAME,
                _ID, CL_RAGIONE_SOCIALE, CL_INDIRIZZO, CL_ZONA, CL_CAP, CL_PROVINCIA,
                CL_CITY, CL_PHONE, CL_FAX, CL_COUNTRY_ID, CL_PIVA, CL_CF, CL_NOTE, CL_EMAIL,
                CL_ID_PUNTO_VENDITA, CL_ID_PUNTO_CASSA, CL_ID_CASSIERE, CL_TIPO_SOGGETTO, CL_PEC,
                CL_CODICE_DESTINATARIO, CL_NOME, CL_COGNOME, CL_CREATED, CL_MODIFIED,
                CL_DEFAULT_PAYMENT, CL_SPLIT_PAYMENT, CL_ID_LISTINO, CL_NUM_PRENOTAZIONI_NO_SHOW,
                CL_NUM_PRENOTAZIONI_ANNULLATE, CL_NUM_PRENOTAZIONI_CHIUSE);
    }

    /**
     * Copies one server customer record into contentValues, using the Gson tree API. A required
     * key that is missing makes json.get return null, and the chained getAs call then throws, so
     * the whole record fails rather than being stored in part.
     */
    static void createResyncContentValues(ContentValues contentValues, JsonObject json) throws Exception {
        contentValues.put(_ID, json.get("id").getAsLong());
        contentValues.put(CL_RAGIONE_SOCIALE, json.get("ragione_sociale").getAsString());
        contentValues.put(CL_INDIRIZZO, json.get("indirizzo").getAsString());
        contentValues.put(CL_ZONA, json.get("zona").getAsString());
        contentValues.put(CL_CAP, json.get("cap").getAsString());
        contentValues.put(CL_PROVINCIA, json.get("provincia").getAsString());
        contentValues.put(CL_CITY, json.get("city").getAsString());
        contentValues.put(CL_PHONE, json.get("phone").getAsString());
        contentValues.put(CL_FAX, json.get("fax").getAsString());
        contentValues.put(CL_COUNTRY_ID, json.get("country_id").getAsInt());
        contentValues.put(CL_PIVA, json.get("piva").getAsString());
        contentValues.put(CL_CF, json.get("cf").getAsString());
        contentValues.put(CL_NOTE, json.get("note").getAsString());
        contentValues.put(CL_EMAIL, json.get("email").getAsString());
        // The point-of-sale, cashier and till ids are not read from the record; they are always
        // stored as 0.
        contentValues.put(CL_ID_PUNTO_VENDITA, 0);
        contentValues.put(CL_ID_CASSIERE, 0);
        contentValues.put(CL_ID_PUNTO_CASSA, 0);
        contentValues.put(CL_TIPO_SOGGETTO, json.get("tipo_soggetto").getAsShort());
        contentValues.put(CL_PEC, json.get("pec").getAsString());
        contentValues.put(CL_CODICE_DESTINATARIO, json.get("codice_destinatario").getAsString());
        // The server keys "name" and "surname" map to the nome and cognome columns; the other
        // required keys share the column names.
        contentValues.put(CL_NOME, json.get("name").getAsString());
        contentValues.put(CL_COGNOME, json.get("surname").getAsString());
        // These keys and the three booking counters below are optional. When a key is absent, 0 is
        // stored, so the NOT NULL columns still receive a value.
        contentValues.put(CL_DEFAULT_PAYMENT, json.has("id_pagamento") ? json.get("id_pagamento").getAsInt() : 0);
        contentValues.put(CL_SPLIT_PAYMENT, json.has("split_payment") ? json.get("split_payment").getAsShort() : 0);
        contentValues.put(CL_ID_LISTINO, json.has("id_listino") ? json.get("id_listino").getAsInt() : 0);
        // Both timestamps take the value DateController.internToday() returns, not a date from the
        // record.
        contentValues.put(CL_CREATED, DateController.internToday());
        contentValues.put(CL_MODIFIED, DateController.internToday());
        contentValues.put(CL_NUM_PRENOTAZIONI_NO_SHOW, json.has("prenotazioniNoShow")? json.get("prenotazioniNoShow").getAsInt() : 0);
        contentValues.put(CL_NUM_PRENOTAZIONI_ANNULLATE, json.has("prenotazioniAnnullate")? json.get("prenotazioniAnnullate").getAsInt() : 0);
        contentValues.put(CL_NUM_PRENOTAZIONI_CHIUSE, json.has("prenotazioniChiuse")? json.get("prenotazioniChiuse").getAsInt() : 0);
    }

    /**
     * Does the same mapping as the Gson overload, but for an org.json object. Here a missing
     * required key makes getString or getInt throw JSONException. getString also returns a
     * number's text form when the server sends a numeric field.
     */
    static void createResyncContentValues(ContentValues contentValues, JSONObject json) throws Exception {
        contentValues.put(_ID, json.getLong("id"));
        contentValues.put(CL_RAGIONE_SOCIALE, json.getString("ragione_sociale"));
        contentValues.put(CL_INDIRIZZO, json.getString("indirizzo"));
        contentValues.put(CL_ZONA, json.getString("zona"));
        contentValues.put(CL_CAP, json.getString("cap"));
        contentValues.put(CL_PROVINCIA, json.getString("provincia"));
        contentValues.put(CL_CITY, json.getString("city"));
        contentValues.put(CL_PHONE, json.getString("phone"));
        contentValues.put(CL_FAX, json.getString("fax"));
        contentValues.put(CL_COUNTRY_ID, json.getInt("country_id"));
        contentValues.put(CL_PIVA, json.getString("piva"));
        contentValues.put(CL_CF, json.getString("cf"));
        contentValues.put(CL_NOTE, json.getString("note"));
        contentValues.put(CL_EMAIL, json.getString("email"));
        contentValues.put(CL_ID_PUNTO_VENDITA, 0);
        contentValues.put(CL_ID_CASSIERE, 0);
        contentValues.put(CL_ID_PUNTO_CASSA, 0);
        // Read as an int here but as a short in the Gson overload; both are stored in the INTEGER
        // tipo_soggetto column.
        contentValues.put(CL_TIPO_SOGGETTO, json.getInt("tipo_soggetto"));
        contentValues.put(CL_PEC, json.getString("pec"));
        contentValues.put(CL_CODICE_DESTINATARIO, json.getString("codice_destinatario"));
        contentValues.put(CL_NOME, json.getString("name"));
        contentValues.put(CL_COGNOME, json.getString("surname"));
        contentValues.put(CL_DEFAULT_PAYMENT, json.has("id_pagamento") ? json.getInt("id_pagamento"): 0);
        contentValues.put(CL_SPLIT_PAYMENT, json.has("split_payment") ? json.getInt("split_payment") : 0);
        contentValues.put(CL_ID_LISTINO, json.has("id_listino") ? json.getInt("id_listino") : 0);
        contentValues.put(CL_CREATED, DateController.internToday());
        contentValues.put(CL_MODIFIED, DateController.internToday());
        contentValues.put(CL_MODIFIED, DateController.internToday());
        contentValues.put(CL_NUM_PRENOTAZIONI_NO_SHOW, json.has("prenotazioniNoShow")? json.getInt("prenotazioniNoShow") : 0);
        contentValues.put(CL_NUM_PRENOTAZIONI_ANNULLATE, json.has("prenotazioniAnnullate")? json.getInt("prenotazioniAnnullate") : 0);
        contentValues.put(CL_NUM_PRENOTAZIONI_CHIUSE, json.has("prenotazioniChiuse")? json.getInt("prenotazioniChiuse") : 0);
    }

    /**
     * Returns the builder rather than a String, so a caller can append a WHERE or ORDER BY clause
     * before running it.
     */
    static StringBuilder select() {
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT * FROM ").append(TABLE_NAME);

        return builder;
    }

    /**
     * Builds a Cliente from the cursor's current row. Each column is looked up by name, so the
     * column order in the query does not matter. getColumnIndexOrThrow throws
     * IllegalArgumentException if the query did not select a column. The reference and destination
     * lists come from the caller and are passed through unchanged, because this table stores
     * neither.
     */
    static Cliente cursor(Cursor cursor, ArrayList<RiferimentoAmministrativo> riferimenti, ArrayList<Destinazione> destinazioni) {
        return new Cliente(cursor.getInt(cursor.getColumnIndexOrThrow(ClientiTable._ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ClientiTable.CL_COUNTRY_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_RAGIONE_SOCIALE)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_INDIRIZZO)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_ZONA)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_CAP)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_PROVINCIA)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_CITY)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_PHONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_FAX)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_PIVA)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_CF)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_NOTE)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_EMAIL)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ClientiTable.CL_TIPO_SOGGETTO)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_PEC)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_CODICE_DESTINATARIO)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_NOME)),
                cursor.getString(cursor.getColumnIndexOrThrow(ClientiTable.CL_COGNOME)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ClientiTable.CL_DEFAULT_PAYMENT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ClientiTable.CL_SPLIT_PAYMENT)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ClientiTable.CL_ID_LISTINO)),
                riferimenti,
                destinazioni,
                cursor.getInt(cursor.getColumnIndexOrThrow(ClientiTable. CL_NUM_PRENOTAZIONI_NO_SHOW)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ClientiTable. CL_NUM_PRENOTAZIONI_ANNULLATE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(ClientiTable. CL_NUM_PRENOTAZIONI_CHIUSE)));
    }

    /**
     * Builds the values for an insert or update from a Cliente. The created column is never set.
     * On insert it takes its CURRENT_TIMESTAMP default, and on update it keeps its stored value.
     */
    static ContentValues cv(Cliente cliente) {
        ContentValues contentValues = new ContentValues();

        // An id of 0 leaves _ID out. Because an INTEGER PRIMARY KEY column aliases SQLite's rowid,
        // an insert then gets a newly assigned id.
        if (cliente.getId() != 0)
            contentValues.put(_ID, cliente.getId());

        contentValues.put(CL_COUNTRY_ID, cliente.getCountryId());
        contentValues.put(CL_ID_CASSIERE, 0);
        contentValues.put(CL_CAP, cliente.getCap());
        contentValues.put(CL_CF, cliente.getCf());
        contentValues.put(CL_CITY, cliente.getCity());
        contentValues.put(CL_EMAIL, cliente.getEmail());
        contentValues.put(CL_FAX, cliente.getFax());
        contentValues.put(CL_INDIRIZZO, cliente.getIndirizzo());
        contentValues.put(CL_NOTE, cliente.getNote());
        contentValues.put(CL_ZONA, cliente.getZona());
        contentValues.put(CL_PROVINCIA, cliente.getProvincia());
        contentValues.put(CL_PHONE, cliente.getPhone());
        contentValues.put(CL_PIVA, cliente.getPiva());
        contentValues.put(CL_RAGIONE_SOCIALE, cliente.getRagioneSociale());
        contentValues.put(CL_DEFAULT_PAYMENT, cliente.getPagamentoDefault());
        contentValues.put(CL_TIPO_SOGGETTO, cliente.getTipoSoggetto());
        contentValues.put(CL_PEC, cliente.getPec());
        contentValues.put(CL_DEFAULT_PAYMENT, cliente.getPagamentoDefault());
        // The boolean is stored as 1 or 0 in the INTEGER column; cursor() reads it back with
        // getInt.
        contentValues.put(CL_SPLIT_PAYMENT, cliente.isSplitPayment() ? 1 : 0);
        contentValues.put(CL_ID_LISTINO, cliente.getIdListino());

        contentValues.put(CL_CODICE_DESTINATARIO, cliente.getCodiceDestinatario());
        contentValues.put(CL_COGNOME, cliente.getCognome());
        contentValues.put(CL_NOME, cliente.getNome());
        contentValues.put(CL_ID_PUNTO_VENDITA, 0);
        contentValues.put(CL_ID_CASSIERE, 0);
        contentValues.put(CL_ID_PUNTO_CASSA, 0);

        contentValues.put(CL_NUM_PRENOTAZIONI_ANNULLATE, cliente.getNumPreAnnullate());
        contentValues.put(CL_NUM_PRENOTAZIONI_CHIUSE, cliente.getNumPreChiuse());
        contentValues.put(CL_NUM_PRENOTAZIONI_NO_SHOW, cliente.getNumPrenoNoShow());
        // Only modified is refreshed, with DateController.internToday(), each time values are
        // built.
        contentValues.put(CL_MODIFIED, DateController.internToday());

        return contentValues;
    }

    /**
     * Returns nine CREATE INDEX statements that the caller runs one by one after the table exists.
     * The names INDCLI001 to INDCLI009 must stay unique within the database.
     */
    static String[] createIndex() {
        String indexCustomerId = "CREATE INDEX INDCLI001 ON " + TABLE_NAME + "(" + _ID + ");";
        String indexCustomerLname = "CREATE INDEX INDCLI002 ON " + TABLE_NAME + "(" + CL_COGNOME + ");";
        // This and the next statement index an expression, not a column. SQLite uses an expression
        // index only when a query repeats the same expression, such as nome || ' ' || cognome.
        String indexCustomerFRname = "CREATE INDEX INDCLI003 ON " + TABLE_NAME + "(" + CL_NOME + " || ' ' || " + CL_COGNOME + " );";
        String indexCustomerLRname = "CREATE INDEX INDCLI004 ON " + TABLE_NAME + "(" + CL_COGNOME + " || ' ' || " + CL_NOME + " );";
        String indexCustomerFname = "CREATE INDEX INDCLI005 ON " + TABLE_NAME + "(" + CL_NOME + ");";
        String indexCustomerEMail = "CREATE INDEX INDCLI006 ON " + TABLE_NAME + "(" + CL_EMAIL + ");";
        String indexCustomerSocialr = "CREATE INDEX INDCLI007 ON " + TABLE_NAME + "(" + CL_RAGIONE_SOCIALE + ");";
        String indexCustomerVAT = "CREATE INDEX INDCLI008 ON " + TABLE_NAME + "(" + CL_PIVA + ");";
        String indexCustomerCF = "CREATE INDEX INDCLI009 ON " + TABLE_NAME + "(" + CL_CF + ");";

        return new String[]{indexCustomerId, indexCustomerLname, indexCustomerFRname,
                indexCustomerLRname, indexCustomerFname, indexCustomerEMail,
                indexCustomerSocialr, indexCustomerVAT, indexCustomerCF};
    }
}
