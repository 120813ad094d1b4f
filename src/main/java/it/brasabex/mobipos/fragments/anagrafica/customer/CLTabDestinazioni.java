/*
 * Edits a customer's list of destinations in a RecyclerView tab. The list given to the constructor
 * is the one handed to the adapter and to the edit dialogs, and getDestinazioni returns that same
 * reference. A row click reaches handler, which pops up a quick-action bar with edit (id 0) and
 * delete (id 1). The floating button opens an empty destination dialog and appends its result when
 * it closes.
 */
package it.brasabex.mobipos.fragments.anagrafica.customer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterDestinazioni;
import it.brasabex.mobipos.dialogs.anagrafica.customer.NewOrEditDestinazioneDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.models.customer.Destinazione;

import java.util.ArrayList;

public class CLTabDestinazioni extends Fragment {
    private RecyclerView listView;
    private QuickAction quickAction;
    private ArrayList<Destinazione> destinazioni;
    private AdapterDestinazioni adapterDestinazioni;

    /**
     * This returns the field itself, the same list the adapter and dialogs work on, rather than a
     * snapshot.
     */
    public ArrayList<Destinazione> getDestinazioni() {
        return destinazioni;
    }

    public CLTabDestinazioni(ArrayList<Destinazione> destinazioni) {
        this.destinazioni = destinazioni;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.cl_tab_destinazioni, container, false);
        FloatingActionButton fab = viewRoot.findViewById(R.id.fab_plus);
        listView = viewRoot.findViewById(R.id.listview);
        listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        fab.setOnClickListener(clickListener);
        // The adapter gets handler before quickAction exists; this is fine because handler reads
        // quickAction only when a row is clicked.
        populatesRiferimentiAmministrativi();
        quickAction = new QuickAction(getContext(), QuickAction.HORIZONTAL);
        // The ids 0 and 1 given here are the actionId values that quickActionListener switches on.
        quickAction.addActionItem(new ActionItem(0, getString(R.string.edit), getContext().getDrawable(R.drawable.ic_edit)));
        quickAction.addActionItem(new ActionItem(1, getString(R.string.delete), getContext().getDrawable(R.drawable.ic_delete)));
        quickAction.setOnActionItemClickListener(quickActionListener);
        return viewRoot;
    }

    private void populatesRiferimentiAmministrativi() {
        adapterDestinazioni = new AdapterDestinazioni(getContext(), destinazioni, handler);
        listView.setAdapter(adapterDestinazioni);
    }

    /**
     * The comparison ignores case, so "Magazzino" counts as a duplicate of "MAGAZZINO".
     */
    private boolean hasDescrizione(String descrizione) {
        return destinazioni.stream().anyMatch(x -> x.getDescrizione().equalsIgnoreCase(descrizione));
    }

    /**
     * A destination with a description already in the list is dropped silently. The
     * floating-button path calls the adapter directly and does not go through this check.
     */
    public void addItem(Destinazione dt) {
        if (hasDescrizione(dt.getDescrizione())) {
            return;
        }

        adapterDestinazioni.addItem(dt);
    }

    private final QuickAction.OnActionItemClickListener quickActionListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            // Only actionId is used to pick the action; pos is ignored and the target is the
            // adapter's selected item.
            switch (actionId) {
                case 0:
                    NewOrEditDestinazioneDialog dialog = new NewOrEditDestinazioneDialog(getContext(), adapterDestinazioni.getItemSelectd(), destinazioni);
                    // On dismiss the whole list is refreshed, so any change the dialog made to the
                    // item is redrawn.
                    dialog.setOnDismissListener(dialog1 -> adapterDestinazioni.notifyDataSetChanged());
                    dialog.show();
                    break;
                case 1:
                    ConfirmDialog confirm = new ConfirmDialog(getContext(), R.string.warning, R.string.deleterowSelected);
                    // removeSelect runs only from the positive button; cancelling leaves the list
                    // untouched.
                    confirm.setPositiveButton(R.string.yesnext, v -> adapterDestinazioni.removeSelect());
                    confirm.setNegativeButton(R.string.cancel, null);
                    confirm.show();
                    break;
            }
        }
    };

    private final View.OnClickListener handler = v -> quickAction.show(v);

    private final View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.fab_plus:
                NewOrEditDestinazioneDialog dialog = new NewOrEditDestinazioneDialog(getContext(), destinazioni);
                dialog.setOnDismissListener(dialog12 -> {
                    // A destination is added only when the dialog produced one; a null result adds
                    // nothing.
                    if (dialog.getDest() != null)
                        adapterDestinazioni.addItem(dialog.getDest());
                });
                dialog.show();
                break;
        }
    };


}
