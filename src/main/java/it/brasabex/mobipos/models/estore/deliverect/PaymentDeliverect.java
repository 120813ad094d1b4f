/*
 * Holds the amounts of one Deliverect order, added to the payment type code and description that
 * come from OrderPayment. These are the amount paid and due, service charge, delivery cost, bag
 * fee, tips, discount, tax and total. OrdineDeliverect's JSON constructor fills every field in one
 * call, and the description passed in is looked up from the type code. Afterwards each value can
 * be replaced through its own setter, and nothing keeps the values consistent with each other.
 */
package it.brasabex.mobipos.models.estore.deliverect;

import it.brasabex.mobipos.models.estore.OrderPayment;

public class PaymentDeliverect extends OrderPayment {

    /**
     * Amounts are plain doubles. No rounding is applied here, and decimalDigits is stored next to
     * them without being used by this class.
     */
    private double paymentAmount;
    private double paymentDue;
    private int decimalDigits;
    private double serviceCharge;
    private double deliveryCost;
    private double bagFee;
    private double tip;
    private double driverTip;
    private double discountTotal;
    private double taxTotal;
    /**
     * OrdineDeliverect fills this from the JSON key "totale_netto".
     */
    private double totalOrder;

    /**
     * Eleven numeric parameters in a row, nine of them doubles, so arguments swapped by mistake
     * still compile. Note that paymentType comes second and the description comes last.
     */
    public PaymentDeliverect(double paymentAmount, int paymentType, double paymentDue, int decimalDigits,
                             double serviceCharge, double deliveryCost, double bagFee, double tip,
                             double driverTip, double discountTotal, double taxTotal, double totalOrder,
                             String paymentDescription) {
        // The superclass receives the type code and description. This class then reads and writes
        // those two fields directly through the inherited fields.
        super(paymentType, paymentDescription);
        this.paymentAmount = paymentAmount;
        this.paymentDue = paymentDue;
        this.decimalDigits = decimalDigits;
        this.serviceCharge = serviceCharge;
        this.deliveryCost = deliveryCost;
        this.bagFee = bagFee;
        this.tip = tip;
        this.driverTip = driverTip;
        this.discountTotal = discountTotal;
        this.taxTotal = taxTotal;
        this.totalOrder = totalOrder;
    }

    /**
     * Returns the inherited field as it is, with no lookup from the type code.
     */
    @Override
    public String getPaymentDescription() {
        return paymentDescription;
    }

    /**
     * The description is not recomputed from paymentType, so it keeps whatever text was given here
     * or at construction.
     */
    public void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }

    public double getTotalOrder() {
        return totalOrder;
    }

    public void setTotalOrder(double totalOrder) {
        this.totalOrder = totalOrder;
    }

    public double getTaxTotal() {
        return taxTotal;
    }

    public void setTaxTotal(double taxTotal) {
        this.taxTotal = taxTotal;
    }

    public double getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    @Override
    public int getPaymentType() {
        return paymentType;
    }

    /**
     * Changing the type code does not update paymentDescription, so set both together if the two
     * are to match.
     */
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public double getPaymentDue() {
        return paymentDue;
    }

    public void setPaymentDue(double paymentDue) {
        this.paymentDue = paymentDue;
    }

    public int getDecimalDigits() {
        return decimalDigits;
    }

    public void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public double getServiceCharge() {
        return serviceCharge;
    }

    public void setServiceCharge(double serviceCharge) {
        this.serviceCharge = serviceCharge;
    }

    public double getDeliveryCost() {
        return deliveryCost;
    }

    public void setDeliveryCost(double deliveryCost) {
        this.deliveryCost = deliveryCost;
    }

    public double getBagFee() {
        return bagFee;
    }

    public void setBagFee(double bagFee) {
        this.bagFee = bagFee;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getDriverTip() {
        return driverTip;
    }

    public void setDriverTip(double driverTip) {
        this.driverTip = driverTip;
    }

    public double getDiscountTotal() {
        return discountTotal;
    }

    public void setDiscountTotal(double discountTotal) {
        this.discountTotal = discountTotal;
    }
}
