package it.brasabex.mobipos.interfaces.ordini;

import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniCalendar;

/**
 * A calendar tab of the orders screen.
 */
public interface IOrdini {
    void OnSelectedTab();

    FilterItemOrdiniCalendar getFilter();

    void OnReloadFilter(FilterItemOrdiniCalendar filter);

    void OnRight();

    void OnLeft();
}
