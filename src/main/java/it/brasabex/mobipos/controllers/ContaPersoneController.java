/*
 * Polls people-counter devices over HTTP and assembles a JSON array of their hourly in/out counts
 * for days not yet synced. Each device is first marked INSYNC. For the AXIS model, every pending
 * day stored in DBHandler is fetched and parsed into hour slots, and the per-day success flags are
 * written back. Other models, or no internet, set the status to ERROR. Devices with no day
 * containing counts are left out of the result.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.loggers.ContaPersoneLogger;
import it.brasabex.mobipos.models.ContaPersone;
import it.brasabex.mobipos.models.ItemStatusService;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContaPersoneController {
    /**
     * Filled with the device IP and the day in yyyyMMdd format.
     */
    private static final String formatAxisEndPoint = "http://%s/local/people-counter/.api?export-json&date=%s&res=1h";

    public static JSONArray getDatiFromContaPersone(Context context, ConcurrentLinkedDeque<ContaPersone> conteggi) {
        JSONArray resp = new JSONArray();
        ContaPersoneLogger.getInstance(context).writeLog("INIZIO CONTROLLO CONTAPERSONE");
        for (ContaPersone cp : conteggi) {
            JSONObject temp = getJsonObjectFromContaPersone(context, cp);

            // Only devices that produced at least one day with counts are kept; devices that
            // failed return null and are skipped.
            if (temp != null && temp.length() > 0 && temp.has("giorni"))
                resp.put(temp);
        }
        ContaPersoneLogger.getInstance(context).writeLog("FINE CONTROLLO CONTAPERSONE");
        return resp;
    }

    private static JSONObject getJsonObjectFromContaPersone(Context context, ContaPersone cp) {
        JSONObject o = new JSONObject();
        DBHandler db = DBHandler.getInstance(context);
        try {
            o.put("id", cp.getId());
            o.put("idPuntoVendita", MobiPOSApplication.getAo(context).getIdPuntoVendita());
            JSONArray giorni = new JSONArray();

            // INSYNC and the request time are recorded before any network work, so a later failure
            // leaves ERROR as the final state.
            MobiPOSApplication.updateLastStato(context, cp, ItemStatusService.StatusType.INSYNC);
            MobiPOSApplication.updateLastRequest(context, cp);
            if (Utils.internetAvailability()) {
                switch (cp.getModello()) {
                    case AXIS:
                        // Maps each pending day to a sync flag. Every day is overwritten with
                        // whether its fetch returned data, and the whole map is saved afterwards.
                        HashMap<String, Boolean> notSyncDays = db.getDateNotSyncContaPersone(cp.getId());
                        for (String day : notSyncDays.keySet()) {
                            JSONObject data = axisGetData(context, day, cp);

                            if (data != null) {
                                // A day that parsed but had no nonzero hour is not sent, yet it is
                                // still flagged as synced below because data is not null.
                                if (data.getJSONArray("orario").length() > 0) {
                                    giorni.put(data);
                                }
                                // The serial is taken from the first parsed day and moved to the
                                // device object, so per-day objects carry only data and orario.
                                if (!o.has("serial")) o.put("serial", data.getString("serial"));
                                data.remove("serial");
                            }
                            notSyncDays.put(day, data != null);
                        }
                        MobiPOSApplication.updateLastStato(context, cp, ItemStatusService.StatusType.OK);
                        MobiPOSApplication.updateLastUpdate(context, cp);
                        // Reached only when no day threw. An HTTP error raised by axisGetData
                        // jumps to the catch, which skips this save, so no day is marked for that
                        // device.
                        db.saveDateNotSyncContaPersone(notSyncDays, cp.getId());
                        ContaPersoneLogger.getInstance(context).writeLog("CONTROLLO CONTAPERSONE ID : " + cp.getId());
                        break;
                    default:
                        ContaPersoneLogger.getInstance(context).writeLog("MODELLO NON GESTITO");
                        MobiPOSApplication.updateLastStato(context, cp, ItemStatusService.StatusType.ERROR);
                        break;
                }
            } else {
                ContaPersoneLogger.getInstance(context).writeLog("CREAZIONE RISPOSTA CONTAPERSONE NO INTERNET");
                MobiPOSApplication.updateLastStato(context, cp, ItemStatusService.StatusType.ERROR);
            }

            if (giorni.length() > 0) {
                o.put("giorni", giorni);
            }

            return o;
        } catch (Exception e) {
            MobiPOSApplication.updateLastStato(context, cp, ItemStatusService.StatusType.ERROR);
            ContaPersoneLogger.getInstance(context).writeLog("CREAZIONE RISPOSTA CONTAPERSONE ECEPTION : " + e.getMessage());
            return null;
        }
    }

    private static JSONObject axisGetData(Context context, String day, ContaPersone cp) throws Exception {
        if (StringUtils.isNotEmpty(cp.getIp())) {
            // The stored day, in yyyy-MM-dd, is converted to yyyyMMdd for the request.
            HttpResponse risp = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeRequest(String.format(formatAxisEndPoint, cp.getIp(), DateController.traduceDate(day, "yyyy-MM-dd", "yyyyMMdd")), "GET", null, new HashMap<>());
            // Any code other than 200 throws with the response message, as does an empty IP above.
            if (risp.getHttpCode() == 200)
                return workAxisData(context, risp.getJsonObject(), day);
            else throw new Exception(risp.getMessage());
        } else throw new Exception("Errore configurazione!");
    }

    private static JSONObject workAxisData(Context context, JSONObject response, String day) {
        JSONArray fasce = new JSONArray();
        JSONObject ret = new JSONObject();
        try {
            ret.put("serial", response.getJSONObject("counter").getString("serial"));
            ret.put("data", day);
            JSONObject data = response.getJSONObject("data");
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray arr = data.getJSONArray(key);
                // Each key maps to an array whose first element is the in count and second the out
                // count; hours where both are zero are left out.
                if (arr.length() > 0 && (arr.getInt(0) > 0 || arr.getInt(1) > 0)) {
                    JSONObject o = new JSONObject();
                    // Characters 8 and 9 of the key are taken as the hour, giving a slot such as
                    // 14:00:00.
                    o.put("hh", key.substring(8, 10) + ":00:00");
                    o.put("in", arr.getInt(0));
                    o.put("out", arr.getInt(1));
                    fasce.put(o);
                }
            }

            ret.put("orario", fasce);
            return ret;
        } catch (JSONException e) {
            ContaPersoneLogger.getInstance(context).writeLog("LETTURA RISPOSTA AXIS ECEPTION : " + e.getMessage());
            return null;
        }
    }
}
