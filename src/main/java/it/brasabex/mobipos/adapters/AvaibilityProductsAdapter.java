/*
 * Displays a list of products held as JSON objects. Each row shows category, subcategory, code,
 * description and a coloured availability badge. The sales channel given to the constructor
 * decides which out-of-stock flag and timestamp keys onBindViewHolder reads. For DELIVERECT, the
 * row instead reads a nested outOfStock object and different name keys. A single selected index is
 * kept: a long press on a row stores its position through selectItem and then forwards the event
 * to the external handler. getSelectedItem later reads that object back from the array. The
 * highlight colour is applied only when a row is next bound.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.estore.deliverect.OutOfStock;
import it.brasabex.mobipos.models.products.menu.MenuAbstract;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter registers itself as every row's long-click listener, so it can record the pressed
 * position before passing the view on to the caller's handler.
 */
public class AvaibilityProductsAdapter extends RecyclerView.Adapter<AvaibilityProductsAdapter.ViewHolder> implements View.OnLongClickListener {

    private final Context mContext;

    /**
     * Backing array, kept by reference rather than copied, so updateItem writes into the caller's
     * array as well.
     */
    private final JSONArray jProducts;

    /**
     * Chooses which branch of the switch in onBindViewHolder runs, and therefore which JSON keys
     * supply the availability state.
     */
    private final OutOfStock.TypeOfOperation operation;

    /**
     * May be null, in which case onLongClick still records the selection but returns false.
     */
    private final View.OnLongClickListener handlerLong;

    /**
     * Index of the selected row, or -1 for none; getItem turns -1 into null.
     */
    private int listPosition;

    public AvaibilityProductsAdapter(Context context, JSONArray products, OutOfStock.TypeOfOperation operation, View.OnLongClickListener handlerLong) {
        this.mContext = context;
        this.jProducts = products;
        this.operation = operation;
        this.handlerLong = handlerLong;
        // Starting at -1 means no row matches position == listPosition, so none is highlighted and
        // getSelectedItem returns null until a long press.
        listPosition = -1;
    }

    /**
     * Caches the views of item_row_products_other_channels once per holder, so binding does not
     * repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView categoria, sottocategoria, codiceProdotto, descrizioneProdotto;
        private final TextView snoozeEnd, stato, tipo;
        private final LinearLayout llStato, row;

        public ViewHolder(View v) {
            super(v);

            categoria = (TextView) v.findViewById(R.id.categoria);
            sottocategoria = (TextView) v.findViewById(R.id.sottocategoria);
            codiceProdotto = (TextView) v.findViewById(R.id.codiceProdotto);
            descrizioneProdotto = (TextView) v.findViewById(R.id.descrizioneProdotto);
            snoozeEnd = (TextView) v.findViewById(R.id.snoozeEnd);
            stato = (TextView) v.findViewById(R.id.stato);
            tipo = (TextView) v.findViewById(R.id.tipo);
            llStato = (LinearLayout) v.findViewById(R.id.llStato);
            row = (LinearLayout) v.findViewById(R.id.row);
        }
    }

    @Override
    public int getItemCount() {
        return jProducts.length();
    }

    /**
     * Replaces the object at position and redraws only that row. The empty-array check means this
     * cannot place a first element. org.json pads with nulls when position is past the end, and
     * throws JSONException for a negative position.
     */
    public void updateItem(int position, JSONObject object) throws JSONException {
        if (jProducts.length() > 0) {
            jProducts.put(position, object);
            notifyItemChanged(position);
        }
    }

    /**
     * Only stores the index and notifies nothing, so the selectedRow background appears once rows
     * are rebound by the caller or by scrolling.
     */
    public void selectItem(int position) {
        listPosition = position;
    }

    /**
     * Returns null when nothing is selected or the stored index no longer falls inside the array.
     */
    public JSONObject getSelectedItem() {
        return getItem(listPosition);
    }

    public int getListPosition() {
        return listPosition;
    }

    /**
     * Bounds-checked lookup. An out-of-range index returns null. An element that is not a
     * JSONObject makes getJSONObject throw; that exception is logged, and the method also returns
     * null.
     */
    public JSONObject getItem(int pos) {
        try {
            if (pos >= 0 && pos < getItemCount())
                return jProducts.getJSONObject(pos);
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    public AvaibilityProductsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row use the parent's layout
        // params while RecyclerView does the attaching itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_products_other_channels, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvaibilityProductsAdapter.ViewHolder holder, int position) {
        // A null item leaves the recycled holder's views exactly as they were.
        JSONObject item = getItem(position);
        if (item != null) {
            try {
                // The background is recomputed on every bind because holders are recycled: only
                // the row whose position equals listPosition gets selectedRow, and every other row
                // is reset to transparent.
                holder.row.setBackgroundColor(mContext.getResources().getColor(position == listPosition ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));

                // Stores the bind-time position so onLongClick can cast the tag back to an int.
                holder.row.setTag(position);
                holder.row.setOnLongClickListener(this);

                // optString with an empty default keeps missing keys from throwing. The DELIVERECT
                // branch overwrites these four texts from different keys using getString.
                holder.categoria.setText(item.optString("categoria", ""));
                holder.sottocategoria.setText(item.optString("sottocategoria", ""));
                holder.codiceProdotto.setText(item.optString("codice", ""));
                holder.descrizioneProdotto.setText(item.optString("descrizione", ""));
                // Hidden by default. The SELFORDER, KIOSK and default branches then make it
                // VISIBLE or INVISIBLE, while PRESA_COMANDA and DELIVERECT leave it GONE.
                holder.tipo.setVisibility(View.GONE);
                // Any getInt, getString or getJSONObject failure inside a branch jumps to the
                // catch below, leaving the row partly filled from this bind and partly from an
                // earlier one.
                switch (operation) {
                    case SELFORDER:
                        // When isProdottoMenu is present, "menu" and "menu_type" are read with
                        // getInt too, so they must exist. INVISIBLE rather than GONE keeps the
                        // column's space when there is no menu type.
                        if (item.has("isProdottoMenu")) {
                            holder.tipo.setVisibility(View.VISIBLE);
                            holder.tipo.setText(MenuAbstract.getLiteralMenuType(item.getInt("menu") == 1, item.getInt("menu_type"),
                                    item.getInt("isProdottoMenu") == 1));
                        } else
                            holder.tipo.setVisibility(View.INVISIBLE);

                        // A flag of 1 means not available: notDisponibile, a DarkRed badge, and
                        // snoozeEnd showing outofstock_ristomenu_modified converted by
                        // DateController. Any other value, for example 0, gives disponibile, a
                        // success badge and a hidden snoozeEnd.
                        if (item.has("outofstock_ristomenu")) {
                            holder.stato.setText(item.getInt("outofstock_ristomenu") == 1 ? R.string.notDisponibile : R.string.disponibile);
                            holder.snoozeEnd.setVisibility(item.getInt("outofstock_ristomenu") == 1 ? View.VISIBLE : View.GONE);

                            if (item.getInt("outofstock_ristomenu") == 1)
                                holder.snoozeEnd.setText(DateController.getInstance(mContext).toCurrentPattern(item.getString("outofstock_ristomenu_modified")));

                            holder.llStato.setBackgroundColor(item.getInt("outofstock_ristomenu") == 1 ? mContext.getResources().getColor(R.color.DarkRed, mContext.getTheme()) : mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                        } else {
                            // A missing flag key is treated the same as available.
                            holder.stato.setText(R.string.disponibile);
                            holder.snoozeEnd.setVisibility(View.GONE);
                            holder.llStato.setBackgroundColor(mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                        }
                        break;
                    // Same logic as SELFORDER, but reading the outofstock_kiosk and
                    // outofstock_kiosk_modified keys.
                    case KIOSK:
                        if (item.has("isProdottoMenu")) {
                            holder.tipo.setVisibility(View.VISIBLE);
                            holder.tipo.setText(MenuAbstract.getLiteralMenuType(item.getInt("menu") == 1, item.getInt("menu_type"),
                                    item.getInt("isProdottoMenu") == 1));
                        } else
                            holder.tipo.setVisibility(View.INVISIBLE);

                        if (item.has("outofstock_kiosk")) {
                            holder.stato.setText(item.getInt("outofstock_kiosk") == 1 ? R.string.notDisponibile : R.string.disponibile);
                            holder.snoozeEnd.setVisibility(item.getInt("outofstock_kiosk") == 1 ? View.VISIBLE : View.GONE);

                            if (item.getInt("outofstock_kiosk") == 1)
                                holder.snoozeEnd.setText(DateController.getInstance(mContext).toCurrentPattern(item.getString("outofstock_kiosk_modified")));

                            holder.llStato.setBackgroundColor(item.getInt("outofstock_kiosk") == 1 ? mContext.getResources().getColor(R.color.DarkRed, mContext.getTheme()) : mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                        } else {
                            holder.stato.setText(R.string.disponibile);
                            holder.snoozeEnd.setVisibility(View.GONE);
                            holder.llStato.setBackgroundColor(mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                        }
                        break;
                    // Reads the plain outofstock keys and never touches tipo, which stays GONE
                    // from the reset above.
                    case PRESA_COMANDA:
                        if (item.has("outofstock")) {
                            holder.stato.setText(item.getInt("outofstock") == 1 ? R.string.notDisponibile : R.string.disponibile);
                            holder.snoozeEnd.setVisibility(item.getInt("outofstock") == 1 ? View.VISIBLE : View.GONE);

                            if (item.getInt("outofstock") == 1)
                                holder.snoozeEnd.setText(DateController.getInstance(mContext).toCurrentPattern(item.getString("outofstock_modified")));

                            holder.llStato.setBackgroundColor(item.getInt("outofstock") == 1 ? mContext.getResources().getColor(R.color.DarkRed, mContext.getTheme()) : mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                        } else {
                            holder.stato.setText(R.string.disponibile);
                            holder.snoozeEnd.setVisibility(View.GONE);
                            holder.llStato.setBackgroundColor(mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                        }
                        break;
                    // Uses getString, so a missing name key throws and skips the rest of this
                    // bind.
                    case DELIVERECT:
                        holder.categoria.setText(item.getString("categoriaMerceologica"));
                        holder.sottocategoria.setText(item.getString("sottocategoriaMerceologica"));
                        holder.codiceProdotto.setText(item.getString("codice"));
                        holder.descrizioneProdotto.setText(item.getString("descrizioneProdotto"));
                        // The boolean isOutOfStock inside the nested outOfStock object decides the
                        // state. snoozeEnd is shown as stored, without DateController formatting.
                        if (item.has("outOfStock")) {
                            holder.stato.setText(item.getJSONObject("outOfStock").getBoolean("isOutOfStock") ? R.string.notDisponibile : R.string.disponibile);
                            holder.snoozeEnd.setVisibility(item.getJSONObject("outOfStock").getBoolean("isOutOfStock") ? View.VISIBLE : View.GONE);

                            if (item.getJSONObject("outOfStock").getBoolean("isOutOfStock"))
                                holder.snoozeEnd.setText(item.getJSONObject("outOfStock").getString("snoozeEnd"));

                            holder.llStato.setBackgroundColor(item.getJSONObject("outOfStock").getBoolean("isOutOfStock") ? mContext.getResources().getColor(R.color.DarkRed, mContext.getTheme()) : mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                        } else {
                            holder.stato.setText(R.string.disponibile);
                            holder.snoozeEnd.setVisibility(View.GONE);
                            holder.llStato.setBackgroundColor(mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                        }
                        break;
                    // Every operation value not listed above falls back to the outofstock_delivery
                    // keys.
                    default:
                        if (item.has("isProdottoMenu")) {
                            holder.tipo.setVisibility(View.VISIBLE);
                            holder.tipo.setText(MenuAbstract.getLiteralMenuType(item.getInt("menu") == 1, item.getInt("menu_type"),
                                    item.getInt("isProdottoMenu") == 1));
                        } else
                            holder.tipo.setVisibility(View.INVISIBLE);

                        if (item.has("outofstock_delivery")) {
                            holder.stato.setText(item.getInt("outofstock_delivery") == 1 ? R.string.notDisponibile : R.string.disponibile);
                            holder.snoozeEnd.setVisibility(item.getInt("outofstock_delivery") == 1 ? View.VISIBLE : View.GONE);

                            if (item.getInt("outofstock_delivery") == 1)
                                holder.snoozeEnd.setText(DateController.getInstance(mContext).toCurrentPattern(item.getString("outofstock_delivery_modified")));

                            holder.llStato.setBackgroundColor(item.getInt("outofstock_delivery") == 1 ? mContext.getResources().getColor(R.color.DarkRed, mContext.getTheme()) : mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                        } else {
                            holder.stato.setText(R.string.disponibile);
                            holder.snoozeEnd.setVisibility(View.GONE);
                            holder.llStato.setBackgroundColor(mContext.getResources().getColor(R.color.success, mContext.getTheme()));
                        }
                        break;
                }
                // Attaches the whole JSON object to the badge view, so code holding that view can
                // recover the item; nothing in this adapter reads it back.
                holder.llStato.setTag(item);

                // Placed after the switch so it applies to every branch that completes; white text
                // sits on either the DarkRed or the success background.
                holder.stato.setTextColor(Color.WHITE);
            } catch (Exception e) {
                // Catching Exception also covers runtime errors, such as a null returned by
                // getResources colour lookups being used; failures are only logged.
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The tag was set in onBindViewHolder, so this is the position the row had when it was
        // last bound.
        selectItem((int) v.getTag());
        // Passes on the handler's result, so the long press counts as consumed only when a handler
        // exists and returns true.
        return handlerLong != null && handlerLong.onLongClick(v);
    }

    /**
     * Item ids are simply the positions.
     */
    @Override
    public long getItemId(int index) {
        return index;
    }
}
