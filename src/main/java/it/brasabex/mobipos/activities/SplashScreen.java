package it.brasabex.mobipos.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;

import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.ActivityController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

/**
 * The launcher. Without an activation the till is activated first; with one, the licence is
 * checked and only a licence in force opens the login. A refused licence shows its message and
 * then the activation, carrying the old activation for a re-activation.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(MobiposController.needToRotateWyCash() ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        new CheckActivationWorker(this).execute();
    }

    private void openActivation(ActivationObject lastActivation) {
        Intent intent = new Intent(this, ActivationActivity.class);
        if (lastActivation != null)
            intent.putExtra("SRZ_OBJ_LAST_ACTIVATION", lastActivation);
        ActivityController.goTo(this, intent);
    }

    private class CheckActivationWorker extends AsyncTask<Void, Void, Integer> {
        private final Context mContext;
        private ActivationObject ao;
        private String message = "";

        CheckActivationWorker(Context context) {
            this.mContext = context;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            ao = MobiPOSApplication.resetAo(mContext);
            if (ao == null)
                return null;
            try {
                PuntoVendita pv = MobiPOSApplication.resetPv(mContext);
                PuntoCassa pc = MobiPOSApplication.resetPc(mContext);
                boolean oldCheck = (boolean) Utils.LoadPreferences("old_activation_check", mContext, "boolean", false);
                HttpResponse response = MobiAPIController.SecureCheckActivation(mContext, ao, pv, pc, oldCheck);
                int result = response.getHttpCode();
                message = MobiAPIController.GetMessageByLicenceError(mContext, result, ao);
                return result;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                MainLogger.getInstance(mContext).writeLog("SPLASH - VERIFICA LICENZA NON ESEGUITA - " + e.getMessage());
                message = mContext.getString(R.string.generic_error);
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (ao == null)
                openActivation(null);
            else if (message == null || message.isEmpty())
                ActivityController.goTo(SplashScreen.this, LoginActivity.class);
            else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, message, v -> openActivation(ao));
        }
    }
}
