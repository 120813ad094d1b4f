/*
 * Lists the detail lines of one order in a RecyclerView, with one row for each
 * DettaglioOrdineItemDialog. onBindViewHolder first resets the row's visibility and text colours
 * to their defaults. It then styles the row by its type code: plain, indented, ingredient colour,
 * variant colour, or an italic comment. The adapter handles no clicks and keeps no selection, so
 * it only displays the list it was given.
 */
package it.brasabex.mobipos.adapters.estore.mobipos;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.estore.DettaglioOrdineItemDialog;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class EstoreDettaglioAdapter extends RecyclerView.Adapter<EstoreDettaglioAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<DettaglioOrdineItemDialog> items;

    public EstoreDettaglioAdapter(Context context, ArrayList<DettaglioOrdineItemDialog> items) {
        this.mContext = context;
        // The list is used as given, without a null check, so callers must pass a non-null list.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public DettaglioOrdineItemDialog getItem(int position) {
        // A position at or past the end returns null, and onBindViewHolder skips it.
        if (position < items.size()) return items.get(position);
        return null;
    }

    @NonNull
    @Override
    public EstoreDettaglioAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.listview_ordine_deliverect_row, parent, false);
        return new EstoreDettaglioAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull EstoreDettaglioAdapter.ViewHolder holder, int position) {
        DettaglioOrdineItemDialog item = getItem(position);
        if (item != null && holder != null) {
            try {
                // Every bind first hides the second row, shows the three number views and turns
                // all text black. A recycled holder may still carry a comment row's hidden views
                // or an ingredient or variant row's colour.
                holder.secondRow.setVisibility(View.GONE);
                holder.qty.setVisibility(View.VISIBLE);
                holder.totale.setVisibility(View.VISIBLE);
                holder.singlePrice.setVisibility(View.VISIBLE);
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.qty.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.singlePrice.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.totale.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                switch (item.getTipo()) {
                    case "P":
                    case "ME":
                        holder.descrizione.setText(item.getDescrizione());
                        // The quantity is shown with a trailing " x " before the unit price, so a
                        // quantity of 2 reads "2 x ", followed by the unit price and then the line
                        // total.
                        holder.qty.setText((item.getQtyToPrint() + " x "));
                        holder.singlePrice.setText(Utils.decimalFormat(item.getSinglePrice()));
                        holder.totale.setText(Utils.decimalFormat(item.getTotale()));
                        break;
                    case "MR": {
                        holder.descrizione.setText(("\t *" + item.getDescrizione()));
                        holder.qty.setText((item.getQtyToPrint()) + " x ");
                        holder.singlePrice.setText(Utils.decimalFormat(item.getSinglePrice()));
                        holder.totale.setText(Utils.decimalFormat(item.getTotale()));
                        break;
                    }
                    case "I":
                        holder.descrizione.setText(item.getDescrizione());
                        holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorIngreditiRow, mContext.getTheme()));
                        // An ingredient line with quantity 1 reads as a tab, then "- 1 x ". Its
                        // four texts all use the ingredient colour so it stands apart from the
                        // product above it.
                        holder.qty.setText(("\t- " + item.getQtyToPrint()) + " x ");
                        holder.qty.setTextColor(mContext.getResources().getColor(R.color.colorIngreditiRow, mContext.getTheme()));
                        holder.singlePrice.setText(Utils.decimalFormat(item.getSinglePrice()));
                        holder.singlePrice.setTextColor(mContext.getResources().getColor(R.color.colorIngreditiRow, mContext.getTheme()));
                        holder.totale.setText(Utils.decimalFormat(item.getTotale()));
                        holder.totale.setTextColor(mContext.getResources().getColor(R.color.colorIngreditiRow, mContext.getTheme()));
                        break;
                    case "V":
                        holder.descrizione.setText(item.getDescrizione());
                        holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorVariantiRow, mContext.getTheme()));
                        // A variant line uses "+" and the variant colour. Otherwise it has the
                        // same layout as an ingredient line.
                        holder.qty.setText(("\t+ " + item.getQtyToPrint()) + " x ");
                        holder.qty.setTextColor(mContext.getResources().getColor(R.color.colorVariantiRow, mContext.getTheme()));
                        holder.singlePrice.setText(Utils.decimalFormat(item.getSinglePrice()));
                        holder.singlePrice.setTextColor(mContext.getResources().getColor(R.color.colorVariantiRow, mContext.getTheme()));
                        holder.totale.setText(Utils.decimalFormat(item.getTotale()));
                        holder.totale.setTextColor(mContext.getResources().getColor(R.color.colorVariantiRow, mContext.getTheme()));
                        break;
                    case "C":
                        // A comment shows only its description, indented by a tab. The reset at
                        // the top of the next bind makes the hidden number views visible again.
                        holder.descrizione.setText(("\t" + item.getDescrizione()));
                        holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorCommentRow, mContext.getTheme()));
                        holder.descrizione.setTypeface(null, Typeface.ITALIC);
                        holder.qty.setVisibility(View.GONE);
                        holder.totale.setVisibility(View.GONE);
                        holder.singlePrice.setVisibility(View.GONE);
                        break;
                }
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow the list order rather than the items.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView qty;
        private final TextView singlePrice;
        private final TextView descrizione;
        private final TextView totale;
        private final LinearLayout secondRow;

        /**
         * Each holder looks up its five views once. The secondRow view is only ever hidden by this
         * adapter.
         */
        public ViewHolder(View view) {
            super(view);

            this.descrizione = view.findViewById(R.id.descrizione);
            this.qty = view.findViewById(R.id.qty);
            this.totale = view.findViewById(R.id.totale);
            this.secondRow = view.findViewById(R.id.secondRow);
            this.singlePrice = view.findViewById(R.id.singlePrice);
        }
    }
}
