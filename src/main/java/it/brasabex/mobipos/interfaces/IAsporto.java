/*
 * Contract for a screen that holds a FilterAsporto: it reloads on a new filter, exposes the
 * current one, and reacts to tab selection and to left and right moves.
 */
package it.brasabex.mobipos.interfaces;

import it.brasabex.mobipos.models.filters.FilterAsporto;

public interface IAsporto {
    void OnReloadFilter(FilterAsporto filter);

    FilterAsporto getFilter();

    void OnSelectedTab();

    void OnLeft();

    void OnRight();
}
