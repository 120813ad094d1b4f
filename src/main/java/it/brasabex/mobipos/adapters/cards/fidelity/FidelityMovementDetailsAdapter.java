/*
 * Shows, read-only, the lines of one sale movement: code, description, VAT, barcode, quantity,
 * unit price, discount, discounted price and line total. It has no selection and no click
 * handling. Each row is bound straight from the list given to the constructor.
 */
package it.brasabex.mobipos.adapters.cards.fidelity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.MovRowVenbanOnline;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class FidelityMovementDetailsAdapter extends RecyclerView.Adapter<FidelityMovementDetailsAdapter.ViewHolder> {

    private final Context mContext;
    /**
     * Held by reference, so the caller's later changes appear after a notify call.
     */
    private final ArrayList<MovRowVenbanOnline> movRowVenbanOnlineArrayList;

    public FidelityMovementDetailsAdapter(Context mContext, ArrayList<MovRowVenbanOnline> movRowVenbanOnlineArrayList) {
        super();
        this.mContext = mContext;
        this.movRowVenbanOnlineArrayList = movRowVenbanOnlineArrayList;
    }

    @Override
    public int getItemCount() {
        return movRowVenbanOnlineArrayList.size();
    }

    public MovRowVenbanOnline getItem(int i) {
        // Positions at or past the size give null, and onBindViewHolder then leaves the row as it
        // was.
        if (i < movRowVenbanOnlineArrayList.size())
            return movRowVenbanOnlineArrayList.get(i);
        else return null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_dialog_fidelity_movement_details, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {
        MovRowVenbanOnline movRowVenbanOnline = getItem(i);
        if (movRowVenbanOnline != null) {
            holder.codice.setText(movRowVenbanOnline.getCodice());
            holder.descrizione.setText(movRowVenbanOnline.getDescrizione());
            holder.iva.setText(movRowVenbanOnline.getIva());
            holder.barcode.setText(movRowVenbanOnline.getBarcode());
            // Quantity is shown in plain String.valueOf form, while the money fields below go
            // through Utils.decimalFormat.
            holder.qty.setText(String.valueOf(movRowVenbanOnline.getQty()));
            holder.przsingolo.setText(Utils.decimalFormat(movRowVenbanOnline.getPrezzo()));
            holder.sconto.setText(Utils.decimalFormat(movRowVenbanOnline.getSconto()));
            holder.przscontato.setText(Utils.decimalFormat(movRowVenbanOnline.getPrezzoScontato()));
            holder.totale.setText(Utils.decimalFormat(movRowVenbanOnline.getTotale()));
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than the row data.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView codice;
        private final TextView descrizione;
        private final TextView iva;
        private final TextView barcode;
        private final TextView qty;
        private final TextView przsingolo;
        private final TextView sconto;
        private final TextView przscontato;
        private final TextView totale;

        /**
         * Looks up each row view once per holder, so binding does no further view lookups.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            codice = itemView.findViewById(R.id.codice);
            descrizione = itemView.findViewById(R.id.desc);
            iva = itemView.findViewById(R.id.iva);
            barcode = itemView.findViewById(R.id.barcode);
            qty = itemView.findViewById(R.id.qty);
            przsingolo = itemView.findViewById(R.id.przsingolo);
            sconto = itemView.findViewById(R.id.sconto);
            przscontato = itemView.findViewById(R.id.przscontato);
            totale = itemView.findViewById(R.id.totale);
        }
    }
}
