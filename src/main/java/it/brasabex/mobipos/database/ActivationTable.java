/*
 * Defines the SQLite table that holds ActivationObject rows: its column names, the CREATE TABLE
 * and CREATE INDEX statements, a mapper from the model to ContentValues for writing, and a mapper
 * from a Cursor row back to the model. The column-name constants are shared by every method, so
 * createTableScript, params, select and cursor stay in step only while they use the same names.
 * cursor looks each column up by name, so the physical column order in the table does not affect
 * reading. createIndex refers to the table, so its statements can run only after the
 * createTableScript statement has created it.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.ActivationObject;

import java.text.MessageFormat;

/**
 * Holds only constants and static helpers; extending BaseColumns supplies _ID, which is the
 * autoincrement primary key here.
 */
interface ActivationTable extends BaseColumns {

    /**
     * Used by createTableScript, select and createIndex, so all three always address the same
     * table.
     */
    final String TABLE_NAME = "tb_nactivation";

    final String CL_NAME = "name";
    final String CL_SURNAME = "surname";
    final String CL_RS = "rs";
    final String CL_ID = "id";
    final String CL_PUNTO_VENDITA = "punto_vendita";
    final String CL_PUNTO_CASSA = "punto_cassa";
    final String CL_IS_TRIAL = "is_trial";
    final String CL_MODULO_RISTORAZIONE = "modulo_ristorazione";
    final String CL_MODULO_RISTORAZIONE_TABLET = "modulo_ristorazione_tablet";
    final String CL_END = "end";
    final String CL_LAST = "last";
    final String CL_CUSTOM_SPLASH = "custom_splash";
    final String CL_AUTHCODE = "authcode";
    final String CL_WS_ENDPOINT = "ws_endpoint";
    final String CL_MODULO_FIDELITY = "modulo_fidelity";
    final String CL_MODULO_MAGAZZINO = "modulo_magazzino";
    final String CL_MODULO_MOBI_MENU = "modulo_mobimenu";
    final String CL_MODULO_PRESENTATION_DISPLAY = "modulo_presentation_display";
    final String CL_MODULO_ESTORE = "modulo_estore";
    final String CL_MODULO_PAGAMENTI_ELETTRONICI = "modulo_pagamenti_elettronici";
    final String CL_MODULO_BUONI_PASTO_ELETTRONICI = "modulo_buoni_pasto_elettronici";
    final String CL_MODULO_KITCHEN_MONITORS = "modulo_kitchen_monitors";
    final String CL_MODULO_KIOSK = "modulo_kiosk";
    final String CL_DATA_SCADENZA_PUNTO_VENDITA = "data_scadenza_punto_vendita";
    final String CL_MODULO_MONITOR_PRODUZIONE = "monitor_produzione";
    final String CL_MODULO_PUNTI_PREPARAZIONE = "modulo_punti_preparazione";
    final String CL_DBNAME = "dbname";
    final String CL_CHECK_CREDITI_FATTURA = "check_crediti_fat";
    final String CL_TIPO_MODULO_FATTURA = "modulo_elettronica_fat";
    final String CL_DATA_SCADENZA_FATT = "data_scadenza_fat";
    final String CL_MODULO_VALORI_NUTRIZIONALI = "modulo_valori_nutrizionali";
    final String CL_PIVA = "piva";
    /**
     * Its order differs from the column order in createTableScript, so a query using this array as
     * its projection returns columns in this order, not in the table's order.
     */
    final String[] COLUMNS = {_ID, CL_NAME, CL_SURNAME, CL_RS, CL_ID, CL_PUNTO_VENDITA, CL_PUNTO_CASSA, CL_IS_TRIAL, CL_MODULO_RISTORAZIONE, CL_MODULO_RISTORAZIONE_TABLET, CL_END, CL_LAST, CL_AUTHCODE, CL_MODULO_FIDELITY, CL_MODULO_MAGAZZINO, CL_WS_ENDPOINT, CL_MODULO_MOBI_MENU, CL_MODULO_PRESENTATION_DISPLAY, CL_MODULO_ESTORE, CL_MODULO_PAGAMENTI_ELETTRONICI, CL_MODULO_BUONI_PASTO_ELETTRONICI, CL_MODULO_KITCHEN_MONITORS, CL_MODULO_KIOSK, CL_DATA_SCADENZA_PUNTO_VENDITA, CL_MODULO_MONITOR_PRODUZIONE, CL_MODULO_PUNTI_PREPARAZIONE, CL_DBNAME, CL_CHECK_CREDITI_FATTURA, CL_TIPO_MODULO_FATTURA, CL_DATA_SCADENZA_FATT, CL_MODULO_VALORI_NUTRIZIONALI, CL_PIVA};

    /**
     * Builds the CREATE TABLE statement with MessageFormat, where each {n} is replaced by the n-th
     * argument after the pattern; for example {11} becomes "end" and is declared TEXT, while {13}
     * becomes "custom_splash" and is declared INTEGER. Every column except _ID is NOT NULL with no
     * default, so each insert must supply all of them. The pattern has no single quotes, which
     * MessageFormat treats as quoting characters, so a quoted SQL literal added here would need
     * its quotes doubled.
     */
    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," + //0,1
                        "{2} TEXT NOT NULL," + //2
                        "{3} TEXT NOT NULL," + //3
                        "{4} TEXT NOT NULL," + //4
                        "{5} INTEGER NOT NULL," + //5
                        "{6} INTEGER NOT NULL," + //6
                        "{7} INTEGER NOT NULL," + //7
                        "{8} INTEGER NOT NULL," + //8
                        "{9} INTEGER NOT NULL," + //9
                        "{10} INTEGER NOT NULL," + //10
                        "{11} TEXT NOT NULL," + //11
                        "{12} TEXT NOT NULL," + //12
                        "{13} INTEGER NOT NULL," + //13
                        "{14} TEXT NOT NULL," + //14
                        "{15} INTEGER NOT NULL," + //15
                        "{16} INTEGER NOT NULL," + //16
                        "{17} TEXT NOT NULL," + //17
                        "{18} INTEGER NOT NULL," + //18
                        "{19} INTEGER NOT NULL," + //19
                        "{20} INTEGER NOT NULL," + //20
                        "{21} INTEGER NOT NULL," + //21
                        "{22} INTEGER NOT NULL," + //22
                        "{23} INTEGER NOT NULL," + //23
                        "{24} INTEGER NOT NULL," + //24
                        "{25} TEXT NOT NULL," + //25
                        "{26} INTEGER NOT NULL," + //26
                        "{27} INTEGER NOT NULL," + //27
                        " {28} TEXT NOT NULL," + //28
                        "{29} INTEGER NOT NULL," + //29
                        "{30} INTEGER NOT NULL," + //30
                        "{31} TEXT NOT NULL," + //31
                        "{32} INTEGER NOT NULL," + //32
                        "{33} TEXT NOT NULL);", //33
                TABLE_NAME, //0
                _ID, //1
                CL_NAME, //2
                CL_SURNAME, //3
                CL_RS, //4
                CL_ID, //5
                CL_PUNTO_VENDITA, //6
                CL_PUNTO_CASSA, //7
                CL_IS_TRIAL, //8
                CL_MODULO_RISTORAZIONE, //9
                CL_MODULO_RISTORAZIONE_TABLET, //10
                CL_END, //11
                CL_LAST, //12
                CL_CUSTOM_SPLASH, //13
                CL_AUTHCODE, //14
                CL_MODULO_FIDELITY, //15
                CL_MODULO_MAGAZZINO, //16
                CL_WS_ENDPOINT, //17
                CL_MODULO_MOBI_MENU, //18
                CL_MODULO_PRESENTATION_DISPLAY, //19
                CL_MODULO_ESTORE, //20
                CL_MODULO_PAGAMENTI_ELETTRONICI, //21
                CL_MODULO_BUONI_PASTO_ELETTRONICI, //22
                CL_MODULO_KITCHEN_MONITORS, //23
                CL_MODULO_KIOSK, //24
                CL_DATA_SCADENZA_PUNTO_VENDITA, //25
                CL_MODULO_MONITOR_PRODUZIONE, //26
                CL_MODULO_PUNTI_PREPARAZIONE, //27
                CL_DBNAME, //28
                CL_CHECK_CREDITI_FATTURA, //29
                CL_TIPO_MODULO_FATTURA, //30
                CL_DATA_SCADENZA_FATT, //31
                CL_MODULO_VALORI_NUTRIZIONALI, //32
                CL_PIVA); //33
    }

    /**
     * Maps an ActivationObject to the values for one row; _ID is left out so SQLite assigns it.
     * Because every column is NOT NULL, a null from any getter, such as a missing auth code, makes
     * the insert fail with a constraint error.
     */
    static ContentValues params(ActivationObject model) {
        ContentValues values = new ContentValues();
        values.put(CL_NAME, model.getName());
        values.put(CL_SURNAME, model.getSurname());
        values.put(CL_RS, model.getRs());
        // The model's client id goes into the id column, which is separate from the _ID primary
        // key.
        values.put(CL_ID, model.getClId());
        values.put(CL_PUNTO_VENDITA, model.getIdPuntoVendita());
        values.put(CL_PUNTO_CASSA, model.getIdPuntoCassa());
        values.put(CL_IS_TRIAL, model.isTrial());
        values.put(CL_MODULO_RISTORAZIONE, model.isModuloRistorazione());
        // Always stored as 0 whatever the model holds, and cursor does not read this column back.
        values.put(CL_MODULO_RISTORAZIONE_TABLET, 0);
        values.put(CL_END, model.getEndDate());
        values.put(CL_LAST, model.getLastDate());
        values.put(CL_CUSTOM_SPLASH, model.isCustomSplash());
        values.put(CL_AUTHCODE, model.getAuthCode());
        values.put(CL_MODULO_FIDELITY, model.isModuloFidelity());
        values.put(CL_MODULO_MAGAZZINO, model.isModuloMagazzino());
        values.put(CL_WS_ENDPOINT, model.getWSEndpoint());
        values.put(CL_MODULO_MOBI_MENU, model.isModuloMobiMenu());
        values.put(CL_MODULO_PRESENTATION_DISPLAY, model.isModuloPresentationDisplay());
        values.put(CL_MODULO_ESTORE, model.getModuloEStore());
        values.put(CL_MODULO_PAGAMENTI_ELETTRONICI, model.isModuloPagamentiElettronici());
        values.put(CL_MODULO_BUONI_PASTO_ELETTRONICI, model.isModuloBuoniPastoElettronici());
        values.put(CL_MODULO_KITCHEN_MONITORS, model.isModuloKitchenMonitors());
        values.put(CL_MODULO_KIOSK, model.isModuloKiosk());
        values.put(CL_DATA_SCADENZA_PUNTO_VENDITA, model.getDataScadenzaPuntoVendita());
        values.put(CL_MODULO_MONITOR_PRODUZIONE, model.isModuloMonitorProduzione());
        values.put(CL_MODULO_PUNTI_PREPARAZIONE, model.isModuloPuntiPreparazione());
        values.put(CL_DBNAME, model.getDbName());
        values.put(CL_CHECK_CREDITI_FATTURA, model.isCheckCreditiFat());
        // Stores the enum's ordinal, so the number depends on the declaration order of its
        // constants, and inserting or reordering constants changes how existing rows are read. A
        // null from getProviderFat() throws NullPointerException here.
        values.put(CL_TIPO_MODULO_FATTURA, model.getProviderFat().ordinal());
        values.put(CL_DATA_SCADENZA_FATT, model.getDataScadenzaFatturazione());
        values.put(CL_MODULO_VALORI_NUTRIZIONALI, model.isModuloValoriNutrizionali());
        values.put(CL_PIVA, model.getPiva());
        return values;
    }

    /**
     * Selects every column of every row; cursor then takes the columns it needs by name.
     */
    static String select() {
        return String.format("SELECT * FROM %s", TABLE_NAME);
    }

    /**
     * Builds an ActivationObject from the row the cursor currently points at, so the caller must
     * first move it onto a row, for example with moveToFirst. getColumnIndexOrThrow throws
     * IllegalArgumentException if the query did not return one of the columns. The constructor
     * arguments have their own order, not the table's: the custom splash flag comes before the end
     * date, and the invoicing expiry date comes before the invoicing module type and the credit
     * check, the reverse of their order in params. Neither _ID nor the tablet flag is read.
     */
    static ActivationObject cursor(Cursor cursor) {
        return new ActivationObject(
                cursor.getString(cursor.getColumnIndexOrThrow(CL_NAME)), //0
                cursor.getString(cursor.getColumnIndexOrThrow(CL_SURNAME)), //1
                cursor.getString(cursor.getColumnIndexOrThrow(CL_RS)), //2
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID)), //3
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PUNTO_VENDITA)), //4
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PUNTO_CASSA)), //5
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_IS_TRIAL)), //6
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_RISTORAZIONE)), //7
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CUSTOM_SPLASH)), //8
                cursor.getString(cursor.getColumnIndexOrThrow(CL_END)), //9
                cursor.getString(cursor.getColumnIndexOrThrow(CL_LAST)), //10
                cursor.getString(cursor.getColumnIndexOrThrow(CL_AUTHCODE)), //11
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_FIDELITY)), //12
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_MAGAZZINO)), //13
                cursor.getString(cursor.getColumnIndexOrThrow(CL_WS_ENDPOINT)), //14
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_MOBI_MENU)), //15
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_PRESENTATION_DISPLAY)), //16
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_ESTORE)), //17
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_PAGAMENTI_ELETTRONICI)), //18
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_BUONI_PASTO_ELETTRONICI)), //19
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_KITCHEN_MONITORS)), //20
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_KIOSK)), //21
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DATA_SCADENZA_PUNTO_VENDITA)), //22
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_MONITOR_PRODUZIONE)), //23
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_PUNTI_PREPARAZIONE)), //24
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DBNAME)), //25
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DATA_SCADENZA_FATT)), //26
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO_MODULO_FATTURA)), //27
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CHECK_CREDITI_FATTURA)), //28
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODULO_VALORI_NUTRIZIONALI)), //29
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PIVA))); //30
    }

    /**
     * Returns one CREATE INDEX statement per indexed column, to run after the table exists. SQLite
     * index names must be unique within a database, so an added index needs an unused INDACT
     * number such as INDACT006.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDACT001 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDACT002 ON " + TABLE_NAME + "(" + CL_PUNTO_CASSA + ");",
                "CREATE INDEX INDACT003 ON " + TABLE_NAME + "(" + CL_PUNTO_VENDITA + ");",
                "CREATE INDEX INDACT004 ON " + TABLE_NAME + "(" + CL_ID + ");",
                "CREATE INDEX INDACT005 ON " + TABLE_NAME + "(" + CL_AUTHCODE + ");"
        };
    }
}
