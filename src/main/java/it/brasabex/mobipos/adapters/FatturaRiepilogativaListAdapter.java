/*
 * Lists Venban documents with a checkbox each so that several can be picked; the checked state is
 * kept on each Venban object through isChecked and setChecked, not in the adapter. Rows show the
 * date without seconds, number, piece count, total, the customer and cashier names looked up in
 * the database, a sync icon, and an icon when the fiscal receipt was not printed. A tap on a row's
 * layout goes to the IListnerClickCheck listener with the row position; the adapter toggles
 * nothing on its own. updateCheckItem, updateAllCheckItem, getVenbanCheck and
 * getFirstIdClienteChecked let the caller change and read the checked set.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.listener.IListnerClickCheck;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class FatturaRiepilogativaListAdapter extends RecyclerView.Adapter<FatturaRiepilogativaListAdapter.ViewHolder> {
    private final IListnerClickCheck listnerClickCheck;
    private final Context mContext;
    private final ArrayList<Venban> venbans;
    private final DBHandler dbHandler;

    /**
     * Scratch fields, overwritten on every bind with the lookups for the row being drawn; they
     * carry no meaning between rows.
     */
    private Cliente cliente;
    private Cassiere cassiere;

    public FatturaRiepilogativaListAdapter(Context context, ArrayList<Venban> venbans, IListnerClickCheck listener) {
        this.mContext = context;
        this.listnerClickCheck = listener;
        this.venbans = venbans;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @NonNull
    @Override
    public FatturaRiepilogativaListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.items_fatt_rie_layout, parent, false);
        return new FatturaRiepilogativaListAdapter.ViewHolder(view, listnerClickCheck);
    }

    @Override
    public void onBindViewHolder(@NonNull FatturaRiepilogativaListAdapter.ViewHolder holder, int position) {
        Venban item = getItem(position);
        if (item != null) {
            try {
                holder.txtDate.setText(DateController.getInstance(mContext).toCurrentPatternNoSec(item.getData()));
                holder.txtNumero.setText(String.valueOf(item.getNumero()));
                // Whole piece counts show as integers (4.0 gives "4"); other counts use three
                // decimals, formatted in the default locale.
                String value = item.getTotalePezzi() % 1 == 0 ? String.valueOf((int) item.getTotalePezzi()) : String.format("%.3f", item.getTotalePezzi());
                holder.txtTotalePezzi.setText(value);
                holder.txtTotale.setText(Utils.decimalFormat(item.getTotale()));
                cliente = dbHandler.getClienteById(item.getIdCliente());
                // The customer description is upper-cased in the device locale; when the id finds
                // no record, the generic customer label is shown.
                holder.txtCliente.setText((cliente != null) ? cliente.getDescrizione().toUpperCase(Locale.getDefault()) : mContext.getString(R.string.customer));
                cassiere = dbHandler.getCassiere(item.getIdCassiere(), null, false);
                holder.txtCassiere.setText((cassiere != null) ? cassiere.getNominativo() : mContext.getString(R.string.casher));
                // The icon is chosen from getSync on every bind, so recycled rows always match
                // their document.
                holder.imgSync.setImageDrawable(mContext.getResources().getDrawable(item.getSync() ? R.drawable.ic_sync : R.drawable.ic_not_sync, mContext.getTheme()));
                // When the fiscal receipt was printed, a transparent colour replaces the icon and
                // hides it; otherwise the not-printed icon shows.
                holder.printCashRegister.setImageDrawable(mContext.getResources().getDrawable((item.getFiscaleStampato()) ? R.color.transparent : R.drawable.ic_not_cashregister, mContext.getTheme()));
                // The checkbox only mirrors the model flag and gets no listener here, so changes
                // reach the model through updateCheckItem or updateAllCheckItem.
                holder.checkBox.setChecked(item.isChecked());
                // ViewHolder.onClick reads this tag and passes it to the listener as the row
                // position.
                holder.llOne.setTag(position);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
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

    /**
     * Sets every document to the same state and redraws the whole list, since any row may change.
     */
    public void updateAllCheckItem(boolean isChecked) {
        for (Venban venban : venbans)
            venban.setChecked(isChecked);

        notifyDataSetChanged();
    }

    /**
     * Only the upper bound is checked; a position at or past the end yields null.
     */
    public Venban getItem(int position) {
        if (position < venbans.size())
            return venbans.get(position);

        return null;
    }

    /**
     * Builds a new list of the checked documents in list order; it is empty when none are checked.
     */
    public ArrayList<Venban> getVenbanCheck() {
        ArrayList<Venban> temp = new ArrayList<>();

        for (Venban venban : venbans)
            if (venban.isChecked())
                temp.add(venban);

        return temp;
    }

    /**
     * Flips the checked flag of one document; the position must lie inside the list, because no
     * bounds check is made.
     */
    public void updateCheckItem(int position) {
        venbans.get(position).setChecked(!venbans.get(position).isChecked());
        notifyDataSetChanged();
    }

    /**
     * Returns the customer id of the first checked document whose id is greater than 0, or 0 if
     * there is none; e.g. checked ids 0, 7, 9 give 7.
     */
    public int getFirstIdClienteChecked() {
        for (Venban venban : getVenbanCheck())
            if (venban.getIdCliente() > 0)
                return venban.getIdCliente();

        return 0;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView txtDate,
                txtNumero,
                txtTotale,
                txtTotalePezzi,
                txtCliente,
                txtCassiere;
        private final ImageView imgSync, printCashRegister;
        private final LinearLayout llOne;
        private final CheckBox checkBox;
        private final IListnerClickCheck mListener;

        public ViewHolder(@NonNull View itemView, IListnerClickCheck listener) {
            super(itemView);
            mListener = listener;
            txtDate = itemView.findViewById(R.id.r_data);
            txtNumero = itemView.findViewById(R.id.r_numero);
            txtTotale = itemView.findViewById(R.id.r_totale);
            txtTotalePezzi = itemView.findViewById(R.id.r_totale_pezzi);
            txtCliente = itemView.findViewById(R.id.r_cliente);
            txtCassiere = itemView.findViewById(R.id.r_cassiere);

            imgSync = itemView.findViewById(R.id.r_sync);

            llOne = itemView.findViewById(R.id.llOne);
            llOne.setOnClickListener(this);

            printCashRegister = itemView.findViewById(R.id.r_printregister);

            checkBox = itemView.findViewById(R.id.checkBox);
        }

        @Override
        public void onClick(View v) {
            // The row layout is the only click target registered in this holder, and only
            // LinearLayout views are forwarded, together with their tag position.
            if (v instanceof LinearLayout)
                mListener.onClickItem(v, (int) v.getTag());
        }
    }
}
