/*
 * Shows a list of HeaderScarto records as RecyclerView rows and keeps track of one selected row.
 * Each bound row uses the adapter itself as its click listener and carries its position as a tag.
 * A click stores that position, redraws every row so only the selected one is highlighted, and
 * then passes the click on to the external handler. getScartoSelected and removeSelected both use
 * the position stored by the last click. The adapter keeps the caller's list reference, so a
 * removal also changes the caller's list.
 */
package it.brasabex.mobipos.adapters.scarto;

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
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class ScartoAdapter extends RecyclerView.Adapter<ScartoAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<HeaderScarto> movimentiHeaderScarto;
    private final View.OnClickListener handler;

    /**
     * -1 means no row is selected; only setSelected, driven by row clicks, changes it.
     */
    private int selectedItemRow;

    public ScartoAdapter(Context context, ArrayList<HeaderScarto> movimentiHeaderScarto, View.OnClickListener handler){
        this.mContext = context;
        this.movimentiHeaderScarto = movimentiHeaderScarto;
        this.handler = handler;
        this.selectedItemRow = -1;
    }

    @Override
    public int getItemCount() {
        return movimentiHeaderScarto.size();
    }

    /**
     * Returns null at or past the end; callers must not pass a negative position.
     */
    public HeaderScarto getItem(int position){
        return position<movimentiHeaderScarto.size() ? movimentiHeaderScarto.get(position) : null;
    }

    /**
     * Expects a row to have been clicked first. selectedItemRow keeps its value, so after the
     * removal it points at whichever item moved into that slot, if any.
     */
    public void removeSelected(){
        movimentiHeaderScarto.remove(selectedItemRow);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.rows_scarto_layout, viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        HeaderScarto scarto = getItem(i);
        if(scarto != null){
            try{
                // The date is formatted with DateController's current pattern without seconds.
                viewHolder.txtData.setText(DateController.getInstance(mContext).toCurrentPatternNoSec(scarto.getData()));
                viewHolder.txtNumero.setText(String.valueOf(scarto.getId()));
                // Uses the generic reason string when the record has no causale attached.
                String causale = (scarto.getScartoCausale()!=null) ? scarto.getScartoCausale().getDescrizione() : mContext.getString(R.string.reason);
                viewHolder.txtCausale.setText(causale);
                viewHolder.txtQty.setText(Utils.decimalFormat(scarto.getQtyTotale()));
                viewHolder.txtCassiere.setText(String.valueOf(scarto.getNominativoCassiere()));
                // A sync value of 0 shows the not-synced icon; any other value shows the synced
                // one.
                viewHolder.justSync.setImageDrawable(mContext.getResources().getDrawable(scarto.getSync()==0 ? R.drawable.ic_not_sync : R.drawable.ic_sync, mContext.getTheme()));

                // Every row's background is set explicitly because holders are recycled; otherwise
                // a reused holder would keep an old highlight.
                viewHolder.rowItem.setBackgroundColor(mContext.getResources().getColor((i != selectedItemRow ? R.color.transparent : R.color.selectedRow), mContext.getTheme()));
                viewHolder.rowItem.setOnClickListener(this);
                // onClick reads this position back. setSelected redraws every row, so the tags are
                // refreshed on each selection.
                viewHolder.rowItem.setTag(i);
            }catch(Exception ex){
                // A binding error is logged and the row is left partly filled rather than crashing
                // the list.
                DebugLogger.getInstance().writeException(ex);
            }

        }
    }

    private void setSelected(int position){
        this.selectedItemRow = position;
        // notifyDataSetChanged rebinds all visible rows, which clears the previous highlight.
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the LinearLayout row containers carry an Integer tag set in onBindViewHolder, so
        // the cast relies on that.
        if(v instanceof LinearLayout){
            setSelected((int) v.getTag());

            // The selection is stored before the handler runs, so the handler can read it through
            // getScartoSelected.
            if(handler != null)
                handler.onClick(v);
        }
    }

    public HeaderScarto getScartoSelected(){
        // Returns null when nothing is selected (-1) or when the list has shrunk below the stored
        // position.
        if(selectedItemRow < 0 || selectedItemRow >= movimentiHeaderScarto.size()){
            return null;
        }else{
            return getItem(selectedItemRow);
        }

    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private final ImageView justSync;
        private final TextView txtData, txtNumero, txtCassiere, txtQty, txtCausale;
        private final LinearLayout rowItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            justSync = (ImageView) itemView.findViewById(R.id.just_sync);
            txtCassiere = (TextView) itemView.findViewById(R.id.cassiere);
            txtData = (TextView) itemView.findViewById(R.id.data);
            txtQty = (TextView) itemView.findViewById(R.id.qty);
            txtNumero = (TextView) itemView.findViewById(R.id.numero);
            rowItem = (LinearLayout) itemView.findViewById(R.id.rowItem);
            txtCausale = (TextView) itemView.findViewById(R.id.causale);
        }
    }
}
