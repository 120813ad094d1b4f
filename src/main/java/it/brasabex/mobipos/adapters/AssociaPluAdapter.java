/*
 * Keeps a list of PLU keys, each shown on a card with its description and PLU code, with the card
 * colour marking the single selected key. A long press selects the key and then hands the event to
 * the listener set through setHandler, returning its result. The selected key can then be linked
 * to a product with updateSelected or reset to its default values. creaTasti grows or shrinks the
 * list to a requested count, and resetTasti unlinks every key; all of these change the caller's
 * list in place.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.bilance.TastoPlu;
import it.brasabex.mobipos.models.products.Prodotto;

import java.util.ArrayList;
import java.util.Locale;

public class AssociaPluAdapter extends RecyclerView.Adapter<AssociaPluAdapter.AssociaPluViewHolder> implements View.OnLongClickListener {
    private final Context mContext;
    private final ArrayList<TastoPlu> tastiPlu;
    /**
     * Optional; while it is null, onLongClick reports the long press as not consumed.
     */
    private View.OnLongClickListener handler = null;
    /**
     * Index of the selected key, or -1 when none.
     */
    private int selected;

    public AssociaPluAdapter(Context context, ArrayList<TastoPlu> tastoPlus) {
        this.mContext = context;
        this.selected = -1;
        this.tastiPlu = tastoPlus;
    }

    @NonNull
    @Override
    public AssociaPluViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_associa_plu, parent, false);
        return new AssociaPluViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AssociaPluViewHolder holder, int position) {
        TastoPlu tastoPlu = getItem(position);
        if (tastoPlu != null) {
            // The position is stored as a tag so onLongClick can find the pressed key.
            holder.cardView.setTag(position);
            holder.textDesc.setTag(position);
            holder.cardView.setOnLongClickListener(this);
            holder.textDesc.setText(tastoPlu.getDescrizione());
            holder.textPlu.setText(tastoPlu.getPlu());
            // The colour is set on every bind so a recycled card does not keep a stale highlight.
            holder.cardView.setCardBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectedRow : R.color.WhiteSmoke, mContext.getTheme()));
        }
    }

    public TastoPlu getItem(int position) {
        if (tastiPlu != null && position >= 0 && position < tastiPlu.size())
            return tastiPlu.get(position);
        else
            return null;
    }

    public TastoPlu getItemSelected() {
        return getItem(getSelected());
    }

    @Override
    public int getItemCount() {
        return tastiPlu.size();
    }

    public void setHandler(View.OnLongClickListener longClickListener) {
        this.handler = longClickListener;
    }

    /**
     * Copies the product's id, description and PLU into the selected key; a null product resets it
     * to id 0, an empty description and its position padded to four digits, e.g. position 7 gives
     * "0007". Nothing happens when no key is selected.
     */
    public void updateSelected(Prodotto prodotto) {
        if (getItemSelected() != null) {
            if (prodotto != null) {
                getItemSelected().setIdProdotto(prodotto.getId());
                getItemSelected().setDescrizione(prodotto.getDescrizione());
                getItemSelected().setPlu(prodotto.getPlu());
            } else {
                getItemSelected().setIdProdotto(0L);
                getItemSelected().setDescrizione("");
                getItemSelected().setPlu(String.format(Locale.getDefault(), "%04d", getItemSelected().getPosizione()));
            }
            // Only the selected card is rebound, since only that key changed.
            notifyItemChanged(getSelected());
        }
    }

    public ArrayList<TastoPlu> getTastiPlu() {
        return this.tastiPlu;
    }

    public void resetTasti() {
        for (TastoPlu t : this.tastiPlu) {
            // Keys whose id is already 0 are left with their current values.
            if (t.getIdProdotto() != 0) {
                t.setIdProdotto(0L);
                t.setDescrizione("");
                t.setPlu(String.format(Locale.getDefault(), "%04d", t.getPosizione()));
            }
        }

        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        // Both the old and the new position are rebound so only one card stays highlighted.
        int previousSelected = selected;
        this.selected = position;
        notifyItemChanged(previousSelected);
        notifyItemChanged(this.selected);
    }

    public int getSelected() {
        return this.selected;
    }

    @Override
    public boolean onLongClick(View view) {
        int position = (Integer) view.getTag();
        setSelected(position);
        // The handler's result tells Android whether the long press was consumed.
        if (handler != null)
            return handler.onLongClick(view);
        else return false;
    }

    /**
     * Example: with 3 keys and numeroTasti 5, keys numbered 4 and 5 are added with PLU "0004" and
     * "0005"; with 5 keys and numeroTasti 3, the keys at indexes 3 and 4 are removed.
     */
    public void creaTasti(int numeroTasti) {
        if (this.tastiPlu.size() < numeroTasti) {
            for (int i = this.tastiPlu.size() + 1; i <= numeroTasti; i++) {
                this.tastiPlu.add(new TastoPlu(0L, "", String.format(Locale.getDefault(), "%04d", i), i));
            }
        } else {
            // Clearing the subList view removes that tail straight from the backing list.
            this.tastiPlu.subList(numeroTasti, this.tastiPlu.size()).clear();
        }
        notifyDataSetChanged();
    }

    public static class AssociaPluViewHolder extends RecyclerView.ViewHolder {
        private final TextView textDesc;
        private final TextView textPlu;
        private final MaterialCardView cardView;

        public AssociaPluViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textDesc = itemView.findViewById(R.id.textDesc);
            this.textPlu = itemView.findViewById(R.id.textPlu);
            this.cardView = itemView.findViewById(R.id.card_plu);
        }
    }
}
