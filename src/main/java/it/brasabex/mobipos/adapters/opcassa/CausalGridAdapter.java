/*
 * Shows Causale entries as a grid of text cells and remembers which one was tapped. Each bound
 * cell carries its position as a tag and sends clicks to the adapter. The adapter stores that
 * position in lastClick, then forwards the view to the listener given at construction. Callers
 * read the tapped entry back with getLastClick. The list passed to the constructor is held and
 * refilled in place by setItems.
 */
package it.brasabex.mobipos.adapters.opcassa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Causale;

import java.util.ArrayList;

public class CausalGridAdapter extends RecyclerView.Adapter<CausalGridAdapter.ViewHolder> implements View.OnClickListener{

    private final ArrayList<Causale> causali;
    private final View.OnClickListener handler;
    /**
     * Position of the last tapped cell. It is -1 until a click is recorded, and it indexes causali
     * as it stood when the cell was bound.
     */
    private int lastClick;
    private final Context mContext;


    public CausalGridAdapter(Context c, ArrayList<Causale> causali, View.OnClickListener listener) {
        mContext = c;

        this.causali = causali;
        this.handler = listener;

        lastClick = -1;
    }

    @Override
    public int getItemCount() {
        return causali.size();
    }

    /**
     * Clears and refills the same list instance the constructor received, so the caller's list
     * changes too, then redraws every cell.
     */
    public void setItems(ArrayList<Causale> items) {
        causali.clear();
        causali.addAll(items);
        this.notifyDataSetChanged();
    }

    public Causale getItem(int pos) {
        // Only the upper bound is checked, so a position at or past the end gives null.
        return pos < causali.size() ? causali.get(pos) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.item_causale_grid, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Causale item = getItem(position);

        if (item != null && holder != null) {

            // This position tag is what onClick reads back to set lastClick.
            holder.llCausale.setTag(position);
            holder.llCausale.setOnClickListener(this);

            holder.txtCausale.setText(item.getDescrizione());

        }
    }

    public Causale getLastClick(){
        return getItem(lastClick);
    }

    @Override
    public void onClick(View view) {
        // Stored before the handler runs, so a handler that calls getLastClick sees this click.
        lastClick = (Integer) view.getTag();
        if (handler != null)
            handler.onClick(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtCausale;
        private final LinearLayout llCausale;

        public ViewHolder(View v) {
            super(v);

            txtCausale = v.findViewById(R.id.txtCausale);
            llCausale = v.findViewById(R.id.llCausale);
        }

    }
}
