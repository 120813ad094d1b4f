/*
 * Lists online card movements and keeps one row highlighted as selected. Each bound row stores its
 * position as a tag and sends clicks to the adapter. The adapter moves the highlight through
 * setSelected and then forwards the same view to the optional outside handler, which can read the
 * tag or call getSelected. The selection index starts at -1, meaning none, and add moves it to the
 * last appended row.
 */
package it.brasabex.mobipos.adapters.cards.payed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.models.MovVenbanOnline;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class PayCardMovementsOnlineAdapter extends RecyclerView.Adapter<PayCardMovementsOnlineAdapter.ViewHolder> implements View.OnClickListener{

    private final ArrayList<MovVenbanOnline> movimentiFidelity;
    private final Context mContext;
    /**
     * Index of the highlighted row, -1 when nothing is selected.
     */
    private int selected;
    private final View.OnClickListener handler;

    public PayCardMovementsOnlineAdapter(Context mContext, ArrayList<MovVenbanOnline> movimentiFidelity, View.OnClickListener handler) {
        this.mContext = mContext;
        selected = -1;
        this.movimentiFidelity = movimentiFidelity;
        this.handler = handler;
    }

    @Override
    public int getItemCount() {
        return movimentiFidelity.size();
    }

    /**
     * Bounds-checked so that getSelected returns null while selected is -1 or past the end of the
     * list.
     */
    public MovVenbanOnline getItem(int position) {
        if (position >= 0 && position < movimentiFidelity.size())
            return movimentiFidelity.get(position);
        return null;
    }

    public void add(ArrayList<MovVenbanOnline> items){
        movimentiFidelity.addAll(items);
        // After appending, the last row becomes selected: with 3 existing rows and 2 added,
        // selected becomes 4.
        selected = getItemCount() - 1;
        notifyDataSetChanged();
    }

    public ArrayList<MovVenbanOnline> getItems() {
        return movimentiFidelity;
    }

    public MovVenbanOnline getSelected(){
        return getItem(selected);
    }

    public void clear() {
        movimentiFidelity.clear();
        selected = -1;
    }

    public void setSelected(int selected) {
        // The old index is kept so both the row losing the highlight and the row gaining it are
        // redrawn.
        int unSel = this.selected;
        this.selected = selected;
        notifyItemChanged(unSel);
        notifyItemChanged(this.selected);
    }

    @Override
    public void onClick(View view) {
        // The tag is the position written in onBindViewHolder, and the selection is updated before
        // the handler runs, so the handler already sees the new getSelected value.
        setSelected((int) view.getTag());
        if(handler != null)
            handler.onClick(view);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_paycard_movements, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MovVenbanOnline item = getItem(position);
        if(item != null){
            holder.pv.setText(item.getPuntoVendita());
            holder.pc.setText(item.getPuntoCassa());
            holder.data.setText(item.getData());
            holder.ora.setText(item.getOra());
            holder.numero.setText(String.valueOf(item.getNumero()));
            // The raw operation type is turned into its enum value, and its description is read
            // through the context.
            holder.tipoOp.setText(CardOperazioneType.traduce(item.getTipo()).desc(mContext));
            holder.totale.setText(Utils.decimalFormat(item.getTotale()));

            // The highlight depends only on selected, so the two notifications in setSelected are
            // enough to repaint it.
            holder.ll1.setBackgroundColor(mContext.getResources().getColor(position == selected ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
            holder.ll1.setTag(position);
            holder.ll1.setOnClickListener(this);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private final TextView pv, pc, data, ora, numero, tipoOp, totale;
        private final LinearLayout ll1;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            pv = itemView.findViewById(R.id.pv);
            pc = itemView.findViewById(R.id.pc);
            data = itemView.findViewById(R.id.data);
            ora = itemView.findViewById(R.id.ora);
            numero = itemView.findViewById(R.id.numero);
            tipoOp = itemView.findViewById(R.id.tipoOp);
            totale = itemView.findViewById(R.id.totale);
            ll1 = itemView.findViewById(R.id.ll1);
        }
    }
}
