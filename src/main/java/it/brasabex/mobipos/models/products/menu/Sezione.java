/*
 * Describes one menu section: its fixed fields, the products it offers and the extras that may be
 * added, with product limits scaled by the number of menus ordered. qtaMenu starts at 1 and is the
 * only mutable field. The limit getters multiply by its current value, and
 * getFilteredProdottiExtra picks the priced extras that match a search.
 */
package it.brasabex.mobipos.models.products.menu;

import java.util.ArrayList;
import java.util.Locale;

public class Sezione {

    private final long id;
    private final String descrizione;
    private final int ordinamento;
    private final int minProdotti;
    private final int maxProdotti;
    private final ArrayList<SezioneProdotto> prodottiSezione;
    private final ArrayList<SezioneProdotto> prodottiExtra;
    private int qtaMenu;

    public Sezione(long id, String descrizione, int ordinamento, int minProdotti, int maxProdotti, ArrayList<SezioneProdotto> prodottiSezione, ArrayList<SezioneProdotto> prodottiExtra) {
        this.id = id;
        this.descrizione = descrizione;
        this.ordinamento = ordinamento;
        this.minProdotti = minProdotti;
        this.maxProdotti = maxProdotti;
        this.prodottiSezione = prodottiSezione;
        this.prodottiExtra = prodottiExtra;
        this.qtaMenu = 1;
    }

    public long getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public Integer getOrdinamento() {
        return ordinamento;
    }

    /**
     * Scaled by qtaMenu: with minProdotti 1, maxProdotti 2 and qtaMenu 3, the limits read 3 and 6.
     */
    public int getMinProdotti() {
        return minProdotti * qtaMenu;
    }

    public int getMaxProdotti() {
        return maxProdotti * qtaMenu;
    }

    public ArrayList<SezioneProdotto> getProdottiSezione() {
        return prodottiSezione;
    }

    public int getQtaMenu() {
        return qtaMenu;
    }

    public void setQtaMenu(int qtaMenu) {
        this.qtaMenu = qtaMenu;
    }

    public ArrayList<SezioneProdotto> getProdottiExtra() {
        return prodottiExtra;
    }

    public boolean hasExtra() {
        return !prodottiExtra.isEmpty();
    }

    /**
     * Keeps only extras priced above zero whose description, lowercased in the default locale,
     * contains searchQuery as passed. An empty query keeps every priced extra.
     */
    public ArrayList<SezioneProdotto> getFilteredProdottiExtra(String searchQuery) {
        ArrayList<SezioneProdotto> result = new ArrayList<>();
        for (SezioneProdotto sp : getProdottiExtra()) {
            if (
                    sp.getPrezzo() > 0
                            &&
                            sp.getProdotto().getDescrizione().toLowerCase(Locale.getDefault()).contains(searchQuery)
            )
                result.add(sp);
        }

        return result;
    }
}
