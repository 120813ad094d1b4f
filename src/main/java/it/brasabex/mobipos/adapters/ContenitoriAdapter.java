/*
 * Lists Contenitore items with description, barcode, a state label and a selection checkbox that
 * writes straight into each item's selected flag. The state picks the label and decides whether a
 * row can be selected: VUOTA and NOTFOUND rows are disabled and cleared. The selection helpers
 * split the chosen items by state, so a caller can get the selected COMPLETA or LIBERA ones and
 * learn whether any other selected state needs a password before deletion. An optional listener,
 * set with setCheckedChangeListener, hears each checkbox change after the model has been updated.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.StatoPreparazioneType;
import it.brasabex.mobipos.models.puntipreparazione.Contenitore;

import java.util.ArrayList;

public class ContenitoriAdapter extends RecyclerView.Adapter<ContenitoriAdapter.ViewHolder> implements CompoundButton.OnCheckedChangeListener {
    private final Context mContext;
    private final ArrayList<Contenitore> contenitores;
    /**
     * True only while a row is being bound, so checkbox callbacks fired by binding do not call
     * notifyItemChanged during it.
     */
    boolean onBind;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public ContenitoriAdapter(Context mContext, ArrayList<Contenitore> contenitores) {
        this.mContext = mContext;
        this.contenitores = contenitores;
        this.onBind = false;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_contenitore, viewGroup, false);
        return new ContenitoriAdapter.ViewHolder(itemView);
    }

    public ArrayList<Contenitore> getItemSelected() {
        ArrayList<Contenitore> list = new ArrayList<>();
        for (Contenitore c : contenitores)
            if (c.isSelected())
                list.add(c);
        return list;
    }

    /**
     * Returns true as soon as one selected container is in any state other than COMPLETA or
     * LIBERA, such as VENDITA or LAVORAZIONE.
     */
    public boolean needPasswordForDelete() {
        for (Contenitore c : contenitores)
            if (c.isSelected() && !c.getStato().equals(StatoPreparazioneType.COMPLETA) && !c.getStato().equals(StatoPreparazioneType.LIBERA))
                return true;
        return false;
    }

    /**
     * Returns the selected containers that needPasswordForDelete does not count, those in COMPLETA
     * or LIBERA.
     */
    public ArrayList<Contenitore> getItemSelectedAndComplete() {
        ArrayList<Contenitore> list = new ArrayList<>();
        for (Contenitore c : contenitores)
            if (c.isSelected() && (c.getStato().equals(StatoPreparazioneType.COMPLETA) || c.getStato().equals(StatoPreparazioneType.LIBERA)))
                list.add(c);

        return list;
    }

    @Override
    public void onBindViewHolder(@NonNull ContenitoriAdapter.ViewHolder v, int position) {
        Contenitore contenitore = getItem(position);
        this.onBind = true;

        if (contenitore != null) {
            // The listener is detached and the tag updated first, so restoring the stored state
            // here writes nothing to another row.
            v.chk.setOnCheckedChangeListener(null);
            v.chk.setTag(position);
            v.chk.setChecked(contenitore.isSelected());
            v.chk.setOnCheckedChangeListener(this);
            v.chk.setEnabled(true);

            switch (contenitore.getStato()) {
                case VENDITA:
                    v.stato.setText(R.string.inVendita);
                    break;
                case NOTFOUND:
                case VUOTA:
                    v.stato.setText(R.string.vuota);
                    // The listener is attached by now, so unchecking here also clears the
                    // container's selected flag through onCheckedChanged, while onBind stops the
                    // extra notify.
                    v.chk.setEnabled(false);
                    v.chk.setChecked(false);
                    break;
                case LIBERA:
                    v.stato.setText(R.string.inlavorazione);
                    break;
                case LAVORAZIONE:
                    // The last preparation point is inserted into the inUso string resource.
                    v.stato.setText(mContext.getResources().getString(R.string.inUso, contenitore.getLastPuntoPreparazione()));
                    break;
                case COMPLETA:
                    v.stato.setText(R.string.toVendita);
                    break;
            }
            v.desc.setText(contenitore.getDescrizione());
            v.barcode.setText(contenitore.getBarcode());
        }
        this.onBind = false;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItem returns null for every position.
        if (contenitores != null)
            return contenitores.size();
        else
            return 0;
    }

    public Contenitore getItem(int position) {
        if (position >= 0 && position < getItemCount())
            return contenitores.get(position);
        else
            return null;
    }

    /**
     * Skips exactly the states that binding disables, VUOTA and NOTFOUND.
     */
    public void updateSelected(boolean state) {
        for (Contenitore c : contenitores)
            if (!c.getStato().equals(StatoPreparazioneType.VUOTA) && !c.getStato().equals(StatoPreparazioneType.NOTFOUND))
                c.setSelected(state);

        if (!onBind)
            notifyDataSetChanged();
    }

    /**
     * CHECKED needs the selected count to equal the whole list size. For example, with 5
     * containers of which 1 is VUOTA, updateSelected(true) selects 4, and 4 is not 5, so the
     * result is UNKNOW. An empty list also returns UNKNOW.
     */
    public ThreeCheckBox.eNumState checkSelecetd() {
        ThreeCheckBox.eNumState state = ThreeCheckBox.eNumState.UNKNOW;
        if (!contenitores.isEmpty()) {
            ArrayList<Contenitore> array = getItemSelected();
            if (array == null || array.isEmpty())
                state = ThreeCheckBox.eNumState.UNCHECKED;
            else if (array.size() == contenitores.size())
                state = ThreeCheckBox.eNumState.CHECKED;
        }
        return state;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (int) buttonView.getTag();
        Contenitore c = getItem(position);
        // The model is updated before the external listener runs, so the listener sees the new
        // selection.
        c.setSelected(isChecked);

        if (checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(buttonView, isChecked);

        // A change made by the user rebinds the row; a change made during binding does not.
        if (!onBind)
            notifyItemChanged(position);
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView desc;
        private final TextView barcode;
        private final TextView stato;
        private final CheckBox chk;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.desc = itemView.findViewById(R.id.txtDesc);
            this.barcode = itemView.findViewById(R.id.txtBarcode);
            this.stato = itemView.findViewById(R.id.txtStato);
            this.chk = itemView.findViewById(R.id.chk);
        }
    }
}
