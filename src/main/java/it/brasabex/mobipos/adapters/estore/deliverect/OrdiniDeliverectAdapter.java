/*
 * Shows a list of orders as rows and remembers one selected position. onBindViewHolder fills each
 * row from the order, its customer and its payment, highlights the row whose position equals the
 * selected one, and tags the row with its position so the adapter's own onClick can read it back.
 * A click moves the selection, redraws the old and new rows and then passes the same view on to
 * the listener given at construction, which can call getItemSelected to fetch the clicked order.
 * addItem and clearItems change the list and refresh every row; only clearItems resets the
 * selection.
 */
package it.brasabex.mobipos.adapters.estore.deliverect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class OrdiniDeliverectAdapter extends RecyclerView.Adapter<OrdiniDeliverectAdapter.ViewHolder> implements View.OnClickListener {

    private final Context                      mContext;
    private final ArrayList<OrdineDeliverect> ordini;
    private final View.OnClickListener         handler;
    /**
     * Position of the selected row, or -1 when none; set by onClick and reset to -1 by the
     * constructor and clearItems.
     */
    private       int                          selected;

    public OrdiniDeliverectAdapter(final Context context, final ArrayList<OrdineDeliverect> items, final View.OnClickListener listener) {
        this.mContext = context;
        // A null list is replaced by an empty one, so counts and lookups work before any addItem.
        this.ordini   = items == null ? new ArrayList<>() : items;
        this.handler  = listener;
        this.selected = -1;
    }

    public OrdineDeliverect getItem(final int index) {
        // Both bounds are checked, so -1 and any out-of-range position give null.
        if (index >= 0 && index < getItemCount()) {
            return ordini.get(index);
        }

        return null;
    }

    public OrdineDeliverect getItemSelected() {
        // Returns null while selected is -1.
        return getItem(selected);
    }

    public void addItem(final ArrayList<OrdineDeliverect> list) {
        // Appends to the list passed to the constructor and rebinds every row; selected is left
        // unchanged, so it still points at the same index.
        ordini.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * selected is reset to -1, so nothing is selected after the list is cleared.
     */
    public void clearItems() {
        ordini.clear();
        this.selected = -1;
        this.notifyDataSetChanged();
    }

    public int getSelected() {
        return this.selected;
    }

    @Override
    public int getItemCount() {
        if (this.ordini != null)
            return this.ordini.size();
        else
            return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_row_ordine_deliverect, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final OrdineDeliverect element = getItem(position);

        if (element != null) {
            try {
                // The background is set on every bind, selected or not, because a recycled row may
                // still carry the highlight of another position.
                holder.row.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
                // The tag is the position at bind time and onClick casts it back to int; the full
                // refresh after addItem or clearItems rebinds rows and renews their tags.
                holder.row.setTag(position);
                holder.row.setOnClickListener(this);

                holder.numero.setText(element.getChannelOrderDisplayId());
                holder.dataOrdine.setText(DateController.getInstance(mContext).toCurrentPatternData(element.getCreated()));
                // order type 2 is delivery: show the delivery time, otherwise the pickup time
                holder.dataOraConsegna.setText(element.getOrderType() != 2 ?
                        DateController.getInstance(mContext).toCurrentPatternData(element.getPickupTime()) : DateController.getInstance(mContext).toCurrentPatternData(element.getDeliveryTime()));

                holder.cliente.setText(element.getCustomerDeliverect().getName());
                holder.stato.setText(OrdineDeliverect.getLiteralOrderStatus(mContext, element.getStato()));
                holder.email.setText(element.getCustomerDeliverect().getEmail());
                holder.phone.setText(element.getCustomerDeliverect().getPhone());
                // Email and phone lines are hidden when the value is null or empty, and set
                // visible otherwise, since holders are reused between orders.
                holder.llEmailCliente.setVisibility(StringUtils.isEmpty(element.getCustomerDeliverect().getEmail()) ? View.GONE : View.VISIBLE);
                holder.llTelefonoCliente.setVisibility(StringUtils.isEmpty(element.getCustomerDeliverect().getPhone()) ? View.GONE : View.VISIBLE);


                holder.tipo.setImageDrawable(mContext.getDrawable(OrdineDeliverect.getDrawableOrderType(element.getOrderType())));
                holder.pagamento.setText(element.getPaymentDeliverect().getPaymentDescription());

                // The result is used as a drawable resource id when it is an Integer, and
                // otherwise cast to String and shown as text; each bind hides one of the two
                // channel views and shows the other.
                final Object drawable = OrdineDeliverect.getDrawableChannel(element.getChannelDeliverect());

                if (drawable instanceof Integer) {
                    holder.canaleText.setVisibility(View.GONE);
                    holder.canale.setVisibility(View.VISIBLE);
                    holder.canale.setBackground(mContext.getDrawable((Integer) drawable));
                } else {
                    holder.canaleText.setVisibility(View.VISIBLE);
                    holder.canale.setVisibility(View.GONE);
                    holder.canaleText.setText((String) drawable);
                }

                holder.totale.setText(Utils.decimalFormat(element.getPaymentDeliverect().getPaymentAmount()));
                holder.stato.setText(OrdineDeliverect.getLiteralOrderStatus(mContext, element.getStato()));

                // Text colour is set in both branches so a reused row does not keep the colour of
                // an order in another status; statuses 90 and 95 get the success colour, every
                // other status black.
                if (element.getStato() == 90 || element.getStato() == 95) {
                    holder.stato.setTextColor(mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                } else {
                    holder.stato.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                }
                // Status 20 gets the selected-row colour behind its label, every other status a
                // transparent one, again reset on each bind.
                holder.stato.setBackgroundColor(mContext.getResources().getColor(element.getStato() == 20 ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));


            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The old position is saved before selected changes so its highlight can be cleared by
        // redrawing that row.
        int oldPos = selected;
        selected = (int)v.getTag();
        this.notifyItemChanged(oldPos);
        // Only a non-negative new position is redrawn.
        if (selected >= 0) {
            this.notifyItemChanged(selected);
        }

        // The listener runs after selected is updated, so a call to getItemSelected inside it
        // returns the clicked order.
        if (this.handler != null) {
            this.handler.onClick(v);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an order's id changes when rows are inserted or
        // removed before it.
        return position;
    }

    /**
     * Looks up the fifteen row views once per inflated row so each bind reuses them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout   row;
        private final TextView       canaleText;
        private final TextView       email;
        private final TextView       phone;
        private final LinearLayout   llEmailCliente;
        private final LinearLayout   llTelefonoCliente;
        private final TextView       numero;
        private final TextView       dataOrdine;
        private final ImageView      canale;
        private final TextView       dataOraConsegna;
        private final TextView       cliente;
        private final TextView       stato;
        private final ImageView      tipo;
        private final TextView       totale;
        private final TextView       pagamento;

        public ViewHolder(View itemView) {
            super(itemView);
            row             = itemView.findViewById(R.id.row);
            canaleText      = itemView.findViewById(R.id.canaleText);
            email           = itemView.findViewById(R.id.email);
            phone           = itemView.findViewById(R.id.phone);
            llEmailCliente  = itemView.findViewById(R.id.llEmailCliente);
            llTelefonoCliente = itemView.findViewById(R.id.llTelefonoCliente);
            numero          = itemView.findViewById(R.id.numero);
            dataOrdine      = itemView.findViewById(R.id.dataOrdine);
            canale          = itemView.findViewById(R.id.canale);
            dataOraConsegna = itemView.findViewById(R.id.dataOraConsegna);
            cliente         = itemView.findViewById(R.id.cliente);
            stato           = itemView.findViewById(R.id.stato);
            tipo            = itemView.findViewById(R.id.tipo);
            totale          = itemView.findViewById(R.id.totale);
            pagamento       = itemView.findViewById(R.id.pagamento);
        }
    }
}
