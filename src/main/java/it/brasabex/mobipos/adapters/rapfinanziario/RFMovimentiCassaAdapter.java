/*
 * Shows cash movements in a RecyclerView, one row per MovimentiCassa, with the operation text and
 * its value formatted by Utils.decimalFormat. The adapter holds the caller's list by reference, so
 * rebinds show that list's current contents. onCreateViewHolder inflates the row, ViewHolder looks
 * up its two TextViews once, and onBindViewHolder fills them for each position.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFMovimentiCassaAdapter extends RecyclerView.Adapter<RFMovimentiCassaAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<MovimentiCassa> movimentiCassa;

    public RFMovimentiCassaAdapter(Context mContext, ArrayList<MovimentiCassa> mc) {
        this.mContext = mContext;
        this.movimentiCassa = mc;
    }

    @Override
    public int getItemCount() {
        return movimentiCassa.size();
    }

    /**
     * Returns null for any position at or past the end instead of throwing, and onBindViewHolder
     * then skips the row.
     */
    public MovimentiCassa getItem(int position) {
        if (position < movimentiCassa.size())
            return movimentiCassa.get(position);
        else
            return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout params resolve.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_mc_rapporto_finanziario, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MovimentiCassa item = getItem(position);
        if (item != null && holder != null) {
            // Settaggio valori elementi
            holder.txtValore.setText(Utils.decimalFormat(item.getValore()));
            holder.txtOperazione.setText(item.getOperazione());
        }
    }

    /**
     * Ids are just positions, so a row's id changes when items are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtOperazione,
                txtValore;

        public ViewHolder(View view) {
            super(view);
            // Identifico gli elementi
            txtOperazione = (TextView) view.findViewById(R.id.rf_operazioneMC);
            txtValore = (TextView) view.findViewById(R.id.rf_valoreMC);
        }
    }
}
