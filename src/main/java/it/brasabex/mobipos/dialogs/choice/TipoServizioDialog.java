/*
 * Edits the service type and reference text of a table's RiferimentoComanda. The constructor takes
 * the object from the table and may prefill it. onCreate copies it into the text field and the two
 * service buttons, and the buttons set servizioTipo. Save writes the text and the type back into
 * that same object. Close sets it to null, so a caller reading getRiferimentoComanda after
 * dismissal gets null on cancel and the updated object on save.
 */
package it.brasabex.mobipos.dialogs.choice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.ServizioTipo;
import it.brasabex.mobipos.models.RiferimentoComanda;
import it.brasabex.mobipos.models.tavoli.Tavolo;

import org.apache.commons.lang3.StringUtils;

public class TipoServizioDialog extends BasicDialog {
    private ImageButton close, save;
    private LinearLayout servizioMangiaQui, servizioAsporto;
    private EditText edtRiferimento;
    private RiferimentoComanda riferimentoComanda;
    /**
     * Type chosen in this dialog; save is refused while it is null.
     */
    private ServizioTipo servizioTipo;

    public TipoServizioDialog(Context context, Tavolo tavolo, String riferimento) {
        super(context);
        this.riferimentoComanda = tavolo.getRiferimentoComanda();
        // A reference passed in is used only when the stored one is empty, and it then also sets
        // ServizioTipo.ASPORTO; a stored reference is never overwritten here.
        if (!StringUtils.isEmpty(riferimento) && StringUtils.isEmpty(this.riferimentoComanda.getRiferimento())) {
            this.riferimentoComanda.setRiferimento(riferimento);
            this.riferimentoComanda.setServizioTipo(ServizioTipo.ASPORTO);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_tipo_servizio);
        close.setOnClickListener(clickHandler);
        servizioAsporto.setOnClickListener(clickHandler);
        servizioMangiaQui.setOnClickListener(clickHandler);
        save.setOnClickListener(clickHandler);

        if (riferimentoComanda != null) {
            edtRiferimento.setText(riferimentoComanda.getRiferimento());
            // Puts the cursor after the existing text so that typing appends to it.
            edtRiferimento.setSelection(edtRiferimento.getText().toString().length());
            // Preselects the stored type; any value other than the two handled leaves servizioTipo
            // null.
            switch (riferimentoComanda.getServizioTipo()) {
                case MANGIAQUI:
                    servizioTipo = ServizioTipo.MANGIAQUI;
                    servizioMangiaQui.setActivated(true);
                    servizioAsporto.setActivated(false);
                    edtRiferimento.requestFocus();
                    break;
                case ASPORTO:
                    servizioTipo = ServizioTipo.ASPORTO;
                    servizioMangiaQui.setActivated(false);
                    servizioAsporto.setActivated(true);
                    break;
            }
        }
    }

    @Override
    protected void bindView() {
        close = findViewById(R.id.close);
        save = findViewById(R.id.save);
        servizioMangiaQui = findViewById(R.id.buttonMangiaQui);
        servizioAsporto = findViewById(R.id.buttonAsporto);
        edtRiferimento = findViewById(R.id.edtRiferimento);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Keeps the keyboard hidden when the dialog opens, even though the MANGIAQUI case requests
        // focus on the text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    private final View.OnClickListener clickHandler = v -> {
        InputMethodManager inputMethodManager = (InputMethodManager) getMContext()
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.buttonMangiaQui:
                servizioTipo = ServizioTipo.MANGIAQUI;
                servizioMangiaQui.setActivated(true);
                servizioAsporto.setActivated(false);
                edtRiferimento.requestFocus();
                // Forces the keyboard open, since onStart set the window to start with it hidden.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.buttonAsporto:
                servizioTipo = ServizioTipo.ASPORTO;
                servizioMangiaQui.setActivated(false);
                servizioAsporto.setActivated(true);
                edtRiferimento.requestFocus();
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                break;
            case R.id.close:
                // Null tells the caller the dialog was cancelled; no text or type chosen here is
                // written back.
                riferimentoComanda = null;
                dismiss();
                break;
            case R.id.save:
                // Without a chosen type a message is shown and the dialog stays open.
                if (servizioTipo == null) {
                    MessageController.generateMessage(getMContext(), DialogType.INFO,
                            R.string.warning, R.string.selecteTypeOfService);
                } else {
                    riferimentoComanda.setRiferimento(edtRiferimento.getText().toString());
                    riferimentoComanda.setServizioTipo(servizioTipo);
                    dismiss();
                }
                break;
        }
    };

    public RiferimentoComanda getRiferimentoComanda() {
        return riferimentoComanda;
    }
}
