/*
 * Describes the SQLite invoice table and maps its rows to and from Fattura objects. The column
 * constants are shared by every method: createTableScript and createIndex emit the DDL, cv turns a
 * Fattura into ContentValues for writing, select starts a query returning all columns, and cursor
 * rebuilds a Fattura from a row of such a query. The contract and administrative references,
 * nested inside FtPaData on the object, are stored here as seven flat TEXT columns, so cv and
 * cursor must flatten and rebuild them in step.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.ftpa.FtPaData;
import it.brasabex.mobipos.models.ftpa.RiferimentoContratto;

import java.text.MessageFormat;

interface FattureTable extends BaseColumns {
    String TABLE_NAME = "tb_fatture";

    String CL_NUMERO_SCONTRINO = "numero_scontrino";
    String CL_ID_PUNTO_VENDITA = "id_punto_vendita";
    String CL_ID_PUNTO_CASSA = "id_punto_cassa";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_NUMERO_FATTURA = "numero_fattura";
    String CL_SERIE_FATTURA = "serie_fattura";
    String CL_DATA_FATTURA = "data_fattura";
    String CL_ID_CLIENTE = "id_cliente";
    String CL_SYNC = "sync";
    String CL_ID_VENBAN = "id_venban";
    String CL_IMPORTO = "importo";
    String CL_LIST_OF_VENBAN_ID = "list_of_venban_id";
    String CL_RF_PRINTED = "rf_printed";
    String CL_RESYNC = "resync";
    String CL_ID_PAGAMENTO = "id_pagamento";
    String CL_FATTURA_DIRETTA = "fattura_diretta";
    String CL_ORA_FATTURA = "ora_fattura";
    String CL_PROFORMA = "proforma";
    String CL_SPLITPAYMENT = "splitPayment";
    String CL_RIFERIMENTO_AMMINISTRATIVO = "riferimentoAmministrativo";
    String CL_TIPO_CONTRATTO = "tipoContratto";
    String CL_IDENT_CONTRATTO = "identificativoContratto";
    String CL_DATA_CONTRATTO = "dataContratto";
    String CL_CODICE_COMESSA_CONVE = "codiceCommessaConvenzione";
    String CL_CIG = "cig";
    String CL_CUP = "cup";
    String CL_NOTE = "note";
    String CL_NOTA_CREDITO = "nota_credito";
    String CL_ID_DESTINAZIONE = "id_destinazione";

    /**
     * Lists all thirty columns in the same order as placeholders {1} to {30} of createTableScript;
     * keep both in step when adding a column.
     */
    String[] COLUMNS = new String[] {
            _ID,
            CL_NUMERO_SCONTRINO,
            CL_ID_PUNTO_VENDITA,
            CL_ID_PUNTO_CASSA,
            CL_ID_CASSIERE,
            CL_NUMERO_FATTURA,
            CL_SERIE_FATTURA,
            CL_DATA_FATTURA,
            CL_ID_CLIENTE,
            CL_SYNC,
            CL_ID_VENBAN,
            CL_IMPORTO,
            CL_LIST_OF_VENBAN_ID,
            CL_RF_PRINTED,
            CL_RESYNC,
            CL_ID_PAGAMENTO,
            CL_FATTURA_DIRETTA,
            CL_ORA_FATTURA,
            CL_PROFORMA,
            CL_SPLITPAYMENT,
            CL_RIFERIMENTO_AMMINISTRATIVO,
            CL_TIPO_CONTRATTO,
            CL_IDENT_CONTRATTO,
            CL_DATA_CONTRATTO,
            CL_CODICE_COMESSA_CONVE,
            CL_CIG,
            CL_CUP,
            CL_NOTE,
            CL_NOTA_CREDITO,
            CL_ID_DESTINAZIONE
    };

    /**
     * Returns nine index statements to run after the table exists. They lack IF NOT EXISTS, so
     * running them again on the same database fails at the first index name already present.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDFA001 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDFA002 ON " + TABLE_NAME + "(" + CL_NUMERO_FATTURA +");",
                "CREATE INDEX INDFA003 ON " + TABLE_NAME + "(" + CL_SERIE_FATTURA +");",
                "CREATE INDEX INDFA004 ON " + TABLE_NAME + "(" + CL_DATA_FATTURA +");",
                "CREATE INDEX INDFA005 ON " + TABLE_NAME + "(" + CL_ID_CLIENTE +");",
                "CREATE INDEX INDFA006 ON " + TABLE_NAME + "(" + CL_SYNC +");",
                "CREATE INDEX INDFA007 ON " + TABLE_NAME + "(" + CL_ID_VENBAN +");",
                "CREATE INDEX INDFA008 ON " + TABLE_NAME + "(" + CL_LIST_OF_VENBAN_ID +");",
                "CREATE INDEX INDFA009 ON " + TABLE_NAME + "(" + CL_ID_DESTINAZIONE +");",
        };
    }

    /**
     * Builds the CREATE TABLE statement by putting the column constants into numbered
     * MessageFormat placeholders, {0} being the table name. MessageFormat treats a single quote as
     * a quoting character, so any text literal added to this template, such as a string DEFAULT,
     * must write each quote as two.
     */
    static String createTableScript() {
        // Every column except _ID and the last is NOT NULL with no default, so each insert must
        // supply all of them with non-null values; only id_destinazione falls back to 0 when
        // omitted.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                "{2} INTEGER NOT NULL," +
                "{3} INTEGER NOT NULL," +
                "{4} INTEGER NOT NULL," +
                "{5} INTEGER NOT NULL," +
                "{6} INTEGER NOT NULL," +
                "{7} TEXT NOT NULL," +
                "{8} TEXT NOT NULL," +
                "{9} INTEGER NOT NULL," +
                "{10} INTEGER NOT NULL," +
                "{11} INTEGER NOT NULL," +
                "{12} DOUBLE NOT NULL," +
                "{13} TEXT NOT NULL," +
                "{14} INTEGER NOT NULL," +
                "{15} INTEGER NOT NULL," +
                "{16} INTEGER NOT NULL," +
                "{17} INTEGER NOT NULL," +
                "{18} TEXT NOT NULL," +
                "{19} INTEGER NOT NULL," +
                "{20} INTEGER NOT NULL," +
                "{21} TEXT NOT NULL," +
                "{22} TEXT NOT NULL," +
                "{23} TEXT NOT NULL," +
                "{24} TEXT NOT NULL," +
                "{25} TEXT NOT NULL," +
                "{26} TEXT NOT NULL," +
                "{27} TEXT NOT NULL," +
                "{28} TEXT NOT NULL," +
                "{29} INTEGER NOT NULL," +
                "{30} INTEGER NOT NULL DEFAULT 0" +
                ");",
                TABLE_NAME,
                _ID,
                CL_NUMERO_SCONTRINO,
                CL_ID_PUNTO_VENDITA,
                CL_ID_PUNTO_CASSA,
                CL_ID_CASSIERE,
                CL_NUMERO_FATTURA,
                CL_SERIE_FATTURA,
                CL_DATA_FATTURA,
                CL_ID_CLIENTE,
                CL_SYNC,
                CL_ID_VENBAN,
                CL_IMPORTO,
                CL_LIST_OF_VENBAN_ID,
                CL_RF_PRINTED,
                CL_RESYNC,
                CL_ID_PAGAMENTO,
                CL_FATTURA_DIRETTA,
                CL_ORA_FATTURA,
                CL_PROFORMA,
                CL_SPLITPAYMENT,
                CL_RIFERIMENTO_AMMINISTRATIVO,
                CL_TIPO_CONTRATTO,
                CL_IDENT_CONTRATTO,
                CL_DATA_CONTRATTO,
                CL_CODICE_COMESSA_CONVE,
                CL_CIG,
                CL_CUP,
                CL_NOTE,
                CL_NOTA_CREDITO,
                CL_ID_DESTINAZIONE
        );
    }

    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row
     * first. Each column is found by name with getColumnIndexOrThrow, so the query must return
     * every column used here, as select() does, or an IllegalArgumentException is thrown. The
     * resync column is not read. Arguments follow the Fattura constructor's order, not the table
     * order (id_cliente comes before serie and data), so match them by name when editing.
     */
    static Fattura cursor(Cursor c){
        // Only the reference text of RiferimentoAmministrativo is stored, so its other two
        // constructor arguments are fixed to an empty string and true rather than restored;
        // nota_credito becomes true only when the stored value is exactly 1.
        return new Fattura(c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getInt(c.getColumnIndexOrThrow(CL_NUMERO_SCONTRINO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_PUNTO_VENDITA)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_PUNTO_CASSA)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_CASSIERE)),
                c.getInt(c.getColumnIndexOrThrow(CL_NUMERO_FATTURA)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_CLIENTE)),
                c.getString(c.getColumnIndexOrThrow(CL_SERIE_FATTURA)),
                c.getString(c.getColumnIndexOrThrow(CL_DATA_FATTURA)),
                c.getInt(c.getColumnIndexOrThrow(CL_SYNC)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_VENBAN)),
                c.getDouble(c.getColumnIndexOrThrow(CL_IMPORTO)),
                c.getString(c.getColumnIndexOrThrow(CL_LIST_OF_VENBAN_ID)),
                c.getInt(c.getColumnIndexOrThrow(CL_RF_PRINTED)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_PAGAMENTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_FATTURA_DIRETTA)),
                c.getString(c.getColumnIndexOrThrow(CL_ORA_FATTURA)),
                c.getInt(c.getColumnIndexOrThrow(CL_PROFORMA)),
                c.getInt(c.getColumnIndexOrThrow(CL_SPLITPAYMENT)),
                new FtPaData(
                        new RiferimentoAmministrativo("",c.getString(c.getColumnIndexOrThrow(CL_RIFERIMENTO_AMMINISTRATIVO)), true),
                        new RiferimentoContratto(c.getString(c.getColumnIndexOrThrow(CL_TIPO_CONTRATTO)),
                                c.getString(c.getColumnIndexOrThrow(CL_IDENT_CONTRATTO)),
                                c.getString(c.getColumnIndexOrThrow(CL_DATA_CONTRATTO)),
                                c.getString(c.getColumnIndexOrThrow(CL_CODICE_COMESSA_CONVE)),
                                c.getString(c.getColumnIndexOrThrow(CL_CIG)),
                                c.getString(c.getColumnIndexOrThrow(CL_CUP))
                        )
                ),
                c.getString(c.getColumnIndexOrThrow(CL_NOTE)),
                c.getInt(c.getColumnIndexOrThrow(CL_NOTA_CREDITO)) == 1,
                c.getInt(c.getColumnIndexOrThrow(CL_ID_DESTINAZIONE))
        );
    }

    /**
     * Converts a Fattura into values for insert or update, covering every column except _ID, which
     * SQLite assigns through AUTOINCREMENT. Every column here is NOT NULL, so a getter returning
     * null would violate that constraint on insert.
     */
    static ContentValues cv(Fattura f){
        ContentValues cv = new ContentValues();
        cv.put(CL_NUMERO_SCONTRINO, f.getNumeroScontrino());
        cv.put(CL_ID_PUNTO_VENDITA, f.getIdPuntoVendita());
        cv.put(CL_ID_PUNTO_CASSA, f.getIdPuntoCassa());
        cv.put(CL_ID_CASSIERE, f.getIdCassiere());
        cv.put(CL_NUMERO_FATTURA, f.getNumeroFattura());
        cv.put(CL_SERIE_FATTURA, f.getSerieFattura());
        cv.put(CL_DATA_FATTURA, f.getDataFattura());
        cv.put(CL_ID_CLIENTE, f.getIdCliente());
        // The sync flag is copied from getJustSync, whereas the two flags written below are not
        // taken from the object.
        cv.put(CL_SYNC, f.getJustSync());
        cv.put(CL_ID_VENBAN, f.getIdVenban());
        cv.put(CL_IMPORTO, f.getImporto());
        cv.put(CL_LIST_OF_VENBAN_ID, f.getListOfVenbanId());
        // rf_printed and resync are always written as false, stored by SQLite as 0, so passing
        // these values to an update resets both flags whatever the Fattura holds.
        cv.put(CL_RF_PRINTED, false);
        cv.put(CL_RESYNC, false);
        cv.put(CL_ID_PAGAMENTO, f.getIdPagamentoFTPA());
        cv.put(CL_FATTURA_DIRETTA, f.getFatturaDiretta());
        cv.put(CL_ORA_FATTURA, f.getOraFattura());
        cv.put(CL_PROFORMA, f.getProforma());
        cv.put(CL_SPLITPAYMENT, f.isSplitPayment());
        // FtPaData and both of its references must be non-null, or these chained getters throw
        // NullPointerException.
        cv.put(CL_RIFERIMENTO_AMMINISTRATIVO, f.getFtPaData().getRiferimentoAmministrativo().getRiferimento());
        cv.put(CL_TIPO_CONTRATTO, f.getFtPaData().getRiferimentoContratto().getTipoContratto());
        cv.put(CL_IDENT_CONTRATTO, f.getFtPaData().getRiferimentoContratto().getIdentificativoContratto());
        cv.put(CL_DATA_CONTRATTO, f.getFtPaData().getRiferimentoContratto().getDataContratto());
        cv.put(CL_CODICE_COMESSA_CONVE, f.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione());
        cv.put(CL_CIG, f.getFtPaData().getRiferimentoContratto().getCig());
        cv.put(CL_CUP, f.getFtPaData().getRiferimentoContratto().getCup());
        cv.put(CL_NOTE, f.getNote());
        // Booleans are stored as 1 or 0, which matches the == 1 test in cursor.
        cv.put(CL_NOTA_CREDITO, f.isNotaCredito());
        cv.put(CL_ID_DESTINAZIONE, f.getIdDestinazione());
        return cv;
    }

    /**
     * Returns a mutable builder holding SELECT tb_fatture.* FROM tb_fatture so callers can append
     * WHERE, JOIN or ORDER BY clauses; qualifying the star with the table name keeps the result to
     * this table's columns when another table is joined.
     */
    static StringBuilder select(){
        StringBuilder s = new StringBuilder("SELECT ");
        s.append(TABLE_NAME + ".* ");
        s.append(" FROM ");
        s.append(TABLE_NAME);
        return s;
    }
}
