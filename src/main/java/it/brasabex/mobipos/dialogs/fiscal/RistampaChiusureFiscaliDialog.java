/*
 * Dialog that asks the fiscal printer to reprint fiscal closures, chosen either by closure number
 * or by date. The radio group sets the isData flag and swaps which input is visible. The print
 * button reads isData to pick the command type and payload, sends them through
 * CommandToAxonMicrelec, and reports success or the printer's error text depending on the reply
 * status.
 */
package it.brasabex.mobipos.dialogs.fiscal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.workers.printer.CommandToAxonMicrelec;
import it.brasabex.utilslibrary.DateController;

/**
 * The type Stampa chiusure fiscali dialog.
 */
public class RistampaChiusureFiscaliDialog extends BasicDialog {
    private Button btStampa;
    private RadioGroup radioTipoRicerca;
    private EditText edtChiusura;
    private DataTimePicker dataChiusura;
    private boolean isData;
    private LinearLayout llNumeroChiusura;

    /**
     * Instantiates a new Dialog.
     *
     * @param context the context
     */
    public RistampaChiusureFiscaliDialog(Context context) {
        super(context);
    }

    /**
     * Create dialog is executed when the object is created
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_stampa_chiusura_fiscale);
        // Number search is the starting mode, so the date picker starts hidden; this matches
        // isData being reset to false below.
        dataChiusura.setVisibility(View.GONE);
        btStampa.setOnClickListener(v -> {
            String type;
            String data;

            if (isData) {
                // Converts the picker's value from the international date pattern to the ddMMyy
                // form that is sent with the RCFDATA command.
                data = DateController.traduceDate(dataChiusura.getDataInternational(), DateController.getInternationalPatternData().toPattern(), "ddMMyy");
                type = "RCFDATA";
            } else {
                // Empty or non-numeric input is treated like a value below 1; only values of 1 or
                // more reach the printer.
                int nrChiusura;
                try {
                    nrChiusura = Integer.parseInt(edtChiusura.getText().toString());
                } catch (NumberFormatException e) {
                    nrChiusura = 0;
                }
                if (nrChiusura <= 0) {
                    MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.insertValHigher0);
                    return;
                }
                // Re-serialising the parsed int normalises the text, e.g. an input of "007" is
                // sent as "7".
                data = String.valueOf(nrChiusura);
                type = "RCFNUM";
            }

            // A reply status of 0 counts as success, and dismiss is passed as the success
            // message's callback. Any other status is mapped to error text and the dialog stays
            // open so the user can retry.
            new CommandToAxonMicrelec(getMContext(), type, data, "", null, axonMicrelecReplyPacketData -> {
                if (axonMicrelecReplyPacketData.getStatus() == 0)
                    MessageController.generateMessage(getMContext(), DialogType.SUCCESS, R.string.printComplet, v1 -> dismiss());
                else
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, AxonMicrelecReplyPacketData.getErrors(axonMicrelecReplyPacketData.getStatus()));
            }).execute();
        });

        // The flag only changes when a radio button is checked, so if the user never makes a
        // choice the number path is used.
        isData = false;
        radioTipoRicerca.setOnCheckedChangeListener((radioGroup, id) -> {
            if (id == R.id.rdData) {
                isData = true;
                dataChiusura.setVisibility(View.VISIBLE);
                llNumeroChiusura.setVisibility(View.GONE);
            } else {
                isData = false;
                dataChiusura.setVisibility(View.GONE);
                llNumeroChiusura.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Binda alle viste
     */
    @Override
    protected void bindView() {
        btStampa = findViewById(R.id.btStampa);
        radioTipoRicerca = findViewById(R.id.radioTipoRicerca);
        edtChiusura = findViewById(R.id.edtNumeroChiusura);
        dataChiusura = findViewById(R.id.dataChiusura);
        llNumeroChiusura = findViewById(R.id.llNumeroChiusura);
        // The close control dismisses without sending anything to the printer.
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
    }
}
