/*
 * Holds a read-only pair of a rider code and its label, built by OrdineEstore.getRiders, including
 * the -1 "all" entry.
 */
package it.brasabex.mobipos.models.estore.mobipos;

public class OrdineEstoreRider {
    private final int rider;
    private final String description;

    public OrdineEstoreRider(int rider, String description) {
        this.rider = rider;
        this.description = description;
    }

    public int getRider() {
        return rider;
    }

    public String getDescription() {
        return description;
    }
}
