package it.brasabex.mobipos.adapters.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Collections2;
import com.squareup.picasso.Picasso;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.VenditaProdottoType;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.Uom;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows product cards at a fixed width, with an optional image and price; the filtered list is
 * what is actually displayed.
 */
public class FrazioniProductAdapter extends RecyclerView.Adapter<FrazioniProductAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<Prodotto> prodotti;
    private final Listino listino;
    private final ArrayList<Prodotto> filtered;
    private final View.OnClickListener clickProduct;
    private final ViewGroup.LayoutParams params;
    private CharSequence charSequence;
    private final FileManagerController fileManagerController;

    /**
     * Costruttore dell'adapter, si occupa della gestione in elenco dei prodotti passati
     *
     * @param mContext    Contesto ereditato dalla classe che lo ha inserito
     * @param prodotti    Arraylist prodotti, lista che rappresenta l'elenco dei prodotti da mostrare
     * @param listino     Listino da cui prendere i decimali dei prezzi
     * @param width       Larghezza di ogni elemento dell'elenco
     * @param clickedItem Gestione il comportamento a seguito di un tap su di un elemento dell'elenco
     */

    public FrazioniProductAdapter(Context mContext, ArrayList<Prodotto> prodotti, Listino listino,
                                  int width, View.OnClickListener clickedItem) {
        this.mContext = mContext;
        this.fileManagerController = FileManagerController.getInstance(mContext);
        this.prodotti = prodotti;
        this.listino = listino;
        this.filtered = new ArrayList<>(prodotti);
        this.clickProduct = clickedItem;
        this.params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.charSequence = "";
    }

    /**
     * Funzione richiamata per creare l'oggetto ViewHolder
     */
    @Override
    public FrazioniProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View elencoProdotti = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_prodotto, parent, false);
        return new FrazioniProductAdapter.ViewHolder(elencoProdotti);
    }

    /**
     * A negative position is not checked here, so only positions from zero upward are expected.
     */
    public Prodotto getItem(int pos) {
        if (pos < filtered.size()) return filtered.get(pos);
        else return null;
    }

    /**
     * Replaces only the source list and leaves the filtered list as it was; the new items are
     * shown only after filterArray is run.
     */
    public void addItem(ArrayList<Prodotto> prodotti) {
        this.prodotti.clear();
        this.prodotti.addAll(prodotti);
        notifyDataSetChanged();
    }

    /**
     * Funzione chiamata quando è necessaria l'impostazione dei dati alla view
     *
     * @param holder ViewHolder
     * @param pos    intero che rappresenta l'indice dell'item di inserire nella recycler
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        Prodotto prodotto = getItem(pos);
        if (prodotto == null) return;
        // The image file is looked for in the image directory under the product code with a ".jpg"
        // extension.
        File image = new File(fileManagerController.getImgDir() + prodotto.getCodice() + ".jpg");
        if (image.exists()) {
            holder.imgProd.setBackground(holder.imgBackground);
            holder.imgProd.getLayoutParams().height = holder.imgHeight;
            holder.imgProd.requestLayout();
            holder.imgLoaded = true;
            Picasso.get().load(image).into(holder.imgProd);
        } else {
            // With no image, the image view shrinks to a 10-pixel coloured strip; the original
            // size and background are restored when a product with an image is bound. A load
            // this holder started for an earlier product is cancelled.
            if (holder.imgLoaded)
                Picasso.get().cancelRequest(holder.imgProd);
            holder.imgLoaded = false;
            holder.imgProd.setImageDrawable(null);
            holder.imgProd.setBackground(mContext.getResources().getDrawable(R.color.colorPrimaryDark));
            holder.imgProd.getLayoutParams().height = 10;
            holder.imgProd.requestLayout();
        }
        holder.labelTitolo.setText(StringUtils.capitalize(prodotto.getDescrizioneScontrino()
                .toLowerCase(Locale.getDefault())));
        // The price is hidden for a zero price or for products sold at a free price, but INVISIBLE
        // keeps its space in the layout.
        if (prodotto.getPrice() != 0 && !prodotto.getTipoDiVendita().equals(VenditaProdottoType.LIBERO)) {
            holder.txtCurrency.setText(DigitUtils.currencySymbol());
            // This reads the database for every bind.
            Uom uom = DBHandler.getInstance(mContext).getUomFromProductId(prodotto.getId());
            String descrUom = (uom != null) ? ("/" + uom.getCodice()) : "";
            holder.labelPrezzo.setText(Utils.customDecimalFormat(prodotto.getPrice(), listino.getDecimali()));
            holder.txtUom.setText(descrUom);
            holder.llPrezzo.setVisibility(View.VISIBLE);
        } else {
            holder.llPrezzo.setVisibility(View.INVISIBLE);
        }
        holder.llMain.setLayoutParams(params);
        holder.llMain.setOnClickListener(clickProduct);
        holder.llMain.setTag(prodotto);
    }

    /**
     * Funzione richiamata per determinare il numero di elementi che devono essere presenti nella recycler
     *
     * @return Ritornà il numero di elementi contenuti nell'elenco prodotti
     */
    @Override
    public int getItemCount() {
        return filtered.size();
    }

    /**
     * Funzione usata per filtrare il contenuto dell'arraylist tramite il contenuto della stringa di ricerca
     */

    public void filterArray(CharSequence searchString) {
        // The search text is upper-cased, and the fields are compared as they are, so only fields
        // stored in upper case match without regard to case.
        charSequence = searchString.toString().toUpperCase(Locale.getDefault());
        filtered.clear();
        if (!charSequence.toString().isEmpty()) {
            // A product matches if the search text appears in its description, its original
            // description or its code.
            Collection<Prodotto> list = Collections2.filter(prodotti, input -> {
                return input.getDescrizione().contains(charSequence) ||
                        input.getDescrizioneOriginale().contains(charSequence) ||
                        input.getCodice().contains(charSequence);
            });
            filtered.addAll(new ArrayList<>(list));
        } else {
            filtered.addAll(prodotti);
        }
        notifyDataSetChanged();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llPrezzo;
        private final TextView labelPrezzo;
        private final TextView txtCurrency;
        private final TextView txtUom;
        private final ImageView imgProd;
        private final TextView labelTitolo;
        private final CardView llMain;
        private final int imgHeight;
        private final android.graphics.drawable.Drawable imgBackground;
        private boolean imgLoaded;

        public ViewHolder(View view) {
            super(view);
            this.imgProd = view.findViewById(R.id.icona);
            this.imgHeight = imgProd.getLayoutParams().height;
            this.imgBackground = imgProd.getBackground();
            this.llPrezzo = view.findViewById(R.id.llPrezzo);
            this.labelPrezzo = view.findViewById(R.id.sovraprezzo);
            this.txtCurrency = view.findViewById(R.id.txtCurrency);
            this.txtUom = view.findViewById(R.id.uom);
            this.labelTitolo = view.findViewById(R.id.titolo);
            this.llMain = view.findViewById(R.id.llItemProdottoSezione);
        }
    }
}
