/*
 * Holds the cards used in a payment, each row showing number, holder and the amount charged, with
 * delete and edit buttons. The buttons carry their row position as a tag, and clicks are forwarded
 * to the delete or modify handler, chosen by view id. addItem either replaces an existing entry
 * found through searchItem or appends a new one. selected is tracked and notified, but
 * onBindViewHolder does not use it when drawing a row.
 */
package it.brasabex.mobipos.adapters.cards.payed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

/**
 * Adapter per la gestione dei pagamenti su punti a buoni del tipo GiftCard
 */
public class PayedCardPagamentoAdapter extends RecyclerView.Adapter<PayedCardPagamentoAdapter.ViewHolder> implements View.OnClickListener {
    private final ArrayList<PayedCardBasic> payedCardBasics;
    private final Context mContext;
    private int selected;
    private final View.OnClickListener handlerDelete;
    private final View.OnClickListener handlerModify;

    public PayedCardPagamentoAdapter(Context mContext, ArrayList<PayedCardBasic> payedCardBasics, View.OnClickListener handlerDelete,
                                     View.OnClickListener handlerModify){
        this.mContext   = mContext;
        this.payedCardBasics = payedCardBasics;
        this.selected   = -1;
        this.handlerDelete = handlerDelete;
        this.handlerModify = handlerModify;
    }

    /**
     * The old row is notified before the index moves, then the new one.
     */
    public void setSelected(int newSelected){
        notifyItemChanged(selected);
        selected = newSelected;
        notifyItemChanged(selected);
    }

    public PayedCardBasic getItemSelected(){
        return selected >= 0 && selected < getItemCount() ? payedCardBasics.get(selected) : null;
    }

    /**
     * Only positions inside the list are replaced; the change notification is sent in every case.
     */
    public void updateItem(int position, PayedCardBasic payedCardBasic){
        if(position < payedCardBasics.size() && position >= 0)
            payedCardBasics.set(position, payedCardBasic);
        notifyItemChanged(position);
    }

    public PayedCardBasic getItem(int position){
        return position < payedCardBasics.size() ? payedCardBasics.get(position) : null;
    }

    public void removeItem(int position){
        if(position < payedCardBasics.size() && position >= 0)
            payedCardBasics.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Returns the first card whose surname or name contains the text (case-sensitive), or whose
     * number equals it ignoring case; null when none matches.
     */
    public PayedCardBasic searchItem(String numcard){
        for(PayedCardBasic pb : payedCardBasics){
            if(pb.getCognome().contains(numcard) || pb.getNome().contains(numcard) || pb.getNumCard().equalsIgnoreCase(numcard))
                return pb;
        }
        return null;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pagamento_paycard,parent, false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        PayedCardBasic payedCardBasic = getItem(position);
        if(payedCardBasic != null) {
            try {
                // Exceptions while filling a row are logged, so one bad card does not stop the
                // rest of the list from binding.
                holder.fidelitycard.setText(payedCardBasic.getNumCard() + " - " + payedCardBasic.getNome() + " " + payedCardBasic.getCognome());
                holder.importo.setText(Utils.decimalFormat(payedCardBasic.getSaldoInConto()));
                // The tags hold the bound position, which the handlers read to know which card to
                // delete or edit.
                holder.btElimina.setOnClickListener(this);
                holder.btElimina.setTag(position);
                holder.btModifica.setTag(position);
                holder.btModifica.setOnClickListener(this);
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the view id picks the handler, and any other id is
        // ignored.
        switch (view.getId()){
            case R.id.btDelete:
                if(handlerDelete != null)
                    handlerDelete.onClick(view);
                break;
            case R.id.btEdit:
                if(handlerModify != null)
                    handlerModify.onClick(view);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return payedCardBasics != null ? payedCardBasics.size() : 0;
    }

    public void addItem(PayedCardBasic payedCardBasic){
        // indexOf(null) gives -1 when nothing matches, which leads to an append. Because the
        // lookup uses searchItem, an entry whose name or surname contains the new card number also
        // counts as a match and gets replaced.
        int position = payedCardBasics.indexOf(searchItem(payedCardBasic.getNumCard()));
        if(position >= 0)
            updateItem(position, payedCardBasic);
        else {
            payedCardBasics.add(payedCardBasic);
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift when rows are removed.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView fidelitycard;
        private final TextView importo;
        private final ImageButton btElimina, btModifica;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            fidelitycard = itemView.findViewById(R.id.fidelitycard);
            importo = itemView.findViewById(R.id.importo);
            btElimina = itemView.findViewById(R.id.btDelete);
            btModifica = itemView.findViewById(R.id.btEdit);
        }
    }
}
