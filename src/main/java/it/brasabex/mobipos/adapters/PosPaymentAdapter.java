/*
 * Lists payment entries in a RecyclerView; each row shows the payment value, its formatted total,
 * and a paid or unpaid status with a matching background color. The list and the click listener
 * come from the caller and are kept by reference, so the caller must notify the adapter after
 * changing the list. Both row buttons share the one listener and carry the row's item as their
 * tag. The listener therefore reads which entry was meant from the clicked view.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.PosItemResoconto;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class PosPaymentAdapter extends RecyclerView.Adapter<PosPaymentAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<PosItemResoconto> resoconto;
    private final View.OnClickListener clickListener;

    public PosPaymentAdapter(Context c, ArrayList<PosItemResoconto> resoconto, View.OnClickListener clickListener) {
        mContext = c;
        this.resoconto = resoconto;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return resoconto.size();
    }

    /**
     * Returns null for an index at or past the end; a negative index still reaches ArrayList.get
     * and throws.
     */
    public PosItemResoconto getItem(int i) {
        if (i < resoconto.size()) return resoconto.get(i);
        else return null;
    }

    @Override
    public PosPaymentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_pos_payment_adapter, parent, false);
        return new PosPaymentAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PosItemResoconto item = getItem(position);
        if (item != null && holder != null) {
            holder.txtPagamento.setText(String.valueOf(item.getPagamento()));
            holder.txtTotale.setText(Utils.decimalFormat(item.getTotale()));
            holder.txtStato.setText(item.isPaid() ? R.string.pagato : R.string.notPagato);
            // The background is chosen on every bind, so a recycled row never keeps the other
            // state's color.
            holder.txtStato.setBackgroundColor(mContext.getResources().getColor(item.isPaid() ? R.color.success : R.color.DarkRed, mContext.getTheme()));
            holder.txtStato.setTextColor(mContext.getResources().getColor(R.color.WhiteSmoke, mContext.getTheme()));
            // Listener and tag are set again on each bind because holders are reused across
            // positions.
            holder.printRicevuta.setOnClickListener(clickListener);
            holder.printRicevuta.setTag(item);
            holder.shareRicevuta.setOnClickListener(clickListener);
            holder.shareRicevuta.setTag(item);
        }
    }

    /**
     * Ids equal positions, so a row's id changes when it moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtPagamento;
        private final TextView txtTotale;
        private final TextView txtStato;
        private final Button printRicevuta;
        private final ImageButton shareRicevuta;

        public ViewHolder(View v) {
            super(v);
            this.txtPagamento = (TextView) v.findViewById(R.id.pagamento);
            this.txtTotale = (TextView) v.findViewById(R.id.totale);
            this.txtStato = (TextView) v.findViewById(R.id.stato);
            this.printRicevuta = (Button) v.findViewById(R.id.printRicevuta);
            this.shareRicevuta = (ImageButton) v.findViewById(R.id.shareRicevuta);
        }
    }
}
