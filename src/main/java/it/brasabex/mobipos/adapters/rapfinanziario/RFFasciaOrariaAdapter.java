/*
 * Lists the time-slot rows of a financial report, showing each slot's receipt count, total and
 * description. It inflates item_fp_rapporto_finanziario, the same layout RFFormePagamentoAdapter
 * uses, so the slot description is written into the view with id rf_tipo_pagamento. Rows are read
 * through getItem, and the list is kept by reference.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFasciaOraria;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFFasciaOrariaAdapter extends RecyclerView.Adapter<RFFasciaOrariaAdapter.ViewHolder>
{
    private final Context mContext;
    private final ArrayList<ItemRFFasciaOraria> items;

    public RFFasciaOrariaAdapter(Context context, ArrayList<ItemRFFasciaOraria> items)
    {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    /**
     * Returns null for a negative position or one at or past the end of the list.
     */
    public ItemRFFasciaOraria getItem(int position)
    {
        if (position >= 0 && position < this.items.size())
            return this.items.get(position);

        return null;
    }

    @Override
    public RFFasciaOrariaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_fp_rapporto_finanziario, parent, false);
        return new RFFasciaOrariaAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RFFasciaOrariaAdapter.ViewHolder holder, int position)
    {
        final ItemRFFasciaOraria row = this.getItem(position);
        // A null row or holder leaves the row as it was last bound.
        if (row != null && holder != null)
        {
            holder.rf_scontrini.setText(String.valueOf(row.getNumScontrini()));
            // The slot total is formatted with Utils.decimalFormat, and the receipt count is shown
            // as a plain integer.
            holder.rf_valore.setText(Utils.decimalFormat(row.getTotale()));
            holder.rf_tipo_pagamento.setText(row.getDescrizione());
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position within the current list.
        return position;
    }

    /**
     * Looks up the three text views once per inflated row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView rf_tipo_pagamento;
        private final TextView rf_valore;
        private final TextView rf_scontrini;

        public ViewHolder(View itemView)
        {
            super(itemView);

            this.rf_tipo_pagamento = itemView.findViewById(R.id.rf_tipo_pagamento);
            this.rf_valore = itemView.findViewById(R.id.rf_valore);
            this.rf_scontrini = itemView.findViewById(R.id.rf_scontrini);
        }
    }
}
