/*
 * Defines the SQLite table that links a product id and a country id to a VAT rate id. It supplies
 * the create script, a filler that copies one JSON object's fields into ContentValues, and the
 * index statements; the index names continue the INDIVA series used by the rates table.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import java.text.MessageFormat;

interface AliquoteProdottiTable extends BaseColumns{
    final String TABLE_NAME = "tb_aliquote_prodotti";

    final String CL_ID_PRODOTTO = "id_prodotto";
    final String CL_COUNTRY_ID = "country_id";
    final String CL_ID_IVA = "id_iva";
    final String[] COLUMNS = {_ID,CL_ID_PRODOTTO,CL_COUNTRY_ID,CL_ID_IVA};

    static String createTableScript(){
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," + //0,1
                        "{2} INTEGER NOT NULL," + //2
                        "{3} INTEGER NOT NULL," + //3
                        "{4} INTEGER NOT NULL);", //4
                        TABLE_NAME, //0
                        _ID, //1
                        CL_ID_PRODOTTO, //2
                        CL_COUNTRY_ID, //3
                        CL_ID_IVA); //4

    }

    /**
     * Copies the three integer fields from one Gson object into the caller's ContentValues, adding
     * to what it already holds. _ID is not set, so an insert gets a new autoincrement key. If a
     * key is missing, get returns null and the call throws NullPointerException.
     */
    static void createResyncContentValues(ContentValues contentValues, JsonObject jsonArray) throws Exception{
        contentValues.put(CL_ID_PRODOTTO,jsonArray.get("id_prodotto").getAsInt());
        contentValues.put(CL_COUNTRY_ID,jsonArray.get("country_id").getAsInt());
        contentValues.put(CL_ID_IVA,jsonArray.get("id_iva").getAsInt());
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX INDIVA001 ON " + TABLE_NAME + "(" + CL_ID_PRODOTTO + ");",
                "CREATE INDEX INDIVA002 ON " + TABLE_NAME + "(" + CL_COUNTRY_ID + ");",
                "CREATE INDEX INDIVA003 ON " + TABLE_NAME + "(" + CL_ID_IVA + ");"
        };
    }
}
