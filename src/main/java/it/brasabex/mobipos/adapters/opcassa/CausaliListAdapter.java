/*
 * Lists Causale entries in rows that have delete and edit buttons, and tracks one selected row.
 * Every bound row, edit button and delete button carries its adapter position as a tag and sends
 * clicks to onClick. onClick marks the old selection changed, records the tapped position,
 * forwards the view to the listener, then marks the new selection changed. Callers use getSelected
 * or getItemSelected to learn which entry a click refers to, and deleteItemSelected or updateItem
 * to change it. The list given to the constructor is the one read and edited throughout.
 */
package it.brasabex.mobipos.adapters.opcassa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Causale;

import java.util.ArrayList;

public class CausaliListAdapter
    extends RecyclerView.Adapter<CausaliListAdapter.ViewHolder>
    implements View.OnClickListener {

    private final ArrayList<Causale> item;
    private final Context mContext;
    private final View.OnClickListener mListner;
    /**
     * Index of the tapped row; -1 means none, and setItems resets it to -1.
     */
    private int selected = -1;

    public CausaliListAdapter(Context c, ArrayList<Causale> item, View.OnClickListener mListner) {
        mContext = c;
        this.mListner = mListner;

        this.item = item;
    }

    /**
     * The index is looked up before removal because notifyItemRemoved needs the old position;
     * indexOf and remove both match by equals.
     */
    public void removeItem(Causale toRemove) {
        int pos = item.indexOf(toRemove);
        item.remove(toRemove);

        notifyItemRemoved(pos);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_causali, parent, false);
        return new ViewHolder(v);
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public ArrayList<Causale> getItems(){
        return this.item;
    }

    public Causale getItem(int pos) {
        return pos < getItemCount() ? item.get(pos) : null;
    }

    /**
     * Refills the shared list in place and clears the selection, because old positions no longer
     * point at the same entries.
     */
    public void setItems(ArrayList<Causale> items) {
        item.clear();
        item.addAll(items);
        selected = -1;

        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Causale tx = getItem(position);

        // All three views carry the same position tag, so the tag tells which row was tapped but
        // not which control.
        holder.delete.setOnClickListener(this);
        holder.btEdit.setOnClickListener(this);
        holder.ll.setOnClickListener(this);

        holder.ll.setTag(position);
        holder.btEdit.setTag(position);
        holder.delete.setTag(position);

        if (tx != null) {
            holder.descrizione.setText(tx.getDescrizione());
            holder.type.setText(tx.getTypeTraduce(mContext));

            // The pagaPrelievo text is shown only when the type equals "PRL", ignoring case.
            // INVISIBLE rather than GONE keeps its space in the layout.
            holder.pagaPrelievo.setVisibility(tx.getType().equalsIgnoreCase("PRL") ? View.VISIBLE : View.INVISIBLE);
            holder.pagaPrelievo.setText(tx.isPagaPrelievo() ? R.string.yes : R.string.no);
        }
    }

    @Override
    public void onClick(View view) {
        // The previous row is marked changed before selected moves and the new row after, so both
        // rows are rebound.
        notifyItemChanged(selected);

        setSelected((Integer) view.getTag());

        // The listener runs after selected is set, so it can call getItemSelected for this click.
        if (mListner != null)
            mListner.onClick(view);

        notifyItemChanged(selected);
    }

    public int getSelected(){
        // Returns -1 when the stored index is out of range, for example after removals have shrunk
        // the list below it.
        return (selected >= 0 && selected < getItemCount()) ? selected : -1;
    }

    public Causale getItemSelected(){
        // Both bounds are checked, so with selected at -1 this returns null.
        return (selected >= 0 && selected < getItemCount()) ? item.get(selected) : null;
    }

    public void deleteItemSelected(){
        if (selected < getItemCount()) {
            // Removal goes through removeItem, which also notifies the view of the removed
            // position.
            removeItem(getItemSelected());
        }
    }

    /**
     * Replaces the entry at index by removing it and inserting at the same position. No
     * notification is sent, so this method does not redraw the row.
     */
    public void updateItem(Causale updated, int index) {

        if (index >= 0 && index < getItemCount())
            item.remove(index);
        item.add(index, updated);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView descrizione;
        private final TextView pagaPrelievo;
        private final TextView type;

        private final ImageButton delete;
        private final ImageButton btEdit;
        private final LinearLayout ll;

        public ViewHolder(View v) {
            super(v);

            this.ll = v.findViewById(R.id.lltc);
            this.descrizione = v.findViewById(R.id.descrizione);
            this.pagaPrelievo = v.findViewById(R.id.pagaPrelievo);
            this.type = v.findViewById(R.id.type);

            this.delete = v.findViewById(R.id.btElimina);
            this.btEdit = v.findViewById(R.id.btEdit);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list; getItem relies on pos < count, so with an
        // empty list every lookup returns null.
        return (this.item != null && !this.item.isEmpty()) ? this.item.size() : 0;
    }
}
