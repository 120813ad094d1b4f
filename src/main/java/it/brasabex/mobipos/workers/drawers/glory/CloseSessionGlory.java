/*
 * Sends a close-session request for this device to the drawer in the background and ignores the
 * reply. The configuration and GloryCashRegister instance are resolved inside doInBackground on
 * each run.
 */
package it.brasabex.mobipos.workers.drawers.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryCloseSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryCloseSessionResponse;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import javax.xml.transform.TransformerException;

public class CloseSessionGlory extends AsyncTask<Void, Void, GloryCloseSessionResponse> {
    private final Context mContext;

    /**
     * Questa funzione invierà un messaggio di chiusura della sessione alla glory
     *
     * @param context context genericò
     */
    public CloseSessionGlory(Context context) {
        this.mContext = context;
    }

    @Override
    protected GloryCloseSessionResponse doInBackground(Void... voids) {
        // The cast requires the configured drawer to be a GloryConfiguration.
        GloryConfiguration gloryConfiguration = (GloryConfiguration) MobiPOSApplication.getPc(mContext).getDrawerConfiguration();

        GloryCashRegister cashRegister = GloryCashRegister.getIstance(gloryConfiguration.getIp());

        try {
            // The device id identifies which session to close, matching the id used when sessions
            // are opened.
            return (GloryCloseSessionResponse) cashRegister.sendData(new GloryCloseSessionRequest(Utils.getDeviceId(mContext)));
        } catch (TransformerException ex) {
            DebugLogger.getInstance().writeException(ex);
            // A TransformerException is logged and yields null, which onPostExecute ignores like
            // any other result.
            return null;
        }
    }

    @Override
    protected void onPostExecute(GloryCloseSessionResponse gloryCloseSessionResponse) {
    }
}
