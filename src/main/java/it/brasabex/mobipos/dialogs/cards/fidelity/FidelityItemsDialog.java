/*
 * Lets the user pick one reward from the point thresholds of the card's fidelity profile, showing
 * the card number, holder name and the points before, used, earned and available for the sale. The
 * dialog closes either with a chosen item or with none, and getSelected reports which after the
 * dialog is closed.
 */
package it.brasabex.mobipos.dialogs.cards.fidelity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.cards.fidelity.AdapterFidelityPremi;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.cards.fidelity.ProfiloFidelityItem;

import java.util.ArrayList;

public class FidelityItemsDialog extends BasicDialog {

    private TextView txtCard, txtNominativo, txtPuntiPrecedenti, txtPuntiUsati, txtPuntiGuadagnati, txtPuntiDisponibili, txtPremioDescrizione;
    private RecyclerView listPremi;
    private Button btUsa, btNonUsare;

    private AdapterFidelityPremi adapterFidelityPremi;

    private final FidelitySaleObject saleObject;
    private final ArrayList<ProfiloFidelityItem> sogliaPunti;
    /**
     * Set only by the Use button while an item is chosen in the list; null otherwise.
     */
    private ProfiloFidelityItem selected;

    public FidelityItemsDialog(Context context, final FidelitySaleObject saleObject, final ArrayList<ProfiloFidelityItem> sogliaPunti) {
        super(context);
        this.saleObject = saleObject;
        this.sogliaPunti = sogliaPunti;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_choose_fidelity_premio);

        View.OnClickListener onClickListener = view -> {
            // Cleared on every click, so both the Don't use button and a Use press with nothing
            // chosen leave no selection.
            selected = null;
            switch (view.getId()) {
                case R.id.btUsa:
                    // With an item chosen this case falls through to dismiss; without one the info
                    // message shows and the break keeps the dialog open.
                    if (adapterFidelityPremi.getItemSelected() != null) selected = adapterFidelityPremi.getItemSelected();
                    else {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.noPremioSelect);
                        break;
                    }
                // Reached directly, it closes the dialog with selected still null.
                case R.id.btNonUsare:
                    dismiss();
                    break;
            }
        };

        adapterFidelityPremi = new AdapterFidelityPremi(getMContext(), sogliaPunti);

        // Picks the reward description by profile type; any other type leaves the text the layout
        // defines.
        switch (saleObject.getProfiloFidelity().getTipo()) {
            case ACCUMULO_PUNTI_VALORE:
            case ACCUMULO_VALORE_QTA:
                txtPremioDescrizione.setText(R.string.typeScVal);
                break;
            case ACCUMULO_PUNTI_PERCENTUALE:
                txtPremioDescrizione.setText(R.string.typeScPerc);
                break;
        }

        btUsa.setOnClickListener(onClickListener);
        btNonUsare.setOnClickListener(onClickListener);

        listPremi.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        listPremi.setAdapter(adapterFidelityPremi);

        txtCard.setText(saleObject.getFidelity().getNumCard());
        txtNominativo.setText(String.format("%s %s", saleObject.getFidelity().getNome(), saleObject.getFidelity().getCognome()));
        // The points before the sale come from the card, while the earned and available points
        // come from the sale object.
        txtPuntiPrecedenti.setText(String.valueOf(saleObject.getFidelity().getPuntiDisponibli()));
        txtPuntiUsati.setText(String.valueOf(saleObject.getFidelity().getPuntiUsati()));
        txtPuntiGuadagnati.setText(String.valueOf(saleObject.getValPuntiGuadagnati()));
        txtPuntiDisponibili.setText(String.valueOf(saleObject.getValPuntiDisp()));
    }

    @Override
    protected void bindView() {
        btNonUsare = findViewById(R.id.btNonUsare);
        btUsa = findViewById(R.id.btUsa);

        listPremi = findViewById(R.id.listPremi);

        txtCard = findViewById(R.id.txtCard);
        txtNominativo = findViewById(R.id.txtNominativo);
        txtPremioDescrizione = findViewById(R.id.txtPremioDescrizione);
        txtPuntiPrecedenti = findViewById(R.id.txtPuntiPrecedenti);
        txtPuntiUsati = findViewById(R.id.txtPuntiUsati);
        txtPuntiGuadagnati = findViewById(R.id.txtPuntiGuadagnati);
        txtPuntiDisponibili = findViewById(R.id.txtPuntiDisponibili);
    }

    /**
     * Ritorna il premio scelto dall'utente (null se non ha effettuato scelta)
     *
     * @return il premio scelto, oppure null
     */
    public ProfiloFidelityItem getSelected() {
        return selected;
    }
}
