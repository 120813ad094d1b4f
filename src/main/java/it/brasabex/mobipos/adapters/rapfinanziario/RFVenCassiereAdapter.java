/*
 * Shows per-cashier figures in a RecyclerView: for each ItemRFVenditaCassiere, a row with the
 * cashier id, name, pieces sold and their percentage, value and its percentage, number of receipts
 * and average receipt. The adapter keeps the caller's list by reference and does no arithmetic;
 * every figure, percentages and averages included, is read from the item. ViewHolder looks up the
 * eight TextViews once per inflated row, and onBindViewHolder fills them for the given position.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCassiere;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFVenCassiereAdapter extends RecyclerView.Adapter<RFVenCassiereAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<ItemRFVenditaCassiere> venditeCassieri;

    public RFVenCassiereAdapter(Context mContext, ArrayList<ItemRFVenditaCassiere> venditeCassieri) {
        this.mContext = mContext;
        this.venditeCassieri = venditeCassieri;
    }

    @Override
    public int getItemCount() {
        return venditeCassieri.size();
    }

    /**
     * Positions at or past the end give null. Since getItemCount is the list size, RecyclerView
     * itself only asks for valid positions.
     */
    public ItemRFVenditaCassiere getItem(int position) {
        if (position < venditeCassieri.size())
            return venditeCassieri.get(position);
        else
            return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vc_rapporto_finanziario, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemRFVenditaCassiere item = getItem(position);
        // Id, pieces and receipt count go through String.valueOf, while value, both percentages
        // and the average go through Utils.decimalFormat.
        if (item != null && holder != null) {
            // Settaggio valori elementi
            holder.txtIdCassiereVC.setText(String.valueOf(item.getIdCassiere()));
            holder.txtNominativoVC.setText(item.getNominativo());
            holder.txtPezziVendutiVC.setText(String.valueOf(item.getPezziVenduti()));
            holder.txtPezziVendutiPercVC.setText(Utils.decimalFormat(item.getPercPezziVenduti()));
            holder.txtValoreVC.setText(Utils.decimalFormat(item.getValoreEuro()));
            holder.txtValorePercVC.setText(Utils.decimalFormat(item.getValorePerc()));
            holder.txtNumScontriniVC.setText(String.valueOf(item.getNumeroScontrini()));
            holder.txtMediaScontriniVC.setText(Utils.decimalFormat(item.getMediaScontrini()));
        }
    }

    /**
     * The id is the position, so it is not tied to a cashier and shifts when the list order
     * changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inner, non-static class: each holder keeps an implicit reference to its adapter.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtIdCassiereVC,
                txtNominativoVC,
                txtPezziVendutiVC,
                txtPezziVendutiPercVC,
                txtValoreVC,
                txtValorePercVC,
                txtNumScontriniVC,
                txtMediaScontriniVC;

        public ViewHolder(View view) {
            super(view);
            // Identifico gli elementi
            txtIdCassiereVC = (TextView) view.findViewById(R.id.idCassiereVC);
            txtNominativoVC = (TextView) view.findViewById(R.id.nominativoVC);
            txtPezziVendutiVC = (TextView) view.findViewById(R.id.pezziVendutiVC);
            txtPezziVendutiPercVC = (TextView) view.findViewById(R.id.pezziVendutiPercVC);
            txtValoreVC = (TextView) view.findViewById(R.id.valoreVC);
            txtValorePercVC = (TextView) view.findViewById(R.id.valorePercVC);
            txtNumScontriniVC = (TextView) view.findViewById(R.id.numScontriniVC);
            txtMediaScontriniVC = (TextView) view.findViewById(R.id.mediaScontriniVC);
        }
    }
}
