/*
 * Immutable sale line holding amount, VAT department, quantity, two description lines, price,
 * discounted price and discount as given. No value is derived from another: amount is not computed
 * from price and quantity, and the discount fields are not checked against price, so callers must
 * supply consistent figures.
 */
package it.brasabex.library.printerlibrary.olivetti.models;

public class Sale {
    private final double amount;
    private final int vatDepartment;
    private final double qty;
    private final String description;
    private final String descriptionTwo;
    private final double price;
    private final double discountedPrice;
    private final double discount;

    /**
     * Argument order must match exactly, because the adjacent doubles price, discountedPrice and
     * discount can be swapped without a compile error.
     */
    public Sale(double amount, int vatDepartment, double qty, String description, String descriptionTwo, double price, double discountedPrice, double discount) {
        this.amount = amount;
        this.vatDepartment = vatDepartment;
        this.qty = qty;
        this.description = description;
        this.descriptionTwo = descriptionTwo;
        this.price = price;
        this.discountedPrice = discountedPrice;
        this.discount = discount;
    }

    public String getDescriptionTwo() {
        return descriptionTwo;
    }

    public double getAmount() {
        return amount;
    }

    public int getVatDepartment() {
        return vatDepartment;
    }

    public double getQty() {
        return qty;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public double getDiscount() {
        return discount;
    }
}
