/*
 * Shows a report of categories and sub-categories as an expandable list built on
 * ItemRowExpadableAdapter, with at most one highlighted row. A row whose sub-category id is zero
 * is a category header. Headers that have sub-categories get this adapter as click listener, which
 * uses the base class's click handling, and an arrow that shows whether the header is expanded. A
 * long press stores the row's position as selected, rebinds the whole list to move the highlight,
 * and then forwards the event to the external handler.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.ItemRowExpadableAdapter;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCategorie;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFCategorieAdapter extends ItemRowExpadableAdapter<ItemRFCategorie, ItemRFCategorie, RFCategorieAdapter.ViewHolder> implements View.OnLongClickListener
{
    /**
     * A value of -1 means no row is selected, so no position matches it and every row gets the
     * transparent background.
     */
    private int selected = -1;

    private final View.OnLongClickListener handler;

    public RFCategorieAdapter(Context context, ArrayList<ItemListExpadable<ItemRFCategorie, ItemRFCategorie>> rows, View.OnLongClickListener handler) {
        super(context, rows);
        this.handler = handler;
    }

    /**
     * notifyDataSetChanged rebinds every row, which clears the old highlight and draws the new
     * one.
     */
    public void setSelected(int position) {
        this.selected = position;
        this.notifyDataSetChanged();
    }

    /**
     * Looks up the row at the stored selected position through the base class's getItem and casts
     * it to a category row.
     */
    public ItemRFCategorie getItemSelected() {
        return (ItemRFCategorie) this.getItem(this.selected);
    }

    @Override
    public RFCategorieAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_cat_rapporto_finanziario, parent, false);
        return new RFCategorieAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RFCategorieAdapter.ViewHolder holder, int position) {
        final ItemRFCategorie row = (ItemRFCategorie) this.getItem(position);
        if (row != null) {
            // Both descriptions are cleared and the arrow is hidden first because holders are
            // recycled. Without this, a sub-category row could keep a header's text or arrow.
            holder.rf_sottocatmer.setText("");
            holder.rf_catmer.setText("");
            holder.imgExpad.setVisibility(View.GONE);

            // A sub-category id of 0L marks a category header; any other id is a sub-category line
            // that shows only its own description.
            if(row.getIdSottoCat() == 0L) {
                if(row.isWithSottoCategorie()){
                    holder.llCatMer.setOnClickListener(this);
                    holder.imgExpad.setVisibility(View.VISIBLE);
                    // The arrow points up when isExpand reports the position as expanded, and down
                    // otherwise.
                    holder.imgExpad.setImageDrawable(this.mContext.getResources().getDrawable(this.isExpand(position) ? R.drawable.arrow_up : R.drawable.arrow_down, this.mContext.getTheme()));
                }

                holder.rf_catmer.setText(row.getDescrizione());
            } else {
                holder.rf_sottocatmer.setText(row.getDescrizioneSottoCat());
            }

            // A whole quantity is shown without decimals, for example 4.0 becomes "4". Any other
            // quantity is shown with three decimals in the default locale, for example 2.5 becomes
            // "2.500".
            if(row.getPezzi() % 1 == 0){
                holder.rf_scontrini.setText(String.valueOf((int) row.getPezzi()));
            } else {
                holder.rf_scontrini.setText(String.format("%.3f", row.getPezzi()));
            }

            holder.rf_valore.setText(Utils.decimalFormat(row.getTotale()));

            // Only the selected position gets the highlight colour. Every other row is set
            // transparent, which also resets recycled holders.
            holder.llCatMer.setBackgroundColor(this.mContext.getResources().getColor(this.selected == position ? R.color.selectedRow : R.color.transparent, this.mContext.getTheme()));

            holder.llCatMer.setOnLongClickListener(this);
            // The tag carries the position that onLongClick reads back.
            holder.llCatMer.setTag(position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The cast to Integer works because onBindViewHolder tags every bound row with its
        // position as an Integer.
        this.setSelected((Integer) view.getTag());

        if(this.handler != null)
            this.handler.onLongClick(view);

        // Returns false, so the long press is not reported as consumed, even though the selection
        // has changed and the handler has run.
        return false;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView rf_catmer;
        private final TextView rf_sottocatmer;
        private final TextView rf_valore;
        private final TextView rf_scontrini;
        private final LinearLayout llCatMer;
        private final ImageView imgExpad;


        public ViewHolder(View itemView) {
            super(itemView);

            this.rf_catmer = itemView.findViewById(R.id.rf_catmer);
            this.rf_sottocatmer = itemView.findViewById(R.id.rf_sottocatmer);
            this.rf_valore = itemView.findViewById(R.id.rf_valore);
            this.rf_scontrini = itemView.findViewById(R.id.rf_scontrini);
            this.llCatMer = itemView.findViewById(R.id.llCatMer);
            this.imgExpad = itemView.findViewById(R.id.imgExpad);
        }
    }
}
