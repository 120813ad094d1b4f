/*
 * Shows restaurant order lines in a RecyclerView. The lines come from a tree and are flattened
 * into a list sorted by turno, and adapter positions index that list, not the tree. bindView
 * styles each row by its tipo. When turni are on, a "MR" row whose menu row is not directly above
 * it also shows an inline copy of that menu row in llParent. Row clicks update the single selected
 * index (listViewPosition) and then reach the external listener. The adapter also answers
 * RistoDecorationTurno's callbacks so a header is drawn at each turno change.
 */
package it.brasabex.mobipos.adapters.movristo;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import it.brasabex.utilslibrary.interfaces.IFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Collectors;

public class RowRistoCustomAdapter extends RecyclerView.Adapter<RowRistoCustomAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener, RistoDecorationTurno.SectionCallback {

    private final Context mContext;
    /**
     * The tree is the source of truth; venbanList is rebuilt from it after every change.
     */
    private final TreeNode<MovimentoRisto> venbanRows;
    /**
     * A flattened copy of the tree sorted by turno; every position used by this adapter indexes
     * this list.
     */
    private final ArrayList<MovimentoRisto> venbanList;
    /**
     * Index of the selected row in venbanList, with -1 meaning no selection.
     */
    private int listViewPosition;
    /**
     * Index of the row marked for copying, read back through getItemCopied; -1 means none.
     */
    private int selectedCopy;
    private View.OnClickListener handler;
    private View.OnLongClickListener handlerLong;
    /**
     * Turns on turno headers, full refreshes on selection and inline menu rows; only
     * resetMovimentiRisto sets it, so it starts false.
     */
    private boolean haveTurni;

    /**
     * Scale factor from the local row-size setting; it multiplies every text size and the row
     * height and margins.
     */
    private float textRowMulty;
    /**
     * One layout-params instance shared by every bound row; it is rebuilt only when the scale
     * factor is reloaded.
     */
    private LinearLayout.LayoutParams rowMainParam;

    public RowRistoCustomAdapter(Context context, TreeNode<MovimentoRisto> rows) {
        mContext = context;
        venbanRows = rows;
        // Stream.sorted is stable on ordered streams, so lines in the same turno keep their tree
        // order.
        venbanList = new ArrayList<>(venbanRows.toValueList().stream().sorted(Comparator.comparingInt(MovimentoRisto::getnTurno)).collect(Collectors.toList()));
        listViewPosition = -1;
        selectedCopy = -1;
        haveTurni = false;

        textRowMulty = MobiposController.GetRowSizeByLocal(mContext);
        // The row height is 25 dp times the scale, so a factor of 1.2 gives 30 dp before dpToPx,
        // with 3.6 dp margins above and below.
        rowMainParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(25 * textRowMulty)
        );
        rowMainParam.setMargins(0, Utils.dpToPx(3 * textRowMulty), 0, Utils.dpToPx(3 * textRowMulty));
    }

    /**
     * Replaces the tree's content and orders the tree with TipoTreeComparator before flattening,
     * so lines within a turno follow that comparator. The selected index is kept as it was, and
     * the row sizes are reloaded in case the setting changed.
     */
    public void resetMovimentiRisto(TreeNode<MovimentoRisto> newList, boolean haveTurni) {
        venbanRows.resetTree(newList);
        venbanList.clear();
        venbanRows.orderTree(new MovimentoRisto.TipoTreeComparator());
        venbanList.addAll(venbanRows.toValueList().stream().sorted(Comparator.comparingInt(MovimentoRisto::getnTurno)).collect(Collectors.toList()));
        this.haveTurni = haveTurni;

        textRowMulty = MobiposController.GetRowSizeByLocal(mContext);
        rowMainParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Utils.dpToPx(25 * textRowMulty)
        );
        rowMainParam.setMargins(0, Utils.dpToPx(3 * textRowMulty), 0, Utils.dpToPx(3 * textRowMulty));

        notifyDataSetChanged();
    }

    /**
     * Returns null when nothing is selected or the stored index is past the end, because getItem
     * checks the bounds.
     */
    public MovimentoRisto getMovimentoSelect() {
        return getItem(listViewPosition);
    }

    /**
     * Tests the tree, not the flattened list; setSelection and decrementListViewPosition rely on
     * it.
     */
    public boolean isEmpty() {
        return venbanRows == null || venbanRows.isEmpty();
    }


    @Override
    public int getItemCount() {
        return venbanList.size();
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Out-of-range positions, including -1, give null rather than an exception, and many callers
     * depend on that.
     */
    public MovimentoRisto getItem(int position) {
        if (position >= 0 && position < getItemCount())
            return venbanList.get(position);
        else
            return null;
    }

    public MovimentoRisto getItemCopied() {
        return getItem(selectedCopy);
    }

    public int getSelectedCopy() {
        return selectedCopy;
    }

    public void setSelectedToCopy(int item) {
        selectedCopy = item;
    }

    /**
     * The old index is kept so both the old and the new row can be redrawn. A full refresh is
     * needed for a menu row, a null target, or when turni are on, because inline menu copies in
     * other rows also read listViewPosition to show their selected state. On an empty tree the
     * selection is forced back to -1 without notifying.
     */
    public void setSelection(int value) {
        int cache = listViewPosition;
        listViewPosition = value;
        if (!isEmpty()) {
            MovimentoRisto movimentoRisto = getItem(value);
            if (movimentoRisto == null || movimentoRisto.getTipo().equalsIgnoreCase("ME") || haveTurni) {
                notifyDataSetChanged();
            } else {
                notifyItemChanged(cache);
                notifyItemChanged(value);
            }
        } else
            listViewPosition = -1;
    }

    /**
     * On an empty list this computes -1, so the selection is cleared and the method returns null.
     */
    public MovimentoRisto selectLast() {
        setSelection(getItemCount() - 1);
        return getMovimentoSelect();
    }

    /**
     * The returned index is a position in the tree's own order, which can differ from venbanList's
     * turno order.
     */
    public int findItemPos(IFilter<MovimentoRisto> filter) {
        return venbanRows.findPositionByFilter(filter);
    }

    /**
     * Converts the tree position back to a venbanList index through indexOf on the node value.
     * With updatePos it sets listViewPosition directly and does not notify the views, so the
     * caller must refresh.
     */
    public MovimentoRisto findItem(IFilter<MovimentoRisto> filter, boolean updatePos) {
        int indexOf = findItemPos(filter);
        if (indexOf >= 0) {
            TreeNode<MovimentoRisto> node = venbanRows.findNodeAtPosition(indexOf);
            if (updatePos)
                listViewPosition = node != null ? venbanList.indexOf(node.getValue()) : -1;
            if (node != null && node.getValue() != null)
                return node.getValue();
        }
        return null;
    }

    /**
     * Appends the item as a child of the tree root without reordering the tree, then rebuilds and
     * re-sorts the list and refreshes all rows.
     */
    public void add(MovimentoRisto item) {
        venbanRows.addChild(item);
        venbanList.clear();
        venbanList.addAll(venbanRows.toValueList().stream().sorted(Comparator.comparingInt(MovimentoRisto::getnTurno)).collect(Collectors.toList()));
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller alter what the adapter shows.
     */
    public ArrayList<MovimentoRisto> getItems() {
        return venbanList;
    }

    public TreeNode<MovimentoRisto> getTree() {
        return venbanRows;
    }

    public MovimentoRisto getLast() {
        return getItem(getItemCount() - 1);
    }

    /**
     * From index 0 this moves to -1, which setSelection treats as clearing the selection.
     */
    public void decrementListViewPosition() {
        if (isEmpty())
            resetListViewPosition();
        else
            setSelection(listViewPosition - 1);
    }

    /**
     * True as soon as one line has a fidelity value that is not blank after trimming.
     */
    public boolean haveFidelity() {
        for (MovimentoRisto movimento : getItems())
            if (!movimento.getFidelity().trim().isEmpty())
                return true;
        return false;
    }

    public void listViewPostionToLast() {
        setSelection(getItemCount() - 1);
    }

    public void resetListViewPosition() {
        setSelection(-1);
    }

    public int getListViewPosition() {
        return listViewPosition;
    }

    public void setItemClickListner(View.OnClickListener handler) {
        this.handler = handler;
    }

    @NonNull
    @Override
    public RowRistoCustomAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is one view type; attach is false because RecyclerView attaches the row itself.
        final View view = LayoutInflater.from(mContext)
                .inflate(R.layout.risto_listview_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // bindView clears llParent first, so a recycled holder never keeps an inline menu copy
        // from an earlier row.
        MovimentoRisto current = getItem(position);
        if(current != null) {
            bindView(holder, current, current.getnTurno(), position);

            // The inline menu row is only considered for "MR" rows with a row before them, since
            // getMenuByMovimento compares against that row.
            if (haveTurni && position > 0 && current.getTipo().equalsIgnoreCase("MR")) {
                MovimentoRisto parent = getMenuByMovimento(current, getItem(position - 1));
                if (parent != null && parent.getTipo().equalsIgnoreCase("ME")) {
                    // The tag is the menu row's real list index, so clicking the inline copy
                    // selects the actual menu row through onClick.
                    int indexParent = getItems().lastIndexOf(parent);
                    holder.llParent.addView(crateParent(parent, current.getnTurno()));
                    holder.llParent.setVisibility(View.VISIBLE);
                    holder.llParent.setOnClickListener(this);
                    holder.llParent.setOnLongClickListener(this);
                    holder.llParent.setTag(indexParent);
                    holder.llParent.setSelected(indexParent == listViewPosition);
                }
            }
        }
    }

    /**
     * Returns the row whose id equals current's riferimento only when the previous row does not
     * already sit under that same parent; null means no inline copy. A turno change always
     * triggers the lookup. For example, if previous and current share turno 2 and riferimento 5,
     * and previous is not isRowUpdateRif, the result is null.
     */
    private MovimentoRisto getMenuByMovimento(MovimentoRisto current, MovimentoRisto previous) {
        if (current.getnTurno() != previous.getnTurno()) {
            return getTree().findNodeBy(node -> current.getRiferimento() == node.getId()).getValue();
        } else {
            if(previous.isRowUpdateRif() && previous.getId() != current.getRiferimento())
                return getTree().findNodeBy(node -> current.getRiferimento() == node.getId()).getValue();
            else if(previous.getRiferimento() != current.getRiferimento()) {
                // For a modifier row the check goes through the row it refers to, so a modifier
                // under a sibling of the same menu still counts as contiguous.
                if(previous.isModifierType()){
                    MovimentoRisto riferimento = getTree().findNodeBy(node -> previous.getRiferimento() == node.getId()).getValue();
                    if(riferimento != null && riferimento.getRiferimento() != current.getRiferimento())
                        return getTree().findNodeBy(node -> current.getRiferimento() == node.getId()).getValue();
                } else if (previous.getId() != current.getRiferimento())
                    return getTree().findNodeBy(node -> current.getRiferimento() == node.getId()).getValue();
            }
        }
        return null;
    }

    /**
     * Position -10 is negative, so bindView attaches no listeners or tag to the copy. The child's
     * turno is passed so the copy's alternating background matches the child row.
     */
    private View crateParent(MovimentoRisto parent, int turno) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.risto_listview_row, null, false);
        bindView(new ViewHolder(view), parent, turno, -10);
        return view;
    }

    /**
     * Every size and the visibility are reset on each bind, because holders are recycled and the
     * cases below override sizes.
     */
    private void bindView(@NonNull ViewHolder holder, MovimentoRisto current, int turno, int position) {

        holder.llParent.removeAllViews();
        holder.llParent.setVisibility(View.GONE);
        holder.descrizione.setTextSize(15 * textRowMulty);
        holder.rowMain.setLayoutParams(rowMainParam);
        holder.totale.setTextSize(16 * textRowMulty);
        holder.qty.setTextSize(14 * textRowMulty);
        holder.priceValue.setTextSize(16 * textRowMulty);
        holder.lblSconto.setTextSize(14 * textRowMulty);
        holder.discountValue.setTextSize(14 * textRowMulty);
        holder.descrizione.setEllipsize(TextUtils.TruncateAt.END);
        holder.descrizione.setSingleLine();

        holder.vSync.setVisibility(View.VISIBLE);
        holder.vSync.setEnabled(true);
        // The hovered state marks lines already printed (getStampato).
        holder.vSync.setHovered(current.getStampato());

        // The switch matches tipo with exact case, while the other tipo checks in this class
        // ignore case.
        switch (current.getTipo()) {
            case "O":
            case "SRV":
                holder.descrizione.setText(current.getDescrizioneProdotto());
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorcoperti, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(12 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                holder.qty.setText(current.getQtyToPrint() + " x ");
                break;
            case "MR":
                // A single portion with no mix fraction shows four spaces ("%4s" of an empty
                // string) so the text stays aligned with rows that show a quantity.
                if (current.getQty() == 1 && current.getFrazioneMix().isEmpty())
                    holder.qty.setText(String.format("%4s", ""));
                else
                    holder.qty.setText(current.getQtyToPrint() + " x ");
                holder.descrizione.setText("*" + current.getDescrizioneProdotto());
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.NORMAL);
                holder.descrizione.setTextSize(13 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                break;
            case "V":
                // The "%4s%s" pattern puts four spaces before the description, indenting variants
                // under their product.
                holder.descrizione.setText(String.format("%4s%s", "", current.getDescrizioneProdotto()));
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorVariantiRow, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(12 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                holder.qty.setText("");
                break;
            case "I":
                holder.descrizione.setText(String.format("%4s%s", "", current.getDescrizioneProdotto()));
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorIngreditiRow, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(12 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                holder.qty.setText("");
                break;
            case "C":
                holder.descrizione.setText(String.format("%4s%s", "", current.getDescrizioneProdotto()));
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.colorCommentRow, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.ITALIC);
                holder.descrizione.setTextSize(12 * textRowMulty);
                holder.totale.setTextSize(14 * textRowMulty);
                holder.qty.setText("");
                break;
            case "ME":
                // INVISIBLE keeps the marker's space so menu rows stay aligned with the rows
                // around them.
                holder.vSync.setVisibility(View.INVISIBLE);
                // a menu row then uses the plain row layout below
            default:
                holder.descrizione.setText(current.getDescrizioneProdotto());
                holder.descrizione.setTextColor(mContext.getResources().getColor(R.color.Black, mContext.getTheme()));
                holder.descrizione.setTypeface(null, Typeface.NORMAL);
                holder.qty.setText(current.getQtyToPrint() + " x ");
        }

        // Alternates the background by turno parity: turno 2 is activated and turno 3 is not.
        holder.row.setActivated(turno % 2 == 0);
        holder.row.setSelected(listViewPosition == position);

        //Gestione degli sconti
        if (current.getPrezzoScontato() != current.getPrezzo()) {
            holder.discountValue.setText(Utils.decimalFormat(current.getSconto()) + " %");
            // Qty 2 at price 5.00 discounted to 4.50 shows 9 here and 10 struck through in totale,
            // each rounded half-up to 2 decimals.
            holder.priceValue.setText(Utils.decimalFormat(Precision.round(current.getQty() * current.getPrezzoScontato(), 2, BigDecimal.ROUND_HALF_UP)) + " " + DigitUtils.currencySymbol());
            holder.totale.setText(Utils.decimalFormat(Precision.round(current.getQty() * current.getPrezzo(), 2, BigDecimal.ROUND_HALF_UP)) + " " + DigitUtils.currencySymbol());
            if(current.getTipo().equalsIgnoreCase("PR"))
                holder.lblSconto.setText(R.string.promo);
            else
                holder.lblSconto.setText(R.string.discount);
            // Strikes through the undiscounted total; the else branch clears the flag again for
            // recycled holders.
            holder.totale.setPaintFlags(holder.totale.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.secondRow.setVisibility(View.VISIBLE);
        } else {
            holder.secondRow.setVisibility(View.GONE);
            // Clearing all paint flags removes a strike-through left over from a discounted row
            // that was bound to this holder before.
            holder.totale.setPaintFlags(0);
            // Comment rows show no amount.
            if (current.getTipo().equalsIgnoreCase("C"))
                holder.totale.setText("");
            else
                holder.totale.setText(Utils.decimalFormat(current.getTotale()) + " " + DigitUtils.currencySymbol());
        }

        // Only real adapter positions get listeners and a tag; inline copies (position -10) are
        // made clickable through llParent instead.
        if (position >= 0) {
            holder.row.setOnClickListener(this);
            holder.row.setOnLongClickListener(this);
            holder.row.setTag(position);
        }

        // Runs last so it overrides the marker visibility set above when the restaurant module is
        // off.
        if(!MobiPOSApplication.getAo(mContext).isModuloRistorazione())
            holder.vSync.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The tag is either the row's own position or the menu row's index for an inline copy. The
        // selection is updated before the external handler runs, so the handler can read
        // getMovimentoSelect.
        setSelection((Integer) v.getTag());
        if (handler != null)
            handler.onClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        // The selection is left unchanged here; with no listener the event is not consumed.
        if (handlerLong != null)
            return handlerLong.onLongClick(v);
        return false;
    }

    public void setItemLongClickListner(View.OnLongClickListener handlerLong) {
        this.handlerLong = handlerLong;
    }

    @Override
    public boolean isSection(int position) {
        MovimentoRisto current = getItem(position);
        MovimentoRisto before = getItem(position - 1);
        // A header starts at the first row, where getItem(-1) is null, or wherever the turno
        // differs from the row above.
        return before == null || current.getnTurno() != before.getnTurno();
    }

    @Override
    public int getTurno(int position) {
        MovimentoRisto movimento = getItem(position);
        // -2 marks a position with no row.
        return movimento != null ? movimento.getnTurno() : -2;
    }

    @Override
    public String getSectionHeaderName(Context context, int position) {
        MovimentoRisto current = getItem(position);
        if (current != null) {
            // Turno 0 uses the configured description for the immediate turno; any other turno
            // shows the turno label followed by its number, for example turno 3.
            return current.getnTurno() != 0 ? context.getString(R.string.turno) + " " + current.getnTurno() : MobiPOSApplication.getPc(context).getDescrizioneTurnoImmediato();
        }
        return "";
    }

    @Override
    public boolean useDecoration() {
        // Headers are drawn only while turni are on.
        return haveTurni;
    }

    /**
     * Holds the child views of one risto_listview_row, used for both normal rows and inline menu
     * copies.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llParent;
        private final View vSync;
        private final LinearLayout rowMain;
        private final TextView descrizione;
        private final LinearLayout row;
        private final TextView qty;
        private final TextView totale;
        private final LinearLayout secondRow;
        private final TextView discountValue;
        private final TextView priceValue;
        private final TextView lblSconto;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            llParent = itemView.findViewById(R.id.llParent);
            vSync = itemView.findViewById(R.id.vSync);
            rowMain = itemView.findViewById(R.id.rowMain);
            descrizione = itemView.findViewById(R.id.descrizione);
            row = itemView.findViewById(R.id.row);
            qty = itemView.findViewById(R.id.qty);
            totale = itemView.findViewById(R.id.totale);
            secondRow = itemView.findViewById(R.id.secondRow);
            discountValue = itemView.findViewById(R.id.discountValue);
            priceValue = itemView.findViewById(R.id.priceValue);
            lblSconto = itemView.findViewById(R.id.lblSconto);
        }
    }
}
