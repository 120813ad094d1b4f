/*
 * Builds a ChoiceBasicDialog titled by R.string.m5 with two icon entries, rfs1 numbered 0 and rfs2
 * numbered 1; closing without a choice leaves getSelected at -1.
 */
package it.brasabex.mobipos.dialogs.choice;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ChoiceModel;

import java.util.ArrayList;
import java.util.Arrays;

public class RFChoiceDialog extends ChoiceBasicDialog {
    public RFChoiceDialog(Context context) {
        super(context, R.string.m5, new ArrayList<>(Arrays.asList(
                new ChoiceModel(R.string.rfs1, 0, R.drawable.ic_rf_period),
                new ChoiceModel(R.string.rfs2, 1, R.drawable.ic_rf_closure)
        )));
    }
}
