/*
 * RecyclerView adapter that lists the product chosen for each section of a menu, one row per
 * SezioneProdotto, with the associated variant, ingredient and comment rows nested under it. A
 * section heading is shown on the first row and wherever the section description differs from the
 * previous row's, so the list must be sorted by section order first; orderItems and updateQty do
 * that. The displayed quantity is the section quantity times the menu quantity (except for menu
 * types 2 and 3), and every price shown is derived from it. Click listeners come from the two
 * setters and are left off the rows of printed items.
 */
package it.brasabex.mobipos.adapters.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.products.menu.MenuAbstract;
import it.brasabex.mobipos.models.products.menu.SezioneProdotto;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import java.math.BigDecimal;

public class MenuComposizioneAdapter extends RecyclerView.Adapter<MenuComposizioneAdapter.ViewHolder> {

    /**
     * Returns null when the position is at or past the end of the list rather than throwing;
     * onBindViewHolder checks for that null before using the item.
     */
    public SezioneProdotto getItem(int position) {
        if (position < items.size())
            return items.get(position);
        return null;
    }

    /**
     * Holds the views of one item_prodotto_sezione_menu row so binding does not look them up
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtSezione,
                txtQty,
                txtProdotto,
                txtIsExtra,
                txtPrezzo,
                txtCurrency,
                txtTurno;
        private final LinearLayout llProdotto,
                itemMov;
        private final View vSync;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTurno = itemView.findViewById(R.id.txtTurno);
            txtIsExtra = itemView.findViewById(R.id.txtIsExtra);
            itemMov = itemView.findViewById(R.id.itemMov);
            vSync = itemView.findViewById(R.id.vSync);
            llProdotto = itemView.findViewById(R.id.llRowProdotto);
            txtSezione = itemView.findViewById(R.id.txtSezione);
            txtQty = itemView.findViewById(R.id.txtQty);
            txtProdotto = itemView.findViewById(R.id.txtProdotto);
            txtPrezzo = itemView.findViewById(R.id.txtPrezzo);
            txtCurrency = itemView.findViewById(R.id.txtCurrency);

            // Set once at creation because the same currency symbol applies to every row.
            txtCurrency.setText(" " + DigitUtils.currencySymbol());
        }
    }

    /**
     * Sorts rows by their section's ordinamento, with null items or null sections sorted as 0.
     * ArrayList.sort is stable, so rows of the same section keep their relative order. For
     * example, sections with ordinamento 2, 1, 2 become 1, 2, 2, which keeps equal sections
     * adjacent for the heading logic in onBindViewHolder. Every row is then redrawn.
     */
    public void orderItems() {
        previousSezione = "";
        if (items != null) {
            items.sort(Comparator.comparing(prodotto -> prodotto != null && prodotto.getSezione() != null ? prodotto.getSezione().getOrdinamento() : 0));
        }
        notifyDataSetChanged();
    }

    /**
     * This overload can only switch the turn label on, because false keeps the current value; use
     * setEditTurno(false) to switch it off.
     */
    public void orderItems(boolean edit) {
        this.editTurno = edit || editTurno;
        orderItems();
    }

    /**
     * Both listeners stay null until their setters are called, and a null listener leaves the rows
     * without a click action.
     */
    private View.OnClickListener hadlerMovimento, handlerItem;

    private final ArrayList<SezioneProdotto> items;
    private final PuntoCassa pc;
    /**
     * Scratch value holding the previous row's section description, overwritten during each bind.
     */
    private String previousSezione;
    /**
     * Menu quantity that multiplies each section quantity; it is replaced through updateQty.
     */
    private double qty;
    private final MenuAbstract menuAbstract;
    /**
     * Shows the "T<n>" turn label, but only when isRisto is also true.
     */
    private boolean editTurno;
    private final boolean isRisto;
    private ModelBilancia modelBilancia;

    public MenuComposizioneAdapter(ArrayList<SezioneProdotto> items, double qty, MenuAbstract menuAbstract, PuntoCassa pc, boolean editTurno, boolean isRisto) {
        this.items = items;
        this.qty = qty;
        this.menuAbstract = menuAbstract;
        this.pc = pc;
        this.editTurno = editTurno;
        this.isRisto = isRisto;
        previousSezione = "";
        // The scale model is read once here and used on every bind, so pc must not be null.
        modelBilancia = pc.getModelloBilancia();
    }

    @Override
    public MenuComposizioneAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MenuComposizioneAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_prodotto_sezione_menu, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        SezioneProdotto sezioneProdotto = getItem(position);
        if (sezioneProdotto != null) {
            //Check per la sincronizzazione
            viewHolder.txtSezione.setVisibility(View.GONE);
            // The sync marker appears only in restaurant mode; its hovered state marks an item
            // that has already been printed.
            viewHolder.vSync.setVisibility(isRisto ? View.VISIBLE : View.GONE);
            viewHolder.txtTurno.setVisibility(isRisto && editTurno ? View.VISIBLE : View.GONE);
            viewHolder.txtTurno.setText("T" +sezioneProdotto.getnTurno());
            viewHolder.vSync.setEnabled(true);

            viewHolder.vSync.setHovered(sezioneProdotto.isStampato());

            //se si tratta del primo elemento, visualizzo automaticamente la sezione
            if (position == 0) {
                // The first row always shows its heading. txtSezione was hidden just above, so a
                // recycled holder never keeps the heading of another row.
                viewHolder.txtSezione.setText(sezioneProdotto.getSezione().getDescrizione());
                viewHolder.txtSezione.setVisibility(View.VISIBLE);
            } else {
                // Later rows show the heading only when their section description differs from the
                // previous row's, ignoring case. For example, rows Primi, Primi, Secondi show
                // headings on rows 0 and 2. If the previous item is null, no heading is shown.
                if (getItem(position - 1) != null) {
                    previousSezione = getItem(position - 1).getSezione().getDescrizione();
                    if (!previousSezione.equalsIgnoreCase(sezioneProdotto.getSezione().getDescrizione())) {
                        viewHolder.txtSezione.setText(sezioneProdotto.getSezione().getDescrizione());
                        viewHolder.txtSezione.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Lowercases the description using the default locale and then capitalizes the first
            // letter, e.g. "PASTA AL SUGO" becomes "Pasta al sugo".
            viewHolder.txtProdotto.setText(StringUtils.capitalize(sezioneProdotto.getProdotto().getDescrizione().toLowerCase(Locale.getDefault())));
            viewHolder.txtIsExtra.setVisibility(sezioneProdotto.isHasExtra() ? View.VISIBLE : View.GONE);
            // Menu types 2 and 3 ignore the menu quantity. With a menu quantity of 3 and a section
            // quantity of 2, actualQty is 6, or 2 for those types.
            final double actualQty = (menuAbstract.getTipoMenu() == 2 || menuAbstract.getTipoMenu() == 3 ? 1 : this.qty) * sezioneProdotto.getQty();
            // Weighed products, on a scale with acquisition type 1 and isWaage true, show three
            // decimals using the locale separator, e.g. 0.4567 becomes "0,457" where the separator
            // is a comma. All other products are cast to int, which truncates, so 2.9 shows as
            // "2".
            if (sezioneProdotto.getProdotto().getaPeso() && modelBilancia.getTipoAcquisizionePeso() == 1 && modelBilancia.isWaage()) {
                viewHolder.txtQty.setText(String.valueOf(Precision.round(actualQty, 3, BigDecimal.ROUND_HALF_UP)).replace(".", DigitUtils.getDecimalSeparator()));
            } else {
                viewHolder.txtQty.setText(String.valueOf((int) actualQty));
            }
            // The line price is the unit price times actualQty, rounded half up to 2 decimals,
            // e.g. 1.25 × 3 = 3.75.
            viewHolder.txtPrezzo.setText(Utils.decimalFormat(Precision.round(sezioneProdotto.getPrezzo() * actualQty, 2, BigDecimal.ROUND_HALF_UP)));

            // The tag lets handlerItem recover the SezioneProdotto from the clicked view.
            viewHolder.llProdotto.setTag(sezioneProdotto);
            // Movement rows are rebuilt on every bind, so those of the item previously bound to
            // this holder are dropped.
            viewHolder.itemMov.removeAllViews();
            for (RigaVenditaAbstract rva : sezioneProdotto.getMovimentiAssociati()) {
                //riporto lo stesso dato del prodotto base allineato con il movimento
                rva.setRiferimento(position);
                LinearLayout layout = createMovimento(viewHolder.itemMov.getContext(), rva, actualQty);
                // Movements of printed items get no listener; each layout is newly created, so
                // none carries a stale listener.
                if (!sezioneProdotto.isStampato()) {
                    layout.setOnClickListener(hadlerMovimento);
                }
                viewHolder.itemMov.addView(layout);
            }

            // The listener is set on every bind, so a recycled holder never keeps one from an
            // earlier unprinted item.
            viewHolder.llProdotto.setOnClickListener(sezioneProdotto.isStampato() ? null : handlerItem);
        }
    }

    /**
     * Unlike orderItems(boolean), this can also hide the turn label. Every row is redrawn.
     */
    public void setEditTurno(boolean editTurno) {
        this.editTurno = editTurno;
        notifyDataSetChanged();
    }

    /**
     * Builds one movement row: a 1 dp divider, the indented description coloured by type, and a
     * price for variants only. The movement is stored as the row's tag for hadlerMovimento.
     */
    private static LinearLayout createMovimento(Context context, RigaVenditaAbstract rva, double qty) {
        LinearLayout linearLayout = new LinearLayout(context);
        TextView textView = new TextView(context);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        /* Creo il divisore usato poi successivamente per dividere i movimenti dagli altri.
        Per capire quando finisce un prodotto e cominciano i movimenti oppure quando finiscono i
        movimenti di un prodotto e comincia un altro.
         */
        View divider = new View(context);
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dpToPx(1), 0));
        divider.setBackgroundColor(context.getResources().getColor(R.color.darkgray, context.getTheme()));
        linearLayout.addView(divider);
        // These paddings are raw pixels, not dp.
        textView.setPadding(0, 4, 0, 4);
        linearLayout.setPadding(4, 0, 4, 0);
        // The leading spaces indent the movement under its product.
        textView.setText("          " + rva.getDescrizioneProdotto());

        /*Contro che permette di rappresentare diversamente variti, incredienti e commenti
         */
        switch (rva.getTipo()) {
            case "V": // Variante
                textView.setTextColor(context.getResources().getColor(R.color.colorVariantiRow, context.getTheme()));
                break;
            case "I": // Ingredienti
                textView.setTextColor(context.getResources().getColor(R.color.colorIngreditiRow, context.getTheme()));
                break;
            // Any type other than "V" or "I" gets the comment colour.
            default: // Comment
                textView.setTextColor(context.getResources().getColor(R.color.colorCommentRow, context.getTheme()));
        }

        LinearLayout lm = new LinearLayout(context);
        TextView tvPrezzo = new TextView(context);
        lm.addView(textView);
        lm.setOrientation(LinearLayout.HORIZONTAL);

        // Weight 1 lets the description fill the width left over by the wrap_content price.
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        if (rva.getTipo().equals("V")) {
            // The variant price is scaled by the parent row's actualQty, e.g. 0.50 × 6 = 3.00.
            tvPrezzo.setText(Utils.decimalFormat(Precision.round(rva.getPrezzo() * (qty), 2, BigDecimal.ROUND_HALF_UP)) + " " + DigitUtils.currencySymbol());
            tvPrezzo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0));
            lm.addView(tvPrezzo);
        }
        linearLayout.addView(lm);

        linearLayout.setTag(rva);
        return linearLayout;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Re-sorts and redraws every row so that quantities and prices reflect the new multiplier.
     */
    public void updateQty(double v) {
        this.qty = v;
        orderItems();
    }

    public void setHandlerItem(View.OnClickListener handlerItem) {
        this.handlerItem = handlerItem;
    }

    public void setHadlerMovimento(View.OnClickListener hadlerMovimento) {
        this.hadlerMovimento = hadlerMovimento;
    }
}
