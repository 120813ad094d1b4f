/*
 * Shows digital-menu orders in a RecyclerView with one inflated row per order, and keeps track of
 * one selected row by its index. onBindViewHolder fills each row from the order and stores the
 * row's position as the view tag. onClick reads that tag back, updates the selected index, rebinds
 * the old and new rows so the highlight moves, and then passes the click to the caller's handler.
 * Callers read the choice through getItemSelected, and clearItems empties the shared list and
 * drops the selection.
 */
package it.brasabex.mobipos.adapters.estore.menudigitale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class OrdiniMenuDigitaleAdapter extends RecyclerView.Adapter<OrdiniMenuDigitaleAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<OrdineMenuDigitale> ordini;
    private final View.OnClickListener handler;
    private final PuntoCassa pc;
    /**
     * Index of the highlighted row, or -1 when none is selected. Only onClick and clearItems
     * change it.
     */
    private int selected;

    public OrdiniMenuDigitaleAdapter(Context context, ArrayList<OrdineMenuDigitale> ordini, PuntoCassa pc, View.OnClickListener handler) {
        this.mContext = context;
        // A null list is replaced by an empty one, so the other methods need no null checks. A
        // non-null list is kept by reference, so the caller's list and the adapter share the same
        // contents.
        this.ordini = ordini == null ? new ArrayList<>() : ordini;
        this.handler = handler;
        this.pc = pc;
        selected = -1;
    }

    public OrdineMenuDigitale getItem(int position) {
        // Any position out of range, including the -1 used for no selection, returns null instead
        // of throwing; getItemSelected relies on this.
        if (position >= 0 && position < getItemCount()) return ordini.get(position);
        return null;
    }

    /**
     * The selection index is not changed here; clearItems resets it to nothing selected.
     */
    public void addItem(ArrayList<OrdineMenuDigitale> ordini) {
        this.ordini.addAll(ordini);
        notifyDataSetChanged();
    }

    public void clearItems() {
        ordini.clear();
        selected = -1;
        notifyDataSetChanged();
    }

    public OrdineMenuDigitale getItemSelected() {
        return getItem(selected);
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getItemCount() {
        return ordini != null ? ordini.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_row_ordine_menu_digitale, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrdineMenuDigitale ordine = getItem(position);
        if (ordine != null) {
            try {
                // Both the highlight colour and the transparent colour are set on every bind,
                // because a recycled holder keeps the background of the row it showed last.
                holder.row.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
                // Storing the position as the tag is how onClick learns which row was tapped.
                holder.row.setTag(position);
                holder.row.setOnClickListener(this);
                holder.id.setText(String.format("#%s", ordine.getId()));
                holder.numero.setText(String.valueOf(ordine.getNumero()));
                holder.dataOrdine.setText(DateController.getInstance(mContext).toCurrentPatternData(ordine.getDataOrdine()));
                holder.stato.setText(OrdineMenuDigitale.getDescrizioneStato(mContext, ordine.getStato()));
                holder.riferimento.setText(ordine.getRiferimento());

                // The queue label is cleared first. It then shows the error text if the order has
                // a pending print message, or the queue text if the order is only queued;
                // otherwise it stays empty.
                if (pc.getScontrinoDigitaleSelfOrderConfig() != null) {
                    holder.codDigitale.setText("");
                    if (MobiposController.stampaScontrinoDigitaleOrdine(ordine.getTipoPagamento(), ordine.getSource(), ordine.getEmail(), TipoOrdineCloud.MENU_DIGITALE, pc)) {
                        if (!MobiPOSApplication.GetOrdineDigitaleDaStampareMessage(ordine.getId()).isEmpty())
                            holder.codDigitale.setText(R.string.codaWithError);
                        else if (MobiPOSApplication.ContainsOrdineDigitaleDaStampare(ordine.getId()))
                            holder.codDigitale.setText(R.string.coda);
                    }
                }

                // The payment code picks the icon: 20 shows PayPal, 30 and 50 a credit card, 40
                // Satispay, and any other value shows cash.
                switch (ordine.getTipoPagamento()) {
                    case 20:
                        holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.paypal));
                        break;
                    case 30:
                        holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.credit_card));
                        break;
                    case 40:
                        holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.satispay));
                        break;
                    case 50:
                        holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.credit_card));
                        break;
                    default:
                        holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.cashes));
                        break;
                }

                holder.totale.setText(Utils.decimalFormat(ordine.getTotale()));

                holder.stato.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                // Only status 8 gets the highlight behind the status text. Every other status gets
                // a transparent background, which also clears the colour a recycled holder may
                // still carry.
                holder.stato.setBackgroundColor(mContext.getResources().getColor(ordine.getStato() == 8 ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
            } catch (Exception ex) {
                // A failure part-way through is logged, and the row keeps whatever had been set up
                // to that point.
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both the old and the new row are rebound, so the old highlight is removed and the new
        // one drawn. For example, tapping row 3 while row 1 is selected rebinds row 1 and then row
        // 3. The tag must be the Integer set in onBindViewHolder.
        int prevSelected = selected;
        selected = (Integer) v.getTag();
        notifyItemChanged(prevSelected);
        if (selected >= 0) notifyItemChanged(selected);
        if (handler != null) handler.onClick(v);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever items are added or cleared.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView numero, dataOrdine, stato, totale, riferimento, id, codDigitale;
        private final ImageView pagamento;
        private final LinearLayout row;

        public ViewHolder(View view) {
            super(view);

            numero = view.findViewById(R.id.numero);
            dataOrdine = view.findViewById(R.id.dataOrdine);
            stato = view.findViewById(R.id.stato);
            totale = view.findViewById(R.id.totale);
            pagamento = view.findViewById(R.id.pagamento);
            riferimento = view.findViewById(R.id.riferimento);
            id = view.findViewById(R.id.id);
            row = view.findViewById(R.id.row);
            codDigitale = view.findViewById(R.id.codaDigitale);
            // The queue label is hidden once per holder when
            // pc.getScontrinoDigitaleSelfOrderConfig() returns null. onBindViewHolder fills the
            // label only when that config is present.
            if (pc.getScontrinoDigitaleSelfOrderConfig() == null)
                codDigitale.setVisibility(View.GONE);
        }
    }
}
