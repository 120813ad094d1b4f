/*
 * Shows a VAT summary in a RecyclerView, one row per ResocontoIva with its rate description,
 * taxable amount and tax, both amounts formatted by Utils.decimalFormat. The list is replaced in
 * place by updateData and can be read back whole through getItem().
 */
package it.brasabex.mobipos.adapters.gestmag.doc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ResocontoIva;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RowAliquotaDocAdapter extends RecyclerView.Adapter<RowAliquotaDocAdapter.ViewHolder> {
    private final ArrayList<ResocontoIva> resIva;
    private final Context mContext;

    public RowAliquotaDocAdapter(Context cnt, ArrayList<ResocontoIva> documentiIva) {
        this.mContext = cnt;
        this.resIva = documentiIva;
    }

    /**
     * Pulisce la lista dei resoconti IVA dell'adapter e aggiunge quelli nuovi
     *
     * @param documentiIva Nuovi ResocontoIva da mostrare
     */
    public void updateData(ArrayList<ResocontoIva> documentiIva) {
        resIva.clear();
        // The list object held by the adapter stays the same; only its contents are replaced, and
        // a full refresh redraws every row.
        resIva.addAll(documentiIva);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return resIva.size();
    }

    public int totalRows() {
        // Same count as getItemCount, for callers outside the RecyclerView.
        return resIva.size();
    }

    public ResocontoIva getItem(int i) {
        // Only the upper bound is checked; an index at or past the end gives null, which
        // onBindViewHolder skips.
        if (i < resIva.size())
            return resIva.get(i);
        else
            return null;
    }

    public ArrayList<ResocontoIva> getItem() {
        // Returns the adapter's own list, so changes made by the caller show after the next
        // notify.
        return resIva;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_aliquota_doc, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowAliquotaDocAdapter.ViewHolder holder, int position) {
        ResocontoIva iva = getItem(position);
        if (holder != null && iva != null) {
            holder.txtDescrizione.setText(iva.getDescrizioneIva());
            holder.txtTotaleImp.setText(Utils.decimalFormat(iva.getImponibile()));
            holder.txtTotaIva.setText(Utils.decimalFormat(iva.getIva()));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Static because it needs nothing from the adapter; it only holds the three text views.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtDescrizione;
        private final TextView txtTotaleImp;
        private final TextView txtTotaIva;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txtDescrizione = itemView.findViewById(R.id.rowDescIva);
            this.txtTotaleImp = itemView.findViewById(R.id.rowImponibileIva);
            this.txtTotaIva = itemView.findViewById(R.id.rowIva);
        }
    }
}
