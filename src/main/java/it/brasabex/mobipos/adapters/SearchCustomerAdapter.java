/*
 * Lists customers found by a search and tracks one selected row. When a selectedCustomer is given,
 * the list shrinks to that single customer, who is highlighted at bind time. Otherwise every
 * customer in the list is shown and none is highlighted until a row is tapped. The select index is
 * shared by binding, setSelected and getSelectd. Row taps update the selection and then call an
 * optional external listener. Taps on the booking tags, which appear only in booking mode, open a
 * dialog of that customer's bookings with the tag's status.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.TagView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.booking.BookingListAlertCustomerDialog;
import it.brasabex.mobipos.evalue.StatoBooking;
import it.brasabex.mobipos.models.customer.Cliente;

import java.util.ArrayList;

public class SearchCustomerAdapter extends RecyclerView.Adapter<SearchCustomerAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * When non-null, this customer replaces the whole list: the count becomes 1 and every position
     * resolves to this customer.
     */
    private final Cliente selectedCustomer;
    private final boolean isPrenotazioni;
    private final Context mContext;
    private final ArrayList<Cliente> clienti;
    /**
     * Adapter position of the highlighted row, or -1 when nothing is selected.
     */
    private int select;
    private final View.OnClickListener handler;


    /**
     * Builds the adapter without an external row-click listener.
     */
    public SearchCustomerAdapter(Context context, ArrayList<Cliente> cs, Cliente selectedCustomer, boolean isPrenotazioni) {
        this(context, cs, selectedCustomer, isPrenotazioni, null);
    }

    public SearchCustomerAdapter(Context context, ArrayList<Cliente> cs, Cliente selectedCustomer, boolean isPrenotazioni, View.OnClickListener handler) {
        mContext = context;
        clienti = cs;
        select = -1;
        this.selectedCustomer = selectedCustomer;
        this.handler = handler;
        this.isPrenotazioni = isPrenotazioni;
    }

    @Override
    public int getItemCount() {
        return selectedCustomer == null ? clienti.size() : 1;
    }

    public Cliente getItem(int position) {
        // In list mode, positions outside 0..size-1 give null; in single-customer mode every
        // position returns selectedCustomer.
        if (this.selectedCustomer == null) {
            if (position >= 0 && position < clienti.size())
                return clienti.get(position);
        } else {
            return selectedCustomer;
        }
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_customer_search, parent, false);
        return new ViewHolder(rowView);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Cliente item = getItem(position);
        if (item == null)
            return;
        holder.txtRagioneSociale.setText(item.getDescrizione());
        holder.txtAddress.setText(item.getIndirizzoInfo(false));
        holder.txtCF.setText(item.getCf());
        holder.txtPiva.setText(item.getPiva());

        // The CF and P.IVA labels (t2 and t1) become INVISIBLE rather than GONE when their value
        // is blank, so the row keeps its layout.
        holder.t2.setVisibility(item.getCf().trim().isEmpty() ? View.INVISIBLE : View.VISIBLE);
        holder.t1.setVisibility(item.getPiva().trim().isEmpty() ? View.INVISIBLE : View.VISIBLE);

        // In single-customer mode the row at position 0 matches by id and becomes the selection,
        // so getSelectd works without a tap.
        if (selectedCustomer != null && selectedCustomer.getId() == item.getId())
            select = position;
        holder.linearLayout.setBackgroundColor(
                mContext.getResources().getColor(select == position ? R.color.selectedRow : R.color.transparent,
                        mContext.getTheme()));
        // Each tag is shown only in booking mode and only when its count is above zero.
        holder.tagAnnullate.setVisibility(item.getNumPreAnnullate() > 0 && isPrenotazioni ? View.VISIBLE : View.GONE);
        holder.tagNoShow.setVisibility(item.getNumPrenoNoShow() > 0 && isPrenotazioni ? View.VISIBLE : View.GONE);
        holder.tagChiuse.setVisibility(item.getNumPreChiuse() > 0 && isPrenotazioni ? View.VISIBLE : View.GONE);

        // The counts are written into every tag, including hidden ones, so a tag shows the right
        // number whenever it becomes visible.
        holder.tagAnnullate.setText(mContext.getString(R.string.numAnnullate, item.getNumPreAnnullate()));
        holder.tagNoShow.setText(mContext.getString(R.string.numNoShow, item.getNumPrenoNoShow()));
        holder.tagChiuse.setText(mContext.getString(R.string.numChiuse, item.getNumPreChiuse()));

        // This adapter handles all four clicks itself and finds the customer through the position
        // stored as the view's tag. The tags are rewritten on every bind because holders are
        // recycled across positions.
        holder.linearLayout.setOnClickListener(this);
        holder.tagAnnullate.setOnClickListener(this);
        holder.tagNoShow.setOnClickListener(this);
        holder.tagChiuse.setOnClickListener(this);

        holder.linearLayout.setTag(position);
        holder.tagAnnullate.setTag(position);
        holder.tagChiuse.setTag(position);
        holder.tagNoShow.setTag(position);
    }

    /**
     * Both the old and the new position are notified so that both rows rebind. For example, moving
     * from 2 to 5 clears row 2's highlight and paints row 5.
     */
    public void setSelected(int select) {
        int tmp = this.select;
        this.select = select;
        notifyItemChanged(tmp);
        notifyItemChanged(this.select);
    }

    /**
     * Returns null in list mode when nothing is selected (select is -1); in single-customer mode
     * it always returns selectedCustomer.
     */
    public Cliente getSelectd() {
        return getItem(select);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View v) {
        // The three tag ids each open the booking dialog with their own status. A tap on the row
        // itself moves the selection first and then passes the tapped view, whose tag is the
        // position, to the external listener if there is one.
        switch (v.getId()) {
            case R.id.tagNoShow:
                new BookingListAlertCustomerDialog(mContext, getItem((Integer) v.getTag()), StatoBooking.NO_SHOW).show();
                break;
            case R.id.tagAnnullate:
                new BookingListAlertCustomerDialog(mContext, getItem((Integer) v.getTag()), StatoBooking.ANNULLATE).show();
                break;
            case R.id.tagChiuse:
                new BookingListAlertCustomerDialog(mContext, getItem((Integer) v.getTag()), StatoBooking.CHIUSE).show();
                break;
            case R.id.rowSearchItem:
                setSelected((int) v.getTag());
                if (handler != null)
                    handler.onClick(v);
                break;
        }

    }

    /**
     * Holds the row container, the text fields, the three booking tags and the two labels,
     * resolved once per inflated row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout linearLayout;
        private final TextView txtRagioneSociale;
        private final TextView txtAddress;
        private final TextView txtPiva;
        private final TextView txtCF;
        private final TagView tagNoShow;
        private final TagView tagAnnullate;
        private final TagView tagChiuse;
        private final TextView t1;
        private final TextView t2;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.rowSearchItem);
            txtRagioneSociale = itemView.findViewById(R.id.customerRagioneSociale);
            txtAddress = itemView.findViewById(R.id.customerAddress);
            txtPiva = itemView.findViewById(R.id.customerPiva);
            txtCF = itemView.findViewById(R.id.customerCF);
            tagNoShow = itemView.findViewById(R.id.tagNoShow);
            tagAnnullate = itemView.findViewById(R.id.tagAnnullate);
            tagChiuse = itemView.findViewById(R.id.tagChiuse);
            t1 = itemView.findViewById(R.id.t1);
            t2 = itemView.findViewById(R.id.t2);
        }
    }
}
