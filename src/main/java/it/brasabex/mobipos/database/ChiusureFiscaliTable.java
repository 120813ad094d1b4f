/*
 * Stores ChiusuraFiscaleCloud records in the chiusure_fiscali_cloud SQLite table and converts them
 * between models, table rows and org.json objects. createCV turns a model into ContentValues for
 * an insert, and select builds a query that reads all 37 columns back. cursoJson turns the current
 * row of that query into a JSONObject. The CL_ constants are the shared vocabulary, used in the
 * CREATE statement, the SELECT list, the JSON reader and the ContentValues writer, so adding a
 * column means editing all four places.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.ChiusuraFiscaleCloud;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

interface ChiusureFiscaliTable extends BaseColumns {
    /**
     * Unlike tb_cassieri_logged, tb_categorie_merceologiche and tb_causali, this name has no tb_
     * prefix, and raw SQL must use it exactly as written.
     */
    String TABLE_NAME = "chiusure_fiscali_cloud";

    String CL_DATA = "data";
    String CL_TOTALE_REP1 = "totale_rep1";
    String CL_TOTALE_REP2 = "totale_rep2";
    String CL_TOTALE_REP3 = "totale_rep3";
    String CL_TOTALE_REP4 = "totale_rep4";
    String CL_TOTALE_REP5 = "totale_rep5";
    String CL_TOTALE_REP6 = "totale_rep6";
    String CL_TOTALE_REP7 = "totale_rep7";
    String CL_TOTALE_REP8 = "totale_rep8";
    String CL_TOTALE_REP9 = "totale_rep9";
    String CL_TOTALE_REP10 = "totale_rep10";
    String CL_TOTALE_REP11 = "totale_rep11";
    String CL_TOTALE_REP12 = "totale_rep12";
    String CL_DAILY_VAT = "daily_vat";
    String CL_DAILY_TOTAL = "daily_total";
    String CL_VOIDS_TOTAL = "voids_total";
    String CL_REFUNDS_TOTAL = "refunds_total";
    String CL_CANCELS_TOTAL = "cancels_total";
    String CL_RECEIPTS = "receipts";
    String CL_FISCAL_TOTAL = "fiscal_total";
    String CL_TOTALE_DOC_RESI = "totale_doc_resi";
    String CL_TOTALE_DOC_ANNULLI = "totale_doc_annulli";
    String CL_NUMERO_DOC_RESI = "numero_doc_resi";
    String CL_NUMERO_DOC_ANNULLO = "numero_doc_annullo";
    String CL_MATRICOLA = "matricola";
    String CL_TYPE = "type";
    String CL_EJ_INDEX = "ej_index";
    String CL_SD_CAPACITY = "sd_capacity";
    String CL_LIMIT_DAYS = "limit_days";
    String CL_FREE_SPACE = "free_space";
    String CL_END_DATE_LIMIT = "end_date_limit";
    String CL_ZCLOSURE = "zclosure";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_HAS_PENDING_CF = "has_pending_cf";
    String CL_FW_VERSION = "fw_version";
    /**
     * This is the only camelCase column name; SQLite matches identifiers case-insensitively, but
     * cursoJson uses this exact spelling as its JSON key.
     */
    String CL_SERIE_DUE = "serieDue";

    /**
     * Lists _id followed by the 36 CL_ columns in the same order as the CREATE statement; select
     * uses an order of its own.
     */
    String[] COLUMNS = new String[] {_ID, CL_DATA, CL_TOTALE_REP1, CL_TOTALE_REP2, CL_TOTALE_REP3, CL_TOTALE_REP4,
            CL_TOTALE_REP5, CL_TOTALE_REP6, CL_TOTALE_REP7, CL_TOTALE_REP8, CL_TOTALE_REP9, CL_TOTALE_REP10, CL_TOTALE_REP11,
            CL_TOTALE_REP12, CL_DAILY_VAT, CL_DAILY_TOTAL, CL_VOIDS_TOTAL, CL_REFUNDS_TOTAL, CL_CANCELS_TOTAL, CL_RECEIPTS, CL_FISCAL_TOTAL,
            CL_TOTALE_DOC_RESI, CL_TOTALE_DOC_ANNULLI, CL_NUMERO_DOC_RESI, CL_NUMERO_DOC_ANNULLO, CL_MATRICOLA, CL_TYPE, CL_EJ_INDEX, CL_SD_CAPACITY, CL_LIMIT_DAYS,
            CL_FREE_SPACE, CL_END_DATE_LIMIT, CL_ZCLOSURE, CL_ID_CASSIERE, CL_HAS_PENDING_CF, CL_FW_VERSION, CL_SERIE_DUE};

    /**
     * Each {k} in the pattern takes the argument at position k, counting TABLE_NAME as {0}, so
     * placeholders and arguments must shift together: for example, {3} takes CL_TOTALE_REP1 and
     * expands to "totale_rep1 DOUBLE NOT NULL DEFAULT 0", and {37} takes CL_SERIE_DUE. Every
     * argument is a String, so MessageFormat inserts each one verbatim, with no number formatting.
     */
    static String createTableScript(){
        // The twelve totale_rep columns, daily_vat, the _total columns and the totale_doc columns
        // are DOUBLE, and the other non-text columns are INTEGER, each with DEFAULT 0. data,
        // matricola, type, end_date_limit and fw_version are TEXT NOT NULL with no default, so an
        // insert that leaves any of them null fails.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL," +
                        "{3} DOUBLE NOT NULL DEFAULT 0," +
                        "{4} DOUBLE NOT NULL DEFAULT 0," +
                        "{5} DOUBLE NOT NULL DEFAULT 0," +
                        "{6} DOUBLE NOT NULL DEFAULT 0," +
                        "{7} DOUBLE NOT NULL DEFAULT 0," +
                        "{8} DOUBLE NOT NULL DEFAULT 0," +
                        "{9} DOUBLE NOT NULL DEFAULT 0," +
                        "{10} DOUBLE NOT NULL DEFAULT 0," +
                        "{11} DOUBLE NOT NULL DEFAULT 0," +
                        "{12} DOUBLE NOT NULL DEFAULT 0," +
                        "{13} DOUBLE NOT NULL DEFAULT 0," +
                        "{14} DOUBLE NOT NULL DEFAULT 0," +
                        "{15} DOUBLE NOT NULL DEFAULT 0," +
                        "{16} DOUBLE NOT NULL DEFAULT 0," +
                        "{17} DOUBLE NOT NULL DEFAULT 0," +
                        "{18} DOUBLE NOT NULL DEFAULT 0," +
                        "{19} DOUBLE NOT NULL DEFAULT 0," +
                        "{20} INTEGER NOT NULL DEFAULT 0," +
                        "{21} DOUBLE NOT NULL DEFAULT 0," +
                        "{22} DOUBLE NOT NULL DEFAULT 0," +
                        "{23} DOUBLE NOT NULL DEFAULT 0," +
                        "{24} INTEGER NOT NULL DEFAULT 0," +
                        "{25} INTEGER NOT NULL DEFAULT 0," +
                        "{26} TEXT NOT NULL," +
                        "{27} TEXT NOT NULL," +
                        "{28} INTEGER NOT NULL DEFAULT 0," +
                        "{29} INTEGER NOT NULL DEFAULT 0," +
                        "{30} INTEGER NOT NULL DEFAULT 0," +
                        "{31} INTEGER NOT NULL DEFAULT 0," +
                        "{32} TEXT NOT NULL," +
                        "{33} INTEGER NOT NULL DEFAULT 0," +
                        "{34} INTEGER NOT NULL DEFAULT 0," +
                        "{35} INTEGER NOT NULL DEFAULT 0," +
                        "{36} TEXT NOT NULL," +
                        "{37} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_DATA,
                CL_TOTALE_REP1,
                CL_TOTALE_REP2,
                CL_TOTALE_REP3,
                CL_TOTALE_REP4,
                CL_TOTALE_REP5,
                CL_TOTALE_REP6,
                CL_TOTALE_REP7,
                CL_TOTALE_REP8,
                CL_TOTALE_REP9,
                CL_TOTALE_REP10,
                CL_TOTALE_REP11,
                CL_TOTALE_REP12,
                CL_DAILY_VAT,
                CL_DAILY_TOTAL,
                CL_VOIDS_TOTAL,
                CL_REFUNDS_TOTAL,
                CL_CANCELS_TOTAL,
                CL_RECEIPTS,
                CL_FISCAL_TOTAL,
                CL_TOTALE_DOC_RESI,
                CL_TOTALE_DOC_ANNULLI,
                CL_NUMERO_DOC_RESI,
                CL_NUMERO_DOC_ANNULLO,
                CL_MATRICOLA,
                CL_TYPE,
                CL_EJ_INDEX,
                CL_SD_CAPACITY,
                CL_LIMIT_DAYS,
                CL_FREE_SPACE,
                CL_END_DATE_LIMIT,
                CL_ZCLOSURE,
                CL_ID_CASSIERE,
                CL_HAS_PENDING_CF,
                CL_FW_VERSION,
                CL_SERIE_DUE);
    }

    /**
     * The column list is spelled out instead of using *, and _id comes after zclosure; cursoJson
     * finds each column by name, so this order has no effect on it.
     */
    static StringBuilder select(){
        // The builder ends right after the table name, with no trailing space, so a caller who
        // appends a WHERE or ORDER BY clause must start it with a space.
        return new StringBuilder()
                .append("SELECT ")
                .append(CL_DATA)
                .append(",")
                .append(CL_TOTALE_REP1)
                .append(",")
                .append(CL_TOTALE_REP2)
                .append(",")
                .append(CL_TOTALE_REP3)
                .append(",")
                .append(CL_TOTALE_REP4)
                .append(",")
                .append(CL_TOTALE_REP5)
                .append(",")
                .append(CL_TOTALE_REP6)
                .append(",")
                .append(CL_TOTALE_REP7)
                .append(",")
                .append(CL_TOTALE_REP8)
                .append(",")
                .append(CL_TOTALE_REP9)
                .append(",")
                .append(CL_TOTALE_REP10)
                .append(",")
                .append(CL_TOTALE_REP11)
                .append(",")
                .append(CL_TOTALE_REP12)
                .append(",")
                .append(CL_DAILY_VAT)
                .append(",")
                .append(CL_DAILY_TOTAL)
                .append(",")
                .append(CL_VOIDS_TOTAL)
                .append(",")
                .append(CL_REFUNDS_TOTAL)
                .append(",")
                .append(CL_CANCELS_TOTAL)
                .append(",")
                .append(CL_RECEIPTS)
                .append(",")
                .append(CL_FISCAL_TOTAL)
                .append(",")
                .append(CL_TOTALE_DOC_RESI)
                .append(",")
                .append(CL_TOTALE_DOC_ANNULLI)
                .append(",")
                .append(CL_NUMERO_DOC_RESI)
                .append(",")
                .append(CL_NUMERO_DOC_ANNULLO)
                .append(",")
                .append(CL_MATRICOLA)
                .append(",")
                .append(CL_TYPE)
                .append(",")
                .append(CL_EJ_INDEX)
                .append(",")
                .append(CL_SD_CAPACITY)
                .append(",")
                .append(CL_LIMIT_DAYS)
                .append(",")
                .append(CL_FREE_SPACE)
                .append(",")
                .append(CL_END_DATE_LIMIT)
                .append(",")
                .append(CL_ZCLOSURE)
                .append(",")
                .append(_ID)
                .append(",")
                .append(CL_ID_CASSIERE)
                .append(",")
                .append(CL_HAS_PENDING_CF)
                .append(",")
                .append(CL_FW_VERSION)
                .append(",")
                .append(CL_SERIE_DUE)
                .append(" FROM ")
                .append(TABLE_NAME);
    }

    /**
     * Reads whatever row the cursor is positioned on, so the caller must move it first and must
     * have selected every column named here, or getColumnIndexOrThrow throws
     * IllegalArgumentException.
     */
    static JSONObject cursoJson(Cursor c) throws JSONException {
        JSONObject obj = new JSONObject();
        // Keys are PascalCase forms of the column names, with some letter groups fully
        // capitalised, such as EJIndex, SDCapacity and FWVersion; serieDue at the end keeps the
        // column's own spelling.
        obj.put("Data", c.getString(c.getColumnIndexOrThrow(CL_DATA)));
        // org.json rejects NaN and infinite doubles, so any of these getDouble puts throws
        // JSONException if a stored value reads back that way, which is why the method declares
        // it.
        obj.put("TotaleRep1", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP1)));
        obj.put("TotaleRep2", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP2)));
        obj.put("TotaleRep3", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP3)));
        obj.put("TotaleRep4", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP4)));
        obj.put("TotaleRep5", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP5)));
        obj.put("TotaleRep6", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP6)));
        obj.put("TotaleRep7", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP7)));
        obj.put("TotaleRep8", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP8)));
        obj.put("TotaleRep9", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP9)));
        obj.put("TotaleRep10", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP10)));
        obj.put("TotaleRep11", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP11)));
        obj.put("TotaleRep12", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_REP12)));
        obj.put("DailyVat", c.getDouble(c.getColumnIndexOrThrow(CL_DAILY_VAT)));
        obj.put("DailyTotal", c.getDouble(c.getColumnIndexOrThrow(CL_DAILY_TOTAL)));
        obj.put("VoidsTotal", c.getDouble(c.getColumnIndexOrThrow(CL_VOIDS_TOTAL)));
        obj.put("RefundsTotal", c.getDouble(c.getColumnIndexOrThrow(CL_REFUNDS_TOTAL)));
        obj.put("CancelsTotal", c.getDouble(c.getColumnIndexOrThrow(CL_CANCELS_TOTAL)));
        // receipts is an INTEGER column read with getInt, so it goes out as a JSON integer, unlike
        // the double totals around it.
        obj.put("Receipts", c.getInt(c.getColumnIndexOrThrow(CL_RECEIPTS)));
        obj.put("FiscalTotal", c.getDouble(c.getColumnIndexOrThrow(CL_FISCAL_TOTAL)));
        obj.put("TotaleDocResi", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_DOC_RESI)));
        obj.put("TotaleDocAnnulli", c.getDouble(c.getColumnIndexOrThrow(CL_TOTALE_DOC_ANNULLI)));
        obj.put("NumeroDocResi", c.getInt(c.getColumnIndexOrThrow(CL_NUMERO_DOC_RESI)));
        obj.put("NumeroDocAnnullo", c.getInt(c.getColumnIndexOrThrow(CL_NUMERO_DOC_ANNULLO)));
        obj.put("Matricola", c.getString(c.getColumnIndexOrThrow(CL_MATRICOLA)));
        obj.put("Type", c.getString(c.getColumnIndexOrThrow(CL_TYPE)));
        obj.put("EJIndex", c.getInt(c.getColumnIndexOrThrow(CL_EJ_INDEX)));
        obj.put("SDCapacity", c.getInt(c.getColumnIndexOrThrow(CL_SD_CAPACITY)));
        obj.put("LimitDays", c.getInt(c.getColumnIndexOrThrow(CL_LIMIT_DAYS)));
        obj.put("FreeSpace", c.getInt(c.getColumnIndexOrThrow(CL_FREE_SPACE)));
        obj.put("EndDateLimit", c.getString(c.getColumnIndexOrThrow(CL_END_DATE_LIMIT)));
        obj.put("ZClosure", c.getInt(c.getColumnIndexOrThrow(CL_ZCLOSURE)));
        obj.put("Id", c.getInt(c.getColumnIndexOrThrow(_ID)));
        obj.put("IdCassiere", c.getInt(c.getColumnIndexOrThrow(CL_ID_CASSIERE)));
        obj.put("HasPendingCF", c.getInt(c.getColumnIndexOrThrow(CL_HAS_PENDING_CF)));
        obj.put("FWVersion", c.getString(c.getColumnIndexOrThrow(CL_FW_VERSION)));
        // serieDue is read with getString although its column is INTEGER, so SQLite returns its
        // text form, and a stored 1 appears in the JSON as "1".
        obj.put("serieDue", c.getString(c.getColumnIndexOrThrow(CL_SERIE_DUE)));

        return obj;
    }

    /**
     * Builds the insert values from a model with one put for each column except _id, which is left
     * for AUTOINCREMENT to assign.
     */
    static ContentValues createCV(ChiusuraFiscaleCloud c){
        ContentValues cv = new ContentValues();
        // Java picks the ContentValues.put overload from each getter's static type, so the stored
        // SQLite type follows the model's field types. A null from a getter feeding a TEXT NOT
        // NULL column, such as data, is stored as null, and the insert then fails.
        cv.put(CL_DATA, c.getData());
        cv.put(CL_TOTALE_REP1, c.getTotaleRep1());
        cv.put(CL_TOTALE_REP2, c.getTotaleRep2());
        cv.put(CL_TOTALE_REP3, c.getTotaleRep3());
        cv.put(CL_TOTALE_REP4, c.getTotaleRep4());
        cv.put(CL_TOTALE_REP5, c.getTotaleRep5());
        cv.put(CL_TOTALE_REP6, c.getTotaleRep6());
        cv.put(CL_TOTALE_REP7, c.getTotaleRep7());
        cv.put(CL_TOTALE_REP8, c.getTotaleRep8());
        cv.put(CL_TOTALE_REP9, c.getTotaleRep9());
        cv.put(CL_TOTALE_REP10, c.getTotaleRep10());
        cv.put(CL_TOTALE_REP11, c.getTotaleRep11());
        cv.put(CL_TOTALE_REP12, c.getTotaleRep12());
        cv.put(CL_DAILY_VAT, c.getDailyVat());
        cv.put(CL_DAILY_TOTAL, c.getDailyTotal());
        cv.put(CL_VOIDS_TOTAL, c.getVoidsTotal());
        cv.put(CL_REFUNDS_TOTAL, c.getRefundsTotal());
        cv.put(CL_CANCELS_TOTAL, c.getCancelsTotal());
        cv.put(CL_RECEIPTS, c.getReceipts());
        cv.put(CL_FISCAL_TOTAL, c.getFiscalTotal());
        cv.put(CL_TOTALE_DOC_RESI, c.getTotaleDocResi());
        cv.put(CL_TOTALE_DOC_ANNULLI, c.getTotaleDocAnnulli());
        cv.put(CL_NUMERO_DOC_RESI, c.getNumeroDocResi());
        cv.put(CL_NUMERO_DOC_ANNULLO, c.getNumeroDocAnnullo());
        cv.put(CL_MATRICOLA, c.getMatricola());
        cv.put(CL_TYPE, c.getType());
        cv.put(CL_EJ_INDEX, c.getEjIndex());
        cv.put(CL_SD_CAPACITY, c.getSdCapacity());
        cv.put(CL_LIMIT_DAYS, c.getLimitDays());
        cv.put(CL_FREE_SPACE, c.getFreeSpace());
        cv.put(CL_END_DATE_LIMIT, c.getEndDateLimit());
        cv.put(CL_ZCLOSURE, c.getzClosure());
        cv.put(CL_ID_CASSIERE, c.getIdCassiere());
        cv.put(CL_HAS_PENDING_CF, c.getHasPendingCF());
        cv.put(CL_FW_VERSION, c.getFwVersion());
        // serieDue is put last, matching its place as the final column in the CREATE statement and
        // in COLUMNS.
        cv.put(CL_SERIE_DUE, c.getSerieDue());
        return cv;
    }
}
