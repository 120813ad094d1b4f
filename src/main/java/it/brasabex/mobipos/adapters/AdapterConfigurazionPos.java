/*
 * Lists configured POS devices, and each row shows the device description and its model's
 * description. When an entry is a SumUpCf, the row also shows a button that opens a SumupDialog
 * for that configuration. For any other type the button is hidden. Row count and order come
 * straight from the list passed in.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.admin.SumupDialog;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.mobipos.models.configurazione.pos.SumUpCf;

import java.util.ArrayList;

public class AdapterConfigurazionPos extends RecyclerView.Adapter<AdapterConfigurazionPos.ViewHolder> {
    private final Context mContext;
    private final ArrayList<AbstractPosCF> posCFS;

    public AdapterConfigurazionPos(Context mContext, ArrayList<AbstractPosCF> posCFS) {
        this.mContext = mContext;
        this.posCFS = posCFS;
    }

    @Override
    public int getItemCount() {
        return posCFS.size();
    }

    public AbstractPosCF getItem(int position) {
        // Positions out of range return null, so onBindViewHolder leaves that row as it was.
        if (position >= 0 && position < getItemCount())
            return posCFS.get(position);
        return null;
    }

    @NonNull
    @Override
    public AdapterConfigurazionPos.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_conf_pos, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull AdapterConfigurazionPos.ViewHolder holder, int position) {
        AbstractPosCF pos = getItem(position);
        if (pos != null) {
            holder.txtDesc.setText(pos.getDescrizione());
            // getModello() is dereferenced directly, so each entry is expected to have a model.
            holder.txtModello.setText(pos.getModello().getDescrizione());
            // Visibility is set in both branches because holders are recycled: a holder first
            // bound to a SumUp entry would otherwise keep its button on a non-SumUp row.
            if (pos instanceof SumUpCf) {
                // The listener reads the configuration from the button tag when clicked. That tag
                // is reset on every bind, so the dialog gets the entry the holder currently shows.
                holder.btDeviceSumup.setTag(pos);
                holder.btDeviceSumup.setVisibility(View.VISIBLE);
                holder.btDeviceSumup.setOnClickListener(v -> {
                    new SumupDialog(mContext, (SumUpCf) v.getTag()).show();
                });
            } else
                holder.btDeviceSumup.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtDesc;
        private final TextView txtModello;
        private final Button btDeviceSumup;

        public ViewHolder(View view) {
            super(view);
            txtDesc = view.findViewById(R.id.txtDesc);
            txtModello = view.findViewById(R.id.txtModello);
            btDeviceSumup = view.findViewById(R.id.btDeviceSumup);
        }
    }
}
