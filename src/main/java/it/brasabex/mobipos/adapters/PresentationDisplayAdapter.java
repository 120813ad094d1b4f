/*
 * Renders sale rows as a two-part list item. The first line holds quantity, description and total;
 * a collapsible second row holds the discount percentage, the discounted price and a label.
 * onBindViewHolder chooses the layout from the row's getTipo code and its prices. Holders are
 * recycled, so each bind first restores visibility, then sets fonts, paint flags and the second
 * row's height again, keeping values from an earlier row out. setItems swaps the whole list and
 * redraws everything.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class PresentationDisplayAdapter extends RecyclerView.Adapter<PresentationDisplayAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * Not final so setItems can replace it; the adapter reads the caller's list directly.
     */
    private ArrayList<? extends RigaVenditaAbstract> venbanRows;

    public PresentationDisplayAdapter(Context c, ArrayList<? extends RigaVenditaAbstract> venbanRows) {
        mContext = c;
        this.venbanRows = venbanRows;
    }

    @Override
    public int getItemCount() {
        return venbanRows.size();
    }

    /**
     * Checks both bounds, so onBindViewHolder can test for null instead of catching.
     */
    public RigaVenditaAbstract getItem(int i) {
        if (i >= 0 && i < venbanRows.size()) return venbanRows.get(i);
        return null;
    }

    /**
     * notifyDataSetChanged rebinds all rows, since no per-row difference is computed.
     */
    public void setItems(ArrayList<? extends RigaVenditaAbstract> items) {
        this.venbanRows = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.presentation_display_listview_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RigaVenditaAbstract riga = getItem(position);
        if (riga != null && holder != null) {
            // RIGA DESCRIZIONE
            if (riga.getTipo().equalsIgnoreCase("V") || riga.getTipo().equalsIgnoreCase("I")) {
                holder.descrizione.setText("    " + riga.getDescrizioneProdotto());
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.qty.setText("");
            } else {
                if (riga.getTipo().equalsIgnoreCase("C")) {
                    holder.descrizione.setText("    " + riga.getDescrizioneProdotto());
                    holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    holder.descrizione.setTypeface(null, Typeface.ITALIC);
                    holder.qty.setText("");
                } else if (riga.getTipo().equalsIgnoreCase("O")){
                    holder.descrizione.setText(riga.getDescrizioneProdotto());
                    holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    holder.descrizione.setTypeface(null, Typeface.ITALIC);
                    holder.qty.setText(riga.getQtyToPrint() + " x ");
                } else if(riga.getTipo().equalsIgnoreCase("MR")) {
                    holder.qty.setText("       ");
                    holder.descrizione.setText(riga.getDescrizioneProdotto());
                    holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    holder.descrizione.setTypeface(null, Typeface.NORMAL);
                    holder.descrizione.setTextSize(16);
                    holder.totale.setTextSize(16);
                } else {
                    holder.descrizione.setText(riga.getDescrizioneProdotto());
                    holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
                    holder.descrizione.setTypeface(null, Typeface.NORMAL);
                    holder.qty.setText(riga.getQtyToPrint() + " x ");
                }
            }

            // Setto a visible
            holder.totale.setVisibility(View.VISIBLE);
            holder.priceValue.setVisibility(View.VISIBLE);
            holder.lblSconto.setVisibility(View.VISIBLE);
            holder.discountValue.setVisibility(View.VISIBLE);

            //CASO RIGA CON PREZZO 0
            if (riga.getPrezzo() == 0.0) {
                // A zero price hides price, label, discount and total, and collapses the second
                // row to zero height. The discount block below can still set that height again
                // when the discounted price differs from zero.
                holder.totale.setVisibility(View.GONE);
                holder.priceValue.setVisibility(View.GONE);
                holder.lblSconto.setVisibility(View.GONE);
                LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0);
                holder.secondRow.setLayoutParams(llparams);
                holder.discountValue.setVisibility(View.GONE);
            }

            //CASO CON SCONTO
            if (riga.getPrezzoScontato() != riga.getPrezzo()) {
                // Any difference between discounted and list price, compared exactly as doubles,
                // shows the second row at full height. For qty 2, price 5 and discounted price 4,
                // priceValue shows 8 and totale shows 10 struck through, each followed by the
                // currency symbol.
                LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                holder.discountValue.setText(Utils.decimalFormat(riga.getSconto()) + " %");
                holder.priceValue.setText(Utils.decimalFormat((riga.getQty() * riga.getPrezzoScontato())) + " " + DigitUtils.currencySymbol());
                holder.totale.setText(Utils.decimalFormat((riga.getQty() * riga.getPrezzo())) + " " + DigitUtils.currencySymbol());
                // PR rows label the discount with the promo string, all others with the sconto
                // string.
                if (riga.getTipo().equalsIgnoreCase("PR")) {
                    holder.lblSconto.setText(R.string.promo);
                } else {
                    holder.lblSconto.setText(R.string.sconto);
                }
                // ORs in the strike flag so the view's other paint flags survive.
                holder.totale.setPaintFlags(holder.totale.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.secondRow.setLayoutParams(llparams);
            }
            //CASO SENZA SCONTO
            else {
                // Without a discount the second row collapses to zero height.
                LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0);
                holder.secondRow.setLayoutParams(llparams);
                // Clearing every paint flag removes a strike-through left by a recycled discounted
                // row.
                holder.totale.setPaintFlags(0);
                // C rows show no total; others show getTotale formatted with the currency symbol.
                if (riga.getTipo().equalsIgnoreCase("C")) {
                    holder.totale.setText("");
                } else {
                    holder.totale.setText(Utils.decimalFormat((riga.getTotale())) + " " + DigitUtils.currencySymbol());
                }
            }
        }
    }

    /**
     * Ids equal positions and so are not stable across list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView descrizione;
        private final TextView qty;
        private final TextView totale;
        private final LinearLayout secondRow;
        private final TextView discountValue;
        private final TextView priceValue;
        private final TextView lblSconto;

        public ViewHolder(View v) {
            super(v);
            this.descrizione = (TextView) v.findViewById(R.id.descrizione);
            // Each text view starts with the default typeface; onBindViewHolder then applies
            // italic or normal per row type.
            this.descrizione.setTypeface(null);
            this.qty = (TextView) v.findViewById(R.id.qty);
            this.qty.setTypeface(null);
            this.totale = (TextView) v.findViewById(R.id.totale);
            this.totale.setTypeface(null);
            this.secondRow = (LinearLayout) v.findViewById(R.id.secondRow);
            this.discountValue = (TextView) v.findViewById(R.id.discountValue);
            this.discountValue.setTypeface(null);
            this.priceValue = (TextView) v.findViewById(R.id.priceValue);
            this.priceValue.setTypeface(null);
            this.lblSconto = (TextView) v.findViewById(R.id.lblSconto);
            this.lblSconto.setTypeface(null);
        }
    }
}
