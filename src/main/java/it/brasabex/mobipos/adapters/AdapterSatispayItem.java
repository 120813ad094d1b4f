/*
 * Lists Satispay payment items in a RecyclerView, each row showing the sender, the formatted total
 * with the currency symbol, the insertion date and the expiry date as HTML-styled text. A null
 * list passed to the constructor is replaced by an empty one, so the other methods can use it
 * without null checks. Tapping a row toggles it as the single selection, highlights it, and then
 * passes the click to the optional listener; getSelected returns the item under that selection.
 * Items can be appended one at a time or in bulk, replaced in place, or cleared, and getLastId
 * gives the id of the last item.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.epayments.satispay.SatispayItem;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class AdapterSatispayItem extends RecyclerView.Adapter<AdapterSatispayItem.ViewHolder> implements View.OnClickListener {
    private ArrayList<SatispayItem> pagamentiItem;
    /**
     * Selected row index, or -1 when none; it is toggled in onClick and reset by clear.
     */
    private int selected;
    private final Context mContext;
    private final View.OnClickListener handler;

    public AdapterSatispayItem(Context context, ArrayList<SatispayItem> pagamentiItem, View.OnClickListener listener) {
        this.mContext = context;
        this.pagamentiItem = pagamentiItem;
        if (this.pagamentiItem == null)
            this.pagamentiItem = new ArrayList<>();

        this.handler = listener;
        this.selected = -1;
    }

    public ArrayList<SatispayItem> getItems() {
        return pagamentiItem;
    }

    /**
     * The item is replaced only when the position lies inside the list; that row is then rebound.
     */
    public void updateItem(int position, SatispayItem item) {
        if (position < pagamentiItem.size() && position >= 0)
            pagamentiItem.set(position, item);
        notifyItemChanged(position);
    }

    public SatispayItem getItem(int position) {
        if (position >= 0 && position < pagamentiItem.size())
            return this.pagamentiItem.get(position);
        else
            return null;
    }

    public SatispayItem getSelected() {
        return getItem(selected);
    }

    public void addItem(SatispayItem item) {
        this.pagamentiItem.add(item);
        // Only the new last position is notified, so the rows already shown are not rebound.
        notifyItemInserted(pagamentiItem.size() - 1);
    }

    public void addItem(ArrayList<SatispayItem> satispayItems) {
        this.pagamentiItem.addAll(satispayItems);
        // A bulk append rebinds every row rather than notifying a range.
        notifyDataSetChanged();
    }

    public void clear() {
        this.pagamentiItem.clear();
        // The selection is reset together with the list so getSelected returns null and no row is
        // drawn highlighted afterwards.
        this.selected = -1;
        notifyDataSetChanged();
    }

    /**
     * Reads the id of the last item, so the list must not be empty when this is called.
     */
    public String getLastId() {
        return pagamentiItem.get(getItemCount() - 1).getId();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_satispay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SatispayItem item = getItem(position);
        if (item != null && holder != null) {
            // Each value is wrapped in HTML tags and rendered through Html.fromHtml so parts
            // appear bold; the <br> puts each date on its own line under its label.
            String nomeSender = "<strong>" + item.getNameSender() + "</strong> ";
            String totale = "<b>" + Utils.decimalFormat(item.getTotale()) + " </b> " + DigitUtils.currencySymbol() + " ";
            String dataInserito = "Del<br><b>" + item.getDateInserted() + "</b>";
            String dataScadeza = mContext.getResources().getString(R.string.scadenza) + " <br><b>" + item.getDateExpired() + "</b>";
            holder.txtNominativo.setText(Html.fromHtml(nomeSender, Html.FROM_HTML_MODE_COMPACT));
            holder.txtTotale.setText(Html.fromHtml(totale, Html.FROM_HTML_MODE_COMPACT));
            holder.txtDataInserito.setText(Html.fromHtml(dataInserito, Html.FROM_HTML_MODE_COMPACT));
            holder.txtDataScadenza.setText(Html.fromHtml(dataScadeza, Html.FROM_HTML_MODE_COMPACT));
            holder.llItem.setOnClickListener(this);
            // The tag carries the position for onClick; the background is recomputed on every bind
            // because a recycled view would otherwise keep the colour of the row it showed before.
            holder.llItem.setTag(position);
            holder.llItem.setBackgroundColor(mContext.getResources().getColor((this.selected == position ? R.color.selectedRow : R.color.transparent), mContext.getTheme()));
        }
    }

    @Override
    public void onClick(View view) {
        // Example: with row 2 selected, tapping row 2 again sets the selection to -1 and rebinds
        // row 2 unhighlighted; tapping row 5 instead selects 5 and rebinds both 2 and 5.
        int appo = this.selected;
        this.selected = ((Integer) view.getTag());
        if (this.selected == appo)
            this.selected = -1;
        notifyItemChanged(appo);
        // The new row is rebound only when something is still selected, since -1 is not a row.
        if (this.selected >= 0)
            notifyItemChanged(this.selected);
        if (handler != null)
            handler.onClick(view);
    }

    @Override
    public int getItemCount() {
        if (pagamentiItem != null)
            return pagamentiItem.size();
        else return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items shift.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtNominativo;
        private final LinearLayout llItem;
        private final TextView txtTotale;
        private final TextView txtDataInserito;
        private final TextView txtDataScadenza;

        public ViewHolder(View view) {
            super(view);
            this.txtNominativo = view.findViewById(R.id.nomeSender);
            this.llItem = view.findViewById(R.id.llItem);
            this.txtTotale = view.findViewById(R.id.totale);
            this.txtDataInserito = view.findViewById(R.id.txtDataInserito);
            this.txtDataScadenza = view.findViewById(R.id.txtDataScadenza);
        }
    }
}
