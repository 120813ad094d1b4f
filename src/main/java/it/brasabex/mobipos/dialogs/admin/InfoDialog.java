/*
 * Shows the app name with a fixed build label, or a different fixed label when the activation
 * object's flag is set, and closes when the close view is tapped.
 */
package it.brasabex.mobipos.dialogs.admin;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.ActivationObject;

public class InfoDialog extends BasicDialog {

    private final ActivationObject ao;

    public InfoDialog(Context mContext, ActivationObject ao) {
        super(mContext);
        this.ao = ao;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_info);
        TextView txtInfoVersion = findViewById(R.id.txtInfoVersion);
        txtInfoVersion.setText(getString(R.string.app_name) + " 2.0.3.8");
        // ao may be null before activation, in which case the default label stays.
        if(ao != null && ao.isAlicePizza())
            txtInfoVersion.setText("LIBRA-POS-V 1.1.4-2.0.3.8");
    }

    @Override
    public void bindView() {
        // The listener is attached when views are bound, not in onCreate.
        findViewById(R.id.close_info_dialog).setOnClickListener(v -> dismiss());
    }
}
