/*
 * Shows per-cashier gift card figures in a RecyclerView from ItemRFPayCardOperatori entries:
 * cashier id, name, the counts from getNumGiftCardEmessi and getNumGiftCardRiscossi, and the
 * totals from getTotaleEmessi and getTotaleRiscossi. TextView names such as txtPezziVenduti and
 * txtValorePerc do not describe the values placed in them; the mapping in onBindViewHolder is what
 * counts. The list is kept by reference, and ViewHolder looks up the six views once per inflated
 * row.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFPayCardOperatori;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFVenditaGiftCardCassiereAdapter extends RecyclerView.Adapter<RFVenditaGiftCardCassiereAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<ItemRFPayCardOperatori> venditeCassieri;

    public RFVenditaGiftCardCassiereAdapter(Context mContext, ArrayList<ItemRFPayCardOperatori> venditeCassieri) {
        this.mContext = mContext;
        this.venditeCassieri = venditeCassieri;
    }

    @Override
    public int getItemCount() {
        return venditeCassieri.size();
    }

    /**
     * Both bounds are checked, so any invalid position yields null and the row is left as it is.
     */
    public ItemRFPayCardOperatori getItem(int position) {
        if (position < venditeCassieri.size() && position >= 0)
            return venditeCassieri.get(position);
        else
            return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_gf_rapporto_finanziario, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemRFPayCardOperatori item = getItem(position);
        if (item != null) {
            // Settaggio valori elementi
            holder.txtIdCassiere.setText(String.valueOf(item.getIdCassiere()));
            holder.txtNominativo.setText(item.getNominativo());
            // txtPezziVenduti and txtPezziVendutiPerc receive the two counts as plain numbers via
            // String.valueOf. txtValore and txtValorePerc receive the two totals via
            // Utils.decimalFormat.
            holder.txtPezziVenduti.setText(String.valueOf(item.getNumGiftCardEmessi()));
            holder.txtPezziVendutiPerc.setText(String.valueOf(item.getNumGiftCardRiscossi()));
            holder.txtValore.setText(Utils.decimalFormat(item.getTotaleEmessi()));
            holder.txtValorePerc.setText(Utils.decimalFormat(item.getTotaleRiscossi()));
        }
    }

    /**
     * The position doubles as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Package-private and static, so it holds no adapter reference.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtIdCassiere,
                txtNominativo,
                txtPezziVenduti,
                txtPezziVendutiPerc,
                txtValore,
                txtValorePerc;

        public ViewHolder(View view) {
            super(view);
            // Individuo gli elementi
            txtIdCassiere = (TextView) view.findViewById(R.id.idCassiere);
            txtNominativo = (TextView) view.findViewById(R.id.nominativo);
            txtPezziVenduti = (TextView) view.findViewById(R.id.pezziVenduti);
            txtPezziVendutiPerc = (TextView) view.findViewById(R.id.pezziVendutiPerc);
            txtValore = (TextView) view.findViewById(R.id.valore);
            txtValorePerc = (TextView) view.findViewById(R.id.valorePerc);
        }
    }
}
