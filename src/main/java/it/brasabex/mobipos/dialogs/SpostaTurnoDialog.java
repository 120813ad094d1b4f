/*
 * Dialog for choosing a turn number, starting at 1 and changed with increase and decrease buttons,
 * plus one of two mutually exclusive options whose choice is remembered under the SPOSTATURNO
 * preference. Callers check isComplete after dismissal and then read getTurnoSelected and
 * getTurnoSposta.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.utilslibrary.Utils;

public class SpostaTurnoDialog extends BasicDialog {

    private ImageButton close,apply;
    private Button increase,decrease;
    private TextView txtTurno;
    /**
     * True only after the apply button; closing leaves it false.
     */
    private boolean complete;
    private CheckBox checkSposta, checkSpostaSlitta;

    public SpostaTurnoDialog(Context context) {
        super(context);
        complete = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_sposta_turno);
        // The saved preference drives checkSpostaSlitta, and checkSposta is set to its opposite.
        checkSpostaSlitta.setChecked((boolean) Utils.LoadPreferences("SPOSTATURNO",getMContext(),"boolean"));
        checkSposta.setChecked(!checkSpostaSlitta.isChecked());

        // Each box sets the other to the opposite state. setChecked fires a listener only on a
        // real change, so the pair settles after one round, and the preference is written from the
        // slitta box's listener whichever box was tapped.
        checkSposta.setOnCheckedChangeListener((buttonView, isChecked) -> checkSpostaSlitta.setChecked(!isChecked));
        checkSpostaSlitta.setOnCheckedChangeListener((buttonView, isChecked) -> {
            checkSposta.setChecked(!isChecked);
            Utils.SavePreference("SPOSTATURNO",isChecked,getMContext());
        });

        View.OnClickListener onClickListener = view -> {
            int X = getTurnoSelected();
            switch (view.getId()) {
                case R.id.increase:
                    txtTurno.setText(String.valueOf(X+1));
                    break;
                case R.id.decrease:
                    // The turn never drops below 1.
                    if(X > 1)
                        txtTurno.setText(String.valueOf(X-1));
                    break;
                // There is no break: apply sets complete and falls through to dismiss.
                case R.id.apply:
                    complete = true;
                case R.id.close:
                    dismiss();
            }
        };
        apply.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
        increase.setOnClickListener(onClickListener);
        decrease.setOnClickListener(onClickListener);
        txtTurno.setText("1");
    }

    /**
     * Empty text reads as 0.
     */
    public int getTurnoSelected() {
        return Utils.zeroIfNullOrEmptyToInt(txtTurno.getText().toString());
    }

    public boolean getTurnoSposta() {
        return checkSpostaSlitta.isChecked();
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public void bindView() {
        increase = findViewById(R.id.increase);
        decrease = findViewById(R.id.decrease);
        close = findViewById(R.id.close);
        apply = findViewById(R.id.apply);
        txtTurno = findViewById(R.id.txtTurno);
        checkSpostaSlitta = findViewById(R.id.checkSpostaSlitta);
        checkSposta = findViewById(R.id.checkSposta);
    }
}
