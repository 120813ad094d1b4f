/*
 * Opens a session on the Glory drawer in the background, using the address and credentials from
 * the application's current point of sale. When the session answer has result 0 or 20, it launches
 * CheckStatusGloryWorker.
 */
package it.brasabex.mobipos.workers.drawers.glory;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.gloryandroidmodule.GloryCashRegister;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryrequest.GloryOpenSessionRequest;
import it.brasabex.gloryandroidmodule.glorycashregister.gloryresponse.GloryOpenSessionResponse;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import javax.xml.transform.TransformerException;

public class OpenSessionGlory extends AsyncTask<Void,Void, GloryOpenSessionResponse> {
    private final Context mContext;

    public OpenSessionGlory(Context context){
        this.mContext = context;
    }

    @Override
    protected GloryOpenSessionResponse doInBackground(Void... voids) {
        GloryConfiguration configuration = (GloryConfiguration) MobiPOSApplication.getPc(mContext).getDrawerConfiguration();
        // With no drawer configuration, no request is sent and the task ends with null, which
        // onPostExecute ignores.
        if(configuration != null ){
            GloryCashRegister cashRegister = GloryCashRegister.getIstance(configuration.getIp());
            try {
                return (GloryOpenSessionResponse) cashRegister.sendData(new GloryOpenSessionRequest(Utils.getDeviceId(mContext),configuration.getUsername(),configuration.getPassword()));
            } catch (TransformerException e) {
                DebugLogger.getInstance().writeException(e);
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(GloryOpenSessionResponse response){
        if(response != null){
            // A null response, or any result other than 0 or 20, ends the task without starting a
            // status check or showing any message.
            switch (response.getResult()){
                case 0:
                case 20:
                    new CheckStatusGloryWorker(mContext).execute();
            }
        }
    }
}
