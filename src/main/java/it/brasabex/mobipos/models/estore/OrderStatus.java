package it.brasabex.mobipos.models.estore;

/**
 * An order status choice of the e-store filters: code and label.
 */
public class OrderStatus {
    private final int status;
    private final String description;

    public OrderStatus(int status, String description) {
        this.status = status;
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
