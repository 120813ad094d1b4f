/*
 * Binds order detail lines into rows inflated from one row layout for a RecyclerView. For each
 * row, onBindViewHolder first hides the remark area, then fills description, quantity, unit price
 * and total according to the line's type, and shows the remark area again only when the line
 * carries a remark. The list is held by reference, so changes made by the caller appear once the
 * caller notifies the adapter. Any exception during binding is logged and the row keeps whatever
 * it already showed.
 */
package it.brasabex.mobipos.adapters.estore.deliverect;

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

import org.apache.commons.lang3.StringUtils;

public class OrderDeliverectDetailItemAdapter extends RecyclerView.Adapter<OrderDeliverectDetailItemAdapter.ViewHolder> {

    private final Context                             mContext;
    /**
     * Held by reference, not copied; getItemCount and getItem read the caller's list directly.
     */
    private final ArrayList<DettaglioOrdineItemDialog> items;


    public OrderDeliverectDetailItemAdapter(final Context context, final ArrayList<DettaglioOrdineItemDialog> items) {
        this.mContext = context;
        this.items    = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for an index at or past the end, and onBindViewHolder then binds nothing for
     * that position.
     */
    public DettaglioOrdineItemDialog getItem(final int index) {
        if (index < items.size()) {
            return items.get(index);
        }

        return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.listview_ordine_deliverect_row, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final OrderDeliverectDetailItemAdapter.ViewHolder holder, final int position) {
        final DettaglioOrdineItemDialog element = getItem(position);

        if (element != null && holder != null) {
            try {
                // Both remark views start hidden on every bind so a recycled holder never keeps
                // the remark of an earlier line; the check after the switch shows them again only
                // when needed.
                holder.lblSconto.setVisibility(View.GONE);
                holder.secondRow.setVisibility(View.GONE);

                // Only the types P, MR and V are filled in here; any other value leaves the four
                // fields as the holder last had them.
                switch (element.getTipo()) {
                    case "P":
                    case "MR":
                        holder.descrizione.setText(element.getDescrizione());
                        // A line with product type 3 shows only its description, in bold, and the
                        // three visibility calls below hide its quantity, unit price and total.
                        holder.descrizione.setTypeface(null, element.getProductType() == 3 ? Typeface.BOLD : Typeface.NORMAL);
                        // For a quantity of 2 this gives "2 x ".
                        holder.qty.setText(String.format("%s x ", element.getQtyToPrint()));
                        holder.singlePrice.setText(Utils.decimalFormat(element.getSinglePrice()));
                        holder.totale.setText(Utils.decimalFormat(element.getTotale()));

                        holder.qty.setVisibility(element.getProductType() == 3 ? View.GONE : View.VISIBLE);
                        holder.singlePrice.setVisibility(element.getProductType() == 3 ? View.GONE : View.VISIBLE);
                        holder.totale.setVisibility(element.getProductType() == 3 ? View.GONE : View.VISIBLE);
                        break;
                    case "V":
                        holder.descrizione.setText(element.getDescrizione());
                        // The empty string padded to width 4 adds four leading spaces, so a
                        // quantity of 2 gives "    2 x ".
                        holder.qty.setText(String.format("%4s%s x ", "", element.getQtyToPrint()));
                        holder.singlePrice.setText(Utils.decimalFormat(element.getSinglePrice()));
                        holder.totale.setText(Utils.decimalFormat(element.getTotale()));
                        // V rows reset typeface and the visibility of qty, price and total, so
                        // nothing is kept from a recycled P or MR row of type 3.
                        holder.descrizione.setTypeface(null, Typeface.NORMAL);
                        holder.qty.setVisibility(View.VISIBLE);
                        holder.singlePrice.setVisibility(View.VISIBLE);
                        holder.totale.setVisibility(View.VISIBLE);
                        break;
                }
                // StringUtils.isEmpty treats null and "" alike, so only a remark with at least one
                // character opens the second row.
                if (!StringUtils.isEmpty(element.getRemark())) {
                    holder.lblSconto.setText(element.getRemark());
                    holder.secondRow.setVisibility(View.VISIBLE);
                    holder.lblSconto.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                // Logging instead of rethrowing keeps one failing line from stopping the whole
                // list; the row may then be only partly filled.
                DebugLogger.getInstance().writeException(ex);
            }
        }

    }

    /**
     * Looks up the six views once per inflated row so each later bind reuses them without
     * searching the layout.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView       descrizione;
        private final TextView       qty;
        private final TextView       totale;
        private final LinearLayout   secondRow;
        private final TextView       singlePrice;
        private final TextView       lblSconto;

        public ViewHolder(View itemView) {
            super(itemView);
            descrizione = itemView.findViewById(R.id.descrizione);
            qty         = itemView.findViewById(R.id.qty);
            totale      = itemView.findViewById(R.id.totale);
            secondRow   = itemView.findViewById(R.id.secondRow);
            singlePrice = itemView.findViewById(R.id.singlePrice);
            lblSconto   = itemView.findViewById(R.id.lblSconto);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an item's id changes when lines are inserted or
        // removed before it.
        return position;
    }
}
