/*
 * Request payload naming which stocks to empty and the stock that receives their content, rendered
 * as JSON text through toString. Equality and hashing compare the index list by content and the
 * destination by value.
 */
package it.brasabex.cimalibrary.model.request;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class StartEmptyToReqData {

    private final List<Integer> stocksIndexArrayToEmpty;
    private final int destinationIndex;

    /**
     * The list is kept as given, not copied, so later changes to the caller's list show up in the
     * getter, in equality and in the JSON text.
     */
    public StartEmptyToReqData(List<Integer> stocksIndexArrayToEmpty, int destinationIndex) {
        this.stocksIndexArrayToEmpty = stocksIndexArrayToEmpty;
        this.destinationIndex = destinationIndex;
    }

    public List<Integer> getStocksIndexArrayToEmpty() {
        return stocksIndexArrayToEmpty;
    }

    public Integer getDestinationIndex() {
        return destinationIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StartEmptyToReqData emptyToReqData = (StartEmptyToReqData) o;
        return Objects.equals(this.stocksIndexArrayToEmpty, emptyToReqData.stocksIndexArrayToEmpty) &&
                Objects.equals(this.destinationIndex, emptyToReqData.destinationIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stocksIndexArrayToEmpty, destinationIndex);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        // Any exception is printed and the text built so far is still returned, so a failure
        // yields incomplete JSON rather than an error.
        try {
            object.put("stocksIndexArrayToEmpty", this.stocksIndexArrayToEmpty);
            object.put("destinationIndex", this.destinationIndex);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
