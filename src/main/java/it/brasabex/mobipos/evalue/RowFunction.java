/*
 * RowFunction lists the actions that can be offered for a row. Each constant carries a numeric
 * action id, a fixed label, a string resource, a drawable icon and an isRisto flag. getFunctionsBy
 * decides which actions apply to one MovimentoRisto. It uses the row's type code, its printed
 * state, the cashier's permission flags, a comanda flag and database lookups. canUseFunction and
 * createQuickActionBy both rebuild that list: one checks a single action, the other turns the list
 * into a grid QuickAction. The action id ties a chosen menu item back to its constant through
 * getFunctionBy.
 */
package it.brasabex.mobipos.evalue;

import android.content.Context;

import androidx.core.content.ContextCompat;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.movristo.RowRistoCustomAdapter;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.menu.MenuAbstract;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public enum RowFunction {
    NONE(0, "Nessuno", R.string.nessuno, R.drawable.ic_annulla_op, false),
    QTY_L(1, "Qtà - ", R.string.qta, R.drawable.ic_removeone, false),
    QTY_P(2, "Qtà + ", R.string.qta, R.drawable.ic_addone, false),
    EDIT(3, "Modifica", R.string.edit, R.drawable.ic_edit, false),
    DELETE(4, "Elimina", R.string.delete, R.drawable.ic_delete, false),
    DISCOUNT(5, "Sconto", R.string.scontoPercLabel, R.drawable.ic_discount, false),
    TURNO_L(6, "Turno -", R.string.turno, R.drawable.ic_turno_dec, true),
    TURNO_P(7, "Turno+", R.string.turno, R.drawable.ic_turno_inc, true),
    MOVE_TURNO(8, "Sposta Turno", R.string.moveTurno, R.drawable.ic_turnox, true),
    CUT(9, "Taglia", R.string.cut, R.drawable.ic_forbici, true),
    PASTE(10, "Incolla", R.string.paste, R.drawable.ic_penello, true),
    TRANSMIT(11, "ConsideraStampato", R.string.consideraStampato, R.drawable.ic_print_comanda, true),
    VARIANT(12, "Variante", R.string.variante, R.drawable.ic_var_ingre, true),
    COMMENT(13, "Commento", R.string.commento, R.drawable.ic_commento, true),
    CONTO(14, "Conto", R.string.cc, R.drawable.ic_t, false),
    CHECK_ESISTENZA(15, "Disponibiltà", R.string.esistenza, R.drawable.ic_search, false);

    /**
     * Action ids run from 0 to 15, one per constant. The id becomes the ActionItem id and is the
     * key getFunctionBy and canUseFunction compare on, so a duplicate would resolve to the first
     * constant declared.
     */
    private final int actionId;
    private final int icon;
    /**
     * Fixed label returned by getName; the on-screen text comes from resText instead, through
     * getActionItem.
     */
    private final String name;
    private final int resText;
    /**
     * True for the turno, cut, paste, transmit, variant and comment constants; nothing in this
     * enum reads it besides its getter.
     */
    private final boolean isRisto;

    RowFunction(int actionId, String name, int resText, int icon, boolean isRisto) {
        this.actionId = actionId;
        this.icon = icon;
        this.name = name;
        this.resText = resText;
        this.isRisto = isRisto;
    }

    /**
     * Resolves the label and icon from resources on each call, so the menu follows the context's
     * locale and theme. The item id is actionId, so the selection can be mapped back with
     * getFunctionBy.
     */
    public ActionItem getActionItem(Context context) {
        return new ActionItem(actionId, context.getString(resText), ContextCompat.getDrawable(context, icon));
    }

    public int getActionId() {
        return actionId;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isRisto() {
        return isRisto;
    }

    /**
     * Linear scan over values(). An unknown id yields NONE rather than null: for example 7 gives
     * TURNO_P, while 99 gives NONE.
     */
    public static RowFunction getFunctionBy(int actionId) {
        for (RowFunction item : RowFunction.values()) {
            if (item.getActionId() == actionId)
                return item;
        }

        return RowFunction.NONE;
    }

    /**
     * Entries are added in display order. A null row returns an empty list before any database
     * access. The comanda flag switches on the rules that depend on whether the row is already
     * printed.
     */
    public static ArrayList<RowFunction> getFunctionsBy(Context context, RowRistoCustomAdapter adapter, MovimentoRisto movimentoRisto, Cassiere cassiere, boolean comanda) {
        ArrayList<RowFunction> functions = new ArrayList<>();

        if (movimentoRisto == null)
            return functions;

        // Both ids must be non-zero. CONTO can only be offered at the end of the method when this
        // is false.
        boolean hasTavolo = movimentoRisto.getIdTavolo() != 0 && movimentoRisto.getIdSala() != 0;
        // service rows never offer the move to another bill
        boolean allowConto = true;
        // The product is fetched once and reused by the "ME" menu checks and by the
        // CHECK_ESISTENZA test at the end.
        DBHandler d = DBHandler.getInstance(context);
        Prodotto product = d.getProductById(movimentoRisto.getIdProdotto());

        // Cases that return early skip the closing CONTO and CHECK_ESISTENZA checks; cases that
        // break, and the default, reach them.
        switch (movimentoRisto.getTipo()) {
            case "P":
            case "PR":
            case "VE":
                // Quantity and edit actions appear outside comanda mode, or when the row is
                // unprinted, or when it is printed and the cashier may edit transmitted rows.
                // Example: comanda true, printed true and isEditMovTrasmesso false adds none of
                // the three.
                if (!comanda || ((movimentoRisto.getStampato() && cassiere.isEditMovTrasmesso()) || !movimentoRisto.getStampato())) {
                    if (cassiere.getDecrementaQty())
                        functions.add(QTY_L);
                    if (cassiere.getIncrementaQty())
                        functions.add(QTY_P);
                    if (cassiere.getEditRigo())
                        functions.add(EDIT);
                }
                // Variant, comment, turno and transmit actions are only offered in comanda mode
                // for rows not yet printed.
                if (comanda && !movimentoRisto.getStampato()) {
                    if (cassiere.getAddVariante() || cassiere.getAddIngrediente())
                        functions.add(VARIANT);
                    if (cassiere.getAddCommento())
                        functions.add(COMMENT);
                    if (cassiere.getGestioneTurni()) {
                        functions.add(TURNO_L);
                        functions.add(TURNO_P);
                        functions.add(MOVE_TURNO);
                        // CUT needs more than one turno for this table, room and bill; a single
                        // turno adds neither CUT nor PASTE.
                        if (d.getTurniByTavoloAndSala(movimentoRisto.getIdTavolo(), movimentoRisto.getIdSala(), movimentoRisto.getnConto(), false).size() > 1) {
                            functions.add(CUT);
                            // The adapter is only dereferenced on this path, so PASTE also needs a
                            // non-negative selected copy on it.
                            if (adapter.getSelectedCopy() >= 0) {
                                functions.add(PASTE);
                            }
                        }

                    }
                    functions.add(TRANSMIT);
                }
                if (cassiere.getScontoRigo())
                    functions.add(DISCOUNT);

                // Deletion needs the permission plus one of three conditions: not in comanda mode,
                // row unprinted, or the cashier allowed to delete transmitted rows.
                if (cassiere.getDeleteRigo() && (!comanda || (!movimentoRisto.getStampato()) || cassiere.getEliminaMovTrasmesso()))
                    functions.add(DELETE);
                break;
            // This code and the five after it offer DELETE at most and return early, so they never
            // get CONTO or CHECK_ESISTENZA.
            case "MG":
            case "MN":
                if (cassiere.getDeleteRigo())
                    functions.add(DELETE);
                return functions;
            case "SCC":
                if (cassiere.getDeleteRigo())
                    functions.add(DELETE);
                return functions;
            case "AC":
                if (cassiere.getDeleteRigo())
                    functions.add(DELETE);
                return functions;
            case "GC":
                if (cassiere.getDeleteRigo())
                    functions.add(DELETE);
                return functions;
            case "SC":
                if (cassiere.getDeleteRigo())
                    functions.add(DELETE);
                return functions;
            case "PC":
                if (cassiere.getDeleteRigo())
                    functions.add(DELETE);
                return functions;
            case "ME":
                // For menu rows the printed state comes from a database check rather than
                // getStampato, and only in comanda mode; outside it this is always false.
                boolean isTrasmesso = comanda && d.checkMovimentoRistoIsStampato(movimentoRisto);
                if (!isTrasmesso || cassiere.isEditMovTrasmesso()) {
                    // Quantity buttons are withheld for MENU_COMPOSIZIONE_OSPITE menus even when
                    // editing is allowed.
                    if (product.getMenu().getTipoMenu() != MenuAbstract.MENU_COMPOSIZIONE_OSPITE) {
                        if (cassiere.getDecrementaQty())
                            functions.add(QTY_L);
                        if (cassiere.getIncrementaQty())
                            functions.add(QTY_P);
                    }
                }
                if (!isTrasmesso) {
                    if (cassiere.getAddCommento() && comanda)
                        functions.add(COMMENT);
                    if (cassiere.getEditRigo() && product.getMenu().getTipoMenu() != MenuAbstract.MENU_ESPLOSIONE)
                        functions.add(EDIT);

                    // Unlike the "P" branch, these turno actions are not gated by
                    // getGestioneTurni; they only need comanda mode and an unprinted row.
                    if (comanda) {
                        functions.add(TURNO_L);
                        functions.add(TURNO_P);
                        functions.add(MOVE_TURNO);
                        if (d.getTurniByTavoloAndSala(movimentoRisto.getIdTavolo(), movimentoRisto.getIdSala(), movimentoRisto.getnConto(), false).size() > 1) {
                            functions.add(CUT);
                            if (adapter.getSelectedCopy() >= 0) {
                                functions.add(PASTE);
                            }
                        }
                    }

                } else {
                    // Once printed, EDIT is also withheld for MENU_MIX menus, not only for
                    // MENU_ESPLOSIONE.
                    if (cassiere.getEditRigo() && product.getMenu().getTipoMenu() != MenuAbstract.MENU_ESPLOSIONE && product.getMenu().getTipoMenu() != MenuAbstract.MENU_MIX) {
                        functions.add(EDIT);
                    }
                }
                if (cassiere.getDeleteRigo() && (!isTrasmesso || cassiere.getEliminaMovTrasmesso()))
                    functions.add(DELETE);
                if (cassiere.getScontoRigo())
                    functions.add(DISCOUNT);

                // TRANSMIT is added for mix or esplosione rows in comanda mode whatever
                // isTrasmesso is.
                if (comanda && (movimentoRisto.isRowMix() || movimentoRisto.isRowEsplosione())) {
                    functions.add(TRANSMIT);
                }
                break;
            case "MR":
                // A printed row in comanda mode gets no actions. Otherwise every action below also
                // requires isRowEsplosione, so other "MR" rows get an empty list.
                if (comanda && movimentoRisto.getStampato()) {
                    return functions;
                }

                if (cassiere.getDeleteRigo() && movimentoRisto.isRowEsplosione())
                    functions.add(DELETE);

                if (movimentoRisto.isRowEsplosione() && (cassiere.getAddVariante() || cassiere.getAddIngrediente()))
                    functions.add(VARIANT);
                if (movimentoRisto.isRowEsplosione() && cassiere.getAddCommento()) {
                    functions.add(COMMENT);
                }

                return functions;
            case "V":
            case "I":
                // Rows with a non-empty getFrazioneMix get neither EDIT nor DELETE.
                if (cassiere.getEditRigo() && movimentoRisto.getFrazioneMix().isEmpty())
                    functions.add(EDIT);
                if (cassiere.getDeleteRigo() && (!movimentoRisto.getStampato() || cassiere.getEliminaMovTrasmesso()) && movimentoRisto.getFrazioneMix().isEmpty())
                    functions.add(DELETE);
                return functions;
            // This code ignores comanda and printed state and falls through to the closing checks.
            case "O":
                if (cassiere.getDecrementaQty())
                    functions.add(QTY_L);
                if (cassiere.getIncrementaQty())
                    functions.add(QTY_P);

                if (cassiere.getScontoRigo())
                    functions.add(DISCOUNT);

                if (cassiere.getEditRigo())
                    functions.add(EDIT);

                if (cassiere.getDeleteRigo())
                    functions.add(DELETE);
                break;
            case "C":
                if (cassiere.getDeleteRigo() && (!movimentoRisto.getStampato() || cassiere.getEliminaMovTrasmesso()) && movimentoRisto.getFrazioneMix().isEmpty())
                    functions.add(DELETE);
                return functions;
            case "SRV":
                if (cassiere.getEditRigo())
                    functions.add(EDIT);
                if (cassiere.getDeleteRigo())
                    functions.add(DELETE);
                // Clearing allowConto keeps CONTO out even when the other closing conditions hold.
                allowConto = false;
                break;
            default:
                // Unknown codes offer DELETE at most but still reach the closing checks, so they
                // can get CONTO and CHECK_ESISTENZA.
                if (cassiere.getDeleteRigo())
                    functions.add(DELETE);
        }
        if (allowConto && !hasTavolo && cassiere.getSpostaConto())
            functions.add(CONTO);
        // Needs a product found in the database, getMagazzino true and a getConsultaEsistenza
        // value other than -1.
        if (product != null && product.getMagazzino() && cassiere.getConsultaEsistenza() != -1) {
            functions.add(CHECK_ESISTENZA);
        }

        return functions;
    }

    /**
     * Rebuilds the whole list, database queries included, and matches on action id. A null row
     * gives false, as would an action that getFunctionsBy never returns.
     */
    public static boolean canUseFunction(Context context, RowFunction rowFunction, RowRistoCustomAdapter adapter, MovimentoRisto movimentoRisto, Cassiere cassiere, boolean isCmd) {
        if (movimentoRisto == null)
            return false;
        ArrayList<RowFunction> functions = getFunctionsBy(context, adapter, movimentoRisto, cassiere, isCmd);
        for (RowFunction f : functions) {
            if (f.getActionId() == rowFunction.getActionId())
                return true;
        }
        return false;
    }

    /**
     * isDetail is passed as the comanda flag. The result is never null: a null row or an empty
     * list gives a QuickAction with no items.
     */
    public static QuickAction createQuickActionBy(Context context, RowRistoCustomAdapter adapter, MovimentoRisto movimentoRisto, Cassiere cassiere, boolean isDetail) {
        QuickAction quickAction = new QuickAction(context, QuickAction.GRID);
        ArrayList<RowFunction> functions = getFunctionsBy(context, adapter, movimentoRisto, cassiere, isDetail);
        if (functions.isEmpty())
            return quickAction;

        for (RowFunction function : functions)
            quickAction.addActionItem(function.getActionItem(context));

        return quickAction;
    }
}
