/*
 * Builds a ChoiceBasicDialog with a fixed title and two entries from the cashRegisterPrimary and
 * cashRegisterOrdini strings, numbered 0 and 1; closing without a choice leaves getSelected at -1.
 */
package it.brasabex.mobipos.dialogs.choice;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ChoiceModel;

import java.util.ArrayList;
import java.util.Arrays;

public class CashRegisterChoiceDialog extends ChoiceBasicDialog {
    public CashRegisterChoiceDialog(Context context) {
        super(context, R.string.choiceCashRegister, new ArrayList<>(Arrays.asList(
                new ChoiceModel(R.string.cashRegisterPrimary, 0),
                new ChoiceModel(R.string.cashRegisterOrdini, 1)
        )));
    }
}
