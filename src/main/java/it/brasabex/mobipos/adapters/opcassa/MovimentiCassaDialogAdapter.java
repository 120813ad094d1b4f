/*
 * Displays a read-only list of cash movements in a dialog. Each row shows the movement's
 * operation, its formatted amount, its date and time, and an icon that depends on isSync. Rows
 * have no click handling, and the adapter only reads the list it was given.
 */
package it.brasabex.mobipos.adapters.opcassa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.ParseException;
import java.util.ArrayList;

public class MovimentiCassaDialogAdapter extends RecyclerView.Adapter<MovimentiCassaDialogAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<MovimentiCassa> movCassa;

    public MovimentiCassaDialogAdapter(Context c, ArrayList<MovimentiCassa> movCassa) {
        mContext = c;

        this.movCassa = movCassa;
    }

    @Override
    public int getItemCount() {
        return this.movCassa.size();
    }

    public MovimentiCassa getItem(int pos) {
        // Only the upper bound is checked. A position past the end gives null, and
        // onBindViewHolder then leaves the row as it was last bound.
        return pos < this.movCassa.size() ? movCassa.get(pos) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_mov_cassa, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        MovimentiCassa m = getItem(position);

        if (m != null && holder != null) {

            holder.operazione.setText(m.getOperazione());
            holder.totale.setText(Utils.decimalFormat(m.getValore()));
            try {
                // Date and time are joined with a space and parsed with the Italian pattern
                // without seconds. The result is then reformatted with the pattern DateController
                // gives for this context, also without seconds.
                holder.data.setText(
                        DateController.getInstance(mContext).getCurrentPatternNoSec().format(
                                DateController.getItalianPatternNoSec().parse(m.getData() + " " + m.getOra())
                        )
                );
            }catch (ParseException e) {
                // When the joined string does not match the Italian pattern, only the raw date is
                // shown and the time is dropped.
                holder.data.setText(m.getData());
            }

            holder.imgSync.setImageDrawable(mContext.getResources().getDrawable(m.isSync() ? R.drawable.ic_sync : R.drawable.ic_not_sync));
        }
    }

    @Override
    public long getItemId(int position) {
        // Item ids are plain positions, so an id follows the slot, not the movement, when the list
        // changes.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView data;
        private final TextView operazione;
        private final ImageView imgSync;
        private final TextView totale;

        public ViewHolder(View v) {
            super(v);

            this.data = v.findViewById(R.id.txtData);
            this.imgSync = v.findViewById(R.id.imgSync);
            this.operazione = v.findViewById(R.id.txtOperazione);
            this.totale = v.findViewById(R.id.txtTotale);
        }

    }

}
