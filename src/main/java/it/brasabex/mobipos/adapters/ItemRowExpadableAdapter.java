/*
 * Base for lists in which each ItemListExpadable group shows a main row and, when expanded, its
 * child rows, all flattened into one RecyclerView sequence. Subclasses inflate and bind the views
 * and use getItem, isExpand and updateExpand to map an adapter position to a group or a child. A
 * click on a tagged view toggles its group and redraws everything, because the row count changes.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.models.ItemListExpadable;

import java.util.ArrayList;

public abstract class ItemRowExpadableAdapter<T, K, Y extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<Y> implements View.OnClickListener {
    protected final Context mContext;
    protected final ArrayList<ItemListExpadable<T, K>> items;

    public ItemRowExpadableAdapter(Context context, ArrayList<ItemListExpadable<T, K>> items) {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        updateExpand((v.getTag() == null) ? 0 : (int) v.getTag());
        this.notifyDataSetChanged();
    }

    public boolean isExpand(int position) {
        int index = 0;

        // When the groups add no rows beyond their own count, positions equal group indexes and
        // the loop is skipped. Otherwise the walk counts one row per group plus its children when
        // expanded. E.g. with group A expanded with 2 children and group B collapsed, A is row 0,
        // its children are rows 1-2 and B is row 3.
        if (items.size() < getItemCount()) {
            for (ItemListExpadable<T, K> itemListExpadable : items) {
                if (index == position)
                    return itemListExpadable.isExpand();

                index++;

                if (itemListExpadable.isExpand())
                    index = index + itemListExpadable.getListOfItem().size();
            }
        }

        return items.get(position).isExpand();
    }

    public void updateExpand(int position) {
        int index = 0;

        if (items.size() < getItemCount()) {
            for (ItemListExpadable<T, K> item : items) {
                if (index == position) {
                    item.setExpand(!item.isExpand());
                    return;
                }

                index++;

                if (item.isExpand())
                    index = index + item.getListOfItem().size();
            }
        }

        items.get(position).setExpand(!items.get(position).isExpand());
    }

    /**
     * Returns a T for a main row or a K for a child row, so callers must test the type; a negative
     * position gives null.
     */
    public Object getItem(int position) {
        if (position >= 0) {
            int index = 0;
            if (items.size() < getItemCount()) {

                for (ItemListExpadable<T, K> item : items) {


                    if (index == position)
                        return item.getMainItem();

                    if (item.isExpand()) {
                        index++;
                        for (K itemr : item.getListOfItem()) {
                            if (index == position)
                                return itemr;
                            index++;
                        }
                    } else {
                        index++;
                    }
                }
            }

            return items.get(position).getMainItem();
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return items.stream().mapToInt(ItemListExpadable::getTotalRow).sum();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
