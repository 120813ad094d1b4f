/*
 * Pairs an int payment type code with its description text. The constructor takes the type first,
 * then the description, and both are read back through getters.
 */
package it.brasabex.mobipos.models.estore;

public class OrderPayment {
    
    
    protected String paymentDescription;
    protected int paymentType;
    
    public OrderPayment(int paymentType,String paymentDescription) {
        this.paymentDescription = paymentDescription;
        this.paymentType = paymentType;
    }

    public String getPaymentDescription() {
        return paymentDescription;
    }

    public int getPaymentType() {
        return paymentType;
    }
    
    
}
