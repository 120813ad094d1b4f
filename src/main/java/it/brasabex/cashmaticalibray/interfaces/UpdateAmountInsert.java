/*
 * Callback for long operations: one start notice, then repeated amount updates.
 */
package it.brasabex.cashmaticalibray.interfaces;

public interface UpdateAmountInsert {
    void startOperarition();

    void updateStatusAmount(double amountNosave);
}
