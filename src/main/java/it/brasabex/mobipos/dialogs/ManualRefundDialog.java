/*
 * Collects the data for a manual refund and builds a ManualRefund from it when the user taps
 * apply. onCreate wires one click handler to both buttons. Depending on pc.isXml70(), it shows
 * either the llManualRefund panel (editMatricolaFiscale, editChiusuraFiscale, dataFiscale,
 * editNumeroDocumento) or the refund-type spinner. Apply validates the fiscal panel only while it
 * is visible, then dismisses. Callers read the result through getManualRefund after dismissal,
 * where null means the dialog was closed or never confirmed.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ManualRefund;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.utilslibrary.DateController;

import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class ManualRefundDialog extends BasicDialog {

    private SpinnerView spinnerTipoReso;
    private LinearLayout llManualRefund;
    private LinearLayout llRiferimentoReso;

    private EditText editMatricolaFiscale;
    private EditText editChiusuraFiscale;
    private DataTimePicker dataFiscale;
    private EditText editNumeroDocumento;
    private ImageButton apply;
    private ImageButton close;

    private final PuntoCassa pc;

    private ManualRefund manualRefund;

    private final ModelloEcr modelloEcr;

    /**
     * Maps a spinner position to a refund type string: 0 gives POS, 1 VUOTI and 2 ND. Any other
     * value, such as 3 or a negative one, falls through to DOCUMENTO_COMMERCIALE.
     */
    public String tipoReso(int position){
        if (position == 0){
            return ManualRefund.TIPO_RESO.POS.toString();
        } else if (position == 1) {
            return ManualRefund.TIPO_RESO.VUOTI.toString();
        } else if (position == 2) {
            return ManualRefund.TIPO_RESO.ND.toString();
        }

        return ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString();
    }

    public ManualRefundDialog(Context context, ModelloEcr modelloEcr) {
        super(context);
        this.modelloEcr = modelloEcr;
        // pc is read once here, and its isXml70 flag decides in onCreate which panel is shown.
        this.pc = MobiPOSApplication.getPc(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_manual_refund);

        View.OnClickListener handler = view -> {
            int idBtn = view.getId();

            // The three checks run only while llManualRefund is visible. They stop at the first
            // failure with a message and leave the dialog open. editMatricolaFiscale must have
            // exactly 11 characters after trimming, so "ab123" fails.
            if (idBtn == R.id.apply) {
                if (llManualRefund.getVisibility() == View.VISIBLE && editMatricolaFiscale.getText().toString().trim().length() != 11){
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.insertFiscalMatricolaValid);
                    return;
                }

                if (llManualRefund.getVisibility() == View.VISIBLE && StringUtils.isEmpty(editChiusuraFiscale.getText().toString().trim())){
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.insertFiscalCloseValid);
                    return;
                }

                if (llManualRefund.getVisibility() == View.VISIBLE && StringUtils.isEmpty(editNumeroDocumento.getText().toString().trim())){
                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.insertFiscalDocumentValid);
                    return;
                }

                // On RCHPRINTF the document number is generated from the current time
                int numeroFiscale = StringUtils.isEmpty(editNumeroDocumento.getText().toString()) ? 0 : Integer.parseInt(editNumeroDocumento.getText().toString());
                // Summing the three DateController values replaces whatever was typed: if they
                // return 15, 10 and 30, the number is 55.
                if (modelloEcr != null && modelloEcr.equals(ModelloEcr.RCHPRINTF)){
                    numeroFiscale = DateController.currentDay() + DateController.currentHours() + DateController.currentSeconds();
                }

                // The matricola is stored upper-cased in the default locale but not trimmed, and
                // an empty closure field becomes 0. The type is DOCUMENTO_COMMERCIALE while the
                // fiscal panel is visible; otherwise it is the one tipoReso maps from the spinner
                // position.
                manualRefund = new ManualRefund(
                        editMatricolaFiscale.getText().toString().toUpperCase(Locale.getDefault()),
                        !StringUtils.isEmpty(editChiusuraFiscale.getText().toString()) ? Integer.parseInt(editChiusuraFiscale.getText().toString()) : 0,
                        dataFiscale.getDataInternational(),
                        numeroFiscale,
                        llManualRefund.getVisibility() == View.VISIBLE ? ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString() : tipoReso(spinnerTipoReso.getSelectedItemPosition())
                );

                dismiss();
            } else if (idBtn == R.id.close) {
                // A null result tells the caller the refund was cancelled.
                manualRefund = null;
                dismiss();
            }
        };

        apply.setOnClickListener(handler);
        close.setOnClickListener(handler);

        // The date picker starts at the current date and time.
        dataFiscale.setData(GregorianCalendar.getInstance().getTime());

        // With isXml70 the fiscal panel is hidden, so apply skips validation. The spinner
        // preselects position 2, which tipoReso maps to ND.
        if (pc.isXml70()){
            llRiferimentoReso.setVisibility(View.VISIBLE);
            llManualRefund.setVisibility(View.GONE);

            spinnerTipoReso.setSelection(2);
        }
    }

    @Override
    protected void bindView() {
        // onCreate dereferences these fields right after super.onCreate returns, so they must be
        // bound by then. The casts assume the layout's view types.
        spinnerTipoReso = (SpinnerView) findViewById(R.id.spinnerTipoReso);
        llManualRefund = (LinearLayout) findViewById(R.id.llManualRefund);
        llRiferimentoReso = (LinearLayout) findViewById(R.id.llRiferimentoReso);

        editMatricolaFiscale = (EditText) findViewById(R.id.matricolaFiscale);
        editChiusuraFiscale = (EditText) findViewById(R.id.chiusuraFiscale);
        dataFiscale = (DataTimePicker) findViewById(R.id.dataFiscale);
        editNumeroDocumento = (EditText) findViewById(R.id.numeroDocumento);

        apply = (ImageButton) findViewById(R.id.apply);
        close = (ImageButton) findViewById(R.id.close);
    }

    public ManualRefund getManualRefund() {
        return manualRefund;
    }
}
