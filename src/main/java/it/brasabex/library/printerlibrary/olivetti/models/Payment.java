/*
 * Immutable payment entry pairing an amount with a payment type code. The constants name the type
 * codes, but the constructor accepts any int and any double, including zero or negative amounts.
 */
package it.brasabex.library.printerlibrary.olivetti.models;

public class Payment {
    public static final int SCONTO_PAGARE = 55;
    public static final int NON_RISCOSSO_BENI = 52;
    public static final int NON_RISCOSSO_SERVIZI = 56;
    public static final int SEGUE_FATTURA = 53;
    public static final int CONTANTI = 1;
    public static final int ASSEGNO = 2;
    public static final int CREDITO = 3;
    public static final int CARTE = 4;
    public static final int NON_RISCOSSO = 5;
    public static final int TICKET = 6;

    /**
     * Set at its declaration and never by the constructor, so every Payment reports the same
     * description.
     */
    private final String description = "";
    private final double amount;
    private final int paymentType;

    public Payment(double amount, int paymentType) {
        this.amount = amount;
        this.paymentType = paymentType;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public String getDescription() {
        return description;
    }

    public double getAmount() {
        return amount;
    }
}
