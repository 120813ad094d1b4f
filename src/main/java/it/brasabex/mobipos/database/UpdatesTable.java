/*
 * Defines the SQLite table that stores, per row, a last-update text stamp, two MD5 text values and
 * 35 integer revision numbers, one per data area, and converts those rows to and from LastUpdate
 * objects. The table is built by running createTableScript first and then each statement from
 * createIndex, since the indexes need the table to exist. Reads use select to build the query and
 * cusor to turn the current cursor row into a LastUpdate. Writes go the other way through cv.
 * Every method refers to columns through the constants declared here, so a renamed constant string
 * changes the SQL identifier used by all of them together.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.LastUpdate;

import java.text.MessageFormat;

/**
 * Extending BaseColumns supplies the _ID column name used as the primary key. All fields are
 * implicitly public static final, and the static methods are called as UpdatesTable.method() with
 * no instance.
 */
interface UpdatesTable extends BaseColumns {

    /**
     * Used by the create, index and select scripts.
     */
    String TABLE_NAME = "tb_updates";

    /**
     * Declared TEXT and read back with getString, so it holds whatever string
     * LastUpdate.getLastDate returns.
     */
    String CL_LAST_UPDATE = "last_update";
    /**
     * Both MD5 columns are TEXT NOT NULL and each gets its own index in createIndex.
     */
    String CL_LAST_FULL_MD5 = "last_full_md5";
    String CL_LAST_INC_MD5 = "last_inc_md5";

    /**
     * From here to CL_LAST_REVISION_STP_COMANDE there are 35 revision columns, all INTEGER NOT
     * NULL and read with getLong. A database created with an older string keeps the old column, so
     * cusor would throw on the new name.
     */
    String CL_LAST_REVISION_CLIENTI = "last_rev_clienti";
    String CL_LAST_REVISION_FIDELITY = "last_rev_fidelity";
    String CL_LAST_REVISION_PRODOTTI = "last_rev_prodotti";
    String CL_LAST_REVISION_CASSIERI = "last_rev_cassieri";
    String CL_LAST_REVISION_IVA = "last_rev_iva";
    String CL_LAST_REVISION_LISTINI = "last_rev_listini";
    String CL_LAST_REVISION_MISURE = "last_rev_misure";
    String CL_LAST_REVISION_NEGOZI = "last_rev_negozi";
    /**
     * The column is last_rev_categorie, which is separate from last_rev_categorie_merc held by
     * CL_LAST_REVISION_CATEGORIE; the two must stay distinct names or the create script declares a
     * duplicate column.
     */
    String CL_LAST_REVISION_RAGGRUPPAMENTI_PULSANTE = "last_rev_categorie";
    String CL_LAST_REVISION_CASSE = "last_rev_casse";
    String CL_LAST_REVISION_TASTI_FUNZIONI = "last_rev_funzioni";
    String CL_LAST_REVISION_PAGAMENTI = "last_rev_pagamenti";
    String CL_LAST_REVISION_PROMO = "last_rev_promo";
    String CL_LAST_REVISION_PROMO_ARTICOLI = "last_rev_promo_articoli";
    String CL_LAST_REVISION_INTESTAZIONI = "last_rev_intestazioni";
    String CL_LAST_REVISION_CAMERIERI = "last_rev_camerieri";
    String CL_LAST_REVISION_COMMENTI = "last_rev_commenti";
    String CL_LAST_REVISION_VARIANTI = "last_rev_varianti";
    String CL_LAST_REVISION_SALE = "last_rev_sale";
    String CL_LAST_REVISION_TAVOLI = "last_rev_tavoli";
    String CL_LAST_REVISION_STP_PRODOTTI = "last_rev_stp_prodotti";
    String CL_LAST_REVISION_CATEGORIE = "last_rev_categorie_merc";
    String CL_LAST_REVISION_SOTTOCATEGORIE = "last_rev_sottocategorie_merc";
    String CL_LAST_REVISION_CAUSALI_SCARTO = "last_rev_causali_scarto";
    String CL_LAST_REVISION_COMUNICAZIONI = "last_rev_comunicazioni";
    String CL_LAST_REVISION_ADVS = "last_rev_advs";
    String CL_LAST_REVISION_ADVS_SCHEDULING = "last_rev_advs_scheduling";
    String CL_LAST_REVISION_KITCHEN_MONITOR = "last_rev_kitchen_monitor";
    String CL_LAST_REVISION_KITCHEN_MONITOR_PRODUCTS = "last_rev_kitchen_monitor_products";
    String CL_LAST_REVISION_TIPOLOGIE = "last_rev_tipologie";
    String CL_LAST_REVISION_CONTENITORI_PREPARAZIONE = "last_rev_contenitori_preparazione";
    /**
     * Written in camel case, unlike its snake-case siblings; code that matches columns by name has
     * to use this exact string.
     */
    String CL_LAST_REVISION_ELIMINA_CODE = "last_revEliminaCode";
    String CL_LAST_REVISION_ZONE = "last_rev_zone";
    String CL_LAST_REVISION_VALORI_NUTRIZIONALI = "last_rev_valori_nutrizionali";
    String CL_LAST_REVISION_STP_COMANDE = "last_rev_stp_comande";

    /**
     * Lists all 39 columns: _ID, the three text columns, then the 35 revisions. The order differs
     * from the create script, which places the MD5 columns before last_update. This does no harm
     * because cusor and cv address columns by name, not by position.
     */
    String[] COLUMNS = {
            _ID,
            CL_LAST_UPDATE,
            CL_LAST_FULL_MD5,
            CL_LAST_INC_MD5,
            CL_LAST_REVISION_CLIENTI,
            CL_LAST_REVISION_FIDELITY,
            CL_LAST_REVISION_PRODOTTI,
            CL_LAST_REVISION_CASSIERI,
            CL_LAST_REVISION_IVA,
            CL_LAST_REVISION_LISTINI,
            CL_LAST_REVISION_MISURE,
            CL_LAST_REVISION_NEGOZI,
            CL_LAST_REVISION_RAGGRUPPAMENTI_PULSANTE,
            CL_LAST_REVISION_CASSE,
            CL_LAST_REVISION_TASTI_FUNZIONI,
            CL_LAST_REVISION_PAGAMENTI,
            CL_LAST_REVISION_PROMO,
            CL_LAST_REVISION_PROMO_ARTICOLI,
            CL_LAST_REVISION_INTESTAZIONI,
            CL_LAST_REVISION_CAMERIERI,
            CL_LAST_REVISION_COMMENTI,
            CL_LAST_REVISION_VARIANTI,
            CL_LAST_REVISION_SALE,
            CL_LAST_REVISION_TAVOLI,
            CL_LAST_REVISION_STP_PRODOTTI,
            CL_LAST_REVISION_CATEGORIE,
            CL_LAST_REVISION_SOTTOCATEGORIE,
            CL_LAST_REVISION_CAUSALI_SCARTO,
            CL_LAST_REVISION_COMUNICAZIONI,
            CL_LAST_REVISION_ADVS,
            CL_LAST_REVISION_ADVS_SCHEDULING,
            CL_LAST_REVISION_KITCHEN_MONITOR,
            CL_LAST_REVISION_KITCHEN_MONITOR_PRODUCTS,
            CL_LAST_REVISION_TIPOLOGIE,
            CL_LAST_REVISION_CONTENITORI_PREPARAZIONE,
            CL_LAST_REVISION_ELIMINA_CODE,
            CL_LAST_REVISION_ZONE,
            CL_LAST_REVISION_VALORI_NUTRIZIONALI,
            CL_LAST_REVISION_STP_COMANDE
    };

    /**
     * Builds the CREATE TABLE statement with every column NOT NULL, so an insert that omits or
     * nulls any column is rejected by SQLite.
     */
    static String createTableScript() {
        // Placeholders map by argument position: {0} is the table, {1} is _ID, {2} to {4} are the
        // TEXT columns (full MD5, inc MD5, last update), and {5} to {39} are the 35 revisions in
        // declaration order. To add a column, append ",{40} INTEGER NOT NULL" before ");" and put
        // its constant last in the argument list. MessageFormat treats apostrophes and braces
        // specially, so the pattern must not contain literal ones.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY NOT NULL,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL,{5} INTEGER NOT " +
                        "NULL,{6} INTEGER NOT NULL,{7} INTEGER NOT NULL,{8} INTEGER NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL,{11} INTEGER NOT NULL,{12} INTEGER " +
                        "NOT NULL,{13} INTEGER NOT NULL,{14} INTEGER NOT NULL,{15} INTEGER NOT NULL,{16} INTEGER NOT NULL,{17} INTEGER NOT NULL,{18} INTEGER NOT NULL,{19}" +
                        " INTEGER NOT NULL,{20} INTEGER NOT NULL,{21} INTEGER NOT NULL,{22} INTEGER NOT NULL,{23} INTEGER NOT NULL,{24} INTEGER NOT NULL,{25} INTEGER NOT " +
                        "NULL,{26} INTEGER NOT NULL,{27} INTEGER NOT NULL,{28} INTEGER NOT NULL,{29} INTEGER NOT NULL,{30} INTEGER NOT NULL,{31} INTEGER NOT NULL,{32} " +
                        "INTEGER NOT NULL,{33} INTEGER NOT NULL,{34} INTEGER NOT NULL,{35} INTEGER NOT NULL,{36} INTEGER NOT NULL,{37} INTEGER NOT NULL,{38} INTEGER NOT " +
                        "NULL,{39} INTEGER NOT NULL);", TABLE_NAME, _ID, CL_LAST_FULL_MD5, CL_LAST_INC_MD5, CL_LAST_UPDATE,
                CL_LAST_REVISION_CLIENTI, CL_LAST_REVISION_FIDELITY, CL_LAST_REVISION_PRODOTTI, CL_LAST_REVISION_CASSIERI, CL_LAST_REVISION_IVA, CL_LAST_REVISION_LISTINI,
                CL_LAST_REVISION_MISURE, CL_LAST_REVISION_NEGOZI, CL_LAST_REVISION_RAGGRUPPAMENTI_PULSANTE, CL_LAST_REVISION_CASSE, CL_LAST_REVISION_TASTI_FUNZIONI,
                CL_LAST_REVISION_PAGAMENTI, CL_LAST_REVISION_PROMO, CL_LAST_REVISION_PROMO_ARTICOLI, CL_LAST_REVISION_INTESTAZIONI, CL_LAST_REVISION_CAMERIERI,
                CL_LAST_REVISION_COMMENTI, CL_LAST_REVISION_VARIANTI, CL_LAST_REVISION_SALE, CL_LAST_REVISION_TAVOLI, CL_LAST_REVISION_STP_PRODOTTI, CL_LAST_REVISION_CATEGORIE,
                CL_LAST_REVISION_SOTTOCATEGORIE, CL_LAST_REVISION_CAUSALI_SCARTO, CL_LAST_REVISION_COMUNICAZIONI, CL_LAST_REVISION_ADVS, CL_LAST_REVISION_ADVS_SCHEDULING,
                CL_LAST_REVISION_KITCHEN_MONITOR, CL_LAST_REVISION_KITCHEN_MONITOR_PRODUCTS, CL_LAST_REVISION_TIPOLOGIE, CL_LAST_REVISION_CONTENITORI_PREPARAZIONE, CL_LAST_REVISION_ELIMINA_CODE,
                CL_LAST_REVISION_ZONE, CL_LAST_REVISION_VALORI_NUTRIZIONALI, CL_LAST_REVISION_STP_COMANDE);
    }

    /**
     * Returns a StringBuilder rather than a String so callers can append clauses. The text ends
     * right after the table name with no space or semicolon, so an appended clause must start with
     * a space, as in " WHERE ...".
     */
    static StringBuilder select() {
        StringBuilder builder = new StringBuilder();

        builder.append("SELECT * FROM ").append(UpdatesTable.TABLE_NAME);
        return builder;
    }

    /**
     * Maps the cursor's current row, so the caller must have moved it onto a row first.
     * getColumnIndexOrThrow throws IllegalArgumentException when a name is absent from the result,
     * which is why the query must return every column, as the SELECT * from select() does.
     * Arguments feed the LastUpdate constructor by position: id, last update, full MD5, inc MD5,
     * then the revisions in COLUMNS order. Swapping two getLong lines still compiles but silently
     * stores each value in the other field.
     */
    static LastUpdate cusor(Cursor cursor) {
        return new LastUpdate(
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_UPDATE)),
                cursor.getString(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_FULL_MD5)),
                cursor.getString(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_INC_MD5)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_CLIENTI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_FIDELITY)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_PRODOTTI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_CASSIERI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_IVA)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_LISTINI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_MISURE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_NEGOZI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_RAGGRUPPAMENTI_PULSANTE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_CASSE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_TASTI_FUNZIONI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_PAGAMENTI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_PROMO)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_PROMO_ARTICOLI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_INTESTAZIONI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_CAMERIERI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_COMMENTI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_VARIANTI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_SALE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_TAVOLI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_STP_PRODOTTI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_CATEGORIE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_SOTTOCATEGORIE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_CAUSALI_SCARTO)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_COMUNICAZIONI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_ADVS)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_ADVS_SCHEDULING)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_KITCHEN_MONITOR)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_KITCHEN_MONITOR_PRODUCTS)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_TIPOLOGIE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_CONTENITORI_PREPARAZIONE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_ELIMINA_CODE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_ZONE)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_VALORI_NUTRIZIONALI)),
                cursor.getLong(cursor.getColumnIndexOrThrow(UpdatesTable.CL_LAST_REVISION_STP_COMANDE)));
    }

    /**
     * Puts all 39 columns, including _ID, so an insert writes the caller's id and an update
     * overwrites every column. Because ContentValues is keyed by name, the order of puts does not
     * matter. A null string from one of the text getters leads to a NOT NULL failure when the row
     * is written.
     */
    static ContentValues cv(LastUpdate update) {
        ContentValues contentValues = new ContentValues();

        contentValues.put(UpdatesTable._ID, update.getId());
        contentValues.put(UpdatesTable.CL_LAST_FULL_MD5, update.getLastFullMD5());
        contentValues.put(UpdatesTable.CL_LAST_INC_MD5, update.getLastIncMD5());
        // The getter name differs from the column: getLastDate fills last_update.
        contentValues.put(UpdatesTable.CL_LAST_UPDATE, update.getLastDate());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_CLIENTI, update.getLastRevClienti());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_FIDELITY, update.getLastRevFidelity());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_PRODOTTI, update.getLastRevProdotti());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_CASSIERI, update.getLastRevCassieri());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_IVA, update.getLastRevIva());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_LISTINI, update.getLastRevListini());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_MISURE, update.getLastRevMisure());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_NEGOZI, update.getLastRevNegozi());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_RAGGRUPPAMENTI_PULSANTE, update.getLastRevRaggruppamentiPulsante());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_CASSE, update.getLastRevCasse());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_TASTI_FUNZIONI, update.getLastRevTastiFunzioni());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_PAGAMENTI, update.getLastRevPagamenti());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_PROMO, update.getLastRevPromo());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_PROMO_ARTICOLI, update.getLastRevPromoArticoli());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_INTESTAZIONI, update.getLastRevIntestazioni());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_CAMERIERI, update.getLastRevCamerieri());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_COMMENTI, update.getLastRevCommenti());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_VARIANTI, update.getLastRevVarianti());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_SALE, update.getLastRevSale());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_TAVOLI, update.getLastRevTavoli());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_STP_PRODOTTI, update.getLastRevStpProdotti());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_CATEGORIE, update.getLastRevCategorieMerc());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_SOTTOCATEGORIE, update.getLastRevSottoCategorieMerc());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_CAUSALI_SCARTO, update.getLastRevCausaliScarto());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_COMUNICAZIONI, update.getLastRevComunicazioni());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_ADVS, update.getLastRevAdvs());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_ADVS_SCHEDULING, update.getLastRevAdvsScheduling());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_KITCHEN_MONITOR, update.getLastRevKitchenMonitors());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_KITCHEN_MONITOR_PRODUCTS, update.getLastRevKitchenMonitorsProducts());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_TIPOLOGIE, update.getLastRevTipologie());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_CONTENITORI_PREPARAZIONE, update.getLastRevContenitoriPreparazione());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_ELIMINA_CODE, update.getLastRevEliminaCode());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_ZONE, update.getLastRevZone());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_VALORI_NUTRIZIONALI, update.getLastRevValoriNutrizionali());
        contentValues.put(UpdatesTable.CL_LAST_REVISION_STP_COMANDE, update.getLastRevStpComande());

        return contentValues;
    }

    /**
     * Returns four separate CREATE INDEX statements for the caller to execute one at a time after
     * createTableScript. They lack IF NOT EXISTS, so running them again on a database that already
     * has these indexes fails on the existing names. The array size of 4 is fixed, so adding an
     * index means enlarging it.
     */
    static String[] createIndex() {
        String[] indexScripts = new String[4];

        // With BaseColumns._ID being "_id", this produces "CREATE INDEX INDGE030 ON
        // tb_updates(_id);".
        StringBuilder builder1 = new StringBuilder();
        builder1
                .append("CREATE INDEX")
                .append(" INDGE030")
                .append(" ON ")
                .append(TABLE_NAME)
                .append("(")
                .append(_ID)
                .append(");");

        indexScripts[0] = builder1.toString();

        // INDGE031 covers last_update, the only text column not holding an MD5.
        StringBuilder builder2 = new StringBuilder();
        builder2
                .append("CREATE INDEX")
                .append(" INDGE031")
                .append(" ON ")
                .append(TABLE_NAME)
                .append("(")
                .append(CL_LAST_UPDATE)
                .append(");");

        indexScripts[1] = builder2.toString();

        // INDGE032 covers the full MD5 column.
        StringBuilder builder3 = new StringBuilder();
        builder3
                .append("CREATE INDEX")
                .append(" INDGE032")
                .append(" ON ")
                .append(TABLE_NAME)
                .append("(")
                .append(CL_LAST_FULL_MD5)
                .append(");");

        indexScripts[2] = builder3.toString();

        // INDGE033 covers the incremental MD5 column, completing the four slots filled in order 0
        // to 3.
        StringBuilder builder4 = new StringBuilder();
        builder4
                .append("CREATE INDEX")
                .append(" INDGE033")
                .append(" ON ")
                .append(TABLE_NAME)
                .append("(")
                .append(CL_LAST_INC_MD5)
                .append(");");

        indexScripts[3] = builder4.toString();

        return indexScripts;
    }
}
