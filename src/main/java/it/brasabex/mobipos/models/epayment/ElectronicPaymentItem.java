/*
 * Pairs a paid flag with an optional PaymentPosResult; the one-argument constructor leaves the
 * result null, and ElectronicPaymentStructure's totals skip such items.
 */
package it.brasabex.mobipos.models.epayment;

public class ElectronicPaymentItem {
    /**
     * Set independently of paymentPosResult, so an item can be paid while its result is still
     * null.
     */
    private boolean payed;
    private PaymentPosResult paymentPosResult;

    public ElectronicPaymentItem(boolean payed) {
        this.payed = payed;
    }

    public ElectronicPaymentItem(boolean payed, PaymentPosResult paymentPosResult) {
        this.payed = payed;
        this.paymentPosResult = paymentPosResult;
    }

    public boolean isPayed() {
        return payed;
    }

    public void setPayed(boolean payed) {
        this.payed = payed;
    }

    public PaymentPosResult getPaymentPosResult() {
        return paymentPosResult;
    }

    public void setPaymentPosResult(PaymentPosResult paymentPosResult) {
        this.paymentPosResult = paymentPosResult;
    }
}
