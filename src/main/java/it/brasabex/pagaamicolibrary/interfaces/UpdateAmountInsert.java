package it.brasabex.pagaamicolibrary.interfaces;

/**
 * Usato per indicare la variazione dello stato degli importi durante il versamento
 */

public interface UpdateAmountInsert {
    /**
     * The amount is passed as a double in currency units, not in cents.
     */
    void updateStatusAmount(double amount);
    void startOperation();
}
