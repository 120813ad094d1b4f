/*
 * Shows the ScartoRow detail lines of a scarto as a read-only list, with no selection or click
 * handling. Rows of type "MR" are indented by five spaces and drawn in smaller text than other
 * rows.
 */
package it.brasabex.mobipos.adapters.scarto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoRow;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.List;

public class ScartoDetailAdapter extends RecyclerView.Adapter<ScartoDetailAdapter.ViewHolder> {

    private final Context mContext;
    private final List<ScartoRow> righe;

    public ScartoDetailAdapter(Context context, ArrayList<ScartoRow> righe){
        this.mContext = context;
        this.righe = righe;
    }

    @Override
    public int getItemCount() {
        return righe.size();
    }

    public ScartoRow getItem(int position){
        // Returns null at or past the end of the list.
        return position<righe.size() ? righe.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // Uses the row's own id as the item id, and 0 for positions beyond the end.
        return i<righe.size() ? righe.get(i).getId() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_dettaglio_scarto, viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ScartoRow riga = getItem(i);
        if(riga != null && viewHolder != null){
            // "%5s" applied to an empty string yields five spaces, so for an MR row "Acqua"
            // becomes "     Acqua"; other types get no prefix. getTipo must not return null.
            String descrizione = String.format( (riga.getTipo().equalsIgnoreCase("MR") ? "%5s%s" : "%s%s"), "", riga.getDescrizioneProdotto());
            viewHolder.txtProdotto.setText(descrizione);
            // Uses the same MR test as the indentation: 12sp for MR rows, 14sp for the rest.
            viewHolder.txtProdotto.setTextSize((riga.getTipo().equalsIgnoreCase("MR") ? 12f : 14f));
            // String.valueOf gives a dot-separated number such as "1.5". The dot is then passed to
            // Utils.replaceChar together with the separator from DigitUtils.getDecimalSeparator.
            String qty = Utils.replaceChar(String.valueOf(riga.getQty()), ".", DigitUtils.getDecimalSeparator());
            viewHolder.txtQty.setText(qty);
            viewHolder.txtUom.setText(riga.getUom());
        }

    }

    protected class ViewHolder extends RecyclerView.ViewHolder{

        private final TextView txtProdotto, txtQty, txtUom;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtProdotto = (TextView) itemView.findViewById(R.id.prodotto);
            txtQty = (TextView) itemView.findViewById(R.id.qty);
            txtUom = (TextView) itemView.findViewById(R.id.uom);
        }
    }
}
