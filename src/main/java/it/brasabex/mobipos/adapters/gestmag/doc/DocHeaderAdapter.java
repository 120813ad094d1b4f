/*
 * Lists stock document headers in a RecyclerView with single-row selection. Each row shows the
 * header's dates, number with series, causal, payment, document and movement types, subject type,
 * destination, total and billing type. The list passed in is kept and changed in place by
 * removeItem, addItem and clear, each followed by the notify call that fits the change. Selection
 * is an index into that list, -1 for none: onClick updates it and redraws only the old and new
 * rows, and getSelected turns it back into a header or null.
 */
package it.brasabex.mobipos.adapters.gestmag.doc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class DocHeaderAdapter extends RecyclerView.Adapter<DocHeaderAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    /**
     * The caller's list, not a copy; the add and remove methods change it directly.
     */
    private final ArrayList<HeaderDocumento> movMag;
    private final View.OnClickListener handler;
    private int selected;

    public DocHeaderAdapter(@NonNull Context cnt, @NonNull ArrayList<HeaderDocumento> movMag, @Nullable View.OnClickListener clickListener) {
        this.mContext = cnt;
        this.movMag = movMag;
        this.handler = clickListener;
        this.selected = -1;
    }

    public HeaderDocumento getItem(int i) {
        // Both bounds are checked, so getSelected with selected at -1 returns null.
        if (i >= 0 && i < movMag.size())
            return movMag.get(i);
        return null;
    }

    public HeaderDocumento getSelected() {
        return getItem(selected);
    }

    public void removeItem(@NonNull HeaderDocumento documento) {
        // Removes the first element equal to documento by HeaderDocumento's equals; the selection
        // is cleared because positions after it shift.
        movMag.remove(documento);
        selected = -1;
        notifyDataSetChanged();
    }

    public void addItem(@NonNull HeaderDocumento header) {
        movMag.add(header);
        // Only the appended last row is announced, e.g. a list growing from 3 to 4 items notifies
        // position 3; the selection stays valid since earlier indices are unchanged.
        notifyItemInserted(movMag.size() - 1);
    }

    public void addItem(@NonNull ArrayList<HeaderDocumento> list) {
        movMag.addAll(list);
        // A batch append refreshes everything; the selection is kept as it was.
        notifyDataSetChanged();
    }

    public void clear() {
        // selected is reset here, so a later getSelected returns null until a row is chosen.
        movMag.clear();
        selected = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return movMag.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rows_head_doc_layout, parent, false);
        return new DocHeaderAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DocHeaderAdapter.ViewHolder holder, int position) {
        HeaderDocumento headerDocumento = getItem(position);
        if (headerDocumento != null)
            try {
                holder.txtData.setText(DateController.getInstance(mContext).toCurrentPatternData(headerDocumento.getDataDocumento()));
                // Number and series are joined with a slash only when the series is not empty:
                // number 12 with series A shows 12 / A, with an empty series just 12.
                holder.txtNumero.setText(headerDocumento.getNumeroDocumento() + (headerDocumento.getSerieDocumento().isEmpty() ? "" : " / " + headerDocumento.getSerieDocumento()));
                // The chained getters for causale, pagamento and destinazione throw if a link in
                // the chain is null; any exception is logged and the rest of the row, including
                // its tag and listener, is not bound in this pass.
                holder.txtCausale.setText(headerDocumento.getCausale().getDescrizione());
                holder.txtCassiere.setText(String.valueOf(headerDocumento.getEuser()));
                holder.txtPagamento.setText(headerDocumento.getPagamento().getDescrizione());
                holder.txtTipo.setText(headerDocumento.getTipoDoc().getDesc(mContext));
                holder.txtTipoMov.setText(headerDocumento.getTipoMov().getDescTra(mContext));
                holder.txtCliFor.setText(headerDocumento.getTipoSoggetto());
                holder.txtDestinazione.setText(headerDocumento.getAccompagnatoriData().getDestinazione().getDescrizione());
                holder.txtTotale.setText(Utils.decimalFormat(headerDocumento.getTotale()));
                holder.txtFatturato.setText(headerDocumento.getTipoFatt());
                holder.txtCreato.setText(DateController.getInstance(mContext).toCurrentPatternData(headerDocumento.getDataIns()));
                // Only the selected position is highlighted; others are set transparent so
                // recycled rows lose an old highlight.
                holder.rowItem.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
                // The position stored here is what onClick reads back as the new selection.
                holder.rowItem.setTag(position);
                holder.rowItem.setOnClickListener(this);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
    }

    @Override
    public void onClick(View view) {
        // The old index is kept so both the row losing the highlight and the row gaining it are
        // redrawn instead of the whole list; clicking the selected row again just redraws it
        // twice.
        int cnt = this.selected;
        this.selected = (int) view.getTag();
        notifyItemChanged(cnt);
        notifyItemChanged(this.selected);
        // The listener may be null, as the constructor accepts; the selection is updated either
        // way.
        if (this.handler != null)
            this.handler.onClick(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inner class that finds each row view once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtCassiere;
        private final TextView txtCausale;
        private final TextView txtTipo;
        private final TextView txtTipoMov;
        private final TextView txtData;
        private final TextView txtNumero;
        private final TextView txtCliFor;
        private final TextView txtTotale;
        private final TextView txtPagamento;
        private final TextView txtFatturato;
        private final TextView txtDestinazione;
        private final TextView txtCreato;
        private final LinearLayout rowItem;

        public ViewHolder(View inflate) {
            super(inflate);
            txtCassiere = inflate.findViewById(R.id.cassiere);
            txtCausale = inflate.findViewById(R.id.causale);
            txtTipo = inflate.findViewById(R.id.tipo);
            txtTipoMov = inflate.findViewById(R.id.tipoMov);
            txtData = inflate.findViewById(R.id.data);
            txtNumero = inflate.findViewById(R.id.numero);
            txtCliFor = inflate.findViewById(R.id.cliFor);
            txtTotale = inflate.findViewById(R.id.total);
            txtPagamento = inflate.findViewById(R.id.pagamento);
            txtFatturato = inflate.findViewById(R.id.fatturato);
            txtDestinazione = inflate.findViewById(R.id.destinazione);
            txtCreato = inflate.findViewById(R.id.creato);
            rowItem = inflate.findViewById(R.id.rowItem);
        }
    }
}
