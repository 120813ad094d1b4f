/*
 * Holds a guided-composition menu being built: its quantity, price and course number, and the
 * products chosen for each section. menuItems maps a section id to its chosen SezioneProdotto
 * list. Every add, remove and emptyAll call rebuilds adapterMenu, a flat list that the totals,
 * turn helpers and limit checks read. The constructor casts the menu to MenuComposizioneGuidata,
 * which supplies the menu type and whether section limits count quantities or rows.
 */
package it.brasabex.mobipos.models.products.menu;

import static java.math.BigDecimal.ROUND_HALF_UP;

import android.util.LongSparseArray;

import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.utilslibrary.Precision;

import java.util.ArrayList;
import java.util.Comparator;

public class ItemListaMenuComposizione{
    private double qty;
    private final int nTurno;
    private double prezzoMenu;
    /**
     * Keyed by section id. It must be flattened into adapterMenu through popolaAdapterMenu after
     * changes, or the totals will read stale items.
     */
    private LongSparseArray<ArrayList<SezioneProdotto>> menuItems;
    private final MenuComposizioneGuidata menu;
    private final ArrayList<SezioneProdotto> adapterMenu;

    public ItemListaMenuComposizione(double qty, double prezzoMenu, MenuAbstract menu){
        // Without an explicit course, the menu starts at course 1.
        this(qty, prezzoMenu, menu, 1);
    }

    public ItemListaMenuComposizione(double qty, double prezzoMenu, MenuAbstract menu, int nTurno){
        this.qty = qty;
        this.nTurno = nTurno;
        this.prezzoMenu = prezzoMenu;
        this.menuItems = new LongSparseArray<>();
        // The cast throws ClassCastException when the menu is not a MenuComposizioneGuidata.
        this.menu = (MenuComposizioneGuidata) menu;
        this.adapterMenu = new ArrayList<>();
    }

    public int getMaxTurni(SezioneProdotto item){
        // Gives the highest course among the other items, excluding the given item by equals.
        // Returns 1 when there are no other items.
        return adapterMenu.stream().filter(it -> !item.equals(it)).mapToInt(SezioneProdotto::getnTurno).max().orElse(1);
    }

    public int getMaxTurni(){
        return adapterMenu.stream().mapToInt(SezioneProdotto::getnTurno).max().orElse(1);
    }

    public int getMinTurni(){
        return adapterMenu.stream().mapToInt(SezioneProdotto::getnTurno).min().orElse(1);
    }

    public int getnTurno() {
        return nTurno;
    }

    public int checkTurno(){
        // When items sit on different courses, the lowest course is returned and nothing changes.
        // Otherwise every item is moved to this menu's course, and that course is returned.
        if(isTurniDifferent()) return getMinTurni();
        adapterMenu.forEach(it -> it.setnTurno(getnTurno()));
        return getnTurno();
    }

    public int getCurrentTurno(){
        if(!adapterMenu.isEmpty()){
            // getAsInt cannot fail here because the list was checked to be non-empty.
            return adapterMenu
                    .stream()
                    .mapToInt(SezioneProdotto::getnTurno)
                    .max()
                    .getAsInt();
        }
        // The list is empty here, so this yields 1.
        return getMinTurni();
    }

    public boolean isTurniDifferent(){
        if(!adapterMenu.isEmpty()){
            // True when at least one item's course differs from the lowest course.
            return adapterMenu
                    .stream()
                    .mapToInt(SezioneProdotto::getnTurno)
                    .anyMatch(it -> it != getMinTurni());
        }
        return false;
    }

    public double getQty() {
        return qty;
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public int incrementaQty(){
        // The returned value is the quantity truncated to int. For example, 1.5 becomes 2.5 and 2
        // is returned.
        qty++;
        return (int) qty;
    }

    public int decrementaQty(){
        // The quantity is decreased only when it is above 1, so a quantity of 1 stays at 1.
        if(this.qty > 1) {
            this.qty--;
        }
        return (int) qty;
    }

    public void popolaAdapterMenu(){
        // The list is cleared before refilling so that items are not duplicated. Items are added
        // section by section in the key order of the LongSparseArray, which is ascending.
        this.adapterMenu.clear();
        for(int i = 0; i < menuItems.size(); i++){
            adapterMenu.addAll(menuItems.get(menuItems.keyAt(i)));
        }
    }

    public boolean haveStampato(){
        return getAdapterMenu().stream().anyMatch(SezioneProdotto::isStampato);
    }

    public double getPrezzoMenu() {
        return prezzoMenu;
    }

    public void setPrezzoMenu(double prezzoMenu) {
        this.prezzoMenu = prezzoMenu;
    }

    public double getTotaleMovimentiAggiuntivi(){
        double totale = 0;
        for (SezioneProdotto item: this.getAdapterMenu()
        ) {
            for (MovimentoRisto mov: item.getMovimentiAssociati()
            ) {
                // Each associated movement's price is multiplied by its item's quantity. The sum
                // is rounded to two decimals half-up.
                totale += (mov.getPrezzo() * item.getQty());
            }
        }

        return Precision.round(totale, 2, ROUND_HALF_UP);
    }

    public double getTotaleMenuQty(){
        // For all-you-can-eat and guest-composition menus, only the menu price is multiplied by
        // qty. Other menus multiply the whole per-menu total. With price 10, qty 2 and 3 of
        // extras, the first case gives 23 and the second gives 26.
        switch (menu.getTipoMenu()){
            case MenuAbstract.MENU_ALL_Y_CAN_EAT:
            case MenuAbstract.MENU_COMPOSIZIONE_OSPITE:
                return (getPrezzoMenu() * getQty()) + getSumExtra() + getSumSovraprezzo() + getTotaleMovimentiAggiuntivi();
            default:
                return getQty() * (getPrezzoMenu() + getSumExtra() + getSumSovraprezzo() + getTotaleMovimentiAggiuntivi());
        }
    }

    public double getTotaleMenuQtyOne(){
        return getPrezzoMenu() + getSumExtra() + getSumSovraprezzo() + getTotaleMovimentiAggiuntivi();
    }

    public double getSumSovraprezzo(){
        // Surcharges are positively priced items not flagged as extra, each counted as price times
        // quantity.
        return getAdapterMenu().stream().filter(it -> it.getPrezzo() > 0 && !it.isHasExtra()).mapToDouble(it -> it.getPrezzo() * it.getQty()).sum();
    }

    public double getSumExtra(){
        // Extras are positively priced items flagged as extra, so each item falls into the
        // surcharge sum or the extra sum, never both.
        return getAdapterMenu().stream().filter(it -> it.getPrezzo() > 0 && it.isHasExtra()).mapToDouble(it -> it.getPrezzo() * it.getQty()).sum();
    }

    public ArrayList<SezioneProdotto> getAdapterMenu() {
        // The list is sorted in place by section ordering, with a missing section counting as 0,
        // and the live list is returned. The sort changes the order that every later reader sees.
        adapterMenu.sort(Comparator.comparing(it -> it.getSezione() != null ? it.getSezione().getOrdinamento() : 0));
        return adapterMenu;
    }

    public ArrayList<SezioneProdotto> getAdapterMenuMov() {
        // Same in-place sort and the same list as getAdapterMenu.
        adapterMenu.sort(Comparator.comparing(it -> it.getSezione() != null ? it.getSezione().getOrdinamento() : 0));
        return adapterMenu;
    }

    public int getTotalePezziSezione(Sezione sezione){
        // When calcQtaSezione is 0, the quantities of the section's non-extra items are summed and
        // truncated to int. Otherwise the non-extra rows are counted. A section with no entry
        // gives 0.
        if(menu.getCalcQtaSezione() == 0){
            return getMenuItems().get(sezione.getId()) == null
                    ?0
                    :(int)getMenuItems()
                    .get(sezione.getId())
                    .stream()
                    .filter(it -> !it.isHasExtra())
                    .mapToDouble(SezioneProdotto::getQty)
                    .sum();
        } else {
            return getMenuItems().get(sezione.getId()) == null
                    ?0
                    :(int)getMenuItems()
                    .get(sezione.getId())
                    .stream()
                    .filter(it -> !it.isHasExtra())
                    .count();
        }
    }

    public LongSparseArray<ArrayList<SezioneProdotto>> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(LongSparseArray<ArrayList<SezioneProdotto>> menuItems) {
        this.menuItems = menuItems;
    }

    public void addItems(long idSezione, ArrayList<SezioneProdotto> selezioni) {
        if(menuItems.get(idSezione) == null)
            menuItems.append(idSezione, new ArrayList<>());

        menuItems.get(idSezione).addAll(selezioni);
        // The flat list is rebuilt so that totals and turn checks include the new items.
        popolaAdapterMenu();
    }

    public void addItem(long idSezione, SezioneProdotto selezioni) {
        if(menuItems.get(idSezione) == null)
            menuItems.append(idSezione, new ArrayList<>());

        menuItems.get(idSezione).add(selezioni);
        popolaAdapterMenu();
    }

    public boolean isNotMaxLimitSezione(SezioneProdotto selezioni) {
        // Extra items are never blocked by the section maximum.
        if(selezioni.isHasExtra()) return true;
        if(menu.getCalcQtaSezione() == MenuAbstract.CALCOLO_MAX_MIN_SEZ_QTY){
            if(getMenuItems().get(selezioni.getSezione().getId()) == null){
                return selezioni.getSezione().getMaxProdotti() >= selezioni.getQty();
            }
            // The other non-extra items are summed, excluding this one by equals, and the new
            // quantity is added. For example, with a maximum of 3, others totalling 2 and a new
            // quantity of 1, 3 <= 3 passes.
            return getMenuItems().get(selezioni.getSezione().getId())
                    .stream()
                    .filter(it -> !it.isHasExtra() && !selezioni.equals(it))
                    .mapToDouble(SezioneProdotto::getQty)
                    .sum() + selezioni.getQty() <= selezioni.getSezione().getMaxProdotti();
        } else {
            if(getMenuItems().get(selezioni.getSezione().getId()) == null){
                return selezioni.getSezione().getMaxProdotti() >= 1;
            }
            // Row mode counts the other non-extra rows plus one for this item against the maximum.
            return getMenuItems().get(selezioni.getSezione().getId())
                    .stream()
                    .filter(it -> !it.isHasExtra() && !selezioni.equals(it))
                    .count() + 1 <= selezioni.getSezione().getMaxProdotti();
        }
    }

    public boolean isProdottoPresente(SezioneProdotto selezioni) {
        return getMenuItems() != null
                && getMenuItems().get(selezioni.getSezione().getId()) != null
                && getMenuItems()
                .get(selezioni.getSezione().getId())
                .stream()
                .anyMatch(it -> it.getProdotto().getId() == selezioni.getProdotto().getId() && it.isHasExtra() == selezioni.isHasExtra());
    }

    public void remove(SezioneProdotto selezioni) {
        if(menuItems.get(selezioni.getSezione().getId()) != null) {
            menuItems.get(selezioni.getSezione().getId()).remove(selezioni);
            // A section left with no items loses its key, so getMenuItems().get returns null for
            // it afterwards.
            if(menuItems.get(selezioni.getSezione().getId()).isEmpty())
                menuItems.remove(selezioni.getSezione().getId());
        }
        popolaAdapterMenu();
    }

    /**
     * Removes every item not yet printed, returns how many were removed and sets qty back to 1.
     * Unlike remove, this keeps emptied sections as keys with empty lists.
     */
    public int emptyAll() {
        int count = 0;
        for(int i = 0; i < menuItems.size(); i++){
            final ArrayList<SezioneProdotto> toRemove = new ArrayList<>();
            for (SezioneProdotto item: menuItems.get(menuItems.keyAt(i))
            ) {
                if(!item.isStampato()) {
                    toRemove.add(item);
                    count++;
                }
            }
            // The removals are collected first and removed afterwards, so the loop never changes
            // the list it is iterating over.
            menuItems.get(menuItems.keyAt(i)).removeAll(toRemove);
        }
        popolaAdapterMenu();
        qty = 1;
        return count;
    }
}
