/*
 * Lists Comunicazione entries by id and title and keeps track of one selected row, which is drawn
 * with the selectedRow colour while the others stay transparent. Every row's click goes to the
 * adapter itself: it first moves the selection and then forwards the click to the handler given
 * through setHandler. If no handler is set, clicks do nothing and the selection does not change.
 * getSelect returns the selected item, or null when nothing is selected.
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
import it.brasabex.mobipos.models.Comunicazione;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class ComunicazioneAdapter extends RecyclerView.Adapter<ComunicazioneAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final ArrayList<Comunicazione> comunicazioni;
    /**
     * -1 means no selection; getItem turns any out-of-range value, -1 included, into null.
     */
    private int select;
    private View.OnClickListener handler;

    public ComunicazioneAdapter(Context context, ArrayList<Comunicazione> comunicazioni) {
        this.mContext = context;
        this.comunicazioni = comunicazioni;
        this.select = -1;
    }

    @Override
    public int getItemCount() {
        return comunicazioni.size();
    }

    public Comunicazione getItem(int position) {
        if (position >= 0 && position < comunicazioni.size())
            return comunicazioni.get(position);
        else
            return null;
    }

    public Comunicazione getSelect() {
        return getItem(select);
    }

    public void setHandler(View.OnClickListener handler) {
        this.handler = handler;
    }

    public void setSelected(int position) {
        // Both the old and the new positions are notified so the previous highlight is cleared and
        // the new one drawn; on the first selection the old value is -1.
        int old = this.select;
        this.select = position;
        notifyItemChanged(old);
        notifyItemChanged(this.select);
    }

    @NonNull
    @Override
    public ComunicazioneAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_comunicazioni, parent, false);
        return new ComunicazioneAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ComunicazioneAdapter.ViewHolder holder, int position) {
        Comunicazione item = getItem(position);
        if (item != null && holder!=null) {
            // Any exception while binding is written to DebugLogger rather than thrown, leaving
            // that row partly filled.
            try {
                holder.txtCodice.setText(String.valueOf(item.getId()));
                holder.txtTitle.setText(item.getTitolo());
                holder.llOne.setBackgroundColor(mContext.getResources().getColor((position == select) ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
                // The tag is the position that onClick casts back to int to move the selection.
                holder.llOne.setTag(position);
                holder.llOne.setOnClickListener(this);
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (handler != null) {
            // The selection is updated before the handler runs, so a handler calling getSelect
            // already receives the clicked item.
            setSelected((int) v.getTag());
            handler.onClick(v);
        }
    }


    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtCodice;
        private final TextView txtTitle;
        private final LinearLayout llOne;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.txtCodice = itemView.findViewById(R.id.r_codice);
            this.txtTitle = itemView.findViewById(R.id.r_title);
            this.llOne = itemView.findViewById(R.id.llOne);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
