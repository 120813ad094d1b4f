package it.brasabex.mobipos.adapters.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class FrazioniMovimentiAdapter extends RecyclerView.Adapter<FrazioniMovimentiAdapter.ViewHolder> implements View.OnClickListener {

    private final TreeNode<MovimentoRisto> items;
    /**
     * Snapshot of the tree's values; its size bounds the positions getItem accepts.
     */
    private final ArrayList<MovimentoRisto> itemsList;
    private final Context mContext;
    /**
     * A value of 1 hides the price on MR rows whatever their total.
     */
    private final int confVal;
    private View.OnClickListener handlerDelete;
    private View.OnClickListener hadlerMovimento;

    /**
     * Returns null for positions outside the current snapshot size.
     */
    public TreeNode<MovimentoRisto> getItem(int position) {
        if (position >= 0 && position < getItemCount())
            return items.findNodeAtPosition(position);
        return null;
    }

    public FrazioniMovimentiAdapter(Context mContext, int confVal, TreeNode<MovimentoRisto> items) {
        this.items = items;
        this.itemsList = items.toValueList();
        this.handlerDelete = null;
        this.hadlerMovimento = null;
        this.confVal = confVal;
        this.mContext = mContext;
    }

    /**
     * Refills the same list instance, since the field is final, and redraws every row.
     */
    public void updateItems() {
        this.itemsList.clear();
        this.itemsList.addAll(items.toValueList());
        notifyDataSetChanged();
    }

    public FrazioniMovimentiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frazione_movimento, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TreeNode<MovimentoRisto> treeNode = getItem(position);
        MovimentoRisto movimento = treeNode.getValue();
        if (movimento == null)
            return;
        // Recycled holders may still carry an MR row's listener, visible quantity and smaller
        // padding, so these are reset before the type-specific styling.
        holder.llItem.setOnClickListener(null);
        holder.txtQta.setVisibility(View.INVISIBLE);
        // Default left padding of 10dp indents non-MR rows under their MR row; the MR case reduces
        // it to 2dp.
        holder.txtProdotto.setPadding(Utils.dpToPx(10), Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2));
        switch (movimento.getTipo()) {
            case "V":
                holder.llPrezzo.setVisibility(movimento.getTotale() == 0 ? View.GONE : View.VISIBLE);
                holder.txtProdotto.setTextColor(mContext.getResources().getColor(R.color.colorVariantiRow));
                break;
            case "I":
                holder.txtProdotto.setTextColor(mContext.getResources().getColor(R.color.colorIngreditiRow));
                holder.llPrezzo.setVisibility(movimento.getTotale() == 0 ? View.GONE : View.VISIBLE);
                break;
            case "C":
                holder.txtProdotto.setTextColor(mContext.getResources().getColor(R.color.colorCommentRow));
                break;
            case "MR":
                // Only MR rows not yet printed get the adapter as their listener, which passes the
                // tap on to the movement handler.
                if (!movimento.getStampato()) {
                    holder.llItem.setOnClickListener(FrazioniMovimentiAdapter.this);
                }
                holder.txtQta.setVisibility(View.VISIBLE);
                holder.txtQta.setText(movimento.getQtyToPrint());
                holder.txtProdotto.setTextColor(mContext.getResources().getColor(R.color.Black));
                holder.txtProdotto.setPadding(Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2));
                holder.txtProdotto.setPadding(Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2), Utils.dpToPx(2));
                // Example: with confVal 1 the price is hidden even for a total of 4.50; with
                // confVal 0 it shows unless the total is 0.
                holder.llPrezzo.setVisibility(confVal == 1 || movimento.getTotale() == 0 ? View.GONE : View.VISIBLE);
                break;
        }
        // Printed entries cannot be removed, so their remove button is hidden.
        holder.imgRemove.setVisibility(movimento.getStampato() ? View.GONE : View.VISIBLE);

        holder.imgRemove.setOnClickListener(this);
        holder.txtProdotto.setText(movimento.getDescrizioneProdotto());
        holder.txtPrezzo.setText(Utils.decimalFormat(movimento.getTotale()));
        // The delete handler receives the position through the button's tag, while the movement
        // handler receives the tree node itself through the row's tag.
        holder.imgRemove.setTag(position);
        holder.llItem.setTag(treeNode);
    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    @Override
    public void onClick(View v) {

        // Routing is by view class: an ImageButton goes to the delete handler, a LinearLayout to
        // the movement handler, and a click whose handler is unset is dropped.
        if (v instanceof ImageButton && handlerDelete != null)
            handlerDelete.onClick(v);
        else if (v instanceof LinearLayout && hadlerMovimento != null)
            hadlerMovimento.onClick(v);

    }

    public void setHandlerDelete(View.OnClickListener handler) {
        this.handlerDelete = handler;
    }

    public void setHandlerMovimento(View.OnClickListener hadlerMovimento) {
        this.hadlerMovimento = hadlerMovimento;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llItem;
        private final LinearLayout llPrezzo;
        private final TextView txtQta;
        private final TextView txtProdotto;
        private final TextView txtPrezzo;
        private final ImageButton imgRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            this.llItem = itemView.findViewById(R.id.llItem);
            this.llPrezzo = itemView.findViewById(R.id.llPrezzo);
            this.txtQta = itemView.findViewById(R.id.txtQta);
            this.txtProdotto = itemView.findViewById(R.id.txtProdotto);
            this.txtPrezzo = itemView.findViewById(R.id.txtPrezzo);
            this.imgRemove = itemView.findViewById(R.id.imgRemove);
        }
    }

}
