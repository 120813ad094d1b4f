/*
 * Keeps the product list of a mix menu and the way its value is computed, loading the products
 * lazily through DBHandler the first time they are read.
 */
package it.brasabex.mobipos.models.products.menu;

import android.content.Context;

import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.products.Prodotto;

import java.util.ArrayList;

public class MenuMix extends MenuAbstract {

    /**
     * Values for menuValueType; within this class only MIX_VALUE_ZERO changes behaviour, through
     * the listino id passed when loading.
     */
    public static final int MIX_VALUE_LISTINO = 0;
    public static final int MIX_VALUE_ZERO = 1;
    public static final int MIX_VALUE_HIGHEST = 2;
    private final ArrayList<Prodotto> menuProdotti;
    private final int menuValueType;

    public MenuMix(int tipoMenu, long idProdotto, int idListino, int idCategoria, int menuValueType) {
        super(tipoMenu, idProdotto, idListino, idCategoria);
        this.menuProdotti = new ArrayList<>();
        this.menuValueType = menuValueType;
    }

    public int getMenuValueType() {
        return menuValueType;
    }

    public ArrayList<Prodotto> getMenuProdotti(Context context) {
        // With MIX_VALUE_ZERO the load passes 0 instead of getIdListino(); a tipoMenu of -1 skips
        // loading entirely.
        if (menuProdotti.isEmpty() && getTipoMenu() != -1)
            DBHandler.getInstance(context).updateMenuProdotti(this, (menuValueType == MenuMix.MIX_VALUE_ZERO) ? 0 : getIdListino());

        return menuProdotti;
    }

    public void updateMenuProduct(ArrayList<Prodotto> prodotti) {
        menuProdotti.clear();
        menuProdotti.addAll(prodotti);
    }
}
