/*
 * Lists VAT breakdown entries (IvaAdapterObj) in a RecyclerView, one row per entry. Each row shows
 * the entry's id, its description, and the taxable amount and tax formatted by
 * Utils.decimalFormat. The list is held by reference and is only read.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.IvaAdapterObj;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RowIvaFatturaAdapter extends RecyclerView.Adapter<RowIvaFatturaAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<IvaAdapterObj> ivaObjs;

    public RowIvaFatturaAdapter(Context context, ArrayList<IvaAdapterObj> list) {
        mContext = context;
        ivaObjs = list;
    }

    @Override
    public int getItemCount() {
        return ivaObjs.size();
    }

    /**
     * Returns null at or past the end of the list; only the upper bound is checked.
     */
    public IvaAdapterObj getItem(int position) {
        if (position < ivaObjs.size())
            return ivaObjs.get(position);
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.item_fattura_dialog_iva_listview, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IvaAdapterObj riga = getItem(position);
        // Null entries are skipped, so a recycled holder keeps its previous texts.
        if (riga != null && holder != null) {
            try {
                // The id is converted with String.valueOf so that setText(CharSequence) is used
                // rather than the resource-id overload.
                holder.rciva.setText(String.valueOf(riga.getId()));
                holder.rdesiva.setText(riga.getDescrizione());
                holder.rimpo.setText(Utils.decimalFormat(riga.getImponibile()));
                holder.riva.setText(Utils.decimalFormat(riga.getIva()));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the four text views looked up once per inflated row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView rciva;
        private final TextView rdesiva;
        private final TextView rimpo;
        private final TextView riva;

        public ViewHolder(View itemView) {
            super(itemView);

            rciva = itemView.findViewById(R.id.rciva);
            rdesiva = itemView.findViewById(R.id.rdesiva);
            rimpo = itemView.findViewById(R.id.rimpo);
            riva = itemView.findViewById(R.id.riva);
        }
    }


}
