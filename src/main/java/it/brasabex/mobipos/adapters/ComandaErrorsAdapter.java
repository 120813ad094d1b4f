/*
 * Shows a list of printer responses, each row displaying the response message and the description
 * of the printer it came from. Rows are read from the list passed to the constructor; there is no
 * selection or click handling.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.printers.ComandaResponseItem;

import java.util.ArrayList;

public class ComandaErrorsAdapter extends RecyclerView.Adapter<ComandaErrorsAdapter.ViewHolder> {

    private final Context mContext;

    /**
     * Kept by reference, so changes made by the caller show up after a notify call.
     */
    private final ArrayList<ComandaResponseItem> items;

    public ComandaErrorsAdapter(Context context, ArrayList<ComandaResponseItem> comandaErrorItems) {
        this.mContext = context;
        this.items = comandaErrorItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ComandaResponseItem getItem(int position) {
        // Positions at or past the end return null instead of throwing; negative positions are not
        // checked here.
        if (position < items.size())
            return items.get(position);
        return null;
    }

    @Override
    public ComandaErrorsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_comanda_error_adpater, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ComandaErrorsAdapter.ViewHolder holder, int position) {
        ComandaResponseItem item = getItem(position);
        // Both the item and the holder are checked, so an out-of-range position leaves the row
        // unchanged.
        if (item != null && holder != null) {
            holder.txtStato.setText(item.getMessage());
            holder.txtCentroProduzione.setText(item.getPrinterDescription());
        }
    }

    /**
     * Item ids are simply the positions.
     */
    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Caches the two text views of item_comanda_error_adpater for reuse across binds.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtCentroProduzione, txtStato;

        public ViewHolder(View v) {
            super(v);
            txtCentroProduzione = (TextView) v.findViewById(R.id.centroProduzione);
            txtStato = (TextView) v.findViewById(R.id.stato);
        }
    }
}
