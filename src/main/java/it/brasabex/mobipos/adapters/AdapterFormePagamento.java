/*
 * Shows payment forms in a read-only list. Each row shows the description, the minimum
 * denomination, the quantity, and their product as a total, with amounts formatted by
 * Utils.decimalFormat. Rows have no click handling and no selection.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoOne;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class AdapterFormePagamento extends RecyclerView.Adapter<AdapterFormePagamento.ViewHolder> {

    private final Context mContext;
    private final ArrayList<FormaPagamentoOne> formePagamento;

    public AdapterFormePagamento(Context mContext, ArrayList<FormaPagamentoOne> formePagamento) {
        this.mContext = mContext;
        this.formePagamento = formePagamento;
    }

    @NonNull
    @Override
    public AdapterFormePagamento.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_forme_pagamento, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        FormaPagamentoOne fp = getItem(position);

        if (fp != null) {
            holder.lbDesc.setText(fp.getDescrizione());
            // getTaglioMinimoDefault gives the unit value that is shown here and used for the
            // total below.
            holder.lbTaglioMin.setText(Utils.decimalFormat(fp.getTaglioMinimoDefault()));
            holder.lbQta.setText(String.valueOf(fp.getQty()));
            // The total is worked out at bind time as unit value times quantity; 5.00 with
            // quantity 4 shows 20.00.
            holder.lbTotale.setText(Utils.decimalFormat(fp.getTaglioMinimoDefault() * fp.getQty()));
        }

    }

    public FormaPagamentoOne getItem(int position) {
        // Positions out of range return null, so the row is not filled.
        if (position >= 0 && position < getItemCount()) {
            return formePagamento.get(position);
        } else
            return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (formePagamento != null)
            return formePagamento.size();
        else
            return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView lbDesc;
        private final TextView lbTaglioMin;
        private final TextView lbQta;
        private final TextView lbTotale;

        public ViewHolder(View view) {
            super(view);
            lbDesc = view.findViewById(R.id.fpDesc);
            lbTaglioMin = view.findViewById(R.id.fpTagliominimo);
            lbQta = view.findViewById(R.id.fpQta);
            lbTotale = view.findViewById(R.id.fpTotale);
        }
    }
}
