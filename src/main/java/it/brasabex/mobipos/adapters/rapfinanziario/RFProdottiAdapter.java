/*
 * Lists product lines in a RecyclerView: each ItemRFProdotti row shows its description, piece
 * count and total, formatted through Utils. The adapter keeps the caller's list by reference.
 * ViewHolder looks up the three TextViews once per inflated row, and onBindViewHolder fills them,
 * skipping positions that getItem reports as out of range.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFProdotti;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFProdottiAdapter extends RecyclerView.Adapter<RFProdottiAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<ItemRFProdotti> items;

    public RFProdottiAdapter(Context mContext, ArrayList<ItemRFProdotti> items) {
        this.mContext = mContext;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Positions at or past the end yield null rather than an exception.
     */
    public ItemRFProdotti getItem(int position) {
        if (position < items.size())
            return items.get(position);
        else
            return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_prod_rapporto_finanziario, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RFProdottiAdapter.ViewHolder holder, int position) {
        ItemRFProdotti item = getItem(position);
        if (item != null && holder != null) {
            // setto il numero dei pezzi senza i decimali
            if (item.getPezzi() % 1 == 0)
                holder.rf_scontrini.setText(String.valueOf((int) item.getPezzi()));
            else // altrimenti con solo 3 decimali
                holder.rf_scontrini.setText(Utils.threeDecimalFormat(item.getPezzi()));
            holder.rf_valore.setText(Utils.decimalFormat(item.getTotale()));
            holder.rf_tipo_pagamento.setText(item.getDescrizione());
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the three row TextViews; rf_scontrini receives the piece count and rf_tipo_pagamento
     * the description.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView rf_tipo_pagamento,
                rf_valore,
                rf_scontrini;

        public ViewHolder(View view) {
            super(view);
            // Identifico gli elementi
            rf_tipo_pagamento = (TextView) view.findViewById(R.id.rf_tipo_pagamento);
            rf_valore = (TextView) view.findViewById(R.id.rf_valore);
            rf_scontrini = (TextView) view.findViewById(R.id.rf_scontrini);
        }
    }
}
