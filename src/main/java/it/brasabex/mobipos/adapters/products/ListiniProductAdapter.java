/*
 * Edits a product's prices per listino. Each row shows the listino's description and, for
 * non-scaled lists, the price formatted with that listino's decimal count. Rows of scaled lists
 * hide the price and turn the remove button into an info button. Row and button carry their
 * position as a tag, and clicks go to a handler that setHandler can replace. addPrice and
 * getPriceByListino match entries by listino id. getPrezzi builds JSON for every non-scaled
 * listino in a given catalogue, using -1.0 where this adapter holds no price.
 */
package it.brasabex.mobipos.adapters.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.products.PriceListino;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListiniProductAdapter
    extends RecyclerView.Adapter<ListiniProductAdapter.ViewHolder>
    implements View.OnClickListener{

    private final ArrayList<PriceListino> listini;
    private View.OnClickListener handler;
    private final Context mContext;

    public ListiniProductAdapter(Context c, ArrayList<PriceListino> listini, View.OnClickListener handler) {
        this.mContext = c;
        this.listini = listini;
        this.handler = handler;
    }

    public void setHandler(View.OnClickListener handler){
        this.handler = handler;
    }

    @NonNull
    @Override
    public ListiniProductAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListiniProductAdapter.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_listini_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ListiniProductAdapter.ViewHolder holder, int position) {

        PriceListino p = getItem(position);

        if (p != null) {
            holder.descListino.setText(p.getListino().getDescrizione());

            // One ImageButton serves two roles. Both branches set its icon and background, so a
            // recycled view never keeps the other role's look.
            if (p.getListino().isScalare()) {
                holder.imgRemove.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_info_white, mContext.getTheme()));
                holder.imgRemove.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.accent_button_selector, mContext.getTheme()));
                holder.prezzoListino.setVisibility(View.GONE);

            } else {
                holder.prezzoListino.setVisibility(View.VISIBLE);
                holder.imgRemove.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.red_button_selector, mContext.getTheme()));
                holder.imgRemove.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_delete, mContext.getTheme()));
                // The digit count comes from the row's own listino, so lists with different
                // decimals format differently.
                holder.prezzoListino.setText(Utils.customDecimalFormat(p.getPrezzo(), p.getListino().getDecimali()));
            }

            holder.llRow.setOnClickListener(this);
            holder.imgRemove.setOnClickListener(this);

            // Both views share the position tag; the handler receives the clicked view itself and
            // can tell the row from the button by it.
            holder.llRow.setTag(position);
            holder.imgRemove.setTag(position);
        }
    }

    public void removeItem(int pos){
        // The whole list is redrawn because the position tags of all later rows shift down by one.
        listini.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Negative prices count as no price, matching the -1.0 that getPrezzi writes for missing ones.
     * Example: prices -1.0 and -1.0 give true, while -1.0 and 0.0 give false. An empty list also
     * gives true.
     */
    public boolean haveNoPrezzi(){

        for(PriceListino l : listini){
            if (l.getPrezzo() >= 0)
                return false;
        }

        return true;
    }

    public JSONArray getPrezzi(ArrayList<Listino> elencoListini) throws JSONException {

        JSONArray prices = new JSONArray();
        // Scaled lists are filtered out, so the output has one object per non-scaled listino in
        // elencoListini, in that order, whatever this adapter holds.
        for(Listino l : elencoListini.stream().filter(l -> !l.isScalare()).toArray(Listino[]::new)){

            // Example: catalogue ids 1 and 2, with only id 1 priced at 3.0, give {id_listino 1,
            // importo 3.0} and {id_listino 2, importo -1.0}.
            PriceListino p = listini
                    .stream()
                    .filter(in -> in.getListino().getId() == l.getId())
                    .findFirst()
                    .orElse(new PriceListino(l, -1.0));

            JSONObject prod = new JSONObject();
            prod.put("id_listino", l.getId());
            prod.put("importo", p.getPrezzo());

            prices.put(prod);
        }

        return prices;
    }

    /**
     * Unlike getPrezzi, a missing price defaults to 0.0 here, and the new PriceListino is not
     * added to the list.
     */
    public PriceListino getPriceByListino(Listino l){
        return listini
                .stream()
                .filter(in -> l.getId() == in.getListino().getId())
                .findFirst()
                .orElse(new PriceListino(l, 0.0));
    }

    public void addPrice(PriceListino price){

        // A non-negative pos is treated as the index of an entry with the same listino id.
        int pos = Utils.findItem(listini, l -> price.getListino().getId() == l.getListino().getId());

        // When that id is already present, the list is left unchanged and only that row is
        // rebound, so the price shown stays the one already stored.
        if (pos >= 0) {
            notifyItemChanged(pos);
            return;
        }

        // Appended at the end, so its position after the add is size minus one.
        listini.add(price);
        notifyItemInserted(listini.size() - 1);
    }

    public PriceListino getItem(int pos) {
        return listini != null && pos >= 0 && pos < listini.size()
                ?  listini.get(pos) : null;
    }

    @Override
    public int getItemCount() {
        return listini != null
                ? listini.size() : 0;
    }

    @Override
    public void onClick(View view) {
        if (handler != null)
            handler.onClick(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView descListino;
        private final ImageButton imgRemove;
        private final TextView prezzoListino;
        private final LinearLayout llRow;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            this.llRow = itemView.findViewById(R.id.llRow);
            this.descListino = itemView.findViewById(R.id.descListino);
            this.imgRemove = itemView.findViewById(R.id.removeListino);
            this.prezzoListino = itemView.findViewById(R.id.prezzoListino);
        }
    }
}
