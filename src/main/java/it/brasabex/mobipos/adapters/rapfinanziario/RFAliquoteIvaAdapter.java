/*
 * Lists the per-VAT-rate rows of a financial report in a RecyclerView, one ItemRFAliquoteIva per
 * row. Each row shows its receipt count, total, tax, taxable amount and the rate's description.
 * onBindViewHolder reads rows through getItem and formats the three money values with
 * Utils.decimalFormat. The list is kept by reference, so later changes to it appear once the owner
 * notifies the adapter.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFAliquoteIva;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFAliquoteIvaAdapter extends RecyclerView.Adapter<RFAliquoteIvaAdapter.ViewHolder>
{
    private final Context mContext;
    private final ArrayList<ItemRFAliquoteIva> aliquoteIva;

    public RFAliquoteIvaAdapter(Context context, ArrayList<ItemRFAliquoteIva> aliquoteIva)
    {
        this.mContext = context;
        this.aliquoteIva = aliquoteIva;
    }

    @Override
    public int getItemCount()
    {
        return this.aliquoteIva.size();
    }

    /**
     * Returns null for a position at or past the end of the list; the null makes onBindViewHolder
     * skip the row.
     */
    public ItemRFAliquoteIva getItem(int position)
    {
        if (position < this.aliquoteIva.size())
            return this.aliquoteIva.get(position);

        return null;
    }

    @Override
    public RFAliquoteIvaAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_ai_rapporto_finanziario, parent, false);
        return new RFAliquoteIvaAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RFAliquoteIvaAdapter.ViewHolder holder, int position)
    {
        final ItemRFAliquoteIva row = this.getItem(position);
        // When the row is null nothing is written, so a recycled holder keeps its previous values.
        if (row != null && holder != null)
        {
            // The receipt count is shown as a plain integer string, while the money amounts below
            // go through Utils.decimalFormat.
            holder.rf_scontrini.setText(String.valueOf(row.getNumScontrini()));
            holder.rf_totale.setText(Utils.decimalFormat(row.getTotale()));
            holder.rf_imposta.setText(Utils.decimalFormat(row.getTotaleIva()));
            holder.rf_imponibile.setText(Utils.decimalFormat(row.getTotaleImponibile()));
            // The rate description goes into the view whose id is rf_tipo_pagamento.
            holder.rf_tipo_pagamento.setText(row.getDescrizioneAliquota());
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row position, so ids are valid only while the list order stays the same.
        return position;
    }

    /**
     * Looks up the five text views once per inflated row so that binding only has to set their
     * text.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView rf_tipo_pagamento;
        private final TextView rf_imponibile;
        private final TextView rf_imposta;
        private final TextView rf_totale;
        private final TextView rf_scontrini;

        public ViewHolder(View itemView)
        {
            super(itemView);

            this.rf_tipo_pagamento = itemView.findViewById(R.id.rf_tipo_pagamento);
            this.rf_imponibile = itemView.findViewById(R.id.rf_imponibile);
            this.rf_imposta = itemView.findViewById(R.id.rf_imposta);
            this.rf_totale = itemView.findViewById(R.id.rf_totale);
            this.rf_scontrini = itemView.findViewById(R.id.rf_scontrini);
        }
    }
}
