/*
 * Marks e-store cloud orders as receipted or cancelled on the remote web service, then removes
 * them from the local database. The background task groups the order ids by platform key. It then
 * sends one status-change POST per platform, reusing a single JSON body whose Status, Platform and
 * Ids fields are overwritten each round. When a platform's call returns 200, that platform's
 * orders are deleted locally; for receipted updates their local status is first set to the code
 * that was sent. Any other outcome, including no connectivity and exceptions, only writes a log
 * line, so callers get no result back.
 */
package it.brasabex.mobipos.workers.estore;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateInConsegnaOrdineWorker extends AsyncTask<Integer, Void, Void> {

    /**
     * Private copy of the caller's list, so later changes to the caller's list do not change which
     * orders are grouped or deleted.
     */
    private final ArrayList<CloudOrdini> cloudOrdini;
    private final Context mContext;
    /**
     * Selects which status code is sent for each platform and whether the local status is updated
     * before deletion.
     */
    private final TypeUpdate typeUpdate;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;

    public enum TypeUpdate {
        SCONTRINATO, CANCELLATO
    }

    /**
     * Defaults to SCONTRINATO, the receipted update.
     */
    public UpdateInConsegnaOrdineWorker(ArrayList<CloudOrdini> cloudOrdini, Context mContext, DBHandler dbHandler, Cassiere cassiere) {
        this(cloudOrdini, mContext, dbHandler, cassiere, TypeUpdate.SCONTRINATO);
    }

    public UpdateInConsegnaOrdineWorker(ArrayList<CloudOrdini> cloudOrdini, Context mContext, DBHandler dbHandler, Cassiere cassiere, TypeUpdate typeUpdate) {
        this.cloudOrdini = new ArrayList<>(cloudOrdini);
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.dbHandler = dbHandler;
        this.typeUpdate = typeUpdate;
    }

    @Override
    protected Void doInBackground(Integer... integers) {
        try {
            ActivationObject ao = MobiPOSApplication.getAo(mContext);
            // Without connectivity nothing is sent and the local orders are left as they are, so a
            // later run can send them again.
            if (Utils.internetAvailability() && cloudOrdini != null) {
                // Group order ids by platform
                HashMap<String, JSONArray> ordini = new HashMap<>();
                // The platform key chosen here must match what piattaforma returns for the same
                // order type, because deletion after a successful call finds orders by that key. A
                // key present in one switch but not the other would leave orders behind. Any type
                // other than MENU_DIGITALE and DELIVERECT falls into mobipos.
                for (CloudOrdini c : cloudOrdini)
                    switch (c.getOrdineTipo()) {
                        case MENU_DIGITALE:
                            if (!ordini.containsKey("menuDigitale") || ordini.get("menuDigitale") == null)
                                ordini.put("menuDigitale", new JSONArray());
                            ordini.get("menuDigitale").put(c.getIdOrdine());
                            break;
                        case DELIVERECT:
                            if (!ordini.containsKey("deliverect") || ordini.get("deliverect") == null)
                                ordini.put("deliverect", new JSONArray());
                            ordini.get("deliverect").put(c.getIdOrdine());
                            break;
                        default:
                            if (!ordini.containsKey("mobipos") || ordini.get("mobipos") == null)
                                ordini.put("mobipos", new JSONArray());
                            ordini.get("mobipos").put(c.getIdOrdine());
                            break;
                    }

                TipoOrdineCloud tipo;
                int statusCode;

                // Request headers
                Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());

                // Request params
                JSONObject jsonParams = new JSONObject();
                jsonParams.put("authCode", ao.getDbName());
                jsonParams.put("IdPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
                jsonParams.put("IdPuntoCassa", String.valueOf(ao.getIdPuntoCassa()));
                jsonParams.put("customerId", ao.getClId());

                // HashMap has no fixed order, so platforms are sent in an unspecified order. A
                // non-200 reply for one platform does not stop the next, but an exception ends the
                // loop and skips the remaining platforms.
                for (String plt : ordini.keySet()) {
                    JSONArray orders = ordini.get(plt);
                    switch (plt) {
                        case "menuDigitale":
                            // Each platform has its own code for receipted and for cancelled. For
                            // example, a DELIVERECT order with CANCELLATO sends Status "110",
                            // while SCONTRINATO would send "90".
                            statusCode = typeUpdate.equals(TypeUpdate.SCONTRINATO) ? 60 : 41;
                            tipo = TipoOrdineCloud.MENU_DIGITALE;
                            break;
                        case "deliverect":
                            statusCode = typeUpdate.equals(TypeUpdate.SCONTRINATO) ? 90 : 110;
                            tipo = TipoOrdineCloud.DELIVERECT;
                            break;
                        default:
                            statusCode = typeUpdate.equals(TypeUpdate.SCONTRINATO) ? 30 : 50;
                            tipo = TipoOrdineCloud.DELIVERY_MOBIPOS;
                            break;
                    }
                    // Overwriting these keys each round keeps one platform's ids out of the next
                    // request; authCode and the point-of-sale ids stay the same for every
                    // platform.
                    jsonParams.put("Status", String.valueOf(statusCode));
                    jsonParams.put("Platform", plt);
                    jsonParams.put("Ids", orders);

                    HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(
                            ao.getWSEndpoint() + "/ws/punto-cassa-api.php/estore/orders/status/change",
                            jsonParams,
                            headers);
                    if (response.getHttpCode() == 200) {
                        // Cancelled orders skip the local status update and are only deleted.
                        if (typeUpdate.equals(TypeUpdate.SCONTRINATO)) {
                            dbHandler.updateStatusOrders(orders, statusCode, tipo);
                        }
                        // On a successful platform call only that platform's orders are deleted.
                        ArrayList<CloudOrdini> daEliminare = new ArrayList<>();
                        for (CloudOrdini c : cloudOrdini)
                            if (plt.equals(piattaforma(c)))
                                daEliminare.add(c);
                        dbHandler.deleteOrdiniCloud(daEliminare);
                        MainLogger.getInstance(mContext).writeLog(cassiere, "UPDATE REMOTE STATUS ORDINE " + tipo + " - STATO AGGIORNATO " + (typeUpdate.equals(TypeUpdate.SCONTRINATO) ? "IN CONSEGNA" : "CANCELLATO"));
                    } else
                        MainLogger.getInstance(mContext).writeLog(cassiere, "UPDATE REMOTE STATUS ORDINE  " + tipo + " - GENERIC ERROR");
                }

            } else
                MainLogger.getInstance(mContext).writeLog(cassiere, "UPDATE REMOTE STATUS ORDINE - NO INTERNET CONNECTION");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog(cassiere, "UPDATE REMOTE STATUS ORDINE - ERRORE " + e.getMessage() + "|" + Arrays.toString(e.getStackTrace()));
        }
        return null;
    }

    /**
     * Maps an order to the same platform key used for grouping in doInBackground; the two switches
     * must stay in step.
     */
    private static String piattaforma(CloudOrdini c) {
        switch (c.getOrdineTipo()) {
            case MENU_DIGITALE:
                return "menuDigitale";
            case DELIVERECT:
                return "deliverect";
            default:
                return "mobipos";
        }
    }
}
