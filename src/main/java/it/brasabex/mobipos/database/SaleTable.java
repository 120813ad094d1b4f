/*
 * Maps sale to tb_sale and, during a server resync, refreshes a JSON backup file for each sala.
 * createResyncContentValues copies the settings into ContentValues. When backups are enabled and
 * the server sends a newer map, it also saves the map through FileManagerController and records
 * its backup timestamp. createQueryDeleteWhereIdNotIn removes sale that are missing from the
 * server list, and cursor() rebuilds a Sala from a row. Errors while handling the backup go to
 * DBHelper.manageError and do not stop the resync.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

interface SaleTable extends BaseColumns {
    String TABLE_NAME = "tb_sale";

    String CL_DESCRIZIONE = "descrizione";
    String CL_COPERTO = "coperto";
    String CL_ID_LISTINO = "id_listino";
    String CL_ID_PUNTO_VENDITA = "id_punto_vendita";
    String CL_COPERTO_OBBLIGATORIO = "coperto_obbligatorio";
    String CL_TIMESTAMP_BACKUP = "timestamp_backup";
    String CL_ALERT_PRENOTAZIONI_MIN = "alert_prenotazione_minuti";
    String CL_SERVIZIO_PERC = "servizio";
    String CL_SERVIZIO_AUTOMATICO = "tipo_assegnazione_servizio";
    /**
     * timestamp_backup is the only nullable column. In this file it is set only when
     * createResyncContentValues saves a map backup.
     */
    String[] COLUMNS = {
            _ID,
            CL_DESCRIZIONE,
            CL_COPERTO,
            CL_ID_LISTINO,
            CL_ID_PUNTO_VENDITA,
            CL_COPERTO_OBBLIGATORIO,
            CL_TIMESTAMP_BACKUP,
            CL_ALERT_PRENOTAZIONI_MIN,
            CL_SERVIZIO_PERC,
            CL_SERVIZIO_AUTOMATICO};


    static String createTableScript() {
        return MessageFormat.format("CREATE TABLE {0} (" +
                        "{1} INTEGER PRIMARY KEY AUTOINCREMENT," + //_ID
                        "{2} TEXT NOT NULL," + //CL_DESCRIZIONE
                        "{3} DOUBLE NOT NULL," + //CL_COPERTO
                        "{4} INTEGER NOT NULL," + //CL_ID_LISTINO
                        "{5} INTEGER NOT NULL," + //CL_ID_PUNTO_VENDITA
                        "{6} INTEGER NOT NULL," + //CL_COPERTO_OBBLIGATORIO
                        "{7} DATETIME DEFAULT NULL," + //CL_TIMESTAMP_BACKUP
                        "{8} INTEGER NOT NULL DEFAULT 15," + //CL_ALERT_PRENOTAZIONI_MIN
                        "{9} DOUBLE NOT NULL DEFAULT 0," + //CL_SERVIZIO_PERC
                        "{10} INTEGER NOT NULL DEFAULT 0" + //CL_SERVIZIO_AUTOMATICO
                        ");",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_COPERTO,
                CL_ID_LISTINO,
                CL_ID_PUNTO_VENDITA,
                CL_COPERTO_OBBLIGATORIO,
                CL_TIMESTAMP_BACKUP,
                CL_ALERT_PRENOTAZIONI_MIN,
                CL_SERVIZIO_PERC,
                CL_SERVIZIO_AUTOMATICO);
    }

    static String[] createIndex(){
        return new String[]{
                "CREATE INDEX " + "INDSA001" + " ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX " + "INDSA002" + " ON " + TABLE_NAME + "(" + CL_ID_PUNTO_VENDITA + ");",
                "CREATE INDEX " + "INDSA003" + " ON " + TABLE_NAME + "(" + CL_DESCRIZIONE + ");"
        };
    }

    /**
     * The ids are joined by Utils.JSONArrayToJoinString and inserted as-is. If that yields 1,2,
     * the statement is delete from tb_sale where _id not in (1,2).
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray ids){
        return ("delete from " + TABLE_NAME + " where " + _ID + " not in (") + Utils.JSONArrayToJoinString(ids) + ")";
    }

    /**
     * The keys id, descrizione, coperto, id_listino, id_punto_vendita and coperto_obbligatorio are
     * required. They are read outside the try, so a missing one throws to the caller. The optional
     * keys default to 15 minutes, 0 and 0, the same defaults as in the table definition.
     */
    static void createResyncContentValues(ContentValues values,
                                          JsonObject jSala,
                                          Context context,
                                          FileManagerController fileManagerController,
                                          boolean backupWantedGlobally) throws Exception{
        values.put(_ID, jSala.get("id").getAsInt());
        values.put(CL_DESCRIZIONE, jSala.get("descrizione") .getAsString());
        values.put(CL_COPERTO, jSala.get("coperto").getAsDouble());
        values.put(CL_ID_LISTINO, jSala.get("id_listino").getAsInt());
        values.put(CL_ID_PUNTO_VENDITA, jSala.get("id_punto_vendita").getAsInt());
        // Stored as a Boolean, which SQLite receives as 1 or 0. Any value other than 1 becomes
        // false; for example, 2 is stored as 0.
        values.put(CL_COPERTO_OBBLIGATORIO, jSala.get("coperto_obbligatorio").getAsInt() == 1);
        values.put(CL_ALERT_PRENOTAZIONI_MIN, jSala.has("alert_prenotazione_minuti") ? jSala.get("alert_prenotazione_minuti").getAsInt() : 15);
        values.put(CL_SERVIZIO_PERC, jSala.has("servizio") ? jSala.get("servizio").getAsDouble() : 0);
        values.put(CL_SERVIZIO_AUTOMATICO, jSala.has("tipo_assegnazione_servizio") ? jSala.get("tipo_assegnazione_servizio").getAsShort() : 0);

        // Exceptions in this block are passed to DBHelper.manageError and not rethrown. The values
        // already put stay in place, and only timestamp_backup may be absent.
        try{
            // The backup step needs the global flag, a jmap key and a non-null modification date.
            // Without all three, timestamp_backup is not put at all.
            if(backupWantedGlobally && jSala.has("jmap") && jSala.has("data_ultima_modifica_jmap") &&
                    jSala.get("data_ultima_modifica_jmap") != null && !jSala.get("data_ultima_modifica_jmap").isJsonNull()) {
                // This date is parsed with the same international pattern as the backup's
                // dataUltimaModifica, so the two dates compare directly. A parse failure falls
                // into the catch.
                Date dataJmap = DateController.getInternationalPattern().parse(jSala.get("data_ultima_modifica_jmap").getAsString());
                // The path is a plain concatenation of getSaleDir() and jsSala<id>.json; for
                // example, sala 4 gives jsSala4.json. The directory string must therefore end with
                // a separator for the file to land inside it.
                File backupSala = new File(fileManagerController.getSaleDir() + "jsSala" + jSala.get("id").getAsInt() + ".json");
                JSONObject jRiferimentoSala = backupSala.exists() ? new JSONObject(Utils.readJSONFileContent(backupSala)) : null;
//                se il backup è assente o è più vecchio della jmap ricevuta
                if(jRiferimentoSala == null || DateController.getInternationalPattern().parse(jRiferimentoSala.getString("dataUltimaModifica")).compareTo(dataJmap) < 0) {
//              Salva il timestamp e il backup JSON della sala
                    if(jSala.get("jmap") != null && !jSala.get("jmap").isJsonNull()){
                        // The Gson element is serialised with toString and reparsed as an org.json
                        // object, the type that saveJsonSale takes. Its dataBackup string becomes
                        // timestamp_backup.
                        JSONObject jReference = new JSONObject(jSala.get("jmap").toString());
                        values.put(CL_TIMESTAMP_BACKUP, jReference.getString("dataBackup"));
                        fileManagerController.saveJsonSale(jReference, jSala.get("id").getAsInt());
                    }
                }
            }
        }catch (Exception ex){
            DBHelper.manageError(ex, context);
        }
    }

    static StringBuilder select(){
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * coperto_obbligatorio is read as the stored 1 or 0. timestamp_backup comes back null when no
     * backup was saved.
     */
    static Sala cursor(Cursor cursor){
        return new Sala(
                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_COPERTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_LISTINO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPERTO_OBBLIGATORIO)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_TIMESTAMP_BACKUP)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ALERT_PRENOTAZIONI_MIN)),
                cursor.getDouble(cursor.getColumnIndexOrThrow(CL_SERVIZIO_PERC)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SERVIZIO_AUTOMATICO))
        );
    }
}
