/*
 * Shows a reprint choice for a sale movement and stores in tipoOperazione which button closed the
 * dialog, so the caller reads getTipoOperazione after dismissal: the close button gives -1, the
 * fiscal-receipt button 4 and the return-document button 5.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.vendite.Venban;

public class RistampaMovimentoDialog extends BasicDialog {
    private final Venban venban;
    /**
     * Holds 0, the int default, until one of the three buttons is pressed.
     */
    public int tipoOperazione;
    private ImageButton close;
    private Button ristampaScontrinoFiscale;
    private Button ristampaDocumentoReso;
    private TextView label;

    public RistampaMovimentoDialog(Context mContext, Venban venban) {
        super(mContext);
        this.venban = venban;
    }

    public int getTipoOperazione() {
        return tipoOperazione;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_ristampa_movimento);

        // The label appears only when the movement's fiscal receipt is already printed; the views
        // must already be bound by bindView here, or this dereference fails.
        label.setVisibility(venban.getFiscaleStampato() ? View.VISIBLE : View.GONE);

        View.OnClickListener click = view -> {
            switch (view.getId()) {
                case R.id.close:
                    tipoOperazione = -1;
                    break;
                case R.id.ristampaScontrinoFiscale:
                    tipoOperazione = 4;
                    break;
                case R.id.ristampaDocumentoReso:
                    tipoOperazione = 5;
                    break;
            }
            // Every handled click dismisses after setting the code, so a dismiss listener always
            // sees the final value.
            dismiss();
        };

        close.setOnClickListener(click);
        ristampaDocumentoReso.setOnClickListener(click);
        ristampaScontrinoFiscale.setOnClickListener(click);
    }

    @Override
    protected void bindView() {
        label = findViewById(R.id.label);
        close = findViewById(R.id.close);
        ristampaScontrinoFiscale = findViewById(R.id.ristampaScontrinoFiscale);
        ristampaDocumentoReso = findViewById(R.id.ristampaDocumentoReso);
    }
}
