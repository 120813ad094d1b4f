/*
 * Shows a list of products, one row each with the PLU, code and description of a Prodotto. The
 * list is held by reference, so the caller must follow changes to it with a notify call.
 */
package it.brasabex.mobipos.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.products.Prodotto;

import java.util.ArrayList;

public class RiepilogoPluAdapter extends RecyclerView.Adapter<RiepilogoPluAdapter.RiepilogoPluViewHolder> {
    private ArrayList<Prodotto> prodottiDaEsportare;

    public RiepilogoPluAdapter(ArrayList<Prodotto> prodottiDaEsportare) {
        this.prodottiDaEsportare = prodottiDaEsportare;
    }

    @Override
    public RiepilogoPluViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so the adapter stores no Context of its own.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_riepilogo_plu, parent, false);
        return new RiepilogoPluViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RiepilogoPluViewHolder holder, int position) {
        // No bounds check here; RecyclerView only passes positions below getItemCount.
        Prodotto prodotto = prodottiDaEsportare.get(position);
        holder.plu.setText(prodotto.getPlu());
        holder.codice.setText(prodotto.getCodice());
        holder.descrizione.setText(prodotto.getDescrizione());
    }

    @Override
    public int getItemCount() {
        return prodottiDaEsportare.size();
    }

    public static class RiepilogoPluViewHolder extends RecyclerView.ViewHolder {
        TextView plu, codice, descrizione;

        public RiepilogoPluViewHolder(View itemView) {
            super(itemView);
            plu = itemView.findViewById(R.id.pluRowTable);
            codice = itemView.findViewById(R.id.codiceRowTable);
            descrizione = itemView.findViewById(R.id.descRowTable);
        }
    }
}
