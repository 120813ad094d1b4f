/*
 * Keeps at most one item per (idForma, isSecondaria) pair when all inserts go through addPayment,
 * and reports paid and unpaid totals rounded to 2 decimals.
 */
package it.brasabex.mobipos.models.cassetto;

import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CassettoPaymentStructure {

    private final ArrayList<CassettoPaymentItem> cassettoPaymentItems;

    public CassettoPaymentStructure() {
        cassettoPaymentItems = new ArrayList<>();
    }

    /**
     * For an existing key the stored item takes the new values instead of summing them: adding 10
     * and then 15 for one form leaves 15. The argument object itself is not stored in that case.
     */
    public void addPayment(CassettoPaymentItem item) {
        CassettoPaymentItem payment = getPayment(item.getIdForma(), item.isSecondaria());
        if (payment != null) {
            payment.update(item);
        } else
            cassettoPaymentItems.add(item);
    }

    public void addPayment(boolean payed, long idForma, boolean isSecondaria, double totale) {
        final CassettoPaymentItem item = new CassettoPaymentItem(payed, idForma, isSecondaria, totale);
        addPayment(item);
    }

    /**
     * Shortcut for an unpaid, non-secondary payment.
     */
    public void addPayment(long idForma, double totale) {
        addPayment(false, idForma, false, totale);
    }

    public CassettoPaymentItem getPayment(long idForma, boolean isSecondaria) {
        for (CassettoPaymentItem item : cassettoPaymentItems) {
            if (item.isSecondaria() == isSecondaria && idForma == item.getIdForma())
                return item;
        }
        return null;
    }

    public double getTotalePayed() {
        double totale = 0.0;
        for (CassettoPaymentItem item : cassettoPaymentItems) {
            if (item.isPayed())
                totale += item.getTotale();
        }
        // Sums the raw doubles first and rounds half up once at the end.
        return Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
    }

    public double getTotaleNotPayed() {
        double totale = 0.0;
        for (CassettoPaymentItem item : cassettoPaymentItems) {
            if (!item.isPayed())
                totale += item.getTotale();
        }
        return Precision.round(totale, 2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * A pair that is not present counts as unpaid.
     */
    public boolean isPayed(long idForma, boolean isSecondaria) {
        for (CassettoPaymentItem item : cassettoPaymentItems) {
            if (item.getIdForma() == idForma && item.isSecondaria() == isSecondaria)
                return item.isPayed();
        }
        return false;
    }

    public void reset() {
        cassettoPaymentItems.clear();
    }
}
