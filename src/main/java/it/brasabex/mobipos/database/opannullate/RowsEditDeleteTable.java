/*
 * Defines the SQLite table of edited or deleted bill rows and maps it to and from RowEditDeleted.
 * Each row is a self-contained record: table and room ids, bill description, operator, product
 * code and description, quantity, prices, reason, timestamps and type codes. cv writes all 22
 * non-id columns and sets sync to 0. cursor reads back every column but sync, so the sync state
 * stays in the database.
 */
package it.brasabex.mobipos.database.opannullate;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.opannullate.RowEditDeleted;

import java.text.MessageFormat;

public interface RowsEditDeleteTable extends BaseColumns {

    String TABLE_NAME = "tb_rows_deleted_edited";

    String CL_ID_TAVOLO = "id_tavolo";

    String CL_ID_SALA = "id_sala";

    String CL_DESC_CONTO = "desc_conto";

    String CL_OPERATORE = "operatore";

    String CL_TIPO = "tipo";

    String CL_CODICE_PRODOTTO = "codice_prodotto";

    String CL_DESC_PRODOTTO = "desc_prodotto";

    String CL_QTY = "qty";

    String CL_PREZZO_SINGOLO = "prezzo_singolo";

    String CL_PREZZO_TOTALE = "totale";

    String CL_SCONTO = "sconto";

    String CL_PRECONTO = "preconto_print";

    String CL_MOTIVAZIONE = "motivazione";

    String CL_DATA_ORA = "data_ora";

    String CL_NOTE = "note";

    String CL_TIPO_OPERAZIONE = "tipo_operazione";

    String CL_TIPO_OPERATORE = "tipo_operatore";

    String CL_UOM = "uom";

    String CL_SYNC = "sync";

    String CL_MODIFICA_TIPO = "modifica_tipo";

    String CL_APERTURA_TAVOLO = "apertura_tavolo";

    String CL_PREZZO_SCONTATO = "prezzo_scontato";

    String[] COLUMNS = {
            BaseColumns._ID,
            CL_ID_TAVOLO,
            CL_ID_SALA,
            CL_DESC_CONTO,
            CL_OPERATORE,
            CL_TIPO,
            CL_CODICE_PRODOTTO,
            CL_DESC_PRODOTTO,
            CL_QTY,
            CL_PREZZO_SINGOLO,
            CL_SCONTO,
            CL_PREZZO_SCONTATO,
            CL_PREZZO_TOTALE,
            CL_PRECONTO,
            CL_MOTIVAZIONE,
            CL_DATA_ORA,
            CL_NOTE,
            CL_TIPO_OPERAZIONE,
            CL_TIPO_OPERATORE,
            CL_UOM,
            CL_SYNC,
            CL_MODIFICA_TIPO,
            CL_APERTURA_TAVOLO
    };

    static String createTableScript() {
        // MessageFormat treats single quotes as quoting, so DEFAULT '1' reaches SQLite as DEFAULT
        // 1, and any literal quote added to this string must be doubled. data_ora defaults to
        // CURRENT_TIMESTAMP only when an insert omits it. cv always puts it, so a null from
        // getDataOra is an explicit NULL and breaks NOT NULL instead of taking the default. qty
        // defaults to 1, the other DOUBLE columns to 0.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL DEFAULT 0,{3} INTEGER NOT NULL DEFAULT 0,{4} TEXT NOT NULL DEFAULT '1',{5} TEXT NOT NULL,{6} TEXT NOT NULL,{7} TEXT NOT NULL,{8} TEXT NOT NULL,{9} DOUBLE NOT NULL DEFAULT 1,{10} DOUBLE NOT NULL DEFAULT 0,{11} DOUBLE NOT NULL DEFAULT 0,{12} DOUBLE NOT NULL DEFAULT 0,{13} DOUBLE NOT NULL DEFAULT 0,{14} INTEGER NOT NULL DEFAULT 0,{15} TEXT NOT NULL,{16} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,{17} INTEGER NOT NULL DEFAULT 0,{18} INTEGER NOT NULL DEFAULT 0,{19} TEXT NOT NULL,{20} TEXT NOT NULL,{21} INTEGER NOT NULL DEFAULT 0,{22} INTEGER NOT NULL DEFAULT 0,{23} TEXT NOT NULL);",
                TABLE_NAME, _ID, CL_ID_TAVOLO, CL_ID_SALA, CL_DESC_CONTO, CL_OPERATORE, CL_TIPO, CL_CODICE_PRODOTTO, CL_DESC_PRODOTTO,
                CL_QTY, CL_PREZZO_SINGOLO, CL_SCONTO, CL_PREZZO_SCONTATO, CL_PREZZO_TOTALE, CL_PRECONTO, CL_MOTIVAZIONE, CL_DATA_ORA,
                CL_TIPO_OPERAZIONE, CL_TIPO_OPERATORE, CL_NOTE, CL_UOM, CL_SYNC, CL_MODIFICA_TIPO, CL_APERTURA_TAVOLO
        );
    }

    /**
     * Returned as a StringBuilder so callers can append a WHERE clause, for example on sync.
     */
    static StringBuilder select() {
        return new StringBuilder(MessageFormat.format("SELECT * FROM {0}", TABLE_NAME));
    }

    /**
     * Puts every column except _ID. The TEXT columns without defaults (operatore, tipo,
     * codice_prodotto, desc_prodotto, motivazione, note, uom, apertura_tavolo) are NOT NULL, so a
     * null getter result makes the insert fail. Every field is put, including zeros, so the DDL
     * defaults never apply to rows written this way.
     */
    static ContentValues cv(RowEditDeleted row) {
        ContentValues values = new ContentValues();
        values.put(CL_QTY, row.getQty());
        values.put(CL_PREZZO_SCONTATO, row.getPrezzoScontato());
        values.put(CL_PREZZO_SINGOLO, row.getPrezzoSingolo());
        values.put(CL_PREZZO_TOTALE, row.getPrezzoTotale());
        values.put(CL_SCONTO, row.getSconto());
        values.put(CL_TIPO, row.getTipoVendita());
        values.put(CL_OPERATORE, row.getOperatore());
        values.put(CL_DATA_ORA, row.getDataOra());
        values.put(CL_DESC_CONTO, row.getDescConto());
        values.put(CL_ID_TAVOLO, row.getIdTavolo());
        values.put(CL_ID_SALA, row.getIdSala());
        values.put(CL_PRECONTO, row.getPrecontoPrint());
        values.put(CL_MOTIVAZIONE, row.getMotivazione());
        values.put(CL_DESC_PRODOTTO, row.getDescProdotto());
        values.put(CL_CODICE_PRODOTTO, row.getCodiceProdotto());
        values.put(CL_NOTE, row.getNote());
        values.put(CL_TIPO_OPERAZIONE, row.getTypeOp());
        values.put(CL_TIPO_OPERATORE, row.getTypeOperatore());
        values.put(CL_UOM, row.getUom());
        values.put(CL_MODIFICA_TIPO, row.getTypeModifica());
        values.put(CL_APERTURA_TAVOLO, row.getDataApertura());
        // sync is always written as 0 rather than read from the row, so any row stored with these
        // values counts as unsynced.
        values.put(CL_SYNC, 0);
        return values;
    }

    /**
     * Arguments are positional and must follow the RowEditDeleted constructor, not COLUMNS. For
     * example, prezzo_scontato is passed before sconto here. Five adjacent doubles and many
     * strings share types, so a reordering still compiles but swaps values. data_ora and
     * apertura_tavolo come back as strings. A missing column throws IllegalArgumentException.
     */
    static RowEditDeleted cursor(Cursor c) {
        return new RowEditDeleted(
                c.getLong(c.getColumnIndexOrThrow(RowsEditDeleteTable._ID)),
                c.getString(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_OPERATORE)),
                c.getInt(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_ID_TAVOLO)),
                c.getInt(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_ID_SALA)),
                c.getString(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_DESC_CONTO)),
                c.getString(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_CODICE_PRODOTTO)),
                c.getString(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_DESC_PRODOTTO)),
                c.getDouble(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_QTY)),
                c.getDouble(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_PREZZO_SINGOLO)),
                c.getDouble(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_PREZZO_SCONTATO)),
                c.getDouble(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_SCONTO)),
                c.getDouble(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_PREZZO_TOTALE)),
                c.getString(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_MOTIVAZIONE)),
                c.getString(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_TIPO)),
                c.getString(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_DATA_ORA)),
                c.getInt(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_PRECONTO)),
                c.getInt(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_TIPO_OPERAZIONE)),
                c.getInt(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_TIPO_OPERATORE)),
                c.getString(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_NOTE)),
                c.getString(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_UOM)),
                c.getString(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_APERTURA_TAVOLO)),
                c.getInt(c.getColumnIndexOrThrow(RowsEditDeleteTable.CL_MODIFICA_TIPO))
        );
    }

}
