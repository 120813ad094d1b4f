/*
 * Checks the drawer's status in the background by opening a session, sending a status request and
 * closing the session, in that order, all through one GloryCashRegister for the configured IP.
 * onPostExecute logs the response and saves in preferences whether it lists denominations needing
 * verification. When built with firstTime true, it clears MobiPOSApplication.gloryOnStart after
 * finishing, whatever the result.
 */
package it.brasabex.mobipos.workers.drawers.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryStatusRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryStatusResponse;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.loggers.drawer.GloryLogger;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

public class CheckStatusGloryWorker extends AsyncTask<Void, Void, GloryStatusResponse> {
    private final GloryConfiguration gloryConfiguration;
    private GloryCashRegister cashRegister;
    private final Context mContext;
    private final boolean firstTime;

    public CheckStatusGloryWorker(Context context) {
        this(context, false);
    }

    public CheckStatusGloryWorker(Context context, boolean firstTime) {
        this.mContext = context;
        // The cast requires the configured drawer to be a GloryConfiguration; a different type
        // fails here at construction.
        this.gloryConfiguration = (GloryConfiguration) MobiPOSApplication.getPc(context).getDrawerConfiguration();
        this.firstTime = firstTime;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The register is looked up by IP in onPreExecute, so doInBackground uses the address
        // current when the task starts.
        cashRegister = GloryCashRegister.getIstance(gloryConfiguration.getIp());
    }

    @Override
    protected GloryStatusResponse doInBackground(Void... voids) {
        try {
            // The open-session reply is not inspected; if this or any later request throws, the
            // catch returns null.
            cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(mContext), gloryConfiguration.getUsername(), gloryConfiguration.getPassword()));

            GloryStatusRequest requestGlory = new GloryStatusRequest(Utils.getDeviceId(mContext), 1, 1);
            GloryStatusResponse gloryStatusResponse = (GloryStatusResponse) cashRegister.sendData(requestGlory);

            GloryLogger.getInstance(mContext).writeLog(null, "VERIFIY- GLORY REQUEST : " + requestGlory.getBodySoap());

            cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));

            return gloryStatusResponse;
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return null;
        }
    }

    @Override
    protected void onPostExecute(GloryStatusResponse gloryStatusResponse) {
        if (gloryStatusResponse != null) {

            GloryLogger.getInstance(mContext).writeLog(null, "START - GLORY RESPONSE : " + gloryStatusResponse.getFullResponse());

            //Verifyco se le denominzaioni trasferite hanno delle denominazioni che non verifica la glory
            boolean isErrorDenomination = gloryStatusResponse.getDenominationsVerify() != null &&
                    !gloryStatusResponse.getDenominationsVerify().isEmpty();

            Utils.SavePreference("check_glory_verify", isErrorDenomination, mContext);
        } else {
            // With no response the saved preference keeps its previous value.
            GloryLogger.getInstance(mContext).writeLog(null, "START - GLORY RESPONSE : null");
        }

        // Runs for both null and non-null responses.
        if (firstTime)
            MobiPOSApplication.gloryOnStart = false;
    }
}
