/*
 * Shows a list of Venban documents as rows of date, number, piece count, total, fidelity, movement
 * type and cashier name, and keeps one selected row. Each bound row stores its position as a tag
 * and sends its clicks to this adapter. The adapter moves the highlight through setSelected and
 * then passes the click on to the optional listener given at construction. The list is held by the
 * reference passed in, so changes made by the caller show only after the adapter is notified.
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
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class DocCommercialiAdapter extends RecyclerView.Adapter<DocCommercialiAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;

    private final ArrayList<Venban> venbans;
    private final View.OnClickListener onClickListener;

    /**
     * Position of the highlighted row; -1 means none, and getItem turns it into null for
     * getSelected.
     */
    private int selected;

    public DocCommercialiAdapter(Context context, ArrayList<Venban> venbans, View.OnClickListener onClickListener) {
        this.mContext = context;
        this.venbans = venbans;
        this.onClickListener = onClickListener;
        this.selected = -1;
    }

    public ArrayList<Venban> getVenbans() {
        return venbans;
    }

    @NonNull
    @Override
    public DocCommercialiAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_movimenti, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns null while nothing is selected or when the stored position is past the end of the
     * current list, because getItem checks both bounds.
     */
    public Venban getSelected() {
        return getItem(this.selected);
    }

    @Override
    public void onBindViewHolder(@NonNull DocCommercialiAdapter.ViewHolder holder, int position) {
        Venban item = getItem(position);
        if (item != null) {
            try {
                holder.txtDate.setText(DateController.getInstance(mContext).toCurrentPattern(item.getData()));
                holder.txtNumero.setText(String.valueOf(item.getNumero()));
                // Whole counts show without decimals, e.g. 3.0 shows as "3"; fractional counts
                // such as 2.5 go through the three-decimal formatter.
                String value = item.getTotalePezzi() % 1 == 0 ? String.valueOf((int) item.getTotalePezzi()) : Utils.threeDecimalFormat(item.getTotalePezzi());
                holder.txtTotalePezzi.setText(value);
                holder.txtTotale.setText(Utils.decimalFormat(item.getTotale()));
                holder.txtFidelity.setText(item.getVenbanFidelity().getFidelity());
                holder.txtTipo.setText(item.getTipoMovimento());
                // The cashier is read from the database by id on every bind, not cached in the
                // adapter.
                Cassiere cassiere = DBHandler.getInstance(mContext).getCassiere(item.getIdCassiere(), null ,false);
                if (cassiere != null)
                    holder.txtCassiere.setText(cassiere.getNominativo());
                // The colour is chosen on every bind so that a recycled view does not keep the
                // highlight of another position.
                holder.llOne.setBackgroundColor(mContext.getResources().getColor((selected == position) ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
                holder.llOne.setOnClickListener(this);
                // onClick reads this tag back as the row position, so it has to be set again on
                // each bind.
                holder.llOne.setTag(position);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    @Override
    public int getItemCount() {
        return venbans.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public Venban getItem(int position) {
        if ((position >= 0) && (position < venbans.size()))
            return venbans.get(position);

        return null;
    }

    /**
     * Redraws both the previously selected row and the newly selected one, so only the new one
     * shows the highlight.
     */
    public void setSelected(int selected) {
        int last = this.selected;
        this.selected = selected;

        notifyItemChanged(last);
        notifyItemChanged(selected);
    }

    /**
     * The selection is updated before the external listener runs, so the listener can already read
     * the new item through getSelected.
     */
    @Override
    public void onClick(View v) {
        setSelected((int) v.getTag());

        if (onClickListener != null)
            onClickListener.onClick(v);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtDate,
                txtNumero,
                txtTotale,
                txtTotalePezzi,
                txtTipo,
                txtFidelity,
                txtCassiere;
        private final LinearLayout llOne;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.r_data);
            txtNumero = itemView.findViewById(R.id.r_numero);
            txtTotale = itemView.findViewById(R.id.r_totale);
            txtTotalePezzi = itemView.findViewById(R.id.r_totale_pezzi);
            txtTipo = itemView.findViewById(R.id.r_tipo);
            txtFidelity = itemView.findViewById(R.id.r_fidelity);
            txtCassiere = itemView.findViewById(R.id.r_cassiere);

            llOne = itemView.findViewById(R.id.llOne);
        }
    }
}
