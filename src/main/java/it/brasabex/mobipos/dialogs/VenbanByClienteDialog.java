/*
 * Shows one customer's receipts as an expandable list of receipts with their rows. onCreate sets
 * the title from the customer's description and posts a GetRicevuteByCliente worker, which reports
 * through iListLoading. An empty result or an error shows a message whose button also closes this
 * dialog. Otherwise the list gets an ItemRowVenbanAdapter.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.ItemRowVenbanAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IListLoading;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.workers.venbans.GetRicevuteByCliente;

import java.util.ArrayList;

public class VenbanByClienteDialog extends BasicDialog {

    private final Cliente cliente;
    private TextView title;
    private RecyclerView recyclerView;

    public VenbanByClienteDialog(Context context, Cliente cliente) {
        super(context);
        this.cliente = cliente;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_venban);
        title.setText(getString(R.string.scontriniByCliente, cliente.getDescrizione()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // iListLoading is a field initialiser, so it is already set when the constructor finishes,
        // before onCreate uses it here.
        recyclerView.post(() -> new GetRicevuteByCliente(getMContext(), cliente, iListLoading).execute());
    }

    @Override
    protected void bindView() {
        title = findViewById(R.id.title);
        recyclerView = findViewById(R.id.list);
        findViewById(R.id.close).setOnClickListener(v -> dismiss());
    }

    private final IListLoading<ItemListExpadable<Venban, VenbanRow>> iListLoading = new IListLoading<ItemListExpadable<Venban, VenbanRow>>() {
        @Override
        public void completeOperation(ArrayList<ItemListExpadable<Venban, VenbanRow>> listData, boolean hasMore) {
            // Each call replaces the adapter with listData rather than appending to what is shown.
            if (listData.isEmpty())
                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.noMoviment, view -> dismiss());
            else
                recyclerView.setAdapter(new ItemRowVenbanAdapter(getMContext(), listData));
        }

        @Override
        public void errorResponse(int responseCode, String message) {
            // The worker's message text is shown as is, and closing it also closes this dialog.
            MessageController.generateMessage(getMContext(), DialogType.WARNING, message, view -> dismiss());
        }
    };
}
