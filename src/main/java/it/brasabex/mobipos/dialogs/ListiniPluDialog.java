/*
 * Picks the price list whose products are exported as PLUs to the scale model configured on the
 * till. onCreate loads the lists, restores the last used position from preferences and wires both
 * buttons to one listener. Confirming checks, in turn, that a list is selected, that the model's
 * PLU limit is not reached and that no product is invalid for the model. If all pass, it opens
 * EsportaPluDialog and remembers the position; any failed check shows a message and keeps this
 * dialog open.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.AdapterBasicString;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class ListiniPluDialog extends BasicDialog {

    private final ModelBilancia modelBilancia;
    private ArrayList<Listino> listini;
    private AdapterBasicString<Listino> listiniAdapter;
    private RecyclerView listiniListView;
    private ImageButton btClose, btConferma;
    private final DBHandler dbHandler;
    private final Listino listino;

    public ListiniPluDialog(Context context, Listino listino) {
        super(context);
        // The scale model is read from the till once, at construction.
        this.modelBilancia = MobiPOSApplication.getPc(context).getModelloBilancia();
        this.dbHandler = DBHandler.getInstance(getMContext());
        this.listino = listino;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_listini);

        View.OnClickListener listener = v -> {
            switch (v.getId()) {
                case R.id.listiniAnnulla:
                    // Cancel clears the selection, then leaves the switch and reaches the dismiss
                    // below.
                    listiniAdapter.setSelected(-1);
                    break;
                case R.id.listiniSeleziona:
                    // The invalid-product query runs on every confirm, before the selection check,
                    // and its result is written to the debug log.
                    ArrayList<Prodotto> prodottiNonValidi = this.dbHandler.checkPluValidi(this.modelBilancia.getModelloBaseBilancia().pluNonValidi());
                    DebugLogger.getInstance().write("prodotti non validi", prodottiNonValidi.toString());
                    if (listiniAdapter.getSelected() == -1) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.selectListinoLista);
                        return;
                    }
                    // A true result from checkNumberPlu with the model's maximum blocks the
                    // export.
                    if (this.dbHandler.checkNumberPlu(this.modelBilancia.getModelloBaseBilancia().getMaxPlu())) {
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.maxPluReached);
                        return;
                    }
                    if (!prodottiNonValidi.isEmpty()) {
                        // The message lists each offending product as code and description,
                        // separated by commas.
                        MessageController.generateMessage(getMContext(), DialogType.WARNING, getString(R.string.invalidProductPresent, Utils.joinString(",", prodottiNonValidi, p -> p.getCodice() + " - " + p.getDescrizione())));
                        MainLogger.getInstance(getMContext()).writeLog(R.string.invalidProductPresent + Utils.joinString(",", prodottiNonValidi, p -> p.getCodice() + " - " + p.getDescrizione()));
                        return;
                    }
                    // The export receives the selected list; only the selected position is stored.
                    new EsportaPluDialog(getMContext(), listiniAdapter.getItemSelected()).show();
                    Utils.SavePreference("LISTINO_VENDITA", listiniAdapter.getSelected(), getMContext());
                    break;
            }
            // This runs after a cancel or a started export; every failed check returns before it.
            ListiniPluDialog.this.dismiss();
        };
        btClose.setOnClickListener(listener);
        btConferma.setOnClickListener(listener);

        // Without a starting list, 0 is passed to getListini.
        listini = dbHandler.getListini((listino != null ? listino.getId() : 0));

        listiniListView.setLayoutManager(new LinearLayoutManager(getMContext()));
        listiniListView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        listiniAdapter = new AdapterBasicString<>(getMContext(), listini, Listino::getDescrizione);
        listiniAdapter.setHandler((v) -> listiniAdapter.setSelected((int) v.getTag()));
        // The stored value is a position, not an id, so if the lists change order it selects
        // whichever list now sits there. -1 means none is selected.
        listiniAdapter.setSelected((int) Utils.LoadPreferences("LISTINO_VENDITA", getMContext(), "int", -1));
        listiniListView.setAdapter(listiniAdapter);
    }

    @Override
    protected void bindView() {
        btClose = findViewById(R.id.listiniAnnulla);
        btConferma = findViewById(R.id.listiniSeleziona);
        listiniListView = findViewById(R.id.listViewListini);
        // The layout is shared with the price-list picker, and its restore checkbox has no use
        // here.
        findViewById(R.id.chkRipristina).setVisibility(View.GONE);
    }
}
