/*
 * Displays a customer's delivery destinations, each with its description, address text and a
 * yes/no default flag, and tracks one selected row. A row click records the selection first, which
 * rebinds the old and new rows, and then forwards the click to the optional handler. removeSelect,
 * addItem and editSelected change the caller's list in place and redraw every row.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.customer.Destinazione;

import java.util.ArrayList;

public class AdapterDestinazioni extends RecyclerView.Adapter<AdapterDestinazioni.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<Destinazione> destinazioni;
    /**
     * Position of the last clicked row, or -1 when none has been clicked or after a removal.
     */
    private int selected;

    private final View.OnClickListener handler;

    public AdapterDestinazioni(@NonNull Context mContext, @NonNull ArrayList<Destinazione> destinazioni, View.OnClickListener handler) {
        this.mContext = mContext;
        this.destinazioni = destinazioni;
        selected = -1;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        return destinazioni.size();
    }

    public Destinazione getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            return destinazioni.get(position);
        } else
            return null;
    }

    public void removeSelect() {
        // Must only be called while a row is selected; with selected at -1, ArrayList.remove
        // throws IndexOutOfBoundsException.
        destinazioni.remove(selected);
        selected = -1;
        // A full refresh is used because every position after the removed one shifts down by one.
        notifyDataSetChanged();
    }

    public void addItem(Destinazione destinazione) {
        destinazioni.add(destinazione);
        notifyDataSetChanged();
    }

    public Destinazione getItemSelectd() {
        return getItem(selected);
    }

    /**
     * An edit is a remove followed by an append, so the edited destination moves to the end:
     * editing row 1 of [A, B, C] gives [A, C, B'].
     */
    public void editSelected(Destinazione destinazione) {
        removeSelect();
        addItem(destinazione);
    }

    @NonNull
    @Override
    public AdapterDestinazioni.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_destinazioni, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterDestinazioni.ViewHolder holder, int position) {
        Destinazione d = getItem(position);
        if (d != null) {
            holder.descrizione.setText(d.getDescrizione());
            holder.info.setText(d.toPrintNoRagione(false));
            // Passing a string resource id lets the view show the localized yes or no text.
            holder.predefinito.setText(d.isPredefinito() ? R.string.yes : R.string.no);
            // onClick reads this position back from the tag to set the selection.
            holder.llView.setTag(position);
            holder.llView.setOnClickListener(this);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void setSelectd(int selected) {
        int previousSelected = this.selected;
        this.selected = selected;

        notifyItemChanged(previousSelected);
        notifyItemChanged(this.selected);
    }

    @Override
    public void onClick(View v) {
        // The selection is stored before the handler runs, so getItemSelectd called inside the
        // handler already returns the clicked destination.
        setSelectd((Integer) v.getTag());
        if (handler != null)
            handler.onClick(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView descrizione;
        private final TextView info;
        private final TextView predefinito;
        private final LinearLayout llView;

        public ViewHolder(View view) {
            super(view);
            descrizione = view.findViewById(R.id.txtDestinazione);
            info = view.findViewById(R.id.txtInfoDest);
            predefinito = view.findViewById(R.id.txtDestPredefinito);
            llView = view.findViewById(R.id.llView);
        }
    }
}
