/*
 * Edits a customer's administrative references, each with a reference code and a description, in a
 * RecyclerView tab. The constructor's list is passed to the adapter and to the edit dialogs, and
 * getRiferimenti returns that same reference. Clicking a row calls handler, which shows a
 * quick-action bar with edit (id 0) and delete (id 1). The floating button opens an empty dialog
 * and appends whatever it returns once it is dismissed.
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
import it.brasabex.mobipos.adapters.AdapterRiferimentiAmministrativi;
import it.brasabex.mobipos.dialogs.anagrafica.customer.NewOrEditRiferimentoAmministrativoDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;

import java.util.ArrayList;

public class CLTabRiferimentiAmministrativi extends Fragment {
    private RecyclerView listView;
    private QuickAction quickAction;
    private ArrayList<RiferimentoAmministrativo> riferimenti;
    private AdapterRiferimentiAmministrativi adapterRiferimentiAmministrativi;

    /**
     * This returns the field itself, the same list the adapter and dialogs work on.
     */
    public ArrayList<RiferimentoAmministrativo> getRiferimenti() {
        return riferimenti;
    }

    public CLTabRiferimentiAmministrativi(ArrayList<RiferimentoAmministrativo> riferimenti) {
        this.riferimenti = riferimenti;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(R.layout.cl_tab_riferimenti_amministrativi, container, false);
        FloatingActionButton fab = viewRoot.findViewById(R.id.fab_plus);
        listView = viewRoot.findViewById(R.id.listview);
        listView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        fab.setOnClickListener(clickListener);
        // The adapter receives handler before quickAction is built; handler only reads quickAction
        // at click time, so this order works.
        populatesRiferimentiAmministrativi();
        quickAction = new QuickAction(getContext(), QuickAction.HORIZONTAL);
        // These ids, 0 and 1, are the actionId values matched in quickActionListener.
        quickAction.addActionItem(new ActionItem(0, getString(R.string.edit), getContext().getDrawable(R.drawable.ic_edit)));
        quickAction.addActionItem(new ActionItem(1, getString(R.string.delete), getContext().getDrawable(R.drawable.ic_delete)));
        quickAction.setOnActionItemClickListener(quickActionListener);
        return viewRoot;
    }

    private void populatesRiferimentiAmministrativi() {
        adapterRiferimentiAmministrativi = new AdapterRiferimentiAmministrativi(getContext(), riferimenti, handler);
        listView.setAdapter(adapterRiferimentiAmministrativi);
    }

    /**
     * The match ignores case, so "Ufficio" and "UFFICIO" are treated as equal.
     */
    private boolean hasDescrizione(String descrizione) {
        return riferimenti.stream().anyMatch(x -> x.getDescrizione().equalsIgnoreCase(descrizione));
    }

    /**
     * This uses the same case-insensitive match as hasDescrizione, but on the reference code.
     */
    private boolean hasRiferimento(String riferimento) {
        return riferimenti.stream().anyMatch(x -> x.getRiferimento().equalsIgnoreCase(riferimento));
    }

    public void addItem(RiferimentoAmministrativo rif) {
        // A match on either field rejects the item. For example, if the list holds code "ABC" with
        // description "Ufficio", then "abc"/"Altro" and "XYZ"/"ufficio" are both dropped silently.
        if (hasRiferimento(rif.getRiferimento()) || hasDescrizione(rif.getDescrizione())) {
            return;
        }
        adapterRiferimentiAmministrativi.addItem(rif);
    }

    private final QuickAction.OnActionItemClickListener quickActionListener = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId) {
            // The action is chosen by actionId alone; pos is ignored and the adapter's selected
            // item is the target.
            switch (actionId) {
                case 0:
                    NewOrEditRiferimentoAmministrativoDialog dialog = new NewOrEditRiferimentoAmministrativoDialog(getContext(), adapterRiferimentiAmministrativi.getItemSelectd(), riferimenti);
                    // Refreshing the whole adapter on dismiss shows any edit the dialog applied to
                    // the selected item.
                    dialog.setOnDismissListener(dialog1 -> adapterRiferimentiAmministrativi.notifyDataSetChanged());
                    dialog.show();
                    break;
                case 1:
                    ConfirmDialog confirm = new ConfirmDialog(getContext(), R.string.warning, R.string.deleteRifAmministrativo);
                    // Removal happens only from the positive button; cancelling leaves the list as
                    // it was.
                    confirm.setPositiveButton(R.string.yesnext, v -> adapterRiferimentiAmministrativi.removeSelect());
                    confirm.setNegativeButton(R.string.cancel, null);
                    confirm.show();
                    break;
            }
        }
    };

    private final View.OnClickListener handler = v -> quickAction.show(v);

    private final View.OnClickListener clickListener = v -> {
        // fab_plus is the only id handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.fab_plus:
                NewOrEditRiferimentoAmministrativoDialog dialog = new NewOrEditRiferimentoAmministrativoDialog(getContext(), riferimenti);
                dialog.setOnDismissListener(dialog12 -> {
                    // An item is added only when the dialog produced one. This path calls the
                    // adapter directly and skips the duplicate checks in addItem.
                    if (dialog.getRiferimentoAmministrativo() != null)
                        adapterRiferimentiAmministrativi.addItem(dialog.getRiferimentoAmministrativo());
                });
                dialog.show();
                break;
        }
    };
}
