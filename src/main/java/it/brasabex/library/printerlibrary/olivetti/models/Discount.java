package it.brasabex.library.printerlibrary.olivetti.models;

/**
 * An amount taken off (DISCOUNT) or added (INCREASE) on the receipt; a type of 0 leaves the
 * printer's default.
 */
public class Discount {
    private final double amount;
    private final String description;
    private final int type;

    public Discount(double amount, String description, int type) {
        this.amount = amount;
        this.description = description;
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public int getType() {
        return type;
    }
}
