/*
 * Defines a table that links an stp comanda id to category ids, together with index scripts for
 * both columns. createResyncContentValues builds its rows, and createIndex repeats the table name
 * as a literal.
 */
package it.brasabex.mobipos.database.stpcomande;

import android.content.ContentValues;
import android.provider.BaseColumns;

import java.text.MessageFormat;

public interface StpComandeRiepilogaCategorieEsclusiTable extends BaseColumns {
    String TABLE_NAME = "tb_comanda_ripiloga_escludi_raggrupamento";
    String CL_ID_COMANDA = "id_stp_comanda";
    String CL_ID_CATEGORIE = "id_categorie";
    String[] COLUMNS = {_ID, CL_ID_COMANDA, CL_ID_CATEGORIE};

    static String createTableScript() {
        return MessageFormat.format(
                "CREATE TABLE {0} ("
                        + "{1} INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "{2} INTEGER NOT NULL,"
                        + "{3} INTEGER NOT NULL"
                        + ");",
                TABLE_NAME,
                _ID,
                CL_ID_COMANDA,
                CL_ID_CATEGORIE);
    }

    /**
     * Returns a new ContentValues without _ID, so AUTOINCREMENT assigns the id on insert. The
     * table has no unique constraint, so the same comanda and category pair can be stored twice.
     */
    static ContentValues createResyncContentValues(long idStpComanda, long idCategorie) throws Exception {
        ContentValues cv = new ContentValues();
        cv.put(CL_ID_COMANDA, idStpComanda);
        cv.put(CL_ID_CATEGORIE, idCategorie);
        return cv;
    }

    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDST011 ON tb_comanda_ripiloga_escludi_raggrupamento(id_stp_comanda);",
                "CREATE INDEX INDST012 ON tb_comanda_ripiloga_escludi_raggrupamento(id_categorie);"
        };
    }
}
