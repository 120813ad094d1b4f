/*
 * Gathers the sections of a financial report into one object, so that loaders can fill it and
 * views can read it. Running double totals are fed by increment and set methods, and owned lists
 * and maps are created empty and filled through getters that return the live instances.
 * Single-section objects can be swapped through setters. Derived views combine these parts: the
 * cash-in-hand total sums movements, receipts and invoices, and the category filter fields narrow
 * the product and category lists. Set the filters with setIdCatFilter before reading the filtered
 * views, because those views read the fields on every call.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.models.rapportofinanziario.ItemRFAcconti;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFAliquoteIva;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFAnnulli;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCamerieri;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCategorie;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCoperti;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFasciaOraria;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFatture;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFidelityCard;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFormePagamento;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFMance;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFPayCardGiorni;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFPayCardOperatori;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFProdotti;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFResi;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFRistorazione;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFScontrini;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFServizio;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCameriere;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCassiere;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaExtra;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaMance;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVendutoGiorni;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.stream.Collectors;

public class ItemCompleteRapportoFinanziario {

    /**
     * These totals start at 0.0 and change only through the increment and set methods; nothing
     * recomputes them from the lists below, so callers must keep the two in step.
     */
    private double totaleCorrispettiviIncassati, totaleCorrispettiviNonRiscossi, totaleFattureDirette, totaleFattureScontrino;
    private double totaleMovimentiCassa;

    /**
     * All lists are final and created empty, and each getter hands out the same instance, so
     * callers add rows directly and every reader sees those additions.
     */
    private final ArrayList<ItemRFFormePagamento> formePagamento;
    private final ArrayList<MovimentiCassa> movimentiCassa;
    private final ArrayList<ItemRFVenditaCassiere> venditaCassieri;
    private final ArrayList<ItemRFVenditaCameriere> venditaCamerieri;
    private final ArrayList<ItemRFAliquoteIva> aliquoteIva;
    private final ArrayList<ItemRFFasciaOraria> fasceOrarie;
    private final ArrayList<ItemRFVendutoGiorni> vendutoGiorni;
    private final ArrayList<ItemRFProdotti> itemsRFProdotti;
    private final ArrayList<ItemListExpadable<ItemRFCategorie, ItemRFCategorie>> itemRFCategorie;
    private final ArrayList<ItemRFFidelityCard> itemRFFidelityCard;
    private final ArrayList<ItemRFRistorazione> itemRFRistorazione;

    /**
     * Entries come back in the order they were first put, which keeps the order in which the rates
     * were added; keys follow Double.equals, so 0.0 and -0.0 are distinct keys.
     */
    private final LinkedHashMap<Double, ItemRFAliquoteIva> corrispettivi;
    private final ArrayList<ItemRFFormePagamento> formePagamentoFatture;

    private final ArrayList<ItemRFPayCardGiorni> itemRFGiftGiorni, itemRFPrepagateGiorni;
    private final ArrayList<ItemRFPayCardOperatori> itemRFGiftOperatori, itemRFPrepagateOperatori;
    private final ArrayList<ItemRFVenditaExtra> venditaExtra;
    private final ArrayList<ItemRFVenditaMance> venditaMance;

    /**
     * Iteration order here is not defined; totals per name are built up through
     * addRipilogoIncassi.
     */
    private final HashMap<String, Float> riepilogoIncassi;

    private ItemRFResi itemRFResi;
    private ItemRFFatture itemRFFatture;
    private ItemRFScontrini itemRFScontrini;
    private ItemRFAnnulli itemRFAnnulli;
    private ItemRFCoperti itemRFCoperti;
    private ItemRFCamerieri itemRFCamerieri;
    private ItemRFMance itemRFMance;
    private ItemRFAcconti itemRFAcconti;
    /**
     * Zero means no filter at that level; the fields are public, so they can also be changed
     * without setIdCatFilter.
     */
    public long idCatFilter = 0, idSotCatFilter = 0;

    private ItemRFServizio itemRFServizio;

    /**
     * Every collection and section object is non-null from the start, which lets getTotaleInCassa
     * dereference the receipts and invoices sections without checks, as long as no setter is given
     * null.
     */
    public ItemCompleteRapportoFinanziario() {
        this.formePagamento = new ArrayList<>();
        this.movimentiCassa = new ArrayList<>();
        this.venditaCassieri = new ArrayList<>();
        this.venditaCamerieri = new ArrayList<>();
        this.aliquoteIva = new ArrayList<>();
        this.fasceOrarie = new ArrayList<>();
        this.vendutoGiorni = new ArrayList<>();
        this.itemsRFProdotti = new ArrayList<>();
        this.itemRFCategorie = new ArrayList<>();
        this.itemRFFidelityCard = new ArrayList<>();
        this.itemRFRistorazione = new ArrayList<>();
        this.corrispettivi = new LinkedHashMap<>();
        this.formePagamentoFatture = new ArrayList<>();
        this.riepilogoIncassi = new HashMap<>();
        this.itemRFGiftGiorni = new ArrayList<>();
        this.itemRFPrepagateGiorni = new ArrayList<>();
        this.itemRFGiftOperatori = new ArrayList<>();
        this.itemRFPrepagateOperatori = new ArrayList<>();
        this.venditaExtra = new ArrayList<>();
        venditaMance = new ArrayList<>();
        itemRFResi = new ItemRFResi();
        itemRFFatture = new ItemRFFatture();
        itemRFScontrini = new ItemRFScontrini();
        itemRFAnnulli = new ItemRFAnnulli();
        itemRFCoperti = new ItemRFCoperti();
        itemRFServizio = new ItemRFServizio();
        itemRFCamerieri = new ItemRFCamerieri();
        itemRFAcconti = new ItemRFAcconti();
        itemRFMance = new ItemRFMance();
    }

    /**
     * Replaces the whole section; later getter calls return the new object, and the old one is no
     * longer referenced here.
     */
    public void setItemRFResi(ItemRFResi itemRFResi) {
        this.itemRFResi = itemRFResi;
    }

    public void setItemRFFatture(ItemRFFatture itemRFFatture) {
        this.itemRFFatture = itemRFFatture;
    }

    public void setItemRFScontrini(ItemRFScontrini itemRFScontrini) {
        this.itemRFScontrini = itemRFScontrini;
    }

    public void setItemRFAnnulli(ItemRFAnnulli itemRFAnnulli) {
        this.itemRFAnnulli = itemRFAnnulli;
    }

    public void setItemRFCoperti(ItemRFCoperti itemRFCoperti) {
        this.itemRFCoperti = itemRFCoperti;
    }

    public ArrayList<ItemRFFormePagamento> getFormePagamento() {
        return formePagamento;
    }

    public ArrayList<MovimentiCassa> getMovimentiCassa() {
        return movimentiCassa;
    }

    public ArrayList<ItemRFVenditaCassiere> getVenditaCassieri() {
        return venditaCassieri;
    }

    public ArrayList<ItemRFVenditaCameriere> getVenditaCamerieri() {
        return venditaCamerieri;
    }

    public ArrayList<ItemRFAliquoteIva> getAliquoteIva() {
        return aliquoteIva;
    }

    public ArrayList<ItemRFFasciaOraria> getFasceOrarie() {
        return fasceOrarie;
    }

    public ArrayList<ItemRFVendutoGiorni> getVendutoGiorni() {
        return vendutoGiorni;
    }

    public ArrayList<ItemRFProdotti> getItemsRFProdotti() {
        return itemsRFProdotti;
    }

    public ArrayList<ItemListExpadable<ItemRFCategorie, ItemRFCategorie>> getItemRFCategorie() {
        return itemRFCategorie;
    }

    public ArrayList<ItemRFVenditaExtra> getVenditaExtra() {
        return venditaExtra;
    }

    public ArrayList<ItemRFFidelityCard> getItemRFFidelityCard() {
        return itemRFFidelityCard;
    }

    public LinkedHashMap<Double, ItemRFAliquoteIva> getCorrispettivi() {
        return corrispettivi;
    }

    public ArrayList<ItemRFFormePagamento> getFormePagamentoFatture() {
        return formePagamentoFatture;
    }

    public HashMap<String, Float> getRiepilogoIncassi() {
        return riepilogoIncassi;
    }

    public ItemRFResi getItemRFResi() {
        return itemRFResi;
    }

    public ItemRFFatture getItemRFFatture() {
        return itemRFFatture;
    }

    public ItemRFScontrini getItemRFScontrini() {
        return itemRFScontrini;
    }

    public ItemRFAnnulli getItemRFAnnulli() {
        return itemRFAnnulli;
    }

    public ItemRFCoperti getItemRFCoperti() {
        return itemRFCoperti;
    }

    public ItemRFServizio getItemRFServizio() {
        return itemRFServizio;
    }

    public void setItemRFServizio(ItemRFServizio itemRFServizio) {
        this.itemRFServizio = itemRFServizio;
    }

    public double getTotaleMovimentiCassa() {
        return totaleMovimentiCassa;
    }

    public double getTotaleCorrispettiviIncassati() {
        return totaleCorrispettiviIncassati;
    }

    public double getTotaleCorrispettiviNonRiscossi() {
        return totaleCorrispettiviNonRiscossi;
    }

    public double getTotaleFattureScontrino() {
        return totaleFattureScontrino;
    }

    public double getTotaleFattureDirette() {
        return totaleFattureDirette;
    }

    /**
     * Overwrites whatever earlier increments built up.
     */
    public void setTotaleMovimentiCassa(double totaleMovimentiCassa) {
        this.totaleMovimentiCassa = totaleMovimentiCassa;
    }

    public ArrayList<ItemRFRistorazione> getItemRFRistorazione() {
        return itemRFRistorazione;
    }

    /**
     * Adds to the running sum, and nothing checks the sign: starting at 0, calls with 12.5 and
     * then -2.5 leave 10.0.
     */
    public void incrementTotaleMovimentiCassa(double totaleMovimentiCassa) {
        this.totaleMovimentiCassa += totaleMovimentiCassa;
    }

    public void incrementTotaleCorrispettiviIncassati(double tot) {
        this.totaleCorrispettiviIncassati += tot;
    }

    public void incrementTotaleCorrispettiviNonRiscossi(double tot) {
        this.totaleCorrispettiviNonRiscossi += tot;
    }

    /**
     * A set after increments discards them, so a loader should set first and increment afterwards.
     */
    public void setTotaleCorrispettiviIncassati(double totaleCorrispettiviIncassati) {
        this.totaleCorrispettiviIncassati = totaleCorrispettiviIncassati;
    }

    public void setTotaleCorrispettiviNonRiscossi(double totaleCorrispettiviNonRiscossi) {
        this.totaleCorrispettiviNonRiscossi = totaleCorrispettiviNonRiscossi;
    }

    public void setTotaleFattureScontrino(double totaleFattureScontrino) {
        this.totaleFattureScontrino = totaleFattureScontrino;
    }

    public void incrementTotaleFattureScontrino(double totaleFattureScontrino) {
        this.totaleFattureScontrino += totaleFattureScontrino;
    }

    public void setTotaleFattureDirette(double totaleFattureDirette) {
        this.totaleFattureDirette = totaleFattureDirette;
    }

    public void incrementTotaleFattureDirette(double totaleFattureDirette) {
        this.totaleFattureDirette += totaleFattureDirette;
    }

    /**
     * Accumulates per name: "A" with 5.0 and then 3.5 holds 8.5. The sum is done in float
     * precision. requireNonNull throws if the key was mapped to null, which can only happen
     * through a direct put on the map returned by the getter.
     */
    public void addRipilogoIncassi(String nome, float tot) {
        if (getRiepilogoIncassi().containsKey(nome)) {
            float totNow = Objects.requireNonNull(getRiepilogoIncassi().get(nome));
            getRiepilogoIncassi().put(nome, (totNow + tot));
        } else {
            getRiepilogoIncassi().put(nome, tot);
        }

    }

    public void setItemRFCamerieri(ItemRFCamerieri itemRFCamerieri) {
        this.itemRFCamerieri = itemRFCamerieri;
    }

    public ItemRFCamerieri getItemRFCamerieri() {
        return itemRFCamerieri;
    }

    /**
     * Sums the three sources and rounds the result once to two decimals, half up: 10.5 + 20.25 +
     * 5.125 = 35.875, which gives 35.88.
     */
    public double getTotaleInCassa() {
        return Precision.round(totaleMovimentiCassa + itemRFScontrini.getTotaleEuroScontrini() + itemRFFatture.getTotaleEuro(), 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * With no category filter, this returns the live list itself, so changes to the result change
     * the model. Otherwise it builds a new list. The subcategory counts only when a category is
     * set: (3, 0) keeps every product of category 3 whatever its subcategory, and (0, 7) returns
     * everything unfiltered.
     */
    public ArrayList<ItemRFProdotti> getRfProdottiFilteredByCat() {
        if (idCatFilter == 0)
            return getItemsRFProdotti();
        else if (idSotCatFilter == 0)
            return getItemsRFProdotti().stream()
                    .filter(prodotti -> prodotti.getIdCat() == idCatFilter)
                    .collect(Collectors.toCollection(ArrayList::new));
        else
            return getItemsRFProdotti().stream()
                    .filter(prodotti -> prodotti.getIdCat() == idCatFilter && prodotti.getIdSottoCat() == idSotCatFilter)
                    .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Only the category filter applies here; idSotCatFilter is ignored, and each group is matched
     * by its main item's category.
     */
    public ArrayList<ItemListExpadable<ItemRFCategorie, ItemRFCategorie>> getRfCategorieSelected() {
        if (idCatFilter == 0)
            return getItemRFCategorie();
        else
            return Utils.filterItems(getItemRFCategorie(), items -> items.getMainItem().getIdCat() == idCatFilter);
    }

    /**
     * A negative position from Utils.findItem means no match and maps to null. The type is
     * compared case-insensitively, so "Sala" matches "SALA", and a null tipo argument matches
     * nothing.
     */
    public ItemRFRistorazione getRistorazioneById(long id, String tipo) {
        int pos = Utils.findItem(getItemRFRistorazione(), item -> item.getIdSala() == id && item.getTipo().equalsIgnoreCase(tipo));
        return (pos >= 0) ? getItemRFRistorazione().get(pos) : null;
    }

    /**
     * Returns null when no waiter row has this id; callers must check before use.
     */
    public ItemRFVenditaCameriere getVenditaCameriereById(int id) {
        int pos = Utils.findItem(getVenditaCamerieri(), item -> item.getIdCameriere() == id);
        return (pos >= 0) ? getVenditaCamerieri().get(pos) : null;
    }

    public long getIdCatFilter() {
        return idCatFilter;
    }

    /**
     * Both values are always set together, so passing (5, 0) also clears any earlier subcategory
     * filter.
     */
    public void setIdCatFilter(long idCatFilter, long idSotCatFilter) {
        this.idCatFilter = idCatFilter;
        this.idSotCatFilter = idSotCatFilter;
    }

    public ArrayList<ItemRFPayCardGiorni> getItemRFGiftGiorni() {
        return itemRFGiftGiorni;
    }

    public ArrayList<ItemRFPayCardGiorni> getItemRFPrepagateGiorni() {
        return itemRFPrepagateGiorni;
    }

    public ArrayList<ItemRFPayCardOperatori> getItemRFGiftOperatori() {
        return itemRFGiftOperatori;
    }

    public ArrayList<ItemRFPayCardOperatori> getItemRFPrepagateOperatori() {
        return itemRFPrepagateOperatori;
    }

    public ItemRFAcconti getItemRFAcconti() {
        return itemRFAcconti;
    }

    public void setItemRFAcconti(ItemRFAcconti itemRFAcconti) {
        this.itemRFAcconti = itemRFAcconti;
    }

    public ItemRFMance getItemRFMance() {
        return itemRFMance;
    }

    public void setItemRFMance(ItemRFMance itemRFMance) {
        this.itemRFMance = itemRFMance;
    }

    public ArrayList<ItemRFVenditaMance> getVenditaMance() {
        return venditaMance;
    }
}
