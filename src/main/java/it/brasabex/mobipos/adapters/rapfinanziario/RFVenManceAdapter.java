/*
 * Lists the ItemRFVenditaMance entries in a RecyclerView, one row each, with the description, the
 * count from getBattute and the total formatted by Utils.decimalFormat. The adapter keeps the
 * caller's list by reference. ViewHolder finds the three TextViews once per inflated row, and
 * onBindViewHolder fills them when getItem returns an entry.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaMance;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFVenManceAdapter extends RecyclerView.Adapter<RFVenManceAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<ItemRFVenditaMance> itemRFVenditaMances;

    public RFVenManceAdapter(Context mContext, ArrayList<ItemRFVenditaMance> itemRFVenditaMances) {
        this.mContext = mContext;
        this.itemRFVenditaMances = itemRFVenditaMances;
    }

    @Override
    public int getItemCount() {
        return itemRFVenditaMances.size();
    }

    /**
     * Returns null for positions at or past the end, which makes the bind a no-op.
     */
    public ItemRFVenditaMance getItem(int position) {
        if (position < itemRFVenditaMances.size())
            return itemRFVenditaMances.get(position);
        else
            return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates item_vmanc_rapporto_finanziario without attaching it; RecyclerView adds the row
        // to parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vmanc_rapporto_finanziario, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemRFVenditaMance item = getItem(position);
        if (item != null && holder != null) {
            holder.txtDescrizioneMance.setText(item.getDescrizione());
            // getBattute is shown through String.valueOf, unlike the total, which uses
            // Utils.decimalFormat.
            holder.txtPezziVendutoMance.setText(String.valueOf(item.getBattute()));
            holder.txtValoreVendutMance.setText(Utils.decimalFormat(item.getTotale()));
        }
    }

    /**
     * Ids mirror positions and carry no link to the entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtValoreVendutMance,
                txtPezziVendutoMance,
                txtDescrizioneMance;

        public ViewHolder(View view) {
            super(view);
            // Identifico gli elementi
            txtValoreVendutMance = (TextView) view.findViewById(R.id.valoreVendutMance);
            txtPezziVendutoMance = (TextView) view.findViewById(R.id.pezziVendutoMance);
            txtDescrizioneMance = (TextView) view.findViewById(R.id.descrizioneMance);
        }
    }
}
