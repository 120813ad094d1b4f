/*
 * Lists sales of extras in a financial report. Each row shows the extra's code, description,
 * quantity and value, plus its share of the total quantity and of the total value. Both totals are
 * summed once in the constructor, so every row's percentages are computed against the same
 * denominators. Items added to the list afterwards are not counted in those totals.
 */
package it.brasabex.mobipos.adapters.rapfinanziario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaExtra;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class RFExtraAdapter extends RecyclerView.Adapter<RFExtraAdapter.ViewHolder>
{
    private final Context mContext;
    private final ArrayList<ItemRFVenditaExtra> items;
    /**
     * The sum of getValoreEuro over the items present at construction, passed to each row's
     * getValoreVendutiPerc.
     */
    private final double totEuro;
    /**
     * The sum of getPezziVenduti over the same items, passed to each row's getPezziVendutiPerc.
     */
    private final double totPezzi;

    public RFExtraAdapter(Context context, ArrayList<ItemRFVenditaExtra> items)
    {
        this.mContext = context;
        this.items = items;

        // For an empty list both streams sum to 0.0.
        this.totEuro = items.stream().mapToDouble(ItemRFVenditaExtra::getValoreEuro).sum();
        this.totPezzi = items.stream().mapToDouble(ItemRFVenditaExtra::getPezziVenduti).sum();
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    public ItemRFVenditaExtra getItem(int position)
    {
        // Returns null for a position at or past the end of the list, and onBindViewHolder then
        // skips that row.
        if (position < this.items.size())
            return this.items.get(position);

        return null;
    }

    @Override
    public RFExtraAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_extra_rapporto_finanziario, parent, false);
        return new RFExtraAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RFExtraAdapter.ViewHolder holder, int position)
    {
        final ItemRFVenditaExtra row = this.getItem(position);
        if (row != null && holder != null)
        {
            // The extra's numeric id is shown as the row's code.
            holder.extraCodice.setText(String.valueOf(row.getIdExtra()));
            holder.extraDesc.setText(row.getDescrizione());

            // A whole quantity is shown as an integer, for example 3.0 becomes "3". Fractional
            // quantities go through Utils.threeDecimalFormat.
            if(row.getPezziVenduti() % 1 == 0){
                holder.extraQta.setText(String.valueOf((int) row.getPezziVenduti()));
            } else {
                holder.extraQta.setText(Utils.threeDecimalFormat(row.getPezziVenduti()));
            }

            holder.extraVal.setText(Utils.decimalFormat(row.getValoreEuro()));
            // Both percentages are computed by the row from the precomputed totals and then
            // formatted with Utils.decimalFormat.
            holder.extraQtaPerc.setText(Utils.decimalFormat(row.getPezziVendutiPerc(this.totPezzi)));
            holder.extraValPerc.setText(Utils.decimalFormat(row.getValoreVendutiPerc(this.totEuro)));
        }
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so it is tied to the current list order.
        return position;
    }

    /**
     * Looks up the six text views once per inflated row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView extraCodice;
        private final TextView extraDesc;
        private final TextView extraQta;
        private final TextView extraQtaPerc;
        private final TextView extraVal;
        private final TextView extraValPerc;

        public ViewHolder(View itemView)
        {
            super(itemView);

            this.extraCodice = itemView.findViewById(R.id.extraCodice);
            this.extraDesc = itemView.findViewById(R.id.extraDesc);
            this.extraQta = itemView.findViewById(R.id.extraQta);
            this.extraQtaPerc = itemView.findViewById(R.id.extraQtaPerc);
            this.extraVal = itemView.findViewById(R.id.extraVal);
            this.extraValPerc = itemView.findViewById(R.id.extraValPerc);
        }
    }
}
