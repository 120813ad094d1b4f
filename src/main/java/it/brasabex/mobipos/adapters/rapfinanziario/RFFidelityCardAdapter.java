/*
 * Lists fidelity-card rows of a financial report, showing the card, the holder's name, the
 * quantity and the total value. Rows come from getItem. A quantity is shown without decimals when
 * it is whole and with three decimals otherwise.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFidelityCard;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFFidelityCardAdapter extends RecyclerView.Adapter<RFFidelityCardAdapter.ViewHolder>
{
    private final Context mContext;
    private final ArrayList<ItemRFFidelityCard> items;

    public RFFidelityCardAdapter(Context context, ArrayList<ItemRFFidelityCard> items)
    {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    public ItemRFFidelityCard getItem(int position)
    {
        // Returns null for a position at or past the end of the list, so binding skips it.
        if (position < this.items.size())
            return this.items.get(position);

        return null;
    }

    @Override
    public RFFidelityCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_fidelity_rapporto_finanziario, parent, false);
        return new RFFidelityCardAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RFFidelityCardAdapter.ViewHolder holder, int position)
    {
        final ItemRFFidelityCard row = this.getItem(position);
        if (row != null && holder != null)
        {
            // For example, 5.0 shows as "5", while 1.25 goes through Utils.threeDecimalFormat.
            if(row.getPezzi() % 1 == 0){
                holder.rf_scontrini.setText(String.valueOf((int) row.getPezzi()));
            } else {
                holder.rf_scontrini.setText(Utils.threeDecimalFormat(row.getPezzi()));
            }
            
            // The total is formatted with Utils.decimalFormat.
            holder.rf_valore.setText(Utils.decimalFormat(row.getTotale()));
            // The holder's name is written into the view with id rf_tipo_pagamento.
            holder.rf_tipo_pagamento.setText(row.getNominativo());
            holder.rf_fidelity.setText(row.getFidelityCard());
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it follows the list order.
        return position;
    }

    /**
     * Looks up the four text views once per inflated row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView rf_fidelity;
        private final TextView rf_tipo_pagamento;
        private final TextView rf_valore;
        private final TextView rf_scontrini;

        public ViewHolder(View itemView)
        {
            super(itemView);

            this.rf_fidelity = itemView.findViewById(R.id.rf_fidelity);
            this.rf_tipo_pagamento = itemView.findViewById(R.id.rf_tipo_pagamento);
            this.rf_valore = itemView.findViewById(R.id.rf_valore);
            this.rf_scontrini = itemView.findViewById(R.id.rf_scontrini);
        }
    }
}
