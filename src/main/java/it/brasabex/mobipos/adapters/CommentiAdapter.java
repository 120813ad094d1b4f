/*
 * Shows Commento items in a RecyclerView with a checkbox per row, backed by a full list and a
 * filtered list derived from it. filterArray passes Utils.filterItems a predicate that matches
 * descriptions containing the upper-cased search text, and that always matches personalized items
 * whatever the text. A row tap toggles the checked flag on the matching item in the full list and
 * then reapplies the last filter, so the rows refresh; addItem and removeItem reapply it the same
 * way. The delete icon appears only on personalized rows, and only when a click handler was passed
 * in.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Commento;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class CommentiAdapter extends RecyclerView.Adapter<CommentiAdapter.ViewHolder> {
    private final Context mContext;
    private final View.OnClickListener handler;
    private final ArrayList<Commento> commenti;
    /**
     * Starts as the very same list object as commenti, so until filterArray first runs, a sort or
     * change through either name affects both.
     */
    private ArrayList<Commento> filtered;
    /**
     * Last filter text, starting empty; toggle, add and remove reapply it so the user keeps the
     * same filtered view.
     */
    private CharSequence charSequence = "";

    public CommentiAdapter(Context mContext, ArrayList<Commento> commenti, View.OnClickListener handler) {
        this.mContext = mContext;
        this.commenti = commenti;
        this.filtered = commenti;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        // An empty or null filtered list reports 0.
        if (filtered == null || filtered.isEmpty())
            return 0;
        return filtered.size();
    }

    /**
     * Positions index the filtered list, not commenti, so the same position can mean a different
     * item after a filter change.
     */
    public Commento getItem(int position) {
        if (position < getItemCount())
            return filtered.get(position);
        else
            return null;
    }

    @NonNull
    @Override
    public CommentiAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_commenti, parent, false);
        return new CommentiAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentiAdapter.ViewHolder holder, int position) {
        Commento item = getItem(position);
        if (item != null) {
            holder.txtCommento.setText(item.getDescrizione());
            holder.checkBox.setChecked(item.isChecked());

            if (item.isPersonalizzato() && handler != null) {
                holder.btElimina.setVisibility(View.VISIBLE);
                holder.btElimina.setOnClickListener(handler);
                // The tag carries the adapter position so the shared handler can tell which row's
                // delete icon was tapped.
                holder.btElimina.setTag(position);
            } else
                holder.btElimina.setVisibility(View.GONE);

            //selezione checkbox
            holder.rowCommento.setTag(position);
            // The position is read from the tag when the click happens, not captured at bind time,
            // so a rebound row reports its current position.
            holder.rowCommento.setOnClickListener(v -> updateCheckItem((int) v.getTag()));
        }

    }

    public void updateCheckItem(int position) {
        // Maps a filtered position back to the full list through indexOf, which matches by equals;
        // if two equal items exist, the first one in commenti is toggled.
        int arrayPosition = commenti.indexOf(filtered.get(position));
        commenti.get(arrayPosition).setChecked(!commenti.get(arrayPosition).isChecked());
        filterArray(charSequence);
    }

    public void filterArray(CharSequence charSequence) {
        this.charSequence = charSequence;
        // Only the search text is upper-cased, and descriptions are compared as stored, so typing
        // "ven" searches for "VEN". Personalized items pass whatever the text is.
        filtered = Utils.filterItems(commenti, commento -> commento.getDescrizione().contains(this.charSequence.toString().toUpperCase(Locale.getDefault())) || commento.isPersonalizzato());
        notifyDataSetChanged();
    }

    public void sortArray(Comparator<Commento> comparator) {
        // Both lists are sorted because after a filter they are separate objects; before the first
        // filter they are one list, sorted twice.
        filtered.sort(comparator);
        commenti.sort(comparator);
        notifyDataSetChanged();
    }

    public ArrayList<Commento> getCheckItems() {
        // Reads the full list, so checked items hidden by the current filter are still returned.
        return Utils.filterItems(commenti, Commento::isChecked);
    }

    public void addItem(Commento c) {
        commenti.add(c);
        filterArray(charSequence);
    }

    public void removeItem(Commento c) {
        commenti.remove(c);
        filterArray(charSequence);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtCommento;
        private final CheckBox checkBox;
        private final ImageView btElimina;
        private final LinearLayout rowCommento;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtCommento = itemView.findViewById(R.id.txtCommento);
            checkBox = itemView.findViewById(R.id.chkCommento);
            btElimina = itemView.findViewById(R.id.btEliminaPersonallizate);
            rowCommento = itemView.findViewById(R.id.rowCommento);
        }
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position, so ids change whenever filtering or sorting moves
        // items.
        return position;
    }
}
