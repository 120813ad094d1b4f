/*
 * Parses a JSON array into a list of StockConfiguration entries. It also offers lookups for the
 * index of the first cassette entry and of the first bag entry. Both lookups scan the list in
 * array order, stop at the first entry of the wanted stock type, and return -1 when none matches.
 */
package it.brasabex.cimalibrary.model.response;

import it.brasabex.cimalibrary.evalue.StockTypeEnum;
import it.brasabex.cimalibrary.model.StockConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockConfigurationResponse extends DefaultResponse {

    private final List<StockConfiguration> stockConfigurationList;

    /**
     * Each element must be a JSON object, otherwise getJSONObject throws JSONException and no
     * response is built. An empty array gives an empty list.
     */
    public StockConfigurationResponse(JSONArray array) throws JSONException {
        this.stockConfigurationList = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            this.stockConfigurationList.add(new StockConfiguration(array.getJSONObject(i)));
        }
    }

    public List<StockConfiguration> getStockConfigurationList() {
        return stockConfigurationList;
    }

    /**
     * Returns the index of the first CASSETTE entry. For entries BAG with index 2 followed by
     * CASSETTE with index 1, it returns 1. With no CASSETTE entry, it returns -1.
     */
    public int getIndexCassette() {
        for (StockConfiguration stockConfiguration : this.stockConfigurationList) {
            if (stockConfiguration.getStockType().equals(StockTypeEnum.CASSETTE)) {
                return stockConfiguration.getIndex();
            }
        }
        return -1;
    }

    /**
     * Runs the same scan for the first BAG entry; in the example above it returns 2.
     */
    public int getIndexValigia() {
        for (StockConfiguration stockConfiguration : this.stockConfigurationList) {
            if (stockConfiguration.getStockType().equals(StockTypeEnum.BAG)) {
                return stockConfiguration.getIndex();
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        JSONObject o = new JSONObject();
        try {
            JSONObject object = new JSONObject();
            object.put("stockConfigurationList", this.stockConfigurationList);
            o.put("StockConfigurationResponse", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
