/*
 * Base type for menus, holding the menu type, the product id of the menu, the price-list id and a
 * country id. Its constants name the menu types and the two ways a section limit can be counted. A
 * static helper turns a menu type into a readable label.
 */
package it.brasabex.mobipos.models.products.menu;

public abstract class MenuAbstract{
    /**
     * Menu type codes stored in tipoMenu and compared in switch statements elsewhere, such as in
     * getTotaleMenuQty.
     */
    public static final int MENU_NOTHING = -1;
    public static final int MENU_ESPLOSIONE = 0;
    public static final int MENU_COMPOSIZIONE = 1;
    public static final int MENU_ALL_Y_CAN_EAT = 2;
    public static final int MENU_COMPOSIZIONE_OSPITE = 3;
    public static final int MENU_MIX = 4;

    /**
     * Section limits are counted by summed quantity (0) or by number of rows (1).
     */
    public static final int CALCOLO_MAX_MIN_SEZ_QTY = 0;
    public static final int CALCOLO_MAX_MIN_SEZ_RIGA = 1;

    private final int tipoMenu;
    private final int countryId;
    private final int idListino;
    private final long idProductMenu;

    public MenuAbstract(int tipoMenu, long idProductMenu, int idListino, int countryId){
        this.tipoMenu = tipoMenu;
        this.idProductMenu = idProductMenu;
        this.countryId = countryId;
        this.idListino = idListino;
    }

    public int getCountryId() {
        return countryId;
    }

    public long getIdProductMenu() {
        return idProductMenu;
    }

    public int getIdListino() {
        return idListino;
    }

    public int getTipoMenu() {
        return tipoMenu;
    }

    public static String getLiteralMenuType(boolean isMenu, int tipoMenu, boolean presenteInMenu){
        // The result is "Prodotto" when the item is not a menu, or when its type has no case here,
        // such as MENU_NOTHING. " (presente in menu)" is appended when presenteInMenu is true.
        if(isMenu){
            switch (tipoMenu){
                case MenuAbstract.MENU_ESPLOSIONE:
                    return "Menu Esplosione";
                case MenuAbstract.MENU_COMPOSIZIONE:
                    return "Menu Composizione";
                case MenuAbstract.MENU_ALL_Y_CAN_EAT:
                    return "Menu All you can eat";
                case MenuAbstract.MENU_COMPOSIZIONE_OSPITE:
                    return "Menu Composizione Ospite";
                case MenuAbstract.MENU_MIX:
                    return "Menu Mix";
            }
        }
        return "Prodotto"+(presenteInMenu ? " (presente in menu)" : "");
    }
}
