/*
 * Maps payment-terminal configurations between tb_conf_pos, server JSON and AbstractPosCF objects.
 * Server records and edited objects both become ContentValues through the two
 * createResyncContentValues overloads. Rows read back go through cursor, which picks the concrete
 * configuration class from the stored model id. The extra-settings column holds a JSON object as
 * text: it is written with toString and parsed again with new JSONObject when read.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.mobipos.models.configurazione.pos.ApolloCf;
import it.brasabex.mobipos.models.configurazione.pos.ArgenteaCF;
import it.brasabex.mobipos.models.configurazione.pos.EPay17;
import it.brasabex.mobipos.models.configurazione.pos.PayTef;
import it.brasabex.mobipos.models.configurazione.pos.SumUpCf;
import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.utils.DebugLogger;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

public interface ConfPosTable extends BaseColumns {

    String TABLE_NAME = "tb_conf_pos";
    String CL_MODELLO = "modello";
    String CL_DESCRIZIONE = "descrizione";
    String CL_IP = "ip";
    String CL_PORTA = "porta";
    String CL_CONFIGURAZIONI_AGGIUNTIVE = "configurazioni_aggiuntive";

    String[] COLUMNS = {_ID, CL_DESCRIZIONE, CL_IP, CL_MODELLO, CL_PORTA, CL_CONFIGURAZIONI_AGGIUNTIVE};

    static String createTableScript() {
        // _ID autoincrements, so rows written without an id get one on insert;
        // configurazioni_aggiuntive is the only nullable column.
        final MessageFormat schemaCreator = new MessageFormat("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT,{2} INTEGER NOT NULL,{3} TEXT NOT NULL,{4} TEXT NOT NULL, {5} INTEGER NOT NULL, {6} TEXT);");
        return schemaCreator.format(new Object[]{TABLE_NAME, _ID, CL_MODELLO, CL_DESCRIZIONE, CL_IP, CL_PORTA, CL_CONFIGURAZIONI_AGGIUNTIVE});
    }

    /**
     * Returned as a StringBuilder so a caller can append WHERE or ORDER BY clauses before running
     * it.
     */
    static StringBuilder select() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT * FROM ");
        sb.append(TABLE_NAME);
        return sb;
    }

    /**
     * Builds the configuration for the cursor's current row, or returns null when the model has no
     * case below or when building fails. indice is used only for SUMUP, where it takes the place
     * of the ip and port that the other models read.
     */
    static AbstractPosCF cursor(Cursor cur, int indice) throws JSONException {
        // This lookup sits outside the try, so a missing modello column throws to the caller
        // instead of producing null.
        ModelloPos modello = ModelloPos.getModelloByID(cur.getInt(cur.getColumnIndexOrThrow(CL_MODELLO)));
        // Any exception thrown inside is logged and becomes a null result. That includes a
        // JSONException from malformed extra settings and a NullPointerException from switching on
        // a null model, if getModelloByID returns one.
        try {
            switch (modello) {
                case PROTOCOLLO_17: {

                    return new EPay17(
                            cur.getInt(cur.getColumnIndexOrThrow(_ID)),
                            modello,
                            cur.getString(cur.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                            cur.getString(cur.getColumnIndexOrThrow(CL_IP)),
                            cur.getInt(cur.getColumnIndexOrThrow(CL_PORTA)),
                            new JSONObject(cur.getString(cur.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)))
                    );

                }
                case APOLLO: {

                    return new ApolloCf(
                            cur.getInt(cur.getColumnIndexOrThrow(_ID)),
                            modello,
                            cur.getString(cur.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                            cur.getString(cur.getColumnIndexOrThrow(CL_IP)),
                            cur.getInt(cur.getColumnIndexOrThrow(CL_PORTA)),
                            new JSONObject(cur.getString(cur.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)))
                    );

                }
                case PAYTEF: {

                    return new PayTef(
                            cur.getInt(cur.getColumnIndexOrThrow(_ID)),
                            modello,
                            cur.getString(cur.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                            cur.getString(cur.getColumnIndexOrThrow(CL_IP)),
                            cur.getInt(cur.getColumnIndexOrThrow(CL_PORTA)),
                            new JSONObject(cur.getString(cur.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)))
                    );

                }

                case SUMUP: {
                    return new SumUpCf(
                            cur.getInt(cur.getColumnIndexOrThrow(_ID)),
                            modello,
                            cur.getString(cur.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                            indice,
                            new JSONObject(cur.getString(cur.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)))
                    );
                }
                // VERIFONE_VX and INGENICO_TELIUM build the same ArgenteaCF class; only the
                // modello passed in tells them apart.
                case VERIFONE_VX: {
                    return new ArgenteaCF(
                            cur.getInt(cur.getColumnIndexOrThrow(_ID)),
                            modello,
                            cur.getString(cur.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                            cur.getString(cur.getColumnIndexOrThrow(CL_IP)),
                            cur.getInt(cur.getColumnIndexOrThrow(CL_PORTA)),
                            new JSONObject(cur.getString(cur.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)))
                    );
                }
                case INGENICO_TELIUM: {
                    return new ArgenteaCF(
                            cur.getInt(cur.getColumnIndexOrThrow(_ID)),
                            modello,
                            cur.getString(cur.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                            cur.getString(cur.getColumnIndexOrThrow(CL_IP)),
                            cur.getInt(cur.getColumnIndexOrThrow(CL_PORTA)),
                            new JSONObject(cur.getString(cur.getColumnIndexOrThrow(CL_CONFIGURAZIONI_AGGIUNTIVE)))
                    );
                }
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        }
        return null;
    }

    /**
     * Server records carry the model under id_modello_pos rather than the column name.
     * configurazioni_aggiuntive must be a JSON object, since getAsJsonObject throws on any other
     * element. A missing key makes get return null, and the chained call then throws.
     */
    static void createResyncContentValues(ContentValues values, JsonObject obj) throws Exception {
        values.put(_ID, obj.get("id").getAsInt());
        values.put(CL_DESCRIZIONE, obj.get(CL_DESCRIZIONE).getAsString());
        values.put(CL_IP, obj.get(CL_IP).getAsString());
        values.put(CL_MODELLO, obj.get("id_modello_pos").getAsShort());
        values.put(CL_PORTA, obj.get(CL_PORTA).getAsInt());
        values.put(CL_CONFIGURAZIONI_AGGIUNTIVE, obj.get(CL_CONFIGURAZIONI_AGGIUNTIVE).getAsJsonObject().toString());
    }

    static void createResyncContentValues(ContentValues values, AbstractPosCF obj) throws Exception {
        // An id of zero or less is left out, so on insert AUTOINCREMENT assigns one; for example,
        // a new configuration with id 0 gets the next free _ID.
        if (obj.getId() > 0) {
            values.put(_ID, obj.getId());
        }
        values.put(CL_DESCRIZIONE, obj.getDescrizione());
        values.put(CL_IP, obj.getIp());
        values.put(CL_MODELLO, obj.getModello().getId());
        values.put(CL_PORTA, obj.getPorta());
        values.put(CL_CONFIGURAZIONI_AGGIUNTIVE, obj.getConf().toString());
    }

    /**
     * SQLite index names share one namespace per database, so INDCFP001 and INDCFP002 must stay
     * unique across every table's index scripts.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDCFP001 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDCFP002 ON " + TABLE_NAME + "(" + CL_MODELLO + ");"
        };
    }
}
