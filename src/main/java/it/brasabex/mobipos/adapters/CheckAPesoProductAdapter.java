/*
 * Lists sale lines, each showing description, discounted price, quantity and total; only the
 * quantity field is clickable. A click records its position as lastClicked and then calls the
 * external handler, which can read the line back with getLastClicked. The caller marks positions
 * with addItemActive, and binding turns that mark into the activated state of the quantity view.
 */
package it.brasabex.mobipos.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class CheckAPesoProductAdapter extends RecyclerView.Adapter<CheckAPesoProductAdapter.ViewHolder> implements View.OnClickListener {

    private final ArrayList<MovimentoRisto> items;

    /**
     * Positions marked through addItemActive; a missing key means not active. Entries are only
     * ever added here and are keyed by position, not by item.
     */
    private final HashMap<Integer, Boolean> isActive;

    private final View.OnClickListener handler;

    /**
     * Stays -1 until the first handled click, so getLastClicked returns null before then.
     */
    private int lastClicked;

    public CheckAPesoProductAdapter(ArrayList<MovimentoRisto> items, View.OnClickListener handler) {
        this.items = items;
        this.handler = handler;
        this.isActive = new HashMap<>();
        this.lastClicked = -1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtDesc;

        private final TextView txtPrezzo;

        private final TextView txtTotale;

        private final TextView txtQty;

        public ViewHolder(View view) {
            super(view);
            this.txtDesc = (TextView) view.findViewById(R.id.lbDesc);
            this.txtPrezzo = (TextView) view.findViewById(R.id.lbPrezzo);
            this.txtQty = (TextView) view.findViewById(R.id.lbQty);
            this.txtTotale = (TextView) view.findViewById(R.id.lbTot);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates from the parent's context, since this adapter keeps no context of its own.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_check_product_peso, viewGroup, false);
        return new CheckAPesoProductAdapter.ViewHolder(view);
    }

    /**
     * Returns the stored MovimentoRisto as its RigaVenditaAbstract supertype; any position outside
     * the list gives null.
     */
    public RigaVenditaAbstract getItem(int pos) {
        if (getItemCount() > pos && pos >= 0) {
            return items.get(pos);
        }
        return null;
    }

    public RigaVenditaAbstract getLastClicked() {
        return getItem(lastClicked);
    }

    /**
     * Marks the position as active and rebinds just that row, so the quantity view shows its
     * activated state.
     */
    public void addItemActive(int position) {
        isActive.put(position, true);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        RigaVenditaAbstract risto = getItem(i);
        if (risto == null)
            return;

        viewHolder.txtDesc.setText(risto.getDescrizioneProdotto());
        viewHolder.txtPrezzo.setText(Utils.decimalFormat(risto.getPrezzoScontato()));
        viewHolder.txtQty.setText(risto.getQtyToPrint());
        viewHolder.txtTotale.setText(Utils.decimalFormat(risto.getTotale()));

        // The containsKey check prevents unboxing a null Boolean for unmarked positions.
        viewHolder.txtQty.setActivated(isActive.containsKey(i) && isActive.get(i));

        viewHolder.txtQty.setOnClickListener(this);
        // The tag carries the position so onClick can cast it back to an int.
        viewHolder.txtQty.setTag(i);
    }

    @Override
    public void onClick(View view) {
        // With no handler, the click is ignored and lastClicked is left unchanged.
        if (handler != null) {
            lastClicked = (int) view.getTag();
            handler.onClick(view);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
