/*
 * Shows the lines of a summary invoice in a RecyclerView. Each line displays its quantity, product
 * description and formatted total. The first line of each receipt (Venban) also shows a header
 * with that receipt's date and number. Whether the header appears depends on comparing each line's
 * receipt id with the receipt id of the line at the previous position. Receipts are found by id
 * through a linear scan of the head list. Both lists are kept by reference, so the caller's
 * changes show up only after the adapter is notified.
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

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RowDettaglioFatturaRiepilogativaCustomAdapter extends RecyclerView.Adapter<RowDettaglioFatturaRiepilogativaCustomAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<Venban> venbans;
    private final ArrayList<VenbanRow> vrows;
    /**
     * Receipt of the row before the one being bound; the header decision depends on it.
     */
    private Venban lastVenban = null;

    /**
     * lines gives one displayed position per element, while head is only searched by id to build
     * the headers.
     */
    public RowDettaglioFatturaRiepilogativaCustomAdapter(Context context, ArrayList<VenbanRow> lines, ArrayList<Venban> head) {
        mContext = context;
        venbans = head;
        vrows = lines;
    }


    /**
     * Returns the same value as getItemCount; RecyclerView does not call it because it is not an
     * override.
     */
    public int getCount() {
        return vrows.size();
    }


    /**
     * Only the upper bound is checked, so positions at or past the end yield null.
     */
    public VenbanRow getItem(int position) {
        if (position < vrows.size()) {
            return vrows.get(position);
        }
        return null;
    }


    /**
     * Returns the first receipt whose id matches, or null if none does; a bind may call this
     * twice, each time scanning the whole list.
     */
    public Venban getItemVenban(long id) {
        for (Venban v : venbans) {
            if (v.getId() == id)
                return v;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return vrows.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.item_fattura_riep_dialog_listview, parent, false);

        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VenbanRow row = getItem(position);
        if (row != null && holder != null) {
            try {
                // Rows of type "MR", compared case-insensitively, show an empty quantity; every
                // other type shows getQtyToPrint().
                String qta = !row.getTipo().equalsIgnoreCase("MR") ? row.getQtyToPrint() : "";
                holder.rowitrq.setText(qta);
                holder.rowitrd.setText(row.getDescrizioneProdottoEcr());
                holder.rowitrt.setText(Utils.decimalFormat(row.getTotale()));

            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
        // the receipt header is shown only when the row belongs to a different receipt than the previous one
        lastVenban = position > 0 ? getItemVenban(getItem(position - 1).getIdVenban()) : null;
        // Example with receipt ids 7, 7, 9 at positions 0 to 2: position 0 has no predecessor and
        // shows the header for 7, position 1 matches 7 and hides it, and position 2 differs and
        // shows the header for 9. The result depends only on the position, so the order in which
        // rows are bound during scrolling does not change it.
        if (lastVenban == null || row.getIdVenban() != lastVenban.getId()) {
            lastVenban = getItemVenban(row.getIdVenban());
            if (lastVenban != null) {
                try {
                    // The date is formatted with the DateController's current pattern; the second
                    // header text is "Sc. num. " followed by the receipt number.
                    holder.itrq.setText(DateController.getInstance(mContext).toCurrentPatternData(lastVenban.getData()));
                    holder.itrd.setText("Sc. num. " + lastVenban.getNumero());
                    holder.llTestata.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    DebugLogger.getInstance().writeException(e);
                }
            }
        } else {
            holder.llTestata.setVisibility(View.GONE);
        }
    }

    /**
     * The id is the position itself, so it changes whenever lines shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Resolves the header views (llTestata, itrq, itrd) and the line views (rowitrq, rowitrd,
     * rowitrt) once per inflated item, so each bind only sets text and visibility.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView rowitrq;
        private final TextView rowitrd;
        private final TextView rowitrt;
        private final TextView itrq;
        private final TextView itrd;
        private final LinearLayout llTestata;

        public ViewHolder(View itemView) {
            super(itemView);
            llTestata = itemView.findViewById(R.id.llTestata);

            itrq = itemView.findViewById(R.id.itrq);
            itrd = itemView.findViewById(R.id.itrd);

            rowitrq = itemView.findViewById(R.id.rowitrq);
            rowitrd = itemView.findViewById(R.id.rowitrd);
            rowitrt = itemView.findViewById(R.id.rowitrt);
        }
    }

}
