/*
 * Lists ItemRFRistorazione rows in a RecyclerView, showing receipt count, total, description,
 * average value, percentage, cover count and average per cover. Besides the items, the constructor
 * takes a list of Sala objects. That list is passed with the Context to each item's
 * getDescrizione, so the displayed description depends on both. Both lists are kept by reference.
 * The static ViewHolder caches the seven TextViews found once per inflated row, and
 * onBindViewHolder copies the item's values into them.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFRistorazione;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFRistorazioneAdapter extends RecyclerView.Adapter<RFRistorazioneAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Room list handed to ItemRFRistorazione.getDescrizione on every bind; the adapter itself only
     * reads it.
     */
    private final ArrayList<Sala> sale;
    private final ArrayList<ItemRFRistorazione> items;

    public RFRistorazioneAdapter(Context mContext, ArrayList<ItemRFRistorazione> items, ArrayList<Sala> s) {
        this.mContext = mContext;
        sale = s;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Checks both bounds, so a negative or too large position returns null and the bind is
     * skipped.
     */
    public ItemRFRistorazione getItem(int position) {
        if (position < items.size() && position >= 0)
            return items.get(position);
        else
            return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ris_rapporto_finanziario, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The adapter does no arithmetic here: it formats the item's values, numbers with
        // Utils.decimalFormat and counts with String.valueOf.
        ItemRFRistorazione item = getItem(position);
        if (item != null) {
            holder.rf_scontrini.setText(String.valueOf(item.getNumScontrini()));
            holder.rf_valore.setText(Utils.decimalFormat(item.getTotale()));
            holder.rf_tipo.setText(item.getDescrizione(mContext, sale));
            holder.rf_media.setText(Utils.decimalFormat(item.getMediaValore()));
            holder.rf_valorePerc.setText(Utils.decimalFormat(item.getValorePercentuale()));
            holder.rf_pzCoperti.setText(String.valueOf(item.getNumCoperti()));
            holder.rf_mediaCoperti.setText(Utils.decimalFormat(item.getMediaValorePerCoperti()));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static, so it keeps no reference to the adapter; it only holds the views.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView rf_tipo,
                rf_valore,
                rf_scontrini,
                rf_media,
                rf_valorePerc,
                rf_pzCoperti,
                rf_mediaCoperti;

        public ViewHolder(View view) {
            super(view);
            // Identifico gli elementi
            rf_tipo = (TextView) view.findViewById(R.id.rf_tipo);
            rf_valore = (TextView) view.findViewById(R.id.rf_valore);
            rf_scontrini = (TextView) view.findViewById(R.id.rf_scontrini);
            rf_media = (TextView) view.findViewById(R.id.rf_media);
            rf_valorePerc = (TextView) view.findViewById(R.id.rf_valorePerc);
            rf_pzCoperti = (TextView) view.findViewById(R.id.rf_pzCoperti);
            rf_mediaCoperti = (TextView) view.findViewById(R.id.rf_mediaCoperti);
        }
    }
}
