package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class ContoDialogAdapter extends RecyclerView.Adapter<ContoDialogAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private final Context mContext;
    /**
     * Held by reference, not copied: updateItems clears and refills this same list, so the
     * caller's list changes with it.
     */
    private final ArrayList<MovimentoRisto> venbanList;
    private boolean isMultiSelect;
    private final View.OnClickListener handlerRow;
    private final View.OnLongClickListener handlerLongRow;

    public ContoDialogAdapter(Context mContext, ArrayList<MovimentoRisto> venbanList, boolean isMultiSelect, View.OnClickListener handlerRow, View.OnLongClickListener handlerLongRow) {
        this.mContext = mContext;
        this.venbanList = venbanList;
        this.isMultiSelect = isMultiSelect;
        this.handlerRow = handlerRow;
        this.handlerLongRow = handlerLongRow;
    }

    public void updateMultiSelect(boolean isMultiSelect) {
        this.isMultiSelect = isMultiSelect;
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return venbanList.isEmpty();
    }

    @Override
    public int getItemCount() {
        return venbanList.size();
    }

    /**
     * Returns null for any position at or past the end; a negative position still throws from
     * ArrayList.get.
     */
    public MovimentoRisto getItem(int position) {
        if (position < venbanList.size()) return venbanList.get(position);
        else return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_listview_conto, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Rows ticked through the propagation in updateCheckItem are included too, in list order.
     */
    public ArrayList<MovimentoRisto> getItemsSelected() {
        ArrayList<MovimentoRisto> items = new ArrayList<>();
        for (MovimentoRisto movimentoRisto : venbanList) {
            if (movimentoRisto.isChecked()) items.add(movimentoRisto);
        }
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MovimentoRisto item = getItem(position);
        if (item != null) {
            holder.txtDescrizione.setText(item.getDescrizioneProdottoEcr());
            if (item.getTipo().equalsIgnoreCase("V") || item.getTipo().equalsIgnoreCase("I"))
                holder.txtDescrizione.setTypeface(null, Typeface.ITALIC);
            else holder.txtDescrizione.setTypeface(null, Typeface.NORMAL);
            if (item.getTipo().equalsIgnoreCase("C")) {
                holder.txtQty.setText("");
                holder.txtPrice.setText("");
            } else {
                // %7s right-aligns the text in seven characters: a quantity printing as 2 gives "2
                // x ", padded to "   2 x ".
                holder.txtQty.setText(String.format("%7s", item.getQtyToPrint() + " x "));
                holder.txtPrice.setText(Utils.decimalFormat(item.getTotale()));
            }
            // onClick casts this stored position back to an int to find the row.
            holder.llRowConto.setTag(position);
            holder.checkItem.setChecked(item.isChecked());
            holder.checkItem.setVisibility(View.INVISIBLE);
            // Holders are recycled, so listeners left from a previous row must be cleared before
            // deciding whether this row is clickable.
            holder.llRowConto.setOnClickListener(null);
            holder.llRowConto.setOnLongClickListener(null);
            if (item.getTipo().equalsIgnoreCase("C") || item.getTipo().equalsIgnoreCase("V") || item.getTipo().equalsIgnoreCase("I") || item.getTipo().equalsIgnoreCase("MR"))
                holder.checkItem.setVisibility(View.INVISIBLE);
            else {
                // GONE frees the checkbox space outside multi-select, while the non-selectable
                // rows above keep that space with INVISIBLE.
                if (isMultiSelect) holder.checkItem.setVisibility(View.VISIBLE);
                else holder.checkItem.setVisibility(View.GONE);
                holder.llRowConto.setOnClickListener(this);
                holder.llRowConto.setOnLongClickListener(this);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtDescrizione, txtQty, txtPrice;
        private final CheckBox checkItem;
        private final LinearLayout llRowConto;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDescrizione = itemView.findViewById(R.id.descrizione);
            txtQty = itemView.findViewById(R.id.qty);
            txtPrice = itemView.findViewById(R.id.price);
            this.checkItem = itemView.findViewById(R.id.checkItem);
            this.llRowConto = itemView.findViewById(R.id.llRowConto);
        }
    }

    public void updateItems(ArrayList<MovimentoRisto> newRecords) {
        venbanList.clear();
        venbanList.addAll(newRecords);
        notifyDataSetChanged();
    }

    private void updateCheckItem(int realPos) {
        if (isMultiSelect) {
            MovimentoRisto movimentoRisto = this.getItem(realPos);
            if (movimentoRisto != null) {
                movimentoRisto.setChecked(!movimentoRisto.isChecked());
                long riferimento = movimentoRisto.getId();
                boolean checked = movimentoRisto.isChecked();
                for (int i = realPos; i < this.getItemCount(); i++) {
                    if ((this.venbanList.get(i).getTipo().equalsIgnoreCase("V") ||
                            this.venbanList.get(i).getTipo().equalsIgnoreCase("I") ||
                            this.venbanList.get(i).getTipo().equalsIgnoreCase("C")) &&
                            (riferimento == this.venbanList.get(i).getRiferimento())) {
                        this.venbanList.get(i).setChecked(checked);
                    }
                }
                // Only the clicked row is redrawn; the linked rows keep their checkbox invisible,
                // so nothing visible changes on them.
                this.notifyItemChanged(realPos);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Outside multi-select the click goes to handlerRow and updateCheckItem returns at once;
        // in multi-select the click only toggles the row.
        if (handlerRow != null && !isMultiSelect) handlerRow.onClick(view);
        updateCheckItem((int) view.getTag());
    }

    @Override
    public boolean onLongClick(View view) {
        // Without a handler this returns false, leaving the long press unconsumed.
        return handlerLongRow != null && handlerLongRow.onLongClick(view);
    }
}
