/*
 * Asks how many copies to print and reports the choice through getCopie after dismissal. The
 * spinner position is stored in preferences under the TypeCopie name and restored when the dialog
 * opens, so the last choice is preselected. Either button closes the dialog.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.utilslibrary.Utils;

public class CopieChooseDialog extends BasicDialog {

    private final String title, subTitle;
    private Button btPrint, btNoPrint;
    private TextView txtTitle, txtSubTitle;
    private SpinnerView spnNumCopie;
    /**
     * Stays 0 unless Print is pressed, so closing by other means also means no copies.
     */
    private int copie;
    private TypeCopie typeCopie;

    public CopieChooseDialog(Context context, TypeCopie typeCopie, int id, int idSubTitle) {
        this(context, typeCopie, context.getString(id), context.getString(idSubTitle));
    }

    public CopieChooseDialog(Context context, TypeCopie typeCopie, String title, String subtTitle) {
        super(context);
        this.title = title;
        this.subTitle = subtTitle;
        this.typeCopie = typeCopie;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_copie);
        txtTitle.setText(title);
        txtSubTitle.setText(subTitle);
        View.OnClickListener handler = v -> {
            switch (v.getId()) {
                case R.id.btPrint:
                    // Positions are zero-based, so position 0 gives 1 copy and position 2 gives 3
                    // copies.
                    copie = spnNumCopie.getSelectedItemPosition() + 1;
                    // The position, not the count, is saved, matching the setSelection call that
                    // restores it.
                    Utils.SavePreference(typeCopie.name(), spnNumCopie.getSelectedItemPosition(), getContext());
                    break;
                case R.id.btNoPrint:
                    copie = 0;
                    break;
            }
            dismiss();
        };
        // With no saved value, position 0, i.e. one copy, is preselected.
        spnNumCopie.setSelection((Integer) Utils.LoadPreferences(typeCopie.name(), getMContext(), "int", 0));
        btPrint.setOnClickListener(handler);
        btNoPrint.setOnClickListener(handler);
    }

    public int getCopie() {
        return copie;
    }

    @Override
    public void bindView() {
        btPrint = findViewById(R.id.btPrint);
        btNoPrint = findViewById(R.id.btNoPrint);
        txtTitle = findViewById(R.id.title);
        txtSubTitle = findViewById(R.id.subTitle);
        spnNumCopie = findViewById(R.id.spnNumCopie);
    }

    /**
     * Each constant's name is the preference key, so renaming one drops its saved choice.
     */
    public enum TypeCopie {
        COPIE_DOCUMENTO
    }
}
