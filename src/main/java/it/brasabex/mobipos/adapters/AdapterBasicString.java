/*
 * Shows a list of items as single text rows in a RecyclerView, turning each item into text through
 * the IString mapper it is given. It keeps two list references: the full list and the list on
 * screen, and both start as the same object. filterArray replaces the on-screen list with a
 * filtered copy of the full list, and every lookup, count and bind reads the on-screen list. One
 * row can be highlighted with setSelected, and row clicks go to an optional listener with the row
 * position stored in the view tag.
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

import it.brasabex.mobipos.R;
import it.brasabex.utilslibrary.interfaces.IString;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class AdapterBasicString<T> extends RecyclerView.Adapter<AdapterBasicString<T>.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    /**
     * Turns an item into its row text; when this is null, bind leaves the row content untouched.
     */
    private final IString<T> reform;
    /**
     * List currently displayed; it is the same object as stringhe until filterArray assigns a new
     * ArrayList.
     */
    private List<T> filtered;
    /**
     * Full list that filterArray reads from and addItems appends to.
     */
    private final List<T> stringhe;

    private View.OnClickListener handler;
    /**
     * Highlighted position in the displayed list, or -1 when no row is highlighted.
     */
    private int selected;

    public AdapterBasicString(@NonNull Context mContext, @NonNull List<T> list, @NonNull IString<T> reform) {
        this(mContext, list, reform, null);
    }

    public AdapterBasicString(@NonNull Context mContext, @NonNull List<T> list, @NonNull IString<T> reform, View.OnClickListener handler) {
        this.mContext = mContext;
        this.reform = reform;
        // Both fields hold the caller's own list, so changes made to it show through until a
        // filter is applied.
        this.filtered = list;
        this.stringhe = list;
        this.handler = handler;
        selected = -1;
    }

    public void addItems(@NonNull final List<T> items) {
        // New items reach the screen while the displayed list is still this same object, or after
        // the next filterArray call.
        stringhe.addAll(items);
        notifyDataSetChanged();
    }

    public void setHandler(View.OnClickListener handler) {
        this.handler = handler;
    }

    public void setSelected(int position) {
        // Both the old and new rows are rebound, so the old highlight clears and the new one is
        // drawn; moving from 2 to 5 refreshes rows 2 and 5.
        int previous = selected;

        selected = position;

        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    public int getSelected() {
        return selected;
    }

    public T getItemSelected() {
        // Returns null when nothing is selected, because getItem rejects -1.
        return getItem(getSelected());
    }

    @NonNull
    @Override
    public AdapterBasicString<T>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.single_row_adapter, parent,false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterBasicString<T>.ViewHolder holder, int position) {

        T item = getItem(position);
        if (item != null && reform != null) {
            holder.txt.setText(reform.mapto(item));
            holder.llRow.setOnClickListener(this);
            // The tag carries the position so the click listener can tell which row was pressed.
            holder.llRow.setTag(position);
            // The colour is set on every bind, so a recycled holder does not keep a highlight it
            // had for another position.
            holder.llRow.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public T getItem(int position) {
        // Positions out of range, including -1, give null instead of throwing.
        if (filtered != null && position >= 0 && position < filtered.size())
            return filtered.get(position);
        else
            return null;
    }

    @Override
    public int getItemCount() {
        if (filtered != null)
            return filtered.size();
        else
            return 0;
    }

    @Override
    public void onClick(View v) {
        if (handler != null) {
            handler.onClick(v);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llRow;
        private final TextView txt;

        public ViewHolder(View itemView) {
            super(itemView);
            llRow = itemView.findViewById(R.id.llRow);
            txt = itemView.findViewById(R.id.singeRowText);
        }
    }

    // Filters the full list; the original list is kept so the filter can be changed later
    public void filterArray(Predicate<T> predicate) {
        // For [a, bb, c] with a predicate that keeps one-character items, positions 0 and 1 now
        // map to a and c, and the selection index then refers to this new list.
        filtered = stringhe.stream().filter(predicate).collect(Collectors.toCollection(() -> new ArrayList<T>()));
        notifyDataSetChanged();
    }

}
