/*
 * Edits three document expense lines, speseTrasporto, speseVarie and speseIncasso, each as an
 * amount with a VAT rate. onCreate loads the VAT rates, preselects each line's rate and shows its
 * current total. Save writes the chosen rate ids and amounts into the same ProdottoDoc objects
 * that were passed to the constructor, then closes; Close leaves them as they were.
 */
package it.brasabex.mobipos.dialogs.gestmag.doc;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import it.brasabex.guielementlibrary.EditDecimalText;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class SpeseDocDialog extends BasicDialog {
    /**
     * These are the objects passed in by the caller; Save changes them in place rather than
     * building new ones.
     */
    private final ProdottoDoc speseTrasporto;
    private final ProdottoDoc speseVarie;
    private final ProdottoDoc speseIncasso;
    private SpinnerView spnIvaIncasso;
    private SpinnerView spnIvaVarie;
    private SpinnerView spnIvaTrasporto;
    private EditDecimalText valSpeseIncasso;
    private EditDecimalText valSpeseVarie;
    private EditDecimalText valSpeseTrasporto;
    /**
     * Loaded in onCreate and shared by all three spinners, so any spinner position maps back to a
     * rate id through this list.
     */
    private ArrayList<AliquotaIva> aliquoteIva;

    public SpeseDocDialog(Context context, ProdottoDoc speseTrasporto, ProdottoDoc speseVarie, ProdottoDoc speseIncasso) {
        super(context);

        this.speseTrasporto = speseTrasporto;
        this.speseVarie = speseVarie;
        this.speseIncasso = speseIncasso;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The widgets used below are assigned only in bindView, so they must be bound by the time
        // this call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_spese_doc);

        DBHandler handler = DBHandler.getInstance(getMContext());
        aliquoteIva = handler.getAliquote();

        int indexTrasporto = 0;
        int indexVarie = 0;
        int indexIncasso = 0;

        // One pass builds the shared names and finds each line's rate; an index stays 0, the first
        // rate, when no id matches.
        String[] names = new String[aliquoteIva.size()];
        for (int i = 0; i < aliquoteIva.size(); i++) {
            names[i] = aliquoteIva.get(i).getDescrizione();

            if (speseTrasporto.getIdAliquota() == aliquoteIva.get(i).getId()) {
                indexTrasporto = i;
            }

            if (speseVarie.getIdAliquota() == aliquoteIva.get(i).getId()) {
                indexVarie = i;
            }

            if (speseIncasso.getIdAliquota() == aliquoteIva.get(i).getId()) {
                indexIncasso = i;
            }
        }

        spnIvaTrasporto.setEntries(names);
        spnIvaVarie.setEntries(names);
        spnIvaIncasso.setEntries(names);

        spnIvaTrasporto.setSelection(indexTrasporto);
        spnIvaVarie.setSelection(indexVarie);
        spnIvaIncasso.setSelection(indexIncasso);

        // Each field shows the line's current total, which Save writes back through setTotale.
        valSpeseTrasporto.setText(Utils.decimalFormat(speseTrasporto.getTotale()));
        valSpeseVarie.setText(Utils.decimalFormat(speseVarie.getTotale()));
        valSpeseIncasso.setText(Utils.decimalFormat(speseIncasso.getTotale()));

        // One listener serves both buttons and tells them apart by view id.
        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.speseSave:
                    // Each rate id is read back from aliquoteIva by spinner position, so the
                    // spinner entries and the list must keep the same order.
                    speseTrasporto.setIdAliquota(aliquoteIva.get(spnIvaTrasporto.getSelectedItemPosition()).getId());
                    speseTrasporto.setTotale(Utils.zeroIfNullOrEmptyWClear(valSpeseTrasporto.getText().toString()));

                    speseIncasso.setIdAliquota(aliquoteIva.get(spnIvaIncasso.getSelectedItemPosition()).getId());
                    speseIncasso.setTotale(Utils.zeroIfNullOrEmptyWClear(valSpeseIncasso.getText().toString()));

                    speseVarie.setIdAliquota(aliquoteIva.get(spnIvaVarie.getSelectedItemPosition()).getId());
                    speseVarie.setTotale(Utils.zeroIfNullOrEmptyWClear(valSpeseVarie.getText().toString()));
                    // after saving, falls through to close the dialog
                case R.id.speseClose:
                    // Close dismisses without writing, so the three lines keep their previous rate
                    // and total.
                    dismiss();
                    break;
            }
        };

        findViewById(R.id.speseClose).setOnClickListener(listener);
        findViewById(R.id.speseSave).setOnClickListener(listener);
    }

    @Override
    protected void bindView() {
        spnIvaIncasso = findViewById(R.id.spnIvaIncasso);
        spnIvaVarie = findViewById(R.id.spnIvaVarie);
        spnIvaTrasporto = findViewById(R.id.spnIvaTrasporto);

        valSpeseIncasso = findViewById(R.id.valSpeseIncasso);
        valSpeseVarie = findViewById(R.id.valSpeseVarie);
        valSpeseTrasporto = findViewById(R.id.valSpeseTrasporto);
    }
}
