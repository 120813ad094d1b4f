/*
 * Lists HeaderMovMag records in a RecyclerView with one selected row at most. The selection is an
 * index into the list kept by reference from the constructor, with -1 meaning none. A row click
 * takes the row's position from its view tag, stores it, rebinds the old and new rows so their
 * colours change, and then passes the click to the listener. removeItem clears the selection
 * because a removal shifts the indexes.
 */
package it.brasabex.mobipos.adapters.gestmag.mag;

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
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;

public class MagazzinoHeaderAdapter extends RecyclerView.Adapter<MagazzinoHeaderAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final ArrayList<HeaderMovMag> movMag;
    private final View.OnClickListener handler;
    /**
     * Read once at construction and indexed directly by tipoDocumento.
     */
    private final String[] tipiDocumento;
    /**
     * Index of the highlighted row, or -1 for none.
     */
    private int selected;

    public MagazzinoHeaderAdapter(Context mContext, ArrayList<HeaderMovMag> movMag, View.OnClickListener handler) {
        this.mContext = mContext;
        this.movMag = movMag;
        this.handler = handler;
        this.selected = -1;
        tipiDocumento = mContext.getResources().getStringArray(R.array.tipoDocumentoMagazzino);
    }

    public HeaderMovMag getItem(int position) {
        // Any position outside 0 to size-1, including -1, gives null.
        if (position >= 0 && position < movMag.size())
            return this.movMag.get(position);
        else
            return null;
    }

    /**
     * With nothing selected, -1 fails the bounds check in getItem, so this returns null.
     */
    public HeaderMovMag getSelected() {
        return getItem(selected);
    }

    public void removeItem(HeaderMovMag h) {
        this.movMag.remove(h);
        // Indexes after the removed row shift down, so a kept index could point at a different
        // row.
        selected = -1;
        notifyDataSetChanged();
    }

    public void addItem(HeaderMovMag h) {
        movMag.add(h);
        // The new row is always last, so only that one position is announced.
        notifyItemInserted(movMag.size() - 1);
    }

    public void addItem(ArrayList<HeaderMovMag> h) {
        movMag.addAll(h);
        notifyDataSetChanged();
    }

    public void clear() {
        movMag.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return movMag.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cellRow = LayoutInflater.from(mContext).inflate(R.layout.rows_mag_layout, parent, false);
        return new ViewHolder(cellRow);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HeaderMovMag m = getItem(position);
        if (m != null)
            try {
                holder.txtData.setText(DateController.getInstance(mContext).toCurrentPatternData(m.getDataIns()));
                // The number is shown only when above zero, with " / series" added when the series
                // is not empty; for example, 12 and "A" give "12 / A", 12 and "" give "12", and 0
                // gives "".
                holder.txtNumero.setText(m.getNumeroDocumento() > 0 ? m.getNumeroDocumento() + (m.getSerieDocumento().isEmpty() ? "" : " / " + m.getSerieDocumento()) : "");
                if (m.getCausaleMagazzino() != null)
                    holder.txtCausale.setText(m.getCausaleMagazzino().getDescrizione());
                else
                    holder.txtCausale.setText("");
                holder.txtCassiere.setText(String.valueOf(m.getEuser()));
                // Types of 0 or less show nothing; any other value picks that entry of the string
                // array.
                if (m.getTipoDocumento() > 0)
                    holder.txtDocument.setText(tipiDocumento[m.getTipoDocumento()]);
                else
                    holder.txtDocument.setText("");
                // Resetting to transparent before the highlight check keeps a recycled holder from
                // keeping the colour of a row it showed earlier.
                holder.rowItem.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));
                if (position == selected)
                    holder.rowItem.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
                // INVISIBLE rather than GONE keeps the icon's space, so columns stay aligned
                // whether or not a note exists.
                holder.note.setVisibility(m.getNote().isEmpty() ? View.INVISIBLE : View.VISIBLE);
                holder.rowItem.setTag(position);
                holder.rowItem.setOnClickListener(this);
            } catch (Exception ex) {
                // The exception is logged and the row stays partly bound; it does not reach
                // RecyclerView.
                DebugLogger.getInstance().writeException(ex);
            }
    }

    @Override
    public void onClick(View v) {
        // Both the old and the new positions are rebound, so the old row loses its highlight and
        // the new one gains it.
        int oldIndex = this.selected;
        this.selected = ((int) v.getTag());
        notifyItemChanged(oldIndex);
        notifyItemChanged(selected);
        if (handler != null)
            handler.onClick(v);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it follows the slot, not the record.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtCassiere;
        private final TextView txtDocument;
        private final TextView txtData;
        private final TextView txtNumero;
        private final LinearLayout rowItem;
        private final ImageView note;
        private final TextView txtCausale;

        public ViewHolder(View itemView) {
            super(itemView);
            txtCassiere = itemView.findViewById(R.id.cassiere);
            txtDocument = itemView.findViewById(R.id.tipoDocumento);
            txtData = itemView.findViewById(R.id.data);
            txtNumero = itemView.findViewById(R.id.numero);
            rowItem = itemView.findViewById(R.id.rowItem);
            note = itemView.findViewById(R.id.note);
            txtCausale = itemView.findViewById(R.id.causale);
        }
    }
}
