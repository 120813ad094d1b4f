/*
 * Defines the table holding each preparation container's state and last preparation point, and
 * builds a query that lists every container with that state. createQuery left-joins containers to
 * state rows and fixes the result columns at positions 0 to 4. cursorContenitore reads one row of
 * that query by position, so the two methods must change together.
 */
package it.brasabex.mobipos.database.puntipreparazione;

import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.evalue.StatoPreparazioneType;
import it.brasabex.mobipos.models.puntipreparazione.Contenitore;

import java.text.MessageFormat;

public interface PreparazioneStatoTable extends BaseColumns {
    String TABLE_NAME = "tb_preparazione_stato";
    String CL_ID_CONTENITORE = "id_contenitore";
    String CL_STATO = "stato";
    String CL_LAST_PUNTO_PREPARAZIONE = "ultimo_punto_preparazione";

    String[] COLUMNS = {_ID, CL_ID_CONTENITORE, CL_STATO, CL_LAST_PUNTO_PREPARAZIONE};

    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ("
                        + "{1} INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "{2} INTEGER NOT NULL,"
                        + "{3} INTEGER NOT NULL,"
                        + "{4} INTEGER NOT NULL"
                        + ");",
                TABLE_NAME,
                _ID,
                CL_ID_CONTENITORE,
                CL_STATO,
                CL_LAST_PUNTO_PREPARAZIONE);
    }

    /**
     * Every container is returned even when it has no state row. In that case IFNULL gives
     * StatoPreparazioneType.VUOTA, written as a quoted string literal, for the state and an empty
     * string for the last point. The result columns are, in order, id, descrizione, barcode, stato
     * and last point. Because the method returns a StringBuilder, WHERE or ORDER BY text can still
     * be appended.
     */
    static StringBuilder createQuery() {
        return new StringBuilder("SELECT ")
                .append(ContenitoriPreparazioneTable.TABLE_NAME)
                .append(".")
                .append(ContenitoriPreparazioneTable._ID)
                .append(",")
                .append(ContenitoriPreparazioneTable.TABLE_NAME)
                .append(".")
                .append(ContenitoriPreparazioneTable.CL_DESCRIZIONE)
                .append(",")
                .append(ContenitoriPreparazioneTable.TABLE_NAME)
                .append(".")
                .append(ContenitoriPreparazioneTable.CL_BARCODE)
                .append(",IFNULL(")
                .append(PreparazioneStatoTable.TABLE_NAME)
                .append(".")
                .append(PreparazioneStatoTable.CL_STATO)
                .append(",'")
                .append(StatoPreparazioneType.VUOTA)
                .append("') as ")
                .append(PreparazioneStatoTable.CL_STATO)
                .append(",")
                .append("IFNULL(")
                .append(PreparazioneStatoTable.TABLE_NAME)
                .append(".")
                .append(PreparazioneStatoTable.CL_LAST_PUNTO_PREPARAZIONE)
                .append(",\"\")")
                .append(" FROM ")
                .append(ContenitoriPreparazioneTable.TABLE_NAME)
                .append(" LEFT JOIN ")
                .append(PreparazioneStatoTable.TABLE_NAME)
                .append(" ON ")
                .append(ContenitoriPreparazioneTable.TABLE_NAME)
                .append(".")
                .append(ContenitoriPreparazioneTable._ID)
                .append(" = ")
                .append(PreparazioneStatoTable.TABLE_NAME)
                .append(".")
                .append(PreparazioneStatoTable.CL_ID_CONTENITORE);
    }

    /**
     * Reads by position, so it only fits rows shaped like createQuery's select list. The
     * constructor order differs from the select order: id (0), stato (3), descrizione (1), barcode
     * (2), last point (4).
     */
    static Contenitore cursorContenitore(Cursor c) {
        return new Contenitore(
                c.getInt(0),
                c.getInt(3),
                c.getString(1),
                c.getString(2),
                c.getString(4));
    }

}
