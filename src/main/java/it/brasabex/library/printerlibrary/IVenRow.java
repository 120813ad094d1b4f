/*
 * A basket row as the discount helpers see it: discount and isRowMag flags, quantity, total and
 * prices, with removeScontoFromRow adding an amount to the total and deriving both prices from it.
 */
package it.brasabex.library.printerlibrary;

import it.brasabex.utilslibrary.Precision;
import java.math.BigDecimal;

public interface IVenRow {
    boolean isRowSconto();

    boolean isRowMag();

    double getTotale();

    void setTotale(double totale);

    void setPrezzo(double val);

    void setPrezzoScontato(double val);

    void setSconto(double val);

    double getQty();

    void setQty(double val);

    double getPrezzoScontato();

    /**
     * The total is set first so the prices come from the new total: 60 plus -6 over quantity 3
     * gives 18.00 for both prices.
     */
    default void removeScontoFromRow(double scontoTotaleRow) {
        setTotale(Precision.round(getTotale() + scontoTotaleRow, 2, BigDecimal.ROUND_HALF_UP));
        setPrezzo(Precision.round(getTotale() / getQty(), 2, BigDecimal.ROUND_HALF_UP));
        setPrezzoScontato(Precision.round((getTotale() / getQty()), 2, BigDecimal.ROUND_HALF_UP));
        setSconto(0.0);
    }
}
