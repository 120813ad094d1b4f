package it.brasabex.mobipos.services;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.loggers.MobiposPhoneLogger;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Incoming phone calls from the till's ring server: {"Action":26,"Number":..} for a call coming
 * in, which is kept among the calls to answer, and {"Action":27,"Number":..} for a call answered,
 * which is removed; the screens show or close the call popup.
 */
public class MobiposPhoneService extends JsonSocketService {
    public static final int PORT = 60991;
    public static final int ACTION_CALL_INCOMING = 26;
    public static final int ACTION_CALL_ANSWERED = 27;
    public static boolean isAlive = false;

    @Override
    protected int getPort() {
        return PORT;
    }

    @Override
    protected Logger getLogger() {
        return MobiposPhoneLogger.getInstance(getApplicationContext());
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
        String number = request.getString("Number");
        int action = request.optInt("Action", ACTION_CALL_INCOMING);
        if (action == ACTION_CALL_ANSWERED)
            MobiposController.RemoveCallIncoming(getApplicationContext(), number);
        else {
            action = ACTION_CALL_INCOMING;
            MobiposController.SaveCallIncoming(getApplicationContext(), number);
        }

        JSONObject notification = new JSONObject();
        JSONObject data = new JSONObject();
        data.put("Number", number);
        notification.put("Action", action);
        notification.put("Data", data);
        EventBus.getDefault().post(new RefreshUIEvent(notification.toString()));
        return status(200, "Success");
    }
}
