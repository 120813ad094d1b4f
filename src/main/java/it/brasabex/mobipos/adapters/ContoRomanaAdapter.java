/*
 * RecyclerView adapter that splits a bill total into a chosen number of rows. Each row has an
 * amount, a generic sale item picked from a spinner, a checkbox and two action buttons.
 * updateTotali builds or resizes the rows: rows flagged as edited keep their amount, the others
 * share what remains equally, and the rounding remainder goes to the last row. Checkbox clicks
 * toggle a row's selected flag, which getCheckItems and getDoubleCheck then read.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ItemContoRomana;
import it.brasabex.mobipos.models.vendite.VenditaVoceGenerica;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.stream.Collectors;
import java.math.BigDecimal;

public class ContoRomanaAdapter extends RecyclerView.Adapter<ContoRomanaAdapter.ViewHolder> implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private final ArrayList<ItemContoRomana> itemContoRomanas = new ArrayList<>();
    private final Context mContext;
    private final View.OnClickListener handlerCheck, handlerEditImporto, handlerAddVoce;
    private final ArrayList<VenditaVoceGenerica> listaVoceGenerica;
    /**
     * One ArrayAdapter is shared by the spinner of every row and holds the voce names in the same
     * order as listaVoceGenerica.
     */
    private final ArrayAdapter<String> adapterSpinner;

    public ContoRomanaAdapter(Context mContext, ArrayList<VenditaVoceGenerica> listaVoceGenerica, View.OnClickListener handlerCheck, View.OnClickListener handlerAddVoce, View.OnClickListener handlerEditImporto) {
        this.mContext = mContext;
        this.handlerCheck = handlerCheck;
        this.handlerEditImporto = handlerEditImporto;
        this.handlerAddVoce = handlerAddVoce;
        this.listaVoceGenerica = listaVoceGenerica;
        adapterSpinner = new ArrayAdapter<>(mContext, R.layout.simple_spinner_item, listaVoceGenerica.stream().map(VenditaVoceGenerica::getVoceGenerica).collect(Collectors.toList()));
    }

    /**
     * Refills the caller's list and the spinner adapter from the same newList, keeping their
     * positions aligned for onItemSelected.
     */
    public void updateVociGeneriche(ArrayList<VenditaVoceGenerica> newList) {
        listaVoceGenerica.clear();
        listaVoceGenerica.addAll(newList);
        adapterSpinner.clear();
        adapterSpinner.addAll(newList.stream().map(VenditaVoceGenerica::getVoceGenerica).collect(Collectors.toList()));
        notifyDataSetChanged();
    }

    /**
     * Picks the voce for new rows: the one whose name matches the VOCE_GENERICA preference,
     * ignoring case, or else the first in the list. With an empty list it builds a fallback voce
     * named by the genericVoice string. The preference is read again on every call.
     */
    private VenditaVoceGenerica getVoceBase() {
        String voceGenericaFavorite = (String) Utils.LoadPreferences("VOCE_GENERICA", mContext, "string", "");
        if (listaVoceGenerica.isEmpty()) {
            return new VenditaVoceGenerica(0, mContext.getString(R.string.genericVoice), null, 1.0);
        }
        for (VenditaVoceGenerica row : listaVoceGenerica) {
            if (voceGenericaFavorite.equalsIgnoreCase(row.getVoceGenerica())) {
                return row;
            }
        }
        return listaVoceGenerica.get(0);
    }

    /**
     * Counts the rows whose amount was set by hand, which are the rows updateTotali leaves
     * untouched.
     */
    public int getRowEdit() {
        int edits = 0;
        if (itemContoRomanas != null && !itemContoRomanas.isEmpty()) {
            for (ItemContoRomana item : itemContoRomanas) {
                if (item.isEditTotale()) edits++;
            }
        }
        return edits;
    }

    /**
     * Clears every selected flag without notifying, so visible checkboxes keep their old state
     * until the rows are rebound.
     */
    public void removeSelect() {
        for (ItemContoRomana itemContoRomana : itemContoRomanas) {
            itemContoRomana.setSelected(false);
        }
    }

    /**
     * Returns the equal share given to each non-edited row, rounded half up to two decimals, or 0
     * when every row is edited. With rebuild false, the current rows are resized to nRows and
     * their shares are updated in place.
     */
    public double updateTotali(double totale, int nRows, boolean rebuild) {
        double newTotale = totale;
        int edits = 0;
        if (itemContoRomanas != null && !itemContoRomanas.isEmpty()) {
            for (ItemContoRomana item : itemContoRomanas) {
                if (item.isEditTotale()) {
                    edits++;
                    // newTotale ends up as the amount left to share; for totale 100 and one row
                    // edited to 40, it is 60.
                    newTotale -= item.getTotale();
                }
            }
        }
        // Edited rows are discarded and all rows are rebuilt from the full total in two cases:
        // when the edited rows already fill every row but leave money unassigned, or when they add
        // up to more than totale. For example, two rows edited to 30 and 40, with nRows 2 and
        // totale 100, give two rows of 50.
        if ((edits >= nRows && newTotale > 0) || newTotale < 0) {
            rebuild = true;
            edits = 0;
            newTotale = totale;
            itemContoRomanas.clear();
        }
        double singleQuote;
        if (nRows - edits == 0) {
            singleQuote = 0;
        } else {
            // Example: 100 over 3 rows gives 33.33 each, leaving a diff of 0.01 below.
            singleQuote = Precision.round(newTotale / (nRows - edits), 2, BigDecimal.ROUND_HALF_UP);
        }
        double diff = Utils.substract(newTotale, (nRows - edits) * singleQuote);
        if (rebuild) {
            // Edited rows survive a rebuild in their current order; after the reset above, the
            // list is already empty, so none survive.
            ArrayList<ItemContoRomana> locks = itemContoRomanas.stream().filter(ItemContoRomana::isEditTotale).collect(Collectors.toCollection(ArrayList::new));
            itemContoRomanas.clear();
            itemContoRomanas.addAll(locks);
            // With a share of 0, no new rows are created, so the list can end up shorter than
            // nRows.
            if (singleQuote > 0) {
                for (int i = 0; i < nRows - locks.size(); i++) {
                    itemContoRomanas.add(new ItemContoRomana(singleQuote, getVoceBase()));
                }
            }
        } else {
            if (singleQuote > 0) {
                // Trimming drops non-edited rows from the end, so edited rows are always kept.
                if (nRows < itemContoRomanas.size()) {
                    ArrayList<ItemContoRomana> clone = new ArrayList<>(itemContoRomanas);
                    // Rows are removed from the end only until the size reaches nRows; if edited
                    // rows alone exceed nRows, the list stays longer.
                    for (int i = clone.size() - 1; i >= 0 && clone.size() > nRows; i--) {
                        if (!clone.get(i).isEditTotale()) clone.remove(i);
                    }
                    itemContoRomanas.clear();
                    itemContoRomanas.addAll(clone);
                } else if (nRows > itemContoRomanas.size()) {
                    int toAdd = nRows - itemContoRomanas.size();
                    for (int i = 0; i < toAdd; i++) {
                        itemContoRomanas.add(new ItemContoRomana(singleQuote, getVoceBase()));
                    }
                }
            }
            for (ItemContoRomana item : itemContoRomanas) {
                if (!item.isEditTotale()) {
                    item.setTotale(singleQuote);
                }
            }
        }
        // The remainder is added to whichever row is last, so 100 over 3 rows becomes 33.33, 33.33
        // and 33.34.
        if (diff != 0 && getItemCount() > 0) {
            itemContoRomanas.get(getItemCount() - 1).setTotale(itemContoRomanas.get(getItemCount() - 1).getTotale() + diff);
        }
        notifyDataSetChanged();
        return singleQuote;
    }

    /**
     * Returns null for a position at or past the end.
     */
    public ItemContoRomana getItem(long pos) {
        if (pos < getItemCount()) return itemContoRomanas.get((int) pos);
        else return null;
    }

    public ArrayList<ItemContoRomana> getCheckItems() {

        return itemContoRomanas.stream().filter(ItemContoRomana::isSelected).collect(Collectors.toCollection(ArrayList::new));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_conto_romana, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContoRomanaAdapter.ViewHolder holder, int position) {
        // Each clickable view is tagged with the row position, so onClick and onItemSelected can
        // find the row they belong to.
        ItemContoRomana item = getItem(position);
        holder.chkBox.setChecked(item.isSelected());
        holder.chkBox.setTag(position);
        holder.btAddVoce.setTag(position);
        holder.btEditImporto.setTag(position);
        holder.spnVoceGenerica.setAdapter(adapterSpinner);
        holder.chkBox.setOnClickListener(this);
        holder.btAddVoce.setOnClickListener(this);
        holder.btEditImporto.setOnClickListener(this);
        holder.txtPos.setText(String.valueOf(position + 1));
        holder.txtImporto.setText(Utils.decimalFormat(item.getTotale()).concat(" ").concat(DigitUtils.currencySymbol()));
        holder.spnVoceGenerica.setTag(position);
        holder.spnVoceGenerica.setOnItemSelectedListener(this);
        // setSelection without animation moves the spinner to the row's saved voce; a name missing
        // from the list falls back to position 0.
        holder.spnVoceGenerica.setSelection(getPositionVoceGenerica(item.getVenditaVoceGenerica().getVoceGenerica()), false);
    }

    @Override
    public int getItemCount() {
        if (itemContoRomanas != null) return itemContoRomanas.size();
        else return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtPos, txtImporto;
        private final ImageButton btAddVoce, btEditImporto;
        private final SpinnerView spnVoceGenerica;
        private final CheckBox chkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtPos = itemView.findViewById(R.id.txtPos);
            btAddVoce = itemView.findViewById(R.id.btAddVoce);
            btEditImporto = itemView.findViewById(R.id.btEditImporto);
            txtImporto = itemView.findViewById(R.id.txtImporto);
            spnVoceGenerica = itemView.findViewById(R.id.spnVoceGenerica);
            chkBox = itemView.findViewById(R.id.chkBox);
        }
    }

    private void updateCheckItem(int realPos) {
        ItemContoRomana ricevuta = this.getItem(realPos);
        // Flips the selected flag and redraws only that row.
        ricevuta.setSelected(!ricevuta.isSelected());
        this.notifyItemChanged(realPos);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.btAddVoce -> {
                    if (handlerAddVoce != null) handlerAddVoce.onClick(view);
                }
                case R.id.btEditImporto -> {
                    if (handlerEditImporto != null) handlerEditImporto.onClick(view);
                }
                case R.id.chkBox -> {
                    // Selection is toggled before handlerCheck runs, so the handler already sees
                    // the new state, for example in getDoubleCheck.
                    updateCheckItem((int) view.getTag());
                    if (handlerCheck != null) handlerCheck.onClick(view);
                }
            }
        }
    }

    /**
     * Sums the amounts of the selected rows as plain doubles, with no rounding.
     */
    public double getDoubleCheck() {
        double total = 0;
        for (ItemContoRomana item : getCheckItems()) {
            total += item.getTotale();
        }
        return total;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getTag() != null && getItem((Integer) parent.getTag()) != null) {
            // The spinner position indexes listaVoceGenerica directly, which holds only while
            // adapterSpinner was filled from it in the same order.
            getItem((Integer) parent.getTag()).setVenditaVoceGenerica(listaVoceGenerica.get(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Case-insensitive lookup of a voce name in the spinner; an unknown name maps to position 0.
     */
    public int getPositionVoceGenerica(String voceGenerica) {
        for (int i = 0; i < adapterSpinner.getCount(); i++) {
            if (adapterSpinner.getItem(i).equalsIgnoreCase(voceGenerica)) {
                return i;
            }
        }
        return 0;
    }
}
