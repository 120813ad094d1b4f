/*
 * Lists the payment-method rows of a financial report, showing each method's receipt count, value
 * and name. Rows flagged by isOneLevelPayment get a coloured background with white text, and all
 * other rows get a transparent background with black text. Both branches set the background and
 * all three text colours, because recycled holders would otherwise keep the other style.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFormePagamento;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFFormePagamentoAdapter extends RecyclerView.Adapter<RFFormePagamentoAdapter.ViewHolder>
{
    private final Context mContext;
    private final ArrayList<ItemRFFormePagamento> formePagamento;

    public RFFormePagamentoAdapter(Context context, ArrayList<ItemRFFormePagamento> formePagamento)
    {
        this.mContext = context;
        this.formePagamento = formePagamento;
    }

    @Override
    public int getItemCount()
    {
        return this.formePagamento.size();
    }

    public ItemRFFormePagamento getItem(int position)
    {
        // Returns null for a negative position or one at or past the end of the list.
        if (position >= 0 && position < this.formePagamento.size())
            return this.formePagamento.get(position);

        return null;
    }

    @Override
    public RFFormePagamentoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_fp_rapporto_finanziario, parent, false);
        return new RFFormePagamentoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RFFormePagamentoAdapter.ViewHolder holder, int position)
    {
        final ItemRFFormePagamento row = this.getItem(position);
        if (row != null)
        {
            // The flagged rows are set apart from the others only by their colours; the text
            // content is the same for both kinds.
            if(row.isOneLevelPayment()){
                // getColor is called without a theme, unlike the themed calls in
                // RFCategorieAdapter.
                holder.llRF.setBackgroundColor(this.mContext.getResources().getColor(R.color.unselectedDem));
                holder.rf_scontrini.setTextColor(Color.WHITE);
                holder.rf_valore.setTextColor(Color.WHITE);
                holder.rf_tipo_pagamento.setTextColor(Color.WHITE);
            } else {
                holder.llRF.setBackgroundColor(this.mContext.getResources().getColor(R.color.transparent));
                holder.rf_scontrini.setTextColor(Color.BLACK);
                holder.rf_valore.setTextColor(Color.BLACK);
                holder.rf_tipo_pagamento.setTextColor(Color.BLACK);
            }

            // The receipt count is shown as a plain integer, and the value is formatted with
            // Utils.decimalFormat.
            holder.rf_scontrini.setText(String.valueOf(row.getNumScontrini()));
            holder.rf_valore.setText(Utils.decimalFormat(row.getValore()));
            holder.rf_tipo_pagamento.setText(row.getTipoPagamento());
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position within the current list.
        return position;
    }

    /**
     * Looks up the row container and the three text views once per inflated row; the container
     * receives the background colour.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView rf_tipo_pagamento;
        private final TextView rf_valore;
        private final TextView rf_scontrini;
        private final LinearLayout llRF;

        public ViewHolder(View itemView)
        {
            super(itemView);

            this.rf_tipo_pagamento = itemView.findViewById(R.id.rf_tipo_pagamento);
            this.rf_valore = itemView.findViewById(R.id.rf_valore);
            this.rf_scontrini = itemView.findViewById(R.id.rf_scontrini);

            this.llRF = itemView.findViewById(R.id.llRF);
        }
    }
}
