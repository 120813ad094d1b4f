/*
 * Shows one paired SumUp device as a row with its name, its status text and an unpair icon. The
 * status text is coloured by UIController from the status. The icon carries the device as its tag
 * and fires the caller's listener, so a single listener can serve many rows and read which device
 * to remove from the clicked view.
 */
package it.brasabex.mobipos.gui.pos;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.UIController;

public class SumUpDeviceLayout extends LinearLayout {
    public SumUpDeviceLayout(Context context, SumupDevice device, View.OnClickListener click) {
        super(context);

        // Inflating into this with attachToRoot true adds the layout as a child of this row; the
        // context must be an Activity.
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.item_sumup_device, this, true);
        ImageView removeDevice = v.findViewById(R.id.unpairDevice);
        removeDevice.setTag(device);
        removeDevice.setOnClickListener(click);

        AppCompatTextView name = v.findViewById(R.id.titolo);
        AppCompatTextView status = v.findViewById(R.id.status);

        name.setText(device.getName());
        status.setText(device.getStatus());
        // UIController maps the status string to a colour resource id.
        status.setTextColor(context.getResources().getColor(UIController.getSumUpDeviceStatusColor(device.getStatus())));
    }
}
