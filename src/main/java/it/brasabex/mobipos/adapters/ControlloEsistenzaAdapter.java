/*
 * RecyclerView adapter that lists stock figures per sales point, one ProductStock per row, showing
 * the sales point, the maximum and minimum stock, and the quantity on hand. The row belonging to
 * the current sales point pv gets an info button that opens DettaglioEsistenzaPvDialog for that
 * row.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.gestmag.DettaglioEsistenzaPvDialog;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.products.ProductStock;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ControlloEsistenzaAdapter extends RecyclerView.Adapter<ControlloEsistenzaAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * The caller's list, held by reference; setRows clears and refills it in place.
     */
    private final ArrayList<ProductStock> rows;
    private final PuntoVendita pv;

    public ControlloEsistenzaAdapter(Context mContext, ArrayList<ProductStock> rows, PuntoVendita pv) {
        this.mContext = mContext;
        this.rows = rows;
        this.pv = pv;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Returns null at or past the end, and onBindViewHolder then leaves that row's views as they
     * were.
     */
    public ProductStock getItem(int position) {
        if (position < rows.size()) return rows.get(position);
        else return null;
    }

    @NonNull
    @Override
    public ControlloEsistenzaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_controllo_esistenza, parent, false);
        return new ViewHolder(view);
    }

    public void setRows(ArrayList<ProductStock> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ControlloEsistenzaAdapter.ViewHolder holder, int position) {
        ProductStock item = getItem(position);
        if (item != null) {
            holder.txtPuntoVendita.setText(item.getPuntoVendita());
            holder.txtScortaMax.setText(item.getScortaMassimaStr());
            holder.txtScortaMin.setText(item.getScortaMinimaStr());
            // The availability string is shown when it is non-empty; otherwise the stock-on-hand
            // string is shown.
            holder.txtEsistenza.setText(StringUtils.isNotEmpty(item.getDisponibilitaStr()) ? item.getDisponibilitaStr() : item.getEsistenzaStr());
            // Only the row whose sales point name equals pv's description, ignoring case, shows
            // the info button; other rows keep its space with INVISIBLE.
            holder.infoDisponibilita.setVisibility(pv.getDescrizione().equalsIgnoreCase(item.getPuntoVendita()) ? View.VISIBLE : View.INVISIBLE);
            // A new listener is set on every bind, replacing the one from the holder's previous
            // row.
            holder.infoDisponibilita.setOnClickListener((e) -> new DettaglioEsistenzaPvDialog(mContext, item).show());
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows are reordered or replaced.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtPuntoVendita, txtEsistenza, txtScortaMax, txtScortaMin;
        private final ImageButton infoDisponibilita;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.txtPuntoVendita = itemView.findViewById(R.id.ce_punto_vendita);
            this.infoDisponibilita = itemView.findViewById(R.id.infoDisponibilita);
            this.txtEsistenza = itemView.findViewById(R.id.ce_esistenza);
            this.txtScortaMax = itemView.findViewById(R.id.ce_scorta_max);
            this.txtScortaMin = itemView.findViewById(R.id.ce_scorta_min);
        }
    }
}
