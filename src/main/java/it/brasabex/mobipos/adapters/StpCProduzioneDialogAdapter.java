/*
 * Shows a list of StpComanda entries as checkbox rows and keeps a parallel list of selection
 * flags, one flag per entry by index. A tap anywhere on a row's layout flips that entry's flag and
 * redraws the row. getChecked then returns the entries whose flags are set, in list order. The
 * flags live only in this adapter, not in the StpComanda objects.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.comanda.StpComanda;

import java.util.ArrayList;

public class StpCProduzioneDialogAdapter extends RecyclerView.Adapter<StpCProduzioneDialogAdapter.ViewHolder> implements View.OnClickListener{
    private final ArrayList<StpComanda> stpComande;
    private final Context mContext;
    private final ArrayList<Boolean> check;

    public StpCProduzioneDialogAdapter(Context c, ArrayList<StpComanda> stpComande) {
        this.mContext = c;
        this.stpComande = stpComande;

        // Every entry starts unselected. The flag list is sized once from the list given here, so
        // getChecked and onClick rely on the entry list keeping that size.
        check = new ArrayList<>(stpComande.size());
        for (int i = 0; i < stpComande.size(); i++)
            check.add(false);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return stpComande.size();
    }


    public StpComanda getItem(int position) {
        if (position < stpComande.size())
            return stpComande.get(position);

        return null;
    }

    /**
     * A position outside the flag list reads as unchecked instead of throwing.
     */
    public boolean isCheked(int position) {
        if (position < check.size())
            return check.get(position);
        return false;
    }

    public ArrayList<StpComanda> getChecked() {
        ArrayList<StpComanda> sel = new ArrayList<>();
        int i = 0;
        for (StpComanda stpComanda : stpComande) {
            if (check.get(i))
                sel.add(stpComanda);

            i++;
        }

        return sel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        final LayoutInflater mInflater = LayoutInflater.from(this.mContext);
        View mCartItemLayout = mInflater.inflate(R.layout.item_stp_cproduzioni, viewGroup, false);
        return new ViewHolder(mCartItemLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final StpComanda item = getItem(position);
        if (item == null || holder == null)
            return;


        holder.sel.setText(item.getDescrizione());
        // The checkbox is set from the flag on every bind because a recycled row keeps the state
        // of the entry it showed before.
        holder.sel.setChecked(isCheked(position));
        holder.ll.setOnClickListener(this);
        // onClick reads this tag back to find which flag to flip.
        holder.ll.setTag(position);
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();

        // Example: a tap on row 2 while its flag is false sets it to true, and a second tap clears
        // it again.
        check.set(position, !check.get(position));

        notifyItemChanged(position);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final CheckBox sel;
        private final LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            sel = itemView.findViewById(R.id.stpSel);
            ll = itemView.findViewById(R.id.ll);
        }

    }

}
