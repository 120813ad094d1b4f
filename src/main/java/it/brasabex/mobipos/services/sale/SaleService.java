package it.brasabex.mobipos.services.sale;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.evalue.SaleRequest;
import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.loggers.SaleServiceLogger;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.services.JsonSocketService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rooms shared between the tills of the shop: on port 60995 it answers, one JSON line for one JSON
 * line, the requests that SaleController sends to the other tills (typeOfRequest of SaleRequest).
 */
public class SaleService extends JsonSocketService {
    public static final int PORT = 60995;
    public static boolean isAlive = false;

    @Override
    protected int getPort() {
        return PORT;
    }

    @Override
    protected Logger getLogger() {
        return SaleServiceLogger.getInstance(getApplicationContext());
    }

    @Override
    protected boolean isRunning() {
        return isAlive;
    }

    @Override
    protected void setRunning(boolean running) {
        isAlive = running;
    }

    /**
     * The answer to one request of another till.
     */
    @Override
    protected JSONObject handle(JSONObject req) throws Exception {
        switch (SaleRequest.getType(req.getInt("typeOfRequest"))) {
            case DISABLE_CASSA:
                // the till goes offline only when no table or takeaway is open on this till
                if (!SaleController.checkTavoliIsLocked(dbHandler, 0) || !SaleController.checkAsportoIsLocked(dbHandler))
                    return status(204, "Tables are locked!");
                return dbHandler.updateCassaStatus(req.getInt("idPC"), false) ? status(200, "Success") : status(409, "Not updated");
            case RESET_CASSA:
                if (!SaleController.checkTavoliIsLocked(dbHandler, 0) || !SaleController.checkAsportoIsLocked(dbHandler))
                    return status(204, "Tables are locked!");
                return dbHandler.updateCassaStatus(req.getInt("idPC"), true) ? status(200, "Success") : status(409, "Not updated");
            case ACTIVE_CASSA:
                return dbHandler.updateCassaStatus(req.getInt("idPC"), true) ? status(200, "Success") : status(409, "Not updated");
            case GET_TAVOLO:
                return SaleController.getTavolo(req, dbHandler);
            case GET_ALL_TAVOLO_MOV:
                if (req.optInt("withOutLock", 0) == 0 && !SaleController.checkTavoliIsLocked(dbHandler, req.getInt("idSala")))
                    return status(406, "Tables are locked!");
                return SaleController.getAllMovTavoliBySala(req, dbHandler);
            case UPDATE_TAVOLI:
            case UPDATE_ALL_TAVOLI:
                SaleController.resynMovimenti(req, dbHandler);
                EventBus.getDefault().post(new RefreshUIEvent(SaleController.createNotifyUpdateUIGestioneSale(0, 23, true).toString()));
                return status(200, "Success");
            case UPDATE_UI_SALE:
                SaleController.resynTavoliConti(req, dbHandler);
                return status(200, "Success");
            case GET_ALL_STATI:
                return SaleController.getAllStatoTavoli(dbHandler);
            case GET_ALL_ASPORTO:
                return SaleController.getAllAsporto(dbHandler, new FilterAsporto(req.getJSONObject("filter")), false);
            case GET_ALL_ASPORTO_MOV: {
                if (req.optInt("withOutLock", 0) == 0 && !SaleController.checkAsportoIsLocked(dbHandler))
                    return status(406, "Takeaways are locked!");
                JSONObject res = SaleController.getAllAsporto(dbHandler, new FilterAsporto(req.getJSONObject("filter")), false);
                // each take-away carries its rows (idTavolo and idSala of toCondSync), read by resynAsporto
                JSONArray asporti = res.getJSONArray("body");
                for (int i = 0; i < asporti.length(); i++)
                    asporti.getJSONObject(i).put("movimenti", dbHandler.getMovimentiTavoloService(asporti.getJSONObject(i)));
                return res;
            }
            case DELETE_ASPORTO: {
                JSONObject res = SaleController.deleteAsporto(dbHandler, req);
                EventBus.getDefault().post(new RefreshUIEvent(SaleController.createNotifyUpdateUIGestioneSale(0, 23, false).toString()));
                return res;
            }
            case UPDATE_STATO_ASPORTO: {
                JSONObject res = SaleController.updateAsporto(dbHandler, req);
                EventBus.getDefault().post(new RefreshUIEvent(SaleController.createNotifyUpdateUIGestioneSale(0, 23, false).toString()));
                return res;
            }
            case GET_QTA_PRODOTTO:
                return SaleController.getQtaProdotto(dbHandler, req);
            case GET_TOKEN:
            default:
                return status(200, "Success");
        }
    }
}
