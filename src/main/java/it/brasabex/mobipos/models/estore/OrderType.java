package it.brasabex.mobipos.models.estore;

/**
 * An order type choice of the e-store filters: code and label.
 */
public class OrderType {
    private final int type;
    private final String description;

    public OrderType(int type, String description) {
        this.type = type;
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description;
    }
}
