/*
 * Full-screen landscape screen where the user enters an activation code; on pressing signin a code
 * long enough is passed, with any earlier activation, to GetFirstDataWorker, which runs
 * asynchronously. The layout and orientation both follow MobiposController.needToRotateWyCash().
 */
package it.brasabex.mobipos.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.workers.GetFirstDataWorker;

public class ActivationActivity extends Activity {

	private EditText activationCode;
    private Button btnLogin;
    private ActivationObject oldActivation;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same check picks the orientation here and the layout below, so the two stay in step.
        if(MobiposController.needToRotateWyCash())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(MobiposController.needToRotateWyCash() ? R.layout.l500_activation_layout : R.layout.activation_layout);

	    // Must follow setContentView; before it findViewById finds nothing and the listener set
	    // below would hit a null button.
	    bindView();
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Earlier activation from the launching intent; null when the extra is absent, and
        // forwarded unchanged to the worker.
        oldActivation = (ActivationObject) getIntent().getSerializableExtra("SRZ_OBJ_LAST_ACTIVATION");

        btnLogin.setOnClickListener(clickListenerEvent);
    }

    private void bindView(){
        activationCode = findViewById(R.id.activationCode);
        btnLogin = findViewById(R.id.signin);
    }

    /* ROUTINE CALLBACK */

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /* ON CLICK EVENT */

    private final View.OnClickListener clickListenerEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        switch (v.getId()){
            case R.id.signin:
                String activationCodeT = activationCode.getText().toString().trim();
                // The code is trimmed first, so surrounding spaces do not count: " 1234567 " trims
                // to 7 characters and gets the warning, while any code of 8 or more starts the
                // worker.
                if(activationCodeT.isEmpty() || activationCodeT.length()<8){
                    // Errore su codice vuoto o troppo corto
					MessageController.generateMessage(ActivationActivity.this, DialogType.INFO, R.string.warning, R.string.errorInstallationValid);
                }else
                    new GetFirstDataWorker(ActivationActivity.this, activationCodeT, oldActivation).execute();
                break;
        }
        }
    };
}
