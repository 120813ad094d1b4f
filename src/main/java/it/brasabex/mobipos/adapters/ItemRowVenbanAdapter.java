/*
 * Shows Venban receipts as expandable groups whose children are their VenbanRow lines, built on
 * ItemRowExpadableAdapter. Every row uses one layout that holds a receipt section and a line
 * section. Binding shows one section and hides the other, depending on whether getItem returns a
 * Venban or a VenbanRow. Receipt rows carry their position as a tag and toggle their group when
 * clicked, while line rows are styled by their type code.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class ItemRowVenbanAdapter extends ItemRowExpadableAdapter<Venban, VenbanRow, ItemRowVenbanAdapter.ViewHolder> implements View.OnClickListener {

    public ItemRowVenbanAdapter(Context context, ArrayList<ItemListExpadable<Venban, VenbanRow>> items) {
        super(context, items);
    }

    /**
     * Same toggle as in the base class: the tagged position is expanded or collapsed, and the full
     * redraw rebuilds the flattened rows.
     */
    @Override
    public void onClick(View v) {
        updateExpand((v.getTag() == null) ? 0 : (int) v.getTag());
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ItemRowVenbanAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_venban_expandible, parent, false);
        return new ItemRowVenbanAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemRowVenbanAdapter.ViewHolder holder, int position) {
        Object obj = getItem(position);
        // The visibility of both sections is set in each branch, because a recycled holder may
        // last have shown the other kind of row.
        if (obj instanceof Venban) {
            holder.llVenban.setVisibility(View.VISIBLE);
            holder.llRow.setVisibility(View.GONE);

            // Arrow up for an expanded receipt, arrow down for a collapsed one.
            holder.imgExpad.setImageDrawable(mContext.getResources().getDrawable((isExpand(position)) ? R.drawable.arrow_up : R.drawable.arrow_down, mContext.getTheme()));
            Venban venban = ((Venban) obj);
            holder.descScontrino.setText(mContext.getString(R.string.rifScontrinoFiscal,
                    venban.getNumero(),
                    venban.getData(mContext)));

            // The total is followed by the device currency symbol.
            holder.totalSco.setText(Utils.decimalFormat(venban.getTotale()) + " " + DigitUtils.currencySymbol());

            // Only the receipt section is clickable; its tag is the flattened position that
            // updateExpand maps back to a group.
            holder.llVenban.setOnClickListener(this);
            holder.llVenban.setTag(position);
        } else {
            if (obj instanceof VenbanRow) {
                holder.llVenban.setVisibility(View.GONE);
                holder.llRow.setVisibility(View.VISIBLE);

                VenbanRow row = (VenbanRow) obj;

                // Every branch sets the text, colour, typeface, size and quantity text, so a
                // recycled view keeps no style from another row type; an unknown code gets the
                // same style as "P".
                switch (row.getTipo()) {
                    case "O":
                    case "SRV":
                        holder.descRow.setText(row.getDescrizioneProdottoEcr());
                        holder.descRow.setTextColor(mContext.getResources().getColor(R.color.colorcoperti, mContext.getTheme()));
                        holder.descRow.setTypeface(null, Typeface.ITALIC);
                        holder.descRow.setTextSize(14);
                        holder.qtyRow.setText(row.getQtyToPrint() + " x ");
                        break;
                    case "I":
                        // String.format("%4s", "") yields four spaces, which indent this line's
                        // description.
                        holder.descRow.setText(String.format("%4s", "") + row.getDescrizioneProdottoEcr());
                        holder.descRow.setTextColor(mContext.getResources().getColor(R.color.colorIngreditiRow, mContext.getTheme()));
                        holder.descRow.setTypeface(null, Typeface.ITALIC);
                        holder.descRow.setTextSize(14);
                        holder.qtyRow.setText("");
                        break;
                    case "V":
                        // Unlike the other codes, this one shows getDescrizioneProdotto rather
                        // than the ECR description.
                        holder.descRow.setText(String.format("%4s", "") + row.getDescrizioneProdotto());
                        holder.descRow.setTextColor(mContext.getResources().getColor(R.color.colorVariantiRow, mContext.getTheme()));
                        holder.descRow.setTypeface(null, Typeface.ITALIC);
                        holder.descRow.setTextSize(14);
                        holder.qtyRow.setText("");
                        break;
                    case "MR":
                        // A quantity of exactly 1 is replaced by four spaces of padding instead of
                        // "1 x "; e.g. a quantity of 2 shows its print quantity followed by " x ".
                        if (row.getQty() == 1)
                            holder.qtyRow.setText(String.format("%4s", ""));
                        else
                            holder.qtyRow.setText(row.getQtyToPrint() + " x ");

                        holder.descRow.setText(row.getDescrizioneProdottoEcr());
                        holder.descRow.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                        holder.descRow.setTypeface(null, Typeface.NORMAL);
                        holder.descRow.setTextSize(15);

                        break;
                    case "C":
                        holder.descRow.setText(String.format("%4s", "") + row.getDescrizioneProdottoEcr());
                        holder.descRow.setTextColor(mContext.getResources().getColor(R.color.colorCommentRow, mContext.getTheme()));
                        holder.descRow.setTypeface(null, Typeface.ITALIC);
                        holder.descRow.setTextSize(14);
                        holder.qtyRow.setText("");
                        break;
                    case "P":
                    default:
                        holder.descRow.setTextSize(16);
                        holder.descRow.setText(row.getDescrizioneProdottoEcr());
                        holder.descRow.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                        holder.descRow.setTypeface(null, Typeface.NORMAL);
                        holder.qtyRow.setText(row.getQtyToPrint() + " x ");
                        break;
                }
            }
        }
    }

    /**
     * Holds both sections of the shared layout; binding decides which one is visible.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llVenban, llRow;
        private final TextView qtyRow, descRow, descScontrino, totalSco;
        private final ImageView imgExpad;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.llVenban = itemView.findViewById(R.id.llVenban);
            this.llRow = itemView.findViewById(R.id.llRow);
            this.qtyRow = itemView.findViewById(R.id.qtyRow);
            this.descRow = itemView.findViewById(R.id.descRow);
            this.descScontrino = itemView.findViewById(R.id.descScontrino);
            this.totalSco = itemView.findViewById(R.id.totalSco);
            this.imgExpad = itemView.findViewById(R.id.imgExpad);
        }
    }
}
