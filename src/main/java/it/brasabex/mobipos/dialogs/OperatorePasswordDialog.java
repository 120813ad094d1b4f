/*
 * PIN-pad login: digit keys append their tag to the password field, backspace drops the last
 * character, and sign-in looks up a cashier by the typed password. On a match the cashier is
 * stored and the dialog dismisses itself. The caller then reads getCassiere, which is null if the
 * dialog was closed without a successful login.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.users.Cassiere;

public class OperatorePasswordDialog extends BasicDialog {

    private EditText edPassword;
    private ImageButton btnClose, btnLogin, btnBackspace;
    private AppCompatButton buttonOne, buttonTwo, buttonThree, buttonFour, buttonFive, buttonSix, buttonSeven, buttonEight, buttonNine, buttonZero;
    private TextView txtInsertPassword, labelPassword;
    /**
     * When false, the whole close row is hidden, and a match is the only exit this dialog itself
     * provides.
     */
    private final boolean showClose;
    private Cassiere cassiere;
    private final DBHandler dbHandler;

    public OperatorePasswordDialog(@NonNull Context context, boolean showClose) {
        super(context);
        this.showClose = showClose;
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout variant is chosen by MobiposController.needToRotateWyCash.
        super.onCreate(savedInstanceState, MobiposController.needToRotateWyCash() ? R.layout.l500_dialog_login : R.layout.dialog_login);

        if (!showClose)
            findViewById(R.id.llCloseLogin).setVisibility(View.GONE);

        // One listener serves every key, branching on the view id. Any id other than close,
        // sign-in or backspace is treated as a digit key, whose tag text is appended.
        View.OnClickListener listener = v -> {
            int id = v.getId();
            if (id == R.id.p_close) {
                dismiss();
            } else if (id == R.id.signin) {
                doLogin();
            } else if (id == R.id.buttonBackspace) {
                // A trimmed length above 1 drops the last character, so "123" becomes "12". A
                // length of 1 or less clears the field. The cursor is then moved to the end.
                if (edPassword.getText().toString().trim().length() > 1)
                    edPassword.setText(edPassword.getText().toString().substring(0, edPassword.getText().toString().length() - 1));
                else
                    edPassword.setText("");
                edPassword.setSelection(edPassword.getText().toString().trim().length());
            } else {
                // The current text is trimmed before the key is appended, so stray spaces are
                // removed as digits are typed.
                edPassword.setText(edPassword.getText().toString().trim() + v.getTag());
                edPassword.setSelection(edPassword.getText().toString().trim().length());
            }
        };

        btnClose.setOnClickListener(listener);
        btnBackspace.setOnClickListener(listener);
        btnLogin.setOnClickListener(listener);
        buttonZero.setOnClickListener(listener);
        buttonNine.setOnClickListener(listener);
        buttonEight.setOnClickListener(listener);
        buttonSeven.setOnClickListener(listener);
        buttonSix.setOnClickListener(listener);
        buttonFive.setOnClickListener(listener);
        buttonFour.setOnClickListener(listener);
        buttonThree.setOnClickListener(listener);
        buttonTwo.setOnClickListener(listener);
        buttonOne.setOnClickListener(listener);

        // WyCash builds enlarge the prompt, hide the label and remove the field's drawables.
        if (MobiposController.isCompileForWycash()) {
            txtInsertPassword.setTextSize(24);
            labelPassword.setVisibility(View.GONE);
            edPassword.setCompoundDrawablesRelative(null, null, null, null);
        }
    }

    private void doLogin() {
        // An empty or whitespace-only entry gets the same warning as a wrong password, without a
        // database lookup.
        if (edPassword.getText().toString().trim().isEmpty()) {
            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.login_str2);
            edPassword.setText("");
            return;
        }

        // The lookup uses the trimmed password with 0 and true as its other arguments. A non-null
        // result logs the cashier's name and id, then closes the dialog.
        cassiere = dbHandler.getCassiere(0, edPassword.getText().toString().trim(), true);
        if (cassiere != null) {
            MainLogger.getInstance(getMContext()).writeLog("Utente Loggato : " + cassiere.getNominativo() + " Identificativo : " + cassiere.getId());
            dismiss();
        } else {
            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.login_str2);
            // On failure the field is cleared so the next attempt starts empty, and the dialog
            // stays open.
            edPassword.setText("");
        }
    }

    @Override
    public void bindView() {
        btnClose = findViewById(R.id.p_close);
        edPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.signin);
        buttonOne = findViewById(R.id.buttonOne);
        buttonTwo = findViewById(R.id.buttonTwo);
        buttonThree = findViewById(R.id.buttonThree);
        buttonFour = findViewById(R.id.buttonFour);
        buttonFive = findViewById(R.id.buttonFive);
        buttonSix = findViewById(R.id.buttonSix);
        buttonSeven = findViewById(R.id.buttonSeven);
        buttonEight = findViewById(R.id.buttonEight);
        buttonNine = findViewById(R.id.buttonNine);
        buttonZero = findViewById(R.id.buttonZero);
        btnBackspace = findViewById(R.id.buttonBackspace);
        txtInsertPassword = findViewById(R.id.txtInsertPassword);
        labelPassword = findViewById(R.id.labelPassword);
    }

    /**
     * Null until a successful login, and afterwards the cashier from the last match.
     */
    public Cassiere getCassiere(){
        return cassiere;
    }
}
