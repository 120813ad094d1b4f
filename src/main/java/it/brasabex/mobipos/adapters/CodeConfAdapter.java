/*
 * Lists preparation queues, each with a description, a default marker and a reset button.
 * codaPredefinita holds the id of the default queue; the value 0 makes the first row count as the
 * default. Tapping a non-default row goes to handlerPredefinito and the reset button goes to
 * handlerAzzera, both carrying the row position as the view tag. updatePredefinito changes the
 * default and rebinds all rows.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;

import java.util.ArrayList;

public class CodeConfAdapter extends RecyclerView.Adapter<CodeConfAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;

    private final ArrayList<PreparazioneCode> codes;

    private final View.OnClickListener handlerPredefinito;

    private final View.OnClickListener handlerAzzera;

    /**
     * The default queue's id; 0 means the row at position 0 is treated as the default.
     */
    private long codaPredefinita;

    public CodeConfAdapter(Context context, long codaPredefinita, ArrayList<PreparazioneCode> items, View.OnClickListener handlerPredefinito, View.OnClickListener handlerAzzera) {
        this.mContext = context;
        this.codes = items;
        this.codaPredefinita = codaPredefinita;
        this.handlerPredefinito = handlerPredefinito;
        this.handlerAzzera = handlerAzzera;
    }

    /**
     * Rebinds every row because both the old and the new default rows change their icon and
     * enabled state.
     */
    public void updatePredefinito(long codeID) {
        this.codaPredefinita = codeID;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_code_conf, viewGroup, false);
        return new CodeConfAdapter.ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView lbDesc;

        private final ImageView imgCodePredef;

        private final ImageButton btAzzera;

        private final LinearLayout llCode;

        public ViewHolder(View view) {
            super(view);

            this.lbDesc = (TextView) view.findViewById(R.id.codeDesc);
            this.llCode = (LinearLayout) view.findViewById(R.id.llCode);
            this.imgCodePredef = (ImageView) view.findViewById(R.id.codePredefinito);
            this.btAzzera = (ImageButton) view.findViewById(R.id.codeReset);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        PreparazioneCode item = getItem(i);
        if (item != null) {
            viewHolder.lbDesc.setText(item.getDescrizione());

            // Shows ic_check on the default row and ic_remove elsewhere. For example, with
            // codaPredefinita 0, row 0 gets the check; with 7, the row whose item id is 7 gets it.
            viewHolder.imgCodePredef.setImageDrawable(mContext.getResources().getDrawable((codaPredefinita == 0 && i == 0) ||
                    item.getId() == codaPredefinita ? R.drawable.ic_check : R.drawable.ic_remove, mContext.getTheme()));
            // The default row is disabled, so taps on it do not reach onClick and it cannot be
            // chosen as the default again; every other row stays enabled.
            viewHolder.llCode.setEnabled(!(codaPredefinita == 0 && i == 0) && item.getId() != codaPredefinita);
            // Both views carry the row position so the external handlers can find the queue with
            // getItem.
            viewHolder.btAzzera.setTag(i);
            viewHolder.llCode.setTag(i);

            viewHolder.llCode.setOnClickListener(this);
            viewHolder.btAzzera.setOnClickListener(this);
        }
    }

    /**
     * Any position outside the list returns null, so onBindViewHolder leaves that row unbound.
     */
    public PreparazioneCode getItem(int pos) {
        if (pos >= 0 && pos < getItemCount()) {
            return codes.get(pos);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null.
        return codes != null ? codes.size() : 0;
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the view id: the row goes to handlerPredefinito and the reset button to
        // handlerAzzera. Other ids, or a null handler, do nothing.
        int id = view.getId();
        if (id == R.id.llCode) {
            if (handlerPredefinito != null) {
                handlerPredefinito.onClick(view);
            }
        } else if (id == R.id.codeReset) {
            if (handlerAzzera != null) {
                handlerAzzera.onClick(view);
            }
        }
    }

}
