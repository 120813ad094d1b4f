/*
 * Previews the products that have a PLU in the given price list, for the point of sale's country,
 * and after confirmation sends them to the configured scale model. The scale's maximum PLU count
 * is passed to the product query and also decides whether the over-limit warning is shown. The
 * export runs in a HelmacAsyncTask, which receives the listino and scale model rather than the
 * displayed list.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.RiepilogoPluAdapter;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.workers.bilance.HelmacAsyncTask;

import java.util.ArrayList;

public class EsportaPluDialog extends BasicDialog {

    private TextView warningPlu;
    private RecyclerView prodottiPluListView;
    private ImageButton btClose;
    private ImageButton btConferma;
    private final Listino listino;
    private final PuntoVendita pv;
    private final ModelBilancia modelBilancia;
    private final DBHandler dbHandler;

    public EsportaPluDialog(Context context, Listino listino) {
        super(context);
        dbHandler = DBHandler.getInstance(getMContext());
        // The point of sale and the scale model are read once, at construction, from the
        // application's settings for this context.
        pv = MobiPOSApplication.getPv(context);
        modelBilancia = MobiPOSApplication.getPc(context).getModelloBilancia();
        this.listino = listino;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_esporta_plu);

        View.OnClickListener onClickListener = view -> {
            switch (view.getId()) {
                case R.id.prodottiPluEsporta:
                    ConfirmDialog confirmDialog = new ConfirmDialog(getMContext());
                    confirmDialog.setTitle(R.string.warning);
                    confirmDialog.setSubtitle(R.string.warningExportPlu);
                    confirmDialog.setPositiveButton(R.string.yesnext, view1 -> {
                        // The task is started and the dialog dismissed at once, without waiting
                        // for the export to finish.
                        new HelmacAsyncTask(getMContext(), listino, modelBilancia).execute();
                        dismiss();
                    });
                    confirmDialog.setNegativeButton(R.string.cancel, null);
                    confirmDialog.show();
                    break;
                case R.id.prodottiPluAnnulla:
                    dismiss();
                    break;
                default:
                    break;
            }
        };

        btClose.setOnClickListener(onClickListener);
        btConferma.setOnClickListener(onClickListener);
        // The scale's max PLU is passed to the query here and read again for the warning check
        // below.
        ArrayList<Prodotto> prodotti = dbHandler.getProductWithPLU(pv.getCountryId(), listino, modelBilancia.getModelloBaseBilancia().getMaxPlu(getMContext()));

        // The warning appears only when the query returns more products than the scale holds, for
        // example 300 against a max of 250; an equal count hides it.
        if (prodotti.size() > modelBilancia.getModelloBaseBilancia().getMaxPlu(getMContext())) {
            warningPlu.setVisibility(View.VISIBLE);
        } else {
            warningPlu.setVisibility(View.GONE);
        }

        prodottiPluListView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // The adapter shows the same list that was counted for the warning.
        prodottiPluListView.setAdapter(new RiepilogoPluAdapter(prodotti));
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.prodottiPluAnnulla);
        btConferma = findViewById(R.id.prodottiPluEsporta);
        prodottiPluListView = findViewById(R.id.listViewProdottiPluEsportati);
        warningPlu = findViewById(R.id.warningPluMax);
    }
}
