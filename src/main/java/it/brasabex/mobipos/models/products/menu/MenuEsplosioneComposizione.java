/*
 * Keeps the product list of an exploded menu, filled lazily through DBHandler.updateMenuProdotti
 * on first read and replaced wholesale by updateMenuProduct.
 */
package it.brasabex.mobipos.models.products.menu;

import android.content.Context;

import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.products.Prodotto;

import java.util.ArrayList;

public class MenuEsplosioneComposizione extends MenuAbstract {

    private final ArrayList<Prodotto> menuProdotti;

    public MenuEsplosioneComposizione(int tipoMenu, long idProdotto, int idListino, int idCategoria) {
        super(tipoMenu, idProdotto, idListino, idCategoria);
        this.menuProdotti = new ArrayList<>();
    }

    public ArrayList<Prodotto> getMenuProdotti(Context context) {
        // A tipoMenu of -1 skips the load, so such a menu returns an empty list; otherwise the
        // query repeats for as long as the list stays empty.
        if (menuProdotti.isEmpty() && getTipoMenu() != -1)
            DBHandler.getInstance(context).updateMenuProdotti(this);

        return menuProdotti;
    }

    public void updateMenuProduct(ArrayList<Prodotto> prodotti) {
        menuProdotti.clear();
        menuProdotti.addAll(prodotti);
    }

}
