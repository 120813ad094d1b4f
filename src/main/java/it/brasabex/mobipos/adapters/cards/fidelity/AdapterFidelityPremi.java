/*
 * Lists the reward entries of a loyalty profile. Each row shows the points and either a reward
 * code and description or a discount value. The adapter tracks one selected row. Tapping a row
 * selects it, redraws the old and new rows, then passes the click to the optional listener. Items
 * can be added or removed, and getItems returns the same list the adapter edits.
 */
package it.brasabex.mobipos.adapters.cards.fidelity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.cards.fidelity.ProfiloFidelityItem;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class AdapterFidelityPremi extends RecyclerView.Adapter<AdapterFidelityPremi.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<ProfiloFidelityItem> premi;
    private final OnClickListener handler;
    /**
     * Index of the highlighted row; -1 means none.
     */
    private int selected;

    /**
     * Builds the adapter with no click listener; taps still change the selection.
     */
    public AdapterFidelityPremi(Context context, ArrayList<ProfiloFidelityItem> profilo) {
        this(context, profilo, null);
    }

    public AdapterFidelityPremi(Context context, ArrayList<ProfiloFidelityItem> profilo, OnClickListener handler) {
        this.mContext = context;
        // A null profile becomes an empty list, so the size and get calls below need no null
        // checks.
        premi = profilo != null ? profilo : new ArrayList<>();
        selected = -1;
        this.handler = handler;
    }

    public int getSelected() {
        return selected;
    }

    public ArrayList<ProfiloFidelityItem> getItems() {
        return premi;
    }

    /**
     * Only the previous and new rows are rebound, so the highlight moves without redrawing the
     * whole list.
     */
    public void setSelected(int selected) {
        int prev = this.selected;
        this.selected = selected;
        notifyItemChanged(prev);
        notifyItemChanged(this.selected);
    }

    public ProfiloFidelityItem getItemSelected() {
        if (selected >= 0 && selected < getItemCount())
            return premi.get(selected);
        else
            return null;
    }

    /**
     * Positions at or past the end give null, which onBindViewHolder skips.
     */
    public ProfiloFidelityItem getItem(int i) {
        if (i < premi.size())
            return premi.get(i);
        else
            return null;
    }

    public void addItem(ProfiloFidelityItem profiloFidelityItem) {
        premi.add(profiloFidelityItem);
        // The new item is always last, so only that index is announced.
        notifyItemInserted(premi.size() - 1);
    }

    public ProfiloFidelityItem removeItem(int position) {
        ProfiloFidelityItem removed = null;
        // Out-of-range positions return null and leave the list unchanged, yet the whole list is
        // still redrawn.
        if (position < premi.size() && position >= 0) {
            removed = premi.get(position);
            premi.remove(position);
        }
        notifyDataSetChanged();
        return removed;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_fidelity_premi_delete, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        final ProfiloFidelityItem currentItem = getItem(i);
        if (currentItem != null) {
            try {
                holder.txtPunti.setText(String.valueOf(currentItem.getPuntiAssegnati()));
                // An entry without a reward item shows its discount amount instead.
                if (currentItem.getPremio() == null) {
                    holder.txtPremio.setText(Utils.decimalFormat(currentItem.getSconto()));
                } else {
                    holder.txtPremio.setText(currentItem.getPremio().getCodice() + "-" + currentItem.getPremio().getDescrizione());
                }
                // The row at the selected index gets the selection colour, and all others turn
                // transparent, which clears stale highlight on reused holders.
                holder.ll.setBackgroundColor(mContext.getResources().getColor(((i == selected) ? R.color.selectedRow : R.color.transparent), mContext.getTheme()));
                holder.ll.setOnClickListener(this);
                // The row index stored here is read back in onClick.
                holder.ll.setTag(i);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The selection is set before the listener runs, so the listener can read the new row with
        // getItemSelected.
        setSelected((int) view.getTag());
        if (this.handler != null)
            handler.onClick(view);
    }

    @Override
    public int getItemCount() {
        return premi.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout ll;
        private final AppCompatTextView txtPunti;
        private final AppCompatTextView txtPremio;

        public ViewHolder(View itemView) {
            super(itemView);
            txtPunti = itemView.findViewById(R.id.txtPuntiRaggiunti);
            txtPremio = itemView.findViewById(R.id.txtPremio);
            ll = itemView.findViewById(R.id.llView);
        }
    }
}
