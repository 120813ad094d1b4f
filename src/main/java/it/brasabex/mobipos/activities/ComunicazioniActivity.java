package it.brasabex.mobipos.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.ComunicazioneAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.ComunicazioniDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Comunicazione;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The messages for the operators whose display date has come, read or not (the login shows the
 * unread ones until they are marked as read): a tap opens one.
 */
public class ComunicazioniActivity extends GenericActivity {

    private RecyclerView listView;
    private ComunicazioneAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.app_bar_comunicazioni);
        setToolBar(R.string.comunicazioni);
        new Thread(() -> dbHandler.updateWriteCassiereLogged(cassiere, null)).start();
        listView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        load();
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listView);
    }

    private void load() {
        LinkedList<Comunicazione> comunicazioni = dbHandler.getComunicazioni();
        adapter = new ComunicazioneAdapter(this, comunicazioni != null ? new ArrayList<>(comunicazioni) : new ArrayList<>());
        adapter.setHandler(view -> {
            LinkedList<Comunicazione> selected = new LinkedList<>();
            selected.add(adapter.getSelect());
            new ComunicazioniDialog(this, selected, cassiere, false).show();
        });
        listView.setAdapter(adapter);
        if (adapter.getItemCount() == 0)
            MessageController.generateMessage(this, DialogType.INFO, R.string.noComunicazioni);
    }
}
