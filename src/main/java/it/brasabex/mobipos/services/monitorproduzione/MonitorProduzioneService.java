package it.brasabex.mobipos.services.monitorproduzione;

import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MonitorProduzioneController;
import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.loggers.MonitorProduzioneLogger;
import it.brasabex.mobipos.services.JsonSocketService;

import org.json.JSONObject;

/**
 * The production monitors of the shop ask the till for the sales in production: "request" names
 * the call of MonitorProduzioneController (getToken with idPuntoCassa, then getCurrentSales or
 * getGroupedSales with the token in the header).
 */
public class MonitorProduzioneService extends JsonSocketService {
    public static final int PORT = 60992;
    public static boolean isAlive = false;

    @Override
    protected int getPort() {
        return PORT;
    }

    @Override
    protected Logger getLogger() {
        return MonitorProduzioneLogger.getInstance(getApplicationContext());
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
        MonitorProduzioneController controller = MonitorProduzioneController.getInstance(MobiPOSApplication.getAo(getApplicationContext()));
        switch (request.optString("request")) {
            case "getToken":
                return controller.getToken(request);
            case "getCurrentSales":
                return controller.getCurrentSales(request, dbHandler);
            case "getGroupedSales":
                return controller.getGroupedSales(request, dbHandler);
            default:
                return status(404, "Unknown request");
        }
    }
}
