package it.brasabex.mobipos.services;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.loggers.MobiposOrderLogger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Orders taken by the waiters' devices (server Android of the till): each request carries the rows
 * of a table ("movimenti", "ordini", "idSala"), which are written as the table's rows; the rooms
 * on screen are then refreshed.
 */
public class MobiposOrderService extends JsonSocketService {
    public static final int PORT = 60990;
    public static boolean isAlive = false;

    @Override
    protected int getPort() {
        return PORT;
    }

    @Override
    protected Logger getLogger() {
        return MobiposOrderLogger.getInstance(getApplicationContext());
    }

    @Override
    protected boolean isRunning() {
        return isAlive;
    }

    @Override
    protected void setRunning(boolean running) {
        isAlive = running;
    }

    @Override
    protected JSONObject handle(JSONObject request) throws Exception {
        JSONArray movimenti = request.optJSONArray("movimenti");
        JSONArray ordini = request.optJSONArray("ordini");
        if (movimenti == null)
            return status(400, "No rows");
        if (!SaleController.resynMovimentiOrder(getApplicationContext(), movimenti, ordini != null ? ordini : new JSONArray()))
            return status(500, "Rows not saved");
        EventBus.getDefault().post(new RefreshUIEvent(SaleController.createNotifyUpdateUIGestioneSale(request.optInt("idSala", 0), 23, false).toString()));
        return status(200, "Success");
    }
}
