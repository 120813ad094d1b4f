/*
 * RecyclerView adapter that shows a list of variants and ingredients, where the cashier marks each
 * row as positive or negative, edits its quantity or deletes a personalised entry. The full list
 * lives in varianti, and filterArray rebuilds the visible filtered list from it using the last
 * search text, so each change to varianti ends by re-filtering. A tap on a row button goes to
 * onClick, which changes the check type through updateCheckItem and then recomputes
 * getTotaleVariantiSelected. If the total fails the check against importoVariante, onClick rolls
 * the change back. After every click the outer handler passed to the constructor is notified.
 */
package it.brasabex.mobipos.adapters.extra;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.EditRowVarianteDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.extra.VariantiIngredienti;
import it.brasabex.mobipos.models.products.menu.ItemCfFrazVar;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.stream.Collectors;

public class VariantiIngredientiAdapter extends RecyclerView.Adapter<VariantiIngredientiAdapter.ViewHolder> implements View.OnClickListener {

    private final Context mContext;
    private final Cassiere cassiere;
    /**
     * Rows on screen. It starts as the same list object as varianti, so both names share one list
     * until filterArray replaces it with a new one.
     */
    private ArrayList<VariantiIngredienti> filtered;
    private final DBHandler dbHandler;
    private ArrayList<VariantiIngredienti> varianti;
    /**
     * Number of NEGATIVE rows that have importo above zero and the negativa flag, kept by
     * updateCheckItem and set back to zero by updateItems.
     */
    private int countLessVarianti = 0;

    private final ItemCfFrazVar cf;
    /**
     * Index in filtered of a row that onBindViewHolder should click on its own; -1 means none.
     */
    private int performClick;
    /**
     * Last filter text, applied again whenever the list changes.
     */
    private CharSequence charSequence = "";
    private final Listino listino;
    private final View.OnClickListener handler;
    private final double importoVariante;

    public VariantiIngredientiAdapter(Context ctx, ArrayList<VariantiIngredienti> list, Cassiere cassiere, Listino listino, View.OnClickListener onClickListener, ItemCfFrazVar cf, double importoVariante) {
        this.mContext = ctx;
        this.filtered = list;
        this.varianti = list;
        this.cassiere = cassiere;
        this.dbHandler = DBHandler.getInstance(ctx);
        this.cf = cf;
        this.performClick = -1;
        this.handler = onClickListener;
        this.listino = listino;
        this.importoVariante = importoVariante;
    }

    /**
     * Copies the check type of each currently checked item onto the new list, then swaps the list
     * and filters again. An item matches only when both id and the personalizzata flag agree, and
     * only the first match is used.
     */
    public void updateItems(ArrayList<VariantiIngredienti> newVarianti){
        ArrayList<VariantiIngredienti> chekced = getCheckItems();
        this.countLessVarianti = 0;
        for(VariantiIngredienti var: chekced){
            for(VariantiIngredienti newVar: newVarianti){
                if(newVar.getId()==var.getId() && newVar.isPersonalizzata()==var.isPersonalizzata()){
                    newVar.setCheckType(var.getCheckType());
                    break;
                }
            }
        }
        this.varianti = newVarianti;
        filterArray(charSequence);
    }

    /**
     * id is a position in filtered, not an item id. The counter moves only for items with importo
     * above zero and the negativa flag: UNCHECK to NEGATIVE adds 1, and NEGATIVE to POSITIVE or
     * UNCHECK takes 1 away.
     */
    public void updateCheckItem(int id, VariantiIngredienti.CheckType val){
        VariantiIngredienti item = filtered.get(id);
        if(item.getImporto()>0 && item.isNegativa()){
            if(item.getCheckType().equals(VariantiIngredienti.CheckType.NEGATIVE) && !val.equals(VariantiIngredienti.CheckType.NEGATIVE))
                this.countLessVarianti--;
            else if(val.equals(VariantiIngredienti.CheckType.NEGATIVE))
                this.countLessVarianti++;
        }
        item.setCheckType(val);
        notifyItemChanged(id);
    }

    /**
     * After re-filtering, the new item's index in filtered is stored so it is clicked once bound.
     * indexOf returns -1 if the filter hides it, and then no click happens.
     */
    public void addItem(VariantiIngredienti item){
        varianti.add(item);
        this.filterArray(charSequence);
        performClick = filtered.indexOf(item);
    }

    public void removeItem(VariantiIngredienti item){
        varianti.remove(item);
        filterArray(charSequence);
    }

    /**
     * Sorts both lists so the visible order and the full order stay the same.
     */
    public void sortArray(Comparator<VariantiIngredienti> comparator){
        this.filtered.sort(comparator);
        this.varianti.sort(comparator);
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VariantiIngredientiAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_varianti, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Returns null for any index at or past the visible count, which onBindViewHolder checks for.
     */
    public VariantiIngredienti getItem(long i){
        if(i<getItemCount())
            return filtered.get((int) i);
        else
            return null;
    }

    /**
     * Takes every checked item from the full list, including rows hidden by the filter, and orders
     * them by CheckType ordinal from highest to lowest.
     */
    public ArrayList<VariantiIngredienti> getCheckItems(){
        Comparator<VariantiIngredienti> comparator = Comparator.comparing(it -> it.getCheckType().ordinal());
        return varianti
                .stream()
                .filter(varianti -> !varianti.getCheckType().equals(VariantiIngredienti.CheckType.UNCHECK))
                .sorted(comparator.reversed())
                .collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VariantiIngredienti item = getItem(position);
        if(item != null) {
            // For example, qty 2 and description SALT show as "2x SALT".
            holder.txtVariante.setText(String.format("%sx %s", item.getQty(), item.getDescrizione()));
            switch (item.getCheckType()) {
                case POSITIVE:
                    holder.btNegative.setActivated(false);
                    holder.btPositive.setActivated(true);
                    break;
                case NEGATIVE:
                    holder.btNegative.setActivated(true);
                    holder.btPositive.setActivated(false);
                    break;
                case UNCHECK:
                    holder.btNegative.setActivated(false);
                    holder.btPositive.setActivated(false);
                    break;
            }

            // Holders are reused, so the background and amount colour are reset first; otherwise a
            // highlight from a NEGATIVE row would stay on the next row bound to this holder.
            holder.row.setBackgroundColor(mContext.getResources().getColor(R.color.transparent, mContext.getTheme()));
            holder.txtImporto.setText(Utils.customDecimalFormat(item.getImporto(), listino.getDecimali()));
            holder.txtImporto.setTextColor(mContext.getResources().getColorStateList(R.color.text_disabled, mContext.getTheme()));
            // Negativa items with a non-zero amount show the label. When they are checked
            // NEGATIVE, the row is also highlighted and the amount is shown in red with a leading
            // minus.
            if(item.getImporto()!=0 && item.isNegativa()){
                holder.txtNegativa.setVisibility(View.VISIBLE);
                if(item.getCheckType().equals(VariantiIngredienti.CheckType.NEGATIVE)) {
                    holder.row.setBackgroundColor(mContext.getResources().getColor(R.color.selectedRow, mContext.getTheme()));
                    holder.txtImporto.setText("-" + Utils.customDecimalFormat(item.getImporto(), listino.getDecimali()));
                    holder.txtImporto.setTextColor(mContext.getResources().getColor(R.color.DarkRed, mContext.getTheme()));
                }
            }
            else{
                holder.txtNegativa.setVisibility(View.INVISIBLE);
            }

            holder.txtImporto.setEnabled(item.isChecked());
            holder.btNegative.setOnClickListener(this);
            holder.btPositive.setOnClickListener(this);
            // The tags store this row's position, which onClick reads back to find the item.
            holder.btPositive.setTag(position);
            holder.btNegative.setTag(position);
            // Quantity can be edited on checked rows, and always on personalised ones.
            holder.btQtyEdit.setEnabled(item.isChecked() || item.isPersonalizzata());
            holder.btQtyEdit.setOnClickListener(this);
            holder.btQtyEdit.setTag(position);

            // getAddIngrediente controls the negative button and getAddVariante the positive one.
            // Each type first shows only the buttons it allows, then the cashier's permissions
            // hide any that are not granted.
            switch(item.getType()){
                case ALL:
                case PERSONALIZZATA:
                    holder.btNegative.setVisibility(View.VISIBLE);
                    holder.btPositive.setVisibility(View.VISIBLE);
                    if(!cassiere.getAddIngrediente())
                        holder.btNegative.setVisibility(View.INVISIBLE);
                    if(!cassiere.getAddVariante())
                        holder.btPositive.setVisibility(View.INVISIBLE);
                    break;
                case VARIANTE:
                    holder.btNegative.setVisibility(View.INVISIBLE);
                    holder.btPositive.setVisibility(View.VISIBLE);
                    if(!cassiere.getAddVariante())
                        holder.btPositive.setVisibility(View.INVISIBLE);
                    break;
                case INGREDIENTE:
                    holder.btNegative.setVisibility(View.VISIBLE);
                    holder.btPositive.setVisibility(View.INVISIBLE);
                    if(!cassiere.getAddIngrediente())
                        holder.btNegative.setVisibility(View.INVISIBLE);
                    break;
            }

            // A freshly added item gets selected automatically once it is shown
            if(performClick>=0 && (performClick == position)){
                // The 200 ms delay lets the row finish drawing first. Negativa items get the
                // negative button, all others the positive one. onClick resets performClick, so
                // this fires only once.
                holder.row.postDelayed(() -> {
                    if(item.isNegativa())
                        holder.btNegative.performClick();
                    else{
                        holder.btPositive.performClick();
                    }
                }, 200);
            }
        }
    }

    /**
     * Goes over the full list, not only the filtered rows. POSITIVE adds the total and NEGATIVE
     * subtracts it only for negativa items, so a NEGATIVE non-negativa row adds nothing. For
     * example, a POSITIVE 1.50 and a NEGATIVE negativa 0.50 give 1.00.
     */
    public double getTotaleVariantiSelected(){
        double total = 0;
        for(VariantiIngredienti var: varianti){
            if(var.getCheckType().equals(VariantiIngredienti.CheckType.POSITIVE)){
                total += calculateTotVarianteWithFrazionamento(var);
            }
            else if(var.getCheckType().equals(VariantiIngredienti.CheckType.NEGATIVE) && var.isNegativa())
                total -= calculateTotVarianteWithFrazionamento(var);
        }

        return total;
    }

    /**
     * The total is scaled only when cf exists and getConfVariante is 1. The coefficient is
     * frazionato divided by frazionamento, and the result is rounded half-up: mode 1 to one
     * decimal, mode 2 to a whole number, any other mode to two decimals. For example, total 5.00
     * with 1/2 gives 2.5: mode 1 keeps 2.5, mode 2 gives 3.
     */
    private double calculateTotVarianteWithFrazionamento(VariantiIngredienti var){
        if(cf == null)
            return var.getTotale();

        if(cf.getConfVariante()!=1)
            return var.getTotale();

        double coeff = (double) cf.getFrazionato() / cf.getFrazionamento();
        switch (cf.getConfArrondamento()) {
            case 1:
                return Precision.round(var.getTotale() * coeff, 1, BigDecimal.ROUND_HALF_UP);
            case 2:
                return Precision.round(var.getTotale() * coeff, 0, BigDecimal.ROUND_HALF_UP);
            default:
                return Precision.round(var.getTotale() * coeff, 2, BigDecimal.ROUND_HALF_UP);
        }
    }

    @Override
    public void onClick(View v) {
        final int pos = (int) v.getTag();
        VariantiIngredienti item = getItem(pos);
        // Cancels any pending automatic click, because a click has now happened.
        performClick = -1;

        int viewId = v.getId();
        if(viewId == R.id.btNegative || viewId == R.id.btPositive){
            VariantiIngredienti.CheckType prevChech = item.getCheckType();
            VariantiIngredienti.CheckType newCheck = (R.id.btPositive == v.getId()) ? VariantiIngredienti.CheckType.POSITIVE : VariantiIngredienti.CheckType.NEGATIVE;
            int prevQty = item.getQty();
            // Tapping the button that is already active unchecks the row.
            if(item.getCheckType().equals(newCheck)) {
                updateCheckItem(pos, VariantiIngredienti.CheckType.UNCHECK);
            }
            else{
                updateCheckItem(pos, newCheck);
            }
            // Roll back when the selected variants would exceed the allowed amount
            if(Utils.substract(importoVariante, getTotaleVariantiSelected() * -1)< 0){
                // The old check type and quantity are put back with the plain setters, without
                // going through updateCheckItem.
                item.setCheckType(prevChech);
                item.setQty(prevQty);
                MessageController.generateMessage(mContext, DialogType.WARNING, R.string.cantUpdateVar);
            }
        }
        else if(viewId == R.id.btQtyEdit){
            // The quantity before the dialog opens, restored if the edited value is rejected.
            int prevQta = item.getQty();
            EditRowVarianteDialog dialog = new EditRowVarianteDialog(mContext, item);
            // On dismiss there are two paths. A delete removes the row only if the database delete
            // returned true. Otherwise, a quantity outside 1 to 99 is restored, then the amount
            // check may restore it again, and the row is redrawn.
            dialog.setOnDismissListener(dialog1 -> {
                if(dialog.isDeleted()){
                    if(dbHandler.deleteVariantiPersonalizzata(item.getId())){
                        removeItem(item);
                        handler.onClick(v);
                    }
                }
                else{
                    if(item.getQty()<=0 || item.getQty()>99)
                        item.setQty(prevQta);

                    if(Utils.substract(importoVariante, getTotaleVariantiSelected() * -1)< 0){
                        item.setQty(prevQta);
                        MessageController.generateMessage(mContext, DialogType.WARNING, R.string.cantUpdateVar);
                    }

                    notifyItemChanged(pos);
                    handler.onClick(v);
                }
            });
            dialog.show();
        }

        // Runs for every click right away. For quantity edits the dialog is still open at this
        // point, so the dismiss listener calls the handler a second time.
        handler.onClick(v);
    }

    public int getCountLessVarianti() {
        return countLessVarianti;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for both a null and an empty filtered list.
        return (filtered!=null && !filtered.isEmpty())?filtered.size():0;
    }

    /**
     * Keeps items whose description contains the query converted to upper case, plus every checked
     * item so selections stay visible while searching. The match is case-sensitive, and an empty
     * query keeps all items.
     */
    public void filterArray(CharSequence string) {
        this.charSequence = string;
        this.filtered = varianti.stream()
                .filter(item -> item.getDescrizione().contains(charSequence.toString().toUpperCase(Locale.getDefault())) || !item.getCheckType().equals(VariantiIngredienti.CheckType.UNCHECK))
                .collect(Collectors.toCollection(ArrayList::new));
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever filtering or sorting moves a row.
        return position;
    }

    /**
     * Holds the row views found once in item_dialog_varianti so binding does not look them up
     * again.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtVariante;
        private final TextView txtNegativa;
        private final TextView txtImporto;
        private final ImageButton btQtyEdit;
        private final ImageButton btNegative;
        private final ImageButton btPositive;
        private final LinearLayout row;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.rowVariante);
            txtVariante = itemView.findViewById(R.id.txtVariante);
            txtNegativa = itemView.findViewById(R.id.txtNegativo);
            txtImporto = itemView.findViewById(R.id.txtImporto);
            btQtyEdit = itemView.findViewById(R.id.btQtyEdit);
            btNegative = itemView.findViewById(R.id.btNegative);
            btPositive = itemView.findViewById(R.id.btPositive);
        }
    }
}
