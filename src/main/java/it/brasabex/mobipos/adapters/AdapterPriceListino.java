/*
 * Shows the quantity-tiered prices of a PriceListino, one row per quantity threshold from
 * getFasceQta, each with its price and the currency symbol. A row click stores the selection and
 * rebinds the old and new rows, so only the selected row has the highlight colour. The view is
 * then passed to the optional handler.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.products.PriceListino;
import it.brasabex.utilslibrary.Utils;

public class AdapterPriceListino extends RecyclerView.Adapter<AdapterPriceListino.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final PriceListino listino;
    private final String formatPrice;
    /**
     * Thresholds are read once at construction; they fix the row order and count, and each one is
     * the key for its price.
     */
    private final Double[] listOfKey;

    private final View.OnClickListener handler;
    private int selected;

    public AdapterPriceListino(@NonNull Context mContext, @NonNull PriceListino listino, View.OnClickListener handler) {
        this.mContext = mContext;
        this.listino = listino;
        // Price first, then the currency symbol, with one space between them.
        this.formatPrice = "%s %s";
        this.selected = -1;
        this.listOfKey = listino.getFasceQta();
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        return listOfKey.length;
    }

    public double keyByPos(int pos) {
        if (pos >= 0 && pos < getItemCount()) {
            return this.listOfKey[pos];
        } else
            return 0;
    }

    public double getItem(int position) {
        if (position >= 0 && position < getItemCount()) {
            // The price is looked up in getPrezziFasce using the threshold at this position as the
            // key.
            return listino.getPrezziFasce().get(keyByPos(position));
        } else
            return 0;
    }

    public double getItemSelectd() {
        // With no selection, -1 is out of range, so 0 is returned.
        return getItem(selected);
    }

    @NonNull
    @Override
    public AdapterPriceListino.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_prezzo_scalare, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterPriceListino.ViewHolder holder, int position) {
        // The threshold also gives the quantity text: 5.0 prints as 5, while 2.5 goes through
        // threeDecimalFormat.
        double key = keyByPos(position);
        // The number of decimals in the price follows the listino's getDecimali setting.
        holder.txtPrice.setText(String.format(formatPrice, Utils.customDecimalFormat(getItem(position), listino.getListino().getDecimali()), DigitUtils.currencySymbol()));
        // Whole quantities are shown without decimals
        holder.txtQta.setText(key % 1 == 0 ? String.valueOf((int) key) : Utils.threeDecimalFormat(key));
        holder.llView.setTag(position);
        holder.llView.setOnClickListener(this);
        // The background is set on every bind, so recycled holders do not keep an old highlight.
        holder.llView.setBackgroundColor(mContext.getResources().getColor(selected == position ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void setSelectd(int selected) {
        int previousSelected = this.selected;
        this.selected = selected;

        notifyItemChanged(previousSelected);
        notifyItemChanged(this.selected);
    }

    @Override
    public void onClick(View v) {
        // The selection is stored before the handler runs, so getItemSelectd inside the handler
        // returns the clicked tier's price.
        setSelectd((Integer) v.getTag());
        if (handler != null)
            handler.onClick(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtQta;
        private final TextView txtPrice;
        private final LinearLayout llView;

        public ViewHolder(View itemView) {
            super(itemView);
            txtQta = itemView.findViewById(R.id.txtQta);
            txtPrice = itemView.findViewById(R.id.txtPrice);
            llView = itemView.findViewById(R.id.llView);
        }
    }

}
