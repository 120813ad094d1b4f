/*
 * Lists payment cards found by a search and lets the user select one row. Each row shows holder,
 * card number, balance, profile, an optional expiry date and lock icons. Rows carry their position
 * as a tag, and a click on the row layout goes through performSelected and then to the optional
 * handler. The cash point id given at construction decides whether a card locked by another
 * register gets the cloud-lock icon. Item ids come from the cards themselves rather than from
 * their positions.
 */
package it.brasabex.mobipos.adapters.cards.payed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.text.ParseException;
import java.util.ArrayList;

public class PayedCardCustomAdapter extends RecyclerView.Adapter<PayedCardCustomAdapter.ViewHolder> implements View.OnClickListener{
    private final Context mContext;
    private final ArrayList<PayedCardBasic> payedCardBasics;
    private final View.OnClickListener handlerLinear;
    /**
     * Id of this cash point, compared with the id of the register that holds a card's lock.
     */
    private final long idPuntoCassa;
    private int selected;

    public PayedCardCustomAdapter(Context mContext, ArrayList<PayedCardBasic> payedCardBasics, long idPuntoCassa, View.OnClickListener handlerLinear){
        this.mContext = mContext;
        this.payedCardBasics = payedCardBasics;
        this.handlerLinear = handlerLinear;
        this.idPuntoCassa = idPuntoCassa;
        this.selected = -1;
    }

    public PayedCardBasic getItem(int position){
        if(position < 0 || position >= payedCardBasics.size())
            return null;
        return payedCardBasics.get(position);
    }

    /**
     * The old and new rows are both notified so the highlight moves in one pass.
     */
    public void performSelected(int position){
        int unSel = this.selected;
        this.selected = position;
        notifyItemChanged(unSel);
        notifyItemChanged(this.selected);
    }

    /**
     * Null when nothing is selected (-1) or when the index is past the end, for example after the
     * list has shrunk.
     */
    public PayedCardBasic getItemSelected(){
        return selected >= 0 && selected < payedCardBasics.size() ? payedCardBasics.get(selected) :  null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflation goes through the adapter's context rather than the parent's.
        LayoutInflater inflater = ( LayoutInflater ) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_dialog_gift_search, parent, false);
        return new PayedCardCustomAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PayedCardBasic searchItem = getItem(position);
        if(searchItem != null){
            // Hidden by default so recycled holders do not show a stale date; only cards with an
            // expiry show it.
            holder.txtDataScadenza.setVisibility(View.GONE);
            if(searchItem.haveScadenza()){
                holder.txtDataScadenza.setVisibility(View.VISIBLE);
                String data;
                try {
                    data = mContext.getString(R.string.listDataScadenza, searchItem.getDataScadenzaStr(mContext));
                } catch (ParseException e) {
                    DebugLogger.getInstance().writeException(e);
                    data = "";
                }
                holder.txtDataScadenza.setText(data);
            }
            holder.txtNominativo.setText(searchItem.getNome() + " " + searchItem.getCognome());
            holder.txtGiftCard.setText(mContext.getString(R.string.listNumCard, searchItem.getNumCard()));
            holder.txtResiduo.setText(mContext.getString(R.string.listSaldo, DigitUtils.currencySymbol(), Utils.decimalFormat(searchItem.getSaldo())));
            holder.txtProfilo.setText(mContext.getString(R.string.listProfili, searchItem.getProfilo().getDescrizione()));
            holder.imgBloccata.setVisibility(searchItem.isLocked() ? View.VISIBLE : View.GONE);
            // Shown only when another register holds the lock: with this cash point at 3, a lock
            // id of 5 shows it, while 3 or 0 hides it.
            holder.imgBloccataCloud.setVisibility(searchItem.getIdCassaLockVen() > 0 && idPuntoCassa != searchItem.getIdCassaLockVen() ? View.VISIBLE : View.GONE);

            // The row colour is recomputed from selected on each bind, and the tag gives onClick
            // the position.
            holder.ll1.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
            holder.ll1.setTag(position);
            holder.ll1.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the row layout gets the tag and this listener, so clicks from any other view type
        // are ignored.
        if(view instanceof LinearLayout) {
            performSelected((int) view.getTag());
            if(handlerLinear != null)
                handlerLinear.onClick(view);
        }
    }

    @Override
    public int getItemCount() {
        return payedCardBasics != null ? payedCardBasics.size() : 0;
    }

    public void addItem(ArrayList<PayedCardBasic> items){
        payedCardBasics.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Redraws only the selected row, for example after its card data has changed.
     */
    public void notifyItemSelected(){
        notifyItemChanged(selected);
    }

    public void clearItems(){
        payedCardBasics.clear();
        // The selection is reset together with the list so getItemSelected cannot point at a row
        // that no longer exists.
        selected = -1;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Returns the card's own id, or -1 for a position outside the list.
        return position >= 0 && position < payedCardBasics.size() ? payedCardBasics.get(position).getId() : -1;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView txtNominativo;
        private final TextView txtGiftCard;
        private final TextView txtDataScadenza;
        private final TextView txtResiduo;
        private final LinearLayout ll1;
        private final ImageView imgBloccata;
        private final TextView txtProfilo;
        private final ImageView imgBloccataCloud;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtNominativo = itemView.findViewById(R.id.fidelityNominativo);
            txtGiftCard = itemView.findViewById(R.id.numbercard);
            txtDataScadenza = itemView.findViewById(R.id.dataScadenza);
            txtResiduo = itemView.findViewById(R.id.importoResiduo);
            ll1 = itemView.findViewById(R.id.rowSearchItemFid);
            imgBloccata = itemView.findViewById(R.id.bloccata);
            txtProfilo = itemView.findViewById(R.id.profilo);
            imgBloccataCloud = itemView.findViewById(R.id.bloccataCloud);
        }
    }
}
