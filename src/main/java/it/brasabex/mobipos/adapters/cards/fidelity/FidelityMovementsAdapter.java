/*
 * Lists sale movements tied to a loyalty card. Each row shows till, cashier, date, time, an
 * optional room and table column, receipt number, pieces and total, and one row can be selected.
 * add appends a batch and selects its last row. clear empties the list and the selection. Tapping
 * a row selects it and then forwards the click to the optional listener.
 */
package it.brasabex.mobipos.adapters.cards.fidelity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.MovVenbanOnline;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class FidelityMovementsAdapter extends RecyclerView.Adapter<FidelityMovementsAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<MovVenbanOnline> movimentiFidelity;
    private final OnClickListener handler;
    /**
     * Index of the highlighted row; -1 means none.
     */
    private int selected;
    /**
     * When false, the room and table column is hidden on every row.
     */
    private final boolean isRisto;

    public FidelityMovementsAdapter(Context mContext, ArrayList<MovVenbanOnline> movVenbanOnlineList, boolean isRisto, OnClickListener handler) {
        super();
        this.mContext = mContext;
        this.selected = -1;
        this.movimentiFidelity = movVenbanOnlineList;
        this.handler = handler;
        this.isRisto = isRisto;
    }

    @Override
    public int getItemCount() {
        return movimentiFidelity.size();
    }

    public MovVenbanOnline getItem(int i) {
        if (i >= 0 && i < movimentiFidelity.size())
            return movimentiFidelity.get(i);
        else return null;
    }

    public void add(ArrayList<MovVenbanOnline> arrayList) {
        // After appending, the selection jumps to the last row; for example, 3 existing plus 2 new
        // gives selected 4. An empty batch on an empty list gives -1.
        this.movimentiFidelity.addAll(arrayList);
        this.selected = getItemCount() - 1;
        // The whole list is redrawn because both the contents and the highlight changed.
        notifyDataSetChanged();
    }

    public ArrayList<MovVenbanOnline> getItems() {
        return movimentiFidelity;
    }

    /**
     * Goes through getItem's range check, so -1 gives null.
     */
    public MovVenbanOnline getSelected() {
        return getItem(selected);
    }

    public void clear() {
        // Empties the list and drops the selection; this method sends no change notice itself.
        this.movimentiFidelity.clear();
        this.selected = -1;
    }

    public void setSelected(int selected) {
        int prev = this.selected;
        this.selected = selected;
        // Only the old and new rows are rebound, so the highlight moves without a full refresh.
        notifyItemChanged(prev);
        notifyItemChanged(this.selected);
    }

    @Override
    public void onClick(View view) {
        // The selection is updated before the listener runs, so getSelected already returns the
        // tapped movement.
        setSelected((int) view.getTag());
        if (this.handler != null)
            this.handler.onClick(view);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, not the stored one.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dialog_fidelity_movements, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {

        MovVenbanOnline current = getItem(i);
        if (current != null) {
            holder.pc.setText(current.getPuntoCassa());
            holder.casher.setText(current.getCassiere());
            holder.data.setText(current.getData());
            holder.ora.setText(current.getOra());
            // GONE also removes the column's space; its text is still set, so it shows correctly
            // if the column becomes visible.
            holder.tavSala.setVisibility(isRisto ? View.VISIBLE : View.GONE);
            holder.tavSala.setText(current.getSalaTav(mContext));
            holder.numero.setText(String.valueOf(current.getNumero()));
            // The cast drops any fraction, so 2.5 pieces shows as 2.
            holder.pezzi.setText(String.valueOf((int) current.getPezzi()));
            holder.totale.setText(Utils.decimalFormat(current.getTotale()));
            // The selected row gets the selection colour and the others turn transparent, which
            // clears stale colour on reused holders.
            holder.ll1.setBackgroundColor(mContext.getResources().getColor((selected == i) ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
            // The row index stored here is read back in onClick.
            holder.ll1.setTag(i);
            holder.ll1.setOnClickListener(this);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView casher;
        private final TextView tavSala;
        private final TextView pc;
        private final TextView data;
        private final TextView ora;
        private final TextView numero;
        private final TextView pezzi;
        private final TextView totale;
        private final LinearLayout ll1;

        public ViewHolder(View itemView) {
            super(itemView);
            casher = itemView.findViewById(R.id.casher);
            tavSala = itemView.findViewById(R.id.tavSala);
            pc = itemView.findViewById(R.id.pc);
            data = itemView.findViewById(R.id.data);
            ora = itemView.findViewById(R.id.ora);
            numero = itemView.findViewById(R.id.numero);
            pezzi = itemView.findViewById(R.id.pezzi);
            totale = itemView.findViewById(R.id.totale);
            ll1 = itemView.findViewById(R.id.ll1);
        }
    }
}
