/*
 * Builds a ChoiceBasicDialog titled payWithSatiSpay with two icon entries, the payment list
 * numbered 0 and the QR code numbered 1; closing leaves getSelected at -1.
 */
package it.brasabex.mobipos.dialogs.choice;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ChoiceModel;

import java.util.ArrayList;
import java.util.Arrays;

public class SatisPayChoiceDialog extends ChoiceBasicDialog {
    public SatisPayChoiceDialog(Context context) {
        super(context, R.string.payWithSatiSpay, new ArrayList<>(Arrays.asList(
                new ChoiceModel(R.string.listPayment, 0, R.drawable.ic_list_menu),
                new ChoiceModel(R.string.Qrcode, 1, R.drawable.ic_qrcode)
        )));
    }
}
