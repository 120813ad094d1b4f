/*
 * Persists PLU keys from a TastoPlu model. cv turns a model into ContentValues, select reads the
 * whole table, and cursor rebuilds a model from a row. Unlike the other tables here, this
 * interface is public.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import it.brasabex.mobipos.models.bilance.TastoPlu;

import java.text.MessageFormat;

public interface TastiPluTable extends BaseColumns {
    String TABLE_NAME = "tb_tasti_plu";
    String CL_DESCRIZIONE = "descrizione";
    String CL_PLU = "plu";
    String CL_POSIZIONE = "posizione";
    String CL_ID_PRODOTTO = "id_prodotto";

    String[] COLUMNS = new String[]{_ID,CL_DESCRIZIONE,CL_PLU,CL_POSIZIONE,CL_ID_PRODOTTO};

    /**
     * id_prodotto defaults to 0 when an insert leaves it out.
     */
    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,_ID,CL_DESCRIZIONE,CL_PLU,CL_POSIZIONE,CL_ID_PRODOTTO);
    }

    /**
     * _ID is not put, so an insert with these values receives a new autoincrement id.
     */
    static ContentValues cv(TastoPlu tastoPlu){
        ContentValues cv = new ContentValues();
        cv.put(CL_DESCRIZIONE,tastoPlu.getDescrizione());
        cv.put(CL_PLU,tastoPlu.getPlu());
        cv.put(CL_POSIZIONE,tastoPlu.getPosizione());
        cv.put(CL_ID_PRODOTTO,tastoPlu.getIdProdotto());
        return cv;
    }

    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Passes id_prodotto as the first constructor argument and never reads _id.
     */
    static TastoPlu cursor(Cursor c){
        return new TastoPlu(c.getInt(c.getColumnIndexOrThrow(CL_ID_PRODOTTO))
                ,c.getString(c.getColumnIndexOrThrow(CL_DESCRIZIONE))
                ,c.getString(c.getColumnIndexOrThrow(CL_PLU))
                ,c.getInt(c.getColumnIndexOrThrow(CL_POSIZIONE)));
    }
}
