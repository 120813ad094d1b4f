package it.brasabex.mobipos.services.kiosk;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.loggers.MobiKioskLogger;
import it.brasabex.mobipos.services.JsonSocketService;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The self-service kiosks of the shop call the till: a kiosk that needs an operator sends
 * {"PostazioneKiosk":..,"ErrorMessage":..}, shown to the cashier; a kiosk that booked a takeaway
 * sends {"Asporto":..}, and the takeaway lists on screen are refreshed.
 */
public class MobiKioskService extends JsonSocketService {
    public static final int PORT = 60994;
    public static final int ACTION_REQUEST_OPERATOR = 25;
    public static boolean isAlive = false;

    @Override
    protected int getPort() {
        return PORT;
    }

    @Override
    protected Logger getLogger() {
        return MobiKioskLogger.getInstance(getApplicationContext());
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
        if (request.has("PostazioneKiosk")) {
            JSONObject data = new JSONObject();
            data.put("PostazioneKiosk", request.getString("PostazioneKiosk"));
            data.put("ErrorMessage", request.optString("ErrorMessage"));
            JSONObject notification = new JSONObject();
            notification.put("Action", ACTION_REQUEST_OPERATOR);
            notification.put("Data", data);
            EventBus.getDefault().post(new RefreshUIEvent(notification.toString()));
            return status(200, "Success");
        }
        if (request.has("Asporto")) {
            EventBus.getDefault().post(new RefreshUIEvent(SaleController.createNotifyUpdateUIGestioneSale(0, 23, false).toString()));
            return status(200, "Success");
        }
        return status(400, "Unknown request");
    }
}
