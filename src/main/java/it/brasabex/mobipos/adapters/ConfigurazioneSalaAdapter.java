/*
 * Shows either Sala or Tavolo objects in a single list, typed as ArrayList<?> and told apart with
 * instanceof, each row with a status text and a checkbox. A Sala counts as configured when it has
 * a CF layout, and its checkbox reads and writes that layout's selected flag. A Tavolo is
 * selectable only while it has no CF tavolo, and its checkbox writes the Tavolo's own flag.
 * Checkbox visibility follows upLoad, which setUpLoad sets and which binding any Tavolo switches
 * on. Row taps move one highlighted selection, while checkbox changes update the model, notify the
 * optional external listener and rebind the row.
 */
package it.brasabex.mobipos.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.configurazione.sala.CFSala;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;
import java.util.Comparator;

public class ConfigurazioneSalaAdapter extends RecyclerView.Adapter<ConfigurazioneSalaAdapter.ViewHolder> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final ArrayList<?> objectList;
    private final Context mContext;
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * Position of the highlighted row, -1 when no row is highlighted.
     */
    private int selected;
    /**
     * Controls checkbox visibility for every row; once binding a Tavolo sets it, it stays true
     * until setUpLoad(false) is called.
     */
    private boolean upLoad;
    /**
     * True only while onBindViewHolder runs, so checkbox callbacks fired by its setChecked calls
     * do not call notifyItemChanged during binding.
     */
    boolean onBind;

    public ConfigurazioneSalaAdapter(Context context, ArrayList<?> objectList, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.objectList = objectList;
        this.mContext = context;
        this.selected = -1;
        this.upLoad = false;
        this.onBind = false;
        this.checkedChangeListener = checkedChangeListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sale_tavoli, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ConfigurazioneSalaAdapter.ViewHolder v, int position) {
        Object s = getItem(position);
        onBind = true;
        v.chk.setTag(position);
        // The tag and listener are set before the setChecked calls below, so restoring the state
        // fires onCheckedChanged, which writes the same value back into this row's item and
        // reaches the external listener.
        v.chk.setOnCheckedChangeListener(this);
        if (s instanceof Sala) {
            v.desc.setText(((Sala) s).getDescrizione());
            v.txtBackUp.setVisibility(View.VISIBLE);
            // The backup date is shown in the current date pattern used by DateController.
            v.txtBackUp.setText(DateController.getInstance(mContext).toCurrentPatternData(((Sala) s).getDataBackUp()));
            if (((Sala) s).getCfLayout() == null) {
                v.chk.setEnabled(false);
                v.txtStato.setText(R.string.notConfigurata);
                v.chk.setChecked(false);
                v.txtStato.setTextColor(mContext.getResources().getColor(R.color.Red, mContext.getTheme()));
            } else {
                v.chk.setEnabled(true);
                v.chk.setChecked(((Sala) s).getCfLayout().isSelected());
                v.txtStato.setText(R.string.configurata);
                v.txtStato.setTextColor(mContext.getResources().getColor(R.color.Green, mContext.getTheme()));
            }
        } else if (s instanceof Tavolo) {
            // Binding any Tavolo turns upload mode on for the whole adapter, which also changes
            // how rows bound after this one look.
            upLoad = true;
            v.desc.setText(((Tavolo) s).getDescrizione());
            v.txtBackUp.setVisibility(View.GONE);
            // A Tavolo with no configuration stays selectable, while a configured one is disabled
            // and cleared.
            if (((Tavolo) s).getCfTavolo() == null) {
                v.txtStato.setText(R.string.notConfigurato);
                v.chk.setChecked(((Tavolo) s).isSelected());
                v.txtStato.setTextColor(mContext.getResources().getColor(R.color.Red, mContext.getTheme()));
                v.chk.setEnabled(true);
            } else {
                v.chk.setEnabled(false);
                v.chk.setChecked(false);
                v.txtStato.setText(R.string.configurato);
                v.txtStato.setTextColor(mContext.getResources().getColor(R.color.Green, mContext.getTheme()));
            }
        }

        if (upLoad) {
            v.chk.setVisibility(View.VISIBLE);
        } else {
            // With the listener attached, clearing the box here goes through onCheckedChanged, so
            // a checked Sala layout is marked unselected whenever rows are bound with upload off.
            v.chk.setChecked(false);
            v.chk.setVisibility(View.GONE);
        }

        v.ll.setBackgroundColor(mContext.getResources().getColor((selected == position) ? R.color.selectedRow : R.color.transparent, mContext.getTheme()));
        onBind = false;
        v.ll.setOnClickListener(this);
        // The tag is read back in onClick to decide which row to highlight.
        v.ll.setTag(position);
    }

    private Object getItem(int position) {
        if (position >= 0 && position < getItemCount())
            return objectList.get(position);
        else
            return null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (int) buttonView.getTag();
        Object item = getItem(position);
        if (item instanceof Sala && ((Sala) item).getCfLayout() != null)
            ((Sala) item).getCfLayout().setSelected(isChecked);
        if (item instanceof Tavolo)
            ((Tavolo) item).setSelected(isChecked);


        if (checkedChangeListener != null)
            checkedChangeListener.onCheckedChanged(buttonView, isChecked);

        // The row is rebound only for a change that comes from the user, not for one triggered
        // during binding.
        if (!onBind)
            notifyItemChanged(position);
    }

    private void setSelected(int position) {
        // In upload mode Sala rows cannot be highlighted, so a tap on one clears the selection.
        // For example, with row 2 selected, tapping a Sala at row 4 sets selected to -1 and
        // notifies rows 2 and -1.
        if (upLoad && getItem(position) instanceof Sala)
            position = -1;
        int oldSelect = this.selected;
        this.selected = position;
        notifyItemChanged(oldSelect);
        notifyItemChanged(this.selected);
    }

    /**
     * Sale without a layout are skipped because they have no flag to set. onBind guards the
     * refresh in case this runs from a checkbox callback during binding.
     */
    public void updateSelected(boolean b) {
        for (Object o : objectList) {
            if (o instanceof Sala && ((Sala) o).getCfLayout() != null)
                ((Sala) o).getCfLayout().setSelected(b);
            else if (o instanceof Tavolo)
                ((Tavolo) o).setSelected(b);
        }
        if (!onBind)
            notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the row layout registered in onBindViewHolder is a LinearLayout, so only row taps
        // change the highlight.
        if (v instanceof LinearLayout)
            setSelected((Integer) v.getTag());
    }

    public ArrayList<CFSala> getArrayCFSalaSelect() {
        ArrayList<CFSala> array = new ArrayList<>();
        for (Object o : objectList) {
            // The loop stops at the first item that is not a Sala, so only the leading run of Sale
            // is collected.
            if (!(o instanceof Sala))
                break;
            Sala s = (Sala) o;
            if (s.getCfLayout() != null && s.getCfLayout().isSelected())
                array.add(s.getCfLayout());
        }
        return array;
    }

    public ArrayList<Tavolo> getArrayTavoliSelected() {
        ArrayList<Tavolo> array = new ArrayList<>();
        for (Object o : objectList) {
            if (o instanceof Tavolo && ((Tavolo) o).isSelected())
                array.add(((Tavolo) o));
        }

        return array;
    }

    /**
     * The list type is judged from the first element. It returns UNCHECKED when nothing is
     * selected, CHECKED when the number selected equals the whole list size, and otherwise UNKNOW,
     * which is also the result for an empty list. Example: with 3 Sale, 2 of them with layouts and
     * both selected, 2 is not 3, so the result is UNKNOW even though every selectable Sala is
     * selected.
     */
    public ThreeCheckBox.eNumState checkSelecetd() {
        ThreeCheckBox.eNumState state = ThreeCheckBox.eNumState.UNKNOW;
        if (!objectList.isEmpty()) {
            Object first = objectList.get(0);
            if (first instanceof Sala) {
                ArrayList<CFSala> array = getArrayCFSalaSelect();
                if (array == null || array.isEmpty())
                    return ThreeCheckBox.eNumState.UNCHECKED;
                if (array.size() == objectList.size())
                    state = ThreeCheckBox.eNumState.CHECKED;
            } else if (first instanceof Tavolo) {
                ArrayList<Tavolo> array = getArrayTavoliSelected();
                if (array == null || array.isEmpty())
                    return ThreeCheckBox.eNumState.UNCHECKED;
                if (array.size() == objectList.size())
                    state = ThreeCheckBox.eNumState.CHECKED;
            }
        }
        return state;
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getItemCount() {
        return objectList.size();
    }

    /**
     * Holds the row views; ll is the clickable row whose background shows the highlight.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll;
        private final TextView desc;
        private final TextView txtStato;
        private final CheckBox chk;
        private final TextView txtBackUp;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.ll = itemView.findViewById(R.id.ll);
            this.desc = itemView.findViewById(R.id.txt);
            this.txtStato = itemView.findViewById(R.id.txtStato);
            this.chk = itemView.findViewById(R.id.chk);
            this.txtBackUp = itemView.findViewById(R.id.txtDataUltB);
        }
    }

    public void sort(SortBY sortBy) {
        // The comparator casts obj2 to obj1's class, so it expects the list to hold only one type.
        // For status sorts, unconfigured items score 0 and configured ones 10; with STATOD, an
        // unconfigured Sala (0) sorts before a configured one (10).
        objectList.sort((Comparator) (obj1, obj2) -> {
            if (sortBy == SortBY.STATOD || sortBy == SortBY.STATOU) {
                int stato1 = 0;
                int stato2 = 0;
                if (obj1 instanceof Sala) {
                    stato1 = (((Sala) obj1).getCfLayout() == null) ? 0 : 10;
                    stato2 = (((Sala) obj2).getCfLayout() != null) ? 10 : 0;
                } else if (obj1 instanceof Tavolo) {
                    stato1 = (((Tavolo) obj1).getCfTavolo() == null) ? 0 : 10;
                    stato2 = (((Tavolo) obj2).getCfTavolo() != null) ? 10 : 0;
                }
                if (sortBy == SortBY.STATOD)
                    return Integer.compare(stato1, stato2);
                else
                    return Integer.compare(stato2, stato1);
            } else if (sortBy == SortBY.DESCRIZIONED || sortBy == SortBY.DESCRIZIONEU) {
                if (obj1 instanceof Sala) {
                    if (sortBy == SortBY.DESCRIZIONED)
                        return ((Sala) obj1).getDescrizione().compareTo(((Sala) obj2).getDescrizione());
                    else
                        return ((Sala) obj2).getDescrizione().compareTo(((Sala) obj1).getDescrizione());
                } else if (obj1 instanceof Tavolo) {
                    if (sortBy == SortBY.DESCRIZIONED)
                        return ((Tavolo) obj1).getDescrizione().compareTo(((Tavolo) obj2).getDescrizione());
                    else
                        return ((Tavolo) obj2).getDescrizione().compareTo(((Tavolo) obj1).getDescrizione());
                }
            } else if (obj1 instanceof Sala) {
                if (sortBy == SortBY.DATABACKUPD)
                    return ((Sala) obj1).getDataBackUp().compareTo(((Sala) obj2).getDataBackUp());
                else
                    return ((Sala) obj2).getDataBackUp().compareTo(((Sala) obj1).getDataBackUp());
            }
            // Zero treats the pair as equal, and List.sort is stable, so items that no branch
            // handles keep their relative order.
            return 0;
        });
        // selected is a position, so after sorting the highlight stays at the same index, which
        // may now hold a different item.
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so the checkboxes are shown or hidden, and cleared, under the new mode.
     */
    public void setUpLoad(boolean upLoad) {
        this.upLoad = upLoad;
        notifyDataSetChanged();
    }

    /**
     * As wired in sort, the D values order by ascending comparison and the U values reverse it;
     * every date sort except DATABACKUPD sorts descending.
     */
    public enum SortBY {
        DESCRIZIONEU,
        DESCRIZIONED,
        STATOU,
        STATOD,
        DATABACKUPD,
        DATABACKUPU
    }
}
