/*
 * Read-only accessors shared by the denomination constants and the stock entries that wrap them.
 */
package it.brasabex.cimalibrary.denomination;

public interface CimaDenominationInterface {
    Double getValue();

    CashMediaType getType();

    String getCurrency();

    String getRevision();

    int getMachineId();

    int getStockIndex();
}
