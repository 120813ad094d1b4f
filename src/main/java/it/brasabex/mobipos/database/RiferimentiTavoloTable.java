/*
 * Describes tb_riferimenti_tavolo, which ties a sala, a tavolo and a conto number to a transaction
 * id, a reference text and two integer type codes. It provides the CREATE TABLE statement, a base
 * SELECT and a cursor reader. The integer columns default to 0, while transaction_id and
 * riferimento have no default and must be supplied on insert.
 */
package it.brasabex.mobipos.database;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.RiferimentoComanda;

import java.text.MessageFormat;

interface RiferimentiTavoloTable extends BaseColumns {
    String TABLE_NAME = "tb_riferimenti_tavolo";

    String CL_ID_SALA = "id_sala";
    String CL_ID_TAVOLO = "id_tavolo";
    String CL_NCONTO = "nconto";
    String CL_TRANSACTIN_ID = "transaction_id";
    String CL_RIFERIMENTO = "riferimento";
    String CL_TIPO_SERVIZIO = "tipo_servizio";
    String CL_TIPO_SORGENTE = "tipo_sorgente";

    String[] COLUMNS = {
            _ID,
            CL_ID_SALA,
            CL_ID_TAVOLO,
            CL_NCONTO,
            CL_TRANSACTIN_ID,
            CL_RIFERIMENTO,
            CL_TIPO_SERVIZIO,
            CL_TIPO_SORGENTE
    };

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} INTEGER NOT NULL DEFAULT 0," +  //CL_ID_SALA
                        "{3} INTEGER NOT NULL DEFAULT 0," +  //CL_ID_TAVOLO
                        "{4} INTEGER NOT NULL DEFAULT 0," +  //CL_NCONTO
                        "{5} TEXT NOT NULL," +  //CL_TRANSACTIN_ID
                        "{6} TEXT NOT NULL," +  //CL_RIFERIMENTO
                        "{7} INT NOT NULL DEFAULT 0," +  //CL_TIPO_SERVIZIO
                        "{8} INT NOT NULL DEFAULT 0" +  //CL_TIPO_SORGENTE
                        ");",
                TABLE_NAME,
                _ID,
                CL_ID_SALA,
                CL_ID_TAVOLO,
                CL_NCONTO,
                CL_TRANSACTIN_ID,
                CL_RIFERIMENTO,
                CL_TIPO_SERVIZIO,
                CL_TIPO_SORGENTE
        );
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * The constructor takes tipo_sorgente before tipo_servizio, the reverse of the column order.
     * Both are ints, so swapping the two calls would still compile and silently mix up the codes.
     * Sala, tavolo and conto number are not read.
     */
    static RiferimentoComanda cursor(Cursor cursor){
        return new RiferimentoComanda(
                cursor.getString(cursor.getColumnIndexOrThrow(CL_TRANSACTIN_ID)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO_SORGENTE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO_SERVIZIO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_RIFERIMENTO))
        );
    }
}
