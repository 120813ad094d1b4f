/*
 * Lists StpComanda entries with their description, cashier status and an availability label whose
 * text and background colour depend on the status. A long press on a row stores that row's
 * position as the selected item and then delegates to the external long-click listener. That
 * listener's result decides whether the event is consumed. The selection is only recorded; no row
 * is highlighted or redrawn when it changes.
 */
package it.brasabex.mobipos.adapters.stp;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class StpStatusAdapter extends RecyclerView.Adapter<StpStatusAdapter.ViewHolder> implements View.OnLongClickListener  {

    private final Context mContext;
    private final View.OnLongClickListener hanlderLong;
    private final ArrayList<StpComanda> stp;

    /**
     * -1 until the first long press; only onLongClick sets it.
     */
    private int selectedItem;

    public StpStatusAdapter(Context ctx, ArrayList<StpComanda> stp, View.OnLongClickListener hanlderLong){
        this.mContext = ctx;
        this.stp = stp;
        this.selectedItem = -1;
        this.hanlderLong = hanlderLong;
    }

    @Override
    public int getItemCount() {
        return stp.size();
    }

    public StpComanda getItem(int position){
        // Checks both bounds, so any out-of-range position returns null.
        return (position>=0 && position<getItemCount()) ? stp.get(position) : null;
    }

    public StpComanda getSelectItem(){
        // Returns null before any long press, or when the list has shrunk below the stored
        // position.
        return (selectedItem>=0 && selectedItem<getItemCount()) ? stp.get(selectedItem) : null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_row_stp_availability, viewGroup,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        StpComanda stpComanda = getItem(i);

        if(stpComanda != null && viewHolder != null){
            try{
                viewHolder.stp.setText(stpComanda.getDescrizione());
                viewHolder.cassiere.setText(stpComanda.getCassiereStatus());
                // Status 0 means unavailable and any other value means available. The text and the
                // background colour both use this same test, so they always match.
                viewHolder.stato.setText((stpComanda.getStatus() == 0 ? R.string.notDisponibile : R.string.disponibile));
                viewHolder.stato.setBackgroundColor(mContext.getResources().getColor((stpComanda.getStatus() == 0 ? R.color.DarkRed : R.color.success), mContext.getTheme()));
                // onLongClick reads this position back to set selectedItem.
                viewHolder.row.setTag(i);
                viewHolder.row.setOnLongClickListener(this);
                // The white text stays readable on both the red and the success background.
                viewHolder.stato.setTextColor(Color.WHITE);

            }catch(Exception ex){
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The position is stored before delegating so the handler can call getSelectItem. With no
        // handler this returns false and the long press is not consumed.
        this.selectedItem = (int) v.getTag();
        return (hanlderLong != null) && hanlderLong.onLongClick(v);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the item id.
        return i;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{

        private final TextView stp, cassiere, stato;
        private final LinearLayout row;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            stp = itemView.findViewById(R.id.stp);
            cassiere = itemView.findViewById(R.id.cassiere);
            stato = itemView.findViewById(R.id.stato);
            row = itemView.findViewById(R.id.row);
        }
    }
}
