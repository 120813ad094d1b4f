/*
 * Shows the rows of a document in a RecyclerView, with a text search and a sortable column order
 * laid over the full row list. The list given to the constructor is kept by reference as the
 * master list. Every add or remove changes that list and then calls setSearch with the current
 * search text. setSearch rebuilds a filtered copy and always ends in orderList, which sorts the
 * copy and refreshes the whole view. RecyclerView positions, view tags and getItem(int) all index
 * the filtered, sorted copy, not the master list, and row clicks go on to the listener given at
 * construction.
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
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import it.brasabex.mobipos.models.products.ProdottoBase;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Collectors;

public class RowProdottiDocAdapter extends RecyclerView.Adapter<RowProdottiDocAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final View.OnClickListener handlerRow;
    /**
     * Master list, shared by reference with the caller; its own order is never changed by sorting.
     */
    private final ArrayList<ProdottoDoc> prodotti;
    /**
     * Rebuilt by each setSearch call and sorted in place by orderList; this is what the
     * RecyclerView shows.
     */
    private ArrayList<ProdottoDoc> filtered;
    /**
     * Stored lowercased, so getSearch returns the lowercased text and the mutators reapply it
     * unchanged.
     */
    private CharSequence search;
    /**
     * Last order applied; setSearch reuses it so a new search keeps the current sort.
     */
    private OrderBy order;

    public RowProdottiDocAdapter(Context mContext, ArrayList<ProdottoDoc> prodotti, View.OnClickListener handlerRow) {
        this.mContext = mContext;
        this.prodotti = prodotti;
        this.handlerRow = handlerRow;
        // The order must be set before setSearch, because setSearch calls orderList(order) and a
        // switch on a null enum throws.
        this.order = OrderBy.ROW;
        // Sets ascending on the shared ROW constant, so rows start in idInserted order.
        this.order.setDirection((short) 1);
        setSearch("");
    }

    @Override
    public int getItemCount() {
        // Counts only rows that pass the search; totalRows gives the master count.
        return filtered.size();
    }

    public int totalRows() {
        return prodotti.size();
    }

    /**
     * Returns null for a position at or past the end of the filtered list.
     */
    public ProdottoDoc getItem(int position) {
        if (position < filtered.size())
            return this.filtered.get(position);
        else
            return null;
    }

    /**
     * Refiltering with the stored search keeps both the search and the sort after the removal.
     */
    public void remove(ProdottoDoc p) {
        this.prodotti.remove(p);
        setSearch(getSearch());
    }

    /**
     * Hands back the master list itself; direct changes to it do not reach the filtered copy until
     * setSearch runs again.
     */
    public ArrayList<ProdottoDoc> getItem() {
        return prodotti;
    }

    public void removeAll() {
        this.prodotti.clear();
        setSearch(getSearch());
    }

    /**
     * Next row id: the idInserted of the last element in master order plus one, or 1 when the list
     * is empty; for example, a last id of 7 gives 8.
     */
    public long getLastId() {
        return (prodotti.isEmpty() ? 0 : prodotti.get(prodotti.size() - 1).getIdInserted()) + 1;
    }

    public void addAll(ArrayList<ProdottoDoc> prodotti) {
        this.prodotti.addAll(prodotti);
        setSearch(getSearch());
    }

    public void add(ProdottoDoc d) {
        this.prodotti.add(d);
        setSearch(getSearch());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cellRow = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_prod_doc, parent, false);
        return new ViewHolder(cellRow);
    }

    @Override
    public void onBindViewHolder(@Nullable ViewHolder holder, int position) {
        // The position is resolved against the filtered list, so a stale position past its end
        // yields null and the holder is left untouched.
        ProdottoDoc d = getItem(position);
        if (holder != null && d != null) {
            // Rows of type D hide the quantity, unit, price, aliquota, discount and total columns
            // and get the selected-row colour; other rows show them. Both branches set every one
            // of these views because holders are recycled, and a holder last used for a D row
            // would otherwise keep its hidden columns.
            if (d.getTipoRow().equals("D")) {
                holder.txtPrezzoProdotto.setVisibility(View.GONE);
                holder.txtDescAliquota.setVisibility(View.GONE);
                holder.txtQtyProdotto.setVisibility(View.GONE);
                holder.txtPrezzoProdottoScontanto.setVisibility(View.GONE);
                holder.txtPrezzoTotaleProdotto.setVisibility(View.GONE);
                holder.txtSconti.setVisibility(View.GONE);
                holder.txtUomProdotto.setVisibility(View.GONE);
                holder.rowMag.setBackgroundColor(mContext.getColor(R.color.selectedRow));
            } else {
                holder.txtUomProdotto.setVisibility(View.VISIBLE);
                holder.txtDescAliquota.setVisibility(View.VISIBLE);
                holder.txtPrezzoProdotto.setVisibility(View.VISIBLE);
                holder.txtQtyProdotto.setVisibility(View.VISIBLE);
                holder.txtPrezzoProdottoScontanto.setVisibility(View.VISIBLE);
                holder.txtPrezzoTotaleProdotto.setVisibility(View.VISIBLE);
                holder.txtSconti.setVisibility(View.VISIBLE);
                holder.rowMag.setBackgroundColor(mContext.getColor(R.color.transparent));
            }
            // The row number shown is idInserted, not the list position, so it stays the same
            // under filtering and sorting.
            holder.txtRowProd.setText(String.valueOf(d.getIdInserted()));
            holder.txtSconti.setText(d.getStrSumSconti());
            holder.txtCodiceProdotto.setText(d.getCodice());
            holder.txtDescrizioneProdotto.setText(d.getDescrizione());
            holder.txtUomProdotto.setText(d.getUom());
            holder.txtQtyProdotto.setText(Utils.threeDecimalFormat(d.getQty()));
            holder.txtPrezzoProdotto.setText(Utils.decimalFormat(d.getPrice()));
            holder.txtPrezzoProdottoScontanto.setText(Utils.decimalFormat(d.getPrezzoScontato()));
            holder.txtPrezzoTotaleProdotto.setText(Utils.decimalFormat(d.getTotale()));
            holder.txtDescAliquota.setText(d.getDescAliquota());
            holder.rowMag.setOnClickListener(this);
            // The tag is the position in the filtered, sorted list, so a click handler must read
            // it through getItem(int), not through the master list.
            holder.rowMag.setTag(position);
        }
    }

    /**
     * Keeps rows whose code or description contains the text, ignoring case; for example, "Ab"
     * becomes "ab" and matches code "XAB1". Empty text keeps every row.
     */
    public void setSearch(CharSequence s) {
        this.search = s.toString().toLowerCase();
        // Both branches build a new list, so the sort in orderList never reorders the master list.
        if (s.toString().isEmpty())
            this.filtered = new ArrayList<>(this.prodotti);
        else {
            this.filtered = prodotti.stream().filter((p) -> p.getCodice().toLowerCase().contains(search) || p.getDescrizione().toLowerCase().contains(search)).collect(Collectors.toCollection(ArrayList::new));
        }
        orderList(order);
    }

    /**
     * Sorts the filtered copy by the column of the given constant, ascending when its direction is
     * above zero and descending otherwise. Every constant except ROW starts at 0, so it sorts
     * descending until setDirection gives it a positive value.
     */
    public void orderList(OrderBy order) {
        this.order = order;
        switch (order) {
            case ROW:
                if (order.getDirection() > 0)
                    filtered.sort(Comparator.comparing(ProdottoDoc::getIdInserted));
                else
                    filtered.sort(Comparator.comparing(ProdottoDoc::getIdInserted).reversed());
                break;
            case CODICE:
                if (order.getDirection() > 0)
                    filtered.sort(Comparator.comparing(ProdottoBase::getCodice));
                else
                    filtered.sort(Comparator.comparing(ProdottoBase::getCodice).reversed());
                break;
            case DESCRIZIONE:
                if (order.getDirection() > 0)
                    filtered.sort(Comparator.comparing(ProdottoBase::getDescrizione));
                else
                    filtered.sort(Comparator.comparing(ProdottoBase::getDescrizione).reversed());
                break;
            case ALIQUOTA:
                if (order.getDirection() > 0)
                    filtered.sort(Comparator.comparing(ProdottoDoc::getDescAliquota));
                else
                    filtered.sort(Comparator.comparing(ProdottoDoc::getDescAliquota).reversed());
                break;
            case UM:
                if (order.getDirection() > 0)
                    filtered.sort(Comparator.comparing(ProdottoDoc::getUom));
                else
                    filtered.sort(Comparator.comparing(ProdottoDoc::getUom).reversed());
                break;
            case QTA:
                if (order.getDirection() > 0)
                    filtered.sort(Comparator.comparing(ProdottoBase::getQty));
                else
                    filtered.sort(Comparator.comparing(ProdottoBase::getQty).reversed());
                break;
            case PREZZO:
                if (order.getDirection() > 0)
                    filtered.sort(Comparator.comparing(ProdottoBase::getPrice));
                else
                    filtered.sort(Comparator.comparing(ProdottoBase::getPrice).reversed());
                break;
            case SCONTI:
                if (order.getDirection() > 0)
                    filtered.sort(Comparator.comparing(ProdottoDoc::getSumSconti));
                else
                    filtered.sort(Comparator.comparing(ProdottoDoc::getSumSconti).reversed());
                break;
            case PREZZO_SCONTATO:
                if (order.getDirection() > 0)
                    filtered.sort(Comparator.comparing(ProdottoDoc::getPrezzoScontato));
                else
                    filtered.sort(Comparator.comparing(ProdottoDoc::getPrezzoScontato).reversed());
                break;
            case TOTALE:
                if (order.getDirection() > 0)
                    filtered.sort(Comparator.comparing(ProdottoDoc::getTotale));
                else
                    filtered.sort(Comparator.comparing(ProdottoDoc::getTotale).reversed());
                break;
        }
        // Any row may have moved, so the whole view is refreshed.
        notifyDataSetChanged();
    }

    public CharSequence getSearch() {
        return search;
    }

    @Override
    public void onClick(View v) {
        // Clicks are forwarded only when a listener was given; the view carries the filtered
        // position as its tag.
        if (handlerRow != null)
            handlerRow.onClick(v);
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so an id belongs to a slot, not to a row, and changes when
        // filtering or sorting moves the row.
        return position;
    }

    /**
     * Caches the views of one item_dialog_prod_doc row so binding does not repeat findViewById.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {

        private final LinearLayout rowMag;
        private final TextView txtRowProd;
        private final TextView txtCodiceProdotto;
        private final TextView txtDescrizioneProdotto;
        private final TextView txtDescAliquota;
        private final TextView txtUomProdotto;
        private final TextView txtQtyProdotto;
        private final TextView txtPrezzoProdotto;
        private final TextView txtSconti;
        private final TextView txtPrezzoProdottoScontanto;
        private final TextView txtPrezzoTotaleProdotto;

        public ViewHolder(View itemView) {
            super(itemView);
            rowMag = itemView.findViewById(R.id.rowMag);
            txtRowProd = itemView.findViewById(R.id.rowProdDoc);
            txtCodiceProdotto = itemView.findViewById(R.id.codProd);
            txtDescrizioneProdotto = itemView.findViewById(R.id.descProd);
            txtDescAliquota = itemView.findViewById(R.id.descAliquota);
            txtUomProdotto = itemView.findViewById(R.id.umProd);
            txtQtyProdotto = itemView.findViewById(R.id.qtyProd);
            txtPrezzoProdotto = itemView.findViewById(R.id.priceProd);
            txtSconti = itemView.findViewById(R.id.scontiProd);
            txtPrezzoProdottoScontanto = itemView.findViewById(R.id.priceDiscountProd);
            txtPrezzoTotaleProdotto = itemView.findViewById(R.id.totaleProd);
        }
    }

    /**
     * Each constant carries its own mutable direction. Enum constants are single instances, so
     * setDirection on one changes it for every adapter that uses it, and the value stays set
     * across calls.
     */
    public enum OrderBy {
        ROW((short) 0),
        CODICE((short) 0),
        DESCRIZIONE((short) 0),
        ALIQUOTA((short) 0),
        UM((short) 0),
        QTA((short) 0),
        PREZZO((short) 0),
        SCONTI((short) 0),
        PREZZO_SCONTATO((short) 0),
        TOTALE((short) 0);

        private short direction;

        OrderBy(short direction) {
            this.direction = direction;
        }

        public short getDirection() {
            return direction;
        }

        public void setDirection(short direction) {
            this.direction = direction;
        }
    }

}
