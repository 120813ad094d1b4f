package it.brasabex.cimalibrary.model.request;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Request data with the list of stock indexes to empty out. toString renders it as JSON.
 */
public class StartEmptyOutReqData {

    private final List<Integer> stocksIndexArrayToEmpty;

    public StartEmptyOutReqData(List<Integer> stocksIndexArrayToEmpty) {
        this.stocksIndexArrayToEmpty = stocksIndexArrayToEmpty;
    }

    public List<Integer> getStocksIndexArrayToEmpty() {
        return stocksIndexArrayToEmpty;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StartEmptyOutReqData emptyOutReqData = (StartEmptyOutReqData) o;
        return Objects.equals(this.stocksIndexArrayToEmpty, emptyOutReqData.stocksIndexArrayToEmpty);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stocksIndexArrayToEmpty);
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("stocksIndexArrayToEmpty", this.stocksIndexArrayToEmpty);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return object.toString();
    }
}
