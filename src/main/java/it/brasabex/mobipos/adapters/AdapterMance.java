/*
 * Lists tip options. Each row shows a description and an amount worked out from the tip type and
 * the bill total given at construction. Tapping a row toggles it as the single selection and
 * refreshes the affected rows through their activated state. The view is then passed to the
 * handler with its tag rewritten to the new selection, or -1 when the tap cleared it.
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

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Mancia;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class AdapterMance extends RecyclerView.Adapter<AdapterMance.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<Mancia> mance;
    private final View.OnClickListener handler;
    /**
     * Bill amount that percentage tips are taken from; it stays the same for the adapter's whole
     * life.
     */
    private final double totale;
    /**
     * Selected position, or -1 when no tip is chosen.
     */
    private int selected;

    public AdapterMance(Context mContext, ArrayList<Mancia> mance, View.OnClickListener handler, double totale) {
        this.mContext = mContext;
        this.mance = mance;
        this.totale = totale;
        this.handler = handler;
        selected = -1;
    }

    public Mancia getItem(int pos) {
        // Positions out of range, including -1, give null, so getSelected returns null when
        // nothing is selected.
        return pos < mance.size() && pos >= 0 ? mance.get(pos) : null;
    }

    public Mancia getSelected() {
        return getItem(selected);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mance.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.rows_mance_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterMance.ViewHolder holder, int position) {
        Mancia m = getItem(position);
        if (m != null) {
            try {
                holder.desc.setText(m.getDescrizione());
                switch (m.getType()) {
                    case PERSONALIZZATO:
                        // A custom tip has no preset amount, so a label is shown in place of a
                        // value.
                        holder.totCalcolato.setText(R.string.mancePersonalizzato);
                        break;
                    case VALORE:
                        // A fixed tip shows its own value with the currency symbol.
                        holder.totCalcolato.setText(Utils.decimalFormat(m.getValore()) + " " + DigitUtils.currencySymbol());
                        break;
                    case PERCENTUALE:
                        // The value is a percentage of totale: 10 percent of 45.00 shows 4.50
                        // followed by the currency symbol.
                        holder.totCalcolato.setText(Utils.decimalFormat((m.getValore() / 100) * totale) + " " + DigitUtils.currencySymbol());
                        break;
                    default:
                        break;
                }
                // The selection shows through the row's activated state, not through a colour set
                // here.
                holder.rowItem.setActivated(position == selected);
                holder.rowItem.setTag(position);
                holder.rowItem.setOnClickListener(this);
            }catch (Exception e){
                // Any failure while binding is logged, and the row keeps whatever was set before
                // the failure.
                DebugLogger.getInstance().writeException(e);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int previous = selected;
        // With 2 selected, tapping row 2 sets selected to 2 and then clears it to -1; rows 2 and
        // -1 are notified.
        selected = (int) v.getTag();

        // A second click on the same row clears the selection
        if (selected == previous)
            selected = -1;

        notifyItemChanged(previous);
        notifyItemChanged(selected);

        // The handler reads the result from the tag: the tapped position, or -1 after a deselect.
        // The next rebind puts the row position back in the tag.
        v.setTag(selected);

        if (handler != null) {
            handler.onClick(v);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView desc;
        private final TextView totCalcolato;
        private final LinearLayout rowItem;

        public ViewHolder(View itemView) {
            super(itemView);
            desc = itemView.findViewById(R.id.desc);
            totCalcolato = itemView.findViewById(R.id.totale);
            rowItem = itemView.findViewById(R.id.rowItem);
        }
    }
}
