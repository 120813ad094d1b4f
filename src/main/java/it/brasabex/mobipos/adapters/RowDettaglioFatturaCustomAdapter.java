/*
 * Lists VenbanRow sale rows as detail lines showing the quantity, the ECR description, the
 * formatted total and the getIdIva value. Binding is wrapped in a try, so an exception from one
 * row is logged through DebugLogger instead of reaching the RecyclerView. Views set before the
 * failure keep their new text, and the rest keep what the recycled holder had.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RowDettaglioFatturaCustomAdapter extends RecyclerView.Adapter<RowDettaglioFatturaCustomAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<VenbanRow> vrows;

    public RowDettaglioFatturaCustomAdapter(Context c, ArrayList<VenbanRow> vrows) {
        mContext = c;
        this.vrows = vrows;
    }

    @Override
    public int getItemCount() {
        return vrows.size();
    }

    /**
     * Returns null for indices at or past the end; negative ones still throw from ArrayList.get.
     */
    public VenbanRow getItem(int i) {
        if (i < vrows.size()) return vrows.get(i);
        else return null;
    }

    @Override
    public RowDettaglioFatturaCustomAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_fattura_dialog_listview, parent, false);
        return new RowDettaglioFatturaCustomAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        VenbanRow item = getItem(position);
        if (item != null && holder != null) {
            try {
                String qty = "";
                // MR rows get an empty quantity; the empty string is still set, so a recycled view
                // loses its old text.
                if(!item.getTipo().equalsIgnoreCase("MR")) qty = item.getQtyToPrint();
                holder.itrq.setText(qty);
                holder.itrd.setText(item.getDescrizioneProdottoEcr());
                holder.itrt.setText(Utils.decimalFormat(item.getTotale()));
                holder.itrc.setText(String.valueOf(item.getIdIva()));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    /**
     * Ids equal positions, so they change when rows move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView itrq;
        private final TextView itrd;
        private final TextView itrt;
        private final TextView itrc;

        public ViewHolder(View v) {
            super(v);
            this.itrq = (TextView) v.findViewById(R.id.itrq);
            this.itrd = (TextView) v.findViewById(R.id.itrd);
            this.itrt = (TextView) v.findViewById(R.id.itrt);
            this.itrc = (TextView) v.findViewById(R.id.itrc);
        }
    }
}
