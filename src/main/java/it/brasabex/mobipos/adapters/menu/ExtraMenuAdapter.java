/*
 * Lists the extra products of a menu section as checkable rows with name and price, with text
 * filtering and a way to collect the checked ones. Two lists are kept: the full list from the
 * section and a filtered copy, and every position in this adapter refers to the filtered copy. A
 * row tap toggles that product's checked flag through updateRow and then calls the handler, but
 * only once setHandler has been called. getItemsSelected reads the flags from the full list, so
 * products checked and then hidden by the filter are still returned.
 */
package it.brasabex.mobipos.adapters.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.products.menu.Sezione;
import it.brasabex.mobipos.models.products.menu.SezioneProdotto;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class ExtraMenuAdapter extends RecyclerView.Adapter<ExtraMenuAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;

    private final ArrayList<SezioneProdotto> prodotti;
    private String filter;
    /**
     * Starts as a copy of every product and is replaced by a new list on each filter call.
     */
    private ArrayList<SezioneProdotto> filterd;
    private View.OnClickListener handler;
    private final Sezione sezione;

    public ExtraMenuAdapter(Context mContext, Sezione sezione) {
        this.mContext = mContext;
        this.prodotti = sezione.getProdottiExtra();
        this.sezione = sezione;
        this.filter = "";
        this.filterd = new ArrayList<>(prodotti);
    }

    @Override
    public int getItemCount() {
        return filterd.size();
    }

    /**
     * Returns null for any index outside the filtered list.
     */
    public SezioneProdotto getItem(int pos) {
        if (pos >= 0 && pos < filterd.size()) return filterd.get(pos);
        return null;
    }

    public void setHandler(View.OnClickListener handler) {
        this.handler = handler;
    }

    /**
     * Flips the checked flag on the product object itself and redraws only that row; pos must be a
     * valid index in the filtered list.
     */
    public void updateRow(int pos) {
        SezioneProdotto item = getItem(pos);
        item.setChecked(!item.isChecked());
        notifyItemChanged(pos);
    }

    /**
     * Changes the chosen products in place: each is marked as an extra, tied to this section and
     * given a starting quantity. Example: a minimum sale quantity of 3 gives qty 3, while 0 gives
     * qty 1.
     */
    public ArrayList<SezioneProdotto> getItemsSelected() {
        ArrayList<SezioneProdotto> prodotti = this.prodotti.stream()
                .filter(SezioneProdotto::isChecked)
                .collect(Collectors.toCollection(ArrayList::new));
        prodotti.forEach(prodotto -> {
            prodotto.setHasExtra(true);
            /* Se la qtaminvendita è 0, il prodotto libero viene venduto a 1, nel caso contrario parte dal minimo */
            prodotto.setQty(Math.max(1, prodotto.getQtaMinVendita()));
            prodotto.setSezione(sezione);
        });
        return prodotti;
    }

    /**
     * Funzione richiamata per creare l'oggetto ViewHolder
     */
    @Override
    public ExtraMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View elencoProdotti;
        elencoProdotti = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_menu_extra, parent, false);
        return new ExtraMenuAdapter.ViewHolder(elencoProdotti);
    }

    /**
     * Funzione chiamata quando è necessaria l'impostazione dei dati alla view
     *
     * @param holder   ViewHolder
     * @param position, numero intero che rappresenta l'indice dell'item di inserire nella recycler
     */

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SezioneProdotto prodotto = getItem(position);
        if (prodotto == null || holder == null) return;
        // The description is lowercased and then only its first letter capitalised, so "COCA COLA"
        // shows as "Coca cola".
        String nomeProdotto = StringUtils.capitalize(prodotto.getProdotto().getDescrizione().toLowerCase(Locale.getDefault()));
        holder.txtProdotto.setText(nomeProdotto);
        holder.checkBox.setChecked(prodotto.isChecked());
        holder.txtImporto.setText(Utils.decimalFormat(prodotto.getPrezzo()));
        // The adapter is the row listener, and the position tag lets onClick find which product to
        // toggle.
        holder.rowSearchItem.setTag(position);
        holder.rowSearchItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no handler set, a tap neither toggles the checkbox nor calls anything.
        if (handler != null) {
            updateRow((int) view.getTag());
            handler.onClick(view);
        }
    }

    /**
     * Case-insensitive substring match of the trimmed text against each description; an empty or
     * blank filter matches everything. Example: " cola " becomes "cola" and matches "Coca Cola".
     * Positions change, so the whole list is redrawn.
     */
    public void filter(String filter) {
        this.filter = filter;
        this.filterd = new ArrayList<>(this.prodotti.stream()
                .filter(prodotto -> prodotto.getProdotto().getDescrizione().toLowerCase(Locale.getDefault()).contains(this.filter.trim().toLowerCase(Locale.getDefault())))
                .collect(Collectors.toCollection(ArrayList::new)));
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtProdotto;
        private final TextView txtImporto;
        private final LinearLayout rowSearchItem;
        private final CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txtProdotto = itemView.findViewById(R.id.txtProdotto);
            this.txtImporto = itemView.findViewById(R.id.txtImporto);
            this.rowSearchItem = itemView.findViewById(R.id.rowSearchItem);
            this.checkBox = itemView.findViewById(R.id.checkBox2);
            // The currency symbol does not depend on the product, so it is set once when the
            // holder is created instead of on every bind.
            TextView txtCurrency = itemView.findViewById(R.id.txtCurrency);
            txtCurrency.setText(DigitUtils.currencySymbol());
        }
    }
}
