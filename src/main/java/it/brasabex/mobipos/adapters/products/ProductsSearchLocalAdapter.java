/*
 * Shows product search results with single selection. A tap on a row or on its edit button moves
 * the highlight through setSelectd, which rebinds the previous and the new row, then passes the
 * view to the optional handler. Prices appear only when a non-scaled listino is supplied. The edit
 * button appears only when the cashier has getEditProdotto set. The search string is stored and
 * reported to callers but does not filter the list here.
 */
package it.brasabex.mobipos.adapters.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class ProductsSearchLocalAdapter
    extends RecyclerView.Adapter<ProductsSearchLocalAdapter.ViewHolder>
    implements View.OnClickListener {

    private final ArrayList<Prodotto> products;
    private final View.OnClickListener handler;
    private final Context mContext;
    private final Cassiere cassiere;
    private final Listino listino;
    /**
     * Position of the highlighted row, -1 for none; getItemSelectd then returns null because
     * getItem checks both bounds.
     */
    private int selected;
    private String searchString;

    /**
     * Delegates with a null handler, so taps still change the selection but notify nobody.
     */
    public ProductsSearchLocalAdapter(Context c, ArrayList<Prodotto> prodottos, Cassiere cassiere, Listino listino) {
        this(c, prodottos, cassiere, listino, null);
    }

    public ProductsSearchLocalAdapter(Context c, ArrayList<Prodotto> prodottos, Cassiere cassiere, Listino listino, View.OnClickListener handler) {

        mContext = c;
        this.products = prodottos;
        this.selected = -1;
        this.cassiere = cassiere;
        this.handler = handler;
        this.listino = listino;
        this.searchString = "";
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public String getSearchString() {
        return searchString;
    }

    /**
     * False for both null and empty strings; a string of spaces counts as present.
     */
    public boolean haveSearchingString() {
        return StringUtils.isNotEmpty(searchString);
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    public Prodotto getItem(int pos) {

        return pos >= 0 && pos < getItemCount()
                ? products.get(pos) : null;
    }

    public Prodotto getItemSelectd(){
        return getItem(selected);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_search, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Prodotto p = this.getItem(position);

        if (p != null) {

            // The background is set on every bind, selected or not, so a recycled view drops
            // another row's highlight.
            holder.rowSearchItem.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));

            // Reset first, then shown only when the trimmed note is non-empty, so a note of only
            // spaces stays hidden.
            holder.rowNote.setVisibility(View.GONE);
            holder.searchNote.setText("");
            if (p.getNote() != null && !p.getNote().trim().isEmpty()) {
                holder.rowNote.setVisibility(View.VISIBLE);
                holder.searchNote.setText(p.getNote().trim());
            }

            holder.searchDescrizione.setText(p.getDescrizione());
            holder.searchCodice.setText(p.getCodice());

            // Hidden by default, so with no listino or a scaled one the price cell stays gone.
            holder.searchPrezzo.setVisibility(View.GONE);
            if (this.listino != null && !this.listino.isScalare()) {
                holder.searchPrezzo.setVisibility(View.VISIBLE);
                holder.searchPrezzo.setText(Utils.customDecimalFormat(p.getPrice(), listino.getDecimali()));
            }
            holder.rowSearchItem.setTag(position);
            // Row and edit button share the position tag, so either tap selects this row before
            // the handler sees which view it was.
            holder.btEdit.setTag(position);

            holder.rowSearchItem.setOnClickListener(this);
            holder.btEdit.setOnClickListener(this);
            // Visible only with a non-null cashier whose getEditProdotto is true.
            holder.btEdit.setVisibility(this.cassiere != null && this.cassiere.getEditProdotto() ? View.VISIBLE : View.GONE);
        }
    }

    private void setSelectd(int selected){
        // Example: moving from row 2 to row 5 rebinds row 2 to clear its highlight and row 5 to
        // show it.
        int prec = this.selected;
        this.selected = selected;

        this.notifyItemChanged(prec);
        this.notifyItemChanged(this.selected);
    }

    @Override
    public void onClick(View view) {
        // The selection changes before the handler runs, so the handler can call getItemSelectd
        // for this tap.
        setSelectd((Integer)view.getTag());

        if (handler != null)
            handler.onClick(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView searchDescrizione;
        private final TextView searchCodice;
        private final TextView searchPrezzo;
        private final LinearLayout rowSearchItem;
        private final ImageButton btEdit;
        private final LinearLayout rowNote;
        private final TextView searchNote;

        public ViewHolder(View v) {
            super(v);
            this.searchDescrizione = v.findViewById(R.id.searchDescrizione);
            this.searchCodice = v.findViewById(R.id.searchCodice);
            this.searchPrezzo = v.findViewById(R.id.searchPrezzo);
            this.rowSearchItem = v.findViewById(R.id.rowSearchItem);
            this.btEdit = v.findViewById(R.id.btEdit);
            this.rowNote = v.findViewById(R.id.llnote);
            this.searchNote = v.findViewById(R.id.note);
        }

    }
}
