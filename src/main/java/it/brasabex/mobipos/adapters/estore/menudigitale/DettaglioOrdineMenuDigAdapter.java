package it.brasabex.mobipos.adapters.estore.menudigitale;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.estore.DettaglioOrdineItemDialog;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class DettaglioOrdineMenuDigAdapter extends RecyclerView.Adapter<DettaglioOrdineMenuDigAdapter.ViewHolder> {

    private final Context                             mContext;
    /**
     * Held by reference, not copied; getItemCount and getItem read the caller's list directly.
     */
    private final ArrayList<DettaglioOrdineItemDialog> items;


    public DettaglioOrdineMenuDigAdapter(final Context context, final ArrayList<DettaglioOrdineItemDialog> items) {
        this.mContext = context;
        this.items    = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public DettaglioOrdineItemDialog getItem(final int index) {
        // Returns null for an index at or past the end, and onBindViewHolder then binds nothing
        // for that position.
        if (index < items.size()) {
            return items.get(index);
        }

        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // Uses the same row layout as OrderDeliverectDetailItemAdapter; here only secondRow of its
        // remark area is touched, and it is always hidden.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.listview_ordine_deliverect_row, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final DettaglioOrdineMenuDigAdapter.ViewHolder holder, final int position) {
        final DettaglioOrdineItemDialog element = getItem(position);
        if (element != null && holder != null) {
            try {
                // These resets come before the switch because the I, V and C cases change colours
                // and visibility, and a recycled holder would otherwise carry them into a P, ME or
                // MR row.
                holder.secondRow.setVisibility(View.GONE);
                holder.qty.setVisibility(View.VISIBLE);
                holder.totale.setVisibility(View.VISIBLE);
                holder.singlePrice.setVisibility(View.VISIBLE);

                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.qty.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.singlePrice.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.totale.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));

                // Only ME, P, I, V, C and MR are handled; any other type gets only the resets
                // above and keeps the texts the holder last showed.
                switch (element.getTipo()) {
                    case "ME":
                    case "P":
                        holder.descrizione.setText(element.getDescrizione());
                        holder.qty.setText(String.format("%s x ", element.getQtyToPrint()));
                        holder.singlePrice.setText(Utils.decimalFormat(element.getSinglePrice()));
                        holder.totale.setText(Utils.decimalFormat(element.getTotale()));
                        break;
                    case "I":
                        holder.descrizione.setText(element.getDescrizione());
                        holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorIngreditiRow, mContext.getTheme()));

                        // The empty string padded to width 4 adds four spaces before a minus, so a
                        // quantity of 1 gives "    -1 x".
                        holder.qty.setText(String.format("%4s-%s x", "", element.getQtyToPrint()));
                        holder.qty.setTextColor(mContext.getResources().getColor(R.color.colorIngreditiRow, mContext.getTheme()));

                        holder.singlePrice.setText(Utils.decimalFormat(element.getSinglePrice()));
                        holder.singlePrice.setTextColor(mContext.getResources().getColor(R.color.colorIngreditiRow, mContext.getTheme()));

                        holder.totale.setText(Utils.decimalFormat(element.getTotale()));
                        holder.totale.setTextColor(mContext.getResources().getColor(R.color.colorIngreditiRow, mContext.getTheme()));
                        break;
                    case "V":
                        holder.descrizione.setText(element.getDescrizione());
                        holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorVariantiRow, mContext.getTheme()));

                        // Same padding with a plus, so a quantity of 2 gives "    +2 x".
                        holder.qty.setText(String.format("%4s+%s x", "", element.getQtyToPrint()));
                        holder.qty.setTextColor(mContext.getResources().getColor(R.color.colorVariantiRow, mContext.getTheme()));

                        holder.singlePrice.setText(Utils.decimalFormat(element.getSinglePrice()));
                        holder.singlePrice.setTextColor(mContext.getResources().getColor(R.color.colorVariantiRow, mContext.getTheme()));

                        holder.totale.setText(Utils.decimalFormat(element.getTotale()));
                        holder.totale.setTextColor(mContext.getResources().getColor(R.color.colorVariantiRow, mContext.getTheme()));
                        break;
                    case "C":
                        // Comment lines show only their text, indented by four spaces and in
                        // italic, and the three calls below hide the quantity, unit price and
                        // total.
                        holder.descrizione.setText(String.format("%4s%s ", "", element.getDescrizione()));
                        holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorCommentRow, mContext.getTheme()));
                        holder.descrizione.setTypeface(null, Typeface.ITALIC);

                        holder.qty.setVisibility(View.GONE);
                        holder.totale.setVisibility(View.GONE);
                        holder.singlePrice.setVisibility(View.GONE);
                        break;
                    case "MR":
                        // Here the description, not the quantity, is indented, and it is marked
                        // with an asterisk, giving "    *" followed by the description and a
                        // space.
                        holder.descrizione.setText(String.format("%4s*%s ", "", element.getDescrizione()));
                        holder.qty.setText(String.format("%s x ", element.getQtyToPrint()));
                        holder.singlePrice.setText(Utils.decimalFormat(element.getSinglePrice()));
                        holder.totale.setText(Utils.decimalFormat(element.getTotale()));
                        break;
                }
            } catch (Exception ex) {
                // Logging instead of rethrowing keeps one failing line from stopping the whole
                // list; the row may then be only partly styled.
                DebugLogger.getInstance().writeException(ex);
            }
        }


    }

    /**
     * Looks up the five views this adapter uses once per inflated row, so each bind reuses them.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView       descrizione;
        private final TextView       qty;
        private final TextView       totale;
        private final LinearLayout   secondRow;
        private final TextView       singlePrice;

        public ViewHolder(View itemView) {
            super(itemView);
            descrizione = itemView.findViewById(R.id.descrizione);
            qty         = itemView.findViewById(R.id.qty);
            totale      = itemView.findViewById(R.id.totale);
            secondRow   = itemView.findViewById(R.id.secondRow);
            singlePrice = itemView.findViewById(R.id.singlePrice);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so a line's id changes when lines are inserted or
        // removed before it.
        return position;
    }
}
