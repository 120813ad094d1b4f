/*
 * Shows e-store orders in a RecyclerView with one inflated row per order, and keeps track of one
 * selected row by its index. onBindViewHolder fills each row: id, order and delivery dates,
 * customer, contacts, a delivery or pickup icon with rider details, the payment icon, the total
 * and the status. It also stores the row position as the view tag. onClick reads that tag, updates
 * the selected index, rebinds the old and new rows so the highlight moves, and forwards the click
 * to the caller's handler. Callers read the chosen order through getItemSelected.
 */
package it.brasabex.mobipos.adapters.estore.mobipos;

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
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class OrdiniEstoreAdapter extends RecyclerView.Adapter<OrdiniEstoreAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<OrdineEstore> ordini;
    private final View.OnClickListener handler;
    /**
     * Index of the highlighted row, or -1 when none is selected. Only onClick and clearItems
     * change it.
     */
    private int selected;

    public OrdiniEstoreAdapter(Context context, ArrayList<OrdineEstore> ordini, View.OnClickListener handler) {
        this.mContext = context;
        // A null list becomes an empty one. A non-null list is kept by reference and shared with
        // the caller.
        this.ordini = ordini == null ? new ArrayList<>() : ordini;
        this.handler = handler;
        selected = -1;
    }

    public OrdineEstore getItem(int position) {
        // Any position out of range, including -1, returns null, so getItemSelected returns null
        // when nothing is selected.
        if (position >= 0 && position < getItemCount()) return ordini.get(position);
        return null;
    }

    /**
     * New orders are added after the existing ones and every row is redrawn. The selected index
     * stays as it is, so it keeps pointing at the same position.
     */
    public void addItem(ArrayList<OrdineEstore> ordini) {
        this.ordini.addAll(ordini);
        notifyDataSetChanged();
    }

    public void clearItems() {
        ordini.clear();
        selected = -1;
        notifyDataSetChanged();
    }

    public OrdineEstore getItemSelected() {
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
    public OrdiniEstoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_row_ordine_estore, parent, false);
        return new OrdiniEstoreAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OrdiniEstoreAdapter.ViewHolder holder, int position) {
        OrdineEstore ordine = getItem(position);
        if (ordine != null) {
            try {
                // The background is set on every bind because a recycled holder keeps the colour
                // of the row it showed last.
                holder.row.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
                holder.row.setTag(position);
                holder.row.setOnClickListener(this);
                // The order id is shown after a '#', so id 57 reads "#57". The position is stored
                // in the tag for onClick.
                holder.numero.setText(String.format("#%s", ordine.getId()));
                holder.dataOrdine.setText(DateController.getInstance(mContext).toCurrentPatternData(ordine.getDataOrdine()));
                // Delivery time is cut to its first five characters, for example "12:30:00"
                // becomes "12:30"; a shorter time is shown as is and a null time as empty.
                holder.dataOraConsegna.setText(DateController.getInstance(mContext).toCurrentPatternData(ordine.getDataConsegna()) + " " + StringUtils.left(StringUtils.defaultString(ordine.getOraConsegna()), 5));
                holder.cliente.setText(ordine.getNome() + " " + ordine.getCognome());
                // The status is emptied here and filled near the end of the bind. If an exception
                // stops the bind early, the row shows no status rather than the previous order's
                // status.
                holder.stato.setText("");
                // A null email or phone is shown as empty.
                holder.email.setText(StringUtils.trimToEmpty(ordine.getEmail()));
                holder.phone.setText(StringUtils.trimToEmpty(ordine.getTelefono()));
                // The rider pickup time and rider type start hidden on every bind. Only delivery
                // orders show them again.
                holder.oraRitiroRider.setVisibility(View.GONE);
                holder.tipoRider.setVisibility(View.GONE);
                // The contacts block is hidden when the order has neither email nor phone and
                // shown otherwise, so recycled rows stay consistent.
                if (StringUtils.isEmpty(ordine.getEmail()) && StringUtils.isEmpty(ordine.getTelefono()))
                    holder.contatti.setVisibility(View.GONE);
                else
                    holder.contatti.setVisibility(View.VISIBLE);

                // Delivery type 0 shows the delivery icon, the address and the rider details. Any
                // other value shows the in-loco icon when getAlvolante is 0, or the al-volante
                // icon otherwise. The consegna block is hidden in both cases.
                if (ordine.getTipoConsegna() == 0) {
                    holder.tipo.setImageDrawable(mContext.getDrawable(R.drawable.delivery));
                    holder.indirizzoConsegna.setText(ordine.getIndirizzoConsegna());
                    holder.consegna.setVisibility(View.GONE);
                    holder.tipoRider.setVisibility(View.VISIBLE);
                    // The rider pickup time is shown only when it is present, trimmed to its first
                    // five characters, so "19:45:00" becomes "19:45".
                    if (!StringUtils.isEmpty(ordine.getOraRitiroRider())) {
                        holder.oraRitiroRider.setText(mContext.getString(R.string.ritiroRider, ordine.getOraRitiroRider().substring(0, 5)));
                        holder.oraRitiroRider.setVisibility(View.VISIBLE);
                    }

                    // Rider types 1, 2 and 3 each set their own label. Any other value hides the
                    // tipoRider view that was just made visible.
                    switch (ordine.getTipoRider()) {
                        case 1:
                            holder.tipoRider.setText("Rider Ponyu");
                            break;
                        case 2:
                            holder.tipoRider.setText("Rider Urban");
                            break;
                        case 3:
                            holder.tipoRider.setText("Glovo");
                            break;
                        default:
                            holder.tipoRider.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    if (ordine.getAlvolante() == 0)
                        holder.tipo.setImageDrawable(mContext.getDrawable(R.drawable.inloco));
                    else
                        holder.tipo.setImageDrawable(mContext.getDrawable(R.drawable.alvolante));

                    holder.consegna.setVisibility(View.GONE);
                }

                // Here the payment codes are single digits: 2 shows PayPal, 3 and 5 a credit card,
                // 4 Satispay, and any other value shows cash.
                switch (ordine.getTipoPagamento()) {
                    case 2:
                        holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.paypal));
                        break;
                    case 3:
                        holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.credit_card));
                        break;
                    case 4:
                        holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.satispay));
                        break;
                    case 5:
                        holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.credit_card));
                        break;
                    default:
                        holder.pagamento.setImageDrawable(mContext.getDrawable(R.drawable.cashes));
                        break;
                }

                holder.totale.setText(Utils.decimalFormat(ordine.getTotale()));

                // The text comes from OrdineEstore.getStatusLiteral. Status 40 is written in the
                // success colour and every other status in black. Status 10 gets the highlight
                // background and every other status a transparent one. Both colours are set on
                // every bind so recycled holders do not keep old colours.
                holder.stato.setText(OrdineEstore.getStatusLiteral(mContext, ordine.getStato()));
                if (ordine.getStato() == 40)
                    holder.stato.setTextColor(mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                else
                    holder.stato.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                if (ordine.getStato() == 10)
                    holder.stato.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
                else
                    holder.stato.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));
            } catch (Exception ex) {
                // A failure part-way through is logged, and the row keeps whatever had been set up
                // to that point.
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both the old and the new row are rebound, so the highlight moves. For example, tapping
        // row 2 while row 0 is selected rebinds row 0 and then row 2. The tag must be the Integer
        // set in onBindViewHolder.
        int prevSelected = selected;
        selected = (Integer) v.getTag();
        notifyItemChanged(prevSelected);
        if (selected >= 0) notifyItemChanged(selected);
        if (handler != null) handler.onClick(v);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when the list changes.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView numero, dataOrdine, dataOraConsegna;
        private final TextView cliente, stato, totale, indirizzoConsegna, email, phone, oraRitiroRider, tipoRider;
        private final LinearLayout contatti, consegna, row;
        private final ImageView tipo, pagamento;

        /**
         * Each holder looks up all its views once. A view missing from item_row_ordine_estore
         * causes a NullPointerException while binding, which the catch in onBindViewHolder logs.
         */
        public ViewHolder(View view) {
            super(view);

            numero = view.findViewById(R.id.numero);
            dataOrdine = view.findViewById(R.id.dataOrdine);
            dataOraConsegna = view.findViewById(R.id.dataOraConsegna);
            cliente = view.findViewById(R.id.cliente);
            stato = view.findViewById(R.id.stato);
            tipo = view.findViewById(R.id.tipo);
            totale = view.findViewById(R.id.totale);
            pagamento = view.findViewById(R.id.pagamento);
            indirizzoConsegna = view.findViewById(R.id.indirizzoConsegna);
            contatti = view.findViewById(R.id.contatti);
            consegna = view.findViewById(R.id.consegna);
            email = view.findViewById(R.id.email);
            phone = view.findViewById(R.id.phone);
            oraRitiroRider = view.findViewById(R.id.oraRitiroRider);
            tipoRider = view.findViewById(R.id.tipoRider);
            row = view.findViewById(R.id.row);
        }
    }
}
