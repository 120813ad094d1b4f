/*
 * Lists the rows of a Venban sale in a detail dialog, with an optional checkbox per row for
 * picking rows, and stores each pick in the VenbanRow's own checked flag. Row taps are not handled
 * here: they go to the listener passed in, with the row position as the view tag, and that
 * listener can then call updateChecked. updateChecked and selectAll change the flags and refresh
 * the list, and getChecked collects the picked rows that are not yet refunded. selectAll also
 * fills or clears each row's refund fields from the given Venban.
 */
package it.brasabex.mobipos.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class VenbanRowDettaglioAdapter extends RecyclerView.Adapter<VenbanRowDettaglioAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<VenbanRow> venbanrows;
    private final View.OnClickListener handlerCheck;
    /**
     * When false, checkboxes are hidden with GONE. When true, rows that cannot be picked use
     * INVISIBLE instead, so the columns stay aligned.
     */
    private final boolean withCheck;

    public VenbanRowDettaglioAdapter(Context c, ArrayList<VenbanRow> venbanrows, boolean withCheck, View.OnClickListener handlerCheck) {
        this.mContext = c;
        this.withCheck = withCheck;
        this.venbanrows = venbanrows;
        this.handlerCheck = handlerCheck;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        if (venbanrows != null)
            return venbanrows.size();
        return 0;
    }

    public VenbanRow getItem(int position) {
        if (position < venbanrows.size())
            return venbanrows.get(position);
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        final LayoutInflater mInflater = LayoutInflater.from(this.mContext);
        @SuppressLint("InflateParams") View mCartItemLayout = mInflater.inflate(R.layout.item_movimento_dettaglio_withcheck_dialog, viewGroup, false);
        return new ViewHolder(mCartItemLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        VenbanRow r = getItem(position);
        if (r == null)
            return;

        holder.descrizione.setText(r.getDescrizioneProdotto());
        String qtyStr = r.getQtyToPrint() + " x ";
        holder.qty.setText(qtyStr);
        // Text sizes, checkbox state and the refund label are reset first because a recycled
        // holder keeps whatever the previous row set.
        holder.descrizione.setTextSize(15);
        holder.totale.setTextSize(16);
        holder.checkBox.setChecked(false);
        holder.treso.setVisibility(View.GONE);
        holder.row.setOnClickListener(this);
        holder.row.setTag(position);

        // Only rows with a product id above 0 and a type other than RE or MN can be picked. Every
        // other row gets no usable checkbox and a row that cannot be clicked.
        if (r.getIdProdotto() > 0 && !r.getTipo().equalsIgnoreCase("RE") && !r.getTipo().equalsIgnoreCase("MN")) {

            if (r.getTipo().equalsIgnoreCase("MR")) {
                holder.qty.setText(r.getQtyToPrint() + " x ");
            } else if (r.getTipo().equalsIgnoreCase("I") ||
                    r.getTipo().equalsIgnoreCase("V")) {
                holder.qty.setText("       ");
            }

            if (r.getTipo().equalsIgnoreCase("MR") || r.getTipo().equalsIgnoreCase("I") ||
                    r.getTipo().equalsIgnoreCase("V")) {
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.NORMAL);
                holder.descrizione.setTextSize(12);
                holder.totale.setTextSize(12);
            }


            // A row with a zero total cannot be clicked. A row with refunded == 1 shows the treso
            // label in place of a checkbox.
            if (r.getTotale() == 0) {
                holder.checkBox.setVisibility(withCheck ? View.INVISIBLE : View.GONE);
                holder.row.setClickable(false);
            } else {
                if (r.getRefunded() == 1) {
                    holder.row.setClickable(false);
                    holder.checkBox.setVisibility(View.GONE);
                    holder.checkBox.setEnabled(false);
                    holder.treso.setVisibility(View.VISIBLE);
                } else {
                    holder.treso.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(withCheck ? View.VISIBLE : View.GONE);
                    holder.checkBox.setChecked(r.isChecked());
                    holder.checkBox.setEnabled(!(r.getTipo().equalsIgnoreCase("V") || r.getTipo().equalsIgnoreCase("I")
                            || r.getTipo().equalsIgnoreCase("MR")));
                    holder.row.setClickable(!(r.getTipo().equalsIgnoreCase("V") || r.getTipo().equalsIgnoreCase("I")
                            || r.getTipo().equalsIgnoreCase("MR")));

                }
            }
        } else {
            holder.checkBox.setVisibility(withCheck ? View.INVISIBLE : View.GONE);
            holder.row.setClickable(false);
        }

        // When the discounted price differs from the full price, the second row shows the discount
        // percent and qty × discounted price, rounded to the decimals of the row's price list. The
        // total then shows qty × full price, struck through. Example: qty 2, price 5.00 and
        // discounted price 4.00 show 8.00 beside a crossed-out 10.00.
        if (r.getPrezzoScontato() != r.getPrezzo()) {
            holder.discountValue.setText(Utils.decimalFormat(r.getSconto()) + " %");
            String end = Utils.customDecimalFormat(r.getQty() * r.getPrezzoScontato(), DBHandler.getInstance(mContext).getListinoById(r.getIdListino()).getDecimali()) + " " + DigitUtils.currencySymbol();
            holder.priceValue.setText(end);
            end = Utils.decimalFormat(r.getQty() * r.getPrezzo()) + " " + DigitUtils.currencySymbol();
            holder.totale.setText(end);
            holder.totale.setPaintFlags(holder.totale.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.secondRow.setVisibility(View.VISIBLE);
        } else {
            holder.secondRow.setVisibility(View.GONE);
            // Clearing the paint flags removes a strike-through left over from a recycled
            // discounted row.
            holder.totale.setPaintFlags(0);
            holder.totale.setText(Utils.decimalFormat(r.getTotale()) + " " + DigitUtils.currencySymbol());
        }

    }

    /**
     * A row counts only if it is checked and its refunded value is 0, so a row already refunded is
     * never returned even if flagged.
     */
    public ArrayList<VenbanRow> getChecked() {
        return venbanrows.stream()
                .filter(row -> row.isChecked() && row.getRefunded() == 0)
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Rows already refunded are skipped. When checked is true and venban is not null, each other
     * row gets the venban's date, number, closure and matricola as refund data, and its own id as
     * refundedVid. In every other case those fields become empty or 0, and refundedVid is 0
     * whenever checked is false.
     */
    public void selectAll(boolean checked, Venban venban) {

        String dateReso = checked && venban != null ? venban.getData() : "";
        int numeroReso = checked && venban != null ? venban.getNumero() : 0;
        int zClosureReso = checked && venban != null ? venban.getzClosure() : 0;
        String matricolaReso = checked && venban != null ? venban.getMatricola() : "";

        for (VenbanRow row : venbanrows) {
            if (row.getRefunded() == 0) {
                row.setDateReso(dateReso);
                row.setNumeroReso(numeroReso);
                row.setzClosureReso(zClosureReso);
                row.setMatricolaReso(matricolaReso);
                row.setRefundedVid(checked ? row.getId(): 0);
                row.setChecked(checked);
            }
        }

        // The whole list is redrawn because any row may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (handlerCheck != null)
            handlerCheck.onClick(view);
    }

    /**
     * Sets row p, then the run of rows right after it that belong to it. A row belongs if its
     * riferimento equals the current id, or equals p's id when p is an ME row. A following sale
     * row (isRowVendita) becomes the new current id, so its own sub-rows follow too. The walk
     * stops at the first row that matches neither. Example: p has id 10; the next row has
     * riferimento 10 and is a sale row with id 11; the one after has riferimento 11; the next has
     * riferimento 7. The first two change and the walk stops at the third.
     */
    public void updateChecked(int p, boolean isChecked) {
        VenbanRow r = getItem(p);
        r.setChecked(isChecked);
        long id = r.getId();
        long me = 0;
        if (r.getTipo().equalsIgnoreCase("ME"))
            me = r.getId();
        for (int i = p + 1; i < getItemCount(); i++) {
            VenbanRow t = getItem(i);
            if (t.getRiferimento() == id || (me > 0 && t.getRiferimento() == me)) {
                if (t.isRowVendita())
                    id = t.getId();
                t.setChecked(isChecked);
            } else break;
        }

        notifyItemChanged(p);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView descrizione;
        private final LinearLayout row;
        private final TextView qty;
        private final TextView totale;
        private final LinearLayout secondRow;
        private final TextView discountValue;
        private final TextView priceValue;
        private final CheckBox checkBox;
        private final TextView treso;

        public ViewHolder(View itemView) {
            super(itemView);

            descrizione = itemView.findViewById(R.id.descrizione);
            row = itemView.findViewById(R.id.row);
            qty = itemView.findViewById(R.id.qty);
            totale = itemView.findViewById(R.id.totale);
            secondRow = itemView.findViewById(R.id.secondRow);
            discountValue = itemView.findViewById(R.id.discountValue);
            priceValue = itemView.findViewById(R.id.priceValue);
            checkBox = itemView.findViewById(R.id.check);
            treso = itemView.findViewById(R.id.treso);
            checkBox.setVisibility(withCheck ? View.VISIBLE : View.GONE);
            // The checkbox takes no clicks itself, so a tap on it reaches the row and its click
            // listener.
            checkBox.setClickable(false);
        }
    }
}
