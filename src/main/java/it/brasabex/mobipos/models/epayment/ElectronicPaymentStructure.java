/*
 * Tracks a list of electronic payment items, each paid or pending, plus an isBPE flag. Instances
 * come only from the static Instance factories, which seed the list with one item.
 * updateNotPayedItem completes the first pending item or appends a new paid one, removeAllNotPayed
 * prunes pending items, and the totals add up only paid items that carry a result.
 */
package it.brasabex.mobipos.models.epayment;

import java.util.ArrayList;
import java.util.List;

public class ElectronicPaymentStructure {
    /**
     * Exposed directly by getElectronicPaymentItems, so outside edits change this structure's
     * state.
     */
    private final ArrayList<ElectronicPaymentItem> electronicPaymentItems;
    private boolean isBPE;

    /**
     * Each factory starts the list with exactly one item; the constructor is private, so these
     * factories are the only way to create an instance.
     */
    public static ElectronicPaymentStructure Instance(boolean isPayed, PaymentPosResult paymentPosResult, boolean isBPE) {
        ArrayList<ElectronicPaymentItem> arr = new ArrayList<>();
        arr.add(new ElectronicPaymentItem(isPayed, paymentPosResult));
        return new ElectronicPaymentStructure(arr, isBPE);
    }

    public static ElectronicPaymentStructure Instance(boolean isPayed, boolean isBPE) {
        ArrayList<ElectronicPaymentItem> arr = new ArrayList<>();
        arr.add(new ElectronicPaymentItem(isPayed));
        return new ElectronicPaymentStructure(arr, isBPE);
    }

    public void addPayment(boolean isPayed, PaymentPosResult paymentPosResult) {
        addPayment(new ElectronicPaymentItem(isPayed, paymentPosResult));
    }

    public void addPayment(boolean isPayed) {
        addPayment(new ElectronicPaymentItem(isPayed));
    }

    public void addPayment(ElectronicPaymentItem electronicPaymentItem) {
        electronicPaymentItems.add(electronicPaymentItem);
    }

    private ElectronicPaymentStructure(ArrayList<ElectronicPaymentItem> electronicPaymentItem, boolean isBPE) {
        this.electronicPaymentItems = electronicPaymentItem;
        this.isBPE = isBPE;
    }

    public boolean isBPE() {
        return isBPE;
    }

    public void setBPE(boolean BPE) {
        isBPE = BPE;
    }

    public ArrayList<ElectronicPaymentItem> getElectronicPaymentItems() {
        return electronicPaymentItems;
    }

    /**
     * Returns the earliest pending item in list order, or null when all are paid or the list is
     * empty.
     */
    public ElectronicPaymentItem getNotPayedItem() {
        for (ElectronicPaymentItem epi : electronicPaymentItems)
            if (!epi.isPayed())
                return epi;
        return null;
    }

    /**
     * Fills the first pending item in place, keeping its position; with none pending it appends a
     * new paid item. E.g. [paid, pending] becomes [paid, paid], and [paid] becomes [paid, paid].
     */
    public void updateNotPayedItem(PaymentPosResult paymentPosResult) {
        ElectronicPaymentItem epi = getNotPayedItem();
        if (epi != null) {
            epi.setPaymentPosResult(paymentPosResult);
            epi.setPayed(true);
        } else addPayment(new ElectronicPaymentItem(true, paymentPosResult));
    }

    private ArrayList<ElectronicPaymentItem> getNotPayedItems() {
        ArrayList<ElectronicPaymentItem> n = new ArrayList<>();
        for (ElectronicPaymentItem epi : electronicPaymentItems)
            if (!epi.isPayed())
                n.add(epi);
        return n;
    }

    /**
     * An empty list also yields true, so having no items counts the same as having an unpaid one.
     */
    public boolean checkNotPayedItem() {
        if (electronicPaymentItems.isEmpty())
            return true;
        boolean out = false;
        for (ElectronicPaymentItem epi : electronicPaymentItems)
            if (!epi.isPayed()) {
                out = true;
                break;
            }
        return out;
    }

    public boolean checkAlmostOnePayedItem() {
        for (ElectronicPaymentItem epi : electronicPaymentItems)
            if (epi.isPayed())
                return true;
        return false;
    }

    public void removeAllNotPayed() {
        List<ElectronicPaymentItem> arr = getNotPayedItems();
        List<ElectronicPaymentItem> remove;
        // With at least one paid item and two or more pending, the first pending item is kept and
        // the rest go; otherwise every pending item goes. E.g. [paid, p1, p2, p3] becomes [paid,
        // p1], while [p1, p2] becomes [].
        if (checkAlmostOnePayedItem() && arr.size() > 1)
            remove = arr.subList(1, arr.size());
        else remove = arr;
        // ElectronicPaymentItem does not override equals, so removeAll drops only these exact
        // instances.
        electronicPaymentItems.removeAll(remove);
    }

    /**
     * Adds each paid item's total as returned by getTotale, already rounded to two decimals,
     * skipping paid items with no result; the sum itself is not rounded again.
     */
    public double getTotalePayed() {
        double out = 0.0;
        for (ElectronicPaymentItem epi : electronicPaymentItems)
            if (epi.isPayed() && epi.getPaymentPosResult() != null)
                out += epi.getPaymentPosResult().getTotale();
        return out;
    }

    /**
     * Counts tickets under the same rule: only paid items that carry a result.
     */
    public int getTotaleTicket() {
        int out = 0;
        for (ElectronicPaymentItem epi : electronicPaymentItems)
            if (epi.isPayed() && epi.getPaymentPosResult() != null)
                out += epi.getPaymentPosResult().getNumOfTicket();
        return out;
    }
}
