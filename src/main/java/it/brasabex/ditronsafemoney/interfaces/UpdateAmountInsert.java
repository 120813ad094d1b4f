/*
 * Callbacks reporting when a cash operation starts, progresses and completes.
 */
package it.brasabex.ditronsafemoney.interfaces;

public interface UpdateAmountInsert {

    void startOperation();

    void updateStatusAmount(double importInseritoNonElaborato);

    void completeOperation();

}
