/*
 * Stores administrative references per customer in tb_riferimenti_amministrativi, keyed by
 * id_cliente with no _id column. Rows come either from a server resync through
 * createResyncContentValues or from a RiferimentoAmministrativo through cv(). Both write
 * predefinito as a number and stamp created and modified with DateController.internToday().
 * cursor() turns a row back into the model, keeping only the description, the reference and the
 * default flag.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

interface RiferimentiAmministrativiTable extends BaseColumns {
    String TABLE_NAME = "tb_riferimenti_amministrativi";

    String CL_ID_CLIENTE = "id_cliente";
    String CL_DESCRIZIONE = "descrizione";
    String CL_RIFERIMENTO = "riferimento";
    String CL_PREDEFINITO = "predefinito";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";

    /**
     * There is no _id here, matching the table, which declares no primary key.
     */
    String[] COLUMNS = {
            CL_ID_CLIENTE,
            CL_DESCRIZIONE,
            CL_RIFERIMENTO,
            CL_PREDEFINITO,
            CL_CREATED,
            CL_MODIFIED};

    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER NOT NULL, " + //CL_ID_CLIENTE
                        "{2} TEXT NOT NULL," + //CL_DESCRIZIONE
                        "{3} TEXT NOT NULL, " + //CL_RIFERIMENTO
                        "{4} INTEGER NOT NULL, " + //CL_PREDEFINITO
                        "{5} DATETIME NOT NULL, " + //CL_CREATED
                        "{6} DATETIME NOT NULL" + //CL_MODIFIED
                        ");",
                TABLE_NAME,
                CL_ID_CLIENTE,
                CL_DESCRIZIONE,
                CL_RIFERIMENTO,
                CL_PREDEFINITO,
                CL_CREATED,
                CL_MODIFIED
        );
    }

    /**
     * The server's rifamm key fills the riferimento column. All three JSON keys are required: a
     * missing one makes get return null and the getAs call throw. The dates are not taken from the
     * JSON; both are set from internToday().
     */
    static void createResyncContentValues(ContentValues values, JsonObject jObj, long idCliente) throws Exception {
        values.put(CL_ID_CLIENTE, idCliente);
        values.put(CL_DESCRIZIONE, jObj.get("descrizione").getAsString());
        values.put(CL_RIFERIMENTO, jObj.get("rifamm").getAsString());
        values.put(CL_PREDEFINITO, jObj.get("predefinito").getAsShort());
        values.put(CL_CREATED, DateController.internToday());
        values.put(CL_MODIFIED, DateController.internToday());
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Only a stored 1 is read as predefinito; 0 or any other number gives false. id_cliente and
     * the two dates are not read.
     */
    static RiferimentoAmministrativo cursor(Cursor cursor){
        return new RiferimentoAmministrativo(
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_RIFERIMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PREDEFINITO)) == 1);
    }

    /**
     * predefinito is written as 1 or 0, the values that cursor() maps back to true and false.
     */
    static ContentValues cv(long idCliente, @NonNull RiferimentoAmministrativo riferimento){
        ContentValues cv = new ContentValues();
        cv.put(CL_ID_CLIENTE, idCliente);
        cv.put(CL_DESCRIZIONE, riferimento.getDescrizione());
        cv.put(CL_RIFERIMENTO, riferimento.getRiferimento());
        cv.put(CL_PREDEFINITO, riferimento.isPredefinito() ? 1 : 0);
        cv.put(CL_MODIFIED, DateController.internToday());
        cv.put(CL_CREATED, DateController.internToday());
        return cv;
    }
}
