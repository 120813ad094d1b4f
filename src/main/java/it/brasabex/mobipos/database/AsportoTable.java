/*
 * Defines the SQLite table of Asporto records, with its create script, two ContentValues builders,
 * a select builder, a Cursor mapper and the index statements. The builders write only fields taken
 * from the object itself. State columns such as stato, locked, totale and pezzi are not written,
 * so they start at their default 0 on insert and keep their values on update. Both cv and cursor
 * work with column names, so the table's column order matters only to createTableScript.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

interface AsportoTable extends BaseColumns {
    final String TABLE_NAME = "tb_asporto";

    final String CL_ID_SALA = "id_sala";
    final String CL_NUMERO = "numero";
    final String CL_DESCRIZIONE = "descrizione";
    final String CL_ID_CLIENTE_ASPORTO = "id_cliente_asporto";
    final String CL_DATA_ORA_CONSENGA = "data_ora_consegna";
    final String CL_NOTE = "note";
    final String CL_STATO = "stato";
    final String CL_STAMPATO_AUTOMATICO = "stampato_automatico";
    final String CL_TIPO = "tipo";
    final String CL_RIDER = "rider";
    final String CL_INDIRIZZO = "indirizzo";
    final String CL_RESTO_CONSEGNATO = "resto_consegato";
    final String CL_TOTALE = "totale";
    final String CL_PAGATO_CLIENTE = "pagato_cliente";
    final String CL_LOCKED = "locked";
    final String CL_UNIQUE_ID = "unique_id";
    final String CL_MODIFIED = "modifica";
    final String CL_PEZZI = "pezzi";
    final String CL_PEZZI_PRODUZIONE = "pezzi_produzione";
    final String CL_ID_VENBAN = "id_venban";
    final String CL_ID_PC = "id_pc";
    final String CL_TIPO_PAGAMENTO = "tipo_pagamento";
    /**
     * Its order differs from createTableScript: for example numero comes before id_cliente_asporto
     * here but after it in the table.
     */
    final String[] COLUMNS = {_ID,CL_ID_SALA,CL_NUMERO,CL_DESCRIZIONE,CL_ID_CLIENTE_ASPORTO,CL_DATA_ORA_CONSENGA,CL_NOTE,CL_STATO,CL_STAMPATO_AUTOMATICO,CL_TIPO,CL_INDIRIZZO,CL_RIDER,CL_RESTO_CONSEGNATO,CL_TOTALE,CL_PAGATO_CLIENTE,CL_LOCKED,CL_UNIQUE_ID,CL_PEZZI,CL_PEZZI_PRODUZIONE,CL_ID_VENBAN,CL_ID_PC,CL_TIPO_PAGAMENTO};

    /**
     * Builds the CREATE TABLE statement with MessageFormat placeholders. Numeric and date columns
     * carry defaults, but descrizione, unique_id, note, indirizzo and rider are TEXT NOT NULL with
     * none, so an insert must supply them. A default applies only when a column is left out: an
     * explicit null, such as a null delivery time in data_ora_consegna, still fails the NOT NULL
     * check instead of taking CURRENT_TIMESTAMP.
     */
    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," + //0,1
                        "{2} INTEGER NOT NULL DEFAULT 0," + //2
                        "{3} INTEGER NOT NULL DEFAULT 0," + //3
                        "{4} INTEGER NOT NULL DEFAULT 0," + //4
                        "{5} TEXT NOT NULL," + //5
                        "{6} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," + //6
                        "{7} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," + //7
                        "{8} TEXT NOT NULL," + //8
                        "{9} TEXT NOT NULL," + //9
                        "{10} INTEGER NOT NULL DEFAULT 0," + //10
                        "{11} INTEGER NOT NULL DEFAULT 0," + //11
                        "{12} INTEGER NOT NULL DEFAULT 0," + //12
                        "{13} TEXT NOT NULL," + //13
                        "{14} TEXT NOT NULL," + //14
                        "{15} DOUBLE NOT NULL DEFAULT 0," + //15
                        "{16} DOUBLE NOT NULL DEFAULT 0," + //16
                        "{17} DOUBLE NOT NULL DEFAULT 0," + //17
                        "{18} INTEGER NOT NULL DEFAULT 0," + //18
                        "{19} DOUBLE NOT NULL DEFAULT 0," + //19
                        "{20} INTEGER NOT NULL DEFAULT 0," + //20
                        "{21} INTEGER NOT NULL DEFAULT 0," + //21
                        "{22} INTEGER NOT NULL DEFAULT 0," + //22
                        "{23} INTEGER NOT NULL DEFAULT 0);", //23
                TABLE_NAME, //0
                _ID, //1
                CL_ID_SALA, //2
                CL_ID_CLIENTE_ASPORTO, //3
                CL_NUMERO, //4
                CL_DESCRIZIONE, //5
                CL_DATA_ORA_CONSENGA, //6
                CL_MODIFIED, //7
                CL_UNIQUE_ID, //8
                CL_NOTE, //9
                CL_STATO, //10
                CL_STAMPATO_AUTOMATICO, //11
                CL_TIPO, //12
                CL_INDIRIZZO, //13
                CL_RIDER, //14
                CL_RESTO_CONSEGNATO, //15
                CL_TOTALE, //16
                CL_PAGATO_CLIENTE, //17
                CL_LOCKED, //18
                CL_PEZZI, //19
                CL_PEZZI_PRODUZIONE, //20
                CL_ID_VENBAN, //21
                CL_ID_PC, //22
                CL_TIPO_PAGAMENTO); //23
    }

   /**
    * Reuses the object's current numero and unique id, so both keep their values, while modifica
    * still gets a new value.
    */
   static ContentValues cv(Asporto object){
        return cv(object,object.getNumero(),object.getUniqueId());
    }

    /**
     * Uses currentMaxNumberAsporto as numero and uniqueID as the unique id in place of the
     * object's own fields. It also writes the number back with setNumero, so after a call with 7
     * both the column value and object.getNumero() are 7. _ID is never put, so an insert gets a
     * new autoincrement key.
     */
    static ContentValues cv(Asporto object, int currentMaxNumberAsporto, String uniqueID){
        ContentValues contentValues = new ContentValues();
        contentValues.put(CL_DESCRIZIONE,object.getDescrizione());
        contentValues.put(CL_ID_CLIENTE_ASPORTO,object.getIdClienteAsporto());
        contentValues.put(CL_NOTE,object.getNote());
        contentValues.put(CL_DATA_ORA_CONSENGA,object.getDataOraConsegna());
        contentValues.put(CL_NUMERO,currentMaxNumberAsporto);
        // Stores the enum's ordinal, and cursor passes it back as a plain int, so reordering that
        // enum's constants changes how stored rows are read.
        contentValues.put(CL_TIPO,object.getTipo().ordinal());
        contentValues.put(CL_INDIRIZZO,object.getIndirizzo());
        contentValues.put(CL_RIDER,object.getDescRider());
        contentValues.put(CL_RESTO_CONSEGNATO,object.getRestoCosegnato());
        contentValues.put(CL_PAGATO_CLIENTE,object.getPagatoCon());
        // Set on every call, so each insert or update built from cv refreshes modifica.
        contentValues.put(CL_MODIFIED,DateController.internToday());
        contentValues.put(CL_UNIQUE_ID,uniqueID);
        contentValues.put(CL_ID_PC,object.getPc());
        contentValues.put(CL_ID_VENBAN,object.getIdVenban());
        contentValues.put(CL_TIPO_PAGAMENTO,object.getTipoPagamentoInt());
        object.setNumero(currentMaxNumberAsporto);
        return contentValues;
    }

    /**
     * Returns a StringBuilder so callers can append conditions before running the query.
     */
    static StringBuilder select(){
        return new StringBuilder().append("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Maps the current cursor row to an Asporto. The cursor must already sit on a row, and
     * getColumnIndexOrThrow throws IllegalArgumentException if the query did not return a needed
     * column. id_venban and id_pc are read with getLong, so values beyond int range come back
     * whole.
     */
    static Asporto cursor(Cursor cursor){
        return new Asporto(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_UNIQUE_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_SALA)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUMERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_CLIENTE_ASPORTO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DATA_ORA_CONSENGA)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_NOTE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_INDIRIZZO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_RIDER)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STATO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPATO_AUTOMATICO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_RESTO_CONSEGNATO)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_TOTALE)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PAGATO_CLIENTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOCKED)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_MODIFIED)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_PEZZI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PEZZI_PRODUZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO_PAGAMENTO)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_VENBAN)),
                cursor.getLong(cursor.getColumnIndexOrThrow(CL_ID_PC))
                );
    }

    /**
     * Returns eleven CREATE INDEX statements with the INDASP prefix, to run after the table
     * exists. An added index needs an unused name because SQLite index names are unique within a
     * database.
     */
    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDASP001 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDASP002 ON " + TABLE_NAME + "(" + CL_LOCKED + ");",
                "CREATE INDEX INDASP003 ON " + TABLE_NAME + "(" + CL_ID_CLIENTE_ASPORTO+ ");",
                "CREATE INDEX INDASP004 ON " + TABLE_NAME + "(" + CL_NUMERO + ");",
                "CREATE INDEX INDASP005 ON " + TABLE_NAME + "(" + CL_UNIQUE_ID + ");",
                "CREATE INDEX INDASP006 ON " + TABLE_NAME + "(" + CL_TIPO+ ");",
                "CREATE INDEX INDASP007 ON " + TABLE_NAME + "(" + CL_RIDER+ ");",
                "CREATE INDEX INDASP008 ON " + TABLE_NAME + "(" + CL_STATO+ ");",
                "CREATE INDEX INDASP009 ON " + TABLE_NAME + "(" + CL_DATA_ORA_CONSENGA+ ");",
                "CREATE INDEX INDASP010 ON " + TABLE_NAME + "(" + CL_ID_VENBAN+ ");",
                "CREATE INDEX INDASP011 ON " + TABLE_NAME + "(" + CL_ID_PC+ ");"
        };
    }
}
