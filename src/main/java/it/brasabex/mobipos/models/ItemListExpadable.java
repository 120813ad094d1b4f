/*
 * Pairs a header item with a list of child items and an expanded flag, and counts how many rows
 * the group takes: the header alone when collapsed, header plus children when expanded.
 */
package it.brasabex.mobipos.models;

import java.util.ArrayList;

public class ItemListExpadable<T, K> {
    private final T mainItem;
    private final ArrayList<K> listOfItem;
    private boolean isExpand;

    public ItemListExpadable(T mainItem, ArrayList<K> listOfItem) {
        // New groups start expanded.
        this(mainItem, listOfItem, true);
    }

    public ItemListExpadable(T mainItem, ArrayList<K> listOfItem, boolean isExpand) {
        this.mainItem = mainItem;
        this.isExpand = isExpand;
        this.listOfItem = listOfItem;
    }

    public T getMainItem() {
        return mainItem;
    }

    public ArrayList<K> getListOfItem() {
        return listOfItem;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public int getTotalRow() {
        // With three children an expanded group counts 4 rows and a collapsed one 1; the child
        // list must be non-null whenever the group is expanded.
        if (isExpand) {
            return listOfItem.size() + 1;
        } else {
            return 1;
        }
    }
}
