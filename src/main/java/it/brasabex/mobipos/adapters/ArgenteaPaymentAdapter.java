/*
 * Shows payment rows in a RecyclerView, each with a description, a ticket count and a total amount
 * formatted by Utils.decimalFormat. The adapter reads the caller's list directly and offers no
 * click handling or selection.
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
import it.brasabex.mobipos.epayments.argentea.ArgenteaPayment;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class ArgenteaPaymentAdapter extends RecyclerView.Adapter<ArgenteaPaymentAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<ArgenteaPayment> rows;

    public ArgenteaPaymentAdapter(Context context, ArrayList<ArgenteaPayment> argenteaPayments) {
        this.mContext = context;
        this.rows = argenteaPayments;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public ArgenteaPayment getItem(int position) {
        // Returns null for positions at or past the end of the list.
        if (position < rows.size()) {
            return this.rows.get(position);
        } else {
            return null;
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_payment_argentea, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ArgenteaPayment item = getItem(position);
        if (item != null && holder != null) {
            holder.txtDescrizione.setText(item.getDescrizione());
            // String.valueOf turns the count into text; passing the int straight to setText would
            // make it be read as a string resource id.
            holder.txtNumero.setText(String.valueOf(item.getNumOfTicket()));
            // The total is formatted by the shared decimal formatter, so amounts match those shown
            // elsewhere through Utils.
            holder.txtImportoE.setText(Utils.decimalFormat(item.getImportoTotale()));
        }
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtDescrizione;
        private final TextView txtNumero;
        private final TextView txtImportoE;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.txtDescrizione = itemView.findViewById(R.id.txtDescrzione);
            this.txtNumero = itemView.findViewById(R.id.txtNumero);
            this.txtImportoE = itemView.findViewById(R.id.txtTotaleE);
        }
    }
}
