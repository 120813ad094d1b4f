/*
 * Load callback for HeaderDocCloud subtypes: it gets either an error message or the items with a
 * separate size value.
 */
package it.brasabex.mobipos.interfaces;

import it.brasabex.mobipos.models.gestmag.HeaderDocCloud;

import java.util.ArrayList;

public interface ILoadMovimentiMag<T extends HeaderDocCloud> {
    void errorLoad(String error);

    void completeLoad(final ArrayList<T> items, int size);
}
