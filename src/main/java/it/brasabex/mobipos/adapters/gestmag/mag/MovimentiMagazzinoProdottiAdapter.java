/*
 * Lists MovMagProdotto rows in a RecyclerView, in the order of the list passed to the constructor.
 * That list is kept by reference and only appended to. One flag decides whether the price and
 * total columns are shown. The flag is read at bind time, so changing it through updateShowPrezzi
 * or addAllProdotti rebinds every row. Row clicks are passed on with the row position as the view
 * tag.
 */
package it.brasabex.mobipos.adapters.gestmag.mag;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.gestmag.magazzino.MovMagProdotto;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class MovimentiMagazzinoProdottiAdapter extends RecyclerView.Adapter<MovimentiMagazzinoProdottiAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final View.OnClickListener handlerRow;
    private final ArrayList<MovMagProdotto> prodotti;
    /**
     * Read in each bind, so a change shows only after the rows are rebound.
     */
    private boolean showPrezzo;

    public MovimentiMagazzinoProdottiAdapter(Context mContext, ArrayList<MovMagProdotto> prodotti, boolean showPrezzo, View.OnClickListener handlerRow) {
        this.mContext = mContext;
        this.prodotti = prodotti;
        this.handlerRow = handlerRow;
        this.showPrezzo = showPrezzo;
    }

    @Override
    public int getItemCount() {
        return prodotti.size();
    }

    public MovMagProdotto getItem(int position) {
        // A position at or past the end of the list gives null, and the holder is then left as it
        // was.
        if (position < prodotti.size())
            return this.prodotti.get(position);
        else
            return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cellRow = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_new_movimento_magazzino, parent, false);
        return new ViewHolder(cellRow);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MovMagProdotto p = getItem(position);
        if (p != null) {
            holder.txtCodiceProdotto.setText(p.getCodice());
            holder.txtDescrizioneProdotto.setText(p.getDescrizione());
            holder.txtUomProdotto.setText(p.getUom());
            holder.txtQtyProdotto.setText(Utils.threeDecimalFormat(p.getQty()));
            holder.txtPrezzoProdotto.setText(Utils.decimalFormat(p.getPrice()));
            holder.txtPrezzoTotaleProdotto.setText(Utils.decimalFormat(p.getTotale()));
            // Visibility is set on every bind in both directions, because a recycled holder would
            // otherwise keep the state of the row it showed before.
            holder.txtPrezzoProdotto.setVisibility(showPrezzo ? View.VISIBLE : View.GONE);
            holder.txtPrezzoTotaleProdotto.setVisibility(showPrezzo ? View.VISIBLE : View.GONE);
            holder.rowMag.setOnClickListener(this);
            // The tag is the index into the list, which the click listener can pass to getItem.
            holder.rowMag.setTag(position);
        }
    }

    public void updateShowPrezzi(boolean showPrezzo) {
        // Every row shows or hides its price columns, so the whole list is rebound.
        this.showPrezzo = showPrezzo;
        notifyDataSetChanged();
    }

    public void addAllProdotti(ArrayList<MovMagProdotto> list, boolean showPrezzo) {
        prodotti.addAll(list);
        // The append and the flag change share one full refresh through updateShowPrezzi.
        updateShowPrezzi(showPrezzo);
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded only when a listener was given.
        if (handlerRow != null)
            handlerRow.onClick(v);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it names a slot, not a product.
        return position;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout rowMag;
        private final TextView txtCodiceProdotto;
        private final TextView txtDescrizioneProdotto;
        private final TextView txtUomProdotto;
        private final TextView txtQtyProdotto;
        private final TextView txtPrezzoProdotto;
        private final TextView txtPrezzoTotaleProdotto;

        public ViewHolder(View itemView) {
            super(itemView);
            rowMag = itemView.findViewById(R.id.rowMag);
            txtCodiceProdotto = itemView.findViewById(R.id.txtCodiceProdotto);
            txtDescrizioneProdotto = itemView.findViewById(R.id.txtDescrizioneProdotto);
            txtUomProdotto = itemView.findViewById(R.id.txtUomProdotto);
            txtQtyProdotto = itemView.findViewById(R.id.txtQtyProdotto);
            txtPrezzoProdotto = itemView.findViewById(R.id.txtPrezzoProdotto);
            txtPrezzoTotaleProdotto = itemView.findViewById(R.id.txtPrezzoTotaleProdotto);
        }
    }

}
