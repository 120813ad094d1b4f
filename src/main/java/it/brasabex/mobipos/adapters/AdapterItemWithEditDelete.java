/*
 * Generic list adapter whose rows each show a description plus delete and edit buttons, with
 * optional row selection. Three flags set which buttons are visible and whether tapping the row
 * itself selects it. Every click, from the row or either button, goes through onClick. onClick
 * stores the clicked position as selected and then passes the view to the optional listener, which
 * can tell the source by the view and read the position from its tag. Row text is filled only for
 * VenditaVoceGenerica and Causale items.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Causale;
import it.brasabex.mobipos.models.vendite.VenditaVoceGenerica;

import java.util.ArrayList;

public class AdapterItemWithEditDelete<T> extends RecyclerView.Adapter<AdapterItemWithEditDelete<T>.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    /**
     * Gets every row and button click after the selection has been updated; may be null.
     */
    private final View.OnClickListener mListner;
    private final ArrayList<T> item;
    /**
     * Position of the last click, -1 at the start; getSelected and getItemSelected report -1 or
     * null whenever it falls outside the list.
     */
    private int selected = -1;
    private boolean withDelete;
    private boolean withModifica;
    private boolean withSelect;

    public AdapterItemWithEditDelete(Context mContext, ArrayList<T> item, View.OnClickListener mListner, boolean withDelete, boolean withModifica, boolean withSelect) {
        this.mContext = mContext;
        this.mListner = mListner;
        this.item = item;
        this.withDelete = withDelete;
        this.withModifica = withModifica;
        this.withSelect = withSelect;
    }

    public AdapterItemWithEditDelete(Context mContext, ArrayList<T> item, View.OnClickListener mListner) {
        // The two shorter constructors turn on all three features.
        this(mContext, item, mListner, true, true, true);
    }

    public AdapterItemWithEditDelete(Context mContext, ArrayList<T> item) {
        this(mContext, item, null, true, true, true);
    }

    public void removeItem(T item) {
        // Position is taken before removal because notifyItemRemoved needs the index the row had.
        // The rows below are rebound too, so their position tags follow the shift.
        int pos = this.item.indexOf(item);
        this.item.remove(item);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, getItemCount() - pos);
    }

    @NonNull
    @Override
    public AdapterItemWithEditDelete<T>.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_professioni, parent,false);
        return new ViewHolder(itemView);
    }

    public void setSelected(int position) {
        // Only stores the position; no row is refreshed here, so the highlight changes on the next
        // bind.
        this.selected = position;
    }

    public ArrayList<T> getItems() {
        // Returns the backing list itself, so changes made through it are seen by the adapter.
        return item;
    }

    public T getItem(int position) {
        // Expects a non-negative position; any position at or past the end returns null.
        if (position < getItemCount()) {
            return item.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterItemWithEditDelete<T>.ViewHolder holder, int position) {
        T item = getItem(position);
        // Visibility is set on every bind because holders are recycled between rows.
        holder.delete.setVisibility(withDelete ? View.VISIBLE : View.GONE);
        holder.modifica.setVisibility(withModifica ? View.VISIBLE : View.GONE);

        // With selection off, the row gets no listener and no background change, so only the
        // buttons react to taps.
        if (withSelect) {
            holder.ll.setOnClickListener(this);
            holder.ll.setBackgroundColor(mContext.getResources().getColor(this.selected == position ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
        }

        // The buttons are wired whatever withSelect is, so pressing one also records its row as
        // selected.
        holder.delete.setOnClickListener(this);
        holder.modifica.setOnClickListener(this);

        // All three views carry the same position tag, so onClick can find the row whichever view
        // was pressed.
        holder.ll.setTag(position);
        holder.delete.setTag(position);
        holder.modifica.setTag(position);

        //Manage text of all item
        holder.descrizione.setText("");
        // The text was cleared just above, so a recycled holder shows nothing for a null item or
        // any other type.
        if (item != null) {
            if (item instanceof VenditaVoceGenerica)
                holder.descrizione.setText(((VenditaVoceGenerica) item).getVoceGenerica());
            else if (item instanceof Causale) {
                Causale c = (Causale) item;
                // Causale rows show the description followed by the translated type in brackets.
                holder.descrizione.setText(c.getDescrizione() + " (" + c.getTypeTraduce(mContext) + ")");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The old row is refreshed before the field changes and the new row after the listener
        // runs. With 1 selected and a click on row 3, rows 1 and 3 are rebound, and the listener
        // already sees 3 through getSelected.
        notifyItemChanged(selected);
        setSelected((Integer) v.getTag());
        if (mListner != null) {
            mListner.onClick(v);
        }
        notifyItemChanged(selected);
    }

    public int getSelected() {
        if (selected >= 0 && selected < getItemCount())
            return selected;
        else
            return -1;
    }

    public T getItemSelected() {
        if (selected >= 0 && selected < getItemCount()) {
            return item.get(selected);
        } else
            return null;
    }

    public void deleteItemSelected() {
        if (selected >= 0 && selected < getItemCount())
            removeItem(getItemSelected());
    }

    /**
     * Replaces the item at pos; when pos equals the size, the item is appended. No change is
     * notified, so the caller must refresh the list.
     */
    public void updateItem(T t, int pos) {
        if (pos >= 0 && pos < getItemCount()) {
            item.remove(pos);
        }
        item.add(pos, t);
    }

    @Override
    public int getItemCount() {
        // An empty or null list reports 0.
        if (item != null && !item.isEmpty()) {
            return item.size();
        } else {
            return 0;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll;
        private final TextView descrizione;
        private final ImageButton delete;
        private final ImageButton modifica;

        public ViewHolder(View view) {
            super(view);
            ll = view.findViewById(R.id.lltc);
            descrizione = view.findViewById(R.id.descrizione);
            delete = view.findViewById(R.id.btElimina);
            modifica = view.findViewById(R.id.btModifica);
        }
    }
}
