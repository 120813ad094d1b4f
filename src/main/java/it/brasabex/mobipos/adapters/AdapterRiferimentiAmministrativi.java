/*
 * Shows a list of administrative references in a RecyclerView, one row per element of the caller's
 * list, each with a description, a reference and a yes/no default flag. The adapter holds the
 * caller's ArrayList itself, so addItem and removeSelect change that same list. A row click stores
 * that row's position as the selected index and then passes the click to the optional listener.
 * removeSelect and getItemSelectd both act on the last clicked row.
 */
package it.brasabex.mobipos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;

import java.util.ArrayList;

public class AdapterRiferimentiAmministrativi extends RecyclerView.Adapter<AdapterRiferimentiAmministrativi.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<RiferimentoAmministrativo> riferimenti;
    private final View.OnClickListener handler;
    /**
     * Index of the last clicked row, or -1 when none; getItemSelectd then yields null because
     * getItem rejects positions outside the list.
     */
    private int selected;

    public AdapterRiferimentiAmministrativi(Context context, ArrayList<RiferimentoAmministrativo> riferimentoAmministrativos, View.OnClickListener listener) {
        this.mContext = context;
        this.riferimenti = riferimentoAmministrativos;
        this.selected = -1;
        this.handler = listener;
    }

    @Override
    public int getItemCount() {
        return riferimenti.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns null for any position outside 0..size-1 instead of throwing, which covers the -1 "no
     * selection" value.
     */
    public RiferimentoAmministrativo getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return this.riferimenti.get(position);
        } else {
            return null;
        }
    }

    /**
     * Removes by index, so a row must have been clicked first; afterwards the selection is cleared
     * and every row is rebound, since the positions after the removed row shift down by one.
     */
    public void removeSelect() {
        this.riferimenti.remove(this.selected);
        this.selected = -1;
        notifyDataSetChanged();
    }

    public void addItem(RiferimentoAmministrativo riferimentoAmministrativo) {
        this.riferimenti.add(riferimentoAmministrativo);
        notifyDataSetChanged();
    }

    public RiferimentoAmministrativo getItemSelectd() {
        return getItem(selected);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_riferimento_amministrativo, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RiferimentoAmministrativo riferimento = getItem(position);
        if (riferimento != null) {
            holder.descrizione.setText(riferimento.getDescrizione());
            holder.riferimento.setText(riferimento.getRiferimento());
            // The resource id is passed to setText, so the yes/no label comes from string
            // resources.
            holder.predefinito.setText((riferimento.isPredefinito() ? R.string.yes : R.string.no));
            // The position is stored as a tag so onClick can tell which row was tapped; it is set
            // on every bind because a recycled view may now show a different row.
            holder.llView.setTag(position);
            holder.llView.setOnClickListener(this);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView descrizione;
        private final TextView riferimento;
        private final TextView predefinito;
        private final LinearLayout llView;

        public ViewHolder(View view) {
            super(view);
            descrizione = view.findViewById(R.id.txtDescrizione);
            riferimento = view.findViewById(R.id.txtRiferimento);
            predefinito = view.findViewById(R.id.txtPredefinito);
            llView = view.findViewById(R.id.llView);
        }
    }

    /**
     * Stores the new index and asks RecyclerView to rebind both the previously selected row and
     * the new one.
     */
    private void setSelectd(int number) {
        int appo = selected;
        selected = number;
        notifyItemChanged(appo);
        notifyItemChanged(selected);
    }

    @Override
    public void onClick(View view) {
        // The selection is updated before the external listener runs, so a listener calling
        // getItemSelectd gets the row just clicked.
        setSelectd(((Integer) view.getTag()));
        if (handler != null)
            handler.onClick(view);
    }

}
