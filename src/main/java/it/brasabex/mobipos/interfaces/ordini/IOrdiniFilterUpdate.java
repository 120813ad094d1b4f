package it.brasabex.mobipos.interfaces.ordini;

import it.brasabex.mobipos.models.filters.ordini.FilterItemOrdiniAbstract;

/**
 * A list tab of the orders screen, with its own filter.
 */
public interface IOrdiniFilterUpdate {
    FilterItemOrdiniAbstract getFilter();

    void updateFilter(FilterItemOrdiniAbstract filterItem);

    void setSelectedTab();
}
