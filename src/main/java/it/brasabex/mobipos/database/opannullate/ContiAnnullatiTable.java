/*
 * Defines the SQLite table of annulled bill headers and maps rows to and from AnnulloConto. cv
 * fills every column except _ID and always marks the row unsynced. cursor reads every column
 * except sync. select returns a SELECT * prefix for callers to extend. ContiAnnullatiRighiTable
 * holds line rows whose cv receives an id_annullo_conto value from its caller.
 */
package it.brasabex.mobipos.database.opannullate;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.opannullate.AnnulloConto;

import java.text.MessageFormat;

public interface ContiAnnullatiTable extends BaseColumns {

    String TABLE_NAME = "tb_conti_annullati";

    String CL_ID_PUNTO_VENDITA = "id_punto_vendita";

    String CL_ID_PUNTO_CASSA = "id_punto_cassa";

    String CL_ID_CASSIERE = "id_cassiere";

    String CL_CREATED = "created";

    String CL_NUMERO_CONTO = "numero_conto";

    String CL_DESC_CONTO = "desc_conto";

    String CL_SYNC = "sync";

    String CL_TYPE = "type";

    String CL_ID_TAVOLO = "id_tavolo";

    String CL_ID_SALA = "id_sala";

    String CL_PRECONTO = "preconto_print";

    String CL_MOTIVAZIONE = "motivazione";

    String CL_OPERATORE = "desc_operatore";

    String CL_TIPO_OPERATORE = "tipo_operatore";

    String[] COLUMNS = {
            BaseColumns._ID,
            CL_ID_PUNTO_VENDITA,
            CL_ID_PUNTO_CASSA,
            CL_ID_CASSIERE,
            CL_CREATED,
            CL_NUMERO_CONTO,
            CL_DESC_CONTO,
            CL_SYNC,
            CL_TYPE,
            CL_ID_TAVOLO,
            CL_ID_SALA,
            CL_PRECONTO,
            CL_MOTIVAZIONE,
            CL_OPERATORE,
            CL_TIPO_OPERATORE,
    };

    static String createTableScript() {
        // Placeholder numbers follow the argument list below, not COLUMNS. For example, {7} is
        // sync, {8} is type, {14} is desc_conto as TEXT NOT NULL, and {15} is tipo_operatore with
        // default 0. Adding a column means editing the SQL text and the argument list together.
        // Every column except tipo_operatore has NOT NULL and no default, so an insert that omits
        // one fails.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} INTEGER NOT NULL,{4} INTEGER NOT NULL,{5} TEXT NOT NULL,{6} INTEGER NOT NULL,{7} INTEGER NOT NULL,{8} INTEGER NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL,{11} INTEGER NOT NULL,{12} TEXT NOT NULL,{13} TEXT NOT NULL,{14} TEXT NOT NULL,{15} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME, _ID, CL_ID_PUNTO_VENDITA, CL_ID_PUNTO_CASSA, CL_ID_CASSIERE, CL_CREATED, CL_NUMERO_CONTO, CL_SYNC, CL_TYPE, CL_ID_TAVOLO, CL_ID_SALA, CL_PRECONTO, CL_MOTIVAZIONE, CL_OPERATORE, CL_DESC_CONTO, CL_TIPO_OPERATORE);
    }

    static StringBuilder select() {
        // Same StringBuilder prefix as the other tables, so callers can append filters.
        return new StringBuilder(MessageFormat.format("SELECT * FROM {0}", TABLE_NAME));
    }

    /**
     * Reads by name, so the cursor must include all fourteen columns listed here or
     * getColumnIndexOrThrow throws. The sync flag is not carried into the model. created comes
     * back as the same text cv stored.
     */
    static AnnulloConto cursor(Cursor c) {
        return new AnnulloConto(
                c.getInt(c.getColumnIndexOrThrow(_ID)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_PUNTO_VENDITA)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_PUNTO_CASSA)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_CASSIERE)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_TAVOLO)),
                c.getInt(c.getColumnIndexOrThrow(CL_ID_SALA)),
                c.getInt(c.getColumnIndexOrThrow(CL_NUMERO_CONTO)),
                c.getString(c.getColumnIndexOrThrow(CL_DESC_CONTO)),
                c.getInt(c.getColumnIndexOrThrow(CL_TYPE)),
                c.getInt(c.getColumnIndexOrThrow(CL_PRECONTO)),
                c.getString(c.getColumnIndexOrThrow(CL_CREATED)),
                c.getString(c.getColumnIndexOrThrow(CL_MOTIVAZIONE)),
                c.getString(c.getColumnIndexOrThrow(CL_OPERATORE)),
                c.getInt(c.getColumnIndexOrThrow(CL_TIPO_OPERATORE))
        );
    }

    /**
     * No _ID is put, so an insert gets a fresh AUTOINCREMENT id whatever id the AnnulloConto
     * object carries.
     */
    static ContentValues cv(AnnulloConto conto) {
        ContentValues values = new ContentValues();

        values.put(CL_ID_PUNTO_VENDITA, conto.getIdPuntoVendita());
        values.put(CL_ID_PUNTO_CASSA, conto.getIdPuntoCassa());
        values.put(CL_ID_CASSIERE, conto.getIdCassiere());
        values.put(CL_CREATED, conto.getCreated());
        values.put(CL_NUMERO_CONTO, conto.getNumConto());
        values.put(CL_DESC_CONTO, conto.getDescConto());
        values.put(CL_TYPE, conto.getType());
        values.put(CL_ID_TAVOLO, conto.getIdTavolo());
        values.put(CL_ID_SALA, conto.getIdSala());
        values.put(CL_PRECONTO, conto.getPrecontoPrint());
        values.put(CL_MOTIVAZIONE, conto.getMotivazione());
        values.put(CL_OPERATORE, conto.getDescOperatore());
        values.put(CL_TIPO_OPERATORE, conto.getTipoOperatore());
        // sync is not taken from conto. Any row written with these values is stored as 0.
        values.put(CL_SYNC, 0);
        return values;
    }
}
