/*
 * Shows a JSON array of products in a RecyclerView, one row per array element. Each row's code,
 * description and unit text are read through the supplied ProdottoBase.ProdottoBasicByJs accessor.
 * onCreateViewHolder inflates the row layout, and onBindViewHolder fetches the element through
 * getItem and fills the ViewHolder's text views. A tap on a row reaches this adapter first, which
 * forwards it to the external handler with the row's position stored as the view's tag. The array
 * is kept by reference, so the item count follows its current length.
 */
package it.brasabex.mobipos.adapters.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.products.ProdottoBase;
import it.brasabex.mobipos.utils.DebugLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProductsOnCloudAdapter extends RecyclerView.Adapter<SearchProductsOnCloudAdapter.ViewHolder> implements View.OnClickListener {
    private final Context mContext;
    private final JSONArray jProdotti;
    private final ProdottoBase.ProdottoBasicByJs basicByJs;
    private final View.OnClickListener handler;

    public SearchProductsOnCloudAdapter(Context context, JSONArray jProdotti, ProdottoBase.ProdottoBasicByJs basicByJs, View.OnClickListener handler){
        this.mContext = context;
        this.jProdotti = jProdotti;
        this.basicByJs = basicByJs;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        return this.jProdotti.length();
    }

    /**
     * Returns null instead of throwing, both for a position outside 0 to length-1 and for an
     * element that is not a JSON object; in the second case the JSONException is logged.
     * onBindViewHolder relies on this null to skip the row.
     */
    public JSONObject getItem(int position) {
        try {
            if (position >= 0 && position < this.jProdotti.length()) {
                return this.jProdotti.getJSONObject(position);
            }
        } catch (JSONException e) {
            DebugLogger.getInstance().writeException(e);
        }
        return null;
    }

    @Override
    public SearchProductsOnCloudAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.mContext);
        View view = inflater.inflate(R.layout.item_dialog_products_oncloud_search, parent, false);
        return new SearchProductsOnCloudAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SearchProductsOnCloudAdapter.ViewHolder holder, int position){
        try {
            final JSONObject jRow = this.getItem(position);
            // A null row sets nothing, so a recycled holder keeps the text from its previous
            // binding.
            if(jRow != null) {
                holder.txtCodiceProdotto.setText(this.basicByJs.getCodice(jRow));
                holder.txtDescrizioneProdotto.setText(this.basicByJs.getDescrizione(jRow));
                holder.txtUomProdotto.setText(this.basicByJs.getUom(jRow));

                // The position is stored as the tag so the external handler can tell which row was
                // tapped by reading view.getTag().
                holder.rowItem.setTag(position);
                holder.rowItem.setOnClickListener(this);
            }
        } catch (Exception e){
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // With no handler, taps on rows are ignored.
        if (this.handler != null)
            this.handler.onClick(view);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position itself, for example 3 for the fourth row, so it follows the array
        // order.
        return position;
    }

    /**
     * Looks up the row container and the three text views once per inflated layout, so binding
     * does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {

        private final LinearLayout rowItem;
        private final TextView txtCodiceProdotto;
        private final TextView txtDescrizioneProdotto;
        private final TextView txtUomProdotto;

        public ViewHolder(View itemView)
        {
            super(itemView);

            this.rowItem = itemView.findViewById(R.id.rowItem);
            this.txtCodiceProdotto = itemView.findViewById(R.id.txtCodiceProdotto);
            this.txtDescrizioneProdotto = itemView.findViewById(R.id.txtDescrizioneProdotto);
            this.txtUomProdotto = itemView.findViewById(R.id.txtUomProdotto);
        }
    }
}
