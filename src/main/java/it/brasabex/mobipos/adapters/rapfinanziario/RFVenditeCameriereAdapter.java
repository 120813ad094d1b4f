/*
 * Shows one row per ItemRFVenditaCameriere with id, name, pieces, value, covers and average per
 * cover, and computes each row's shares against group totals. Those totals come from an
 * ItemRFCamerieri read once in the constructor from the static
 * RapportoFinanziarioActivity.itemRapporto. That field must therefore be set before the adapter is
 * built, and an existing adapter does not see a later replacement of it. onBindViewHolder divides
 * each row's figures by the matching total and multiplies by 100, falling back to 0 where a
 * cover-related denominator is not positive.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.RapportoFinanziarioActivity;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCamerieri;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCameriere;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFVenditeCameriereAdapter extends RecyclerView.Adapter<RFVenditeCameriereAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<ItemRFVenditaCameriere> venditaCamerieres;
    /**
     * Snapshot of the group totals used as denominators for every percentage column.
     */
    private final ItemRFCamerieri rfCamerieri;


    public RFVenditeCameriereAdapter(Context mContext, ArrayList<ItemRFVenditaCameriere> items) {
        this.mContext = mContext;
        this.venditaCamerieres = items;
        // Reads the static report here, so a null itemRapporto at this point fails construction
        // rather than a later bind.
        this.rfCamerieri = RapportoFinanziarioActivity.itemRapporto.getItemRFCamerieri();
    }

    @Override
    public int getItemCount() {
        return venditaCamerieres.size();
    }

    public ItemRFVenditaCameriere getItem(int position) {
        if (position < venditaCamerieres.size() && position >= 0)
            return venditaCamerieres.get(position);
        else
            return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_cam_rapporto_finanziario, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ItemRFVenditaCameriere item = getItem(position);
        if (item != null && holder != null) {
            // Settaggio valori elementi
            holder.txtIdCod.setText(String.valueOf(item.getIdCameriere()));
            holder.txtNominativo.setText(item.getNominativo());
            holder.txtPezziVenduti.setText(String.valueOf(item.getPezziVenduti()));
            // Share of the group's pieces times 100. The value share two lines down uses the same
            // formula, e.g. 50.0 of a 200.0 total gives 25.
            holder.txtPezziVendutiPerc.setText(Utils.decimalFormat((item.getPezziVenduti() / rfCamerieri.getPezzi()) * 100d));
            holder.txtValore.setText(Utils.decimalFormat(item.getValoreEuro()));
            holder.txtValorePerc.setText(Utils.decimalFormat((item.getValoreEuro() / rfCamerieri.getTotaleVenduto()) * 100d));
            holder.txtPzCoperti.setText(String.valueOf(item.getPzCoperto()));
            // Cover shares are computed only when the group total is positive; otherwise 0 is
            // shown. The (double) cast makes the division fractional, so 3 of 12 covers gives 25.
            if (rfCamerieri.getPezziCoperto() > 0)
                holder.txtPzCopertiPerc.setText(Utils.decimalFormat(((double) item.getPzCoperto() / rfCamerieri.getPezziCoperto()) * 100d));
            else
                holder.txtPzCopertiPerc.setText(Utils.decimalFormat(0d));
            holder.txtCopertiValore.setText(Utils.decimalFormat(item.getTotCoperto()));
            // Same guard for the cover value: a zero or negative group total shows 0 rather than
            // dividing.
            if (rfCamerieri.getTotaleCoperti() > 0)
                holder.txtCopertoValorePerc.setText(Utils.decimalFormat(((item.getTotCoperto()) / rfCamerieri.getTotaleCoperti()) * 100d));
            else
                holder.txtCopertoValorePerc.setText(Utils.decimalFormat(0d));
            // The average per cover is taken from the item only when this row has covers; with
            // none, 0 is shown.
            if (item.getPzCoperto() > 0)
                holder.txtMediaPerCoperto.setText(Utils.decimalFormat(item.getValoreMedioPerCoperto()));
            else
                holder.txtMediaPerCoperto.setText(Utils.decimalFormat(0d));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static holder caching the eleven row TextViews found once per inflated view.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtIdCod,
                txtNominativo,
                txtPezziVenduti,
                txtPezziVendutiPerc,
                txtValore,
                txtValorePerc,
                txtPzCoperti,
                txtPzCopertiPerc,
                txtCopertiValore,
                txtCopertoValorePerc,
                txtMediaPerCoperto;

        public ViewHolder(View view) {
            super(view);
            // Individuo gli elementi
            txtIdCod = (TextView) view.findViewById(R.id.idCod);
            txtNominativo = (TextView) view.findViewById(R.id.nominativo);
            txtPezziVenduti = (TextView) view.findViewById(R.id.pezziVenduti);
            txtPezziVendutiPerc = (TextView) view.findViewById(R.id.pezziVendutiPerc);
            txtValore = (TextView) view.findViewById(R.id.valore);
            txtValorePerc = (TextView) view.findViewById(R.id.valorePerc);
            txtPzCoperti = (TextView) view.findViewById(R.id.pzCoperti);
            txtPzCopertiPerc = (TextView) view.findViewById(R.id.pzCopertiPerc);
            txtCopertiValore = (TextView) view.findViewById(R.id.copertiValore);
            txtCopertoValorePerc = (TextView) view.findViewById(R.id.copertoValorePerc);
            txtMediaPerCoperto = (TextView) view.findViewById(R.id.mediaPerCoperto);
        }
    }
}
