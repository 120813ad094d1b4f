/*
 * Answers production-monitor requests for one till. getToken issues a Base64 token built from the
 * till id and today's date when the requested till matches the activation. getCurrentSales and
 * getGroupedSales accept a request only if its header token decodes to that same till id.
 * Authorised requests get statusCode 200 and a body filled by DBHandler queries; rejected ones get
 * a status and a message and no body.
 */
package it.brasabex.mobipos.controllers;

import android.util.Base64;

import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorProduzioneController {

    private static MonitorProduzioneController instance = null;
    private final ActivationObject ao;

    /**
     * Created on the first call and then reused, so the ActivationObject passed on any later call
     * is ignored and the till id checked stays the first one.
     */
    public static MonitorProduzioneController getInstance(ActivationObject ao) {
        if (instance == null)
            instance = new MonitorProduzioneController(ao);
        return instance;
    }

    private MonitorProduzioneController(ActivationObject ao) {
        this.ao = ao;
    }

    /**
     * Expects "header" and "body" objects and a "token" string; if any is missing, org.json throws
     * JSONException to the caller instead of producing a 401 reply.
     */
    public JSONObject getGroupedSales(JSONObject json, DBHandler dbh) throws Exception {
        JSONObject res = new JSONObject();
        JSONObject header = json.getJSONObject("header");
        JSONObject body = json.getJSONObject("body");

        String token = header.getString("token");

        boolean isAuth = validateToken(token, ao);
        if (isAuth) {
            res.put("statusCode", 200);
            res.put("body", createGroupedSalesObject(dbh, body));
        } else {
            res.put("statusCode", 401);
            res.put("message", "Forbidden");
        }

        return res;
    }


    public JSONObject getCurrentSales(JSONObject json, DBHandler dbh) throws Exception {
        JSONObject res = new JSONObject();
        JSONObject header = json.getJSONObject("header");
        JSONObject body = json.getJSONObject("body");

        String token = header.getString("token");

        boolean isAuth = validateToken(token, ao);
        if (isAuth) {
            res.put("statusCode", 200);
            res.put("body", createCurrentSalesObject(dbh, body));
        } else {
            res.put("statusCode", 401);
            res.put("message", "Forbidden");
        }

        return res;
    }


    private JSONObject createCurrentSalesObject(DBHandler dbh, JSONObject data) throws Exception {
        JSONObject res = new JSONObject();

        // Delivery orders are fetched first because whether any exist sets the flag for the sales
        // query; null or an empty array gives false.
        JSONArray delivery = dbh.getCurrentDeliveryOrdersProductionMonitor(data);
        boolean nextTableDelivery = (delivery != null && delivery.length() > 0);
        res.put("idPuntoCassa", ao.getIdPuntoCassa());
        res.put("delivery", delivery);
        res.put("sales", dbh.getCurrentSalesProductionMonitor(data, nextTableDelivery));
        return res;
    }

    private JSONObject createGroupedSalesObject(DBHandler dbh, JSONObject data) throws Exception {
        JSONObject res = new JSONObject();
        res.put("sales", dbh.getGroupedSalesProductionMonitor(data));
        return res;
    }

    private boolean validateToken(String token, ActivationObject ao) {
        // Example: till 42's token decodes to "42_" followed by the date. Split on "_", it must
        // give exactly two parts, and the first must parse to 42. A non-numeric first part throws
        // NumberFormatException to the caller.
        String decoded = new String(Base64.decode(token, Base64.DEFAULT));
        String[] str = decoded.split("_");
        return (str.length == 2 && Long.parseLong(str[0]) == ao.getIdPuntoCassa());

    }

    public JSONObject getToken(JSONObject request) throws Exception {
        long idPuntoCassa = request.getLong("idPuntoCassa");
        JSONObject res = new JSONObject();
        // A missing or non-numeric idPuntoCassa has already thrown JSONException; on a match, the
        // token text uses the same id_date layout that validateToken splits.
        if (ao.getIdPuntoCassa() == idPuntoCassa) {
            res.put("statusCode", 200);
            res.put("message", "Completed");
            String str = idPuntoCassa + "_" + DateController.internTodayDate();
            res.put("token", Utils.base64Encode(str));
        } else {
            res.put("statusCode", 403);
            res.put("message", "Forbidden");
        }
        return res;
    }
}
