/*
 * Lists discount buttons; each row shows a description and a formatted percentage, and the adapter
 * tracks which row was tapped. Taps on a row's ll1 layout come to the adapter itself. It reads the
 * position from the view's tag, records it with setSelected, then forwards the same view to the
 * handler given by setHandler. The handler can therefore call getSelect to get the tapped item.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.PulsantiSconti;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class PulsantiScontiAdapter extends RecyclerView.Adapter<PulsantiScontiAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<PulsantiSconti> pulsantiSconti;
    private View.OnClickListener handler;
    /**
     * Selected position; it is -1 until a row is tapped, and then getSelect returns null through
     * getItem's range check.
     */
    private int select;

    public PulsantiScontiAdapter(Context c, ArrayList<PulsantiSconti> pulsantiSconti) {
        mContext = c;
        this.pulsantiSconti = pulsantiSconti;
        this.select = -1;
    }

    @Override
    public int getItemCount() {
        return pulsantiSconti.size();
    }

    public PulsantiSconti getItem(int i) {
        if (i >= 0 && i < pulsantiSconti.size()) return pulsantiSconti.get(i);
        return null;
    }

    public PulsantiSconti getSelect(){
        return getItem(select);
    }

    public void setHandler(View.OnClickListener handler) {
        this.handler = handler;
    }

    /**
     * Notifies both the old and the new position so each of those rows is bound again.
     */
    public void setSelected(int position) {
        final int old = this.select;
        this.select = position;
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @Override
    public PulsantiScontiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_pulsanti_sconti, parent, false);
        return new PulsantiScontiAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PulsantiSconti item = getItem(position);
        if (item != null && holder != null) {
            holder.descrizione.setText(item.getDescrizione());
            holder.sconto.setText(Utils.decimalFormat(item.getSconto()) + " %");
            holder.ll1.setOnClickListener(this);
            // The tag is the position at bind time, boxed as an Integer and unboxed in onClick.
            holder.ll1.setTag(position);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a handler a tap does nothing, not even change the selection. With one, the
        // selection is updated before forwarding, so getSelect already reflects the tap.
        if(handler != null) {
            setSelected((Integer) view.getTag());
            handler.onClick(view);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView descrizione;
        private final TextView sconto;
        private final LinearLayout ll1;

        public ViewHolder(View v) {
            super(v);

            this.descrizione = (TextView) v.findViewById(R.id.descrizione);
            this.sconto = (TextView) v.findViewById(R.id.sconto);
            this.ll1 = (LinearLayout) v.findViewById(R.id.ll1);
        }
    }
}
