/*
 * Shows one row per month of a yearly fidelity statistic, setting the current and previous totals
 * and piece counts side by side. The constructor loads the month names from a string-array
 * resource once, and onBindViewHolder uses each stat's month number as an index into them. It also
 * adds up or down trend icons and alternating row colours. The list given to the constructor is
 * held by reference, so getItems and clear act on the caller's own list, and clear does not notify
 * the view.
 */
package it.brasabex.mobipos.adapters.cards.fidelity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.cards.fidelity.FidelityYearStat;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FidelityYearlyAdapter extends RecyclerView.Adapter<FidelityYearlyAdapter.ViewHolder> {

    private final ArrayList<FidelityYearStat> movimentiFidelity;
    private final Context mContext;
    /**
     * Month names from R.array.mesi, indexed from zero while the stat months start at one.
     */
    private final List<String> mesi;

    public FidelityYearlyAdapter(Context mContext, ArrayList<FidelityYearStat> movimentiFidelity) {
        this.mContext = mContext;
        this.movimentiFidelity = movimentiFidelity;
        mesi = Arrays.asList(mContext.getResources().getStringArray(R.array.mesi));
    }

    @Override
    public int getItemCount() {
        return movimentiFidelity.size();
    }

    /**
     * Returns null past the end of the list instead of throwing, and onBindViewHolder then leaves
     * that row unfilled.
     */
    public FidelityYearStat getItem(int position) {
        if (position < movimentiFidelity.size())
            return movimentiFidelity.get(position);
        return null;
    }

    public ArrayList<FidelityYearStat> getItems() {
        return movimentiFidelity;
    }

    public void clear() {
        movimentiFidelity.clear();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fidelity_yearly, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FidelityYearStat item = getItem(position);
        if(item != null){
            // Hidden first so a recycled holder does not keep a previous row's icon; it is shown
            // again only when at least one of the two totals is positive.
            holder.imgStatsVal.setVisibility(View.GONE);
            if(item.getTotaleNow() > 0 || item.getTotalePre() > 0){
                // A tie counts as negative: with now 10 and pre 10 the negative icon is shown, and
                // with now 11 the positive one.
                holder.imgStatsVal.setImageDrawable(mContext.getResources().getDrawable(item.getTotaleNow() > item.getTotalePre() ? R.drawable.ic_positive_dyn : R.drawable.ic_negative_dyn, mContext.getTheme()));
                holder.imgStatsVal.setVisibility(View.VISIBLE);
            }
            holder.imgStatsPezzi.setVisibility(View.GONE);
            if(item.getPezziNow() > 0 || item.getPezziPre() > 0){
                holder.imgStatsPezzi.setImageDrawable(mContext.getResources().getDrawable(item.getPezziNow() > item.getPezziPre() ? R.drawable.ic_positive_dyn : R.drawable.ic_negative_dyn, mContext.getTheme()));
                holder.imgStatsPezzi.setVisibility(View.VISIBLE);
            }
            holder.val.setText(Utils.decimalFormat(item.getTotaleNow()));
            holder.valPre.setText(Utils.decimalFormat(item.getTotalePre()));
            // x % 1 == 0 tests for a whole number: 4.0 prints as "4", while 2.5 goes through the
            // three-decimal format.
            holder.pezzi.setText(item.getPezziNow()%1 == 0 ? String.valueOf((int)item.getPezziNow()) : Utils.threeDecimalFormat(item.getPezziNow()));
            holder.pezziPre.setText(item.getPezziPre()%1 == 0 ? String.valueOf((int)item.getPezziPre()) : Utils.threeDecimalFormat(item.getPezziPre()));
            // Month 1 maps to index 0, so the first entry of the resource array is the first
            // month.
            holder.moth.setText(mesi.get(item.getMoth() - 1));
            // Even positions stay transparent and odd ones get dark grey, which stripes the table.
            holder.llMoth.setBackgroundColor(mContext.getResources().getColor(position%2 == 0 ? R.color.transparent : R.color.darkgray, mContext.getTheme()));
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so a row's id follows its place in the list rather
        // than its data.
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView val, valPre, moth, pezzi, pezziPre;
        private final ImageView imgStatsVal, imgStatsPezzi;
        private final LinearLayout llMoth;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgStatsVal = itemView.findViewById(R.id.imgStatsVal);
            imgStatsPezzi = itemView.findViewById(R.id.imgStatsPezzi);
            val = itemView.findViewById(R.id.val);
            valPre = itemView.findViewById(R.id.valPre);
            moth = itemView.findViewById(R.id.moth);
            pezzi = itemView.findViewById(R.id.pezzi);
            pezziPre = itemView.findViewById(R.id.pezziPre);
            llMoth = itemView.findViewById(R.id.llMoth);
        }
    }
}
