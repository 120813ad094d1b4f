/*
 * Request payload carrying one stock index, the destination for the banknotes of a transfer,
 * serialised as a one-key JSON object by toString. Instances are immutable and are equal when
 * their indexes match.
 */
package it.brasabex.cimalibrary.model.request;

import java.util.Objects;

import org.json.JSONObject;

public class StartTransferAllButKitClientReqData {

    // Variabili interne
    private final int banknoteDestinationStockIndex; // destination index

    public StartTransferAllButKitClientReqData(int banknoteDestinationStockIndex) {
        this.banknoteDestinationStockIndex = banknoteDestinationStockIndex;
    }

    public int getBanknoteDestinationStockIndex() {
        return banknoteDestinationStockIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StartTransferAllButKitClientReqData transferAllButKitClientReqData = (StartTransferAllButKitClientReqData) o;
        // Objects.equals boxes both ints to Integer before comparing, which gives the same result
        // as == for these values.
        return Objects.equals(this.banknoteDestinationStockIndex, transferAllButKitClientReqData.banknoteDestinationStockIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(banknoteDestinationStockIndex);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // Yields text such as {"banknoteDestinationStockIndex":3}; if an exception occurs it
            // is only printed, leaving "{}".
            object.put("banknoteDestinationStockIndex", this.banknoteDestinationStockIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
