/*
 * Shows loyalty-card holders found by a search. Each row has the name, card number and contact
 * details, and the adapter keeps a single selected row. Clicking a row selects it, rebinds the old
 * and new rows, then calls the optional listener, which can read the chosen holder through
 * getItemSelected.
 */
package it.brasabex.mobipos.adapters.cards.fidelity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;

import java.util.ArrayList;

public class FidelityCustomAdapter extends RecyclerView.Adapter<FidelityCustomAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<Fidelity> fidelities;
    private final OnClickListener handler;
    /**
     * Index of the highlighted row; -1 means nothing selected.
     */
    private int selected;

    public FidelityCustomAdapter(Context context, ArrayList<Fidelity> fidelities, OnClickListener handler) {
        this.mContext = context;
        // The list is held by reference, not copied.
        this.fidelities = fidelities;
        selected = -1;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        return fidelities.size();
    }

    /**
     * Goes through getItem's range check, so -1 or a stale index gives null.
     */
    public Fidelity getItemSelected() {
        return getItem(selected);
    }

    public Fidelity getItem(int i) {
        // Checks both bounds, so negative and too-large indexes give null.
        if (i >= 0 && i < fidelities.size())
            return fidelities.get(i);
        else return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_dialog_fidelity_search, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {
        Fidelity fidelity = getItem(i);
        if (fidelity != null && holder != null) {
            // Name and surname are joined with one space; card number is shown as is.
            holder.nominativoFidelity.setText(fidelity.getNome() + " " + fidelity.getCognome());
            holder.fidelityCard.setText(fidelity.getNumCard());
            // Every detail field is reset to "-" first because holders are reused; each is then
            // replaced only when its trimmed value is not empty.
            holder.city.setText("-");
            holder.address.setText("-");
            holder.email.setText("-");
            holder.phone.setText("-");
            holder.province.setText("-");
            if (!fidelity.getCity().trim().isEmpty())
                holder.city.setText(fidelity.getCity());
            if (!fidelity.getProvincia().trim().isEmpty())
                holder.province.setText(fidelity.getProvincia() + " " + fidelity.getCap());
            if (!fidelity.getIndirizzo().trim().isEmpty())
                holder.address.setText(fidelity.getIndirizzo());
            if (!fidelity.getEmail().trim().isEmpty())
                holder.email.setText(fidelity.getEmail());
            if (!fidelity.getPhone().trim().isEmpty())
                holder.phone.setText(fidelity.getPhone());
            // The selected row gets the selection colour; the others turn transparent, clearing
            // any colour left on a reused holder.
            holder.ll1.setBackgroundColor(mContext.getResources().getColor(((i == selected) ? R.color.selectedRow : R.color.transparent), mContext.getTheme()));
            holder.ll1.setOnClickListener(this);
            // The row index stored here tells onClick which row was tapped.
            holder.ll1.setTag(i);
        }
    }

    /**
     * Rebinding only the two affected rows moves the highlight without refreshing the whole list.
     */
    public void setSelected(int selected) {
        int prev = this.selected;
        this.selected = selected;
        notifyItemChanged(prev);
        notifyItemChanged(selected);
    }

    @Override
    public void onClick(View view) {
        // The selection changes before the listener runs, so the listener already sees the new
        // row.
        setSelected((int) view.getTag());
        if (this.handler != null)
            handler.onClick(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView nominativoFidelity;
        private final TextView fidelityCard;
        private final TextView city;
        private final TextView province;
        private final TextView address;
        private final TextView phone;
        private final TextView email;
        private final LinearLayout ll1;

        public ViewHolder(View itemView) {
            super(itemView);
            nominativoFidelity = itemView.findViewById(R.id.fidelityNominativo);
            fidelityCard = itemView.findViewById(R.id.fidelityCard);
            city = itemView.findViewById(R.id.city);
            province = itemView.findViewById(R.id.province);
            address = itemView.findViewById(R.id.address);
            phone = itemView.findViewById(R.id.phone);
            email = itemView.findViewById(R.id.email);
            ll1 = itemView.findViewById(R.id.rowSearchItemFid);
        }
    }
}
